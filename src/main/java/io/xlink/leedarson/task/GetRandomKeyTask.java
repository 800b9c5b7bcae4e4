/*
 * Asks the gateway for a random key, copies it into MyApp.randomKey, starts a gateway login, and
 * then reports the reply to the stored listener. The login starts during parsing, so it begins
 * before the listener hears of the key. A non-zero reply skips parsing and login but is still
 * passed on.
 */
package io.xlink.leedarson.task;

import android.util.Log;

import io.xlink.leedarson.MyApp;
import io.xlink.leedarson.bean.PacketParse;
import io.xlink.leedarson.bean.ReceiveInfo;
import io.xlink.leedarson.dao.BaseTask;
import io.xlink.leedarson.listener.LeedarsonPacketListener;
import io.xlink.leedarson.manage.CmdManage;

/**
 * 获取随机密钥任务
 */
public class GetRandomKeyTask extends BaseTask {
    /**
     * Static, so constructing any GetRandomKeyTask replaces the listener that every instance
     * reports to.
     */
    private static LeedarsonPacketListener getRandomKeylistener;
    public static boolean isRun = false;
    public GetRandomKeyTask(LeedarsonPacketListener listener){
        getRandomKeylistener = listener;
    }

    @Override
    public void run() {
        Log.e("test","run getRandomKey");
        CmdManage.getInstance().getRandomKey(listener);
    }


    private LeedarsonPacketListener listener = new LeedarsonPacketListener() {
        @Override
        public void onReceive(ReceiveInfo receiveInfo) {
            if(receiveInfo.code == 0){
                parseRandomKey(receiveInfo.parse);
            }
            callback(receiveInfo);
        }
    };

    private void parseRandomKey(PacketParse parse) {
        int type = parse.readBuffer.readByte();
        int len = parse.readBuffer.readByte();
        byte[] data = parse.readBuffer.readBytes(32);

        // Copies MyApp.randomKey.length bytes from the 32 read, so that array must be no longer
        // than 32.
        System.arraycopy(data,0, MyApp.randomKey,0, MyApp.randomKey.length);
        Log(String.format("parseRandomKey type:%d len:%d",type, len));
        LoginGatewayTask loginGatewayTask = new LoginGatewayTask(null);
        loginGatewayTask.run();
    }

    @Override
    public void callback(ReceiveInfo parse) {
        if(getRandomKeylistener != null){
            getRandomKeylistener.onReceive(parse);
        }
    }

}
