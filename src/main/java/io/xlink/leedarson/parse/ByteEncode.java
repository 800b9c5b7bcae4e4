/*
 * Builds the binary command payloads the app sends to a gateway, and turns them into framed byte
 * arrays for the wire. Each public encoder fills a fixed-size WriteBuffer with fields such as a
 * device address (the buffer sizes allot it 16 bytes), a type byte, zero-padded 30-byte names and
 * 20-byte image names. It then wraps the buffer in a SendTask tagged with a one-byte command code.
 * encodeByte frames a code and payload as id, code, length, payload and checksum. When logging in
 * or logged in it first encrypts the payload, then escapes 0x7e/0x7d and adds 0x7e delimiters.
 * Several encoders read global state from MyApp: gateway credentials, version code, keys and the
 * login flag.
 */
package io.xlink.leedarson.parse;

import android.util.Log;

import io.xlink.leedarson.MyApp;
import io.xlink.leedarson.bean.Device;
import io.xlink.leedarson.bean.Gateway;
import io.xlink.leedarson.bean.MasterScene;
import io.xlink.leedarson.bean.Room;
import io.xlink.leedarson.bean.SendTask;
import io.xlink.leedarson.bean.SlaveDevice;
import io.xlink.leedarson.buffer.WriteBuffer;
import io.xlink.leedarson.listener.LeedarsonPacketListener;
import io.xlink.leedarson.utils.AESUtils;
import io.xlink.leedarson.utils.XlinkUtils;
import io.xlink.wifi.sdk.util.MyLog;

import java.util.Arrays;

/**
 * 指令封装类
 */
public class ByteEncode {
	static final String TAG = "ByteEncode";

	/**
	 * 开启设备上报
	 */
	public static SendTask encodeOpenNewDevice(int opentime, int downTime, int count) {
		// Delegates with a null listener, so the task carries no packet callback.
		return encodeOpenNewDevice(opentime, downTime, count, null);
	}

	public static SendTask encodeOpenNewDevice(int opentime, int downTime, int count, LeedarsonPacketListener listener) {
		// The 5 bytes are two shorts (open time, down time) plus one count byte. Values above
		// 0xFFFF are truncated by the short casts.
		WriteBuffer writeBuffer = new WriteBuffer(5);
		writeBuffer.writeShort((short) opentime);
		writeBuffer.writeShort((short) downTime);
		writeBuffer.writeByte(count);
		SendTask task = new SendTask((byte) 6, writeBuffer);
		task.setListener(listener);
		return task;
	}

	public static SendTask queryDeviceStatus(Device device) {
		// 17 bytes: the device address (16) followed by its type byte. getDeviceStatus builds the
		// same payload under the same command code 12.
		WriteBuffer writeBuffer = new WriteBuffer(17);

		writeBuffer.writeBytes(device.getIp().getBs());
		writeBuffer.writeByte(device.getType());

		SendTask task = new SendTask((byte) 12, writeBuffer);
		return task;
	}


	public static SendTask getRoomList(int offset) {
		// 6 bytes: a constant short 1, the 0xFF 0xFF pair, then the paging offset as a short.
		WriteBuffer writeBuffer = new WriteBuffer(6);
		writeBuffer.writeShort(1);
		writeBuffer.writeByte(0xff);
		writeBuffer.writeByte(0xff);
		writeBuffer.writeShort(offset);

		SendTask task = new SendTask((byte) 86, writeBuffer);
		return task;

	}

	public static SendTask getRemoteDeviceList(int offset, int groupID) {
		// 8 bytes: a constant short 1, the group id, the 0xFF 0xFF pair and the paging offset.
		WriteBuffer writeBuffer = new WriteBuffer(8);
		writeBuffer.writeShort(1);
		writeBuffer.writeShort(groupID);
		writeBuffer.writeByte(0xff);
		writeBuffer.writeByte(0xff);
		writeBuffer.writeShort(offset);

		SendTask task = new SendTask((byte) 93, writeBuffer);
		return task;

	}

	public static SendTask setSceneDeviceCtrl(int sceneId, int slaveId, SlaveDevice mSlaveDevice, byte[] crtls) {
		// Header is sceneId(2) + slaveId(2) + address(16) + type(1) = 21 bytes, so the 37-byte
		// size leaves 16 bytes for crtls.
		WriteBuffer writeBuffer = new WriteBuffer(37);
		writeBuffer.writeShort(sceneId);
		writeBuffer.writeShort(slaveId);
		writeBuffer.writeBytes(mSlaveDevice.getIp().getBs());
		writeBuffer.writeByte(mSlaveDevice.getType());
		writeBuffer.writeBytes(crtls);

		SendTask task = new SendTask((byte) 28, writeBuffer);
		return task;
	}

	public static SendTask encodeGetRandomKey() {

		// The payload is 64 zero bytes. Only the command code 102 distinguishes this request.
		WriteBuffer writeBuffer = new WriteBuffer(64);
		byte[] data = new byte[64];
		writeBuffer.writeBytes(data);
		Log.e("test", "encodeGetRandomKey" + data);

		SendTask task = new SendTask((byte) 102, writeBuffer);
		return task;

	}

