/*
 * Keeps the app's device registry as a singleton, with a static map keyed by device address and a
 * static sorted list that addDevice, updateDevice and deleteDevice change together and clearData
 * empties. Devices decoded from packets by parseDeviceInfo reuse any registered object with the
 * same address, then go through addDevice, which attaches icons and re-sorts the list. After most
 * changes a broadcast with the BROADCAST_ZIGBEE_UPDATA action tells receivers to refresh, carrying
 * the address when a single device changed. Query helpers filter through getDevices, which empties
 * the registry when no gateway is selected, and control helpers send commands through CmdManage
 * while setting the matching local state at once.
 */
package io.xlink.leedarson.manage;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import io.xlink.leedarson.Constant;
import io.xlink.leedarson.MyApp;
import io.xlink.leedarson.R;
import io.xlink.leedarson.bean.ByteArray;
import io.xlink.leedarson.bean.Device;
import io.xlink.leedarson.bean.Icon;
import io.xlink.leedarson.bean.Room;
import io.xlink.leedarson.bean.WallDevice;
import io.xlink.leedarson.buffer.ReadBuffer;
import io.xlink.leedarson.listener.LeedarsonPacketListener;
import io.xlink.leedarson.utils.XlinkUtils;
import io.xlink.wifi.sdk.util.MyLog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class DeviceManage {
	private static final String tag = "DeviceManage";
	/**
	 * Lookup by address for getDevice, parseDeviceInfo and the delete paths; it holds the same
	 * objects as deviceLit.
	 */
	private static HashMap<ByteArray, Device> deviceMap = new HashMap<ByteArray, Device>();
	/**
	 * Ordered by Device's own Comparable order and re-sorted after each insert; getDevices returns
	 * this live list, so callers that change it (deleteAllNest) change the registry.
	 */
	private static ArrayList<Device> deviceLit = new ArrayList<Device>();
	/**
	 * Created on the first getInstance call; the collections are static, so every instance would
	 * share them.
	 */
	private static DeviceManage instance;
	/**
	 * 是否初始化数据成功
	 */
	private boolean isInitData = false;
	/**
	 * Only stored and returned here; nothing in this class reads it.
	 */
	private boolean isErrorData = false;

	public boolean isErrorData() {
		return isErrorData;
	}

	public void setErrorData(boolean isErrorData) {
		this.isErrorData = isErrorData;
	}

	public boolean isInitData() {
		return isInitData;
	}

	public void setInitData(boolean isInitData) {
		this.isInitData = isInitData;
	}

	public static DeviceManage getInstance() {
		if (instance == null) {
			instance = new DeviceManage();
		}
		return instance;
	}

	public Device getDevice(ByteArray ip) {
		return deviceMap.get(ip);
	}

	/**
	 * Also resets the init flag, so callers see the registry as not loaded until it is set again.
	 */
	public void clearData() {
		deviceMap.clear();
		deviceLit.clear();
		setInitData(false);
	}

	/**
	 * Builds a room-wide on/off tile that is never put in the registry; its address comes from the
	 * room id, and pType -1 marks it as synthetic.
	 */
	public Device getRoomOpenDevice(Room room) {
		byte[] roomId = XlinkUtils.intToByteArray(room.getRoomId());
		ByteArray ip = new ByteArray(roomId);
		Device deviceOpen = new Device(ip);
		deviceOpen.setpType(-1);
		deviceOpen.getDeviceCtrl().setOpen(false);
		Icon icon = new Icon("room_open", R.drawable.room_all_open);
		icon.setImageId_off(R.drawable.room_all_close);
		deviceOpen.setIcon(icon);
		return deviceOpen;
	}

	/**
	 * Uses roomId + 1 so the address differs from the getRoomOpenDevice tile of the same room,
	 * e.g. room 5 gives an address built from 6; pType -2 marks it.
	 */
	public Device getRoomCurmainOpenDevice(Room room) {
		byte[] roomId = XlinkUtils.intToByteArray(room.getRoomId() + 1);
		ByteArray ip = new ByteArray(roomId);
		Device deviceOpen = new Device(ip);
		deviceOpen.setpType(-2);
		deviceOpen.getDeviceCtrl().setOpen(false);
		Icon icon = new Icon("curmain_open", R.drawable.curmain_open);
		icon.setImageId_off(R.drawable.curmain_on);
		deviceOpen.setIcon(icon);
		return deviceOpen;
	}

	/**
	 * Toggles the device: the command value is 0 when it is open and 1 when it is closed, so the
	 * device receives the opposite of its local state.
	 */
	public void deviceCtrl(Device device, LeedarsonPacketListener listener) {
		if (device.getpType() == 1 || device.getpType() == 2
				|| device.getType() == 40
				|| device.getType() == 11
				|| device.getType() == 12
				|| device.getType() == 13) {
			if (device.isOpen()) {
				CmdManage.getInstance().ctrlDevice(device, 0, 0, listener);
				// Brightness D19 is set locally to 0 or 100 right away, without waiting for any
				// reply.
				if (device.getType() == 40) {
					device.getDeviceCtrl().setD19((byte) 0);
				}
			} else {
				CmdManage.getInstance().ctrlDevice(device, 1, 0, listener);
				if (device.getType() == 40) {
					device.getDeviceCtrl().setD19((byte) 100);
				}
			}
		}
		// Sends the same on/off value to the two targets in D24 and D22 with no listener, then
		// flips the local open flag straight away.
		if (device.getpType() == 7) { // 幕帘
			if (device.isOpen()) {
				CmdManage.getInstance().RemoteCtrlDevice(device.getD24(),
						(byte) 0, 0, null);
				CmdManage.getInstance().RemoteCtrlDevice(device.getD22(),
						(byte) 0, 0, null);
				device.getDeviceCtrl().setOpen(false);
			} else {
				CmdManage.getInstance().RemoteCtrlDevice(device.getD24(),
						(byte) 1, 0, null);
				CmdManage.getInstance().RemoteCtrlDevice(device.getD22(),
						(byte) 1, 0, null);
				device.getDeviceCtrl().setOpen(true);
			}
		}
	}

	/**
	 * 获取设备默认名称
	 */
	public String getDefaultName(byte type) {
		// Falls back to the "no type" string with the number appended, e.g. type 7 gives that text
		// followed by "7"; listed types replace it.
		String name = MyApp.getApp().getResources()
				.getString(R.string.device_no_type)
				+ type;
		switch (type) {
		case 1:
			name = MyApp.getApp().getResources()
					.getString(R.string.device_light);
			break;
		case 2:
			name = MyApp.getApp().getResources()
					.getString(R.string.device_bright_light);
			break;
		case 3:
			name = MyApp.getApp().getResources()
					.getString(R.string.device_temp_light);
			break;
		case 4:
			name = MyApp.getApp().getResources()
					.getString(R.string.device_rgb_light);
			break;
		case 6:
			name = MyApp.getApp().getResources()
					.getString(R.string.mining_lamp);
			break;
		case 10:
			name = MyApp.getApp().getResources()
					.getString(R.string.device_socket);
			break;
		case 11:
		case 12:
		case 13:
			name = MyApp.getApp().getResources().getString(R.string.magic_box);
			break;
		case 40:
			name = MyApp.getApp().getResources()
					.getString(R.string.device_curmain);
			break;
		case 51:
			name = MyApp.getApp().getResources()
					.getString(R.string.device_ray);
			break;
		case 52:
			name = MyApp.getApp().getResources().getString(R.string.device_red);
			break;
		case 54:
			name = MyApp.getApp().getResources()
					.getString(R.string.device_temp_sensor);
			break;
		case 55:
			name = MyApp.getApp().getResources()
					.getString(R.string.device_humidity_sensor);
			break;
		case 56:// 门磁
			name = MyApp.getApp().getResources().getString(R.string.device_door);
			break;
		case 102:
			name = MyApp.getApp().getResources()
					.getString(R.string.device_red2);
			break;
		case 58:
			name = MyApp.getApp().getResources()
					.getString(R.string.device_pm_25);
			break;
		case 59:
			name = MyApp.getApp().getResources()
					.getString(R.string.device_temp_humidity);
			break;
		case 60: //PIR光照度传感器
			name = MyApp.getApp().getResources()
					.getString(R.string.device_pir_light);
			break;
		case 65:
		case 66:
		case 69:
			name = MyApp.getApp().getResources()
					.getString(R.string.controller);
			break;
		case 67:
		case 68:
			name = MyApp.getApp().getResources()
					.getString(R.string.device_wall);
			break;
		case 72:
			name = MyApp.getApp().getResources()
					.getString(R.string.waterLeak_sensor);
			break;
		case 100:
			name = MyApp.getApp().getResources().getString(R.string.smoke);
			break;
		default:
			break;
		}
		return name;
	}

	/**
	 * 通过wallId找到面板
	 */
	public WallDevice inWallIdGetDevice(int wallId) {
		// The loop has no break, so when several panels share a wallId the last one in list order
		// wins; null means none matched.
		WallDevice winWallDevice = null;
		ArrayList<Device> devices = DeviceManage.getInstance().getDevices();
		for (Device device : devices) {
			if (device instanceof WallDevice) {
				if (((WallDevice) device).getWallId() == wallId) {
					winWallDevice = (WallDevice) device;
				}
			}
		}
		return winWallDevice;
	}

	public void addDevice(Device device, boolean isNotice) {
		Log.e("", "---->>>---" + device.getName());
		// An entry with the same address is dropped first, so the new object replaces it in the
		// map.
		if (deviceMap.get(device.getIp()) != null) {
			deviceMap.remove(device.getIp());
		}

		Icon icon;
		// Sensors (pType 3) get their icon from the device itself; all others look it up by the
		// image name decoded from the packet.
		if (device.getpType() == 3)
			icon = IconManage.getInstance().getDeviceIcon(device);
		else
			icon = IconManage.getInstance().getIconByName(device.getImage(),
					device);
		device.setIcon(icon);

		Icon iconHome = null;
		// Sensors get no home icon, so setIconHome receives null for them.
		if (device.getpType() != 3) {
			iconHome = IconManage.getInstance().getIconHomeByName(
					device.getImage(), device);
		}
		device.setIconHome(iconHome);
		deviceMap.put(device.getIp(), device);

		// Removing an equal entry before adding keeps one copy per device in the list.
		if (deviceLit.contains(device)) {
			deviceLit.remove(device);
		}
		deviceLit.add(device);
		// Sorted after every insert, so the bulk addDevice sorts once per device.
		Collections.sort(deviceLit);

		// The bulk overload passes false and sends one broadcast at the end instead.
		if (isNotice) {
			noticeAllDeviceUpdata(device);
		}
	}

	public void getIcon() {
	}
	
	/**
	 * Only inserts devices that the list does not already contain; an existing entry is left as it
	 * is and gets no new icons.
	 */
	public void updateDevice(Device device, boolean isNotify){
		if (!deviceLit.contains(device)) {
			deviceMap.put(device.getIp(), device);

			deviceLit.add(device);
			Collections.sort(deviceLit);
		}
		if (isNotify) {
			noticeAllDeviceUpdata(device);
		}
	}

	public void addDevice(Device[] re_devices) {
		for (Device device : re_devices) {
			addDevice(device, false);
		}
		// A null device sends the broadcast without an address, i.e. a refresh of everything.
		noticeAllDeviceUpdata(null);
		// The stored "UpdateType" value is compared with each device address string; on the first
		// match that device's name is saved as "UpdateName".
		String updateType = MyApp.getApp().readOTAString("UpdateType");
		if (!TextUtils.isEmpty(updateType) && deviceLit.size() > 0) {
			for (Device device : deviceLit) {
				if (device.getIp().toString().equals(updateType)) {
					MyApp.getApp().writeOTAString("UpdateName",
							device.getName());
					break;
				}
			}
		}
	}

	public ArrayList<Device> getDevices() {
		Log("getDevices");
		// Side effect: with no selected gateway the registry is emptied, so every caller gets an
		// empty list.
		if (MyApp.getApp().getSelectGw() == null) {
			clearData();
		}
		return deviceLit;
	}

	public ArrayList<Device> inTypeGetDevice(ArrayList<Byte> type) {
		ArrayList<Device> resultDevice = new ArrayList<Device>();
		for (Device device : getDevices()) {
			// The byte type is boxed to Byte for contains, so the list must hold Byte values.
			if (type.contains(device.getType())) {
				resultDevice.add(device);
			}
		}
		return resultDevice;
	}

	public ArrayList<Device> inTypeGetDevice(byte type) {
		ArrayList<Device> resultDevice = new ArrayList<Device>();
		for (Device device : getDevices()) {
			if (type == device.getType()) {
				resultDevice.add(device);
			}
		}
		return resultDevice;
	}

	/**
	 * 更新房间内灯的本地状态
	 */
	public void ctrlRoomDevice(int roomId, byte ctrlType, int crtlValue) {
		// Only changes local state for pType 1 or 6 devices in the room: 0 closes, 1 opens, 2 sets
		// brightness D19, 3 sets colour temperature D20, 4 sets D26, and other codes change
		// nothing; it walks deviceLit directly, so the gateway check in getDevices is skipped.
		Log.e("~~~~~~~", "ctrlRoomDevice: " + roomId);
		for (int i = 0; i < deviceLit.size(); i++) {

			Device device = deviceLit.get(i);
			Log.e("=======",
					"ctrlRoomDevice: " + device.getRoomId() + "---"
							+ device.getName());
			if (device.getRoomId() == roomId) {
				if (device.getpType() == 1 || device.getpType() == 6) {
					switch (ctrlType) {
					case 0:
						device.getDeviceCtrl().setOpen(false);
						break;
					case 1:
						device.getDeviceCtrl().setOpen(true);
						break;
					case 2: // 设置亮度
						// The value is narrowed to a byte, so values above 127 wrap, e.g. 200
						// becomes -56.
						device.getDeviceCtrl().setD19((byte) crtlValue);
						break;
					case 3: // 设置色温
						device.getDeviceCtrl().setD20((short) crtlValue);
						break;
					case 4:
						device.getDeviceCtrl().setD26(crtlValue);
						break;
					}
				}
			}
		}
		noticeAllDeviceUpdata(null);
	}

	/**
	 * Room控制
	 */
	public void ctrlRoomDevice2(int roomId, byte ctrlType, int crtlValue) {
		// Takes the room's device list from RoomManage and looks up each entry again by address,
		// so the registry's own objects are changed.
		ArrayList<Device> rdevices = new ArrayList<Device>();
		rdevices = RoomManage.getInstance()
				.getRoomDetailsCrtlDeviceById(roomId, rdevices, false);
		Log.e("~~~~~~~", "ctrlRoomDevice: " + roomId);
		for (int i = 0; i < rdevices.size(); i++) {

			Device device = rdevices.get(i);
			device = this.getInstance().getDevice(device.getIp());
			Log.e("=======",
					"ctrlRoomDevice: " + device.getRoomId() + "---"
							+ device.getName());
			if (device.getRoomId() == roomId) {
				// Codes 0 to 4 skip pType 6; codes 9 to 11 act only on pType 6: 9 closes it and
				// sets D19, 10 opens it and sets D19, and 11 only sets D19.
				if (device.getpType() == 1 || device.getpType() == 6 || device.getpType() == 150) {
					switch (ctrlType) {
					case 0:
						if (device.getpType() != 6)
							device.getDeviceCtrl().setOpen(false);
						break;
					case 1:
						if (device.getpType() != 6)
							device.getDeviceCtrl().setOpen(true);
						break;
					case 2: // 设置亮度
						if (device.getpType() != 6)
							device.getDeviceCtrl().setD19((byte) crtlValue);
						break;
					case 3: // 设置色温
						if (device.getpType() != 6)
							device.getDeviceCtrl().setD20((short) crtlValue);
						break;
					case 4:
						if (device.getpType() != 6)
							device.getDeviceCtrl().setD26(crtlValue);
						break;
					case 9:
						if (device.getpType() == 6) // 矿灯亮度
						{
							device.getDeviceCtrl().setOpen(false);
							device.getDeviceCtrl().setD19((byte) crtlValue);
						}
						break;
					case 10: // 红光
						if (device.getpType() == 6) {
							device.getDeviceCtrl().setOpen(true);
							device.getDeviceCtrl().setD19((byte) crtlValue);
						}
						break;
					case 11: // 蓝光
						if (device.getpType() == 6)
							device.getDeviceCtrl().setD19((byte) crtlValue);
						break;

					default:
						break;

					}
				}
			}
		}
		noticeAllDeviceUpdata(null);
	}

	public boolean isHavTypeDevie(int ptype) {
		boolean have = false;
		ArrayList<Device> devices = getDevices();
		for (Device device : devices) {
			// Both sides are cast to byte, so only the low 8 bits are compared; e.g. 150 and -106
			// both become -106 and match.
			if ((byte) ptype == (byte) device.getpType()) {
				have = true;
				break;
			}
		}
		return have;
	}

	public boolean isHavTypeDevie2(int type) {
		boolean have = false;
		ArrayList<Device> devices = getDevices();
		for (Device device : devices) {
			// The int argument is cut to a byte before it is compared with the stored type.
			if ((byte) type == device.getType()) {
				have = true;
				break;
			}
		}
		return have;
	}

	/**
	 * 获取灯
	 */
	public ArrayList<Device> getLightDevice(ArrayList<Device> deviceList) {

		return getPtyoeDevice(1, deviceList);
	}

	/**
	 * 获取灯光和插座
	 */
	public ArrayList<Device> getSlaveSecectDevice(ArrayList<Device> deviceList) {
		// The list passed in is cleared and filled again, so whatever the caller held in it is
		// lost; null gives a new list.
		deviceList = deviceList == null ? new ArrayList<Device>() : deviceList;
		deviceList.clear();
		ArrayList<Device> devices = getDevices();
		for (Device device : devices) {
			if (device.getpType() == 1 || device.getpType() == 2
					|| device.getpType() == 6
					|| device.getpType() == 150
					|| device.getpType() == 99) {
				deviceList.add(device);
			}
		}
		return deviceList;
	}

	/**
	 * 根据设备类型获取设备
	 */
	public ArrayList<Device> getPtyoeDevice(int ptype,
			ArrayList<Device> deviceList) {
		// Same reuse rule as getSlaveSecectDevice: a non-null list is cleared and refilled.
		deviceList = deviceList == null ? new ArrayList<Device>() : deviceList;
		deviceList.clear();
		ArrayList<Device> devices = getDevices();
		for (Device device : devices) {
			if (device.getpType() == ptype) {
				deviceList.add(device);
			}
		}
		return deviceList;
	}

	public void deleteAllNest() {
		ArrayList<Device> devices = getDevices();
		for (int i = 0; i < devices.size(); i++) {
			Device device = devices.get(i);
			// Removes pType 5 devices from both collections and sends no broadcast.
			if (device.getpType() == 5) {
				deviceMap.remove(device.getIp());
				devices.remove(i);
				// Steps back after a removal so the element that moved into index i is not
				// skipped.
				i--;
			}
		}
	}

	public ArrayList<Device> getSensorDevice(ArrayList<Device> deviceList) {
		return getPtyoeDevice(3, deviceList);
	}

	/**
	 * 广播更新数据
	 */
	public void noticeAllDeviceUpdata(Device device) {
		Log("noticeAllDeviceUpdata device: " + device);
		// The address extra is added only for one device; receivers must cope with a broadcast
		// that has no address.
		Intent intent = new Intent(Constant.BROADCAST_ZIGBEE_UPDATA);
		if (device != null) {
			intent.putExtra("device-ip", device.getIp());
		}
		MyApp.getApp().sendBroadcast(intent);
	}

	public void deleteDevice(Device device) {
		// Room and scene links are removed before the device leaves the registry.
		RoomManage.getInstance().roomDelectDevice(device);
		SceneManage.getInstance().deleteDevice(device);
		// For types other than 3, 4 and 9 the device is also dropped from the slave list of every
		// wall panel.
		if (device.getType() != 4 && device.getType() != 9
				&& device.getType() != 3) {
			// Calls getDevices on each pass, so with no gateway selected the registry is emptied
			// and the loop ends.
			for (int i = 0; i < getDevices().size(); i++) {
				if (getDevices().get(i) instanceof WallDevice) {
					WallDevice wd = (WallDevice) getDevices().get(i);
					if (wd.getSlaveDevices().contains(device)) {
						wd.getSlaveDevices().remove(device);
					}
				}
			}
		}
		deviceMap.remove(device.getIp());
		deviceLit.remove(device);
		noticeAllDeviceUpdata(null);

	}

	public void deleteDevice(ByteArray ip) {
		Device device = deviceMap.get(ip);
		// Unknown addresses are ignored.
		if (device != null) {
			deleteDevice(device);
		}

	}

	/**
	 * 从数据包解析设备信息
	 */
	public static Device parseDeviceInfo(byte[] values, int offset) {
		// Reads, from offset: 16 address bytes, 1 type byte, 30 name bytes, 20 image bytes and 1
		// ctrlCode byte, which is 68 bytes in all.
		ReadBuffer buffer = new ReadBuffer(values, offset);
		byte[] ipBytes = buffer.readBytes(16);
		ByteArray ip = new ByteArray(ipBytes);
		byte type = buffer.readByte();

		Device device = DeviceManage.getInstance().getDevice(ip);
		// A registered object is reused and overwritten in place; only new type-67 devices become
		// WallDevice, and a reused object keeps its class even if the type changes.
		if (device == null) {
			switch (type) {
			case 67:
				device = new WallDevice(ip);
				break;
			default:
				device = new Device(ip);
				break;
			}
		}

		device.setIp(ip);
		device.setType(type);

		// 设备名称
		byte[] nameBytes = buffer.readBytes(30);
		try {
			// trim strips the zero padding and spaces of the fixed-width field; UTF-8 is always
			// supported by Java, so the catch is not reached.
			device.setName(new String(nameBytes, "UTF-8").trim());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if (device.getName() == null) {
			Log.e("-------", "device==========");
		} else {
			Log.e("-------", "device name:" + device.getName());
		}
		// 设备头像
		byte[] imageBytes = buffer.readBytes(20);
		try {
			device.setImage(new String(imageBytes, "UTF-8").trim());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		device.ctrlCode = buffer.readByte();
		return device;
	}

	private static void Log(String msg) {
		MyLog.e(tag, msg);
	}

	/**
	 * 场景 设备icon
	 */
	public static int getSceneDeviceIcon(byte type) {
		// Types not listed give 0, e.g. type 53 returns 0.
		int imageId = 0;
		switch (type) {
		case 102:
		case 52:
			imageId = R.drawable.pir_icon;
			break;
		case 51:
			imageId = R.drawable.ray_icon;
			break;
		case 54:
			imageId = R.drawable.nest_temp;
			break;
		case 55:
			imageId = R.drawable.hum_icon;
			break;
		case 58:
			imageId = R.drawable.pm_icon;
			break;
		case 56:
			imageId = R.drawable.door_icon;
			break;
		case 71:
			imageId = R.drawable.nest;
			break;
		default:
			break;
		}
		return imageId;
	}

}
