/*
 * Grid or list adapter for choosing a cover image from a list of icons. setSelectedIndex marks one
 * position with a check overlay and redraws. Divider visibility depends on whether a row is first,
 * last or in between.
 */
package io.xlink.leedarson.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import io.xlink.leedarson.R;
import io.xlink.leedarson.bean.Icon;
import io.xlink.leedarson.utils.XlinkUtils;

import java.util.ArrayList;

public class CoverSelectAdapter extends BaseAdapter {
	private Context mContext;

	/**
	 * -1 means no icon is selected, since no position matches it.
	 */
	private int selectedIndex = -1;

	public CoverSelectAdapter(Context context) {
		mContext = context;
	}

	public CoverSelectAdapter(Context context, ArrayList<Icon> icons) {
		mContext = context;
		this.icons = icons;
	}

	/**
	 * Null until set by the constructor or setData. getCount treats null as zero rows.
	 */
	private ArrayList<Icon> icons;

	public void setData(ArrayList<Icon> icons) {
		this.icons = icons;
		notifyDataSetChanged();
	}

	public void setSelectedIndex(int index) {
		selectedIndex = index;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return icons == null ? 0 : icons.size();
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_cover_select,
					null);
		}
		ImageView imageView = XlinkUtils.getAdapterView(convertView, R.id.item_cover_image);
		// Each row shows the drawable resource of its icon.
		imageView.setImageResource(icons.get(position).getImageId());
		ImageView seleted = XlinkUtils.getAdapterView(convertView,
				R.id.item_cover_selected);
		if (position == selectedIndex) {
			seleted.setVisibility(View.VISIBLE);
		} else {
			seleted.setVisibility(View.GONE);
		}
		// First row shows diver1, last row shows diver2 and middle rows show neither. With a
		// single icon, position 0 takes the first branch, so only diver1 shows.
		if (position == 0) {
			XlinkUtils.getAdapterView(convertView, R.id.item_cover_diver1).setVisibility(
					View.VISIBLE);
			XlinkUtils.getAdapterView(convertView, R.id.item_cover_diver2).setVisibility(
					View.GONE);
		} else if (position == getCount() - 1) {
			XlinkUtils.getAdapterView(convertView, R.id.item_cover_diver1).setVisibility(
					View.GONE);
			XlinkUtils.getAdapterView(convertView, R.id.item_cover_diver2).setVisibility(
					View.VISIBLE);
		} else {
			XlinkUtils.getAdapterView(convertView, R.id.item_cover_diver1).setVisibility(
					View.GONE);
			XlinkUtils.getAdapterView(convertView, R.id.item_cover_diver2).setVisibility(
					View.GONE);
		}
		return convertView;
	}
}
