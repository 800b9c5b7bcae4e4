/*
 * Lists the shortcuts already chosen, in view mode or edit mode. A null or empty list is reported
 * as one row showing the no_device text. In edit mode the left image acts as a delete button
 * carrying its position as a tag, and taps reach DeleteShortcutListener only while editable.
 * getCount writes isEnptyData and getView reads it, so getView relies on getCount having run for
 * the current data.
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
 * 个人管理-快捷方式-已添加列表
 */
public class ManageSelectedShortcutAdapter extends BaseAdapter implements
		View.OnClickListener {
	private Context mContext;
	private ArrayList<?> datas;
	private DeleteShortcutListener listener;
	/**
	 * Set by the constructor and setData from a Boolean; unboxing a null Boolean there throws
	 * NullPointerException.
	 */
	private boolean isEditable;// 是否可编辑
	/**
	 * Written only by getCount; selects the placeholder branch in getView.
	 */
	private boolean isEnptyData;

	public ManageSelectedShortcutAdapter(Context context,
			ArrayList<?> datas, Boolean isEditable) {
		mContext = context;
		this.datas = datas;
		this.isEditable = isEditable;
	}

	public void setData(ArrayList<?> deviceList, Boolean isEditable) {
		this.datas = deviceList;
		this.isEditable = isEditable;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// For an empty list: count 1, flag true, and position 0 renders the no_device placeholder.
		if (datas == null || datas.size() == 0) {
			isEnptyData = true;
			return 1;
		} else {
			isEnptyData = false;
			return datas == null ? 0 : datas.size();
		}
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
			// The left image is the tap target; the right view is hidden because this list has no
			// add button.
			convertView.findViewById(R.id.manage_shortcut_left_img)
					.setOnClickListener(this);
			convertView.findViewById(R.id.manage_shortcut_rightviwe)
					.setVisibility(View.GONE);
		}
		// Hides the separator under the last real row; the placeholder hides it again explicitly.
		if (datas != null && position == datas.size() - 1) {
			convertView.findViewById(R.id.manage_shortcut_line).setVisibility(
					View.INVISIBLE);
		} else {
			convertView.findViewById(R.id.manage_shortcut_line).setVisibility(
					View.VISIBLE);
		}
		if (isEnptyData) {
			((ImageView) XlinkUtils.getAdapterView(convertView,
					R.id.manage_shortcut_left_img))
					.setVisibility(View.GONE);
			((TextView) XlinkUtils.getAdapterView(convertView,
					R.id.manage_shortcut_name))
					.setText(R.string.no_device);
			convertView.findViewById(R.id.manage_shortcut_line).setVisibility(
					View.INVISIBLE);
		} else {
			Object obj = datas.get(position);
			// In edit mode, device and other rows show the delete icon with the position tag.
			if (isEditable) {
				ImageView leftImg = (ImageView) XlinkUtils.getAdapterView(
						convertView, R.id.manage_shortcut_left_img);
				if (obj instanceof Device) {
					leftImg.setVisibility(View.VISIBLE);
					leftImg.setTag(position);
					leftImg.setImageResource(R.drawable.item_delete);
				} else if (obj instanceof MasterScene) {
					MasterScene masterScene = (MasterScene) obj;
					// Scenes whose display name equals one of the four built-in scene strings
					// (home, away, rest, read) get no visible delete button; the match is on
					// localized names.
					if (masterScene.getName().equals(mContext.getString(R.string.scene_home))
							|| masterScene.getName().equals(
									mContext.getString(R.string.scene_away))
							|| masterScene.getName().equals(
									mContext.getString(R.string.scene_rest))
							|| masterScene.getName().equals(mContext.getString(R.string.scene_read))) {
						leftImg.setVisibility(View.GONE);
					} else {
						leftImg.setVisibility(View.VISIBLE);
					}
					// Tagged even when hidden, so the tag always matches this bind.
					leftImg.setTag(position);
					leftImg.setImageResource(R.drawable.item_delete);
				} else {
					leftImg.setVisibility(View.VISIBLE);
					leftImg.setTag(position);
					leftImg.setImageResource(R.drawable.item_delete);
				}
			} else {
				// In view mode devices show their type image and other rows hide the left image;
				// no tag is set, which onClick tolerates because it checks isEditable first.
				if (obj instanceof Device) {
					ImageView leftImg = (ImageView) XlinkUtils.getAdapterView(
							convertView, R.id.manage_shortcut_left_img);
					leftImg.setVisibility(View.VISIBLE);
					leftImg.setImageResource(((Device) obj).getPtypeImage());
				} else {
					((ImageView) XlinkUtils.getAdapterView(convertView,
							R.id.manage_shortcut_left_img))
							.setVisibility(View.GONE);
				}
			}

			TextView manage_shortcut_name = (TextView) XlinkUtils
					.getAdapterView(convertView, R.id.manage_shortcut_name);
			if (obj instanceof Room) {
				manage_shortcut_name.setText(((Room) obj).getName());
			} else if (obj instanceof MasterScene) {
				manage_shortcut_name.setText(((MasterScene) obj).getName());
			} else if (obj instanceof Device) {
				manage_shortcut_name.setText(((Device) obj).getName());
			}
		}
		return convertView;
	}

	@Override
	public void onClick(View v) {
		// isEditable is checked before the tag is read, since view-mode rows may hold no tag or a
		// stale one.
		if (isEditable && listener != null) {
			int pos = (Integer) v.getTag();
			listener.onDeleted(datas.get(pos));
		}
	}

	/**
	 * A null argument is ignored, so the previous listener stays in place.
	 */
	public void setDeleteShortcutListener(DeleteShortcutListener l) {
		if (l != null) {
			this.listener = l;
		}
	}

	public interface DeleteShortcutListener {
		public void onDeleted(Object obj);
	}

}
