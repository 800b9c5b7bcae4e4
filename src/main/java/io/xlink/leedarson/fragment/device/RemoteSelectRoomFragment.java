/*
 * Lets the user pick the room for the remote, or none, and sends the matching command when Done is
 * pressed. roomId holds the confirmed room, with -1 meaning none; tapping the selected row clears
 * the selection to -1. doneClick compares the adapter's choice with roomId and sends a remove, add
 * or update command, storing the choice in pendingRoomId. A reply with code 0 copies it into
 * roomId, and both listeners return to the group page.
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
import io.xlink.leedarson.activity.RemoteSettingActivity;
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

public class RemoteSelectRoomFragment extends BaseFragment implements
		AdapterView.OnItemClickListener {

	/**
	 * Set by setSelectRoom before showing; -1 means the device has no room.
	 */
	private int roomId=-1;
	private int pendingRoomId=-1;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	public void setSelectRoom(int roomId) {
		this.roomId = roomId;
	}

	private ListView select_room_list;
	private SelectRoomAdapter adapter;
	private ArrayList<Room> rooms;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		select_room_list = (ListView) view.findViewById(R.id.select_room_list);
		rooms=RoomManage.getInstance().getRooms();
		adapter = new SelectRoomAdapter(rooms,getActivity());
		select_room_list.setAdapter(adapter);
		select_room_list.setOnItemClickListener(this);
		adapter.setSelectRoomid(roomId);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Reapplies the confirmed room on reshow, so a selection that was never confirmed is
		// dropped.
		if(!hidden){
			adapter.setSelectRoomid(roomId);
		}
	}
	
	@Override
	protected void findView(View view) {

	}
	@Override
	protected void initData() {
	}

	private Dialog dialog;
	/**
	 * Handles both remove and add replies: on success only roomId changes, with no change to
	 * RoomManage's room lists, unlike updateDeviceRoom. The group page opens whatever the code.
	 */
	LeedarsonPacketListener delectDeviceRoomListener=new LeedarsonPacketListener() {
		@Override
		public void onReceive(ReceiveInfo receiveInfo) {
			if(isAdded()) {
				if (dialog != null) {
					dialog.dismiss();
				}
				if (receiveInfo.code == 0) {
					roomId = pendingRoomId;
				}
				((RemoteSettingActivity) getActivity()).openRemoteGroupFg();
			}
		}
	};
	/**
	 * Moves the device into the room locally only on code 0. It reads pendingRoomId, which holds
	 * the new room by the time the reply arrives.
	 */
	private LeedarsonPacketListener updateDeviceRoom = new LeedarsonPacketListener() {
		@Override
		public void onReceive(ReceiveInfo revInfo)
		{

			if(isAdded()) {
				if (dialog != null) {
					dialog.dismiss();
				}
				if (revInfo.code == 0) {
					roomId = pendingRoomId;
					Room room= RoomManage.getInstance().getRoom(roomId);
					RoomManage.getInstance().roomAddDevice(room, DeviceManage.getInstance().getDevice(revInfo.deviceIP));
					RoomManage.getInstance().updateRoom(room);
				}
				((RemoteSettingActivity) getActivity()).openRemoteGroupFg();
				// The error toast comes after switching pages and appends the reply's codeStr.
				if (revInfo.code != 0) {
					ToastHelper.makeText(getActivity(),getString(R.string.device_belong_err)+revInfo.codeStr);
				}
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.fragment_remote_select_room, container,
				false);
	}
	
	@Override
	public void doneClick(View v) {
		super.doneClick(v);
		// When the choice equals roomId no command is sent and the group page opens at once.
		int curRoomId = adapter.getRoomId();
		if (curRoomId != roomId) {
			dialog = ((RemoteSettingActivity) getActivity())
					.createProgressDialog(
							getString(R.string.update_device_belong), getString(R.string.updating));
			dialog.show();
			// oldRoom is null when roomId is -1 or names no known room.
			Room oldRoom= RoomManage.getInstance().getRoom(roomId);
			// Example: roomId 5 to choice -1 removes from room 5; roomId -1 to choice 3 adds to
			// room 3; roomId 5 to choice 3 updates from 5 to 3.
			if(curRoomId==-1) {
				CmdManage.getInstance().delectRoomDevice(oldRoom, ((RemoteSettingActivity) getActivity()).getRemteDevice(),delectDeviceRoomListener);
			}else{
				if(oldRoom==null){
					CmdManage.getInstance().addRoomDevice(((RemoteSettingActivity) getActivity()).getRemteDevice(),RoomManage.getInstance().getRoom(curRoomId), delectDeviceRoomListener);
				}else {
					CmdManage.getInstance().updateRoomDevice(((RemoteSettingActivity) getActivity()).getRemteDevice(), RoomManage.getInstance().getRoom(roomId),RoomManage.getInstance().getRoom(curRoomId), updateDeviceRoom);
				}
			}
		} else {
			((RemoteSettingActivity) getActivity()).openRemoteGroupFg();
		}
		// Applied to roomId once a reply reports success.
		pendingRoomId = curRoomId;

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Tapping the already selected room clears the selection to -1 instead of keeping it.
		if (adapter.getRoomId() == rooms.get(position).getRoomId()) {
			adapter.setSelectRoomid(-1);
		} else {
			adapter.setSelectRoomid(rooms.get(position).getRoomId());
		}
	}

}
