/*
 * Expandable list adapter that shows groups in list order, each with DeviceInfo children found by
 * looking up the group's id in the children map. A group row shows a name, a count of chosen
 * children over all children, and a check box. A child row shows the device name and a check box.
 * A tap on either check box first writes the new state into the GroupInfo or DeviceInfo model and
 * then reports it through CheckInterface, which must be set before the user can tap anything. Both
 * row kinds are inflated fresh on every bind and ignore convertView.
 */
package io.xlink.leedarson.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import io.xlink.leedarson.R;
import io.xlink.leedarson.bean.CheckInterface;
import io.xlink.leedarson.bean.DeviceInfo;
import io.xlink.leedarson.bean.GroupInfo;
import io.xlink.leedarson.bean.Room;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 遥控器设置Adapter
 * 
 */
public class RemoteSetAdapter extends BaseExpandableListAdapter {

	/**
	 * Group positions follow this list's order, and each group's id is expected to be a key in
	 * children. The row binders and count methods look up children by that id without checking for
	 * a missing entry.
	 */
	private List<GroupInfo> groups;
	private Map<String, ArrayList<DeviceInfo>> children;
	private Context context;
	private CheckInterface checkInterface;//接口
	/**
	 * Read by group position for every group except the last, so it needs at least groups.size() -
	 * 1 entries, in the same order as groups.
	 */
	private ArrayList<Room> rooms;
	private boolean isUpdate;//是否全选或反选
	private int selectCout;


	public RemoteSetAdapter(List<GroupInfo> groups, Map<String, ArrayList<DeviceInfo>> children,Context context,ArrayList<Room> rooms) {
		this.groups=groups;
		this.children=children;
		this.context=context;
		this.rooms = rooms;
	}

	/**
	 * The click handlers in both row views call checkInterface without a null check, so it has to
	 * be set before the list is shown.
	 */
	public void setCheckInterface(CheckInterface checkInterface) {
		this.checkInterface = checkInterface;
	}


	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The group's id links groups to children. For example, a group with id "2" gets its child
		// count from children.get("2").
		String id = groups.get(groupPosition).getId();
		int count = children.get(id).size();
		return count;
	}

	@Override
	public Object getGroup(int groupPosition) {
		GroupInfo groupInfo = groups.get(groupPosition);
		return groupInfo;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		List<DeviceInfo> childs = children.get(groups.get(groupPosition).getId());
		DeviceInfo deviceInfo = childs.get(childPosition);
		return deviceInfo;
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Every group and child reports id 0, which goes with hasStableIds returning false.
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	/**
	 * Public field that holds the count label of whichever group row was bound most recently. Each
	 * getGroupView call overwrites it.
	 */
	public TextView room_for_scense_count_text;
	private CheckBox room_for_scense_check;
	
	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
							 ViewGroup parent) {
		// Inflates a new row on every call, so no listener or checked state carries over from a
		// recycled view.
		View view = LayoutInflater.from(context).inflate(R.layout.edit_scense_device_list_item, null);
		TextView room_for_scense_text = (TextView) view.findViewById(R.id.room_for_scense_text);
		room_for_scense_count_text = (TextView) view.findViewById(R.id.room_for_scense_count_text);
		room_for_scense_check = (CheckBox) view.findViewById(R.id.room_for_scense_check);
		final GroupInfo group = (GroupInfo) getGroup(groupPosition);
		final int position = groupPosition;
		// Collects only the chosen children so their number can go into the count label. For
		// example, 3 devices with 1 chosen gives "(1/3)".
		ArrayList<DeviceInfo> deviceInfos1 = new ArrayList<DeviceInfo>();
		ArrayList<DeviceInfo> deviceInfos = children.get(group.getId());
		for (DeviceInfo deviceInfo : deviceInfos) {
			if (deviceInfo.isChoosed()) {
				deviceInfos1.add(deviceInfo);
			}
		}
		// The last group gets a fixed label, and every other group takes its name from rooms at
		// the same index. For example, with 4 groups, positions 0 to 2 use rooms 0 to 2 and
		// position 3 shows the fixed text.
		if (groupPosition + 1 == groups.size()) {
			room_for_scense_text.setText("其他组");
		} else {
			room_for_scense_text.setText(rooms.get(groupPosition).getName());
		}
		room_for_scense_count_text.setText("(" + deviceInfos1.size() + "/"+getChildrenCount(groupPosition) + ")");
		if (group != null) {
			room_for_scense_check.setChecked(group.isChoosed());
			room_for_scense_check.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Updates the model before calling checkGroup, so the listener already sees
					// the new state on the GroupInfo.
					group.setChoosed(((CheckBox) v).isChecked());
					checkInterface.checkGroup(position,((CheckBox) v).isChecked());// 暴露组选接口
				}
			});
			room_for_scense_check.setChecked(group.isChoosed());	
		}
		return view;
	}

	/**
	 * Public field that holds the check box of the child row bound most recently, replaced on each
	 * getChildView call.
	 */
	public CheckBox child_room_for_scense_check;
	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
							 View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.device_child_sce_layout, null);
		child_room_for_scense_check = (CheckBox) view.findViewById(R.id.child_room_for_scense_check_sec);
		TextView child_room_for_scense_text = (TextView) view.findViewById(R.id.child_room_for_scense_text_sec);
		// Reads the same DeviceInfo that getChild returns, directly from the children map.
		child_room_for_scense_text.setText(children.get(groups.get(groupPosition).getId()).get(childPosition).getName());
		final int position = groupPosition;
		final DeviceInfo device = (DeviceInfo) getChild(groupPosition, childPosition);
		if (device != null) {
			child_room_for_scense_check.setChecked(device.isChoosed());
			child_room_for_scense_check.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Stores the new state on the device, then reports the group and child
					// positions to checkChild.
					device.setChoosed(((CheckBox) v).isChecked());
					child_room_for_scense_check.setChecked(((CheckBox) v).isChecked());
					checkInterface.checkChild(position, childPosition,((CheckBox) v).isChecked());// 暴露子项选择接口
				}
			});
		}
		return view;
	}


	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children are selectable so the list can deliver child clicks.
		return true;
	}


	public void updateText(int selectCout,boolean isUpdate){
		this.selectCout = selectCout;
		this.isUpdate = isUpdate;
	}

	
}