	public static SendTask encodeLoginGateway() {

		// Layout: two bytes of 1, a short 1, a 30-byte zero-padded user name, then the lowercased
		// MD5 string of the password. 66 - 34 leaves 32 bytes for that string.
		WriteBuffer writeBuffer = new WriteBuffer(66);
		writeBuffer.writeByte(1);
		writeBuffer.writeByte(1);
		writeBuffer.writeShort(1);
		byte[] user = new byte[30];
		Arrays.fill(user, (byte) 0);
		// Copies userGateway.length() bytes into the 30-byte field, so a user name longer than 30
		// characters makes arraycopy throw.
		System.arraycopy(MyApp.userGateway.getBytes(), 0, user, 0, MyApp.userGateway.length());
		writeBuffer.writeBytes(user);

		byte[] pawd = XlinkUtils.MD5(MyApp.pwdGateway).toLowerCase().getBytes();
		writeBuffer.writeBytes(pawd);

		// Command code 96 is the one encodeByte special-cases, encrypting this payload with
		// MyApp.randomKey instead of CommKey.
		SendTask task = new SendTask((byte) 96, writeBuffer);
		return task;

	}

	public static SendTask encodeGetDeviceList(int deviceSum, int offset) {

		WriteBuffer writeBuffer = new WriteBuffer(6);
		// The first short is the app's versionCode, shared with encodeGetDeviceStatus,
		// encodeDeviceOTA and getShortcutList.
		writeBuffer.writeShort(MyApp.getApp().versionCode);
		// A deviceSum of 0 is sent as the byte pair 1,1 here. encodeGetDeviceStatus and
		// encodeDeviceOTA send 0xFF,0xFF for the same case.
		if (deviceSum == 0) {
			writeBuffer.writeByte(1);
			writeBuffer.writeByte(1);
		} else {
			writeBuffer.writeShort(deviceSum);
		}
		writeBuffer.writeShort(offset);

		SendTask task = new SendTask((byte) 81, writeBuffer);
		return task;

	}

	public static SendTask encodeUpdateDeviceInfo(Device device, String name, String image, int ctrlCode) {
		// 68 = address(16) + type(1) + name(30) + image(20) + ctrlCode(1).
		WriteBuffer writeBuffer = new WriteBuffer(68);

		writeBuffer.writeBytes(device.getIp().getBs());
		writeBuffer.writeByte(device.getType());
		// Uses the platform default charset. Truncation is by byte, so a name of 40 bytes keeps
		// only the first 30, and a multi-byte character at the cut may be split. Shorter names
		// stay zero-padded.
		byte[] oldName = name.getBytes();
		byte[] bsName = new byte[30];
		for (int i = 0; i < oldName.length && i <= 29; i++) {
			bsName[i] = oldName[i];
		}
		writeBuffer.writeBytes(bsName);

		// Same rule for the image name: at most 20 bytes copied, the rest left zero.
		byte[] bsImage = new byte[20];
		byte[] oldImage = image.getBytes();
		for (int i = 0; i < oldImage.length && i <= 19; i++) {
			bsImage[i] = oldImage[i];
		}
		writeBuffer.writeBytes(bsImage);

		// ctrlCode fills the last byte. The name-update variants below put 0xff here instead.
		writeBuffer.writeByte(ctrlCode);
		SendTask task = new SendTask((byte) 2, writeBuffer);
		return task;
	}

	public static SendTask encodeUpdateRemoteName(Device device, String name, String image) {
		// Same 68-byte layout and command code 2 as encodeUpdateDeviceInfo, with the trailing
		// control byte fixed at 0xff.
		WriteBuffer writeBuffer = new WriteBuffer(68);

		writeBuffer.writeBytes(device.getIp().getBs());
		writeBuffer.writeByte(device.getType());
		byte[] oldName = name.getBytes();
		byte[] bsName = new byte[30];
		for (int i = 0; i < oldName.length && i <= 29; i++) {
			bsName[i] = oldName[i];
		}
		writeBuffer.writeBytes(bsName);

		byte[] bsImage = new byte[20];
		byte[] oldImage = image.getBytes();
		for (int i = 0; i < oldImage.length && i <= 19; i++) {
			bsImage[i] = oldImage[i];
		}
		writeBuffer.writeBytes(bsImage);

		writeBuffer.writeByte(0xff);
		SendTask task = new SendTask((byte) 2, writeBuffer);
		return task;
	}

