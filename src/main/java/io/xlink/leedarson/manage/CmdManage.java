/*
 * Builds and sends the app's command packets to a gateway and runs the timed scan for new devices.
 * Most methods share one pattern: a payload is encoded, either by ByteEncode or inline in a
 * WriteBuffer with a one-byte opcode, a listener and sometimes the affected device or room are
 * attached to the SendTask, and SendTask.sendData sends it. The singleton also keeps a static map
 * of pending tasks keyed by command id. The scan countdown uses a main-loop Handler, a shared
 * Runnable and mutable fields (openDownTime, isCanScan, addDeviceListenre), so only one scan can
 * be active at a time.
 */
package io.xlink.leedarson.manage;

import android.os.Handler;
import android.util.Log;

import io.xlink.leedarson.MyApp;
import io.xlink.leedarson.R;
import io.xlink.leedarson.bean.Device;
import io.xlink.leedarson.bean.Gateway;
import io.xlink.leedarson.bean.MasterScene;
import io.xlink.leedarson.bean.ReceiveInfo;
import io.xlink.leedarson.bean.Room;
import io.xlink.leedarson.bean.SendTask;
import io.xlink.leedarson.bean.SensorScene;
import io.xlink.leedarson.bean.Shortcut;
import io.xlink.leedarson.bean.SlaveDevice;
import io.xlink.leedarson.bean.SlaveScene;
import io.xlink.leedarson.bean.SlaveSensorDevice;
import io.xlink.leedarson.bean.TimerScene;
import io.xlink.leedarson.bean.WallDevice;
import io.xlink.leedarson.bean.WallSlaveScene;
import io.xlink.leedarson.buffer.WriteBuffer;
import io.xlink.leedarson.listener.AddDeviceListenre;
import io.xlink.leedarson.listener.LeedarsonPacketListener;
import io.xlink.leedarson.parse.ByteEncode;
import io.xlink.leedarson.utils.XlinkUtils;
import io.xlink.wifi.sdk.util.MyLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Lazily created singleton; getInstance calls init on first use, so every caller shares the scan
 * state and the pending-task map.
 */
public class CmdManage {

    /**
     * Tag for the private Log helper and for the getDeviceList log line.
     */
    String TAG = "CMD";
    private static CmdManage instance;

    /**
     * tasks hashMap，存放每一个发出
     */
    private static final HashMap<String, SendTask> tasks = new HashMap<String, SendTask>();

    /**
     * The no-argument Handler binds to the Looper of the thread that first loads this class, and
     * the scan Runnable then runs on that thread; loading the class on a thread without a Looper
     * throws.
     */
    private static Handler handler = new Handler();


    /**
     * Reset to false at the start of each scan and changed only through setCanScan; the scan
     * Runnable reports an exception if it is still false on its first run, 5 seconds after the
     * scan starts.
     */
    private boolean isCanScan = false;

    public static CmdManage getInstance() {
        if (instance == null)
            init();
        return instance;

    }

    public static void init() {

        if (instance == null)
            instance = new CmdManage();
    }

    /**
     * Writes at error level under TAG; the two default reply listeners log the reply code through
     * it.
     */
    private void Log(String s) {
        MyLog.e(TAG, s);
    }

    /**
     * 添加tasks
     */
    public void addTask(int cmdID, SendTask packet) {
        // Key is the decimal string of cmdID, so 26 maps to "26"; a second task with the same id
        // replaces the first, and getTask, removePacket and removeTask only find it when given
        // that same string form.
        tasks.put(cmdID + "", packet);
    }

    /**
     * 获取SendTask
     */
    public SendTask getTask(int cmdID) {
        // Returns null when no task is stored under this id.
        return tasks.get(cmdID + "");
    }

    public void removeTask(String id) {
        // Takes the key already in string form, unlike the int-based methods.
        tasks.remove(id);
    }

    public void removeTasks() {
        // The map is static, so this drops every pending task, not only those added by one caller.
        tasks.clear();
    }

    public void removePacket(int cmdID) {
        tasks.remove(cmdID + "");
    }

    public boolean isCanScan() {
        return isCanScan;
    }

    public void setCanScan(boolean canScan) {
        isCanScan = canScan;
    }

    // 开始扫描设备操作
    public void startOpenNewDevice(AddDeviceListenre listenre) {
        // Starts a scan without a listener for the open command's reply.
        startOpenNewDevice(listenre, null);
    }

    public void startOpenNewDevice(AddDeviceListenre listenre, LeedarsonPacketListener leedarsonPacketListener) {
        // Clears the ready flag; a later setCanScan(true) must happen within 5 seconds, or the
        // first tick calls onException and the countdown stops.
        this.setCanScan(false);
        // Removes any tick still queued from an earlier scan so two countdowns never run at once.
        handler.removeCallbacks(openNewDevice_Runnable);
        // 扫描过程中的步进后操作
        addDeviceListenre = listenre;
        openTime = 60;
        openDownTime = 60;
        device_count = 0;
        // Opens the gateway for joining with a 60-second window; only this first open command
        // takes a reply listener.
        SendTask.sendData(ByteEncode.encodeOpenNewDevice(openTime, openDownTime, device_count, leedarsonPacketListener));
        // The first tick is delayed 5 seconds; later ticks come every second.
        handler.postDelayed(openNewDevice_Runnable, 5000);
    }

    //停止扫描设备操作
    public void stopOpenNewDevice() {
        // Setting -1 ends the countdown, and removing the callback drops any queued tick; the
        // close command sends 0 for both times with the current device count.
        openDownTime = -1;
        handler.removeCallbacks(openNewDevice_Runnable);
        SendTask.sendData(ByteEncode.encodeOpenNewDevice(0, 0, device_count));
    }

