/*
 * List adapter that shows every device with a check mark when the device is in selectDevices.
 * toggleDevice adds or removes a device and refreshes the list. When adding a device whose pType
 * is 4, it first removes any selected device with that pType, so at most one such device is
 * selected after any toggle. Membership tests use the list's contains and remove, which rely on
 * Device.equals.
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
import java.util.Iterator;

public class SelectDeviceAdapter extends BaseAdapter {

	private Context context;
	/**
	 * selectDevices is the same list object passed in, and toggleDevice changes it in place.
	 */
	private ArrayList<Device> selectDevices,devices;//正在编辑中选中的设备
	
	public SelectDeviceAdapter(Context context,ArrayList<Device> devices,ArrayList<Device> selectDevices) {
		this.context = context;
		this.selectDevices = selectDevices;
		this.devices=devices;
	}

	/**
	 * A null argument is ignored and the previous selection is kept. No refresh is triggered.
	 */
	public void setSelectDevices(ArrayList<Device> selectDevices) {
		if (selectDevices!=null) {
			this.selectDevices = selectDevices;
		}
	}

	public ArrayList<Device> getSelectDevices() {
        // Returns the live selection list, not a copy.
        return selectDevices;
    }
	
	public void setData(ArrayList<Device> devices){
		this.devices = devices;
		notifyDataSetChanged();
	}
	
	public void toggleDevice(Device device) {
		// A selected device is removed on the second toggle.
		if (selectDevices.contains(device)) {
			selectDevices.remove(device);
		} else {
			//只选一个红外
			if (device.getpType()==4) {
				// Uses the iterator's remove so entries can be dropped during the loop. For
				// example, with [A(type 4), B(type 1)] selected, toggling C(type 4) leaves [B, C].
				Iterator<Device> iterator = selectDevices.iterator();
				while (iterator.hasNext()) {
					if (iterator.next().getpType()==4) {
						iterator.remove();
					}
				}
			}
			
			selectDevices.add(device);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return devices.size();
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_select_device, parent,false);
		}
		ImageView selectImage = (ImageView) XlinkUtils.getAdapterView(convertView,R.id.select_device_checkbox);
		ImageView deviceIcon = (ImageView) XlinkUtils.getAdapterView(convertView, R.id.select_device_image);
		TextView name_view = (TextView) XlinkUtils.getAdapterView(convertView, R.id.select_device_name);
		Device device = devices.get(position);
		// The check mark follows the current selection on every bind, so a recycled view never
		// keeps an old mark.
		if (selectDevices.contains(device)) {
			selectImage.setVisibility(View.VISIBLE);
		} else {
			selectImage.setVisibility(View.GONE);
		}
		deviceIcon.setImageResource(device.getPtypeImage());
		// Concatenating with "" turns a null name into the text "null".
		name_view.setText(""+device.getName());
		
		View line_view=XlinkUtils.getAdapterView(convertView, R.id.line_view);
		// Hides the divider only on the last row.
		if (position+1==devices.size()) {
			line_view.setVisibility(View.GONE);
		}else{
			line_view.setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}

}