	public static SendTask encodeUpdateWaterleakName(Device device, String name, String image) {
		// Same layout and trailing 0xff as encodeUpdateRemoteName, producing an identical payload
		// for the same inputs.
		WriteBuffer writeBuffer = new WriteBuffer(68);

		writeBuffer.writeBytes(device.getIp().getBs());
		writeBuffer.writeByte(device.getType());
		byte[] oldName = name.getBytes();
		byte[] bsName = new byte[30];
		for (int i = 0; i < oldName.length && i <= 29; i++) {
			bsName[i] = oldName[i];
		}
		writeBuffer.writeBytes(bsName);

		byte[] bsImage = new byte[20];
		byte[] oldImage = image.getBytes();
		for (int i = 0; i < oldImage.length && i <= 19; i++) {
			bsImage[i] = oldImage[i];
		}
		writeBuffer.writeBytes(bsImage);

		writeBuffer.writeByte(0xff);
		SendTask task = new SendTask((byte) 2, writeBuffer);
		return task;
	}

	public static SendTask encodeSensorSetting(Device device, int alarmDuration, boolean lightSwitch, boolean voiceSwitch, int volumeSize) {
		// 23 = address(16) + type(1) + cType(1) + a constant 1 byte + the 4-byte cValue.
		WriteBuffer writeBuffer = new WriteBuffer(23);
		writeBuffer.writeBytes(device.getIp().getBs());
		writeBuffer.writeByte(device.getType());


		byte cType = 0;

		// cType packs volumeSize in the low bits, lightSwitch at bit 2 and 0x30 for voice. For
		// example, volume 2 with light and voice on gives 2 | 4 | 0x30 = 0x36.
		int a = (lightSwitch ? 1 : 0) << 2;
		cType = (byte) volumeSize;
		cType = (byte) (a | cType);
		if (voiceSwitch) {
			cType |= 0x30;
		}
		int cValue = 0;
		// cValue keeps 0x2801 in its low 16 bits and alarmDuration in the high 16 bits. A duration
		// of 30 gives 0x001E2801.
		cValue = 0x2800 | 1;
		cValue = cValue | (alarmDuration << 16);
		writeBuffer.writeByte(cType);
		writeBuffer.writeByte((byte) 1);
		writeBuffer.writeInt(cValue);
		SendTask task = new SendTask((byte) -96, writeBuffer);
		Log("设置Siren信息：" + writeBuffer.toString());
		return task;
	}

	public static SendTask encodeWaterLeakSetting(Device device) {
		// 25 = address(16) + type(1) + D19(1) + D24 low byte(1) + two shorts from D26 + trailing
		// 0xFFFF.
		WriteBuffer writeBuffer = new WriteBuffer(25);
		writeBuffer.writeBytes(device.getIp().getBs());
		writeBuffer.writeByte(device.getType());

		writeBuffer.writeByte(device.getD19());
		writeBuffer.writeByte(device.getD24() & 0xFF);
		// D26 is split into its high and low 16-bit halves. For example 0x00010002 is written as
		// 0x0001 then 0x0002.
		writeBuffer.writeShort((device.getD26() >> 16) & 0xFFFF);
		writeBuffer.writeShort(device.getD26() & 0xFFFF);
		writeBuffer.writeShort(0xFFFF);
		SendTask task = new SendTask((byte) -96, writeBuffer);
		Log("设置水浸传感器信息：" + writeBuffer.toString());
		return task;
	}

	public static SendTask encodeSelectWarnMode(Device device, String name, int ctrlCode) {

		// Reuses the 68-byte update layout and command code 2, but the 20-byte image field is left
		// as all zeros.
		WriteBuffer writeBuffer = new WriteBuffer(68);

		writeBuffer.writeBytes(device.getIp().getBs());
		writeBuffer.writeByte(device.getType());
		byte[] oldName = name.getBytes();
		byte[] bsName = new byte[30];
		for (int i = 0; i < oldName.length && i <= 29; i++) {
			bsName[i] = oldName[i];
		}
		writeBuffer.writeBytes(bsName);

		byte[] bsImage = new byte[20];
		writeBuffer.writeBytes(bsImage);

		writeBuffer.writeByte(ctrlCode);
		SendTask task = new SendTask((byte) 2, writeBuffer);
		return task;
	}

	public static SendTask delectRoomDevice(Room room, Device device) {

		// 19 = roomId(2) + address(16) + type(1). delectRemoteDevice sends the same shape with a
		// group id under the same code 53.
		WriteBuffer writeBuffer = new WriteBuffer(19);
		writeBuffer.writeShort(room.getRoomId());
		writeBuffer.writeBytes(device.getIp().getBs());
		writeBuffer.writeByte(device.getType());

		SendTask task = new SendTask((byte) 53, writeBuffer);
		return task;
	}

	public static SendTask delectRemoteDevice(int groupID, Device device) {

		WriteBuffer writeBuffer = new WriteBuffer(19);
		writeBuffer.writeShort(groupID);
		writeBuffer.writeBytes(device.getIp().getBs());
		writeBuffer.writeByte(device.getType());

		SendTask task = new SendTask((byte) 53, writeBuffer);
		return task;
	}