    //根据获取到的信息来显示倒计时的时间
    private Runnable openNewDevice_Runnable = new Runnable() {

        // One countdown tick. For example, from 60 the first tick gives 59 and reports it; the
        // open command is sent again whenever the count is a multiple of 3 (57, 54 … 0); the tick
        // after 0 makes it -1, calls onFinish and closes the scan.
        @Override
        public void run() {
            Log.e("weiweiwei", "isCanScan = " + isCanScan);
            // If the ready flag is still false, the tick reports onException and does not repost
            // itself, so the scan stops without a close command.
            if (isCanScan()) {
                openDownTime--;
                if (openDownTime < 0) {
                    if (addDeviceListenre != null) {
                        addDeviceListenre.onFinish();
                    }
                    stopOpenNewDevice();
                } else {
                    if (addDeviceListenre != null) {
                        addDeviceListenre.onSearchStatus(openDownTime);
                    }
                    // Refreshes the gateway's open window every third second with the remaining
                    // time.
                    if (openDownTime % 3 == 0) {
                        SendTask.sendData(ByteEncode.encodeOpenNewDevice(openTime, openDownTime, device_count));
                    }
                    handler.postDelayed(openNewDevice_Runnable, 1000);
                }
            } else {
                if (addDeviceListenre != null) {
                    addDeviceListenre.onException();
                }
            }
        }
    };
    /**
     * Total scan window in seconds, sent with each open command.
     */
    private int openTime = 60;
    /**
     * Device count sent in every open and close command; startOpenNewDevice resets it to 0.
     */
    public int device_count = 0;
    /**
     * Receives the per-second countdown, finish and exception callbacks; it is replaced at each
     * new scan.
     */
    private AddDeviceListenre addDeviceListenre;
    /**
     * Seconds left in the scan; it reaches -1 when the scan ends.
     */
    private int openDownTime = 60;

    //获取设备的列表信息
    public void getDeviceList(LeedarsonPacketListener listener) {
        // Starts at 0 for both the count and the offset.
        getDeviceList(listener, 0, 0);
    }

    public void getDeviceList(LeedarsonPacketListener listener, int deviceSum, int offset) {
        Log.e(TAG, "getDeviceList: " + deviceSum + "---" + offset);
        // Pattern shared with most methods below: ByteEncode builds the task, the listener is
        // attached, and SendTask.sendData sends it.
        SendTask task = ByteEncode.encodeGetDeviceList(deviceSum, offset);
        task.setListener(listener);
        SendTask.sendData(task);
    }

    //获取随机的key
    public void getRandomKey(LeedarsonPacketListener listener) {
        // The payload and the reply handling are defined by ByteEncode and the listener.
        SendTask task = ByteEncode.encodeGetRandomKey();
        task.setListener(listener);
        SendTask.sendData(task);
    }

    public void loginGateway(LeedarsonPacketListener listener) {
        SendTask task = ByteEncode.encodeLoginGateway();
        task.setListener(listener);
        SendTask.sendData(task);
    }

    public void getDeviceListStatus(LeedarsonPacketListener listener, int deviceSum, int offset) {
        SendTask task = ByteEncode.encodeGetDeviceStatus(deviceSum, offset);
        task.setListener(listener);
        SendTask.sendData(task);
    }

    /**
     * Despite the name, this encodes with encodeDeviceOTA, using the same count and offset paging
     * as the device list.
     */
    public void getDeviceUpgradeInfo(LeedarsonPacketListener listener, int deviceSum, int offset) {
        SendTask task = ByteEncode.encodeDeviceOTA(deviceSum, offset);
        task.setListener(listener);
        SendTask.sendData(task);
    }

    public void getDeviceUpgradeStatus(LeedarsonPacketListener listener) {
        SendTask task = ByteEncode.encodeDeviceUpgradeInfo();
        task.setListener(listener);
        SendTask.sendData(task);
    }

    public void getShortcutListInfo(LeedarsonPacketListener listener) {
        SendTask task = ByteEncode.getShortcutList();
        task.setListener(listener);
        SendTask.sendData(task);
    }

    public void addShortcut(Shortcut shortcut, LeedarsonPacketListener listener) {
        // 17 bytes: the shortcut's address bytes (16, since the buffer holds one more byte for the
        // type) followed by the type.
        WriteBuffer writeBuffer = new WriteBuffer(17);
        writeBuffer.writeBytes(shortcut.getIp().getBs());
        writeBuffer.writeByte(shortcut.getType());
        // Opcode 0x22 adds; deleteShortcut sends the same payload with 0x23.
        SendTask task = new SendTask((byte) 0x22, writeBuffer);
        task.setListener(listener);
        SendTask.sendData(task);
    }

    public void deleteShortcut(Shortcut shortcut, LeedarsonPacketListener listener) {
        WriteBuffer writeBuffer = new WriteBuffer(17);
        writeBuffer.writeBytes(shortcut.getIp().getBs());
        writeBuffer.writeByte(shortcut.getType());
        SendTask task = new SendTask((byte) 0x23, writeBuffer);
        task.setListener(listener);
        SendTask.sendData(task);
    }

    public void updateRoom(Room room, String name, String image, LeedarsonPacketListener listener) {
        SendTask task = ByteEncode.encodeUpdateRoomInfo(room, name, image);
        task.setListener(listener);
        SendTask.sendData(task);
    }

