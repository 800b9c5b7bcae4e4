/*
 * Shows the entries of the week8_list string array as checkbox rows whose checked state comes from
 * a single byte of flags. Row 0 is checked when the byte is 127. Each later row n reflects flag
 * bit n-1 as read by XlinkUtils.readFlagsBit. setWeek swaps in a new byte and redraws every row.
 */
package io.xlink.leedarson.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import io.xlink.leedarson.R;
import io.xlink.leedarson.utils.XlinkUtils;

//用于8个btn的选择
public class WeekSelectAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The flag byte read by getView; 127 is the value with bits 0 through 6 all set.
	 */
	private byte week;
	private String[] weekStrs;

	public WeekSelectAdapter(byte week, Context context) {
		this.context = context;
		this.week = week;
		weekStrs = context.getResources().getStringArray(R.array.week8_list);
	}

	public void setWeek(byte week) {
		this.week = week;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.week_tiem, parent, false);
		}
		TextView textView = (TextView) XlinkUtils.getAdapterView(convertView, R.id.week);
		textView.setText(weekStrs[position]);

		CheckBox cb = (CheckBox) XlinkUtils.getAdapterView(convertView, R.id.selectCb);
		// Row 0 stands for the whole byte, and rows from 1 on are offset by one. So with week 5,
		// row 1 asks about bit 0 and row 3 asks about bit 2.
		if (position == 0 && week == 127) {
			if (week == 127) {
				cb.setChecked(true);
			} else {
				cb.setChecked(false);
			}
		} else {
			if (XlinkUtils.readFlagsBit(week, position - 1)) {
				cb.setChecked(true);
			} else {
				cb.setChecked(false);
			}
		}
		return convertView;

	}

}
