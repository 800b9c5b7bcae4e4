/*
 * Lists rooms by name and marks the one room whose id equals the stored roomId with a check image.
 * Selection is kept by room id, not by position, so it follows the room if the list order changes.
 * -1 means nothing is selected, as long as no room has that id. getItem and getItemId return null
 * and 0.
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

public class HIstoryRecordAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Room> rooms;
    private int roomId = -1;
    public HIstoryRecordAdapter(ArrayList<Room> rooms,Context context){
        this.rooms = rooms;
        this.context = context;
    }

    /**
     * Stores the chosen room's id and rebinds, so the check image moves to the matching row.
     */
    public void setSelectRoomid(int roomId){
        this.roomId = roomId;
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_select_room, parent,
                    false);
        }
        Room room = rooms.get(position);
        TextView textView = XlinkUtils.getAdapterView(convertView, R.id.select_room_name);
        ImageView imageView = XlinkUtils.getAdapterView(convertView, R.id.select_room_checkbox);
        // String concatenation turns a null name into the text "null" rather than throwing.
        textView.setText(""+room.getName());
        // Both branches set visibility, because a recycled row may still show the check image for
        // another room.
        if(room.getRoomId() == roomId){
            imageView.setVisibility(View.VISIBLE);
        }else{
            imageView.setVisibility(View.GONE);
        }
        return convertView;
    }
}
