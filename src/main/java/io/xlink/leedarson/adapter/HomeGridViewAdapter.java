/*
 * Feeds a home-screen grid from a mixed list of Room, MasterScene and Device shortcuts, followed
 * by one trailing "add" cell. Each cell's image view carries its position as a tag. Clicks and
 * long clicks on that image are forwarded to the ClickListener with that position, so the listener
 * must treat position shortcuts.size() as the add cell.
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
import io.xlink.leedarson.dao.ClickListener;
import io.xlink.leedarson.manage.IconManage;
import io.xlink.leedarson.utils.XlinkUtils;

import java.util.ArrayList;

/**
 * 首页-快捷方式列表
 */
public class HomeGridViewAdapter extends BaseAdapter implements
		View.OnClickListener, View.OnLongClickListener {
	private Context context;
	/**
	 * Label for the trailing add cell; starts as the add_shortcut string and can be replaced by
	 * setName, while null leaves the cell's current text.
	 */
	private String name;
	private ClickListener listener;
	private ArrayList<Object> shortcuts;

	public HomeGridViewAdapter(Context context, ArrayList<Object> shortcuts) {
		name = context.getString(R.string.add_shortcut);
		this.context = context;
		this.shortcuts = shortcuts;
	}

	public void setShortcuts(ArrayList<Object> shortcuts) {
		this.shortcuts = shortcuts;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// One cell more than the shortcuts, and a null list still yields the lone add cell: 3
		// shortcuts give 4 cells, positions 0 to 2 items and 3 the add cell.
		return (shortcuts != null) ? shortcuts.size() + 1 : 1;
	}

	public void setName(String name) {
		this.name = name;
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
			convertView = LayoutInflater.from(context).inflate(
					R.layout.home_list_item, parent, false);
			// Listeners are attached only when a view is first inflated; recycled views keep them,
			// and only the tag changes per bind.
			View v = convertView.findViewById(R.id.home_shortcut_image);
			v.setOnClickListener(this);
			v.setOnLongClickListener(this);
		}
		ImageView image = (ImageView) XlinkUtils.getAdapterView(convertView,
				R.id.home_shortcut_image);
		// Reset on every bind because a recycled view may still carry another cell's position.
		image.setTag(position);
		TextView text_name = (TextView) XlinkUtils.getAdapterView(convertView,
				R.id.home_shortcut_name);
		// With a null list the single cell keeps whatever text and image the inflated or recycled
		// view already has.
		if (shortcuts != null) {
			if (position >= shortcuts.size()) {
				if (name != null) {
					text_name.setText(name);
				}
				image.setImageResource(R.drawable.home_add);
			} else {
				Object o = shortcuts.get(position);
				// Rooms take their icon from IconManage by the room's image name; scenes and
				// devices pick the on or off image of their home icon by isOpen.
				if (o instanceof Room) {
					text_name.setText(((Room) o).getName());
					image.setImageResource(IconManage.getInstance()
							.getIconHomeByName(((Room) o).getImage(), o)
							.getImageId());
				} else if (o instanceof MasterScene) {
					text_name.setText(((MasterScene) o).getName());
					if (((MasterScene) o).isOpen()) {
						image.setImageResource(((MasterScene) o).getIconHome()
								.getImageId());
					} else {
						image.setImageResource(((MasterScene) o).getIconHome()
								.getImageId_off());
					}
				} else if (o instanceof Device) {
					text_name.setText(((Device) o).getName());
					Device d = (Device) o;
					if (d.isOpen()) {
						image.setImageResource(((Device) o).getIconHome()
								.getImageId());
					} else {
						image.setImageResource(((Device) o).getIconHome()
								.getImageId_off());
					}
				} else {
					// Any other object type shows the add image with an error label.
					image.setImageResource(R.drawable.home_add);
					text_name.setText(R.string.error_shortcut);
				}
			}
		}
		return convertView;
	}

	@Override
	public void onClick(View v) {
		// Clicks are dropped until a listener is set and the view has been bound with a tag.
		if (listener != null) {
			if (v.getTag() != null) {
				listener.onClicked(v, (Integer) v.getTag());
			}
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// Returns the listener's answer so it decides whether the long click is consumed; without
		// listener or tag it returns false.
		return (listener != null && v.getTag() != null) ? listener
				.onLongClicked(v, (Integer) v.getTag()) : false;
	}

	public void setClickListener(ClickListener l) {
		listener = l;
	}
}
