/*
 * Grid adapter for MasterScene items with a trailing "add scene" cell. That cell is dropped while
 * isSort is true. Each bind tags the image with its position, and taps and long presses forward
 * that position to the ClickListener.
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
import io.xlink.leedarson.bean.MasterScene;
import io.xlink.leedarson.dao.ClickListener;
import io.xlink.leedarson.utils.XlinkUtils;

import java.util.ArrayList;

public class SceneGridViewAdapter extends BaseAdapter implements View.OnClickListener, View.OnLongClickListener {

	private Context context;
	private ArrayList<MasterScene> scenes;
	private String name;
	private ClickListener listener;
	/**
	 * Public flag. When true, getCount leaves out the add cell. Changing it does not notify the
	 * adapter.
	 */
	public boolean isSort=false;
	
	public SceneGridViewAdapter(Context context,ArrayList<MasterScene> scenes) {
		this.context = context;
		this.scenes = scenes;
	}

	public void setScenes(ArrayList<MasterScene> scenes) {
		this.scenes = scenes;
		// A null or empty list invalidates the data set. Any other list triggers a normal change
		// notification.
		if (this.scenes == null || scenes.size() == 0) {
			notifyDataSetInvalidated();
		} else {
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		// For example, with 5 scenes and isSort false there are 6 cells, and position 5 is the add
		// cell. With isSort true there are 5 cells.
		return isSort?scenes.size():scenes.size()+1;
	}
	
	public void setName(String name) {
		this.name = name;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.home_list_item, parent, false);
			View v=convertView.findViewById(R.id.home_shortcut_image);
			v.setOnClickListener(this);
			v.setOnLongClickListener(this);
		}
		
		ImageView image = (ImageView) XlinkUtils.getAdapterView(convertView, R.id.home_shortcut_image);
		image.setTag(Integer.valueOf(position));
		TextView text_name = (TextView) XlinkUtils.getAdapterView(convertView, R.id.home_shortcut_name);
		// Any position at or past the end of the list is drawn as the add cell, with a fixed icon
		// and a string resource.
		if (position >= scenes.size()) {
			image.setImageResource(R.drawable.home_add);
			text_name.setText(R.string.add_scene_mode);
		} else {
			MasterScene scene = scenes.get(position);
			text_name.setText(scene.getName());
			// A scene cell uses the scene's own name and image resource.
			image.setImageResource(scene.getShowImage());
		}
		return convertView;
	}

	@Override
	public void onClick(View v) {
		// Forwards the position only when both a listener and a tag are present.
		if (listener != null)
			if (v.getTag() != null)
				listener.onClicked(v, (Integer) v.getTag());
	}

	@Override
	public boolean onLongClick(View v) {
		// Returns false when there is no listener or no tag.
		if (listener != null)
			if (v.getTag() != null)
				return listener.onLongClicked(v, (Integer) v.getTag());
			else
				return false;
		else
			return false;
	}

	public void setClickListener(ClickListener listener) {
		this.listener = listener;
	}
}