    public void resetGw(String user, String pasw, LeedarsonPacketListener packetListener) {

        // 62 bytes: the user name in a 30-byte field followed by the password in a 32-byte field,
        // each padded with zero bytes.
        WriteBuffer writeBuffer = new WriteBuffer(62);

        byte[] bs = new byte[30];
        byte[] bs2 = new byte[32];

        byte[] u = user.getBytes();
        byte[] w = pasw.getBytes();

        // Copies at most 30 bytes; for example "admin" gives 5 bytes and then 25 zeros. Longer
        // names are cut by bytes, not characters.
        for (int i = 0; i < u.length; i++) {
            if (i > 29)
                break;
            bs[i] = u[i];
        }
        // Copies at most 32 bytes of the password.
        for (int j = 0; j < w.length; j++) {
            if (j > 31)
                break;
            bs2[j] = w[j];
        }

        writeBuffer.writeBytes(bs);
        writeBuffer.writeBytes(bs2);
        SendTask task = new SendTask((byte) 0x43, writeBuffer);
        task.setListener(packetListener);
        SendTask.sendData(task);
    }

    /**
     * 从房间中删除设备
     */
    public void delectRoomDevice(Room newRoom, Device device, LeedarsonPacketListener listener) {
        // The device is attached to the task along with the listener.
        SendTask task = ByteEncode.delectRoomDevice(newRoom, device);
        task.setListener(listener);
        task.setDevice(device);
        SendTask.sendData(task);
    }

    /**
     * 请求房间列表信息
     */
    public void getRoomList(int offset, LeedarsonPacketListener listener) {
        // The offset lets the list be requested in pages.
        SendTask task = ByteEncode.getRoomList(offset);
        task.setListener(listener);
        SendTask.sendData(task);
    }

    /**
     * 请求遥控器设备列表信息
     */
    public void getRemoteList(int offset, int groupID, LeedarsonPacketListener listener) {
        SendTask task = ByteEncode.getRemoteDeviceList(offset, groupID);
        task.setListener(listener);
        SendTask.sendData(task);
    }

    public void setSceneDeviceCtrl(int
                                           sceneID, int slaveId, SlaveDevice slaveDevice, LeedarsonPacketListener listener) {
        // The control bytes come from the slave device's ctrl info, so that info must not be null.
        SendTask task = ByteEncode.setSceneDeviceCtrl(sceneID, slaveId, slaveDevice, slaveDevice.getCtrlInfo().getCtrlByte());
        task.setListener(listener);
        SendTask.sendData(task);
    }

    public void delectSceneDeviceCtrl(int sceneID, int slaveId, SlaveDevice slaveDevice,
                                      LeedarsonPacketListener listener) {
        // 21 bytes: scene id 2, slave id 2, 16 address bytes, type 1.
        WriteBuffer writeBuffer = new WriteBuffer(21);
        writeBuffer.writeShort(sceneID);
        writeBuffer.writeShort(slaveId);
        writeBuffer.writeBytes(slaveDevice.getIp().getBs());
        writeBuffer.writeByte(slaveDevice.getType());
        // Opcode 0x1B; the payload follows the 21-byte layout noted above.
        SendTask task = new SendTask((byte) 0x1B, writeBuffer);
        task.setListener(listener);
        SendTask.sendData(task);
    }

    public void updateMasterScene(MasterScene
                                          scene, String name, String icon, byte noticeType, boolean isOpen, LeedarsonPacketListener listener) {
        SendTask task = ByteEncode.updateMasterScene(scene, name, icon, noticeType, isOpen);
        task.setListener(listener);
        SendTask.sendData(task);
    }

    /**
     * 删除slave情景
     */
    public void deleteSlaveScene(int sceneID, int slaveId, LeedarsonPacketListener listener) {
        // 4 bytes: scene id then slave id, sent with opcode 0x1f.
        WriteBuffer wb = new WriteBuffer(4);
        wb.writeShort(sceneID);
        wb.writeShort(slaveId);
        SendTask task = new SendTask((byte) 0x1f, wb);
        task.setListener(listener);
        SendTask.sendData(task);
    }

    public void deleteScene(int sceneID, LeedarsonPacketListener listener) {
        WriteBuffer wb = new WriteBuffer(4);
        // 0xFFFF fills the field where deleteSlaveScene writes the slave id; both use opcode
        // 0x1f.
        wb.writeShort(sceneID);
        wb.writeByte(0xFF);
        wb.writeByte(0xFF);
        SendTask task = new SendTask((byte) 0x1f, wb);
        task.setListener(listener);
        SendTask.sendData(task);

    }

    /**
     * 查询slave情景
     */
    public void querySlaveScene(int sceneID, SlaveScene slaveScene, LeedarsonPacketListener listener) {
        // 8 bytes: scene id, 0xFFFF, two zero bytes, then the slave scene's id.
        WriteBuffer wb = new WriteBuffer(8);
        wb.writeShort(sceneID);
        wb.writeByte(0xff);
        wb.writeByte(0xff);
        wb.writeByte(0x0);
        wb.writeByte(0x0);
        wb.writeShort(slaveScene.getSlaveId());
        // The opcode depends on the scene's runtime type: 0x5c for SensorScene, 0x5b for
        // TimerScene, and 0x5a otherwise.
        byte cmd = (byte) 0x5a;
        if (slaveScene instanceof SensorScene) {
            cmd = (byte) 0x5c;
        } else if (slaveScene instanceof TimerScene) {
            cmd = (byte) 0x5b;
        }
        SendTask task = new SendTask(cmd, wb);
        task.setListener(listener);
        SendTask.sendData(task);
    }