	public static SendTask AddMasterScene(String name, String image, boolean isOpen, int notifyType) {

		// 52 = name(30) + image(20) + isOpen flag(1) + notifyType(1), with no scene id because the
		// scene is new.
		WriteBuffer writeBuffer = new WriteBuffer(52);
		byte[] bsName = new byte[30];
		byte[] bsImage = new byte[20];
		byte[] oldName = name.getBytes();
		byte[] oldImage = image.getBytes();
		for (int i = 0; i < oldName.length && i <= 29; i++) {
			bsName[i] = oldName[i];
		}
		// This loop stops at index 18, so at most 19 image bytes are copied and the last of the 20
		// stays zero.
		for (int i = 0; i < oldImage.length && i < 19; i++) {
			bsImage[i] = oldImage[i];
		}

		writeBuffer.writeBytes(bsName);
		writeBuffer.writeBytes(bsImage);

		writeBuffer.writeBoolean(isOpen);
		writeBuffer.writeByte(notifyType);
		SendTask task = new SendTask((byte) 16, writeBuffer);
		return task;
	}

	public static SendTask updateMasterScene(MasterScene masterScene, String name, String image, byte noticeType, boolean isOpen) {

		// 54 = sceneId(2) + name(30) + image(20) + isOpen(1) + noticeType(1).
		WriteBuffer writeBuffer = new WriteBuffer(54);
		byte[] bsName = new byte[30];
		byte[] bsImage = new byte[20];
		byte[] oldName = name.getBytes();
		byte[] oldImage = image.getBytes();
		for (int i = 0; i < oldName.length && i <= 29; i++) {
			bsName[i] = oldName[i];
		}
		for (int i = 0; i < oldImage.length && i <= 19; i++) {
			bsImage[i] = oldImage[i];
		}

		writeBuffer.writeShort(masterScene.getSceneId());
		writeBuffer.writeBytes(bsName);
		writeBuffer.writeBytes(bsImage);

		writeBuffer.writeBoolean(isOpen);
		writeBuffer.writeByte(noticeType);
		SendTask task = new SendTask((byte) 17, writeBuffer);
		return task;
	}

	public static SendTask encodeUpdateRoomInfo(Room room, String name, String image) {

		// 52 = roomId(2) + name(30) + image(20).
		WriteBuffer writeBuffer = new WriteBuffer(52);
		writeBuffer.writeShort(room.getRoomId());
		byte[] bsName = new byte[30];
		byte[] bsImage = new byte[20];
		byte[] oldName = name.getBytes();
		byte[] oldImage = image.getBytes();
		for (int i = 0; i < oldName.length && i <= 29; i++) {
			bsName[i] = oldName[i];
		}
		for (int i = 0; i < oldImage.length && i <= 19; i++) {
			bsImage[i] = oldImage[i];
		}
		writeBuffer.writeBytes(bsName);
		writeBuffer.writeBytes(bsImage);

		SendTask task = new SendTask((byte) 49, writeBuffer);
		return task;
	}

	public static SendTask encodeGetDeviceStatus(int deviceSum, int offset) {

		// Same shape as encodeGetDeviceList, but a zero deviceSum becomes 0xFF 0xFF, and the
		// command code is 82.
		WriteBuffer writeBuffer = new WriteBuffer(6);
		writeBuffer.writeShort(MyApp.getApp().versionCode);
		if (deviceSum == 0) {
			writeBuffer.writeByte(0xFF);
			writeBuffer.writeByte(0xFF);
		} else {
			writeBuffer.writeShort(deviceSum);
		}
		writeBuffer.writeShort(offset);

		SendTask task = new SendTask((byte) 82, writeBuffer);
		return task;

	}

	public static SendTask getDeviceStatus(Device device) {
		WriteBuffer writeBuffer = new WriteBuffer(17);

		writeBuffer.writeBytes(device.getIp().getBs());
		writeBuffer.writeByte(device.getType());

		SendTask task = new SendTask((byte) 12, writeBuffer);
		return task;
	}

	public static SendTask encodeCtrlDevice(Device device, int ctrlType, int value) {

		// 22 = address(16) + type(1) + ctrlType(1) + 4-byte value.
		WriteBuffer writeBuffer = new WriteBuffer(22);
		writeBuffer.writeBytes(device.getIp().getBs());
		writeBuffer.writeByte(device.getType());

		writeBuffer.writeByte(ctrlType);
		writeBuffer.writeInt(value);

		SendTask task = new SendTask((byte) 15, writeBuffer);
		return task;

	}

	public static SendTask encodeGWstopUpdate() {

		WriteBuffer writeBuffer = new WriteBuffer(1);
		writeBuffer.writeByte(1);
		SendTask task = new SendTask((byte) -99, writeBuffer);
		return task;

	}

	public static SendTask encodeDeviceToRemote(Device device, int groupID) {
		// 19 = groupID(2) + address(16) + type(1). It is sent under command code 51, the same as
		// addRoomDevice with a room id.
		WriteBuffer writeBuffer = new WriteBuffer(19);
		writeBuffer.writeShort(groupID);
		writeBuffer.writeBytes(device.getIp().getBs());
		writeBuffer.writeByte(device.getType());

		SendTask sendTask = new SendTask((byte) 51, writeBuffer);
		return sendTask;
	}

