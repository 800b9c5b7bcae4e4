/*
 * Grid adapter for a list of Device objects. Each bind looks up the current instance in
 * DeviceManage by the device's ip and falls back to the list entry when none is found. An image
 * tap reads the row position from the image's tag, records clickTag and clickDev, and forwards the
 * position to the ClickListener. setData can also preset clickDev from an index into the new list.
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
import io.xlink.leedarson.dao.ClickListener;
import io.xlink.leedarson.manage.DeviceManage;
import io.xlink.leedarson.utils.XlinkUtils;

import java.util.ArrayList;

/**
 * Device grid that draws every device's icon on each bind; the last clicked device is kept in
 * clickDev. Each row's image carries its position as a tag.
 */
public class RoomDeviceGridAdapter extends BaseAdapter implements View.OnClickListener, View.OnLongClickListener {

	private Context context;
	ArrayList<Device> devices;
	private ClickListener listener;
	/**
	 * -1 means no device has been clicked yet.
	 */
	private int clickTag=-1;
	public Device clickDev;



	public RoomDeviceGridAdapter(ArrayList<Device> devices, Context context) {
		this.context = context;
		this.devices = devices;
	}

	/**
	 * When clickTag is not -1 it must be a valid index into the new list, and clickDev is taken
	 * from that list. Passing -1 keeps the previous clickDev.
	 */
	public void setData(ArrayList<Device> devices,int clickTag) {
		this.devices = devices;
		if (clickTag!=-1) {
			clickDev=devices.get(clickTag);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return devices.size();
	}

	@Override
	public Device getItem(int position) {
		return devices.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every position reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Listeners are attached only when the row is first created, and they point to this
			// adapter. The position tag set on each bind tells the adapter which item a recycled
			// view currently shows.
			convertView = LayoutInflater.from(context).inflate(R.layout.home_list_item, parent, false);
			View v = convertView.findViewById(R.id.home_shortcut_image);
			v.setOnClickListener(this);
			v.setOnLongClickListener(this);
		}
		ImageView image = (ImageView) XlinkUtils.getAdapterView(convertView, R.id.home_shortcut_image);
		image.setTag(Integer.valueOf(position));
		TextView text_name = (TextView) XlinkUtils.getAdapterView(convertView, R.id.home_shortcut_name);
		
		Device device = devices.get(position);
		// Prefers the DeviceManage instance with the same ip, so icon and name reflect that copy.
		// If there is no match, the list entry is drawn.
		device = DeviceManage.getInstance().getDevice(device.getIp());

		if(device==null){
			device = devices.get(position);
		}

		image.setImageResource(device.getShowImage());
		
		text_name.setText(device.getName());
		
		return convertView;
	}

	@Override
	public void onClick(View v) {
		if (listener != null) {
			if (v.getTag() != null) {
				// clickTag and clickDev are only updated when a listener is set and the view
				// carries a tag.
				clickTag = (Integer) v.getTag();
				clickDev = devices.get(clickTag);
				listener.onClicked(v, (Integer) v.getTag());
			}
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// Returns false when there is no listener or no tag, so the long press is not consumed.
		if (listener != null) {
			if (v.getTag() != null)
				return listener.onLongClicked(v, (Integer) v.getTag());
			else
				return false;
		} else {
			return false;
		}
	}

	public void setClickListener(ClickListener listener) {
		this.listener = listener;
	}
}