    /**
     * (壁灯)设置智能配网
     */
    public void configWallDeviceInfo(Device device, LeedarsonPacketListener listener) {
        // 17 bytes, address plus type, sent with opcode 0x71.
        WriteBuffer wb = new WriteBuffer(17);
        wb.writeBytes(device.getIp().getBs());
        wb.writeByte(device.getType());
        SendTask task = new SendTask((byte) 0x71, wb);
        task.setListener(listener);
        SendTask.sendData(task);
    }

    /**
     * (壁灯)获取壁灯数据信息
     */
    public void getWallDeviceInfo(Device device, LeedarsonPacketListener listener) {
        // 19 bytes: a zero short, then the device address and type, sent with opcode 0x54.
        WriteBuffer wb = new WriteBuffer(19);
        wb.writeShort(0);
        wb.writeBytes(device.getIp().getBs());
        wb.writeByte(device.getType());
        SendTask task = new SendTask((byte) 0x54, wb);
        task.setListener(listener);
        SendTask.sendData(task);
    }


    /**
     * (壁灯)请求壁灯场景列表
     */
    public void queryWallScene(WallDevice wallDevice, WallSlaveScene wallSlaveScene, LeedarsonPacketListener listener) {
        // 10 bytes of five shorts: zero, wall id, the number of slave scenes currently held in
        // wallDevice, the scene's offset and its slave id.
        WriteBuffer wb = new WriteBuffer(10);
        wb.writeShort(0);
        wb.writeShort(wallDevice.getWallId());
        // This value depends on how many slave scenes are already loaded into wallDevice at the
        // time of the call.
        wb.writeShort(wallDevice.getSlaveScenes().size());
        wb.writeShort(wallSlaveScene.getOffset());
        wb.writeShort(wallSlaveScene.getSlaveId());
        SendTask task = new SendTask((byte) 0x55, wb);
        task.setListener(listener);
        SendTask.sendData(task);
    }

    /**
     * (壁灯)更新壁灯从机场景信息
     */
    public void updateWallSlaveSceneInfo(WallDevice wallDevice, WallSlaveScene wallSlaveScene, String name, boolean open, LeedarsonPacketListener listener) {
        // 35 bytes: wall id (2), offset (2), name in 30 zero-padded bytes, and the open flag (1).
        WriteBuffer wb = new WriteBuffer(35);
        wb.writeShort(wallDevice.getWallId());
        wb.writeShort(wallSlaveScene.getOffset());
        // The name is cut to 30 bytes; shorter names are padded with zeros.
        byte[] u = name.getBytes();
        byte[] bs = new byte[30];
        for (int i = 0; i < u.length; i++) {
            if (i > 29) break;
            bs[i] = u[i];
        }
        wb.writeBytes(bs);
        wb.writeBoolean(open);
        SendTask task = new SendTask((byte) 0x73, wb);
        task.setListener(listener);
        SendTask.sendData(task);
    }

    /**
     * 请求版本信息
     */
    public void getVersion(LeedarsonPacketListener listener) {
        // A single byte 1 with opcode 0x4e.
        WriteBuffer wb = new WriteBuffer(1);
        wb.writeByte(1);
        SendTask task = new SendTask((byte) 0x4e, wb);
        task.setListener(listener);
        SendTask.sendData(task);
    }

    /**
     * Sends with no listener attached; the payload is wall id and slave, like ctrlWallSlave, but
     * with opcode 0x77 instead of 0x76.
     */
    public void deleteWallSlave(WallDevice wallDevice, int slave) {
        WriteBuffer wb = new WriteBuffer(4);
        wb.writeShort(wallDevice.getWallId());
        wb.writeShort(slave);
        SendTask task = new SendTask((byte) 0x77, wb);
        SendTask.sendData(task);


    }

    /**
     * (壁灯)控制壁灯从机
     */
    public void ctrlWallSlave(WallDevice wallDevice, int slave) {
        WriteBuffer wb = new WriteBuffer(4);
        wb.writeShort(wallDevice.getWallId());
        wb.writeShort(slave);
        SendTask task = new SendTask((byte) 0x76, wb);
        SendTask.sendData(task);

    }


    /**
     * 请求设备状态
     */
    public void queryDeviceStatus(Device device) {
        // No listener is attached.
        SendTask task = ByteEncode.queryDeviceStatus(device);
        SendTask.sendData(task);
    }

    /**
     * 添加房间
     */
    public void addRoom(String name, String image, LeedarsonPacketListener listener) {
        SendTask task = ByteEncode.addRoom(name, image);
        task.setListener(listener);
        SendTask.sendData(task);
    }

    /**
     * 发送增加房间设备的指令
     *
     * @param device   需要被加入房间的device
     * @param newRoom  需要加入的房间
     */
    public void addRoomDevice(Device device, Room newRoom, LeedarsonPacketListener listener) {
        // Both the device and the target room are attached to the task.
        SendTask task = ByteEncode.addRoomDevice(device, newRoom);
        task.setListener(listener);
        task.setDevice(device);
        task.setRoom(newRoom);
        SendTask.sendData(task);
    }

    /**
     * 变更设备所属房间
     */
    public void updateRoomDevice(Device device, Room OldRoom, Room newRoom, LeedarsonPacketListener listener) {
        // Only the new room is attached to the task; the old room is used only in the encoding.
        SendTask task = ByteEncode.updateRoomDevice(device, OldRoom, newRoom);
        task.setListener(listener);
        task.setDevice(device);
        task.setRoom(newRoom);
        SendTask.sendData(task);
    }

