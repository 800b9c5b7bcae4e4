/*
 * Removes a list of devices from one room by sending every delete command at once. count holds the
 * number of replies still outstanding, and the caller is notified when it returns to zero.
 * Failures are shown to the user as a tip for each reply, not passed on to the caller.
 */
package io.xlink.leedarson.task;

import io.xlink.leedarson.R;
import io.xlink.leedarson.bean.Device;
import io.xlink.leedarson.bean.ReceiveInfo;
import io.xlink.leedarson.bean.Room;
import io.xlink.leedarson.dao.BaseTask;
import io.xlink.leedarson.listener.LeedarsonPacketListener;
import io.xlink.leedarson.manage.CmdManage;
import io.xlink.leedarson.utils.XlinkUtils;

import java.util.ArrayList;

public class RemoveRoomDeviceTask extends BaseTask {
	private ArrayList<Device> devices;
	private Room room;
	private LeedarsonPacketListener listener;

	int count = 0;

	public RemoveRoomDeviceTask(ArrayList<Device> devices, Room room, LeedarsonPacketListener listener) {
		this.devices = devices;
		this.room = room;
		this.listener = listener;
	}

	@Override
	public void run() {
		// All requests are sent in this loop, each one adding to count. For 3 devices count
		// reaches 3, and each reply lowers it by one.
		for (Device device : devices) {
			count++;
			CmdManage.getInstance().delectRoomDevice(room, device, deleteRoomDeviceListener);
		}
	}

	LeedarsonPacketListener deleteRoomDeviceListener = new LeedarsonPacketListener() {

		@Override
		public void onReceive(ReceiveInfo receiveInfo) {
			count--;
			// The last reply is set to code 0 before it is passed on, so the caller always sees
			// code 0 for the batch.
			if (count == 0) {
				receiveInfo.setCode(0);
				callback(receiveInfo);
			}
			if (receiveInfo.code != 0)
				XlinkUtils.shortTips(XlinkUtils.getString(R.string.delete_room_device_fail) + receiveInfo.codeStr);
			Log("房间删除设备：" + receiveInfo.codeStr);
		}
	};

	@Override
	public void callback(ReceiveInfo parse) {
		listener.onReceive(parse);
	}

}
