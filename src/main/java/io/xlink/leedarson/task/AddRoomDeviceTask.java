/*
 * Sends an add-to-room command for every device at once, then passes a single result to the
 * caller's listener when as many replies have arrived as commands were sent.
 */
package io.xlink.leedarson.task;

import io.xlink.leedarson.bean.Device;
import io.xlink.leedarson.bean.ReceiveInfo;
import io.xlink.leedarson.bean.Room;
import io.xlink.leedarson.dao.BaseTask;
import io.xlink.leedarson.listener.LeedarsonPacketListener;
import io.xlink.leedarson.manage.CmdManage;

import java.util.ArrayList;

public class AddRoomDeviceTask extends BaseTask {
    /**
     * Commands still awaiting a reply: raised before each send, lowered by each reply.
     */
    int count = 0;
    LeedarsonPacketListener AddRoomDeviceListener = new LeedarsonPacketListener() {
        @Override
        public void onReceive(ReceiveInfo receiveInfo) {
            count--;
            // The last reply is passed on with its code forced to 0, so individual failures are
            // only logged. An empty device list sends nothing and never calls back.
            if (count==0) {
                receiveInfo.setCode(0);
                callback(receiveInfo);
            }
            if (receiveInfo.code != 0) {

            }
            Log("房间添加设备："+receiveInfo.codeStr);
        }
    };
    private ArrayList<Device> devices;
    private Room room;
    private LeedarsonPacketListener listener;

    public AddRoomDeviceTask(ArrayList<Device> devices, Room room, LeedarsonPacketListener listener) {
        this.devices = devices;
        this.room = room;
        this.listener = listener;
    }

    @Override
    public void run() {
        for (Device device : devices) {
            count++;
            CmdManage.getInstance().addRoomDevice(device, room, AddRoomDeviceListener);

        }

    }

    @Override
    public void callback(ReceiveInfo parse) {
        listener.onReceive(parse);
    }
}