    /**
     * 控制房间
     */
    public void roomCtrlDevice(int roomid, byte ctrlCode, int ctrlValue, LeedarsonPacketListener listener) {
        // The cast keeps the low 16 bits, so an id above 32767 is sent with the same bit pattern
        // as a negative short; for example, 40000 becomes -25536.
        SendTask task = ByteEncode.ctrlRoomDevice((short) roomid, ctrlCode, ctrlValue);
        task.setListener(listener);
        SendTask.sendData(task);
    }

    /**
     * 控制房间设备
     */
    public void RoomCtrlCurmainDevice(int roomid, byte ctrlCode, int ctrlValue, LeedarsonPacketListener listener) {
        // Encodes exactly as roomCtrlDevice does.
        SendTask task = ByteEncode.ctrlRoomDevice((short) roomid, ctrlCode, ctrlValue);
        task.setListener(listener);
        SendTask.sendData(task);
    }

    public void RemoteCtrlDevice(int roomid, byte ctrlCode, int ctrlValue, LeedarsonPacketListener listener) {
        // The roomid argument is passed to ctrlRemoteDevice as a short, using the same cast as for
        // rooms.
        SendTask task = ByteEncode.ctrlRemoteDevice((short) roomid, ctrlCode, ctrlValue);
        task.setListener(listener);
        SendTask.sendData(task);
    }

    public void selectDevice(Device device) {
        // No listener is attached.
        SendTask task = ByteEncode.deviceSelect(device, 3);
        SendTask.sendData(task);
    }

    public void restartGw(LeedarsonPacketListener listener) {
        // Same 62-byte layout as resetGw, with "admin" in both fields and opcode 0x42.
        WriteBuffer writeBuffer = new WriteBuffer(62);
        byte[] u = "admin".getBytes();
        byte[] bs = new byte[30];
        for (int i = 0; i < u.length; i++) {
            if (i > 29) {
                break;
            }
            bs[i] = u[i];
        }
        writeBuffer.writeBytes(bs);
        u = "admin".getBytes();
        byte[] bs2 = new byte[32];
        // The limit of 30 applies to the 32-byte field as well; "admin" is only 5 bytes, so the
        // limit is never reached.
        for (int i = 0; i < u.length; i++) {
            if (i > 29) {
                break;
            }
            bs2[i] = u[i];
        }
        writeBuffer.writeBytes(bs2);
        SendTask task = new SendTask((byte) 0x42, writeBuffer);
        task.setListener(listener);
        SendTask.sendData(task);
    }


    public void ctrlDevice(Device device, int type, int value, LeedarsonPacketListener listener) {
        // A null listener falls back to the three-argument overload, which passes the non-null
        // ctrlDeviceListener, so every control task gets a listener and the recursion stops after
        // one round.
        if (listener == null) {
            ctrlDevice(device, type, value);
        } else {
            SendTask task = ByteEncode.encodeCtrlDevice(device, type, value);
            task.setListener(listener);
            task.setDevice(device);
            SendTask.sendData(task);
        }
    }

    public void stopGWOTA(LeedarsonPacketListener listener) {
        // Payload and opcode come from ByteEncode.encodeGWstopUpdate.
        SendTask task = ByteEncode.encodeGWstopUpdate();
        task.setListener(listener);
        SendTask.sendData(task);
    }

    /**
     * 发送添加设备到遥控器的指令
     */
    public void addDeviceToRemote(Device device, int remoteid,
                                   LeedarsonPacketListener responseListener) {
        SendTask sendTask = ByteEncode.encodeDeviceToRemote(device,
                remoteid);
        sendTask.setListener(responseListener);

        SendTask.sendData(sendTask);

    }

    /**
     * 发送从遥控器删除设备的指令
     */
    public void deletRemoteDevice(int remoteid, Device device,
                                         LeedarsonPacketListener responseListener) {
        // The device is attached to the task along with the listener.
        SendTask task = ByteEncode.delectRemoteDevice(remoteid, device);
        task.setListener(responseListener);
        task.setDevice(device);
        SendTask.sendData(task);

    }

    public void sendOTAFile2GW(Gateway gateway, byte[] fileurl, LeedarsonPacketListener leedarsonPacketListener, String type) {
        // The type string is passed to the encoder together with the file address bytes.
        SendTask task = ByteEncode.encodeGWOTAFile(gateway, fileurl, type);
        task.setListener(leedarsonPacketListener);
        SendTask.sendData(task);
    }


    public void sendOTAFile2Device(Device device, byte[] fileurl, LeedarsonPacketListener leedarsonPacketListener, String type) {
        SendTask task = ByteEncode.encodeDeviceOTAFile(device, fileurl, type);
        task.setListener(leedarsonPacketListener);
        SendTask.sendData(task);
    }

    public void getDeviceFirmwareDownloadProgress() {

        // No listener is attached.
        SendTask task = ByteEncode.encodeDeviceFirmwareDownloadProgress();
        SendTask.sendData(task);
    }

    public void getDeviceFirmwareUpgradeProgress(LeedarsonPacketListener leedarsonPacketListener) {
        // Sends the same encoded request as getDeviceUpdateStateNotifacation.
        SendTask task = ByteEncode.encodeDeviceUpdateStateNotifacation();
        task.setListener(leedarsonPacketListener);
        SendTask.sendData(task);

    }

    public void setOTAGatewayUpdateReset(LeedarsonPacketListener leedarsonPacketListener) {
        SendTask task = ByteEncode.encodeOTAGatewayUpdateReset();
        task.setListener(leedarsonPacketListener);
        SendTask.sendData(task);
    }

