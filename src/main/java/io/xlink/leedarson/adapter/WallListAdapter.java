/*
 * Lists the slave scenes of one wall device, one row per scene, showing a key label followed by
 * the scene's offset and then the scene's name. An unnamed scene shows an undefined label in a
 * different text color, and the divider line is hidden under the last row.
 */
package io.xlink.leedarson.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import io.xlink.leedarson.R;
import io.xlink.leedarson.bean.WallDevice;
import io.xlink.leedarson.bean.WallSlaveScene;
import io.xlink.leedarson.utils.XlinkUtils;

public class WallListAdapter extends BaseAdapter {
	private Context context;
	private WallDevice wallDevice;

	public WallListAdapter(Context context, WallDevice wallDevice) {
		this.context = context;
		this.wallDevice = wallDevice;
	}

	public void setData(WallDevice wallDevice) {
		this.wallDevice = wallDevice;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// wallDevice must be set, because the count is read from its scene list on each call.
		return wallDevice.getSlaveScenes().size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_wall_list, null);
		}
		// Each entry is cast to WallSlaveScene, so the list must hold only that type.
		WallSlaveScene wallSlaveScene = (WallSlaveScene) wallDevice.getSlaveScenes().get(position);
		TextView key_name = (TextView) XlinkUtils.getAdapterView(convertView, R.id.wall_key_name);
		TextView scene_name = (TextView) XlinkUtils.getAdapterView(convertView, R.id.wall_scene_name);
		key_name.setText(context.getString(R.string.key_note) + wallSlaveScene.getOffset());
		String name = wallSlaveScene.getName();
		if(TextUtils.isEmpty(name)){
			scene_name.setText(R.string.undefined);
			scene_name.setTextColor(Color.parseColor("#BFBFBF"));
		} else {
			scene_name.setTextColor(Color.parseColor("#4FA2E6"));
			scene_name.setText(name);
		}
		View line_view = XlinkUtils.getAdapterView(convertView, R.id.line_view);
		// The last row hides its divider: with four scenes, position 3 gives 3 + 1 == 4 and the
		// line is removed.
		if(position + 1 == wallDevice.getSlaveScenes().size()) {
			line_view.setVisibility(View.GONE);
		} else {
			line_view.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

}
