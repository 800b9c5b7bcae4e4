/*
 * Lists candidate shortcuts (rooms, scenes and devices), each row with an add button on the right.
 * The button carries its row position as a tag, and onClick uses it to fetch the row's object from
 * datas and pass it to AddShortcutListener.
 */
package io.xlink.leedarson.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import io.xlink.leedarson.R;
import io.xlink.leedarson.bean.Device;
import io.xlink.leedarson.bean.MasterScene;
import io.xlink.leedarson.bean.Room;
import io.xlink.leedarson.utils.XlinkUtils;

import java.util.ArrayList;

/**
 * 个人管理-快捷方式-设备列表
 */
public class ManageAddShortcutAdapter extends BaseAdapter implements
		View.OnClickListener {
	private Context mContext;
	/**
	 * May be null, in which case getCount reports 0 rows.
	 */
	private ArrayList<?> datas;
	private AddShortcutListener listener;

	public ManageAddShortcutAdapter(Context context, ArrayList<?> datas) {
		mContext = context;
		this.datas = datas;
	}

	public void setData(ArrayList<?> deviceList) {
		this.datas = deviceList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.manage_shortcut_item, null);
			// Click handler and add icon are set once per inflated view; recycled rows keep both.
			convertView
					.findViewById(R.id.manage_shortcut_rightviwe)
					.setOnClickListener(this);
			((ImageView) XlinkUtils.getAdapterView(convertView,
					R.id.manage_shortcut_rightviwe))
					.setImageResource(R.drawable.item_add);
		}

		// Hides the separator under the last row; INVISIBLE keeps its space in the layout.
		if (position == datas.size() - 1) {
			convertView.findViewById(R.id.manage_shortcut_line).setVisibility(
					View.INVISIBLE);
		} else {
			convertView.findViewById(R.id.manage_shortcut_line).setVisibility(
					View.VISIBLE);
		}
		Object obj = datas.get(position);
		TextView manage_shortcut_name = (TextView) XlinkUtils.getAdapterView(
				convertView, R.id.manage_shortcut_name);
		// Rooms and scenes hide the left icon, while devices show their type image from
		// getPtypeImage.
		if (obj instanceof Room) {
			manage_shortcut_name.setText(((Room) obj).getName());
			convertView.findViewById(R.id.manage_shortcut_left_img).setVisibility(
					View.GONE);
		} else if (obj instanceof MasterScene) {
			manage_shortcut_name.setText(((MasterScene) obj).getName());
			convertView.findViewById(R.id.manage_shortcut_left_img).setVisibility(
					View.GONE);
		} else if (obj instanceof Device) {
			ImageView leftImg = (ImageView) XlinkUtils.getAdapterView(
					convertView, R.id.manage_shortcut_left_img);
			leftImg.setImageResource(((Device) obj).getPtypeImage());
			manage_shortcut_name.setText(((Device) obj).getName());
		}
		// Refreshed on each bind, since a recycled row's button may hold another position.
		convertView.findViewById(R.id.manage_shortcut_rightviwe).setTag(
				position);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		if (listener != null) {
			// Uses the position from the last bind and reads from the current datas list.
			int pos = (Integer) v.getTag();
			listener.addShortcout(datas.get(pos));
		}
	}

	/**
	 * A null argument is ignored, so the previous listener stays in place.
	 */
	public void setAddShortcutListener(AddShortcutListener l) {
		if (l != null) {
			this.listener = l;
		}
	}

	/**
	 * Receives the raw Room, MasterScene or Device from the tapped row.
	 */
	public interface AddShortcutListener {
		public void addShortcout(Object obj);
	}

}
