/*
 * Lets the user put the device shown in ControlDeviceActivity into one room or none. The list
 * comes from RoomManage, and the adapter keeps the current choice. When done is pressed, the
 * chosen room is compared with the one passed to setSelectRoom. If they differ, a progress dialog
 * is shown and a remove, add or move request goes through CmdManage. The matching listener then
 * closes the dialog and returns to the device settings screen.
 */
package io.xlink.leedarson.fragment.device;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import io.xlink.leedarson.R;
import io.xlink.leedarson.activity.ControlDeviceActivity;
import io.xlink.leedarson.adapter.SelectRoomAdapter;
import io.xlink.leedarson.bean.ReceiveInfo;
import io.xlink.leedarson.bean.Room;
import io.xlink.leedarson.dao.BaseFragment;
import io.xlink.leedarson.listener.LeedarsonPacketListener;
import io.xlink.leedarson.manage.CmdManage;
import io.xlink.leedarson.manage.DeviceManage;
import io.xlink.leedarson.manage.RoomManage;
import io.xlink.leedarson.utils.ToastHelper;

import java.util.ArrayList;

public class SelectRoomFragment extends BaseFragment implements
		AdapterView.OnItemClickListener {

	private ListView select_room_list;
	private SelectRoomAdapter adapter;
	private ArrayList<Room> rooms;
	/**
	 * Room the device belongs to; -1 means no room and is the default until setSelectRoom is
	 * called.
	 */
	private int roomId = -1;
	private Dialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	/**
	 * Must be called before the view is created or shown again, since onViewCreated and
	 * onHiddenChanged pass this id to the adapter.
	 */
	public void setSelectRoom(int roomId) {
		this.roomId = roomId;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.fragment_select_room, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		select_room_list = (ListView) view.findViewById(R.id.select_room_list);

		rooms = RoomManage.getInstance().getRooms();
		adapter = new SelectRoomAdapter(rooms, getActivity());


		select_room_list.setAdapter(adapter);
		select_room_list.setOnItemClickListener(this);
		adapter.setSelectRoomid(roomId);

	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Restores the highlighted row to the saved room each time the fragment becomes visible
		// again.
		if (!hidden) {
			adapter.setSelectRoomid(roomId);
		}
	}

	@Override
	public void doneClick(View v) {
		super.doneClick(v);
		int curRoomId = adapter.getRoomId();
		if (curRoomId != roomId) {
			dialog = ((ControlDeviceActivity) getActivity())
					.createProgressDialog(
							getString(R.string.update_device_belong),
							getString(R.string.updating));
			dialog.show();
			
			Room oldRoom = RoomManage.getInstance().getRoom(roomId);
			// A choice of -1 removes the device from its old room, a missing old room means adding
			// it to the chosen one, and otherwise the device is moved from the old room to the new
			// one.
			if (curRoomId == -1) {
				CmdManage
						.getInstance()
						.delectRoomDevice(
								oldRoom,
								((ControlDeviceActivity) getActivity())
										.getDevice(), delectDeviceRoomListener);
			} else if (oldRoom == null) {
				CmdManage
						.getInstance()
						.addRoomDevice(
								((ControlDeviceActivity) getActivity())
										.getDevice(),
								RoomManage.getInstance().getRoom(curRoomId),
								delectDeviceRoomListener);
			} else {
				CmdManage
						.getInstance()
						.updateRoomDevice(
								((ControlDeviceActivity) getActivity())
										.getDevice(),
								RoomManage.getInstance().getRoom(roomId),
								RoomManage.getInstance().getRoom(curRoomId),
								updateDeviceRoom);
			}
		} else {
			((ControlDeviceActivity) getActivity()).openDeviceSetting();
		}
		// Set before any reply arrives, so updateDeviceRoom's lookup of roomId gets the newly
		// chosen room.
		roomId = curRoomId;
	}

	/**
	 * 设备移出或加入房间的响应
	 */
	LeedarsonPacketListener delectDeviceRoomListener = new LeedarsonPacketListener() {

		@Override
		public void onReceive(ReceiveInfo parse) {
			// Replies can arrive after the fragment is detached, when getActivity() would be
			// unusable.
			if (isAdded()) {
				if (dialog != null) {
					dialog.dismiss();
				}
				((ControlDeviceActivity) getActivity()).openDeviceSetting();
			}

		}
	};

	/**
	 * 设备更改了分组
	 */
	private LeedarsonPacketListener updateDeviceRoom = new LeedarsonPacketListener() {

		@Override
		public void onReceive(ReceiveInfo parse) {
			if (isAdded()) {
				if (dialog != null) {
					dialog.dismiss();
				}
				// Only a zero code updates the local room model; the settings screen opens
				// whatever the code.
				if (parse.code == 0) {
					Room room = RoomManage.getInstance().getRoom(roomId);
					RoomManage.getInstance().roomAddDevice(room,
							DeviceManage.getInstance().getDevice(parse.deviceIP));
					RoomManage.getInstance().updateRoom(room);
				}
				((ControlDeviceActivity) getActivity()).openDeviceSetting();
				if (parse.code != 0) {
					ToastHelper.makeText(getActivity(),
							getString(R.string.device_belong_err) + parse.codeStr);
				}
			}

		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Clicking the already selected room clears the choice to -1, which doneClick treats as
		// removal from the room.
		if (adapter.getRoomId() == rooms.get(position).getRoomId()) {
			adapter.setSelectRoomid(-1);
		} else {
			adapter.setSelectRoomid(rooms.get(position).getRoomId());
		}
	}

	@Override
	protected void findView(View view) {

	}

	@Override
	protected void initData() {

	}
}
