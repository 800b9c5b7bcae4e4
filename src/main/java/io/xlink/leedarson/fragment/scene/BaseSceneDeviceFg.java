/*
 * Edits one device's action inside a scene. setDeviceInfo supplies the scene, the slave-device
 * entry and the live Device looked up by IP in DeviceManage. It also registers a receiver that
 * swaps in a fresh Device on zigbee update broadcasts. Subclasses draw the controls in setDevieUi
 * and drive the device through ctrlDevice. On done, the device's control info is copied into the
 * entry and handed to the host activity; delete either re-enables the entry or drops it. Any host
 * that is not AddSceneActivity is cast to WallAddSceneActivity.
 */
package io.xlink.leedarson.fragment.scene;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import io.xlink.leedarson.Constant;
import io.xlink.leedarson.R;
import io.xlink.leedarson.activity.AddSceneActivity;
import io.xlink.leedarson.activity.WallAddSceneActivity;
import io.xlink.leedarson.bean.ByteArray;
import io.xlink.leedarson.bean.Device;
import io.xlink.leedarson.bean.SlaveDevice;
import io.xlink.leedarson.bean.SlaveScene;
import io.xlink.leedarson.dao.BaseFragment;
import io.xlink.leedarson.manage.CmdManage;
import io.xlink.leedarson.manage.DeviceManage;

import java.io.Serializable;

public abstract class BaseSceneDeviceFg extends BaseFragment implements
		View.OnClickListener {
	/**
	 * When true, the delete button is hidden, and in AddSceneActivity doneClick goes to
	 * openRoomDevice2ScenseFg instead of openAddSceneFg.
	 */
	protected boolean isCreated;
	protected SlaveDevice slaveDevice;
	protected Device device;
	protected SlaveScene slaveScene;
	private View delectBtn;

	public boolean isCreated() {
		return isCreated;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		delectBtn = view.findViewById(R.id.delect_scene_btn);
		delectBtn.setOnClickListener(this);
		if (isCreated) {
			delectBtn.setVisibility(View.GONE);
		} else {
			delectBtn.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Sends the command straight to the live device through CmdManage; doneClick later saves
	 * device.getDeviceCtrl() into slaveDevice.
	 */
	public void ctrlDevice(int key, int value) {
		CmdManage.getInstance().ctrlDevice(device, key, value);
	}

	public void setDeviceInfo(SlaveScene slaveScene, SlaveDevice slaveDevice,
			boolean isCreated, Context context) {
		IntentFilter updateFilter = new IntentFilter(
				Constant.BROADCAST_ZIGBEE_UPDATA);
		// Registered on every call; delectScene and doneClick unregister it through the activity.
		context.registerReceiver(receiver, updateFilter);
		this.isCreated = isCreated;
		this.slaveScene = slaveScene;
		this.device = DeviceManage.getInstance().getDevice(
				slaveDevice.getIp());
		this.slaveDevice = slaveDevice;
		// Before the view exists there is no button to update; onViewCreated then sets its
		// visibility from isCreated.
		if (isInit()) {
			if (isCreated) {
				delectBtn.setVisibility(View.GONE);
			} else {
				delectBtn.setVisibility(View.VISIBLE);
			}
			setDevieUi();
		}
	}

	public abstract void setDevieUi();

	private void delectScene() {
		getActivity().unregisterReceiver(receiver);
		// An entry with a positive slave ID is re-enabled and kept; any other is removed from the
		// host activity's list.
		if (slaveDevice.getSlaveId() > 0) {
			slaveDevice.setEnabled(true);
		} else {
			if (getActivity() instanceof AddSceneActivity) {
				((AddSceneActivity) getActivity()).getSlaveDevices().remove(
						slaveDevice);
			} else {
				((WallAddSceneActivity) getActivity()).slaveDevices
						.remove(slaveDevice);
			}
		}
		if (getActivity() instanceof AddSceneActivity) {
			((AddSceneActivity) getActivity()).openAddSceneFg();
		} else {
			((WallAddSceneActivity) getActivity()).openMainFg();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.delect_scene_btn:
			delectScene();
			break;
		}
	}

	public BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Serializable serializable = intent.getSerializableExtra("device-ip");
			if (serializable != null) {
				ByteArray byteArray = (ByteArray) serializable;
				// Replaces the cached device only when the broadcast's IP matches it, so later
				// control and save calls use the refreshed object.
				if (device.getIp().equals(byteArray)) {
					device = DeviceManage.getInstance().getDevice(byteArray);
				}
			}

		}
	};

	@Override
	public void doneClick(View v) {
		super.doneClick(v);
		getActivity().unregisterReceiver(receiver);
		// Snapshot of the live control state, taken after the receiver is gone so device can no
		// longer be swapped.
		slaveDevice.setCtrlInfo(device.getDeviceCtrl());
		slaveDevice.setSlaveId(slaveScene.getSlaveId());
		slaveDevice.setSelected(true);
		if (getActivity() instanceof AddSceneActivity) {
			((AddSceneActivity) getActivity())
					.addSlaveDevice(slaveDevice);
			if (isCreated()) {
				((AddSceneActivity) getActivity())
						.openRoomDevice2ScenseFg(slaveScene,
								slaveDevice, true);
			} else {
				((AddSceneActivity) getActivity()).openAddSceneFg();
			}
		} else {
			((WallAddSceneActivity) getActivity()).slaveDevices
					.add(slaveDevice);
			((WallAddSceneActivity) getActivity()).openMainFg();
		}

	}
}
