/*
 * Adapter that draws one image per Icon from the list given at construction, using each icon's
 * image resource id. The item id is the position, so a click's position or id indexes that same
 * list.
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

/**
 * Grid of icons to pick from; the grid position indexes the list it was built with.
 */
public class IconGridAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Kept by reference, not copied, so changes to the caller's list show once
	 * notifyDataSetChanged is called.
	 */
	private ArrayList<Icon> icons;

	public IconGridAdapter(Context context, ArrayList<Icon> icons) {
		mContext = context;
		this.icons = icons;
	}

	@Override
	public int getCount() {
		return icons.size();
	}

	@Override
	public Object getItem(int position) {
		return icons.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when no recycled view is given; a recycled row is rebound with
		// the new position's image.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_icon_grid,
					parent, false);
		}
		ImageView imageView = XlinkUtils.getAdapterView(convertView, R.id.item_icon_image);
		imageView.setImageResource(icons.get(position).getImageId());
		return convertView;
	}
}
