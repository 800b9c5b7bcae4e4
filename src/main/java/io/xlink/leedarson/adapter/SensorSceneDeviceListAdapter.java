/*
 * List adapter for slave sensor devices. Each row looks up the matching Device in DeviceManage by
 * ip, then shows that device's name and the sensor entry's description. Rows whose device is not
 * found are set to GONE. The list is never null: the constructor swaps null for an empty list, and
 * setData clears the current list instead of storing null.
 */
package io.xlink.leedarson.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import io.xlink.leedarson.R;
import io.xlink.leedarson.bean.Device;
import io.xlink.leedarson.bean.SlaveSensorDevice;
import io.xlink.leedarson.manage.DeviceManage;

import java.util.ArrayList;

public class SensorSceneDeviceListAdapter extends BaseAdapter {

	private ArrayList<SlaveSensorDevice> sensorDevices;
	private Context mContext;

	public SensorSceneDeviceListAdapter(ArrayList<SlaveSensorDevice> sensorDevices,Context mContext){
		this.sensorDevices = sensorDevices;
		// Replaced with an empty list so getCount and getView never read a null list.
		if (this.sensorDevices==null) {
			this.sensorDevices = new ArrayList<SlaveSensorDevice>();
		}
		this.mContext = mContext;
	}
	
	public void setData(ArrayList<SlaveSensorDevice> sensorDevices){
		if (sensorDevices == null || sensorDevices.size() == 0) {
			// Empties the list currently held, which may be the caller's own list, then
			// invalidates the data set.
			this.sensorDevices.clear();
			this.notifyDataSetInvalidated();
		} else {
			this.sensorDevices = sensorDevices;
			this.notifyDataSetChanged();
		}
	}
	
	/**
	 * Cached in the row's tag so a recycled row skips the findViewById lookups.
	 */
	static class ViewHolder{
		TextView device_name;
		TextView device_status;
	}
	
	@Override
	public int getCount() {
		int count = 0;
		// The count is exactly the list size.
		count = sensorDevices.size()+count;
		return count;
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
		if (position>=sensorDevices.size()) {
			//最后项 显示添加监控设备
			if (convertView==null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.scene_listview_footerview,parent,false);
				TextView footer = (TextView)convertView.findViewById(R.id.scene_footer_text);
				footer.setText(R.string.add_monitor);
			}
		}else {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_scene_slavesene, parent,false);
				viewHolder = new ViewHolder();
				viewHolder.device_name = (TextView)convertView.findViewById(R.id.device_name);
				viewHolder.device_status = (TextView)convertView.findViewById(R.id.device_status);
				convertView.setTag(viewHolder);
				convertView.findViewById(R.id.device_image).setVisibility(View.GONE);
			}else {
				// A recycled view carries its ViewHolder in its tag.
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// A recycled view with no ViewHolder tag, such as the footer layout, which never sets
			// one, is replaced by a new item row.
			if (viewHolder == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_scene_slavesene, parent,false);
				viewHolder = new ViewHolder();
				viewHolder.device_name = (TextView)convertView.findViewById(R.id.device_name);
				viewHolder.device_status = (TextView)convertView.findViewById(R.id.device_status);
				convertView.findViewById(R.id.device_image).setVisibility(View.GONE);
				convertView.setTag(viewHolder);
			}
			
			// The sensor entry's ip links it to the device kept in DeviceManage.
			Device device = DeviceManage.getInstance().getDevice(sensorDevices.get(position).getIp());
			
			if (device != null) {
				viewHolder.device_name.setText(device.getName());
				viewHolder.device_status.setText(sensorDevices.get(position).getDescription());
				convertView.setVisibility(View.VISIBLE);
			}else {
				// A device that is missing from DeviceManage still takes a position but is set to
				// GONE, and it is shown again on a later bind once the device is found.
				convertView.setVisibility(View.GONE);
			}
		}
		
		return convertView;
	}

}