	/**
	 * 升级网关固件，firmware 传0xFE，否则（zigbee）传0xFD
	 */
	public static SendTask encodeGWOTAFile(Gateway gateway, byte[] fileurl, String type) {
		// 273 = 16-byte MAC field + selector byte + length byte + up to 255 URL bytes.
		WriteBuffer writeBuffer = new WriteBuffer(273);
		writeBuffer.writeBytes(gateway.getMacAddress().getBytes());

		// Subsequent writes go from index 16, so the selector sits after the 16-byte MAC field.
		writeBuffer.setDataIndex(16);

		if ("firmware".equals(type)) {
			writeBuffer.writeByte(254);
		} else {
			// zigbee
			writeBuffer.writeByte(253);
		}
		// The length is a single byte, so a URL must be at most 255 bytes to be described
		// correctly and fit the buffer.
		writeBuffer.writeByte(fileurl.length);
		writeBuffer.writeBytes(fileurl);

		// (byte) 145 is -111, the same command byte encodeStartOTA uses.
		SendTask sendTask = new SendTask((byte) 145, writeBuffer);

		return sendTask;
	}

	/**
	 * 启动设备固件升级
	 */
	public static SendTask encodeDeviceOTAFile(Device device, byte[] fileurl, String type) {
		// Same frame shape as encodeGWOTAFile, but the 16-byte field holds the device address and
		// the selector byte is the device type.
		WriteBuffer writeBuffer = new WriteBuffer(273);
		writeBuffer.writeBytes(device.getIp().getBs());

		writeBuffer.setDataIndex(16);

		writeBuffer.writeByte(device.getType());
		writeBuffer.writeByte(fileurl.length);
		writeBuffer.writeBytes(fileurl);

		SendTask sendTask = new SendTask((byte) 145, writeBuffer);

		return sendTask;
	}

	/**
	 * 查询网关固件信息
	 */
	public static SendTask encodeGatewayFiremwareInfo() {
		WriteBuffer writeBuffer = new WriteBuffer(1);
		writeBuffer.writeByte(1);
		SendTask task = new SendTask((byte) 71, writeBuffer);
		return task;
	}

	/**
	 * 网关升级
	 * 
	 * @param gateway
	 */

	public static SendTask encodeGatewayOTA(Gateway gateway) {
		// 17 = 16-byte MAC field + one selector byte: 254 (0xFE) for firmware here, 253 (0xFD) for
		// the coordinator in the next method.
		WriteBuffer writeBuffer = new WriteBuffer(17);
		byte[] address = gateway.getMacAddress().getBytes();
		writeBuffer.writeBytes(address);
		writeBuffer.setDataIndex(16);
		writeBuffer.writeByte(254);

		Log("发送的WriteBuffer:" + XlinkUtils.getHexBinString(writeBuffer.array()));
		SendTask task = new SendTask((byte) -112, writeBuffer);
		return task;
	}

	/**
	 * zigbee
	 * 
	 * @param gateway
	 */

	public static SendTask encodeGatewayCoordinatorOTA(Gateway gateway) {
		// Identical to encodeGatewayOTA except for the selector byte 253.
		WriteBuffer writeBuffer = new WriteBuffer(17);
		writeBuffer.writeBytes(gateway.getMacAddress().getBytes());
		writeBuffer.setDataIndex(16);
		writeBuffer.writeByte(253);

		Log("发送的zigbee_WriteBuffer:" + XlinkUtils.getHexBinString(writeBuffer.array()));
		SendTask task = new SendTask((byte) -112, writeBuffer);
		return task;
	}

	/**
	 * 查询设备固件下载进度
	 */
	public static SendTask encodeDeviceFirmwareDownloadProgress() {
		// The one zero byte is the whole payload. Only the command code -110 distinguishes this
		// query.
		WriteBuffer writeBuffer = new WriteBuffer(1);
		writeBuffer.writeByte(0);

		SendTask task = new SendTask((byte) -110, writeBuffer);
		return task;
	}

	/**
	 * 查询设备升级升级状态
	 */
	public static SendTask encodeDeviceFirmwareUpgradeProgress() {
		WriteBuffer writeBuffer = new WriteBuffer(1);
		writeBuffer.writeByte(0);

		SendTask task = new SendTask((byte) -109, writeBuffer);
		return task;
	}

	/**
	 * 重置OTA
	 */
	public static SendTask encodeOTAGatewayUpdateReset() {
		WriteBuffer writeBuffer = new WriteBuffer(1);
		writeBuffer.writeByte(0);

		SendTask task = new SendTask((byte) -108, writeBuffer);
		return task;
	}

	/**
	 * 请求网关升级状态
	 */
	public static SendTask encodeDeviceUpdateStateNotifacation() {
		WriteBuffer writeBuffer = new WriteBuffer(1);
		writeBuffer.writeByte(0);

		SendTask task = new SendTask((byte) -107, writeBuffer);
		return task;
	}

