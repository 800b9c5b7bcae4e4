/*
 * Carries the outcome of a gateway request: a status code with localized text plus optional
 * payload fields such as device ip, room id, raw bytes, a version number, a string map or a slave
 * scene. Instances come only from the static factories, and the newParse overloads pick one by
 * argument shape. Setters return the same object so extra fields can be chained after creation.
 */
package io.xlink.leedarson.bean;

import android.util.Log;

import io.xlink.leedarson.MyApp;
import io.xlink.leedarson.R;
import io.xlink.leedarson.task.GetRandomKeyTask;
import io.xlink.leedarson.utils.SharedPreferencesUtil;

import java.util.Map;

public class ReceiveInfo {
	/**
	 * The named codes cover only some cases in codeErrorStr; 16 and 20 to 24 are mapped there
	 * without a constant.
	 */
	public  static final int ERROR_GW_VERSION = 0x02 , ERROR_INVALID_CONTROL_COMMANDS = 117 ;
	public  static final int ERROR_CODE_DEVICE_OFFLINE = 10;//从设备离线
	public  static final int ERROR_CODE_INVALID_CTRL_CMD = 11;//无效的控制指令
	public  static final int ERROR_CODE_INVALID_CONTENT_CMD = 12;//无效的内容指令
	public  static final int ERROR_CODE_GW_BUSY = 13;//网关忙
	public  static final int ERROR_CODE_ID_INVALID = 14;//无效ID
	public  static final int ERROR_CODE_NO_DEVICE = 17;//无设备
	public  static final int ERROR_CODE_ZIGBEE_BUSY = 19;//Zigbee忙
	public  static final int ERROR_CODE_UPDATEERROR = 30;//更新错误
	
	public int gw_version;
	public ByteArray deviceIP;
	public int code;
	public int roomId;
	public byte[] bs;
	public String codeStr;
	public PacketParse parse;
	public SlaveScene slaveScene;
	public Float versioncode;
	public Map<String, String> map;
	
	@Override
	public String toString() {
		return "" + codeStr;
	}
	
	/**
	 * The only constructor that goes through setCode, so only error and timeout results get
	 * codeStr filled.
	 */
	private ReceiveInfo(int code){
		setCode(code);
	}
	/**
	 * This constructor and the two below assign code directly and leave codeStr null, so toString
	 * on these results reads null.
	 */
	private ReceiveInfo(int code,byte[]bs,Float versioncode){
		this.versioncode = versioncode;
		this.code=code;
		this.bs = bs;
	}
	private ReceiveInfo(int code,byte[]bs){
		this.bs=bs;
		this.code=code;
	}
	private ReceiveInfo(int code,Map<String, String> map){
		this.map=map;
		this.code=code;
	}
	/**
	 * Recomputes codeStr on every call, and a code of 4 may also start a new key request inside
	 * codeErrorStr.
	 */
	public ReceiveInfo setCode(int statusCode) {
		this.code = statusCode;
		codeStr =codeErrorStr(code);
		return this;
	}
	public ReceiveInfo setRoomId(int roomId) {
		this.roomId = roomId;
		return this;
	}
	public ReceiveInfo setDeviceIP(ByteArray deviceIP) {
		this.deviceIP = deviceIP;
		return this;
	}
	
	public ReceiveInfo setSlaveScene(SlaveScene slaveScene) {
		this.slaveScene = slaveScene;
		return this;
	}
	/**
	 * Code -100 maps to the timeout text.
	 */
	public static ReceiveInfo newTimeout(){
		return newParse(-100);
	}
	public static ReceiveInfo newError(int code){
		ReceiveInfo parse = new ReceiveInfo(code);
		return parse;
	}
	public static ReceiveInfo pareVersionCode(int code,byte[] bs,Float versioncode){
		ReceiveInfo parse = new ReceiveInfo(code,bs,versioncode);
		return parse;
	}
	
	public static ReceiveInfo deviceOTAMsg(int code,byte[] bs){
		ReceiveInfo parse = new ReceiveInfo(code,bs);
		return parse;
	}
	
