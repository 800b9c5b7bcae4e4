/*
 * Fills the side menu with one row per home plus a trailing add row. Each home's cover image comes
 * from IconManage, keyed by an int stored in SharedPreferences under "MENU_COVER" plus the row
 * position, so the cover follows the position rather than the home itself. A check mark shows for
 * any home that is marked selected or that equals MyApp's selected home.
 */
package io.xlink.leedarson.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import io.xlink.leedarson.MyApp;
import io.xlink.leedarson.R;
import io.xlink.leedarson.bean.Home;
import io.xlink.leedarson.manage.IconManage;
import io.xlink.leedarson.utils.SharedPreferencesUtil;
import io.xlink.leedarson.utils.XlinkUtils;

import java.util.ArrayList;

public class MenuListAdapter extends BaseAdapter {
	/**
	 * Must be non-null, because getCount and getView call size() on it directly.
	 */
	private ArrayList<Home> homes;
	Context context;

	public MenuListAdapter(Context context, ArrayList<Home> datas) {
		this.homes = datas;
		this.context = context;
	}

	@Override
	public int getCount() {
		// Two homes give 3 rows, and position 2 becomes the add row.
		return homes.size() + 1;
	}

	public void setHome(ArrayList<Home> homes) {
		this.homes = homes;
		notifyDataSetChanged();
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
					R.layout.item_menu_list_view, parent, false);
		}
		TextView menu_home_name = (TextView) XlinkUtils.getAdapterView(
				convertView, R.id.menu_home_name);
		ImageView menu_home_image = (ImageView) XlinkUtils.getAdapterView(
				convertView, R.id.menu_home_image);
		ImageView selectedView = (ImageView) XlinkUtils
				.getAdapterView(
				convertView, R.id.menu_home_selected);
		// The add row shows the add icon, no check mark and empty text.
		if (homes.size() == position) {
			menu_home_image.setImageResource(R.drawable.menu_add);
			selectedView.setVisibility(View.GONE);
			menu_home_name.setText("");
		} else {
			Home home = homes.get(position);
			// Position 1 reads the key "MENU_COVER1", and the stored int is turned into a string
			// for getMenuCover.
			menu_home_image
					.setImageResource(IconManage.getInstance().getMenuCover(
							SharedPreferencesUtil.queryIntValue("MENU_COVER"
									+ position) + ""));
			// Either the home's own flag or equality with the app-wide selected home shows the
			// mark.
			if (home.isSelect()||home.equals(MyApp.getApp().getSelectHome())) {
				selectedView.setVisibility(View.VISIBLE);
			} else {
				selectedView.setVisibility(View.GONE);
			}
			menu_home_name.setText(home.getName());
		}
		return convertView;
	}

}
