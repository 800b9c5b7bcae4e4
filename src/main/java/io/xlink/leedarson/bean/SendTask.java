/*
 * Wraps one outgoing packet (a protocol type byte, a WriteBuffer payload and a msgId) that
 * sendData encodes and sends to the selected gateway through XlinkAgent. A task with a listener
 * gets a msgId, is registered in CmdManage and starts a timeout on a shared scheduler. The task
 * then ends in one of three ways: a reply arrives through callback, the timer fires onTimeout, or
 * the SDK's send result reaches publicPipeListener, which fails the task. Each of these delivers a
 * ReceiveInfo to the listener. The status field gates these paths, so only a task still marked in
 * progress reacts to a late timer or pipe result.
 */
package io.xlink.leedarson.bean;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;

import io.xlink.leedarson.MyApp;
import io.xlink.leedarson.R;
import io.xlink.leedarson.buffer.WriteBuffer;
import io.xlink.leedarson.listener.LeedarsonPacketListener;
import io.xlink.leedarson.manage.CmdManage;
import io.xlink.leedarson.parse.ByteEncode;
import io.xlink.leedarson.utils.XlinkUtils;
import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.XlinkAgent;
import io.xlink.wifi.sdk.listener.SendPipeListener;
import io.xlink.wifi.sdk.util.MyLog;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 发送任务，用于超时管理
 */
public class SendTask {
    private static final String TAG = "SendTask";
    /**
     * status starts at 0, which is neither value, until sendData marks a successful send as in
     * progress.
     */
    public static int TASK_TYPE_ING = 1;
    public static int TASK_TYPE_END = 2;

    /**
     * A single scheduler thread is shared by every task. A timeout only checks status on that
     * thread and then hands the real work to the main thread.
     */
    public static final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
    /**
     * Maps the value returned by sendPipeData to its task, so the pipe callback can find the task
     * by the msgID it receives. Each entry is removed when that callback arrives.
     */
    public static final SparseArray<SendTask> xlinkTask = new SparseArray<SendTask>();

    /**
     * Timeout in seconds. A value of 0 makes startTime schedule nothing.
     */
    private int timeCount = 40;
    private WriteBuffer buffer;
    private Runnable packetTask;
    private LeedarsonPacketListener listener;
    private byte type;
    private int status;
    private int msgId;
    private byte[] bs;
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    private Device device;
    private Room room;

    public Room getRoom() {
        return room;
    }

    public void setRoom(Room room) {
        this.room = room;
    }