    public void getDeviceUpdateStateNotifacation(LeedarsonPacketListener leedarsonPacketListener) {
        SendTask task = ByteEncode.encodeDeviceUpdateStateNotifacation();
        task.setListener(leedarsonPacketListener);
        SendTask.sendData(task);
    }

    public void getGatewayFirwareInfo(final LeedarsonPacketListener listener) {
        SendTask task = ByteEncode.encodeGatewayFiremwareInfo();
        task.setListener(listener);
        SendTask.sendData(task);

    }

    public void getGatewayVersionInfo(Gateway gateway, final LeedarsonPacketListener listener) {

        SendTask task = ByteEncode.encodeGatewayOTA(gateway);
        task.setListener(listener);
        SendTask.sendData(task);
    }

    public void getGatewayCoordinatorInfo(Gateway gateway,
                                          final LeedarsonPacketListener listener) {

        SendTask task = ByteEncode.encodeGatewayCoordinatorOTA(gateway);
        task.setListener(listener);
        SendTask.sendData(task);
    }

    /**
     * Default reply listener: it logs the reply code and shows a short message with codeStr
     * whenever the code is not 0.
     */
    private LeedarsonPacketListener
            versioninfoListener = new LeedarsonPacketListener() {

        @Override
        public void onReceive(ReceiveInfo receiveInfo) {
            Log("回包:" + receiveInfo.code);
            if (receiveInfo.code != 0) {
                XlinkUtils.shortTips(receiveInfo.codeStr);
            }
        }
    };

    public void getDeviceVersionInfo(Device device, LeedarsonPacketListener listener) {

        if (listener == null) {
            getDeviceVersionInfo(device);
        }
    }

    public void getDeviceVersionInfo(Device device) {
        getDeviceVersionInfo(device, versioninfoListener);
    }

    public void startDeviceOTA(Device device, byte[] version, LeedarsonPacketListener listener) {
        // The device is attached so the reply can be matched to it.
        SendTask task = ByteEncode.encodeStartOTA(device, version);
        task.setListener(listener);
        task.setDevice(device);
        SendTask.sendData(task);
    }

    /**
     * Default control listener: it logs the code and, for a non-zero code, shows the ctrl_device
     * string followed by codeStr.
     */
    private LeedarsonPacketListener ctrlDeviceListener = new LeedarsonPacketListener() {

        @Override
        public void onReceive(ReceiveInfo parse) {
            Log("控制回包:" + parse.code);
            if (parse.code != 0) {
                XlinkUtils.shortTips(MyApp.getApp().getString(R.string.ctrl_device) + parse.codeStr);
            }
        }
    };

    public void ctrlDevice(Device device, int type, int value) {
        ctrlDevice(device, type, value, ctrlDeviceListener);
    }

    public void queryGwDate(LeedarsonPacketListener listener) {
        // 7 bytes from the phone's current local time: year (2), month, day, hour, minute, second,
        // sent with opcode 0x46.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        short year = (short) calendar.get(Calendar.YEAR);
        // The year is split into two bytes by XlinkUtils.shortToByteArray; the byte order is set
        // by that method.
        byte[] yearbs = XlinkUtils.shortToByteArray(year);
        WriteBuffer writeBuffer = new WriteBuffer(7);
        writeBuffer.writeByte(yearbs[0]);// 年
        writeBuffer.writeByte(yearbs[1]);
        // Calendar.MONTH is zero-based, so the first month reads 0 and is sent as 1.
        writeBuffer.writeByte(calendar.get(Calendar.MONTH) + 1);// 月
        writeBuffer.writeByte(calendar.get(Calendar.DAY_OF_MONTH));// 日
        writeBuffer.writeByte(calendar.get(Calendar.HOUR_OF_DAY));// 时
        writeBuffer.writeByte(calendar.get(Calendar.MINUTE));// 分
        writeBuffer.writeByte(calendar.get(Calendar.SECOND));// 秒
        SendTask task = new SendTask((byte) 0x46, writeBuffer);
        task.setListener(listener);
        SendTask.sendData(task);

    }

    public void setGwDate(LeedarsonPacketListener listener, int year,
                          int month, int day, int h, int m) {
        // The calendar is used only for the current second; the other fields come from the
        // arguments.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        short yearshort = (short) year;
        byte[] yearbs = XlinkUtils.shortToByteArray(yearshort);
        WriteBuffer writeBuffer = new WriteBuffer(7);
        writeBuffer.writeByte(yearbs[0]);// 年
        writeBuffer.writeByte(yearbs[1]);
        // The month is written exactly as given, with no offset added, unlike queryGwDate.
        writeBuffer.writeByte(month);// 月
        writeBuffer.writeByte(day);// 日

        writeBuffer.writeByte(h);// 时
        writeBuffer.writeByte(m);// 分
        writeBuffer.writeByte(calendar.get(Calendar.SECOND));// 秒
        // Same 7-byte layout as queryGwDate, with opcode 0x40.
        SendTask task = new SendTask((byte) 0x40, writeBuffer);
        task.setListener(listener);
        SendTask.sendData(task);
    }

    public void deleteDevice(Device device, LeedarsonPacketListener listener) {
        // The device is attached before the listener, with the same effect as the other methods.
        SendTask task = ByteEncode.deleteDevice(device);
        task.setDevice(device);
        task.setListener(listener);
        SendTask.sendData(task);
    }

