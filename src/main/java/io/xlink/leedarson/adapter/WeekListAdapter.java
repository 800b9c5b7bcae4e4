/*
 * Shows one checkbox row per entry of the week_list string array, and checks a row when the list
 * of selected indexes passed in contains that row's position.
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

import java.util.ArrayList;

public class WeekListAdapter extends BaseAdapter {
	/**
	 * Indexes of the checked rows; if it is null, no row is checked.
	 */
	private final ArrayList<Integer> weeks;
	private Context mContext;
	String[] strIds;

	public WeekListAdapter(Context context, ArrayList<Integer> weeks) {
		strIds = context.getResources().getStringArray(R.array.week_list);
		mContext = context;
		this.weeks = weeks;
	}

	@Override
	public int getCount() {

		return strIds.length;
	}

	/**
	 * Returns the same list the adapter was given, not a copy.
	 */
	public ArrayList<Integer> getWeeks() {
		return weeks;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.week_tiem, parent, false);
		}
		TextView textView = (TextView) XlinkUtils.getAdapterView(convertView, R.id.week);
		textView.setText(strIds[position]);
		CheckBox cb = (CheckBox) XlinkUtils.getAdapterView(convertView, R.id.selectCb);
		// A recycled row may still be checked, so each row is cleared before the contains test.
		// The position is boxed to an Integer, so contains compares values; for example, a list
		// holding 0 and 3 checks rows 0 and 3.
		cb.setChecked(false);
		if (weeks != null && weeks.contains(position)) {
			cb.setChecked(true);
		}

		return convertView;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

}