	/**
	 * 查询设备是否需要升级信息
	 */
	public static SendTask encodeDeviceOTA(int deviceSum, int offset) {
		// Same shape as encodeGetDeviceStatus: versionCode, deviceSum or 0xFFFF when zero, then
		// offset, under command code 94.
		WriteBuffer writeBuffer = new WriteBuffer(6);
		writeBuffer.writeShort(MyApp.getApp().versionCode);
		if (deviceSum == 0) {
			writeBuffer.writeByte(0xFF);
			writeBuffer.writeByte(0xFF);
		} else {
			writeBuffer.writeShort(deviceSum);
		}
		writeBuffer.writeShort(offset);

		SendTask task = new SendTask((byte) 94, writeBuffer);
		return task;
	}

	/**
	 * 获取设备升级信息
	 */
	public static SendTask encodeDeviceUpgradeInfo() {
		WriteBuffer writeBuffer = new WriteBuffer(1);

		writeBuffer.writeByte(0);
		SendTask task = new SendTask((byte) 95, writeBuffer);
		return task;
	}

	/**
	 * 设备升级
	 * 
	 * @param device
	 * @param fileurl
	 */
	public static SendTask encodeStartOTA(Device device, byte[] fileurl) {
		// Writes address(16) + pType byte + length byte + URL. It uses getpType rather than
		// getType, unlike the other device encoders.
		WriteBuffer writeBuffer = new WriteBuffer(274);
		writeBuffer.writeBytes(device.getIp().getBs());
		writeBuffer.writeByte(device.getpType());
		writeBuffer.writeByte(fileurl.length);
		writeBuffer.writeBytes(fileurl);
		SendTask task = new SendTask((byte) -111, writeBuffer);
		return task;
	}

	/**
	 * 组控
	 * 
	 * @param roomid
	 * @param ctrlType
	 * @param ctrlValue
	 */
	public static SendTask ctrlRoomDevice(short roomid, int ctrlType, int ctrlValue) {

		// 7 = room id(2) + ctrlType(1) + 4-byte value.
		WriteBuffer writeBuffer = new WriteBuffer(7);
		// Room id 0 is sent as 0xFFFF instead of 0.
		if (roomid == 0) {
			writeBuffer.writeByte(0xff);
			writeBuffer.writeByte(0xff);
		} else {
			writeBuffer.writeShort(roomid);
		}

		writeBuffer.writeByte(ctrlType);
		writeBuffer.writeInt(ctrlValue);

		SendTask task = new SendTask((byte) 54, writeBuffer);
		return task;

	}

	public static SendTask ctrlRemoteDevice(short groupID, int ctrlType, int ctrlValue) {

		WriteBuffer writeBuffer = new WriteBuffer(7);
		// Group id 0 is mapped to 0xFFFF in the same way as ctrlRoomDevice, under the same command
		// code 54.
		if (groupID == 0) {
			writeBuffer.writeByte(0xff);
			writeBuffer.writeByte(0xff);
		} else {
			writeBuffer.writeShort(groupID);
		}

		writeBuffer.writeByte(ctrlType);
		writeBuffer.writeInt(ctrlValue);

		SendTask task = new SendTask((byte) 54, writeBuffer);
		return task;
	}

	// ******************************Write**************************************//
	public static SendTask deleteDevice(Device device) {
		// Only the 16-byte address is sent, with no type byte.
		WriteBuffer writeBuffer = new WriteBuffer(16);
		writeBuffer.writeBytes(device.getIp().getBs());

		SendTask task = new SendTask((byte) 4, writeBuffer);
		return task;
	}

	public static SendTask deleteRoom(Room room) {
		WriteBuffer writeBuffer = new WriteBuffer(2);
		writeBuffer.writeShort(room.getRoomId());

		SendTask task = new SendTask((byte) 50, writeBuffer);
		return task;
	}

	public static SendTask addRoom(String name, String image) {

		// 50 = name(30) + image(20), with no id because the room is new.
		WriteBuffer writeBuffer = new WriteBuffer(50);
		byte[] bsName = new byte[30];
		byte[] bsImage = new byte[20];
		byte[] oldName = name.getBytes();
		byte[] oldImage = image.getBytes();
		for (int i = 0; i < oldName.length && i <= 29; i++) {
			bsName[i] = oldName[i];
		}
		for (int i = 0; i < oldImage.length && i <= 19; i++) {
			bsImage[i] = oldImage[i];
		}
		writeBuffer.writeBytes(bsName);
		writeBuffer.writeBytes(bsImage);

		SendTask task = new SendTask((byte) 48, writeBuffer);
		return task;
	}

	public static SendTask addRoomDevice(Device device, Room room) {

		WriteBuffer writeBuffer = new WriteBuffer(19);
		writeBuffer.writeShort(room.getRoomId());
		writeBuffer.writeBytes(device.getIp().getBs());
		writeBuffer.writeByte(device.getType());

		SendTask task = new SendTask((byte) 51, writeBuffer);
		return task;
	}

