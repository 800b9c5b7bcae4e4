/*
 * Grid adapter for rooms that can add one trailing "add" cell. When isAdd is true, the count
 * includes an extra cell drawn with the add icon and the optional name text. Image taps and long
 * presses pass the cell position from the image's tag to the ClickListener.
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
import io.xlink.leedarson.bean.Room;
import io.xlink.leedarson.dao.ClickListener;
import io.xlink.leedarson.utils.XlinkUtils;

import java.util.ArrayList;

public class RoomGridViewAdapter extends BaseAdapter implements View.OnClickListener, View.OnLongClickListener{

	private Context context;
	/**
	 * May be null, and getCount and getView both handle that.
	 */
	private ArrayList<Room> rooms;
	private String name;
	private ClickListener listener;
	private boolean isAdd;

	public RoomGridViewAdapter(Context context,ArrayList<Room> rooms, boolean isAdd){
		this.context = context;
		this.rooms = rooms;
		this.isAdd = isAdd;
	}
	
	/**
	 * A null or empty list invalidates the data set. Any other list triggers a normal change
	 * notification.
	 */
	public void setRooms(ArrayList<Room> rooms) {
		this.rooms = rooms;
		if (this.rooms == null || rooms.size() == 0) {
			notifyDataSetInvalidated();
		} else {
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		// For example, with isAdd and 3 rooms there are 4 cells, and position 3 is the add cell. A
		// null list gives 1 cell with isAdd and 0 without it.
		if (isAdd) {
			return rooms != null ? rooms.size() + 1 : 1;
		} else {
			return rooms != null ? rooms.size() : 0;
		}
	}
	
	/**
	 * Text for the add cell. It does not notify the adapter, so it only appears on the next bind.
	 */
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
			convertView = LayoutInflater.from(context).inflate(R.layout.home_list_item, parent, false);
			View v=convertView.findViewById(R.id.home_shortcut_image);
			// Set once per created view, with the adapter as the handler. The position tag below
			// is refreshed on every bind.
			v.setOnClickListener(this);
			v.setOnLongClickListener(this);
		}
		
		
		ImageView image = (ImageView) XlinkUtils.getAdapterView(convertView, R.id.home_shortcut_image);
		image.setTag(Integer.valueOf(position));
		TextView text_name = (TextView) XlinkUtils.getAdapterView(convertView, R.id.home_shortcut_name);
		// With no rooms, the only cell that can be drawn is the add cell from the isAdd count.
		if (rooms != null && rooms.size() > 0) {
			// Only the extra add cell has a position equal to the list size.
			if (position == rooms.size()) {
				// When name is null the text view is left as it is.
				if (name!=null) {
					text_name.setText(name);
				}
				image.setImageResource(R.drawable.home_add);
			} else {
				Room room = rooms.get(position);
				// The room's icon supplies a drawable resource id.
				image.setImageResource(room.getIcon().getImageId());
				text_name.setText(room.getName());
			}
		}else {
			if (name!=null) {
				text_name.setText(name);
			}
			image.setImageResource(R.drawable.home_add);
		}
		
		return convertView;
	}

	@Override
	public void onClick(View v) {
		// Forwards the tapped cell's position only when both a listener and a tag are present.
		if (listener != null)
			if (v.getTag() != null)
				listener.onClicked(v, (Integer) v.getTag());
	}

	@Override
	public boolean onLongClick(View v) {
		if (listener != null)
			if (v.getTag() != null)
				return listener.onLongClicked(v, (Integer) v.getTag());
			else
				return false;
		else
			return false;
	}

	public void setClickListener(ClickListener listener) {
		this.listener = listener;
	}
	
}
