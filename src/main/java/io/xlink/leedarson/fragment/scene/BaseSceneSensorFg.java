/*
 * Holds a sensor's editable trigger condition within a scene for subclasses: two bound pairs
 * (minValue/maxValue and the H pair) and two enable flags, copied from the SlaveSensorDevice by
 * setDeviceInfo. Subclasses change these fields and draw them in setDevieUi. doneClick writes them
 * back, marks the scene for a sensor update and adds both scene and sensor to AddSceneActivity,
 * the only host getAct allows.
 */
package io.xlink.leedarson.fragment.scene;

import android.os.Bundle;
import android.view.View;

import io.xlink.leedarson.R;
import io.xlink.leedarson.activity.AddSceneActivity;
import io.xlink.leedarson.bean.Device;
import io.xlink.leedarson.bean.SensorScene;
import io.xlink.leedarson.bean.SlaveSensorDevice;
import io.xlink.leedarson.dao.BaseFragment;
import io.xlink.leedarson.manage.DeviceManage;

public abstract class BaseSceneSensorFg extends BaseFragment implements
		View.OnClickListener {
	protected boolean isCreated;
	protected SlaveSensorDevice slaveDevice;
	protected Device device;
	protected SensorScene slaveScene;
	protected int maxValue;
	protected int minValue;
	protected int maxValueH;
	protected int minValueH;
	/**
	 * Both conditions start enabled; setDeviceInfo overwrites them.
	 */
	protected boolean isOpen = true;
	protected boolean isOpen2 = true;
	private View delectBtn;

	public boolean isCreated() {
		return isCreated;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		delectBtn = view.findViewById(R.id.delect_scene_sensor_btn);
		delectBtn.setOnClickListener(this);
		if (isCreated) {
			delectBtn.setVisibility(View.GONE);
		} else {
			delectBtn.setVisibility(View.VISIBLE);
		}
	}

	public void setDeviceInfo(SensorScene slaveScene,
			SlaveSensorDevice slaveDevice, boolean isCreated) {
		this.isCreated = isCreated;
		this.slaveScene = slaveScene;
		this.isOpen = slaveDevice.isOpen();
		this.isOpen2 = slaveDevice.isOpen2();
		this.minValue = slaveDevice.getMinValue();
		this.maxValue = slaveDevice.getMaxValue();
		this.minValueH = slaveDevice.getMinValueH();
		this.maxValueH = slaveDevice.getMaxValueH();
		// For a new condition, both bounds of each pair become the device's current getD20 and
		// getD22 readings and both conditions are enabled, ignoring what the entry held.
		if (isCreated) {
			minValue = DeviceManage.getInstance()
					.getDevice(slaveDevice.getIp()).getD20();
			maxValue = minValue;
			minValueH = DeviceManage.getInstance()
					.getDevice(slaveDevice.getIp()).getD22();
			maxValueH = minValueH;
			isOpen = true;
			isOpen2 = true;
		}
		this.device = DeviceManage.getInstance().getDevice(
				slaveDevice.getIp());
		this.slaveDevice = slaveDevice;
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

	@Override
	public void doneClick(View v) {
		super.doneClick(v);
		slaveDevice.setMaxValue(maxValue);
		slaveDevice.setMinValue(minValue);
		slaveDevice.setMinValueH(minValueH);
		slaveDevice.setMaxValueH(maxValueH);
		// The sensor entry takes the scene's slave ID before both are passed to the activity.
		slaveDevice.setSlaveId(slaveScene.getSlaveId());
		slaveDevice.setOpen(isOpen);
		slaveDevice.setIsOpen2(isOpen2);
		slaveScene.setUpdateSensor(true);
		getAct().addSlaveScene(slaveScene);
		getAct().addSlaveSensorDevice(slaveDevice);
		getAct().openAddSceneFg();
	}

	public AddSceneActivity getAct() {
		return (AddSceneActivity) getActivity();
	}

	private void delectScene() {
		// A saved entry (positive slave ID) is re-enabled and the scene is flagged for a sensor
		// update; an unsaved one is removed.
		if (slaveDevice.getSlaveId() > 0) {
			slaveDevice.setEnabled(true);
			slaveScene.setUpdateSensor(true);
		} else {
			getAct().removeSlaveSensorDevice(slaveDevice);
		}
		getAct().openAddSceneFg();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.delect_scene_sensor_btn:
			delectScene();
			break;
		}
	}

}