	public static ReceiveInfo gatewayOTAMsg(int code,Map<String, String> map){
		ReceiveInfo parse = new ReceiveInfo(code,map);
		return parse;
	}
	/**
	 * Maps a code to a message from the app's string resources. Codes without a case, and 4, use
	 * the generic text with the number; for example, 99 gives other_error filled with "99".
	 */
	private static  String codeErrorStr(int code) {
		String codeStr ="";
		switch(code){
		case -100:
			codeStr = MyApp.getApp().getString(R.string.timeout);
			break;
		case -6:
			codeStr = MyApp.getApp().getString(R.string.no_gw_device);
			break;
		case 0:
			codeStr = MyApp.getApp().getString(R.string.succeed);
			break;
		case 1:
			codeStr = MyApp.getApp().getString(R.string.server_busy);
			break;
		case 2:
			codeStr = MyApp.getApp().getString(R.string.gwVersion_low);
			break;
		case 4:
			codeStr = MyApp.getApp().getString(R.string.other_error,""+code);
			//距上次超过10秒则重新获取随机密钥并登录网关
			long time = SharedPreferencesUtil.queryLongValue("LastTime");
			// LastTime is kept in shared preferences. If it was stored at 100000 ms, a code 4 at
			// 105000 does nothing. One at 111000 stores the new time, clears the gateway login
			// flag and calls the task's run() directly.
			if(System.currentTimeMillis()-time>1000*10){
				SharedPreferencesUtil.keepShared("LastTime", System.currentTimeMillis());
				MyApp.isLoginGateway = false;
				Log.e("test", "codeErrorStr run getRandomKey");
				GetRandomKeyTask getRandomKeyTask = new GetRandomKeyTask(MyApp.getApp().getRandomKeylistener);
				getRandomKeyTask.run();
			}
			break;
		case 10:
			codeStr = MyApp.getApp().getString(R.string.device_offline);
			break;
		case 11:
			codeStr = MyApp.getApp().getString(R.string.cmd_invalid);
			break;
		case 12:
			codeStr = MyApp.getApp().getString(R.string.ctrl_invalid);
			break;
		case 13:
			codeStr = MyApp.getApp().getString(R.string.gw_busy);
			break;
		case 14:
			codeStr = MyApp.getApp().getString(R.string.addr_no_exist);
			break;
		case 16:
			codeStr = MyApp.getApp().getString(R.string.addr_out_line);
			break;
		case 17:
			codeStr = MyApp.getApp().getString(R.string.device_invalid);
			break;
		case 19:
			codeStr = MyApp.getApp().getString(R.string.zigbee_busy);
			break;
		case 20:
			codeStr = MyApp.getApp().getString(R.string.limit_count);
			break;
		case 21:
			codeStr = MyApp.getApp().getString(R.string.no_auth);
			break;
		case 22:
			codeStr = MyApp.getApp().getString(R.string.existed);
			break;
		case 23:
			codeStr = MyApp.getApp().getString(R.string.request_no_exist);
			break;
		case 24:
			codeStr = MyApp.getApp().getString(R.string.searching_device);
			break;
		case 30:
			codeStr = MyApp.getApp().getString(R.string.update_error);
			break;
		case ERROR_INVALID_CONTROL_COMMANDS:
			codeStr = MyApp.getApp().getString(R.string.invalid_commands);
			break;
		default:
			codeStr = MyApp.getApp().getString(R.string.other_error,""+code);
			break;
		
		}
		return codeStr;
	}

	public static ReceiveInfo newParse(int code) {
		return newError(code);
	}
	public static ReceiveInfo newParse(int code,byte[] bs,Float versioncode) {
		return pareVersionCode(code, bs, versioncode);
	}
	public static ReceiveInfo newParse(int code,byte[] bs) {
		return deviceOTAMsg(code, bs);
	}
	public static ReceiveInfo newParse(int code,Map<String, String> map) {
		return gatewayOTAMsg(code, map);
	}
	
}