	public static SendTask updateRoomDevice(Device device, Room formRoom, Room toRoom) {
		// 21 = source room id(2) + target room id(2) + address(16) + type(1).
		WriteBuffer writeBuffer = new WriteBuffer(21);
		writeBuffer.writeShort(formRoom.getRoomId());
		writeBuffer.writeShort(toRoom.getRoomId());
		writeBuffer.writeBytes(device.getIp().getBs());
		writeBuffer.writeByte(device.getType());

		SendTask task = new SendTask((byte) 52, writeBuffer);
		return task;
	}

	public static SendTask deviceSelect(Device device, int time) {
		// 18 = address(16) + type(1) + one time byte, so time values above 255 keep only their low
		// byte.
		WriteBuffer writeBuffer = new WriteBuffer(18);
		writeBuffer.writeBytes(device.getIp().getBs());
		writeBuffer.writeByte(device.getType());
		writeBuffer.writeByte(time);

		SendTask task = new SendTask((byte) 5, writeBuffer);
		return task;
	}

	public static SendTask getShortcutList() {

		WriteBuffer writeBuffer = new WriteBuffer(6);
		// The request always asks from offset 0, with 0xFF 0xFF in the count slot.
		writeBuffer.writeShort(MyApp.getApp().versionCode);
		writeBuffer.writeByte(0xff);
		writeBuffer.writeByte(0xff);

		writeBuffer.writeShort(0);

		SendTask task = new SendTask((byte) 83, writeBuffer);
		return task;
	}

	/**
	 * Private overload of the public encodeLoginGateway name. It encrypts a login payload with
	 * MyApp.randomKey.
	 */
	private static byte[] encodeLoginGateway(byte[] data) {
		return AESUtils.encrypt(data, MyApp.randomKey);
	}

	/**
	 * Encrypts a payload with MyApp.CommKey. encodeByte calls it for every command once
	 * MyApp.isLoginGateway is true.
	 */
	private static byte[] encodeData(byte[] data) {
		return AESUtils.encrypt(data, MyApp.CommKey);
	}

	/**
	 * The frame before escaping is msgId(4), cCode(1), length(2), payload and a checksum byte. The
	 * length field and checksum are computed over the plaintext payload, and are kept as is when
	 * the payload is then replaced by its encrypted form.
	 */
	public static byte[] encodeByte(byte cCode, byte[] bs, int msgId) {
		byte[] len = XlinkUtils.shortToByteArray((short) bs.length);
		byte[] newbs = new byte[bs.length + 8];
		byte[] msgByte = XlinkUtils.intToByteArray(msgId);
		newbs[0] = msgByte[0];
		newbs[1] = msgByte[1];
		newbs[2] = msgByte[2];
		newbs[3] = msgByte[3];
		// Summing signed bytes into an int still gives the right low 8 bits. For example, payload
		// bytes 0x01 and 0xFF add to 1 + (-1) = 0, matching (0x01 + 0xFF) & 0xFF = 0x00.
		int sum = 0;
		newbs[4] = cCode;
		newbs[5] = len[0];
		newbs[6] = len[1];

		for (int i = 0; i < bs.length; i++) {
			newbs[i + 7] = bs[i];
			sum += bs[i];
		}
		sum += cCode;
		sum += len[0];
		sum += len[1];
		sum += msgByte[0];
		sum += msgByte[1];
		sum += msgByte[2];
		sum += msgByte[3];
		newbs[newbs.length - 1] = (byte) sum;// 最后一位为前面所有位相加后的最低8位
		// Login (code 96) is always encrypted with the random key. Other codes are encrypted with
		// CommKey only after login; before that they go out in plain form.
		if (cCode == 96) {
			byte[] data = new byte[newbs.length - 8];
			// Extracts the payload between the 7-byte header and the checksum. The encrypted
			// result may differ in length, so a new array is built around it.
			System.arraycopy(newbs, 7, data, 0, newbs.length - 8);
			byte[] enlogin = encodeLoginGateway(data);
			byte[] endata = new byte[enlogin.length + 8];
			System.arraycopy(newbs, 0, endata, 0, 7);
			System.arraycopy(enlogin, 0, endata, 7, enlogin.length);
			System.arraycopy(newbs, newbs.length - 1, endata, endata.length - 1, 1);
			newbs = endata;

		} else if (MyApp.isLoginGateway) {
			byte[] data = new byte[newbs.length - 8];
			System.arraycopy(newbs, 7, data, 0, newbs.length - 8);
			byte[] enlogin = encodeData(data);
			byte[] endata = new byte[enlogin.length + 8];
			System.arraycopy(newbs, 0, endata, 0, 7);
			System.arraycopy(enlogin, 0, endata, 7, enlogin.length);
			System.arraycopy(newbs, newbs.length - 1, endata, endata.length - 1, 1);
			newbs = endata;
		}

		// Escaping runs after encryption and checksum, so any 0x7e or 0x7d in the encrypted body
		// or header is escaped too. Only the two added 0x7e bytes mark frame bounds.
		newbs = encodeTranslationBytes2(newbs);
		byte[] setHeadbs = new byte[newbs.length + 2];
		setHeadbs[0] = 0x7e;
		for (int i = 0; i < newbs.length; i++) {
			setHeadbs[i + 1] = newbs[i];
		}
		setHeadbs[setHeadbs.length - 1] = 0x7e;
		return setHeadbs;
	}

