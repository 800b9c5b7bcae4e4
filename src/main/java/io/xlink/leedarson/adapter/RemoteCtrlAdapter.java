/*
 * Lists the remote-control keys from the key_list string array, one row per entry. A check image
 * shows on each row whose flag in remoteCode is set, as reported by XlinkUtils.readFlagsBit for
 * that row's position. setRemoteCode swaps the flags and redraws the rows.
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
import io.xlink.leedarson.utils.XlinkUtils;

public class RemoteCtrlAdapter extends BaseAdapter {
	/**
	 * Loaded once from key_list, and its length sets the row count.
	 */
	private String[] weekStrs;
	/**
	 * Flag byte whose bits are tested per row position.
	 */
	private byte remoteCode;
	private Context context;

	public RemoteCtrlAdapter(byte code , Context context) {
		this.context = context;
		this.remoteCode = code;
		// The field is still null inside the constructor, so the array is loaded on every
		// construction.
		if (this.weekStrs == null) {
			this.weekStrs = context.getResources().getStringArray(
					R.array.key_list);
		}
	}

	public void setRemoteCode(byte remoteCode) {
		this.remoteCode = remoteCode;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return weekStrs.length;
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
					R.layout.item_select_room, parent, false);
		}
		
		TextView textView = (TextView) XlinkUtils.getAdapterView(convertView, R.id.select_room_name);
		ImageView imageView = (ImageView) XlinkUtils.getAdapterView(convertView, R.id.select_room_checkbox);
		textView.setText(weekStrs[position]);
		// The row position is the bit index passed to readFlagsBit.
		if(XlinkUtils.readFlagsBit(remoteCode, position)){
			imageView.setVisibility(View.VISIBLE);
		}else{
			imageView.setVisibility(View.GONE);
		}
		
		return convertView;
	}
}
