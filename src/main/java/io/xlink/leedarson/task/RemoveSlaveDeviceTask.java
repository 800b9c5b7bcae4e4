/*
 * Deletes the given slave devices from a master scene one request at a time, with each reply
 * sending the next request, and reports to the caller when the list is finished. On a successful
 * reply, the device is also removed from the in-memory scene held by SceneManage. On a failed
 * reply, a tip is shown and the chain goes on to the next device. count indexes slaveDevices and
 * is shared by run and the listener.
 */
package io.xlink.leedarson.task;

import io.xlink.leedarson.R;
import io.xlink.leedarson.bean.MasterScene;
import io.xlink.leedarson.bean.ReceiveInfo;
import io.xlink.leedarson.bean.SlaveDevice;
import io.xlink.leedarson.dao.BaseTask;
import io.xlink.leedarson.listener.LeedarsonPacketListener;
import io.xlink.leedarson.manage.CmdManage;
import io.xlink.leedarson.manage.SceneManage;
import io.xlink.leedarson.utils.XlinkUtils;

import java.util.ArrayList;

public class RemoveSlaveDeviceTask extends BaseTask {

	private int count;
	private ArrayList<SlaveDevice> slaveDevices;
	private LeedarsonPacketListener listener;
	private int masterId;

	public RemoveSlaveDeviceTask(int masterId, ArrayList<SlaveDevice> slaveDevices, LeedarsonPacketListener listener) {
		this.masterId = masterId;
		this.slaveDevices = slaveDevices;
		this.listener = listener;
		count = 0;
	}

	@Override
	public void run() {
		// Requires a non-empty list, because get(0) is called before any size check.
		CmdManage.getInstance().delectSceneDeviceCtrl(masterId, slaveDevices.get(count).getSlaveId(), slaveDevices.get(count), removeDeviceListener);
	}

	private LeedarsonPacketListener removeDeviceListener = new LeedarsonPacketListener() {

		@Override
		public void onReceive(ReceiveInfo receiveInfo) {

			if (receiveInfo.code == 0) {
				Log("删除情景下设备成功" + receiveInfo);
				MasterScene masterScene = SceneManage.getInstance().getScene(masterId);
				// count still points at the device this reply answers, because it is advanced only
				// afterwards. Assumes SceneManage holds a scene for masterId.
				masterScene.removeSlaveDevice(slaveDevices.get(count).getSlaveId());
			} else {
				XlinkUtils.shortTips(XlinkUtils.getString(R.string.scene_delete_device_fail) + receiveInfo.codeStr);
			}
			count++;
			if (count < slaveDevices.size()) {
				CmdManage.getInstance().delectSceneDeviceCtrl(masterId, slaveDevices.get(count).getSlaveId(), slaveDevices.get(count),
						removeDeviceListener);
			} else {
				// The caller receives newParse(0) once, whatever the individual results: 2 devices
				// with one failed delete still end in newParse(0).
				callback(ReceiveInfo.newParse(0));
			}
		}
	};

	public void callback(ReceiveInfo parse) {
		listener.onReceive(parse);
	}
}
