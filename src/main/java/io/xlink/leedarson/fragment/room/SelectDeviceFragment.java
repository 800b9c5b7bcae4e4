/*
 * Lets the user pick devices of one pType for a room. setDevices stores the type, the room and the
 * caller's selection list. initData splits all devices of that type into a selectable list and a
 * read-only list of those RoomManage returns, and gives the selectable adapter a copy of the
 * caller's selection. Row clicks change only that copy, and doneClick writes it back into the
 * caller's list in place. findView must have built both adapters before initData runs, because
 * initData uses them.
 */
package io.xlink.leedarson.fragment.room;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import io.xlink.leedarson.R;
import io.xlink.leedarson.activity.AddRoomActivity;
import io.xlink.leedarson.adapter.HaveRoomDeviceAdapter;
import io.xlink.leedarson.adapter.SelectDeviceAdapter;
import io.xlink.leedarson.bean.Device;
import io.xlink.leedarson.bean.Room;
import io.xlink.leedarson.dao.BaseFragment;
import io.xlink.leedarson.manage.DeviceManage;
import io.xlink.leedarson.manage.RoomManage;

import java.util.ArrayList;

/**
 * 选择房间中的设备（或传感器）：没有房间或已在本房间的设备可选，已在其它房间的设备只列出
 * 所属房间。选择在副本上进行，按完成才写回调用者的列表。
 */
public class SelectDeviceFragment extends BaseFragment implements
		AdapterView.OnItemClickListener {
	private int type;
	private Room room;
	/** 调用者的已选设备列表 */
	private ArrayList<Device> seleteDevices;
	private ArrayList<Device> devices = new ArrayList<Device>();
	private ArrayList<Device> haveRoomDevices = new ArrayList<Device>();
	private SelectDeviceAdapter adapter;
	private HaveRoomDeviceAdapter haveRoomAdapter;
	private View have_room_layout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_select_device, container,
				false);
	}

	/**
	 * 设置要选择的设备类型(pType)、房间（新建房间时为null）和已选设备
	 */
	public void setDevices(int type, Room room, ArrayList<Device> seleteDevices) {
		this.type = type;
		this.room = room;
		this.seleteDevices = seleteDevices;
		// Before the view exists the adapters are not built yet, so the values are only stored
		// here.
		if (getView() != null) {
			initData();
		}
	}

	@Override
	protected void findView(View view) {
		ListView select_device_list = (ListView) view
				.findViewById(R.id.select_device_list);
		ListView have_room_device_list = (ListView) view
				.findViewById(R.id.have_room_device_list);
		have_room_layout = view.findViewById(R.id.have_room_layout);
		adapter = new SelectDeviceAdapter(getActivity(), devices,
				new ArrayList<Device>());
		select_device_list.setAdapter(adapter);
		select_device_list.setOnItemClickListener(this);
		haveRoomAdapter = new HaveRoomDeviceAdapter(haveRoomDevices,
				getActivity());
		have_room_device_list.setAdapter(haveRoomAdapter);
	}

	@Override
	protected void initData() {
		ArrayList<Device> allDevices = DeviceManage.getInstance()
				.getPtyoeDevice(type, null);
		// The existing list is passed in to getNoneRoomDevice; whatever it returns is shown in
		// have_room_layout and is left out of the selectable devices below.
		haveRoomDevices = RoomManage.getInstance().getNoneRoomDevice(
				allDevices, room, type, haveRoomDevices);
		devices.clear();
		for (Device device : allDevices) {
			if (!haveRoomDevices.contains(device)) {
				devices.add(device);
			}
		}
		// A copy, so toggling rows doesn't reach the caller's list until done is pressed.
		adapter.setSelectDevices(new ArrayList<Device>(seleteDevices));
		adapter.setData(devices);
		haveRoomAdapter.setData(haveRoomDevices);
		have_room_layout.setVisibility(haveRoomDevices.size() > 0 ? View.VISIBLE
				: View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes devices, the same list the adapter was given, so a row and its device
		// stay aligned.
		adapter.toggleDevice(devices.get(position));
	}

	@Override
	public void doneClick(View v) {
		super.doneClick(v);
		// The list is cleared and refilled rather than replaced, so the caller that holds this
		// reference sees the new selection.
		seleteDevices.clear();
		seleteDevices.addAll(adapter.getSelectDevices());
		if (getActivity() instanceof AddRoomActivity) {
			((AddRoomActivity) getActivity()).showAddRoomFg();
		}
	}
}
