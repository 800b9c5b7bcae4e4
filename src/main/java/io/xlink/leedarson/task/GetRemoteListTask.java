/*
 * Fetches one remote group's device list page by page, updates known devices in DeviceManage and
 * hands the collected list to RemoteManage after each page. isRun and lastTime are static, so all
 * instances share one busy flag, which isRun() expires after 20 seconds. Errors are retried only
 * for code -100 within timeout, and every other outcome ends in callback.
 */
package io.xlink.leedarson.task;

import io.xlink.leedarson.bean.ByteArray;
import io.xlink.leedarson.bean.Device;
import io.xlink.leedarson.bean.PacketParse;
import io.xlink.leedarson.bean.ReceiveInfo;
import io.xlink.leedarson.dao.BaseTask;
import io.xlink.leedarson.listener.GetRemoteListListener;
import io.xlink.leedarson.listener.LeedarsonPacketListener;
import io.xlink.leedarson.manage.CmdManage;
import io.xlink.leedarson.manage.DeviceManage;
import io.xlink.leedarson.manage.RemoteManage;

import java.util.ArrayList;

public class GetRemoteListTask extends BaseTask {
    private static boolean isRun = false;
    private GetRemoteListListener remoteListListener;
    private int timeout;//请求超时时长，单位毫秒
    private int groupID, offset;
    private static long lastTime;
    private Device remote;
    /**
     * Collects devices across all pages, and each page passes the whole list so far to
     * RemoteManage.addDevice.
     */
    private ArrayList<Device> devices = new ArrayList<Device>();

    public static boolean isRun() {
        // Example: a run started 25000 ms ago reads as not running, even if no reply has come.
        if(System.currentTimeMillis() - lastTime >20*1000){
            isRun = false;
        }
        return isRun;
    }

    public GetRemoteListTask(int timeout, int groupID, Device remote, GetRemoteListListener getRemoteListener){
        this.timeout = timeout;
        this.groupID = groupID;
        this.remote = remote;
        this.remoteListListener = getRemoteListener;
    }



    public static void setRun(boolean run) {
        isRun = run;
    }

    @Override
    public void run() {
        isRun = true;
        // lastTime is set only here, so the timeout counts from the first page, not from the
        // latest request.
        lastTime = System.currentTimeMillis();
        CmdManage.getInstance().getRemoteList(offset, groupID, listener);
    }

    private LeedarsonPacketListener listener = new LeedarsonPacketListener() {
        @Override
        public void onReceive(ReceiveInfo parse) {
            // A success reply that arrives after isRun was cleared is not parsed, and within the
            // timeout it reaches callback with code 0.
            if(parse.code == 0 && isRun){
                parseRemotemList(parse.parse);
            }else{
                long mTime = System.currentTimeMillis();
                // Example: with timeout 5000, a reply 6000 ms after run is reported as -100
                // whatever its own code was.
                if(mTime - lastTime  > timeout){//超时
                    parse.code = -100;
                    callback(parse);
                }else{
                    if(parse.code == -100){//重新请求
                        // Retries the same offset, because this.offset only moves on after a
                        // successful page.
                        CmdManage.getInstance().getRemoteList(offset, groupID, listener);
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
    @Override
    public void callback(ReceiveInfo parse) {
        isRun = false;
        // remoteListListener must be non-null.
        remoteListListener.onReceive(parse);
    }

    private void parseRemotemList(PacketParse parse) {
        int groupID = parse.readBuffer.readShort();
        int totalDevice = parse.readBuffer.readShort();
        int offset = parse.readBuffer.readShort();
        this.offset = offset +1;
        int max = parse.readBuffer.readShort();
        for(int i = 0; i < totalDevice; i++){
            // Each entry is 16 address bytes followed by one type byte.
            ByteArray array = new ByteArray(parse.readBuffer.readBytes(16));
            byte type = parse.readBuffer.readByte();
            Device device = DeviceManage.getInstance().getDevice(array);
            // New devices are kept only in the local list and RemoteManage, and only known devices
            // go through updateDevice.
            if(device == null) {
                //若为空,新建
                device = new Device(array);
                device.setIp(array);
                device.setType(type);
            }else{
                //不为空,更新
                device.setIp(array);
                device.setType(type);
                DeviceManage.getInstance().updateDevice(device,false);
            }
            devices.add(device);
            if(device.getRoomId()<0){
                RemoteManage.getInstance().addOtherDevice(device);
            }
        }
        RemoteManage.getInstance().addDevice(groupID, devices);
        // callback runs once, after the last page, and it clears isRun.
        // Example: reply offset 0 makes this.offset 1. With max 10 and total 20, 11 < 20, so
        // another page is asked for.
        if(this.offset+max < totalDevice){
            CmdManage.getInstance().getRemoteList(this.offset, groupID, listener);
        }else{
            callback(ReceiveInfo.newParse(0));
        }
    }


}
