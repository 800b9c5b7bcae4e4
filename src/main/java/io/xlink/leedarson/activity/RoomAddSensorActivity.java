/*
 * Lets the user choose which devices belong to a room, then sends only the changes. The room
 * arrives as the serializable "ROOM" extra, and its device list from RoomManage goes to
 * SelectDeviceFragment. On done the list in seleteDevices is compared with a fresh fetch, giving
 * an add set and a remove set, and up to two tasks start. count tracks the tasks still waiting:
 * each task's listener lowers it, and the screen closes when it reaches zero.
 */
package io.xlink.leedarson.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import io.xlink.leedarson.R;
import io.xlink.leedarson.bean.Device;
import io.xlink.leedarson.bean.ReceiveInfo;
import io.xlink.leedarson.bean.Room;
import io.xlink.leedarson.dao.BaseFragment;
import io.xlink.leedarson.dao.BaseFragmentActivity;
import io.xlink.leedarson.fragment.room.SelectDeviceFragment;
import io.xlink.leedarson.listener.LeedarsonPacketListener;
import io.xlink.leedarson.manage.RoomManage;
import io.xlink.leedarson.task.AddRoomDeviceTask;
import io.xlink.leedarson.task.RemoveRoomDeviceTask;
import io.xlink.leedarson.view.CustomDialog;

import java.io.Serializable;
import java.util.ArrayList;

public class RoomAddSensorActivity extends BaseFragmentActivity implements View.OnClickListener {
	private ImageView title_back;
	private TextView title_text;
	private Room room;
	// 所有设备的房间筛洗下来的设备
	private ArrayList<Device> seleteDevices;
	private SelectDeviceFragment selectDeviceFragment;
	private Dialog dialog;
	/**
	 * Number of room tasks still waiting for a reply.
	 */
	private int count;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acticity_add_room_layout);
		title_back = (ImageView) findViewById(R.id.title_back);
		title_text = (TextView) findViewById(R.id.title_text);
		title_back.setImageResource(R.drawable.back);
		findViewById(R.id.title_done).setOnClickListener(this);
		title_back.setOnClickListener(this);
		Serializable se = getIntent().getSerializableExtra("ROOM");
		room = (Room) se;
		selectDeviceFragment = new SelectDeviceFragment();
		seleteDevices = RoomManage.getInstance().getRoomDetailsAllDevice(room);
		selectDeviceFragment.setDevices(3, room, seleteDevices);
		replaceViewFragment(selectDeviceFragment, selectDeviceFragment.getClass().getSimpleName());
		title_text.setText(R.string.sensor_device);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_back:
				back();
				break;
			case R.id.title_done:
				// The fragment's doneClick runs before done() builds the add and remove sets.
				if (currentViewFr != null) {
					((BaseFragment) currentViewFr).doneClick(v);
				}
				done();
				break;
		}
	}

	private void done() {
		dialog = CustomDialog.createProgressDialog(this, getString(R.string.modify_room_device),
				getString(R.string.modifying_room_device));
		ArrayList<Device> addDevices = new ArrayList<>();
		ArrayList<Device> removeDevices = new ArrayList<>();
		// For example, if the room holds {A, B} and the selection is {B, C}, A is removed, C is
		// added and count becomes 2.
		ArrayList<Device> oldSeleteDevices = RoomManage.getInstance().getRoomDetailsAllDevice(room);
		for (Device device : oldSeleteDevices) {
			if (!seleteDevices.contains(device)) {
				removeDevices.add(device);
			}
		}

		for (Device device : seleteDevices) {
			if (!oldSeleteDevices.contains(device)) {
				addDevices.add(device);
			}
		}

		if (addDevices.size() > 0) {
			// count is raised before the task starts, so it already includes this task when the
			// listener fires.
			count++;
			AddRoomDeviceTask addRoomDeviceTask = new AddRoomDeviceTask(addDevices, room, addDeviceRoomListener);
			addRoomDeviceTask.run();
		}

		if (removeDevices.size() > 0) {
			count++;
			RemoveRoomDeviceTask roomDeviceTask = new RemoveRoomDeviceTask(removeDevices, room,
					delectDeviceRoomListener);
			roomDeviceTask.run();
		}
		// When nothing changed, no task was started and no reply will come, so the screen closes
		// here.
		if (count == 0) {
			if (dialog != null) {
				dialog.dismiss();
			}
			finish();
		}
	}

	/**
	 * The last reply closes the dialog and the screen. Every reply counts, because both listeners
	 * ignore its content.
	 */
	private void finishTask() {
		count--;
		if (count == 0) {
			dialog.dismiss();
			finish();
		}
	}

	/**
	 * Ignores the parsed reply and only counts it toward completion.
	 */
	LeedarsonPacketListener addDeviceRoomListener = new LeedarsonPacketListener() {

		@Override
		public void onReceive(ReceiveInfo parse) {
			finishTask();
		}
	};

	/**
	 * Counts the remove task's reply the same way as the add task's reply.
	 */
	LeedarsonPacketListener delectDeviceRoomListener = new LeedarsonPacketListener() {

		@Override
		public void onReceive(ReceiveInfo parse) {
			finishTask();
		}
	};

}