    public Device getDevice() {
        return device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    /**
     *
     * @param type 协议类型
     * @param writeBuffer 写入缓存
     * @param listener 回调方法
     */
    public SendTask(byte type, WriteBuffer writeBuffer, LeedarsonPacketListener listener){
        this.buffer = writeBuffer;
        this.type = type;
        this.listener = listener;
        // msgId is only assigned when a listener exists. Without one it stays 0, and sendData then
        // skips CmdManage registration and the timer.
        if(listener != null){
            msgId = XlinkUtils.getMsgId();
        }
    }

    public int getMsgId() {
        return msgId;
    }

    public void setMsgId(int msgId) {
        this.msgId = msgId;
    }

    /**
     *
     * @param type 协议类型
     * @param writeBuffer 写入缓存
     */
    public SendTask(byte type, WriteBuffer writeBuffer){
        this(type, writeBuffer, null);
    }

    private ScheduledFuture<?> future;
    /**
     * Marks the task ended before unregistering it and cancelling the timer. A timeout that fires
     * in the meantime therefore sees the ended status and does nothing.
     */
    private void stopTime(){
        Log("stop send task time "+String.format("%02X", type));
        status = TASK_TYPE_END;
        CmdManage.getInstance().removePacket(msgId);
        cancelTimer();
    }

    public void cancelTimer(){
        status = TASK_TYPE_END;
        if(future != null){
            // cancel(true) may interrupt a timeout runnable that is already running. Clearing the
            // reference lets startTime tell that nothing is pending.
            future.cancel(true);
            future = null;
        }
    }

    public void startTime(){
        if(getListener() != null && timeCount != 0){
            // Cancels any earlier schedule, so calling startTime again restarts the countdown
            // instead of stacking two timeouts.
            if(future != null){
                future.cancel(true);
                future = null;
            }
            packetTask = new Runnable() {
                @Override
                public void run() {
                    // The status is checked on the scheduler thread, so a task that ended before
                    // the delay elapsed posts nothing.
                    if(status == TASK_TYPE_ING){
                        MyApp.postToMainThread(new Runnable() {
                            @Override
                            public void run() {
                                onTimeout();

                            }
                        });
                    }
                }
            };
            future = timer.schedule(packetTask, timeCount, TimeUnit.SECONDS);
        }
    }

    /**
     * If CmdManage still holds this exact task under its msgId, reports the timeout and then
     * unregisters it through stopTime. Otherwise it only ends the task and reports, leaving any
     * other entry under that msgId in place.
     */
    private void onTimeout() {
        if(CmdManage.getInstance().getTask(getMsgId()) != null && CmdManage.getInstance().getTask(getMsgId()).equals(this)){
            status = TASK_TYPE_END;
            if(listener != null){
                listener.onReceive(ReceiveInfo.newTimeout());
                Log("sendTask: onTimeout type: "+ String.format("%02X", type));
            }
            stopTime();
        }else{
            status = TASK_TYPE_END;
            if(listener != null){
                listener.onReceive(ReceiveInfo.newTimeout());
                Log("sendTask: onTimeout type: "+ String.format("%02X", type));
            }
        }
    }

    /**
     * Follows the same pattern as onTimeout but passes the SDK pipe result code to the listener
     * through ReceiveInfo.newParse.
     */
    private void onXlinkError(int code) {
        if(CmdManage.getInstance().getTask(getMsgId()) != null && CmdManage.getInstance().getTask(getMsgId()).equals(this)){
            status = TASK_TYPE_END;
            if(listener != null){
                listener.onReceive(ReceiveInfo.newParse(code));
                Log("sendTask: onTimeout type: "+ String.format("%02X", type));
            }
            stopTime();
        }else{
            status = TASK_TYPE_END;
            if(listener != null){
                listener.onReceive(ReceiveInfo.newParse(code));
                Log("sendTask: onTimeout type: "+ String.format("%02X", type));
            }
        }
    }

    /**
     * Follows the same pattern for the negative status that sendPipeData returns synchronously.
     */
    private void onSyncError(int code) {
        if(CmdManage.getInstance().getTask(getMsgId()) != null && CmdManage.getInstance().getTask(getMsgId()).equals(this)){
            status = TASK_TYPE_END;
            if(listener != null){
                listener.onReceive(ReceiveInfo.newParse(code));
                Log("sendTask: onTimeout type: "+ String.format("%02X", type));
            }
            stopTime();
        }else{
            status = TASK_TYPE_END;
            if(listener != null){
                listener.onReceive(ReceiveInfo.newParse(code));
                Log("sendTask: onTimeout type: "+ String.format("%02X", type));
            }
        }
    }

    public byte[] getBs(){
        // Re-encodes type, payload and msgId on every call and overwrites bs; sendData calls this
        // several times per send.
        bs = ByteEncode.encodeByte(type,buffer.array(), msgId);
        return bs;
    }

    public byte[] getBsNoEncrypt(){
    	bs = ByteEncode.encodeByteNoEncrypt(type,buffer.array(), msgId);
    	return bs;
    }

    private LeedarsonPacketListener getListener() {
        return listener;
    }

    /**
     * Stops the timer and unregisters the task before notifying, so a timeout cannot fire after
     * the reply. A listener must be set; sendData only calls this when one exists.
     */
    public void callback(ReceiveInfo receiveInfo){
        stopTime();
        getListener().onReceive(receiveInfo);
    }

    public void setListener(LeedarsonPacketListener listener) {
        this.listener = listener;
        // Each non-null listener assigned here gets a fresh msgId, replacing any earlier one.
        if(listener != null){
            msgId = XlinkUtils.getMsgId();
        }
    }


    public byte getType() {
        return type;
    }

    public void setType(byte type) {
        this.type = type;
    }

    /**
     * 发送数据的通用方法
     * @param xlinkSendTask
     */
    public static void sendData(SendTask xlinkSendTask){
        Log.e("test",""+xlinkSendTask.getType()+"  send data:"+XlinkUtils.getHexBinString(xlinkSendTask.getBsNoEncrypt()));
        // With no selected gateway nothing is sent, and a listener receives code -6 at once.
        if(MyApp.getApp().getSelectGw() != null){
            // A negative return is an error code. Any other value is the key that the pipe
            // callback later reports as msgID.
            int status = XlinkAgent.getInstance().sendPipeData(MyApp.getApp().getSelectGw().getXDevice(), xlinkSendTask.getBs(), publicPipeListener);
            Log("send data:"+XlinkUtils.getHexBinString(xlinkSendTask.getBs()));
            XlinkUtils.getHexBinString(xlinkSendTask.getBs());
            if(status < 0){
                // The listener is failed before the code-specific toast. -4 shows nothing, and -6
                // also re-initialises the gateway device in the SDK.
                xlinkSendTask.onSyncError(status);
                switch (status) {
                    case -4:
                        break;
                    case -6:
                        XlinkUtils.shortTips(MyApp.getApp().getString(R.string.no_found_device));
                        XlinkAgent.getInstance().initDevice(MyApp.getApp().getSelectGw().getXDevice());
                        break;
                    case -9:
                        XlinkUtils.shortTips(MyApp.getApp().getString(R.string.send_data_error)+status);
                        break;
                    case -10:
                        XlinkUtils.shortTips(MyApp.getApp().getString(R.string.internet_invalid));
                        break;
                    case 1:
                        XlinkUtils.shortTips(MyApp.getApp().getString(R.string.send_data_error)+status);
                        break;
                    default:
                        XlinkUtils.shortTips(MyApp.getApp().getString(R.string.send_data_error)+status);
                        break;
                }
                Log("发送数据失败，错误码："+status);
                return;
            }else{
                // The task is marked in progress before it is stored, because the pipe callback
                // only acts on tasks in that state.
                xlinkSendTask.status = TASK_TYPE_ING;
                xlinkTask.put(status, xlinkSendTask);

                // A msgId of 0 means no listener, so the packet is sent without tracking a reply.
                if(xlinkSendTask.getMsgId() != 0){
                    CmdManage.getInstance().addTask(xlinkSendTask.getMsgId(), xlinkSendTask);
                    xlinkSendTask.startTime();
                }

            }
        }else{
            if(xlinkSendTask.getListener() != null){
                xlinkSendTask.callback(ReceiveInfo.newParse(-6));
            }

        }
    }

    private static void Log(String msg) {
        MyLog.e(TAG, msg);
    }

    /**
     * One listener is shared by every send. It removes the task by msgID before handling the code,
     * so each SDK result is consumed once.
     */
    public static final SendPipeListener publicPipeListener =  new SendPipeListener() {

        @Override
        public void onSendLocalPipeData(XDevice xDevice, int code, int msgID) {
            SendTask task = xlinkTask.get(msgID);
            xlinkTask.delete(msgID);
            switch (code) {
                // On success the task stays registered and waits for its reply or its timeout.
                case 0:

                    break;
                // Fails the task, marks the gateway offline and reconnects.
                case 1:
                    if(task != null && task.status == TASK_TYPE_ING){
                        task.onXlinkError(code);
                    }
                    MyApp.getApp().getSelectGw().setOnline(false);
                    MyApp.getApp().connectDevice();
                    break;
                // Reconnects without marking the gateway offline.
                case 5:
                    Log("控制设备失败,当前帐号未订阅此设备，请重新订阅");
                    if(task != null && task.status == TASK_TYPE_ING){
                        task.onXlinkError(code);
                    }
                    MyApp.getApp().connectDevice();

                    break;
                // The SDK reported a timeout, so the listener gets a timeout result now instead of
                // waiting for the local timer.
                case -100:
                    if(task != null && task.status == TASK_TYPE_ING){
                        task.onTimeout();
                    }

                    break;
                // Marks the gateway offline and fails the task but does not reconnect.
                case 10:
                    XlinkUtils.shortTips(MyApp.getApp().getString(R.string.device_offline));
                    MyApp.getApp().getSelectGw().setOnline(false);
                    //同时要让当前正在指向的任务停止
                    if(task != null && task.status == TASK_TYPE_ING){
                        task.onXlinkError(code);
                    }
                    break;
                // Any other code fails the task, shows the code, marks the gateway offline and
                // reconnects.
                default:
                    if(task != null && task.status == TASK_TYPE_ING){
                        task.onXlinkError(code);
                    }
                    XlinkUtils.shortTips(MyApp.getApp().getString(R.string.ctrl_other_error)+code);
                    MyApp.getApp().getSelectGw().setOnline(false);
                    MyApp.getApp().connectDevice();
                    break;
            }
        }
    };


}
