/*
 * Backs a list of devices where each row shows the device name and the name of the room that
 * RoomManage reports for it. Rows for devices with no room are hidden with GONE rather than
 * dropped, so getCount still counts them. The separator line is hidden under the last row only.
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
import io.xlink.leedarson.bean.Room;
import io.xlink.leedarson.manage.RoomManage;
import io.xlink.leedarson.utils.XlinkUtils;

import java.util.ArrayList;

/**
 * 设备管理-房间-设备列表
 */
public class HaveRoomDeviceAdapter extends BaseAdapter {
	/**
	 * Held by reference and replaced wholesale by setData; getCount calls size() without a null
	 * check, so this must not be null once the list is shown.
	 */
	private ArrayList<Device> devices;
    private Context mContext;
    
	public HaveRoomDeviceAdapter(ArrayList<Device> devices, Context context){
		this.mContext = context;
		this.devices = devices;
	}
	
	public void setData(ArrayList<Device> deviceList){
		this.devices = deviceList;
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
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.device_haveroom_item, parent, false);
		}
		TextView device_name = (TextView) XlinkUtils.getAdapterView(convertView, R.id.device_name);
		TextView device_room = (TextView) XlinkUtils.getAdapterView(convertView, R.id.device_room);
		Device device = devices.get(position);
		Room room = RoomManage.getInstance().getDeviceRoom(device);
		// Recycled rows may have been hidden for an earlier roomless device, so visibility is
		// reset to VISIBLE before each bind.
		convertView.setVisibility(View.VISIBLE);
		// String concatenation shows a null name as the text "null" instead of throwing.
		device_name.setText(""+device.getName());
		if(room != null){
			device_room.setText(room.getName());
		}else{
			convertView.setVisibility(View.GONE);
			device_room.setText("");
		}
		View line_view = XlinkUtils.getAdapterView(convertView, R.id.line_view);
		// With 3 devices, position 2 is the last row and loses its separator.
		if(position+1 == devices.size()){
			line_view.setVisibility(View.GONE);
		}else{
			line_view.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

}
