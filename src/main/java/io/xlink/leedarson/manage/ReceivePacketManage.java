/*
 * Decodes every packet the gateway sends and turns reply packets into changes of the app's
 * in-memory model: devices, rooms, scenes, shortcuts and wall devices. It also persists upgrade
 * (OTA) progress into the app's stored OTA keys, sends broadcasts, and shows alert dialogs.
 * dispatchPacket parses the bytes, finds the pending SendTask by message id, switches on the type
 * byte, and reads each field from p.readBuffer in wire order; most cases end by calling the task's
 * callback when isHaveTask matches. One singleton carries state between packets: the cached
 * upgrade type and name, the download-progress watermark, the timeout poller, the paging offset,
 * and the scene fields read by the slave-scene listener.
 */
package io.xlink.leedarson.manage;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import io.xlink.leedarson.Constant;
import io.xlink.leedarson.MyApp;
import io.xlink.leedarson.R;
import io.xlink.leedarson.activity.DeviceUpgradeActivity;
import io.xlink.leedarson.activity.DeviceVersionDetailActivity;
import io.xlink.leedarson.bean.ByteArray;
import io.xlink.leedarson.bean.Device;
import io.xlink.leedarson.bean.DeviceCtrlInfo;
import io.xlink.leedarson.bean.MasterScene;
import io.xlink.leedarson.bean.NotifyMsg;
import io.xlink.leedarson.bean.PacketParse;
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
import io.xlink.leedarson.buffer.ReadBuffer;
import io.xlink.leedarson.listener.LeedarsonPacketListener;
import io.xlink.leedarson.task.GetSlaveSceneTask;
import io.xlink.leedarson.utils.SharedPreferencesUtil;
import io.xlink.leedarson.utils.ToastHelper;
import io.xlink.leedarson.utils.XlinkUtils;
import io.xlink.wifi.sdk.util.MyLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ReceivePacketManage {
	/**
	 * The one shared instance, so every packet passes through the same fields. State written while
	 * handling one packet, such as slaveId, masterScene, offset or current_file_progress, is still
	 * present when the next packet arrives.
	 */
	private static final ReceivePacketManage instance = new ReceivePacketManage();

	public static ReceivePacketManage getInstance() {
		return instance;
	}

	final String TAG = "ReceiveManage";

	/**
	 * Cached copy of the stored "UpdateType", refreshed at the start of every dispatchPacket call.
	 * It is appended to every OTA status key, such as "OTA_UPGRADE_STATUS_DOWNLOADING" + type. The
	 * code compares it with "firmware", "coordinator" and with device IP strings, so one stored
	 * target is tracked at a time.
	 */
	private String type;
	/**
	 * Cached copy of the stored "UpdateName", refreshed with type on each packet and written back
	 * by the OTA cases so the stored name stays in step with the stored type.
	 */
	private String name;

	/**
	 * Local logger used throughout this class; it sends every message to MyLog.e under the
	 * "ReceiveManage" tag, whatever its importance.
	 */
	private void Log(String msg) {
		MyLog.e(TAG, msg);
	}

	boolean isFirst=true;

	/** 告警是否允许再次触发 */
	private boolean waterLeakTriggerAlert=true;
	private boolean sensorMagnetometerTriggerAlert=true;
	private boolean sensorMotionTriggerAlert=true;

	/**
	 * 是否显示告警框
	 */
	private boolean isShowAlarmAlert() {
		long oldtime = 0;
		long curTime = System.currentTimeMillis();
		boolean isShow = false;
		if (curTime - oldtime >= 290) {
			isShow = true;
			waterLeakTriggerAlert=true;
		}
		if(waterLeakTriggerAlert){
			isShow = true;
		}
		return isShow;
	}

	/**
	 * Entry point for one raw packet. It builds a PacketParse and reloads type and name from
	 * storage. For a response packet it looks up the pending task and runs the case for its type
	 * byte. Each case consumes the payload strictly in wire order, so reading one field too many
	 * or too few shifts every later field of that case. A packet that is not a response is only
	 * logged.
	 */
	public void dispatchPacket(byte[] packetBytes) {
		Log.e("weichongbin13", "dispatchPacket = "+ XlinkUtils.getHexBinString(packetBytes));
		PacketParse p = new PacketParse(packetBytes);
		Log("收到数据：" + p.toString());
		int masterId = -1;
		ByteArray ip = null;
		// Re-read on every packet, so the OTA branches below always write against whatever target
		// is stored now. A target changed elsewhere between packets takes effect on the next
		// packet.
		type=MyApp.getApp().readOTAString("UpdateType");
		name=MyApp.getApp().readOTAString("UpdateName");
		if (p.isResponse) {
			// May be null when no command with this message id is waiting. isHaveTask also demands
			// that the task type equals the packet type, so a reply that reuses an id with a
			// different type is not delivered to that task.
			SendTask task = CmdManage.getInstance().getTask(p.msgId);
			if (isHaveTask(task, p.type))//处理单一任务
			{
				Log("任务找到,msgid:" + p.msgId);
			} else {
				Log("任务未找到:" + p.msgId);
			}
			// Cases 0x90 to 0xA0 cover device and gateway upgrades, 0xFF is the generic error
			// reply, and the lower values handle devices, scenes, rooms, shortcuts and wall
			// devices.
			switch (p.type) {
		        // Device upgrade information. Layout: result code, 16-byte MAC text, device type
		        // byte, 10 skipped bytes, 4-byte code version, major and minor firmware bytes,
		        // 10-byte firmware id and module type byte. All fields go into a string map for
		        // the task.
		        case (byte) (0x90): {
		            byte code=p.readBuffer.readByte();
		            byte[] Mac=p.readBuffer.readBytes(16);
		            // Decoded with the platform default charset; trailing zero bytes in the
		            // 16-byte field stay in the string.
		            String macAddress = new String(Mac);
		            Log.e("macAddress",macAddress);
		            // Turned into text from the signed byte, so a type byte of 0x90 becomes
		            // "-112", not "144".
		            String deviceType=p.readBuffer.readByte()+"";
		            p.readBuffer.readBytes(10);
		            byte[] codeVer=p.readBuffer.readBytes(4);
		            String codeVersion=XlinkUtils.byteToString(codeVer);
		            Log.e("codeVersion",XlinkUtils.getHexBinString(codeVer));
		            // Both bytes are read unsigned, so values of 0x80 and above stay positive.
		            int major=p.readBuffer.readByte() & 0xFF;
		            int minor=p.readBuffer.readByte() & 0xFF;
		            // Built from text and then parsed. Major 2 and minor 5 give 2.5, while minor
		            // 10 gives "2.10", which parses to 2.1, the same float as minor 1.
		            Float firmVersionCode=Float.parseFloat(major+"."+minor);
		            byte[] firmID=p.readBuffer.readBytes(10);
                    String firmwareID=XlinkUtils.getHexBinString(firmID);
		            Log.e("firmwareID",XlinkUtils.getHexBinString(firmID));
		            String moduleType=p.readBuffer.readByte()+"";

		            Log.e("信息", "deviceMac :" + macAddress + "---deviceType :" + deviceType + "---codeVersion :" + codeVersion +
		            		"---firmwareID :" + firmwareID+"---firmVersionCode :" + firmVersionCode +"---moduleType :" + moduleType + "-----");

					// Every value is a string, including the float version, so the task callback
					// receives the code plus this map.
					Map<String,String> map=new HashMap<>();
					map.put("macAddress",macAddress);
					map.put("deviceType",deviceType);
					map.put("codeVersion",codeVersion);
					map.put("firmVersionCode",firmVersionCode+"");
					map.put("firmwareID",firmwareID);
					map.put("moduleType",moduleType);
					if (isHaveTask(task, p.type))
		            {
						task.callback(ReceiveInfo.newParse(code,map));
		            }

		            break;
		        }
		        // Start-of-download reply. Resetting the progress watermark to 0 lets the first
		        // progress packet of the new download, value 1, pass the increasing-only check in
		        // 0x92. Re-arming checkWGIsTimeOut allows the gateway timeout dialog to appear
		        // again.
		        case (byte) (0x91): {
		            byte code=p.readBuffer.readByte();
		            current_file_progress=0;
		            checkWGIsTimeOut=true;
		            if (isHaveTask(task, p.type))
		            {
		                task.callback(ReceiveInfo.newParse(code));
		            }
		            break;
		        }
		        case (byte) (0x92): {
		            byte code=p.readBuffer.readByte();
					// Layout: result code, progress byte, completion byte. The progress byte is
					// signed, so values 0 to 127 arrive as written. Parsing its decimal text gives
					// back the same int.
					byte byte_progress =  p.readBuffer.readByte();
		            String progress = byte_progress + "";
		            int file_progress=Integer.parseInt(progress);
		            byte isCompleted=p.readBuffer.readByte();
		            if(code==0) {
						// Only strictly increasing percentages are processed. A repeat or a lower
						// value, for example 40 after 40, leaves the switch at once, so it writes
						// no OTA state and does not refresh LastUpgradeTime.
						if (file_progress >current_file_progress){
							current_file_progress = file_progress;
						} else {
							break;
						}

			            // The first percentage of a download replaces any earlier poller with a
			            // new Handler on the calling thread's Looper. That Handler runs
			            // checkUpgradeTimeOut immediately and then every 5000 ms until some path
			            // calls removeCallbacks.
			            if(file_progress==1){
			                if (handler!=null)
			                    handler.removeCallbacks(runnable);
			                handler=new Handler();
			                runnable = new Runnable() {
			                    @Override
			                    public void run() {
			                        // 每5秒检查一次下载是否超时
			                        checkUpgradeTimeOut();
			                        // Reschedules the same Runnable, so polling goes on until
			                        // handler.removeCallbacks(runnable) is called by completion,
			                        // an error case, a dialog button or the stop listener.
			                        handler.postDelayed(this, 5000);
			                    }
			                };
			                if (handler!=null)
			                    handler.post(runnable);
			            }
			            // This timestamp is what checkUpgradeTimeOut compares with, so each
			            // accepted progress packet restarts its one-minute window.
			            MyApp.getApp().writeOTABoolean("IsUpdating",true);
			            MyApp.getApp().writeOTAIntger("UpdateProgress", file_progress);
		                SharedPreferencesUtil.keepShared("LastUpgradeTime", System.currentTimeMillis());
		                Log("收到下载进度："+file_progress);
		                // A completion byte of 0xFF arrives as -1 and means the download is still
		                // running. 0 means it has finished. Any other value keeps only the
		                // progress and timestamp written above.
		                if(isCompleted==-1)
		                {
		                    Intent intent=new Intent(Constant.BROADCAST_GATEWAY_OTA_PROGRESS);
		                    Bundle bundle =new Bundle();
		                    bundle.putString( "file_progress", progress);
		                    intent.putExtras(bundle);
		                    MyApp.getApp().sendBroadcast(intent);
		                    MyApp.getApp().writeOTABoolean("IsUpdating",true);
							if(type!=null){
								MyApp.getApp().writeOTAString("UpdateType",type);
							}
		    				if(name!=null){
		    					MyApp.getApp().writeOTAString("UpdateName",name);
		    				}
		                    MyApp.getApp().writeOTAString("UpdateStatus", XlinkUtils.getString(R.string.upgrade_ing));
		                    MyApp.getApp().writeOTAIntger("UpdateProgress",file_progress);
		                    // Marks the target as DOWNLOADING and clears the six other flags for
		                    // the same target, as most OTA branches here do, so only one state
		                    // flag per target is true.
		                    MyApp.getApp().writeOTAStatusBoolean("OTA_UPGRADE_STATUS_DOWNLOADING"+type,true);
		                    MyApp.getApp().writeOTAStatusBoolean("OTA_UPGRADE_STATUS_DOWNLOADED"+type,false);
							MyApp.getApp().writeOTAStatusBoolean("OTA_UPGRADE_STATUS_REMIND"+type,false);
							MyApp.getApp().writeOTAStatusBoolean("OTA_UPGRADE_STATUS_WAITING_FOR_AWAKENING"+type,false);
							MyApp.getApp().writeOTAStatusBoolean("OTA_UPGRADE_STATUS_UPGRADING"+type,false);
							MyApp.getApp().writeOTAStatusBoolean("OTA_UPGRADE_STATUS_UPGRADED"+type,false);
							MyApp.getApp().writeOTAStatusBoolean("OTA_UPDATE_IS_RESET"+type,false);
		                    // At 100 percent the poller is stopped and the target moves from
		                    // DOWNLOADING to DOWNLOADED, even though the completion byte still
		                    // reports a download in progress.
		                    if(file_progress==100){
		                        if (handler!=null)
		                            handler.removeCallbacks(runnable);
		                        Log("收到下载进度100%");
		                        MyApp.getApp().writeOTABoolean("IsUpdating",true);
		                        if(type!=null){
									MyApp.getApp().writeOTAString("UpdateType",type);
								}
			    				if(name!=null){
			    					MyApp.getApp().writeOTAString("UpdateName",name);
			    				}
		                        MyApp.getApp().writeOTAString("UpdateStatus", XlinkUtils.getString(R.string.upgrade_ing));
								MyApp.getApp().writeOTAStatusBoolean("OTA_UPGRADE_STATUS_DOWNLOADING"+type,false);
								MyApp.getApp().writeOTAStatusBoolean("OTA_UPGRADE_STATUS_DOWNLOADED"+type,true);
								MyApp.getApp().writeOTAStatusBoolean("OTA_UPGRADE_STATUS_REMIND"+type,false);
								MyApp.getApp().writeOTAStatusBoolean("OTA_UPGRADE_STATUS_UPGRADING"+type,false);
								MyApp.getApp().writeOTAStatusBoolean("OTA_UPGRADE_STATUS_UPGRADED"+type,false);
								MyApp.getApp().writeOTAStatusBoolean("OTA_UPDATE_IS_RESET"+type,false);
								MyApp.getApp().writeOTAStatusBoolean("OTA_UPGRADE_STATUS_WAITING_FOR_AWAKENING"+type,false);
		                        // Gateway firmware and coordinator targets keep progress at 100.
		                        // For a device target, progress goes back to 0. If the device
		                        // whose IP text equals type has pType 3, its state becomes
		                        // WAITING_FOR_AWAKENING instead of DOWNLOADED. The search stops at
		                        // the first IP match, whatever that device's pType is.
		                        if("firmware".equals(type)||"coordinator".equals(type)){
		                            MyApp.getApp().writeOTAIntger("UpdateProgress",100);
		                        }else{
		                            MyApp.getApp().writeOTAIntger("UpdateProgress",0);
									ArrayList<Device> devices=DeviceManage.getInstance().getDevices();
									if(devices!=null&&devices.size()>0){
										for(Device dev:devices){
											if((dev.getIp().toString()).equals(type)){
												if(dev.getpType()==3){
													MyApp.getApp().writeOTAStatusBoolean("OTA_UPGRADE_STATUS_DOWNLOADED"+type,false);
													MyApp.getApp().writeOTAStatusBoolean("OTA_UPGRADE_STATUS_WAITING_FOR_AWAKENING"+type,true);
												}
												break;
											}
										}
									}
		                        }
		                    }
		                } else if(isCompleted==0) {
		                    if (handler!=null)
		                        handler.removeCallbacks(runnable);
		                    Intent intent=new Intent(Constant.BROADCAST_GATEWAY_OTA_COMPLETED);
		                    MyApp.getApp().sendBroadcast(intent);
		                    MyApp.getApp().writeOTABoolean("IsUpdating",true);
							if(type!=null){
								MyApp.getApp().writeOTAString("UpdateType",type);
							}
		    				if(name!=null){
		    					MyApp.getApp().writeOTAString("UpdateName",name);
		    				}
		                    MyApp.getApp().writeOTAString("UpdateStatus", XlinkUtils.getString(R.string.upgrade_ing));
							MyApp.getApp().writeOTAStatusBoolean("OTA_UPGRADE_STATUS_DOWNLOADING"+type,false);
							MyApp.getApp().writeOTAStatusBoolean("OTA_UPGRADE_STATUS_DOWNLOADED"+type,true);
							MyApp.getApp().writeOTAStatusBoolean("OTA_UPGRADE_STATUS_REMIND"+type,false);
							MyApp.getApp().writeOTAStatusBoolean("OTA_UPGRADE_STATUS_UPGRADING"+type,false);
							MyApp.getApp().writeOTAStatusBoolean("OTA_UPGRADE_STATUS_UPGRADED"+type,false);
							MyApp.getApp().writeOTAStatusBoolean("OTA_UPDATE_IS_RESET"+type,false);
							MyApp.getApp().writeOTAStatusBoolean("OTA_UPGRADE_STATUS_WAITING_FOR_AWAKENING"+type,false);
		                    if("firmware".equals(type)||"coordinator".equals(type)){
		                        MyApp.getApp().writeOTAIntger("UpdateProgress",100);
		                    }else{
		                        MyApp.getApp().writeOTAIntger("UpdateProgress",0);
									ArrayList<Device> devices=DeviceManage.getInstance().getDevices();
									if(devices!=null&&devices.size()>0){
										for(Device dev:devices){
											if((dev.getIp().toString()).equals(type)){
												if(dev.getpType()==3){
													MyApp.getApp().writeOTAStatusBoolean("OTA_UPGRADE_STATUS_DOWNLOADED"+type,false);
													MyApp.getApp().writeOTAStatusBoolean("OTA_UPGRADE_STATUS_WAITING_FOR_AWAKENING"+type,true);
												}
												break;
											}
										}
									}
		                    }
		                }
		            }
		            break;
		        }
		        // Install progress after the download. The poller is stopped first because
		        // download timeouts no longer apply. Layout: one skipped byte, progress byte,
		        // completion byte (-1 still upgrading, 0 done).
		        case (byte) (0x93): {
		        	if (handler!=null)
	                    handler.removeCallbacks(runnable);
		        	p.readBuffer.readByte();
		            byte byte_progresss =  p.readBuffer.readByte();
		            String progresss = byte_progresss + "";
		            MyApp.getApp().writeOTABoolean("IsUpdating",true);
		            if(type!=null){
						MyApp.getApp().writeOTAString("UpdateType",type);
					}
    				if(name!=null){
    					MyApp.getApp().writeOTAString("UpdateName",name);
    				}
		            MyApp.getApp().writeOTAString("UpdateStatus", XlinkUtils.getString(R.string.upgrade_ing));
					MyApp.getApp().writeOTAStatusBoolean("OTA_UPGRADE_STATUS_DOWNLOADING"+type,false);
					MyApp.getApp().writeOTAStatusBoolean("OTA_UPGRADE_STATUS_DOWNLOADED"+type,false);
					MyApp.getApp().writeOTAStatusBoolean("OTA_UPGRADE_STATUS_REMIND"+type,false);
					MyApp.getApp().writeOTAStatusBoolean("OTA_UPGRADE_STATUS_WAITING_FOR_AWAKENING"+type,false);
					MyApp.getApp().writeOTAStatusBoolean("OTA_UPDATE_IS_RESET"+type,false);
		            byte isCompleted2=p.readBuffer.readByte();
		            if(isCompleted2==-1){
						// The stored progress comes from the signed byte's text, for example byte
						// 55 gives 55. The completed branch below stores 100 instead.
						MyApp.getApp().writeOTAIntger("UpdateProgress",Integer.parseInt(progresss));
		                MyApp.getApp().writeOTAStatusBoolean("OTA_UPGRADE_STATUS_UPGRADING"+type,true);
	            		MyApp.getApp().writeOTAStatusBoolean("OTA_UPGRADE_STATUS_UPGRADED"+type,false);

		                Intent intent=new Intent(Constant.BROADCAST_GATEWAY_OTA_UPGRADE_PROGRESS);
		                Bundle bundle =new Bundle();
		                bundle.putString( "file_progress", progresss);
		                intent.putExtras(bundle);
		                MyApp.getApp().sendBroadcast(intent);
		            }
		            else if(isCompleted2==0){
						MyApp.getApp().writeOTAIntger("UpdateProgress",100);
		            	MyApp.getApp().writeOTAStatusBoolean("OTA_UPGRADE_STATUS_UPGRADING"+type,false);
		            	MyApp.getApp().writeOTAStatusBoolean("OTA_UPGRADE_STATUS_UPGRADED"+type,true);

		                Intent intent=new Intent(Constant.BROADCAST_GATEWAY_OTA_UPGRADE_COMPLETED);
		                MyApp.getApp().sendBroadcast(intent);
		            }
		            break;
		        }
		        // Final upgrade result. The reader is positioned explicitly at index 1 before the
		        // result code is read, so this case does not depend on where the reader stood
		        // before.
		        case (byte) (0x94): {
		        	p.readBuffer.setIndex(1);
		        	byte code_gw_ota=p.readBuffer.readByte();
		        	Log.e("weichongbin10", "0x94 code "+code_gw_ota);
		        	if (handler!=null)
                        handler.removeCallbacks(runnable);
		            // The branch is chosen from the stored type and name, while the writes below
		            // use the cached type and name fields loaded at the start of dispatchPacket.
		            String updateType=MyApp.getApp().readOTAString("UpdateType");
		            String updateName=MyApp.getApp().readOTAString("UpdateName");
		            // With code 0, a firmware or coordinator target moves to the IS_RESET state
		            // with progress 100, and IsUpdating stays true. Any other target is treated as
		            // finished: IsUpdating is cleared, status is set to success, and a "success"
		            // result broadcast is sent.
		            if(code_gw_ota==0){
		            	if ("firmware".equals(updateType)||"coordinator".equals(updateType)) {
							MyApp.getApp().writeOTABoolean("IsUpdating",true);
							MyApp.getApp().writeOTAString("UpdateType",type);
							MyApp.getApp().writeOTAString("UpdateName",name);
							MyApp.getApp().writeOTAString("UpdateStatus", XlinkUtils.getString(R.string.upgrade_ing));
							MyApp.getApp().writeOTAIntger("UpdateProgress",100);
							MyApp.getApp().writeOTAStatusBoolean("OTA_UPGRADE_STATUS_DOWNLOADING"+type,false);
							MyApp.getApp().writeOTAStatusBoolean("OTA_UPGRADE_STATUS_DOWNLOADED"+type,false);
							MyApp.getApp().writeOTAStatusBoolean("OTA_UPGRADE_STATUS_REMIND"+type,false);
							MyApp.getApp().writeOTAStatusBoolean("OTA_UPGRADE_STATUS_WAITING_FOR_AWAKENING"+type,false);
							MyApp.getApp().writeOTAStatusBoolean("OTA_UPGRADE_STATUS_UPGRADING"+type,false);
							MyApp.getApp().writeOTAStatusBoolean("OTA_UPGRADE_STATUS_UPGRADED"+type,false);
							MyApp.getApp().writeOTAStatusBoolean("OTA_UPDATE_IS_RESET"+type,true);
		    				Intent intent=new Intent(Constant.BROADCAST_GATEWAY_OTA_UPGRADE_RESET);
		    				MyApp.getApp().sendBroadcast(intent);
						}else{
							// showUpdateSucceed is called only while IsUpdating is still set. A
							// second success packet, arriving after the flag was cleared below,
							// therefore triggers no second notice.
							if(MyApp.getApp().readOTABoolean("IsUpdating")){
								MyApp.getApp().showUpdateSucceed(updateName);
							}
							MyApp.getApp().writeOTABoolean("IsUpdating",false);
							MyApp.getApp().writeOTAString("UpdateType",type);
							MyApp.getApp().writeOTAString("UpdateName",name);
							MyApp.getApp().writeOTAString("UpdateStatus", XlinkUtils.getString(R.string.update_succece));
							MyApp.getApp().writeOTAIntger("UpdateProgress",0);
							MyApp.getApp().writeOTAStatusBoolean("OTA_UPGRADE_STATUS_DOWNLOADING"+type,false);
							MyApp.getApp().writeOTAStatusBoolean("OTA_UPGRADE_STATUS_DOWNLOADED"+type,false);
							MyApp.getApp().writeOTAStatusBoolean("OTA_UPGRADE_STATUS_REMIND"+type,false);
							MyApp.getApp().writeOTAStatusBoolean("OTA_UPGRADE_STATUS_WAITING_FOR_AWAKENING"+type,false);
							MyApp.getApp().writeOTAStatusBoolean("OTA_UPGRADE_STATUS_UPGRADING"+type,false);
							MyApp.getApp().writeOTAStatusBoolean("OTA_UPGRADE_STATUS_UPGRADED"+type,false);
							MyApp.getApp().writeOTAStatusBoolean("OTA_UPDATE_IS_RESET"+type,false);

							Intent intent=new Intent(Constant.BROADCAST_DEVICE_OTA_UPGRADE_RESULT);
							intent.putExtra("result", "success");
							MyApp.getApp().sendBroadcast(intent);
						}
					}else if(code_gw_ota==1){
						Log.e("ybb12", "code : "+code_gw_ota);
						if(MyApp.getApp().readOTABoolean("IsUpdating")){
							MyApp.getApp().showUpdateFailed(updateName);
						}
						MyApp.getApp().writeOTABoolean("IsUpdating",false);
						MyApp.getApp().writeOTAString("UpdateType",type);
						MyApp.getApp().writeOTAString("UpdateName",name);
						MyApp.getApp().writeOTAString("UpdateStatus", XlinkUtils.getString(R.string.update_fail));
						MyApp.getApp().writeOTAIntger("UpdateProgress",0);
						MyApp.getApp().writeOTAStatusBoolean("OTA_UPGRADE_STATUS_DOWNLOADING"+type,false);
						MyApp.getApp().writeOTAStatusBoolean("OTA_UPGRADE_STATUS_DOWNLOADED"+type,false);
						MyApp.getApp().writeOTAStatusBoolean("OTA_UPGRADE_STATUS_REMIND"+type,false);
						MyApp.getApp().writeOTAStatusBoolean("OTA_UPGRADE_STATUS_WAITING_FOR_AWAKENING"+type,false);
						MyApp.getApp().writeOTAStatusBoolean("OTA_UPGRADE_STATUS_UPGRADING"+type,false);
						MyApp.getApp().writeOTAStatusBoolean("OTA_UPGRADE_STATUS_UPGRADED"+type,false);
						MyApp.getApp().writeOTAStatusBoolean("OTA_UPDATE_IS_RESET"+type,false);

						Intent intent=new Intent(Constant.BROADCAST_DEVICE_OTA_UPGRADE_RESULT);
						intent.putExtra("result", "fail");
						MyApp.getApp().sendBroadcast(intent);
					}
		            break;
		        }
		        // Upgrade-ready reminder. With code 0 the target moves to the REMIND state. Only a
		        // coordinator target has its progress reset to 0; other targets keep the last
		        // stored progress.
		        case (byte) (0x95): {
		        	if (handler!=null)
	                    handler.removeCallbacks(runnable);
		            if (p.readBuffer.readByte() == 0) {
		                if(type!=null&&"coordinator".equals(type)){
		                    MyApp.getApp().writeOTAIntger("UpdateProgress",0);
		                }
		                if(name!=null){
		                    MyApp.getApp().writeOTAString("UpdateName",name);
		                }
		                MyApp.getApp().writeOTABoolean("IsUpdating",true);
		                MyApp.getApp().writeOTAString("UpdateStatus", XlinkUtils.getString(R.string.upgrade_ing));
		                MyApp.getApp().writeOTAStatusBoolean("OTA_UPGRADE_STATUS_DOWNLOADING"+type,false);
		                MyApp.getApp().writeOTAStatusBoolean("OTA_UPGRADE_STATUS_DOWNLOADED"+type,false);
		                MyApp.getApp().writeOTAStatusBoolean("OTA_UPGRADE_STATUS_REMIND"+type,true);
		                MyApp.getApp().writeOTAStatusBoolean("OTA_UPGRADE_STATUS_WAITING_FOR_AWAKENING"+type,false);
		                MyApp.getApp().writeOTAStatusBoolean("OTA_UPGRADE_STATUS_UPGRADING"+type,false);
		                MyApp.getApp().writeOTAStatusBoolean("OTA_UPGRADE_STATUS_UPGRADED"+type,false);
		                MyApp.getApp().writeOTAStatusBoolean("OTA_UPDATE_IS_RESET"+type,false);

		                Intent intent=new Intent(Constant.BROADCAST_GATEWAY_OTA_UPGRADE_STATUS_REMIND);
		                MyApp.getApp().sendBroadcast(intent);
		            }
		            break;
		        }
		        // Stop confirmation. With code 0 the upgrade is no longer tracked: IsUpdating is
		        // false, the status text is the plain upgrade label, progress is 0, and every
		        // state flag for the target is cleared before the stop broadcast.
		        case (byte) (0x9D): {
		            byte code_ch_m = p.readBuffer.readByte();
		            if (code_ch_m == 0) {
		                MyApp.getApp().writeOTABoolean("IsUpdating", false);
						if(type!=null){
							MyApp.getApp().writeOTAString("UpdateType",type);
						}
	    				if(name!=null){
	    					MyApp.getApp().writeOTAString("UpdateName",name);
	    				}
		                MyApp.getApp().writeOTAString("UpdateStatus", XlinkUtils.getString(R.string.upgrade));
		                MyApp.getApp().writeOTAIntger("UpdateProgress", 0);
						MyApp.getApp().writeOTAStatusBoolean("OTA_UPGRADE_STATUS_DOWNLOADING"+type,false);
						MyApp.getApp().writeOTAStatusBoolean("OTA_UPGRADE_STATUS_DOWNLOADED"+type,false);
						MyApp.getApp().writeOTAStatusBoolean("OTA_UPGRADE_STATUS_REMIND"+type,false);
						MyApp.getApp().writeOTAStatusBoolean("OTA_UPGRADE_STATUS_WAITING_FOR_AWAKENING"+type,false);
						MyApp.getApp().writeOTAStatusBoolean("OTA_UPGRADE_STATUS_UPGRADING"+type,false);
						MyApp.getApp().writeOTAStatusBoolean("OTA_UPGRADE_STATUS_UPGRADED"+type,false);
						MyApp.getApp().writeOTAStatusBoolean("OTA_UPDATE_IS_RESET"+type,false);

		                Intent intent=new Intent(Constant.BROADCAST_GATEWAY_OTA_STOP);
		                MyApp.getApp().sendBroadcast(intent);
		            }
		            break;
		        }
		        // Download error report. Layout: one skipped byte, then the code; only codes 1 and
		        // 2 are handled. Dialogs are offered only when the selected gateway has admin
		        // rights. A gateway-side target always gets the gateway dialog, while a device
		        // target gets its dialog only while IsUpdating is set. That is why the dialogs run
		        // before IsUpdating is cleared below.
		        case (byte) (0x9E): {
		            p.readBuffer.readByte();
		            byte code=p.readBuffer.readByte();
		            if(code==1||code==2){
		                Log.e("weichongbin10", "down code ="+code);
		                Intent intent=new Intent(Constant.BROADCAST_GATEWAY_OTA_GatewayDownloadError);
		                MyApp.getApp().sendBroadcast(intent);
		                if(HomeManage.getInstance().getSelectHome()!=null&&HomeManage.getInstance().getSelectHome().getSelectGw()!=null
		                		&&HomeManage.getInstance().getSelectHome().getSelectGw().isAdmin()){
		                    if(!"coordinator".equals(type)&&!"firmware".equals(type)){
		                        if(MyApp.getApp().readOTABoolean("IsUpdating")){
		                            showDeviceDialog();
		                        }
		                    }else{
		                        showWGDialog();
		                    }
		                }
		                MyApp.getApp().writeOTABoolean("IsUpdating",false);
		                MyApp.getApp().writeOTAString("UpdateType",type);
		                MyApp.getApp().writeOTAString("UpdateName",name);
		                MyApp.getApp().writeOTAString("UpdateStatus", XlinkUtils.getString(R.string.upgrade));
		                MyApp.getApp().writeOTAIntger("UpdateProgress",0);
		                MyApp.getApp().writeOTAStatusBoolean("OTA_UPGRADE_STATUS_DOWNLOADING"+type,false);
		                MyApp.getApp().writeOTAStatusBoolean("OTA_UPGRADE_STATUS_DOWNLOADED"+type,false);
		                MyApp.getApp().writeOTAStatusBoolean("OTA_UPGRADE_STATUS_REMIND"+type,false);
		                MyApp.getApp().writeOTAStatusBoolean("OTA_UPGRADE_STATUS_WAITING_FOR_AWAKENING"+type,false);
		                MyApp.getApp().writeOTAStatusBoolean("OTA_UPGRADE_STATUS_UPGRADING"+type,false);
		                MyApp.getApp().writeOTAStatusBoolean("OTA_UPGRADE_STATUS_UPGRADED"+type,false);
		                MyApp.getApp().writeOTAStatusBoolean("OTA_UPDATE_IS_RESET"+type,false);
		            }
		            break;
		        }
		        // Upgrade error. All tracked state is cleared whatever the code is. The error
		        // broadcast is sent only for code 0 or 1, and carries a different string resource
		        // id in its "type" extra so the receiver can pick the message.
		        case (byte) (0x9F): {
		            p.readBuffer.readByte();
		            byte code=p.readBuffer.readByte();
		            MyApp.getApp().writeOTABoolean("IsUpdating",false);
		            if(type!=null){
		                MyApp.getApp().writeOTAString("UpdateType",type);
		            }
		            if(name!=null){
		                MyApp.getApp().writeOTAString("UpdateName",name);
		            }
		            MyApp.getApp().writeOTAString("UpdateStatus", XlinkUtils.getString(R.string.update_fail));
		            MyApp.getApp().writeOTAIntger("UpdateProgress",0);
		            MyApp.getApp().writeOTAStatusBoolean("OTA_UPGRADE_STATUS_DOWNLOADING"+type,false);
		            MyApp.getApp().writeOTAStatusBoolean("OTA_UPGRADE_STATUS_DOWNLOADED"+type,false);
		            MyApp.getApp().writeOTAStatusBoolean("OTA_UPGRADE_STATUS_REMIND"+type,false);
		            MyApp.getApp().writeOTAStatusBoolean("OTA_UPGRADE_STATUS_WAITING_FOR_AWAKENING"+type,false);
		            MyApp.getApp().writeOTAStatusBoolean("OTA_UPGRADE_STATUS_UPGRADING"+type,false);
		            MyApp.getApp().writeOTAStatusBoolean("OTA_UPGRADE_STATUS_UPGRADED"+type,false);
		            MyApp.getApp().writeOTAStatusBoolean("OTA_UPDATE_IS_RESET"+type,false);
		            if(code==0){
		                Intent intent=new Intent(Constant.BROADCAST_GATEWAY_OTA_GatewayUpdataError);
		                intent.putExtra("type", R.string.update_error);
		                MyApp.getApp().sendBroadcast(intent);
		            }else if(code==1){
		                Intent intent=new Intent(Constant.BROADCAST_GATEWAY_OTA_GatewayUpdataError);
		                intent.putExtra("type", R.string.file_fail);
		                MyApp.getApp().sendBroadcast(intent);
		            }
		            break;
		        }
		        // Generic acknowledgement: only the result code is passed on to the matching task.
		        case (byte) (0xA0): {
		            byte code=p.readBuffer.readByte();
		            if (isHaveTask(task, p.type)) {
		                task.callback(ReceiveInfo.newParse(code));
		            }
		            break;
		        }
		        // 错误回包
		        case (byte) (0xFF): {
		            // An error reply carries the failing command's type in its first byte. The
		            // pending task is matched against that byte instead of 0xFF, so the original
		            // requester receives the error code.
		            byte ctrlCode = p.readBuffer.readByte();
		            byte errCoed = p.readBuffer.readByte();
		            if (isHaveTask(task, ctrlCode)) {
		                task.callback(ReceiveInfo.newError(errCoed));
		            }
		            Log("recvice error packet ：ctrlCode: 0X" + String.format("%02X", ctrlCode) + " errCoed:" + errCoed);
		            break;
		        }
		        // Device info update. Layout on success: 16-byte IP, type, 30-byte name, 20-byte
		        // image name, control code. An unknown IP skips those fields, and the task still
		        // gets the result code.
		        case 0x02: {
		            //更新设备信息
		            byte code = p.readBuffer.readByte();
		            if (code == 0) {
		                byte[] ipBs = p.readBuffer.readBytes(16);
		                Device device = DeviceManage.getInstance().getDevice(new ByteArray(ipBs));
		                if (device != null) {
		                    // These locals shadow the type and name fields inside this block only;
		                    // the OTA fields are not changed here.
		                    byte type = p.readBuffer.readByte();
		                    device.setType(type);
		                    byte[] bs_name = p.readBuffer.readBytes(30);
		                    String name = XlinkUtils.byteToString(bs_name);
		                    device.setName(name);
		                    byte[] bs_image = p.readBuffer.readBytes(20);
		                    device.setImage(XlinkUtils.byteToString(bs_image));
		                    device.ctrlCode = p.readBuffer.readByte();
		                    DeviceManage.getInstance().updateDevice(device, true);
		                }
		            }
		            if (isHaveTask(task, p.type)) {
		                ReceiveInfo receiveInfo = ReceiveInfo.newParse(code);
		                task.callback(receiveInfo);
		            }
		            Log("修改设备信息code:" + code);
		            break;
		        }
		        //删除设备
		        case 0x04: {
		            byte code = p.readBuffer.readByte();
		            Shortcut shortcut;
		            if (code == 0) {
		                byte[] bs_ip = p.readBuffer.readBytes(16);
		                ByteArray deviceIp = new ByteArray(bs_ip);
		                shortcut = ShortcutManage.getInstance().getShortcut(1, deviceIp);
		                if (shortcut != null) {
		                    CmdManage.getInstance().deleteShortcut(shortcut, null);
		                    ShortcutManage.getInstance().deleteShortcut((byte) 1, shortcut.getIp());
		                }

		                DeviceManage.getInstance().deleteDevice(deviceIp);
		                MyApp.getApp().sendBroad(Constant.BROADCAST_DELETE_DEVICE, 333);
		            }
		            if (isHaveTask(task, p.type)) {
		                task.callback(ReceiveInfo.newParse(code));
		            }
		            break;
		        }
		        //设备收录
		        case 0x06:
		            if (isHaveTask(task, p.type)) {
		                ReceiveInfo receiveInfo = ReceiveInfo.newParse(0);
		                receiveInfo.parse = p;
		                task.callback(receiveInfo);
		            }
		            parsePacketAddDevice(p);
		            break;
		        // 设备状态上报，按设备类型弹出告警
		        case 0x08: {
		            // Layout: 16-byte IP, type, online flag, then the control block read by
		            // DeviceCtrlInfo. For an unknown IP the rest is ignored and no alert is
		            // raised.
		            Device device = DeviceManage.getInstance().getDevice(new ByteArray(p.readBuffer.readBytes(16)));
		            if (device != null) {
		                device.setType(p.readBuffer.readByte());
		                device.setOnline(p.readBuffer.readByte() != 0);
		                device.setDeviceCtrl(new DeviceCtrlInfo(p.readBuffer));
		                DeviceManage.getInstance().updateDevice(device, true);
		                // The device's IP text is the base key for every alert flag of this
		                // device; each alert adds its own suffix to it.
		                String spKey = device.getIp().toString().trim();
		                // Type 72 reports a leak and low battery in D20, temperature limits in
		                // D24, and going offline. Each alert is raised only while its stored flag
		                // reads "0", and the flag is written at once, so repeated reports do not
		                // raise the same dialog again.
		                if (device.getType() == 72) {
		                    // 漏水传感器
		                    if (device.isOnline()) {
		                        // Bit 0 of D20 is the leak alarm and bit 3 (value 8) is low
		                        // battery. Because of the else-if, a leak wins: with D20 = 9 only
		                        // the leak alert is checked in this report.
		                        if ((device.getD20() & 1) == 1) {
		                            String alertFlag = MyApp.getApp().readSp(MyApp.getApp(), spKey, "-leaking");
		                            if ("0".equals(alertFlag)) {
		                                waterLeakTriggerAlert = false;
		                                // The flag is written as key plus "#1", and the dialog is
		                                // shown only when that write reports success. A failed
		                                // write is simply tried once more without showing
		                                // anything.
		                                if (MyApp.getApp().writeSp(MyApp.getApp(), spKey + "-leaking#1")) {
		                                    MyApp.getApp().createWarnDialog(device).show();
		                                } else {
		                                    MyApp.getApp().writeSp(MyApp.getApp(), spKey + "-leaking#1");
		                                }
		                            }
		                        } else if ((device.getD20() & 8) == 8) {
		                            String alertFlag = MyApp.getApp().readSp(MyApp.getApp(), spKey, "-powerLow");
		                            if ("0".equals(alertFlag)) {
		                                waterLeakTriggerAlert = false;
		                                if (MyApp.getApp().writeSp(MyApp.getApp(), spKey + "-powerLow#1")) {
		                                    MyApp.getApp().creatLowPowerDialog(device).show();
		                                } else {
		                                    MyApp.getApp().writeSp(MyApp.getApp(), spKey + "-powerLow#1");
		                                }
		                            }
		                        } else if ((device.getD20() & 1) == 0) {
		                            waterLeakTriggerAlert = true;
		                        }
		                        // The high byte of D24 carries the temperature state: 1 is too
		                        // hot, 2 is too cold. For example, D24 = 0x0123 shifts to 1 and
		                        // raises the too-hot alert.
		                        if (device.getD24() >> 8 == 1) {
		                            String alertFlag = MyApp.getApp().readSp(MyApp.getApp(), spKey, "-temperatureHigh");
		                            if ("0".equals(alertFlag)) {
		                                if (MyApp.getApp().writeSp(MyApp.getApp(), spKey + "-temperatureHigh#1")) {
		                                    MyApp.getApp().createWaterleakTooHotDialog(device).show();
		                                } else {
		                                    MyApp.getApp().writeSp(MyApp.getApp(), spKey + "-temperatureHigh#1");
		                                }
		                            }
		                        }
		                        if (device.getD24() >> 8 == 2) {
		                            String alertFlag = MyApp.getApp().readSp(MyApp.getApp(), spKey, "-temperatureLow");
		                            if ("0".equals(alertFlag)) {
		                                if (MyApp.getApp().writeSp(MyApp.getApp(), spKey + "-temperatureLow#1")) {
		                                    MyApp.getApp().createWaterleakTooLowDialog(device).show();
		                                } else {
		                                    MyApp.getApp().writeSp(MyApp.getApp(), spKey + "-temperatureLow#1");
		                                }
		                            }
		                        }
		                    } else {
		                        // Offline type 72 sensors use the "-disconnect" suffix under the
		                        // same write-then-show rule as the other alerts.
		                        String alertFlag = MyApp.getApp().readSp(MyApp.getApp(), spKey, "-disconnect");
		                        if ("0".equals(alertFlag)) {
		                            if (MyApp.getApp().writeSp(MyApp.getApp(), spKey + "-disconnect#1")) {
		                                MyApp.getApp().creatDeviceOffline(device).show();
		                            } else {
		                                MyApp.getApp().writeSp(MyApp.getApp(), spKey + "-disconnect#1");
		                            }
		                        }
		                    }
		                } else if (device.getType() == 103) {
		                    // 门磁传感器
		                    if (device.isOnline()) {
		                        // Door sensor (type 103): only low battery (D20 bit 3) and going
		                        // offline raise alerts. A clear bit 0 re-arms
		                        // sensorMagnetometerTriggerAlert.
		                        if ((device.getD20() & 8) == 8) {
		                            String alertFlag = MyApp.getApp().readSp(MyApp.getApp(), spKey, "-powerLow");
		                            if ("0".equals(alertFlag)) {
		                                waterLeakTriggerAlert = false;
		                                if (MyApp.getApp().writeSp(MyApp.getApp(), spKey + "-powerLow#1")) {
		                                    MyApp.getApp().createSensorMagnetometerPowerDialog(device).show();
		                                } else {
		                                    MyApp.getApp().writeSp(MyApp.getApp(), spKey + "-powerLow#1");
		                                }
		                            }
		                        } else if ((device.getD20() & 1) == 0) {
		                            sensorMagnetometerTriggerAlert = true;
		                        }
		                    } else {
		                        // The offline key here is the type number plus "disconnect",
		                        // giving "103disconnect" with no dash. The dialog is shown right
		                        // after the write, without checking its result as the type 72
		                        // branch does.
		                        String alertFlag = MyApp.getApp().readSp(MyApp.getApp(), spKey,
		                                (int) device.getType() + "disconnect");
		                        if ("0".equals(alertFlag)) {
		                            MyApp.getApp().writeSp(MyApp.getApp(),
		                                    spKey + (int) device.getType() + "disconnect#1");
		                            MyApp.getApp().creatDeviceOffline(device).show();
		                        }
		                    }
		                } else if (device.getType() == 102) {
		                    // 人体感应传感器
		                    if (device.isOnline()) {
		                        if ((device.getD20() & 8) == 8) {
		                            String alertFlag = MyApp.getApp().readSp(MyApp.getApp(), spKey, "-powerLow");
		                            if ("0".equals(alertFlag)) {
		                                waterLeakTriggerAlert = false;
		                                if (MyApp.getApp().writeSp(MyApp.getApp(), spKey + "-powerLow#1")) {
		                                    MyApp.getApp().createSensorMotionPowerDialog(device).show();
		                                } else {
		                                    MyApp.getApp().writeSp(MyApp.getApp(), spKey + "-powerLow#1");
		                                }
		                            }
		                        } else if ((device.getD20() & 1) == 0) {
		                            sensorMotionTriggerAlert = true;
		                        }
		                    } else {
		                        // Motion sensor offline key is "102-disconnect". As for the door
		                        // sensor, the dialog is shown without checking the write result.
		                        String alertFlag = MyApp.getApp().readSp(MyApp.getApp(), spKey,
		                                (int) device.getType() + "-disconnect");
		                        if ("0".equals(alertFlag)) {
		                            MyApp.getApp().writeSp(MyApp.getApp(),
		                                    spKey + (int) device.getType() + "-disconnect#1");
		                            MyApp.getApp().creatDeviceOffline(device).show();
		                        }
		                    }
		                } else if (device.getType() == 100) {
		                    // 烟雾传感器
		                    if (device.isOnline()) {
		                        // Unpacks the low 8 bits of D20 with array[7] as bit 0 and
		                        // array[0] as bit 7. D20 = 9 (00001001) gives array[7] = 1 (smoke)
		                        // and array[4] = 1 (low voltage), so both alerts can appear from
		                        // one report.
		                        int val = device.getD20();
		                        byte[] array = new byte[8];
		                        for (int i = 7; i >= 0; i--) {
		                            array[i] = (byte) (val & 1);
		                            val = (byte) (val >> 1);
		                        }
		                        if (array[7] == 1) {
		                            String alertFlag = MyApp.getApp().readSp(MyApp.getApp(), spKey, "-Smoke");
		                            if ("0".equals(alertFlag)) {
		                                waterLeakTriggerAlert = false;
		                                if (MyApp.getApp().writeSp(MyApp.getApp(), spKey + "-Smoke#1")) {
		                                    MyApp.getApp().createSmokeDialog(device).show();
		                                } else {
		                                    MyApp.getApp().writeSp(MyApp.getApp(), spKey + "-Smoke#1");
		                                }
		                            }
		                        }
		                        if (array[5] == 1) {
		                        }
		                        if (array[4] == 1) {
		                            String alertFlag = MyApp.getApp().readSp(MyApp.getApp(), spKey, "-SmokeLowVoltage");
		                            if ("0".equals(alertFlag)) {
		                                waterLeakTriggerAlert = false;
		                                if (MyApp.getApp().writeSp(MyApp.getApp(), spKey + "-SmokeLowVoltage#1")) {
		                                    MyApp.getApp().createSmokeLowVoltageDialog(device).show();
		                                } else {
		                                    MyApp.getApp().writeSp(MyApp.getApp(), spKey + "-SmokeLowVoltage#1");
		                                }
		                            }
		                        }
		                    } else {
		                        String alertFlag = MyApp.getApp().readSp(MyApp.getApp(), spKey,
		                                (int) device.getType() + "-disconnect");
		                        if ("0".equals(alertFlag)) {
		                            MyApp.getApp().writeSp(MyApp.getApp(),
		                                    spKey + (int) device.getType() + "-disconnect#1");
		                            MyApp.getApp().creatDeviceOffline(device).show();
		                        }
		                    }
		                } else if (device.getType() == 6) {
		                    // Type 6 devices: D30 values 1 to 4 each pick a dialog text and a
		                    // matching notification that is stored through NotifyManage. Any other
		                    // D30 value builds the message object but shows and stores nothing.
		                    NotifyMsg notifyMsg2 = new NotifyMsg();
		                    notifyMsg2.setTime(System.currentTimeMillis());
		                    notifyMsg2.setImage("mining_warn");
		                    notifyMsg2.setHandlers(MyApp.getApp().getString(R.string.device_error));
		                    switch (device.getD30()) {
		                        case 1:
		                            MyApp.getApp().createMiningWaringDialog(
		                                    MyApp.getApp().getString(R.string.mining_error1, device.getName())).show();
		                            notifyMsg2.setMsg(MyApp.getApp().getString(R.string.mining_notify_error1, device.getName()));
		                            NotifyManage.getIns().addNotifyMsg(notifyMsg2);
		                            break;
		                        case 2:
		                            MyApp.getApp().createMiningWaringDialog(
		                                    MyApp.getApp().getString(R.string.mining_error2, device.getName())).show();
		                            notifyMsg2.setMsg(MyApp.getApp().getString(R.string.mining_notify_error2, device.getName()));
		                            NotifyManage.getIns().addNotifyMsg(notifyMsg2);
		                            break;
		                        case 3:
		                            MyApp.getApp().createMiningWaringDialog(
		                                    MyApp.getApp().getString(R.string.mining_error3, device.getName())).show();
		                            notifyMsg2.setMsg(MyApp.getApp().getString(R.string.mining_notify_error3, device.getName()));
		                            NotifyManage.getIns().addNotifyMsg(notifyMsg2);
		                            break;
		                        case 4:
		                            MyApp.getApp().createMiningWaringDialog(
		                                    MyApp.getApp().getString(R.string.mining_error4, device.getName())).show();
		                            notifyMsg2.setMsg(MyApp.getApp().getString(R.string.mining_notify_error4, device.getName()));
		                            NotifyManage.getIns().addNotifyMsg(notifyMsg2);
		                            break;
		                        default:
		                            break;
		                    }
		                }
		            }
		            break;
		        }
		        // Same layout as 0x08, but the cached device is changed in place without
		        // updateDevice and without any alert checks.
		        case 0x0C: {
		            Device device = DeviceManage.getInstance().getDevice(new ByteArray(p.readBuffer.readBytes(16)));
		            if (device != null) {
		                device.setType(p.readBuffer.readByte());
		                device.setOnline(p.readBuffer.readByte() != 0);
		                device.setDeviceCtrl(new DeviceCtrlInfo(p.readBuffer));
		                Log("数据赋值：" + p.toString());
		            }
		            break;
		        }
		        // 设备控制返回
		        case 0x0F: {
		            byte code = p.readBuffer.readByte();
		            if (code == 0) {
		                ByteArray ip1 = new ByteArray(p.readBuffer.readBytes(16));
		                p.readBuffer.readByte();
		                Device device = DeviceManage.getInstance().getDevice(ip1);
		                if (device != null) {
		                    byte ctrlType = p.readBuffer.readByte();
		                    int crtlValue = p.readBuffer.readInt();
		                    switch (ctrlType) {
		                        case 0:
		                            device.getDeviceCtrl().setOpen(false);
		                            break;
		                        case 1:
		                            device.getDeviceCtrl().setOpen(true);
		                            break;
		                        case 2:
		                            device.getDeviceCtrl().setD19((byte) crtlValue);
		                            break;
		                        case 3:
		                            device.getDeviceCtrl().setD20((short) crtlValue);
		                            break;
		                        case 4:
		                            device.getDeviceCtrl().setD26(crtlValue);
		                            break;
		                        default:
		                            break;
		                    }
		                }
		                // Listeners are told about the change once the control fields are applied,
		                // before the task callback runs.
		                DeviceManage.getInstance().noticeAllDeviceUpdata(device);
		            }
		            if (isHaveTask(task, p.type)) {
		                task.callback(ReceiveInfo.newParse(code));
		            }
		            break;
		        }
		        //添加主情景
		        case 0x10: {
		            byte code = p.readBuffer.readByte();
		            if (code == 0) {
		                masterId = p.readBuffer.readShort();
		                String name = XlinkUtils.byteToString(p.readBuffer.readBytes(30));
		                String image = XlinkUtils.byteToString(p.readBuffer.readBytes(20));
		                boolean isOpen = p.readBuffer.readBoolean();
		                MasterScene ms1 = new MasterScene();
		                ms1.setName(name);
		                ms1.setSceneId(masterId);
		                ms1.setOpen(isOpen);
		                ms1.setNoticeType(p.readBuffer.readByte());
		                ms1.setImage(image);
		                ms1.setInitDate(true);
		                ms1 = SortManage.getInstance().addSceneSort(ms1);
		                SceneManage.getInstance().addScene(ms1);
		                SortManage.getInstance().saveSceneListSort(
		                        SceneManage.getInstance().getScenes());
		            }
		            if (isHaveTask(task, p.type)) {
		                ReceiveInfo rp = ReceiveInfo.newParse(code);
		                if (code == 0) {
		                    rp.roomId = masterId;
		                }
		                task.callback(rp);
		            }
		            break;
		        }
		        // Master scene edit, handled by parseUpdateScene.
		        case 0x11:
		            parseUpdateScene(p, task);
		            break;
		        // Plain slave scene created under a master. The id goes into the shared slaveId
		        // field, which getSlaveScenelistener also reads, and the task receives it in
		        // roomId.
		        case 0x12: {
		            byte code = p.readBuffer.readByte();
		            if (code == 0) {
		                masterId = p.readBuffer.readShort();
		                slaveId = p.readBuffer.readShort();
		                MasterScene ms = SceneManage.getInstance().getScene(masterId);
		                if (ms != null) {
		                    SlaveScene slaveScene = new SlaveScene(slaveId);
		                    slaveScene.setSlaveId(slaveId);
		                    ms.addSlaveScene(slaveScene);
		                    SceneManage.getInstance().updateScene(ms);
		                } else {
		                    Log("创建子情景成功，但是主情景未找到:" + masterId);
		                }
		            }
		            if (isHaveTask(task, p.type)) {
		                ReceiveInfo rp = ReceiveInfo.newParse(code);
		                rp.roomId = slaveId;
		                task.callback(rp);
		            }
		            break;
		        }
		        // Timer slave created. Layout: code, master id, slave id, one skipped byte, timer
		        // index, week byte, skipped short, hour, minute.
		        case 0x14: {
		            byte code = p.readBuffer.readByte();
		            if (code == 0) {
		                masterId = p.readBuffer.readShort();
		                slaveId = p.readBuffer.readShort();
		                p.readBuffer.readByte();
		                int index_timer = p.readBuffer.readByte();
		                byte week = p.readBuffer.readByte();
		                p.readBuffer.readShort();
		                int hour = p.readBuffer.readByte();
		                int min = p.readBuffer.readByte();

		                TimerScene timerScene = new TimerScene(slaveId);
		                // The timer's position comes from the packet's index byte, not from how
		                // many slaves the master scene already has.
		                timerScene.setSlaveId(index_timer,slaveId);
		                timerScene.setHour(hour);
		                timerScene.setMinute(min);
		                timerScene.setWeek(week);

		                MasterScene ms = SceneManage.getInstance().getScene(masterId);
		                if (ms != null) {
		                    Log("创建定时情景成功：" + slaveId);
		                    ms.addSlaveScene(timerScene);
		                    SceneManage.getInstance().updateScene(ms);
		                } else {
		                    Log("创建定时情景成功,但是主情景未找到：" + masterId);
		                }
		            }
		            if (code != 0) {
		                Log("创建定时情景失败：" + code);

		            }
		            if (isHaveTask(task, p.type)) {
		                ReceiveInfo rp = ReceiveInfo.newParse(code);
		                rp.roomId = slaveId;
		                task.callback(rp);
		            }
		            break;
		        }
		        case 0x15:
		            parseUpdateSlaveTimer(p, task);
		            break;
		        //设置传感器子情景
		        case 0x16: {
		            byte code = p.readBuffer.readByte();
		            if (code == 0) {
		                Log("send data:"+ XlinkUtils.getHexBinString(p.data));
		                XlinkUtils.getHexBinString(p.data);
		                masterId = p.readBuffer.readShort();
		                MasterScene ms = SceneManage.getInstance().getScene(masterId);
		                SensorScene sensorScene;
		                slaveId = p.readBuffer.readShort();
		                if (ms != null) {
		                    SlaveScene slaveScene = ms.getSlaveScene(slaveId);
		                    if (slaveScene != null && slaveScene instanceof SensorScene) {
		                        sensorScene = (SensorScene) slaveScene;
		                    } else {
		                        sensorScene = new SensorScene(slaveId);
		                    }

		                    p.readBuffer.readByte();
		                    p.readBuffer.readByte();
		                    int startHour = p.readBuffer.readByte();
		                    int startMin = p.readBuffer.readByte();
		                    int endHour = p.readBuffer.readByte();
		                    int endMin = p.readBuffer.readByte();

		                    sensorScene.setStartHour(startHour);
		                    sensorScene.setStartMin(startMin);
		                    sensorScene.setEndHour(endHour);
		                    sensorScene.setEndMin(endMin);

		                    sensorScene.setIsAlarmBuzzer(p.readBuffer.readBoolean());
		                    sensorScene.setIsAll(p.readBuffer.readBoolean());

		                    // Each record is a 16-byte IP, a type, a sensor index and, for index 1
		                    // or 2, an on-flag plus two shorts. Any other index reads no threshold
		                    // fields.
		                    int device_size = p.readBuffer.readShort();
		                    for (int i = 0; i < device_size; i++) {
		                        ByteArray ip1 = new ByteArray(p.readBuffer.readBytes(16));
		                        byte type = p.readBuffer.readByte();
		                        SlaveSensorDevice slaveSensorDevice = ms.getSensorDevice(ip1, slaveId);
		                        if (slaveSensorDevice == null) {
		                            slaveSensorDevice = new SlaveSensorDevice(ip1, type, slaveId);
		                        }
		                        slaveSensorDevice.setSlaveId(slaveId);
		                        int sourceIndex = p.readBuffer.readByte();//sensor index

		                        // Index 1 fills the first threshold pair and index 2 the second
		                        // (H) pair. Devices are looked up by IP and slave id, so a second
		                        // record for the same IP can fill the other pair of the same
		                        // object.
		                        if (sourceIndex == 0x01) {
		                            slaveSensorDevice.setOpen(p.readBuffer.readBoolean());
		                            slaveSensorDevice.setMinValue(p.readBuffer.readShort());
		                            slaveSensorDevice.setMaxValue(p.readBuffer.readShort());
		                        } else if (sourceIndex == 0x02) {
		                            slaveSensorDevice.setIsOpen2(p.readBuffer.readBoolean());
		                            slaveSensorDevice.setMinValueH(p.readBuffer.readShort());
		                            slaveSensorDevice.setMaxValueH(p.readBuffer.readShort());
		                        }
		                        ms.addSlaveSensorDevice(slaveSensorDevice);
		                    }

		                    ms.addSlaveScene(sensorScene);
		                } else {

		                    Log("添加传感器成功，但是主情景未找到：" + masterId);
		                }
		            }
		            if (isHaveTask(task, p.type)) {
		                ReceiveInfo receiveInfo = ReceiveInfo.newParse(code);
		                receiveInfo.roomId = slaveId;
		                task.callback(receiveInfo);
		            }
		            break;
		        }
		        case 0x17:
		            parseUpdateSlaveSensor(p, task);
		            break;
		        case 0x1B:
		            parseDeleteSlaveDevice(p, task);
		            break;
		        // 添加子设备
		        case 0x1C: {
		            byte code = p.readBuffer.readByte();
		            if (code == 0) {
		                masterId = p.readBuffer.readShort();
		                slaveId = p.readBuffer.readShort();
		                ByteArray ip1 = new ByteArray(p.readBuffer.readBytes(16));
		                DeviceManage.getInstance().getDevice(ip1);
		                byte type1 = p.readBuffer.readByte();
		                byte[] ctrls = p.readBuffer.readBytes(16);
		                if (masterId >= 0x100) {
		                    WallDevice wallDevice = DeviceManage.getInstance().inWallIdGetDevice(masterId);
		                    if (wallDevice != null) {
		                        SlaveDevice slaveDevice = new SlaveDevice(slaveId, ip1);
		                        slaveDevice.setIp(ip1);
		                        slaveDevice.setSlaveId(slaveId);
		                        slaveDevice.setType(type1);
		                        slaveDevice.setCtrlInfo(new DeviceCtrlInfo(ctrls));
		                        wallDevice.addSlaveDevice(slaveDevice);
		                    }
		                } else {
		                    MasterScene ms = SceneManage.getInstance().getScene(masterId);
		                    if (ms != null) {
		                        SlaveDevice slaveDevice = new SlaveDevice(slaveId, ip1);
		                        slaveDevice.setIp(ip1);
		                        slaveDevice.setSlaveId(slaveId);
		                        slaveDevice.setType(type1);
		                        slaveDevice.setCtrlInfo(new DeviceCtrlInfo(ctrls));
		                        ms.addSlaveDevice(slaveDevice);
		                        SceneManage.getInstance().updateScene(ms);
		                    }
		                }
		            }
		            if (isHaveTask(task, p.type)) {
		                ReceiveInfo rp = ReceiveInfo.newParse(code);
		                task.callback(rp);
		            }
		            break;
		        }
		        //情景执行
		        case 0x1E: {
		            byte code = p.readBuffer.readByte();
		            masterId = p.readBuffer.readShort();
		            slaveId = p.readBuffer.readShort();
		            masterScene = SceneManage.getInstance().getScene(masterId);
		            NotifyMsg notifyMsg = null;
		            if (masterScene != null) {
		                SlaveScene slaveScene = masterScene.getSlaveScene(slaveId);
		                if (slaveScene != null) {
		                    ToastHelper.makeText(MyApp.getApp().getCurrentActivity(), MyApp.getApp().getString(R.string.scene_executed,masterScene.getName()));
		                    // Slave type 0 is a general scene, 1 a timer and 2 a sensor trigger;
		                    // each builds a notification of type 3 with a different message text.
		                    // Other types show the toast but build no notification.
		                    switch (slaveScene.getType()) {
		                        case 0:
		                            notifyMsg = new NotifyMsg();
		                            notifyMsg.setImage(masterScene.getImage());
		                            notifyMsg.setTime(System.currentTimeMillis());
		                            notifyMsg.setName(masterScene.getName());
		                            notifyMsg.setMsg(MyApp.getApp().getResources().getString(R.string.general_scene_work));
		                            notifyMsg.setHandlers(MyApp.getApp().getResources().getString(R.string.auto_scene_work));
		                            notifyMsg.setId(masterId);
		                            notifyMsg.setType(3);
		                            break;
		                        case 1:
		                            notifyMsg = new NotifyMsg();
		                            notifyMsg.setImage(masterScene.getImage());
		                            notifyMsg.setTime(System.currentTimeMillis());
		                            notifyMsg.setName(masterScene.getName());
		                            notifyMsg.setId(masterId);
		                            notifyMsg.setType(3);
		                            notifyMsg.setHandlers(MyApp.getApp().getResources().getString(R.string.auto_scene_work));
		                            notifyMsg.setMsg(MyApp.getApp().getResources().getString(R.string.time_scene_work));
		                            break;
		                        case 2:
		                            notifyMsg = new NotifyMsg();
		                            notifyMsg.setImage(masterScene.getImage());
		                            notifyMsg.setTime(System.currentTimeMillis());
		                            notifyMsg.setName(masterScene.getName());
		                            notifyMsg.setId(masterId);
		                            notifyMsg.setType(3);
		                            notifyMsg.setHandlers(MyApp.getApp().getResources().getString(R.string.auto_scene_work));
		                            notifyMsg.setMsg(MyApp.getApp().getResources().getString(R.string.sensor_scene_work));
		                            break;
		                        default:
		                            break;
		                    }
		                    // Reloads the scene's slave data so that getSlaveScenelistener can
		                    // copy the stored control states onto the live devices.
		                    new GetSlaveSceneTask(masterScene, getSlaveScenelistener).run();
		                }
		            }
		            // When this packet answers the app's own command, the notification's handler
		            // text is replaced with the self-executed wording before the notification is
		            // stored below.
		            if (isHaveTask(task, p.type)) {
		            	if(notifyMsg!=null)
		            		notifyMsg.setHandlers(MyApp.getApp().getResources().getString(R.string.self_scene_work));
		                task.callback(ReceiveInfo.newParse(code));
		            }
		            // Stored after the task callback, so the handler text chosen above is the one
		            // saved.
		            if(notifyMsg!=null)
		            	NotifyManage.getIns().addNotifyMsg(notifyMsg);
		            break;
		        }
		        case 0x1F://delete scene
		            parseDeleteScene(p, task);
		            break;
		        //添加快捷图标
		        case 0x22: {
		            byte code = p.readBuffer.readByte();
		            if (code == 0) {
		                ByteArray byteArray = new ByteArray(p.readBuffer.readBytes(16));
		                byte type = p.readBuffer.readByte();
		                Shortcut shortcut1 = new Shortcut(type, byteArray);
		                ShortcutManage.getInstance().addShortcut(shortcut1);
		            }
		            if (isHaveTask(task, p.type)) {
		                task.callback(ReceiveInfo.newParse(code));
		            }
		            break;
		        }
		        // 删除图标
		        case 0x23: {
		            byte code = p.readBuffer.readByte();
		            if (code == 0) {
		                ByteArray ip1 = new ByteArray(p.readBuffer.readBytes(16));
		                byte type = p.readBuffer.readByte();
		                ShortcutManage.getInstance().deleteShortcut(type, ip1);
		            }
		            if (isHaveTask(task, p.type)) {
		                task.callback(ReceiveInfo.newParse(code));
		            }
		            break;
		        }
		        // 修改房间
		        case 0x30: {
		            byte code = p.readBuffer.readByte();
		            int id = -1;
		            if (code == 0) {
		                id = p.readBuffer.readShort();
		                String name1 = XlinkUtils.byteToString(p.readBuffer.readBytes(30));
		                String image = XlinkUtils.byteToString(p.readBuffer.readBytes(20));
		                Room room = RoomManage.getInstance().getRoom(id);
		                if (room == null) {
		                    room = new Room(id);
		                }
		                room.setName(name1);
		                room.setImage(image);
		                // The sort value is the current number of rooms, even for an existing
		                // room; with 4 rooms, the edited room gets sort 4.
		                room.setSort(RoomManage.getInstance().getRooms().size());
		                room.setIcon(IconManage.getInstance().getIconByName(image, room));
		                RoomManage.getInstance().updateRoom(room);
		            }
		            if (isHaveTask(task, p.type)) {
		                ReceiveInfo rp = ReceiveInfo.newParse(code);
		                rp.roomId = id;
		                task.callback(rp);
		            }
		            break;
		        }
		        case 0x31:
		            parseRoomAdd(p, task);
		            break;
		        // 删除房间
		        case 0x32: {
		            byte code = p.readBuffer.readByte();
		            if (code == 0 || code == 23) {
		                slaveId = p.readBuffer.readShort();
		                Room room = RoomManage.getInstance().getRoom(slaveId);
		                if (room != null) {
		                    RoomManage.getInstance().delectRoom(room);
		                }
		            }
		            if (isHaveTask(task, p.type)) {
		                // The room's type-2 shortcut is removed only when a successful reply
		                // answers a pending task; an unsolicited delete leaves it in place.
		                if (code == 0 || code == 23) {
		                    Shortcut shortcut = ShortcutManage.getInstance().getShortcut(2, slaveId);
		                    ShortcutManage.getInstance().deleteShortcut((byte) 2, slaveId);
		                    if (shortcut != null) {
		                        CmdManage.getInstance().deleteShortcut(shortcut, null);
		                    }
		                }
		                ReceiveInfo rp = ReceiveInfo.newParse(code);
		                rp.roomId = slaveId;
		                task.callback(rp);
		            }
		            break;
		        }
		        //房间增加设备成功
		        case 0x33:
		            if (p.readBuffer.readByte() == 0) {
		                int roomId = p.readBuffer.readShort();
		                Room room = RoomManage.getInstance().getRoom(roomId);
		                byte[] deviceIp = p.readBuffer.readBytes(16);
		                Device device = DeviceManage.getInstance().getDevice(new ByteArray(deviceIp));
		                if (room != null && device != null) {
		                    RoomManage.getInstance().roomAddDevice(room, device);
		                    RoomManage.getInstance().noticeAllRoomUpdata(room);
		                }
		                if (roomId > 260) {
		                    RemoteManage.getInstance().addDevice(roomId, device);
		                }
		                if (roomId < 0) {//未分组
		                    RemoteManage.getInstance().addOtherDevice(device);
		                }
		            }
		            if (isHaveTask(task, p.type)) {
		                ReceiveInfo receiveParse = ReceiveInfo.newError(0);
		                task.callback(receiveParse);

		            }
		            break;
		        // Device moved to a room. The task receives the device IP in deviceIP; it stays
		        // null when the code is not 0.
		        case 0x34: {
		            byte code = p.readBuffer.readByte();
		            if (code == 0) {
		                //add success
		                int roomId = p.readBuffer.readShort();
		                ip = new ByteArray(p.readBuffer.readBytes(16));
		                Room room = RoomManage.getInstance().getRoom(roomId);
		                Device device = DeviceManage.getInstance().getDevice(ip);
		                if (room != null && device != null) {
		                    RoomManage.getInstance().roomAddDevice(room, device);
		                }
		            }
		            if (isHaveTask(task, p.type)) {
		                ReceiveInfo rp = ReceiveInfo.newParse(code);
		                rp.deviceIP = ip;
		                task.callback(rp);
		            }
		            break;
		        }
		        // Device removed from a room. The device is passed to updateDevice first. It is
		        // detached from its room only when the room id is below 200.
		        case 0x35: {
		            byte code = p.readBuffer.readByte();
		            if (code == 0) {
		                int roomId = p.readBuffer.readShort();
		                byte[] bs_ip = p.readBuffer.readBytes(16);
		                Device device = DeviceManage.getInstance().getDevice(new ByteArray(bs_ip));

		                DeviceManage.getInstance().updateDevice(device, true);

		                if (device != null) {
		                    Log("房间删除设备：" + device.getName());
		                    if (roomId < 200)
		                        RoomManage.getInstance().roomDelectDevice(device);
		                }

		            } else {
		                Log("房间删除设备失败");
		            }
		            if (isHaveTask(task, p.type)) {
		                ReceiveInfo rp = ReceiveInfo.newParse(code);
		                task.callback(rp);
		            }
		            break;
		        }
		        // Room-wide control reply: the room id, control type and value are applied to that
		        // room's devices by ctrlRoomDevice2. No task callback is made.
		        case 0x36:
		        	//房间设备控制返回
		            if (p.readBuffer.readByte() == 0) {
		                int roomId = p.readBuffer.readShort();
		                byte ctrlType = p.readBuffer.readByte();
		                int crtlValue = p.readBuffer.readInt();

		                DeviceManage.getInstance().ctrlRoomDevice2(roomId, ctrlType, crtlValue);
		            }
		            break;
		        // These three replies carry only a result code, which is passed on to the matching
		        // task.
		        case 0x40:
		        case 0x42:
		        case 0x43: {
		            byte code = p.readBuffer.readByte();
		            if (isHaveTask(task, p.type)) {
		                task.callback(ReceiveInfo.newParse(code));
		            }
		            break;
		        }
		        // The whole parse is handed to the task, which reads the payload itself. Without a
		        // task the packet is dropped.
		        case 0x46:
		            if (isHaveTask(task, p.type)) {
		                ReceiveInfo receiveInfo = ReceiveInfo.newParse(0);
		                receiveInfo.parse = p;
		                task.callback(receiveInfo);
		            }
		            break;
		        // 网关信息
		        case 0x47: {
		            byte code=p.readBuffer.readByte();
		            p.readBuffer.readBytes(2);

		            byte[] GWMac = p.readBuffer.readBytes(6);
		            String gatewayMac = XlinkUtils.getHexBinString(GWMac);
		            Log.e("gatewayMac",XlinkUtils.getHexBinString(GWMac));
		            byte[] GWfirm=p.readBuffer.readBytes(10);
		            String gatewayFirm=XlinkUtils.byteToString(GWfirm);
		            Log.e("gatewayFirm",XlinkUtils.getHexBinString(GWfirm));

		            p.readBuffer.readBytes(22);

		            byte[] zigMac = p.readBuffer.readBytes(8);
		            String zigbeeMac = XlinkUtils.getHexBinString(zigMac);
		            Log.e("zigbeeMac",XlinkUtils.getHexBinString(zigMac));
		            byte[] zigFirm = p.readBuffer.readBytes(10);
		            String zigbeeFirm=XlinkUtils.byteToString(zigFirm);
		            Log.e("zigbeeFirm",XlinkUtils.getHexBinString(zigFirm));

		            Log.e("信息", "gatewayMac :" + gatewayMac + "---gatewayFirm :" + gatewayFirm + "---zigbeeMac :" + zigbeeMac +
		            		"---zigbeeFirm :" + zigbeeFirm+"-----");

		            Map<String,String> map42=new HashMap<>();
		            map42.put("gatewayMac",gatewayMac);
		            map42.put("gatewayFirm",gatewayFirm);
		            map42.put("zigbeeMac",zigbeeMac);
		            map42.put("zigbeeFirm",zigbeeFirm);

		            if (isHaveTask(task, p.type))
		            {
		                task.callback(ReceiveInfo.newParse(code,map42));
		            }
		            break;
		        }
			// Two version shorts with no result code. The coordinator version is passed in roomId
			// and the gateway version in gw_version.
			case 0x4E: {
				int coordinator_v = p.readBuffer.readShort();
				int gw_v = p.readBuffer.readShort();
				if (isHaveTask(task, p.type)) {
					ReceiveInfo info = ReceiveInfo.newParse(0);
					info.roomId = coordinator_v;
					info.gw_version = gw_v;
					task.callback(info);
				}
				break;
			}
		        // 设备列表
		        case 0x51:
		            MyApp.getApp().sendBroad(Constant.BROADCAST_DEVICE_LIST, 888);
		            if (isHaveTask(task, p.type)) {
		                ReceiveInfo receiveParse = ReceiveInfo.newParse(0);
		                receiveParse.parse = p;
		                task.callback(receiveParse);
		            } else {
		                parsePacketDeviceList(p);
		            }
		            break;
		        //这是获取设备状态列表
		        case 0x52:
		            if (isHaveTask(task, p.type)) {
		                ReceiveInfo receiveInfo = ReceiveInfo.newParse(0);
		                receiveInfo.parse = p;
		                task.callback(receiveInfo);
		            }
		            parsePacketDeviceStatus(p);
		            break;
		        case 0x53:
		            parseShortcutList(p, task);
		            break;
		        case 0x54://获取slave device列表返回信息
		        	parseWallDeviceSalve(p, task);
		            break;
		        case 0x55:
		            parseWallSalveDevice(p, task);
		            break;
		        // 房间列表
		        case 0x56:
		            if (isHaveTask(task, p.type)) {
		                ReceiveInfo rp = ReceiveInfo.newError(0);
		                rp.parse = p;
		                task.callback(rp);
		            } else {
		                parseRoomList(p);
		            }
		            break;
		        //主场景列表
		        case 0x59:
		            parseMasterScene(p);
		            if (isHaveTask(task, p.type)) {
		                SortManage.getInstance().saveSceneListSort(SceneManage.getInstance().getScenes());
		                task.callback(ReceiveInfo.newParse(0));
		            }
		            break;
		        //slave device列表
		        case 0x5A: {
		            p.readBuffer.readShort();
		            p.readBuffer.readShort();
		            masterId = p.readBuffer.readShort();
		            slaveId = p.readBuffer.readShort();
		            MasterScene ms = SceneManage.getInstance().getScene(masterId);
		            if (ms != null) {
		                int device_size = p.readBuffer.readShort();
		                for (int i = 0; i < device_size; i++) {
		                    ByteArray ip1 = new ByteArray(p.readBuffer.readBytes(16));
		                    SlaveDevice slaveDevice = ms.getSlaveDevice(ip1, slaveId);
		                    if (slaveDevice == null) {
		                        slaveDevice = new SlaveDevice(slaveId, ip1);
		                        slaveDevice.setIp(ip1);
		                    }
		                    byte type = p.readBuffer.readByte();
		                    DeviceCtrlInfo ctrlInfo = new DeviceCtrlInfo(p.readBuffer);
		                    slaveDevice.setCtrlInfo(ctrlInfo);
		                    slaveDevice.setIp(ip1);
		                    slaveDevice.setType(type);
		                    ms.addSlaveDevice(slaveDevice);
		                    // The callback is inside the loop, so a waiting task is answered once
		                    // per device record, and not at all when the list is empty.
		                    if (isHaveTask(task, p.type)) {
		                        task.callback(ReceiveInfo.newParse(0));
		                    }
		                }
		                SceneManage.getInstance().updateScene(ms);
		            } else {
		                Log("查询子情景，主情景未找到");
		            }
		            break;
		        }
		        //slave timer列表
		        case 0x5B:
		            parseTimerScene(p);
		            if (isHaveTask(task, p.type)) {
		                task.callback(ReceiveInfo.newParse(0));
		            }
		            break;
		        //slave sensor列表
		        case 0x5C:
		            parseSensorScene(p);
		            if (isHaveTask(task, p.type)) {
		                task.callback(ReceiveInfo.newParse(0));
		            }
		            break;
		        // Remote group device list: given raw to a waiting task, otherwise parsed by
		        // parseRemotemList.
		        case 0x5D:
		            if (isHaveTask(task, p.type)) {
		                ReceiveInfo rp = ReceiveInfo.newError(0);
		                rp.parse = p;
		                task.callback(rp);
		            } else {
		                parseRemotemList(p);
		            }
		            break;
		        // Upgrade info table. It is parsed locally first, which can also request the next
		        // page, and then the parse is handed to a waiting task.
		        case 0x5E:
		            parsePacketDeviceUpgradeInfoDataTable(p);
		            if (isHaveTask(task, p.type)) {
		                ReceiveInfo receiveInfo = ReceiveInfo.newParse(0);
		                receiveInfo.parse = p;
		                task.callback(receiveInfo);
		            }
		            break;
		        // 设备升级状态
		        case 0x5F: {
					byte code=p.readBuffer.readByte();
		        	int status=0;
		        	Map<String, String> map=new HashMap<>();
		        	if(code==0){
		        		byte[] ipbs=p.readBuffer.readBytes(16);
		                p.readBuffer.readShort();
		                ByteArray ip2 = new ByteArray(ipbs);

	                Device device = DeviceManage.getInstance().getDevice(ip2);
	                if(device!=null){
	                    status =(p.readBuffer.readByte())&0xFF;
	                    device.setUpgrade_status(status);
	                }
	                p.readBuffer.readBytes(4);
	                Log("解析设备升级状态信息设备："+device);
	                map.put("ipbs",ip2.toString());
			        }
		            Log.e("weichongbin10", "status = " + status + "");
					map.put("status",status + "");

					if (isHaveTask(task, p.type)) {
						task.callback(ReceiveInfo.newParse(code, map));
					}
					break;
		        }
			// 网关及协调器升级状态
			case 0x60: {
				p.readBuffer.readBytes(61);

				if(HomeManage.getInstance().getSelectHome()!=null&&HomeManage.getInstance().getSelectHome().getSelectGw()!=null
						&&HomeManage.getInstance().getSelectHome().getSelectGw().isAdmin()){
					byte satus=p.readBuffer.readByte();
					if(satus == 0x01 || satus == 0x02){

						if(type!=null){
							MyApp.getApp().writeOTAString("UpdateType",type);
						}
						if(name!=null){
							MyApp.getApp().writeOTAString("UpdateName",name);
						}
						MyApp.getApp().writeOTAIntger("UpdateProgress",0);
						MyApp.getApp().writeOTAStatusBoolean("OTA_UPGRADE_STATUS_DOWNLOADING"+type,false);
						MyApp.getApp().writeOTAStatusBoolean("OTA_UPGRADE_STATUS_DOWNLOADED"+type,false);
						MyApp.getApp().writeOTAStatusBoolean("OTA_UPGRADE_STATUS_REMIND"+type,false);
						MyApp.getApp().writeOTAStatusBoolean("OTA_UPGRADE_STATUS_WAITING_FOR_AWAKENING"+type,false);
						MyApp.getApp().writeOTAStatusBoolean("OTA_UPGRADE_STATUS_UPGRADING"+type,false);
						MyApp.getApp().writeOTAStatusBoolean("OTA_UPGRADE_STATUS_UPGRADED"+type,false);
						MyApp.getApp().writeOTAStatusBoolean("OTA_UPDATE_IS_RESET"+type,false);

						if(satus == 0x01){
							MyApp.getApp().writeOTAString("UpdateStatus", XlinkUtils.getString(R.string.update_succece));
							MyApp.getApp().showUpdateSucceed("gateway");
							//已经更新固件成功
							Intent intent=new Intent(Constant.BROADCAST_GATEWAY_OTA_UPGRADE_SUCCESS);
							MyApp.getApp().sendBroadcast(intent);
						}else if(satus == 0x02){
							MyApp.getApp().writeOTAString("UpdateStatus", XlinkUtils.getString(R.string.update_fail));
							MyApp.getApp().showUpdateFailed("gateway");
							//更新固件失败
							Intent intent=new Intent(Constant.BROADCAST_GATEWAY_OTA_GatewayUpdataError);
							MyApp.getApp().sendBroadcast(intent);
						}
					}else if(satus == 0x00){
						// With status 0, an upgrade of gateway firmware that is still marked as
						// running and had reached downloaded, remind, upgrading, upgraded or reset
						// records UpgradeStatus 0x0A.
						Boolean isUpdating=MyApp.getApp().readOTABoolean("IsUpdating");
						Boolean isDownloaded=MyApp.getApp().readOTAStatusBoolean("OTA_UPGRADE_STATUS_DOWNLOADED"+type);
						Boolean isRemind=MyApp.getApp().readOTAStatusBoolean("OTA_UPGRADE_STATUS_REMIND"+type);
						Boolean isUpgrading=MyApp.getApp().readOTAStatusBoolean("OTA_UPGRADE_STATUS_UPGRADING"+type);
						Boolean isUpgraded=MyApp.getApp().readOTAStatusBoolean("OTA_UPGRADE_STATUS_UPGRADED"+type);
						Boolean isReset=MyApp.getApp().readOTAStatusBoolean("OTA_UPDATE_IS_RESET"+type);
						String updateType=MyApp.getApp().readOTAString("UpdateType");
						if(isUpdating&&"firmware".equals(updateType)){
							if(isDownloaded||isRemind||isUpgrading||isUpgraded||isReset){
								MyApp.getApp().writeOTAIntger("UpgradeStatus", 0x0A);
							}
						}
					}

					// Second status byte, for the coordinator. It follows the same 1 and 2
					// handling and additionally treats 3 as an exception that needs a restart.
					satus=p.readBuffer.readByte();
					if(satus == 0x01 || satus == 0x02){
						if(type!=null){
							MyApp.getApp().writeOTAString("UpdateType",type);
						}
						if(name!=null){
							MyApp.getApp().writeOTAString("UpdateName",name);
						}
						MyApp.getApp().writeOTAIntger("UpdateProgress",0);
						MyApp.getApp().writeOTAStatusBoolean("OTA_UPGRADE_STATUS_DOWNLOADING"+type,false);
						MyApp.getApp().writeOTAStatusBoolean("OTA_UPGRADE_STATUS_DOWNLOADED"+type,false);
						MyApp.getApp().writeOTAStatusBoolean("OTA_UPGRADE_STATUS_REMIND"+type,false);
						MyApp.getApp().writeOTAStatusBoolean("OTA_UPGRADE_STATUS_WAITING_FOR_AWAKENING"+type,false);
						MyApp.getApp().writeOTAStatusBoolean("OTA_UPGRADE_STATUS_UPGRADING"+type,false);
						MyApp.getApp().writeOTAStatusBoolean("OTA_UPGRADE_STATUS_UPGRADED"+type,false);
						MyApp.getApp().writeOTAStatusBoolean("OTA_UPDATE_IS_RESET"+type,false);

						if(satus == 0x01){
							MyApp.getApp().writeOTAString("UpdateStatus", XlinkUtils.getString(R.string.update_succece));
							MyApp.getApp().showUpdateSucceed("coordinator");
							//已经启动成功
							Intent intent=new Intent(Constant.BROADCAST_GATEWAY_OTA_UPGRADE_SUCCESS);
							MyApp.getApp().sendBroadcast(intent);
						}else if(satus == 0x02){
							MyApp.getApp().writeOTAString("UpdateStatus", XlinkUtils.getString(R.string.update_fail));
							MyApp.getApp().showUpdateFailed("coordinator");
							//启动失败
							Intent intent=new Intent(Constant.BROADCAST_GATEWAY_OTA_GatewayUpdataError);
							MyApp.getApp().sendBroadcast(intent);
						}
					}else if(satus == 0x00){

						Boolean isUpdating=MyApp.getApp().readOTABoolean("IsUpdating");
						Boolean isUpgraded=MyApp.getApp().readOTAStatusBoolean("OTA_UPGRADE_STATUS_UPGRADED"+type);
						Boolean isReset=MyApp.getApp().readOTAStatusBoolean("OTA_UPDATE_IS_RESET"+type);
						String updateType=MyApp.getApp().readOTAString("UpdateType");
						// For the coordinator only the upgraded and reset flags count when
						// deciding to record UpgradeStatusForCoordinator.
						if(isUpdating&&"coordinator".equals(updateType)){
							if(isUpgraded||isReset){
								MyApp.getApp().writeOTAIntger("UpgradeStatusForCoordinator", 0x0A);
							}
						}
					}else if(satus == 0x03){
						//开启、升级异常，需要重启
						Intent intent=new Intent(Constant.BROADCAST_GATEWAY_OTA_UPGRADE_EXCEPTION);
						MyApp.getApp().sendBroadcast(intent);
						MyApp.getApp().writeOTAString("UpdateStatus", XlinkUtils.getString(R.string.update_fail));
					}
				}

				// The task gets the raw parse whether or not the status bytes were read.
				if (isHaveTask(task, p.type))
				{
					ReceiveInfo receiveInfo=ReceiveInfo.newParse(0);
					receiveInfo.parse=p;
					task.callback(receiveInfo);
				}
				break;
			}
		        case 0x66:
		            if (isHaveTask(task, p.type)) {
		                ReceiveInfo receiveInfo = ReceiveInfo.newParse(0);
		                receiveInfo.parse = p;
		                task.callback(receiveInfo);
		            }
		            break;
		        // Wall device configuration, handled by parseWallConfig.
		        case 0x71:// 获取slave device settings
		            parseWallConfig(p, task);
		            break;
		        // Wall group name. The task is answered before the fields are read. Layout: code,
		        // wall id, slot offset, 30-byte group name, enabled flag, applied to the slot
		        // found by offset.
		        case 0x73: {
		            byte code = p.readBuffer.readByte();
		            if (isHaveTask(task, p.type)) {
		                task.callback(ReceiveInfo.newParse(code));
		            }
		            int wallId = p.readBuffer.readShort();
		            Device device = DeviceManage.getInstance().inWallIdGetDevice(wallId);
		            int offet = p.readBuffer.readShort();
		            String groupName = XlinkUtils.byteToString(p.readBuffer.readBytes(30));
		            boolean enabled = p.readBuffer.readBoolean();
		            if (device != null && device instanceof WallDevice) {
		                WallDevice mDevice = (WallDevice) device;
		                WallSlaveScene wallSlaveScene = mDevice.inOffsetGetSlaveScene(offet);
		                wallSlaveScene.setName(groupName);
		                wallSlaveScene.setEnable(enabled);
		            }
		            break;
		        }
		        case 0x76: {
		            byte code = p.readBuffer.readByte();
		            if (isHaveTask(task, p.type)) {
		                task.callback(ReceiveInfo.newParse(code));
		            }
		            break;
		        }
		        // Wall slave deleted. An id of 0xFFFF clears every slave scene and device and
		        // marks the wall unconfigured. Removing the last remaining slave scene resets it
		        // the same way.
		        case 0x77: {// 删除设备信息
		            byte code = p.readBuffer.readByte();
		            if (isHaveTask(task, p.type)) {
		                task.callback(ReceiveInfo.newParse(code));
		            }

		            if (code == 0) {
		                int wallId = p.readBuffer.readShort();
		                Device device = DeviceManage.getInstance().inWallIdGetDevice(wallId);
		                slaveId = p.readBuffer.readShort();
		                if (device != null && device instanceof WallDevice) {
		                    WallDevice wallDevice = (WallDevice) device;
		                    if (slaveId == 0xffff) {
		                        wallDevice.getSlaveScenes().clear();
		                        wallDevice.getSlaveDevices().clear();
		                        wallDevice.setConfig(false);
		                    } else {
		                        wallDevice.removeSlave(slaveId);
		                        if (wallDevice.getSlaveScenes().size() == 0) {
		                            wallDevice.getSlaveScenes().clear();
		                            wallDevice.getSlaveDevices().clear();
		                            wallDevice.setConfig(false);
		                        }
		                    }
		                }
		            }
		            break;
		        }
		        default:
		        	break;
			}
		} else {
			// Packets that do not answer a request are logged and otherwise ignored.
			Log("read gw push data :" + p.toString());
			byte type = p.type;
		}
	}

	/**
	 * Shortcut list page. Layout: two skipped shorts, count, then records of 16-byte IP and type.
	 * Only shortcuts not yet known are collected, and they are added after the task has been
	 * answered.
	 */
	private void parseShortcutList(PacketParse p, SendTask task) {
		p.readBuffer.readShort();
		p.readBuffer.readShort();
		int all_shortcut_size = p.readBuffer.readShort();
		ArrayList<Shortcut> shortcuts = new ArrayList<>();
		for (int i = 0; i < all_shortcut_size; i++) {
			ByteArray ip = new ByteArray(p.readBuffer.readBytes(16));
			byte type = p.readBuffer.readByte();
			Shortcut shortcut1 = ShortcutManage.getInstance().getShortcut(type, ip);
			if (shortcut1 == null) {
				shortcut1 = new Shortcut(type, ip);
				shortcuts.add(shortcut1);
			}
		}
		if (isHaveTask(task, p.type))
		{
			task.callback(ReceiveInfo.newParse(0));
		}
		ShortcutManage.getInstance().addShortcuts(shortcuts);
	}

	/**
	 * Wall configuration. Layout on success: 16-byte IP, skipped byte, wall id, slot count, then
	 * slot ids. The loop starts at 1, so a count of 4 reads three ids, numbered 1 to 3. The
	 * previous slot list is replaced and the wall is marked configured.
	 */
	private void parseWallConfig(PacketParse p, SendTask task) {
		byte code = p.readBuffer.readByte();
		if (code == 0) {
			Device device = DeviceManage.getInstance().getDevice(new ByteArray(p.readBuffer.readBytes(16)));
			p.readBuffer.readByte();
		    if (device != null && device instanceof WallDevice) {
		        WallDevice wallDevice = (WallDevice) device;
				int wallId = p.readBuffer.readShort();
		        wallDevice.setWallId(wallId);
		        int wallSize = p.readBuffer.readByte();
		        ArrayList<WallSlaveScene> slaveScenes = new ArrayList<WallSlaveScene>();
		        for (int i = 1; i < wallSize; i++) {
		            int slaveId = p.readBuffer.readShort();
		            WallSlaveScene slaveScene = new WallSlaveScene(slaveId);
		            slaveScene.setSlaveId(i, slaveId);
		            slaveScenes.add(slaveScene);
		        }
		        wallDevice.setSlaveScenes(slaveScenes);
		        wallDevice.setConfig(true);
		        DeviceManage.getInstance().updateDevice(device, true);
		    }
		}
		if (isHaveTask(task, p.type)) {
		    ReceiveInfo rp = ReceiveInfo.newParse(code);
		    task.callback(rp);
		}
	}

	/**
	 * Slave devices of one wall slot. Layout: two skipped shorts, wall id, slot id, count, then
	 * records of IP, type and control block. Records are read only when that slot already exists,
	 * which is then marked as loaded.
	 */
	private void parseWallSalveDevice(PacketParse p, SendTask task) {
		p.readBuffer.readShort();
		p.readBuffer.readShort();
		int wallId = p.readBuffer.readShort();
		int slaveId = p.readBuffer.readShort();
		Device device = DeviceManage.getInstance().inWallIdGetDevice(wallId);
		if (device != null && device instanceof WallDevice) {
		    WallDevice wallDevce = (WallDevice) device;
		    WallSlaveScene slaveScene = wallDevce.getSlaveScene(slaveId);
		    if (slaveScene != null) {
		        int deviceSzie = p.readBuffer.readShort();
		        for (int i = 0; i < deviceSzie; i++) {
		            ByteArray byteArray = new ByteArray(p.readBuffer.readBytes(16));
		            SlaveDevice slaveDevice = new SlaveDevice(slaveId, byteArray);
		            slaveDevice.setSlaveId(slaveId);
		            byte typ = p.readBuffer.readByte();
		            DeviceCtrlInfo ctrlInfo = new DeviceCtrlInfo(p.readBuffer);
		            slaveDevice.setType(typ);
		            slaveDevice.setCtrlInfo(ctrlInfo);
		            wallDevce.addSlaveDevice(slaveDevice);
		        }
		        slaveScene.setInitData(true);
		    }
		}
		if (isHaveTask(task, p.type)) {
		    ReceiveInfo rp = ReceiveInfo.newParse(0);
		    task.callback(rp);
		}
	}

	/**
	 * Wall device details. Layout: 16-byte IP, skipped byte, enabled flag, slot count. If the
	 * count is positive, the wall id follows and then, for each slot, an id, a 30-byte name and an
	 * enabled flag, numbered from 1. A count of zero marks the wall unconfigured.
	 */
	private void parseWallDeviceSalve(PacketParse p, SendTask task) {
		Device device = DeviceManage.getInstance().getDevice(new ByteArray(p.readBuffer.readBytes(16)));
	    if (device != null && device instanceof WallDevice) {
	        WallDevice wallDevice = (WallDevice) device;
	        wallDevice.setInitData(true);
			p.readBuffer.readByte();
	        wallDevice.setEnabled(p.readBuffer.readBoolean());
			int slaveSize = p.readBuffer.readShort();
	        if (slaveSize > 0) {
	            wallDevice.setConfig(true);
				int wallId = p.readBuffer.readShort();
	            ArrayList<WallSlaveScene> slaveScenes = new ArrayList<WallSlaveScene>();
	            for (int i = 1; i < slaveSize + 1; i++) {
					int slaveId = p.readBuffer.readShort();
	                WallSlaveScene crtlKey = new WallSlaveScene(slaveId);
	                crtlKey.setSlaveId(i, slaveId);
	                String slvaeName = XlinkUtils.byteToString(p.readBuffer.readBytes(30));
	                boolean isEnabled = p.readBuffer.readBoolean();
	                crtlKey.setName(slvaeName);
	                crtlKey.setEnable(isEnabled);
	                slaveScenes.add(crtlKey);
	            }
	            wallDevice.setWallId(wallId);
	            wallDevice.setSlaveScenes(slaveScenes);
	        } else {
	            wallDevice.setConfig(false);
	        }
	    }
	    if (isHaveTask(task, p.type)) {
	        ReceiveInfo rp = ReceiveInfo.newParse(0);
	        task.callback(rp);
	    }
	}

	/**
	 * Scene or slave deletion. Layout on success: master id, then slave id, which is read only if
	 * the master is known. Slave id -1 removes the whole scene and, when a task is waiting, also
	 * its type-3 shortcut on the gateway and locally. Any other id removes just that slave.
	 */
	private void parseDeleteScene(PacketParse p, SendTask task) {
		int code = p.readBuffer.readByte();
		int masterId;
		int slaveId = 0;
		if (code == 0) {
			masterId = p.readBuffer.readShort();
			MasterScene masterScene = SceneManage.getInstance().getScene(masterId);
			if (masterScene != null) {
			    slaveId = p.readBuffer.readShort();
			    Log("删除情景成功：主ID，" + masterId + "slaveId：" + slaveId);
			    if (slaveId == -1)
			        SceneManage.getInstance().removeScene(masterScene);
			    else
			        masterScene.removeSlave(slaveId);
			} else
			    Log("删除情景成功：主ID，" + masterId + "情景未找到 ");
			if (isHaveTask(task, p.type)) {
			    if (slaveId == -1) {
			        Shortcut shortcut = ShortcutManage.getInstance().getShortcut(3, masterId);
			        ShortcutManage.getInstance().deleteShortcut((byte) 3, masterId);
			        if (shortcut != null) {
			            CmdManage.getInstance().deleteShortcut(shortcut, null);
			        }
			    }
			    task.callback(ReceiveInfo.newParse(code));
			}
		} else {
		    Log("删除情景失败");
		    if (isHaveTask(task, p.type)) {
		        task.callback(ReceiveInfo.newParse(code));
		    }
		}
	}

	/**
	 * Sensor slave edited. The layout is like 0x16 but without the two skipped bytes. Before the
	 * records are read, every sensor device of the master scene is cleared, not only those of this
	 * slave. Failure codes reach the task through newError.
	 */
	private void parseUpdateSlaveSensor(PacketParse p, SendTask task) {
		int code;
		int masterId;
		int slaveId;
		MasterScene ms;
		code = p.readBuffer.readByte();
		if (code == 0) {
		    masterId = p.readBuffer.readShort();
		    ms = SceneManage.getInstance().getScene(masterId);
		    slaveId = p.readBuffer.readShort();
		    SensorScene sensorScene = null;
		    if (ms != null) {
		        SlaveScene slaveScene = ms.getSlaveScene(slaveId);
		        if (slaveScene != null && slaveScene instanceof SensorScene) {
		            sensorScene = (SensorScene) slaveScene;
		        } else {
		            sensorScene = new SensorScene(slaveId);
		        }

		        int startHour = p.readBuffer.readByte();
		        int startMin = p.readBuffer.readByte();
		        int endHour = p.readBuffer.readByte();
		        int endMin = p.readBuffer.readByte();
		        sensorScene.setStartHour(startHour);
		        sensorScene.setStartMin(startMin);
		        sensorScene.setEndHour(endHour);
		        sensorScene.setEndMin(endMin);
		        sensorScene.setIsAlarmBuzzer(p.readBuffer.readBoolean());
		        sensorScene.setIsAll(p.readBuffer.readBoolean());

		        int device_size = p.readBuffer.readShort();

		        ms.getSlaveSensorDevices().clear();
		        for (int i = 0; i < device_size; i++) {
		            ByteArray ip = new ByteArray(p.readBuffer.readBytes(16));
		            byte type = p.readBuffer.readByte();
		            SlaveSensorDevice slaveSensorDevice = ms.getSensorDevice(ip, slaveId);
		            if (slaveSensorDevice == null) {
		                slaveSensorDevice = new SlaveSensorDevice(ip, type, slaveId);
		            }
		            slaveSensorDevice.setSlaveId(slaveId);
		            int sourceIndex = p.readBuffer.readByte();//sensor index

		            if (sourceIndex == 0x01) {
		                slaveSensorDevice.setOpen(p.readBuffer.readBoolean());
		                slaveSensorDevice.setMinValue(p.readBuffer.readShort());
		                slaveSensorDevice.setMaxValue(p.readBuffer.readShort());
		            } else if (sourceIndex == 0x02) {
		                slaveSensorDevice.setIsOpen2(p.readBuffer.readBoolean());
		                slaveSensorDevice.setMinValueH(p.readBuffer.readShort());
		                slaveSensorDevice.setMaxValueH(p.readBuffer.readShort());
		            }
		            ms.addSlaveSensorDevice(slaveSensorDevice);
		        }
		        ms.addSlaveScene(sensorScene);
		    } else {
		        Log("parseUpdateSlaveSensor 主情景未找到：" + masterId);
		    }
		    if (isHaveTask(task, p.type)) {
		        ReceiveInfo receiveInfo = ReceiveInfo.newParse(code);
		        receiveInfo.roomId = slaveId;
		        task.callback(receiveInfo);
		    }
		} else if (isHaveTask(task, p.type)) {
		    ReceiveInfo receiveInfo = ReceiveInfo.newError(code);
		    task.callback(receiveInfo);
		}
	}

	/**
	 * Timer slave edited. Layout on success: master id, slave id, week, skipped short, hour,
	 * minute. The time fields are read and applied only when the slave already exists as a
	 * TimerScene.
	 */
	private void parseUpdateSlaveTimer(PacketParse p, SendTask task) {
		int code;
		int masterId;
		int slaveId;
		MasterScene ms;

		code = p.readBuffer.readByte();
		if (code == 0) {
		    masterId = p.readBuffer.readShort();
		    slaveId = p.readBuffer.readShort();
		    ms = SceneManage.getInstance().getScene(masterId);
		    if (ms != null) {
		        SlaveScene slaveScene = ms.getSlaveScene(slaveId);
		        if (slaveScene != null && slaveScene instanceof TimerScene) {
		            TimerScene timerScene = (TimerScene) slaveScene;
		            byte week = p.readBuffer.readByte();
		            p.readBuffer.readShort();
		            int hour = p.readBuffer.readByte();
		            int min = p.readBuffer.readByte();
		            timerScene.setHour(hour);
		            timerScene.setMinute(min);
		            timerScene.setWeek(week);
		        }
		    } else {
		        Log("parseUpdateSlaveTimer 主情景未找到");
		    }
		}
		if (isHaveTask(task, p.type)) {
		    ReceiveInfo receiveInfo = ReceiveInfo.newParse(code);
		    task.callback(receiveInfo);
		}
	}

	/**
	 * Layout on success: master id, slave id, 16-byte device IP. The task always receives the
	 * code.
	 */
	private void parseDeleteSlaveDevice(PacketParse p, SendTask task) {
		int masterId;
		int slaveId;
		byte code;
		code = p.readBuffer.readByte();
		if (code == 0) {
		    masterId = p.readBuffer.readShort();
		    slaveId = p.readBuffer.readShort();
			ByteArray byteArray = new ByteArray(p.readBuffer.readBytes(16));
		    // Ids of 256 and above name a wall device; lower ids name a master scene. When the
		    // scene is not found, nothing is removed and the task is still answered.
		    if (masterId >= 0x100) {
		        WallDevice wallDevice = DeviceManage.getInstance().inWallIdGetDevice(masterId);
		        if (wallDevice != null) {
		            wallDevice.removeSlaveDevice(byteArray, slaveId);
		        }
		    } else {
		        MasterScene masterScene = SceneManage.getInstance().getScene(masterId);
		        if (masterScene != null) {
		            masterScene.removeSlaveDevice(byteArray, slaveId);
		        }
		    }
		}
		if (isHaveTask(task, p.type)) {
		    ReceiveInfo receiveInfo = ReceiveInfo.newParse(code);
		    task.callback(receiveInfo);
		}
	}

	/**
	 * Master scene edit. Layout on success: id, 30-byte name, 20-byte image name, open flag,
	 * notice type. An unknown id creates a new MasterScene, which is handed to updateScene.
	 */
	private void parseUpdateScene(PacketParse p, SendTask task) {
		int code;
		int masterId;
		boolean isOpen;
		code = p.readBuffer.readByte();
		if (code == 0) {
		    masterId = p.readBuffer.readShort();
		    String name = XlinkUtils.byteToString(p.readBuffer.readBytes(30));
		    String image = XlinkUtils.byteToString(p.readBuffer.readBytes(20));
		    isOpen = p.readBuffer.readBoolean();
		    byte notify_type = p.readBuffer.readByte();
		    MasterScene ms = SceneManage.getInstance().getScene(masterId);
		    if (ms == null) {
		        ms = new MasterScene();
		    }
		    ms.setImage(image);
		    ms.setName(name);
		    ms.setSceneId(masterId);
		    ms.setOpen(isOpen);
		    ms.setNoticeType(notify_type);
		    SceneManage.getInstance().updateScene(ms);
		} else {
		    Log("修改情景失败");
		}
		if (isHaveTask(task, p.type)) {
			task.callback(ReceiveInfo.newParse(code));
		}
	}

	/**
	 * Sensor slave details. Layout: two skipped shorts, master id, slave id, time window, two
	 * flags, sensor device records, then action device records. The method returns early when the
	 * master scene is unknown, or does nothing when the slave is not a SensorScene.
	 */
	private void parseSensorScene(PacketParse p) {
		p.readBuffer.readShort();
		int sensor_size;
		p.readBuffer.readShort();
		int masterId = p.readBuffer.readShort();
		MasterScene masterScene = SceneManage.getInstance().getScene(masterId);
		if (masterScene == null) {
			Log("parseSensorScene 未找到主情景");
			return;
		}
		int slaveId = p.readBuffer.readShort();
		SlaveScene slaveScene = masterScene.getSlaveScene(slaveId);
		if (slaveScene != null && slaveScene instanceof SensorScene) {
			SensorScene sensorScene = (SensorScene) slaveScene;

			int startHour = p.readBuffer.readByte();
			int startMin = p.readBuffer.readByte();
			int endHour = p.readBuffer.readByte();
			int endMin = p.readBuffer.readByte();

			sensorScene.setStartHour(startHour);
			sensorScene.setStartMin(startMin);
			sensorScene.setEndHour(endHour);
			sensorScene.setEndMin(endMin);
			sensorScene.setIsAlarmBuzzer(p.readBuffer.readBoolean());
			sensorScene.setIsAll(p.readBuffer.readBoolean());

			sensor_size = p.readBuffer.readShort();
			// Clears the master's sensor devices before the fresh records are added.
			masterScene.removeAllSlaveSensorDevices();
			for (int i = 0; i < sensor_size; i++) {
				ByteArray ip = new ByteArray(p.readBuffer.readBytes(16));
				byte typ = p.readBuffer.readByte();
				SlaveSensorDevice slaveSensorDevice = masterScene.getSensorDevice(ip, slaveId);
				if (slaveSensorDevice == null) {
					slaveSensorDevice = new SlaveSensorDevice(ip, typ, slaveId);
				}
				slaveSensorDevice.setSlaveId(slaveId);
				int sourceIndex = p.readBuffer.readByte();
	        if (sourceIndex == 0x01) {
				slaveSensorDevice.setOpen(p.readBuffer.readBoolean());
				slaveSensorDevice.setMinValue(p.readBuffer.readShort());
				slaveSensorDevice.setMaxValue(p.readBuffer.readShort());
	        } else if (sourceIndex == 0x02) {
				slaveSensorDevice.setIsOpen2(p.readBuffer.readBoolean());
				slaveSensorDevice.setMinValueH(p.readBuffer.readShort());
				slaveSensorDevice.setMaxValueH(p.readBuffer.readShort());
	        }
				masterScene.addSlaveSensorDevice(slaveSensorDevice);
			}

			// The second list holds the devices the scene acts on: IP, type and control block
			// each.
			int device_size = p.readBuffer.readShort();

			for (int i = 0; i < device_size; i++) {
				ByteArray ip = new ByteArray(p.readBuffer.readBytes(16));
				SlaveDevice slaveDevice = masterScene.getSlaveDevice(ip, slaveId);
				if (slaveDevice == null) {
					slaveDevice = new SlaveDevice(slaveId, ip);
					slaveDevice.setIp(ip);
				}
				slaveDevice.setSlaveId(slaveId);

				byte type = p.readBuffer.readByte();
				slaveDevice.setType(type);
				DeviceCtrlInfo ctrlInfo = new DeviceCtrlInfo(p.readBuffer);
				slaveDevice.setCtrlInfo(ctrlInfo);
				masterScene.addSlaveDevice(slaveDevice);
			}
		}
	}

	/**
	 * Timer slave details. Layout: two skipped shorts, master id, slave id, week, count of
	 * hour-minute pairs, device records. Only an existing TimerScene is updated, and the scene is
	 * saved through updateScene at the end.
	 */
	private void parseTimerScene(PacketParse p) {
		p.readBuffer.readShort();
		p.readBuffer.readShort();
		int masterId = p.readBuffer.readShort();
		int slaveId = p.readBuffer.readShort();
		byte week = p.readBuffer.readByte();
		int timersize = p.readBuffer.readShort();
		int hour = 0;
		int min = 0;
		// Every pair is read, but only the last one is kept: with 3 pairs the third sets hour and
		// minute, and with 0 pairs the timer becomes 00:00.
		for (int i = 0; i < timersize; i++) {
			hour = p.readBuffer.readByte();
			min = p.readBuffer.readByte();
		}

		MasterScene ms = SceneManage.getInstance().getScene(masterId);
		if (ms == null) {
			Log("未找到主情景");
			return;
		}
		SlaveScene s = ms.getSlaveScene(slaveId);
		if (s != null && s instanceof TimerScene) {
			TimerScene timerScene = (TimerScene) s;
			timerScene.setWeek(week);
			timerScene.setHour(hour);
			timerScene.setMinute(min);
		} else {
			return;
		}
		// Reached only for an existing TimerScene; the device records follow the time pairs.
		int device_size = p.readBuffer.readShort();
		for (int i = 0; i < device_size; i++) {
			ByteArray ip = new ByteArray(p.readBuffer.readBytes(16));
			SlaveDevice slaveDevice = ms.getSlaveDevice(ip, slaveId);
			if (slaveDevice == null){
				slaveDevice = new SlaveDevice(slaveId, ip);
				slaveDevice.setIp(ip);
			}
			slaveDevice.setSlaveId(slaveId);
			byte type = p.readBuffer.readByte();
			DeviceCtrlInfo ctrlInfo = new DeviceCtrlInfo(p.readBuffer);
			slaveDevice.setType(type);
			slaveDevice.setCtrlInfo(ctrlInfo);
			slaveDevice.setIp(ip);
			ms.addSlaveDevice(slaveDevice);
		}
		SceneManage.getInstance().updateScene(ms);
	}

	/**
	 * Room added. Layout on success: id, 30-byte name, 20-byte image name. A known room is
	 * updated. A new room gets its name and an icon looked up from the image name, and is added
	 * without a device list.
	 */
	private void parseRoomAdd(PacketParse p, SendTask task) {
		int code = p.readBuffer.readByte();
		if (code == 0) {
		    int roomId = p.readBuffer.readShort();
		    byte[] name_bs = p.readBuffer.readBytes(30);
		    byte[] image_bs = p.readBuffer.readBytes(20);
		    String name = XlinkUtils.byteToString(name_bs);
		    String image = XlinkUtils.byteToString(image_bs);
		    Room room = RoomManage.getInstance().getRoom(roomId);
		    if (room != null) {
		        room.setName(name);
		        room.setImage(image);
		        room.setIcon(IconManage.getInstance().getIconByName(image, room));
		        RoomManage.getInstance().updateRoom(room);
		    } else {
		        Room room1 = new Room(roomId);
		        room1.setName(name);
		        room1.setIcon(IconManage.getInstance().getIconByName(image, room1));
		        RoomManage.getInstance().addRoom(room1, null);
		    }
		}
		if (isHaveTask(task, p.type)) {
			task.callback(ReceiveInfo.newParse(code));
		}
	}

	/**
	 * 判断数据返回是否想要的
	 *
	 * @param task
	 * @param type
	 * @return
	 */
	public boolean isHaveTask(SendTask task, byte type) {
		// A null task never matches. Otherwise the task type must equal the given byte. For
		// example, a 0xFF error reply passes its embedded control code here instead of 0xFF.
		if (task == null) {
			return false;
		}
		if(task.getType() == type)
			return true;
		else
			return false;
	}

	/**
	 * Remote group device list. Layout: skipped short, count, offset, skipped short, then records
	 * of IP and type. The shared offset field is set from the packet and raised by one when the
	 * list is not empty. Known devices are updated without notification; unknown ones are created
	 * only inside the local list.
	 */
	private void parseRemotemList(PacketParse p) {
		p.readBuffer.readShort();
		int all_device_size = p.readBuffer.readShort();
		offset = p.readBuffer.readShort();
		if (all_device_size == 0) {
			Log("该遥控器组下无设备列表");
			return;
		} else {
			offset++;
		}
		p.readBuffer.readShort();
		ArrayList<Device> devices = new ArrayList<Device>();
		for (int i = 0; i < all_device_size; i++) {
			ByteArray array = new ByteArray(p.readBuffer.readBytes(16));
			byte type = p.readBuffer.readByte();
			Device device = DeviceManage.getInstance().getDevice(array);
			if (device == null) {
				device = new Device(array);
				device.setIp(array);
				device.setType(type);
			} else {
				device.setIp(array);
				device.setType(type);
				DeviceManage.getInstance().updateDevice(device, false);
			}

			devices.add(device);
		}
	}

	/**
	 * Room list page holding one room. Layout: total, skipped short, then id, 30-byte name,
	 * 20-byte image name, device count and records of IP and type. A total of 0 means no rooms.
	 * Each listed device gets this room id and is updated before the room is added with its
	 * devices.
	 */
	private void parseRoomList(PacketParse p) {
		int max = p.readBuffer.readShort();
		p.readBuffer.readShort();
		if (max == 0) {
			Log("无房间列表了");
		} else {
			int roomId = p.readBuffer.readShort();
			byte[] bs_name = p.readBuffer.readBytes(30);
			byte[] bs_image = p.readBuffer.readBytes(20);
			int device_szie = p.readBuffer.readShort();
			Room room = RoomManage.getInstance().getRoom(roomId);
			if (room == null) {
				room = new Room(roomId);
			}
			room.setName(XlinkUtils.byteToString(bs_name));
			room.setIcon(IconManage.getInstance().getIconByName(XlinkUtils.byteToString(bs_image), room));
			room.setImage(XlinkUtils.byteToString(bs_image));
			room = SortManage.getInstance().getRoomSort(room);
			ArrayList<Device> arrays = new ArrayList<Device>();
			for (int i = 0; i < device_szie; i++) {
				ByteArray array = new ByteArray(p.readBuffer.readBytes(16));
				byte type = p.readBuffer.readByte();
				Device device = DeviceManage.getInstance().getDevice(array);
				if (device == null) {
					device = new Device(array);
				}
				device.setIp(array);
				device.setType(type);
				device.setRoomId(roomId);
				DeviceManage.getInstance().updateDevice(device, true);
				Log("room:" + roomId + " deivce: " + array.toString());
				arrays.add(device);
			}
			Log("addRoom:" + room.getName());
			RoomManage.getInstance().addRoom(room,arrays);
		}
	}

	/**
	 * 设备收录成功，后续会返回信息
	 *
	 * @param p
	 */
	private void parsePacketAddDevice(PacketParse p) {
		// The count is a signed byte, so 0x80 and above arrive negative and are rejected; at most
		// 127 devices can be added per packet. device_count grows by the count before the 68-byte
		// records are decoded.
		int count = p.readBuffer.readByte();
		if (count < 0) {
			Log("设备收录数量错误：" + count);
			return;
		}
		CmdManage.getInstance().device_count += count;
		Device[] newDevices = new Device[count];
		for (int i = 0; i < count; i++) {
			newDevices[i] = DeviceManage.parseDeviceInfo(p.readBuffer.readBytes(68), 0);
		}

		for (Device device : newDevices) {
			Intent intent = new Intent(Constant.BROADCAST_DEVICE_ADD);
			intent.putExtra("device", device);
			MyApp.getApp().sendBroadcast(intent);
		}
	}

	/**
	 * Device list page. Layout: total, zero-based offset, size, then the records. Decoding starts
	 * at content byte 4, so parseDeviceInfo reads the size itself. With total 30, offset 20 and
	 * size 10, 30 - 20 - 10 = 0, so loading is marked complete and the error flag is cleared.
	 */
	private void parsePacketDeviceList(PacketParse p) {
		int sum = p.readBuffer.readShort();
		int offset = p.readBuffer.readShort();//从0开始
		int size = p.readBuffer.readShort();
		byte[] bs = p.contentBuff;
		Device[] devices = parseDeviceInfo(bs,4);
		DeviceManage.getInstance().addDevice(devices);
		if (sum -offset-size <= 0) {
			DeviceManage.getInstance().setInitData(true);
			DeviceManage.getInstance().setErrorData(false);
		}
	}

	/**
	 * Decodes a record count followed by 68-byte device records. A count that is negative or
	 * larger than the bytes allow returns null: with a 142-byte array and offset 4, (142 - 4 - 2)
	 * / 68 = 2 records at most.
	 */
	public Device[] parseDeviceInfo(byte[] data, int offset2) {
		ReadBuffer readBuffer2 = new ReadBuffer(data,offset2);
		int size = readBuffer2.readShort();
		if(size < 0 || data == null || size > (data.length - offset2 - 2) / 68)
			return null;
		final Device[] newDevices = new Device[size];
		for (int i = 0; i < size; i++) {
			newDevices[i] = DeviceManage.parseDeviceInfo(readBuffer2.readBytes(68), 0);
		}
		return newDevices;
	}

	/**
	 * Master scene list page. Layout: total, skipped short, count, then records of id, 30-byte
	 * name, 20-byte image name, open flag, five slave ids and notice type. Existing scenes are
	 * updated in place, and the total is stored at the end.
	 */
	private void parseMasterScene(PacketParse p) {
		int sum = p.readBuffer.readShort();
		p.readBuffer.readShort();
		int packet_size = p.readBuffer.readShort();
		for (int i = 0; i < packet_size; i++) {
			int masterId = p.readBuffer.readShort();
			MasterScene ms = SceneManage.getInstance().getScene(masterId);
			if (ms == null) {
				ms = new MasterScene();
			}
			String name = XlinkUtils.byteToString(p.readBuffer.readBytes(30));
			String image = XlinkUtils.byteToString(p.readBuffer.readBytes(20));
			boolean isOpen = p.readBuffer.readBoolean();
			ms.setImage(image);
			ms.setName(name);
			ms.setOpen(isOpen);
			ms.setSceneId(masterId);
			for (int x = 0; x < 5; x++) {
				int slaveId = p.readBuffer.readShort();
				SlaveScene slaveScene = ms.getSlaveScene(slaveId);
				// The slave id range picks the kind of slave: 1 to 50 is a plain scene, 51 to 70 a
				// timer, 71 to 100 a sensor. Id 60, for example, becomes a TimerScene, and an
				// existing slave of another kind is replaced. 0 is an empty slot; any other id is
				// logged and skipped.
				if (slaveId > 0 && slaveId <= 50) {
					if (slaveId > 0) {
						if (slaveScene == null)
							slaveScene = new SlaveScene(slaveId);
						slaveScene.setSlaveId(x, slaveId);
					}
				} else if (slaveId <= 70 && slaveId > 50) {
					if (slaveScene == null
							|| !(slaveScene instanceof TimerScene)) {
						slaveScene = new TimerScene(slaveId);
					}
					slaveScene.setSlaveId(x, slaveId);
				} else if (slaveId <= 100 && slaveId > 70) {
					if (slaveScene == null
							|| !(slaveScene instanceof SensorScene)) {
						slaveScene = new SensorScene(slaveId);
					}
					slaveScene.setSlaveId(x, slaveId);
				} else if (slaveId != 0) {
					Log("错误的子情景ID" + slaveId);
				}
				if (slaveScene != null) {
					ms.addSlaveScene(slaveScene);
				}
			}
			// The object returned by getSceneSort is the one kept, and the notice type byte is
			// read only after all five slave ids.
			ms = SortManage.getInstance().getSceneSort(ms);
			ms.setNoticeType(p.readBuffer.readByte());
			Log("添加情景：" + ms);
			SceneManage.getInstance().addScene(ms);
		}
		SceneManage.getInstance().setTotalCount(sum);
	}

	/**
	 * Paging position for follow-up requests. It is shared by the device status, upgrade info and
	 * remote list parsers, so each of them moves the same counter.
	 */
	private int offset = 0;

	/**
	 * Device status page of 34-byte records after a 6-byte header. Each record holds: 16-byte IP,
	 * type, online flag, open flag, D19, three shorts and two ints. Unknown IPs become new
	 * devices, or a WallDevice for type 67.
	 */
	private void parsePacketDeviceStatus(PacketParse p) {

		ReadBuffer readBuffer = new ReadBuffer(p.contentBuff, 0);
		int sum = readBuffer.readShort();
		int offset = readBuffer.readShort();
		int size = readBuffer.readShort();
		// Rejects sizes that the content cannot hold: 74 bytes allow (74 - 6) / 34 = 2 records.
		if (size < 0 || size > (p.contentBuff.length - 6) / 34) {
			Log("设备状态列表大小错误：" + size);
			return;
		}
		Device[] devices = new Device[size];
		for (int i = 0; i < size; i++) {
			byte[] ipbs = readBuffer.readBytes(16);
			byte type = readBuffer.readByte();
			ByteArray ip = new ByteArray(ipbs);
			Device device = DeviceManage.getInstance().getDevice(ip);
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
			device.setOnline(readBuffer.readByte() != 0);
			// Devices with pType -2 count as open unless the byte is 9; all other devices count as
			// open for any non-zero byte.
			if(device.getpType() == -2){
				device.getDeviceCtrl().setOpen(readBuffer.readByte()!=9);
			}else {
				device.getDeviceCtrl().setOpen(readBuffer.readByte() != 0);
			}
			device.getDeviceCtrl().setD19(readBuffer.readByte());
			device.getDeviceCtrl().setD20(readBuffer.readShort2());
			device.getDeviceCtrl().setD22(readBuffer.readShort2());
			device.getDeviceCtrl().setD24(readBuffer.readShort2());
			device.getDeviceCtrl().setD26(readBuffer.readInt());
			device.getDeviceCtrl().setD30(readBuffer.readInt());
			devices[i] = device;
			Log("解析设备状态列表设备：" + device);
		}
		Log("包设备大小：" + size);
		// A page at offset 0 starts a new pass, so the shared counter is reset before it is
		// advanced.
		if (offset == 0) {
			this.offset = 0;
		}
		DeviceManage.getInstance().addDevice(devices);
		// With total 25: page 0 of size 10 leaves 15, so the counter becomes 10 and the next page
		// is requested. The page at 10 moves the counter to 20. The page at 20 of size 5 leaves 0,
		// and no further request is made.
		if (sum - offset - size > 0) {
			//sum大于offset+size,说明还有设备信息未发送完
			this.offset+=size;
			CmdManage.getInstance().getDeviceListStatus(null,sum, this.offset);
		}
	}

	/**
	 * Upgrade info page of 61-byte records: 16-byte IP, type, two shorts and an int stored as
	 * decimal text, a 32-byte module id, and 4 skipped bytes. Paging works as in
	 * parsePacketDeviceStatus, using the same shared counter.
	 */
	private void parsePacketDeviceUpgradeInfoDataTable(PacketParse p) {

		ReadBuffer readBuffer = new ReadBuffer(p.contentBuff, 0);
		int sum = readBuffer.readShort();
		int offset = readBuffer.readShort();
		int size = readBuffer.readShort();
		for (int i = 0; i < size; i++) {
			byte[] ipbs = readBuffer.readBytes(16);
			byte type = readBuffer.readByte();
			ByteArray ip = new ByteArray(ipbs);
			Device device = DeviceManage.getInstance().getDevice(ip);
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
			device.setImagetpe(""+readBuffer.readShort());
			device.setManucode(""+readBuffer.readShort());
			device.setVersion(""+readBuffer.readInt());
			device.setModeid(XlinkUtils.byteToString(readBuffer.readBytes(32)));
			Log.e("weichongbin10", "device.getManucode() ： " + device.getManucode());
			Log.e("weichongbin10", "device.getImagetpe() ： " + device.getImagetpe());
			Log.e("weichongbin10", "device.getVersion() ： " + device.getVersion());
			Log.e("weichongbin10", "device.getModeid() ： " + device.getModeid());
			readBuffer.readBytes(4);
			Log("解析设备升级信息数据表列表设备：" + device);
		}
		Log("包设备大小：" + size);
		if (offset == 0) {
			this.offset = 0;
		}
		if (sum - offset - size > 0) {
			//sum大于offset+size,说明还有设备信息未发送完
	    	this.offset+=size;
	    	CmdManage.getInstance().getDeviceUpgradeInfo(null,sum, this.offset);
		}
	}

	/**
	 * Runs the five-second download timeout poll. It is created at progress 1 in case 0x92 and
	 * stopped through removeCallbacks by the completion, error and dialog paths.
	 */
	private Handler handler;
	/**
	 * Highest download percentage accepted so far; 0x91 resets it to 0.
	 */
	private int current_file_progress;
	/**
	 * Each flag lets only one dialog of its kind be open at a time. The dialog clears its flag
	 * when shown, and its buttons set it back to true.
	 */
	private boolean checkDevIsTimeOut=true;
	private boolean checkWGIsTimeOut=true;
	/**
	 * Scene and slave from the latest 0x1E packet; slaveId is also written by the scene cases.
	 * getSlaveScenelistener reads both when the refresh reports back.
	 */
	private MasterScene masterScene;
	private int slaveId=0;
	/**
	 * Answer to the stop request sent from the gateway dialog. On success the poller stops and the
	 * last-upgrade time is stamped.
	 */
	private LeedarsonPacketListener stopOTAinfoListener=new LeedarsonPacketListener() {
		@Override
		public void onReceive(ReceiveInfo ifo) {
			if (ifo.code == 0) {
				if (handler!=null)
	                handler.removeCallbacks(runnable);
				SharedPreferencesUtil.keepShared("LastUpgradeTime", System.currentTimeMillis());

			}
		}
	};
	/**
	 * Captured from the current activity when a download dialog opens. The dialog refreshes the
	 * upgrade list and finishes the detail screen, if captured, when a button is pressed.
	 */
	private DeviceUpgradeActivity upgradeActivity;
	private DeviceVersionDetailActivity detailActivity;
	private Runnable runnable;
	/**
	 * Acts only while the current target is DOWNLOADING. If no progress packet has refreshed
	 * LastUpgradeTime for over 60000 ms, the download is dropped: IsUpdating is false, status and
	 * progress are reset, and an admin gateway sees the gateway or device dialog according to
	 * type.
	 */
	private void checkUpgradeTimeOut(){
		if(MyApp.getApp().readOTAStatusBoolean("OTA_UPGRADE_STATUS_DOWNLOADING"+type)){
			long lastUpgradeTime=SharedPreferencesUtil.queryLongValue("LastUpgradeTime");
			if(lastUpgradeTime>0){
				long curTime=System.currentTimeMillis();
				// For example, with the last progress at t and a poll at t + 61000 the gap exceeds
				// 60000, so the state is reset. A poll at t + 55000 does nothing.
				if((curTime-lastUpgradeTime)>(1000*60)){//持续1分钟没收到下载进度包，界面不显示升级状态
					MyApp.getApp().writeOTABoolean("IsUpdating",false);
					MyApp.getApp().writeOTAString("UpdateType",type);
					MyApp.getApp().writeOTAString("UpdateName",name);
					MyApp.getApp().writeOTAString("UpdateStatus", XlinkUtils.getString(R.string.upgrade));
					MyApp.getApp().writeOTAIntger("UpdateProgress", 0);
					MyApp.getApp().writeOTAStatusBoolean("OTA_UPGRADE_STATUS_DOWNLOADING"+type,false);
					if(HomeManage.getInstance().getSelectHome()!=null&&HomeManage.getInstance().getSelectHome().getSelectGw()!=null
							&&HomeManage.getInstance().getSelectHome().getSelectGw().isAdmin()){
			    		if("coordinator".equals(type)||("firmware".equals(type))){
			    			showWGDialog();
			    		}else{
			    			showDeviceDialog();
			    		}
					}
				}
			}
		}
	}
	/**
	 * Gateway download error dialog, guarded by checkWGIsTimeOut. OK closes the dialog. Cancel
	 * sends stopGWOTA. Both buttons finish the detail screen, re-arm the guard and stop the
	 * poller.
	 */
	private void showWGDialog(){
		if(checkWGIsTimeOut){
			checkWGIsTimeOut=false;
			if (MyApp.getApp().getCurrentActivity() != null &&
	                MyApp.getApp().getCurrentActivity() instanceof DeviceVersionDetailActivity) {
	            detailActivity = (DeviceVersionDetailActivity) MyApp.getApp().getCurrentActivity();
	        }
	    	if(MyApp.getApp().getCurrentActivity() != null &&
	   				MyApp.getApp().getCurrentActivity() instanceof DeviceUpgradeActivity)
	    	{
	    		upgradeActivity=(DeviceUpgradeActivity) MyApp.getApp().getCurrentActivity();
	    	}
	    	if(upgradeActivity!=null){
	    		upgradeActivity.refreshDevListStatus();
	        }
	    	// Built on whatever activity is in front when the error is noticed.
	    	AlertDialog.Builder builder = new AlertDialog.Builder(MyApp.getApp().getCurrentActivity());
			builder.setTitle(R.string.notice).setMessage(R.string.download_err_detail);
			builder.setPositiveButton(R.string.sure,new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
							if (detailActivity != null) {
								detailActivity.finish();
			                }
							checkWGIsTimeOut=true;
							if (handler!=null)
			                    handler.removeCallbacks(runnable);
						}
					});
			builder.setNegativeButton(R.string.download_err_cancel,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					CmdManage.getInstance().stopGWOTA(stopOTAinfoListener);
					if (detailActivity != null) {
						detailActivity.finish();
					}
					checkWGIsTimeOut=true;
					if (handler!=null)
	                    handler.removeCallbacks(runnable);
				}
		});
	    	// Not cancelable, so the guard flag is set back only through one of the two buttons.
	    	builder.setCancelable(false);
	    	builder.create().show();
		}
	}
	/**
	 * Device download error dialog, guarded by checkDevIsTimeOut. It is shown only when an
	 * activity is in front and has a single OK button, which finishes the detail screen, re-arms
	 * the guard and stops the poller.
	 */
	private void showDeviceDialog(){
		if(checkDevIsTimeOut){
			checkDevIsTimeOut=false;
			if (MyApp.getApp().getCurrentActivity() != null &&
	                MyApp.getApp().getCurrentActivity() instanceof DeviceVersionDetailActivity) {
				detailActivity = (DeviceVersionDetailActivity) MyApp.getApp().getCurrentActivity();
	        }
	    	if(MyApp.getApp().getCurrentActivity() != null &&
	   				MyApp.getApp().getCurrentActivity() instanceof DeviceUpgradeActivity)
	    	{
	    		upgradeActivity=(DeviceUpgradeActivity) MyApp.getApp().getCurrentActivity();
	    	}
	    	if(upgradeActivity!=null){
	    		upgradeActivity.refreshDevListStatus();
	        }
	    	if(MyApp.getApp().getCurrentActivity() != null){
		    	AlertDialog.Builder builder = new AlertDialog.Builder(MyApp.getApp().getCurrentActivity());
				builder.setTitle(R.string.notice).setMessage(R.string.device_download_err_detail);
				builder.setPositiveButton(R.string.sure,new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								if (detailActivity != null) {
									detailActivity.finish();
				                }
								checkDevIsTimeOut=true;
								if (handler!=null)
				                    handler.removeCallbacks(runnable);
							}
						});
		    	builder.setCancelable(false);
		    	builder.create().show();
	    	}
		}
	}

	/**
	 * Runs after GetSlaveSceneTask for an executed scene. For every slave device of that scene's
	 * slave id that has control info and a live device, it copies the stored control state onto
	 * the live device, then tells listeners.
	 */
	private LeedarsonPacketListener getSlaveScenelistener = new LeedarsonPacketListener() {

		@Override
		public void onReceive(ReceiveInfo ifo) {
			ArrayList<SlaveDevice> slaveDevices = masterScene.getSlaveDevices();
			for (int i = 0; i < slaveDevices.size(); i++) {
				SlaveDevice slaveDevice = slaveDevices.get(i);
				Device tempDevice = DeviceManage.getInstance().getDevice(
						slaveDevice.getIp());
				if (slaveDevice.getCtrlInfo() == null || tempDevice == null) {
					continue;
				}
				// Compared with the shared slaveId field. A scene case that writes slaveId before
				// this callback runs changes which slave is applied.
				if (slaveDevice.getSlaveId() == slaveId) {
					tempDevice.getDeviceCtrl().setOpen(
							slaveDevice.getCtrlInfo().isOpen());
					tempDevice.setDeviceCtrl(slaveDevice.getCtrlInfo());
				}
			}
			// Passing null notifies listeners without naming one device, because several devices
			// may have changed.
			DeviceManage.getInstance().noticeAllDeviceUpdata(null);
		}

	};

}