    /**
     * 添加slave情景
     */
    public void addSlaveScene(int sceneid, LeedarsonPacketListener listener) {
        // 2 bytes holding the scene id, opcode 0x12.
        WriteBuffer wb = new WriteBuffer(2);
        wb.writeShort(sceneid);
        SendTask task = new SendTask((byte) 0x12, wb);
        task.setListener(listener);
        SendTask.sendData(task);
    }

    public void deleteRoom(Room room, LeedarsonPacketListener listener) {
        // The room is attached to the task.
        SendTask task = ByteEncode.deleteRoom(room);
        task.setRoom(room);
        task.setListener(listener);
        SendTask.sendData(task);
    }

    public void updateDeviceInfo(Device device, String extendname, String image, byte type, LeedarsonPacketListener listener) {
        // The type byte is passed through to the encoder.
        SendTask task = ByteEncode.encodeUpdateDeviceInfo(device, extendname, image, type);
        task.setDevice(device);
        task.setListener(listener);
        SendTask.sendData(task);
    }

    public void updateWaterLeakInfo(Device device, String extendname, String image, LeedarsonPacketListener listener) {
        SendTask task = ByteEncode.encodeUpdateWaterleakName(device, extendname, image);
        task.setDevice(device);
        task.setListener(listener);
        SendTask.sendData(task);
    }

    public void sensorSetting(Device device, int time, boolean lightSwitch, boolean voiceSwitch, int volumeSize, LeedarsonPacketListener listener) {
        // The timing, light, voice and volume settings are all encoded by ByteEncode.
        SendTask task = ByteEncode.encodeSensorSetting(device, time, lightSwitch, voiceSwitch, volumeSize);
        task.setDevice(device);
        task.setListener(listener);
        SendTask.sendData(task);
    }

    public void updateRemoteInfo(Device device, String extendname, String image, LeedarsonPacketListener listener) {
        SendTask task = ByteEncode.encodeUpdateRemoteName(device, extendname, image);
        task.setDevice(device);
        task.setListener(listener);
        SendTask.sendData(task);
    }

    public void warnMode4WaterLeak(Device device, String extendname, byte type, LeedarsonPacketListener listener) {
        SendTask task = ByteEncode.encodeSelectWarnMode(device, extendname, type);
        task.setDevice(device);
        task.setListener(listener);
        SendTask.sendData(task);
    }

    public void setWaterLeakAlarmInfo(Device device, LeedarsonPacketListener listener) {
        SendTask task = ByteEncode.encodeWaterLeakSetting(device);
        task.setDevice(device);
        task.setListener(listener);
        SendTask.sendData(task);
    }

    public void createTimerScene
            (int sceneid, byte week, int hour, int minute, LeedarsonPacketListener listener) {
        // 7 bytes: scene id (2), week byte, a short 1 as the enable flag, hour, minute; opcode
        // 0x14.
        WriteBuffer wb = new WriteBuffer(7);
        wb.writeShort(sceneid);
        wb.writeByte(week);
        wb.writeShort(1);// 句点使能
        wb.writeByte(hour);
        wb.writeByte(minute);
        SendTask task = new SendTask((byte) 0x14, wb);
        task.setListener(listener);
        SendTask.sendData(task);
    }

    public void updateTimerScene
            (int sceneid, TimerScene timerScene, LeedarsonPacketListener listener) {
        // Same as createTimerScene with the slave id after the scene id, for 9 bytes in total and
        // opcode 0x15.
        WriteBuffer wb = new WriteBuffer(9);
        wb.writeShort(sceneid);
        wb.writeShort(timerScene.getSlaveId());
        wb.writeByte(timerScene.getWeek());
        wb.writeShort(1);// 句点使能
        wb.writeByte(timerScene.getHour());
        wb.writeByte(timerScene.getMinute());
        SendTask task = new SendTask((byte) 0x15, wb);
        task.setListener(listener);
        SendTask.sendData(task);
    }

    public void getMasterScene(LeedarsonPacketListener listener, int sceneid) {
        // 6 bytes: a short 1, 0xFFFF, then the scene id; opcode 0x59.
        WriteBuffer wb = new WriteBuffer(6);
        wb.writeShort(1);
        wb.writeByte(0xFF);
        wb.writeByte(0xFF);
        wb.writeShort(sceneid);
        SendTask task = new SendTask((byte) 0x59, wb);
        task.setListener(listener);
        SendTask.sendData(task);
    }

    public void ctrlScene(MasterScene scene, int slave, LeedarsonPacketListener listener) {
        // 4 bytes: scene id and slave, opcode 0x1e.
        WriteBuffer wb = new WriteBuffer(4);
        wb.writeShort(scene.getSceneId());
        wb.writeShort(slave);
        SendTask task = new SendTask((byte) 0x1e, wb);
        task.setListener(listener);
        SendTask.sendData(task);
    }

