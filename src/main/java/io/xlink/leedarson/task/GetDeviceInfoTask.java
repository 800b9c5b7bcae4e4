/*
 * Loads the gateway's device list page by page and registers each device with DeviceManage. Each
 * successful reply is parsed, and if devices remain the next page is requested at the running
 * offset. After the last page the caller is told first, and then DeviceManage is marked
 * initialised and notifies all listeners. A failed reply marks the data as erroneous and is passed
 * on.
 */
package io.xlink.leedarson.task;

import io.xlink.leedarson.bean.PacketParse;
import io.xlink.leedarson.bean.ReceiveInfo;
import io.xlink.leedarson.dao.BaseTask;
import io.xlink.leedarson.listener.LeedarsonPacketListener;
import io.xlink.leedarson.manage.CmdManage;
import io.xlink.leedarson.manage.DeviceManage;

public class GetDeviceInfoTask extends BaseTask {
    /**
     * Each task keeps its own listener, so constructing a new task leaves the listener of every
     * other instance in place.
     */
    private LeedarsonPacketListener getDeviceInfolistener;
    private int offset = 0;
    private int sum = 0;

    public GetDeviceInfoTask(LeedarsonPacketListener listener){
        getDeviceInfolistener = listener;
    }

    @Override
    public void run() {
        CmdManage.getInstance().getDeviceList(listener, sum, offset);
    }


    private LeedarsonPacketListener listener = new LeedarsonPacketListener() {
        @Override
        public void onReceive(ReceiveInfo receiveInfo) {
            if(receiveInfo.code == 0){
                parseDeviceList(receiveInfo.parse);
            }else{
                Log("获取设备列表失败："+receiveInfo.codeStr);
                DeviceManage.getInstance().setErrorData(true);
				callback(receiveInfo);
            }
        }
    };

    private void parseDeviceList(PacketParse parse) {
        int sum = parse.readBuffer.readShort();
        int offset = parse.readBuffer.readShort();
        int size = parse.readBuffer.readShort();
        for(int i = 0; i< size; i++){
            // Each device record is a fixed 68 bytes.
            byte[] data = parse.readBuffer.readBytes(68);
            DeviceManage.getInstance().addDevice(DeviceManage.parseDeviceInfo(data, 0),false);

        }
        //判断是否需要继续更新设备列表
        if(sum  - offset - size > 0){
            // this.offset grows by each page's size instead of copying the reply's offset.
            // Example: sum 25, offset 0, size 10 leaves 15, so this.offset becomes 10. At offset
            // 20 with size 5 nothing is left, and loading ends.
            this.offset+=size;
            this.sum = sum;
            Log("sum:"+sum+"size: "+size+" offset:"+this.offset+"再次获取设备列表");
            CmdManage.getInstance().getDeviceList(listener,this.sum, this.offset);
        }else{
            callback(ReceiveInfo.newParse(0));
            DeviceManage.getInstance().setInitData(true);
            DeviceManage.getInstance().setErrorData(false);
            DeviceManage.getInstance().noticeAllDeviceUpdata(null);
        }
    }

    @Override
    public void callback(ReceiveInfo parse) {
		try {
			// An exception thrown by the caller's listener is caught and dropped, so it cannot
			// stop parseDeviceList before the init flags are set.
			if(getDeviceInfolistener!=null)
					getDeviceInfolistener.onReceive(parse);
			} catch (Exception e) {
				}
		}

}
