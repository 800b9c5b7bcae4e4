/*
 * Shows devices in home_list_item cells, each with the device's getShowImage picture and its name.
 * The list is replaced through setNestList, and getItem hands back the Device at a position
 * directly.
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
import io.xlink.leedarson.utils.XlinkUtils;

import java.util.ArrayList;

public class NestListAdapter extends BaseAdapter {
	private ArrayList<Device> nestList;
	private String name;
	private Context context;

	public NestListAdapter(Context context, ArrayList<Device> nestList) {
		this.context = context;
		this.nestList = nestList;
	}

	/**
	 * An empty or null list invalidates the data set, while a non-empty one only signals a change.
	 */
	public void setNestList(ArrayList<Device> nestList) {
		this.nestList = nestList;
		if(this.nestList == null || nestList.size() == 0){
			notifyDataSetInvalidated();
		}else{
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		// A null list gives 0 cells.
		return nestList != null ? nestList.size() : 0;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public Device getItem(int position) {
		return nestList.get(position);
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
		}
		ImageView image = (ImageView) XlinkUtils.getAdapterView(convertView,
				R.id.home_shortcut_image);
		TextView text_name = (TextView) XlinkUtils.getAdapterView(convertView,
				R.id.home_shortcut_name);
		// When the list is null or empty the view is returned unbound.
		if (nestList != null && nestList.size() > 0) {
			if (position == nestList.size()) {
				if (name != null) {
					text_name.setText(name);
				}
				image.setImageResource(R.drawable.home_add);
			} else {
				// Image and name come straight from the device at this position.
				Device info = nestList.get(position);
				image.setImageResource(info.getShowImage());
				text_name.setText(info.getName());
			}
		}
		return convertView;
	}

}