    /**
     * 创建传感器情景；类型59、60、72的设备可各带两组阈值
     */
    public void createSensorScene(int sceneID, SensorScene scene, ArrayList<SlaveSensorDevice> devices, LeedarsonPacketListener listener) {
        // count is the number of threshold entries, not devices. Types 59, 60 and 72 add one per
        // enabled threshold (isOpen, isOpen2); every other device adds one. It goes into the header
        // and sizes the buffer, so it must match the entries the second loop writes.
        int count = 0;
        for (int i = 0; i < devices.size(); i++) {
            SlaveSensorDevice device = devices.get(i);
            if (device.getType() == 59
                    || device.getType() == 60
                    || device.getType() == 72) {
                if (device.isOpen() && device.isOpen2()) {
                    count += 2;
                } else if (device.isOpen() || device.isOpen2()) {
                    count += 1;
                }
            } else {
                count += 1;
            }
        }
        // 10 header bytes (scene id 2, four time bytes, two flags, count 2) plus 23 bytes per
        // entry (16 address, type, index, enabled flag, min 2, max 2); for example, one type-59
        // device with both thresholds on plus one other device gives count 3 and 79 bytes.
        WriteBuffer wb = new WriteBuffer(10 + count * 23);
        wb.writeShort(sceneID);
        wb.writeByte(scene.getStartHour());
        wb.writeByte(scene.getStartMin());
        wb.writeByte(scene.getEndHour());
        wb.writeByte(scene.getEndMin());
        wb.writeBoolean(scene.isAlarmBuzzer());
        wb.writeBoolean(scene.isAll());
        wb.writeShort(count);
        for (int i = 0; i < devices.size(); i++) {
            SlaveSensorDevice device = devices.get(i);
            if (device.getType() == 59
                    || device.getType() == 60
                    || device.getType() == 72) {
                // The first threshold uses index byte 1 with getMinValue and getMaxValue.
                if (device.isOpen()) {
                    wb.writeBytes(device.getIp().getBs());
                    wb.writeByte(device.getType());
                    wb.writeByte(1);
                    wb.writeBoolean(true);
                    wb.writeShort(device.getMinValue());
                    wb.writeShort(device.getMaxValue());
                }
                // The second threshold uses index byte 2 with the H values; a type 59, 60 or 72
                // device with neither threshold open writes nothing.
                if (device.isOpen2()) {
                    wb.writeBytes(device.getIp().getBs());
                    wb.writeByte(device.getType());
                    wb.writeByte(2);
                    wb.writeBoolean(true);
                    wb.writeShort(device.getMinValueH());
                    wb.writeShort(device.getMaxValueH());
                }
            } else {
                // Any other type always writes exactly one entry with index 1.
                wb.writeBytes(device.getIp().getBs());
                wb.writeByte(device.getType());
                wb.writeByte(1);
                wb.writeBoolean(true);
                wb.writeShort(device.getMinValue());
                wb.writeShort(device.getMaxValue());
            }
        }
        SendTask task = new SendTask((byte) 0x16, wb);
        task.setListener(listener);
        SendTask.sendData(task);
    }

    /**
     * 更新传感器情景；类型59、60、72的设备可各带两组阈值
     */
    public void updateSceneSensor(int sceneID, SensorScene scene, ArrayList<SlaveSensorDevice> devices, LeedarsonPacketListener listener) {
        // Counts threshold entries in the same way as createSensorScene; the count must match what
        // the second loop writes, because it sizes the buffer.
        int count = 0;
        for (int i = 0; i < devices.size(); i++) {
            SlaveSensorDevice device = devices.get(i);
            if (device.getType() == 59
                    || device.getType() == 60
                    || device.getType() == 72) {
                if (device.isOpen() && device.isOpen2()) {
                    count += 2;
                } else if (device.isOpen() || device.isOpen2()) {
                    count += 1;
                }
            } else {
                count += 1;
            }
        }
        // Two bytes more than createSensorScene because of the slave id after the scene id, so the
        // header is 12 bytes and each entry is still 23.
        WriteBuffer wb = new WriteBuffer(12 + count * 23);
        wb.writeShort(sceneID);
        wb.writeShort(scene.getSlaveId());
        wb.writeByte(scene.getStartHour());
        wb.writeByte(scene.getStartMin());
        wb.writeByte(scene.getEndHour());
        wb.writeByte(scene.getEndMin());
        wb.writeBoolean(scene.isAlarmBuzzer());
        wb.writeBoolean(scene.isAll());
        wb.writeShort(count);
        for (int i = 0; i < devices.size(); i++) {
            SlaveSensorDevice device = devices.get(i);
            if (device.getType() == 59
                    || device.getType() == 60
                    || device.getType() == 72) {
                if (device.isOpen()) {
                    wb.writeBytes(device.getIp().getBs());
                    wb.writeByte(device.getType());
                    wb.writeByte(1);
                    wb.writeBoolean(true);
                    wb.writeShort(device.getMinValue());
                    wb.writeShort(device.getMaxValue());
                }
                if (device.isOpen2()) {
                    wb.writeBytes(device.getIp().getBs());
                    wb.writeByte(device.getType());
                    wb.writeByte(2);
                    wb.writeBoolean(true);
                    wb.writeShort(device.getMinValueH());
                    wb.writeShort(device.getMaxValueH());
                }
            } else {
                wb.writeBytes(device.getIp().getBs());
                wb.writeByte(device.getType());
                wb.writeByte(1);
                wb.writeBoolean(true);
                wb.writeShort(device.getMinValue());
                wb.writeShort(device.getMaxValue());
            }
        }
        // Opcode 0x17, against 0x16 for creation.
        SendTask task = new SendTask((byte) 0x17, wb);
        task.setListener(listener);
        SendTask.sendData(task);
    }

    /**
     * 添加master情景
     */
    public void addMasterScene(String name, String image, boolean isNotice, int tone, LeedarsonPacketListener listener) {
        // Payload and opcode come from ByteEncode.AddMasterScene.
        SendTask task = ByteEncode.AddMasterScene(name, image, isNotice, tone);
        task.setListener(listener);
        SendTask.sendData(task);
    }


    /**
     * 添加master情景
     */
    public void addMasterScene(MasterScene scene, LeedarsonPacketListener listener) {
        // The scene's isOpen value is passed as the notice flag and getNoticeType as the tone.
        addMasterScene(scene.getName(), scene.getImage(), scene.isOpen(), scene.getNoticeType(), listener);
    }
}