	private static void Log(String text) {
		// Routes this class's debug text through MyLog at error level under TAG.
		MyLog.e(TAG, text);
	}

	/**
	 * Builds the same frame as encodeByte but never encrypts. The id field is built from the
	 * constant 0xff.
	 */
	public static byte[] encodeByteNoEncrypt(byte cCode, byte[] bs, int msgId) {
		byte[] len = XlinkUtils.shortToByteArray((short) bs.length);
		byte[] newbs = new byte[bs.length + 8];
		byte[] msgByte = XlinkUtils.intToByteArray(0xff);
		newbs[0] = msgByte[0];
		newbs[1] = msgByte[1];
		newbs[2] = msgByte[2];
		newbs[3] = msgByte[3];
		int sum = 0;
		newbs[4] = cCode;
		newbs[5] = len[0];
		newbs[6] = len[1];

		for (int i = 0; i < bs.length; i++) {
			newbs[i + 7] = bs[i];
			sum += bs[i];
		}
		sum += cCode;
		sum += len[0];
		sum += len[1];
		sum += msgByte[0];
		sum += msgByte[1];
		sum += msgByte[2];
		sum += msgByte[3];
		newbs[newbs.length - 1] = (byte) sum;// 最后一位为前面所有位相加后的最低8位

		newbs = encodeTranslationBytes2(newbs);
		byte[] setHeadbs = new byte[newbs.length + 2];
		setHeadbs[0] = 0x7e;
		for (int i = 0; i < newbs.length; i++) {
			setHeadbs[i + 1] = newbs[i];
		}
		setHeadbs[setHeadbs.length - 1] = 0x7e;
		return setHeadbs;
	}

	@Deprecated
	public static byte[] encodeTranslationBytes(byte[] bs) {
		long lastTime = System.currentTimeMillis();
		Log("开始时间" + lastTime);
		Log("原数据:" + XlinkUtils.getHexBinString(bs));
		int offset = 0;
		byte[] cloneBs = new byte[bs.length * 2];
		System.arraycopy(bs, 0, cloneBs, 0, bs.length);
		for (int i = 0; i < bs.length; i++) {
			if (bs[i] == 0x7e) {
				cloneBs[i + offset] = (byte) 0x7d;
				cloneBs[i + 1 + offset] = (byte) 0x5e;
				System.arraycopy(bs, i + 1, cloneBs, i + 2 + offset, bs.length - i - 1);
				offset++;
			} else if (bs[i] == 0x7d) {
				cloneBs[i + offset] = (byte) 0x7d;
				cloneBs[i + 1 + offset] = (byte) 0x5d;
				System.arraycopy(bs, i + 1, cloneBs, i + 2 + offset, bs.length - i - 1);
				offset++;
			}
		}

		Log("转译后:" + XlinkUtils.getHexBinString(cloneBs));
		byte[] newbs = new byte[bs.length + offset];
		System.arraycopy(cloneBs, 0, newbs, 0, newbs.length);
		Log("切割后:" + XlinkUtils.getHexBinString(newbs));
		Log("结束时间" + System.currentTimeMillis());
		long timeoffset = System.currentTimeMillis() - lastTime;
		Log("相差时间" + timeoffset);
		return newbs;
	}

	/**
	 * Each 0x7e becomes 0x7d 0x5e and each 0x7d becomes 0x7d 0x5d. For example, {0x12, 0x7e, 0x34}
	 * becomes {0x12, 0x7d, 0x5e, 0x34}.
	 */
	private static byte[] encodeTranslationBytes2(byte[] bs) {
		int offset = 0;
		int count = 0;
		// Twice the input length is enough, since each byte expands to at most two.
		byte[] cloneBs = new byte[bs.length * 2];
		for (int i = 0; i < bs.length; i++) {
			if (bs[i] == 0x7e) {
				cloneBs[offset] = (byte) 0x7d;
				cloneBs[offset + 1] = (byte) 0x5e;
				count++;
				offset++;
			} else if (bs[i] == 0x7d) {
				cloneBs[offset] = (byte) 0x7d;
				cloneBs[offset + 1] = (byte) 0x5d;
				count++;
				offset++;
			} else {
				cloneBs[offset] = bs[i];
			}
			offset++;
		}
		// The result length is the input length plus one per escaped byte: 3 + 1 = 4 in the
		// example above.
		byte[] newbs = new byte[bs.length + count];
		System.arraycopy(cloneBs, 0, newbs, 0, newbs.length);
		return newbs;
	}

}
