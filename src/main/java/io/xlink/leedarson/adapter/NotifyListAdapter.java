/*
 * Drives an expandable list of notifications grouped into NotifyManage.TreeNode entries. Each
 * group row shows the node's name in the date_text view, and each child row shows one NotifyMsg
 * from that node's msgs list. Group and child positions index directly into treeNodes and msgs,
 * and setData swaps the whole tree and redraws.
 */
package io.xlink.leedarson.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import io.xlink.leedarson.R;
import io.xlink.leedarson.bean.NotifyMsg;
import io.xlink.leedarson.manage.IconManage;
import io.xlink.leedarson.manage.NotifyManage;
import io.xlink.leedarson.utils.XlinkUtils;

import java.util.ArrayList;

public class NotifyListAdapter extends BaseExpandableListAdapter {
	private ArrayList<NotifyManage.TreeNode> treeNodes;
	private Context context;

	public NotifyListAdapter(Context context, ArrayList<NotifyManage.TreeNode> treeNodes) {
		this.context = context;
		this.treeNodes = treeNodes;
	}

	public void setData(ArrayList<NotifyManage.TreeNode> treeNodes) {
		this.treeNodes = treeNodes;
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		// A null tree gives 0 groups.
		return treeNodes == null ? 0 : treeNodes.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A null node gives 0 children; otherwise the node's msgs list is sized directly.
		return treeNodes.get(groupPosition) == null ? 0 : treeNodes
				.get(groupPosition).msgs.size();
	}

	@Override
	public NotifyManage.TreeNode getGroup(int groupPosition) {
		return treeNodes.get(groupPosition);
	}

	@Override
	public NotifyMsg getChild(int groupPosition, int childPosition) {
		return treeNodes.get(groupPosition).msgs.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated without a parent view group.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_notify_group, null);
		}
		TextView textView = (TextView) convertView.findViewById(R.id.date_text);
		// Group row text is the node's name.
		textView.setText((treeNodes.get(groupPosition)).getName());
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_notify_children, null);
		}
		TextView notify_text = (TextView) XlinkUtils.getAdapterView(
				convertView, R.id.notify_text);
		TextView notify_time = (TextView) XlinkUtils.getAdapterView(
				convertView, R.id.notify_time);
		TextView notify_user = (TextView) XlinkUtils.getAdapterView(
				convertView, R.id.notify_user);
		ImageView notify_icon = (ImageView) XlinkUtils.getAdapterView(
				convertView, R.id.notify_icon);
		TextView notify_home = (TextView) XlinkUtils.getAdapterView(
				convertView, R.id.notify_user_home);
		NotifyMsg notifyMsg = treeNodes.get(groupPosition).msgs
				.get(childPosition);
		// The text is the name, a space, then the message: name "Door" with msg "opened" reads
		// "Door opened".
		notify_text.setText(notifyMsg.getName());
		notify_text.append(" " + notifyMsg.getMsg());
		// The time string is followed by a space and a middle dot, separating it from the handler
		// name.
		notify_time.setText(notifyMsg.getStringDate() + " \u00b7");
		notify_user.setText(notifyMsg.getHandlers());
		notify_home.setText(notifyMsg.getHomeName());
		// The icon resource is resolved by IconManage from the message's image value.
		notify_icon.setImageResource(IconManage.getInstance().getNotifyImage(
				notifyMsg.getImage()));
		return convertView;
	}

}
