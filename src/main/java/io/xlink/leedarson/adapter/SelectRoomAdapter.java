/*
 * Single-choice room list. roomId holds the selected room's id, and every row whose room has that
 * id shows the check image. setSelectRoomid changes the choice and redraws all rows.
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
import io.xlink.leedarson.utils.XlinkUtils;

import java.util.ArrayList;

public class SelectRoomAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Room> rooms;
	/**
	 * -1 stands for no selection, unless some room actually has id -1.
	 */
	private int roomId=-1;
	
	public SelectRoomAdapter(ArrayList<Room> rooms,Context context){
		this.rooms = rooms;
		this.context = context;
	}
	
	public void setSelectRoomid(int roomId){
		this.roomId = roomId;
		// Redraws every row so that only rows matching the new id keep the check mark.
		notifyDataSetChanged();
	}
	public int getRoomId(){
		return roomId;
	}

	@Override
	public int getCount() {
		return rooms.size();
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_select_room, parent,false);
		}
		Room room = rooms.get(position);
		TextView textView = (TextView) XlinkUtils.getAdapterView(convertView, R.id.select_room_name);
		ImageView imageView = (ImageView) XlinkUtils.getAdapterView(convertView, R.id.select_room_checkbox);
		textView.setText(""+room.getName());
		// Matches on the room's id rather than its position in the list.
		if (room.getRoomId()==roomId) {
			imageView.setVisibility(View.VISIBLE);
		}else {
			imageView.setVisibility(View.GONE);
		}
		return convertView;
	}

}
