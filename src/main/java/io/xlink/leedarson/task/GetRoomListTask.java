/*
 * Loads the room list one room per reply, building or updating each Room and its devices and
 * storing them in RoomManage. run sends nothing while a load is running, guarded by the static
 * isRun flag that isRun() expires after 20 seconds. callback clears isRun, notifies the static
 * room listener and broadcasts BROADCAST_ROOM_LIST.
 */
package io.xlink.leedarson.task;

import android.content.Intent;

import io.xlink.leedarson.Constant;
import io.xlink.leedarson.MyApp;
import io.xlink.leedarson.bean.ByteArray;
import io.xlink.leedarson.bean.Device;
import io.xlink.leedarson.bean.PacketParse;
import io.xlink.leedarson.bean.ReceiveInfo;
import io.xlink.leedarson.bean.Room;
import io.xlink.leedarson.dao.BaseTask;
import io.xlink.leedarson.listener.GetRoomListener;
import io.xlink.leedarson.listener.LeedarsonPacketListener;
import io.xlink.leedarson.manage.CmdManage;
import io.xlink.leedarson.manage.DeviceManage;
import io.xlink.leedarson.manage.IconManage;
import io.xlink.leedarson.manage.RoomManage;
import io.xlink.leedarson.manage.SortManage;
import io.xlink.leedarson.utils.XlinkUtils;

import java.util.ArrayList;

public class GetRoomListTask extends BaseTask {
    private static boolean isRun = false;
    private int timeout;//请求超时时长，单位毫秒
    private int offset, max, recount;
    /**
     * Static, so constructing any GetRoomListTask replaces the listener that every instance's
     * callback uses.
     */
    private static GetRoomListener roomListener;
    private static long lastTime;
    public static boolean isRun() {
        if(System.currentTimeMillis() - lastTime >20*1000){
            isRun = false;
        }
        return isRun;
    }

    public static void setRun(boolean run) {
        isRun = run;
    }

    public GetRoomListTask(int timeout,GetRoomListener getRoomListener){
        GetRoomListTask.roomListener = getRoomListener;
        this.timeout = timeout;
    }

    @Override
    public void run() {
        // A second run while a load is active sends nothing. The constructor has already replaced
        // the static listener, so the active load reports to the newest one.
        if(!isRun) {
            isRun = true;
            lastTime = System.currentTimeMillis();
            CmdManage.getInstance().getRoomList(offset, listener);
        }
    }

    private LeedarsonPacketListener listener = new LeedarsonPacketListener() {
        @Override
        public void onReceive(ReceiveInfo parse) {
            if(parse.code == 0 && isRun){
                parseRoomList(parse.parse);
            }else{
                long mTime = System.currentTimeMillis();
                // The timeout is measured from run, and past it any non-success reply is turned
                // into -100.
                if(mTime - lastTime  > timeout){//超时
                    parse.code = -100;
                    callback(parse);
                }else{
                    if(parse.code == -100){//重新请求
                        // Retries the same offset, because this.offset changes only when a room is
                        // parsed.
                        CmdManage.getInstance().getRoomList(offset, listener);
                    }else if(parse.code < 0) {//其他错误
                        callback(parse);
                    }else if(parse.code < 10){
                        callback(parse);
                    }else{
                        callback(parse);
                    }
                }
            }
        }
    };

    private void parseRoomList(PacketParse parse) {
        int max = parse.readBuffer.readShort();
        int offset=parse.readBuffer.readShort();
        this.offset = offset;
        // Among parsed replies, only one with max 0 reaches callback and so clears isRun.
        if(max==0){//无房间列表
            Log("无房间列表了");
            callback(ReceiveInfo.newParse(0));
        }else{
            // Example: max 3 and reply offset 0 make the next request offset 1. The reply with
            // offset 3 gives 4, which exceeds max, so no further request is sent.
            this.offset++;
            // The room record is a 2-byte id, a 30-byte name, a 20-byte image name and a 2-byte
            // device count, followed by 17 bytes per device.
            int roomId = parse.readBuffer.readShort();
            byte[] bs_name = parse.readBuffer.readBytes(30);
            byte[] bs_image = parse.readBuffer.readBytes(20);
            int device_szie = parse.readBuffer.readShort();
            Room room = RoomManage.getInstance().getRoom(roomId);
            if(room == null){
                room = new Room(roomId);
            }
            room.setName(XlinkUtils.byteToString(bs_name));

            room.setIcon(IconManage.getInstance().getIconByName(XlinkUtils.byteToString(bs_image), room));
            room.setImage(XlinkUtils.byteToString(bs_image));
            // The Room returned by getRoomSort is the one stored.
            room = SortManage.getInstance().getRoomSort(room);
            ArrayList<Device> arrays = new ArrayList<>();
            for (int i = 0; i < device_szie; i++) {
                ByteArray array = new ByteArray(parse.readBuffer.readBytes(16));
                byte type = parse.readBuffer.readByte();
                Device device = DeviceManage.getInstance().getDevice(array);
                // New devices get the room id but are not passed to updateDevice, while known
                // devices take this room id and are updated in DeviceManage.
                if (device == null) {
                    //若为空,新建
                    device = new Device(array);
                    device.setIp(array);
                    device.setType(type);
                    device.setRoomId(roomId);
                } else {
                    //不为空,更新
                    device.setIp(array);
                    device.setType(type);
                    device.setRoomId(roomId);
                    DeviceManage.getInstance().updateDevice(device, false);
                }

                Log("room:" + roomId + " deivce: " +  array.toString());
                arrays.add(device);
            }
            Log("addRoom:"+room.getName());
            RoomManage.getInstance().addRoom(room, arrays);
            if(this.offset<=max){
                CmdManage.getInstance().getRoomList(this.offset, listener);
            }
        }
    }

    @Override
    public void callback(ReceiveInfo arg) {
        isRun = false;
        // roomListener must be non-null, or the broadcast below is never sent.
        roomListener.onReceive(arg);
        Intent intent = new Intent(Constant.BROADCAST_ROOM_LIST);
        MyApp.getApp().sendBroadcast(intent);
    }
}
