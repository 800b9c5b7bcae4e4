/*
 * Attaches devices to a scene one at a time. Each reply to setSceneDeviceCtrl triggers the command
 * for the next SlaveDevice, using the fixed masterId and that device's own slave id. After every
 * device has replied, a fresh success result goes to the caller's listener.
 */
package io.xlink.leedarson.task;

import io.xlink.leedarson.R;
import io.xlink.leedarson.bean.ReceiveInfo;
import io.xlink.leedarson.bean.SlaveDevice;
import io.xlink.leedarson.dao.BaseTask;
import io.xlink.leedarson.listener.LeedarsonPacketListener;
import io.xlink.leedarson.manage.CmdManage;
import io.xlink.leedarson.utils.XlinkUtils;

import java.util.ArrayList;

public class AddSlaveDeviceTask extends BaseTask {
    private LeedarsonPacketListener listener;
    private ArrayList<SlaveDevice> slaveDevices;
    private int count;
    private int masterId;

    LeedarsonPacketListener addSlaveDeviceListener = new LeedarsonPacketListener() {
        @Override
        public void onReceive(ReceiveInfo receiveInfo) {
            count++;
            if (receiveInfo.code == 0) {
                Log("添加设备动作成功");
            } else {
                // A failed device only shows a short tip with the failure text; the chain still
                // moves on to the next device.
                XlinkUtils.shortTips(XlinkUtils.getString(R.string.scene_add_device_fail) + receiveInfo.codeStr);
            }

            if (count >= slaveDevices.size()) {
                // The result is always built as code 0, so the caller can't tell which devices
                // failed.
                callback(ReceiveInfo.newParse(0));
            } else {
                CmdManage.getInstance().setSceneDeviceCtrl(masterId, slaveDevices.get(count).getSlaveId(), slaveDevices.get(count), addSlaveDeviceListener);
            }
        }
    };

    public AddSlaveDeviceTask(int masterId, ArrayList<SlaveDevice> slaveDevices, LeedarsonPacketListener listener) {
        this.masterId = masterId;
        this.listener = listener;
        this.slaveDevices = slaveDevices;
        this.count = 0;
    }

    @Override
    public void run() {
        // With an empty list nothing is sent and the listener is never called.
        if (slaveDevices.size() > 0)
            CmdManage.getInstance().setSceneDeviceCtrl(masterId, slaveDevices.get(count).getSlaveId(), slaveDevices.get(count), addSlaveDeviceListener);
    }

    @Override
    public void callback(ReceiveInfo parse) {
        listener.onReceive(parse);
    }
}
