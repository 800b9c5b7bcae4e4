/*
 * Queues outgoing device commands and releases them one at a time from a background daemon thread.
 * addTask puts a command in a bounded queue and wakes the sender, which polls one task, hands it
 * to sendData, then waits on the isWait gate. taskNotify reopens the gate, as does a task added
 * more than 5 seconds after the last send. Add-device mode repeats its open command every 3
 * seconds on a Handler while a countdown runs.
 */
package io.xlink.leedarson.manage;

import android.os.Handler;
import android.os.Message;

import io.xlink.leedarson.bean.Device;
import io.xlink.leedarson.bean.SendTask;
import io.xlink.leedarson.parse.ByteEncode;
import io.xlink.leedarson.utils.XlinkUtils;
import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.listener.SendPipeListener;
import io.xlink.wifi.sdk.util.MyLog;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class CmdManage2 {
    public volatile Boolean done;
    String TAG = "CMD";
    private static CmdManage2 instance;
    /**
     * Built without a Looper argument, so delayed runnables run on the Looper of the thread that
     * first loads this class.
     */
    private static Handler handler = new Handler() {
        public void handleMessage(Message msg) {

        }
    };
    private Thread taskThread; // 包控制队列线程
    /**
     * Closed after every poll, so at most one packet leaves until taskNotify or the 5-second rule
     * in addTask reopens it.
     */
    private volatile boolean isWait = false;// 用于判断是否需要等待
    private Runnable openNewDevice_Runnable = new Runnable() {

        @Override
        public void run() {
            // Counts down 3 per run: from 60 it resends at 57, 54 … 0, twenty times, then reaches
            // -3 and stops; stopOpenNewDevice sets -1 so the next run ends the chain.
            openDownTime = openDownTime - 3;
            if (openDownTime >= 0) {
                addTask(ByteEncode.encodeOpenNewDevice(openTime, openDownTime,
                        device_count));
                handler.postDelayed(openNewDevice_Runnable, 3000);
            }

        }
    };
    private int openTime = 60;
    private int openDownTime = 60;
    public int device_count = 0;
    /**
     * Holds up to 500 tasks; put blocks when full, and fairness keeps blocked producers in arrival
     * order.
     */
    private BlockingQueue<SendTask> queue = new ArrayBlockingQueue<SendTask>(
            500, true);
    public SendTask currentTask;
    public long lastTime;

    public static CmdManage2 getInstance() {
        if (instance == null) {
            init();
        }
        return instance;
    }

    public static void init() {
        if (instance == null) {
            instance = new CmdManage2();
        }
        // Runs even when the instance already exists, so each init call starts another sender
        // thread.
        instance.initThread();
    }

    private void initThread() {
        taskThread = new Thread() {

            @Override
            public void run() {

                writePackets();
            }

        };
        taskThread.setName("Leedarson Task");
        taskThread.setDaemon(true);
        done = false;
        taskThread.start();
    }

    private void writePackets() {

        while (!done) {
            SendTask task = _nextPacket();

            if (task == null) {
                Log("tasks is null");
                continue;

            }
            sendData(task);
        }

    }

    /**
     * 从任务队列中取出下一个包
     *
     * @return
     */
    private SendTask _nextPacket() {
        synchronized (queue) {
            // Waits on the queue monitor only while the gate is closed; setting done ends the
            // wait.
            while (!done && isWait) {
                try {
                    queue.wait();
                } catch (InterruptedException e) {

                }

            }
        }

        // poll does not block, so an empty queue gives null, which writePackets logs before
        // looping back.
        SendTask packet = queue.poll();
        isWait = true;
        if (packet == null) {
            packet = null;
        }
        return packet;
    }

    private void Log(String msg) {
        MyLog.e(TAG, msg);
    }

    /**
     * 恢复包发送
     */
    public void taskNotify() {
        // Wakes the sender only when tasks are pending, then reopens the gate.
        if (queue.size() > 0) {
            synchronized (queue) {
                queue.notifyAll();
            }
        }
        isWait = false;
    }

    public void addTask(SendTask packet) {
        if (done) {
            return;
        }
        try {

            queue.put(packet);
        } catch (InterruptedException ignore) {
            // If interrupted while the queue is full, the task is dropped.
            return;
        }
        // Reopens the gate when more than 5 seconds have passed since the last send, so the queue
        // moves on even without taskNotify.
        if (System.currentTimeMillis() - lastTime > 5000) {
            isWait = false;
        }
        synchronized (queue) {
            queue.notifyAll();
        }
    }

    private void sendData(final SendTask task) {

        // addTask compares against this stamp for its 5-second rule.
        lastTime = System.currentTimeMillis();

        SendPipeListener sendPipeListener = new SendPipeListener() {

            @Override
            public void onSendLocalPipeData(XDevice xDevice, int arg1, int arg2) {
                switch (arg1) {
                    case 0:// 发送数据成功
                        // Only a successful send records the task as currentTask.
                        currentTask = task;
                        Log("发送数据"
                                + XlinkUtils.getHexBinString(task.getBs())
                                + "成功");
                        break;

                    case -100:// 发送数据超时
                        Log("发送数据超时："
                                + XlinkUtils.getHexBinString(task.getBs()));
                        break;
                    case 5:
                        Log("控制设备失败,当前帐号未订阅此设备，请重新订阅");
                        break;
                    case 10:
                        XlinkUtils.shortTips("设备不在线");
                        break;
                    default:
                        XlinkUtils.shortTips("控制设备其他错误码:" + arg2);
                        Log("控制设备其他错误码:" + arg2);
                        break;
                }
            }
        };

    }

    /**
     * 开启添加设备
     */
    public void startOpenNewDevice() {
        openTime = 60;
        openDownTime = 60;
        device_count = 0;
        addTask(ByteEncode.encodeOpenNewDevice(openTime, openDownTime,
                device_count));
        // Clears any pending countdown so a restart never runs two chains.
        handler.removeCallbacks(openNewDevice_Runnable);
        handler.postDelayed(openNewDevice_Runnable, 3000);
    }

    /**
     * 停止智能添加
     */
    public void stopOpenNewDevice() {
        openDownTime = -1;
        // Sends a zero open time at once; the -1 countdown makes the next scheduled run stop.
        addTask(ByteEncode.encodeOpenNewDevice(0, 0, device_count));
    }

    /**
     * 删除设备
     */
    public void deleteDevice(Device device) {
        addTask(ByteEncode.deleteDevice(device));
        // The device is removed locally right after queuing, without waiting for the send result.
        DeviceManage.getInstance().deleteDevice(device);

    }

    /**
     * 获取设备列表
     */
    public void getDeviceList() {
        addTask(ByteEncode.encodeGetDeviceList(0, 0));
    }

    /**
     * 获取设备列表状态
     */
    public void getDeviceListStatus() {
        addTask(ByteEncode.encodeGetDeviceStatus(0, 0));

    }

    public void roomCtrlDevice(int roomId, byte ctrlType, int ctrlValue) {
        // roomId is cut to 16 bits, so 70000 becomes 4464.
        addTask(ByteEncode.ctrlRoomDevice((short) roomId, ctrlType, ctrlValue));
    }

    public void updateDeviceInfo(Device device) {
    }

    /**
     * 控制设备
     *
     * @param device
     * @param type
     * @param value
     */
    public void ctrlDevice(Device device, int type, int value) {
        addTask(ByteEncode.encodeCtrlDevice(device, type, value));
    }
}
