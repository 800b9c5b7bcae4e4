/*
 * Shows the control screen for one device, which it looks up in DeviceManage by the "device-ip"
 * intent extra. It picks a control fragment from the device's numeric type and swaps between that
 * fragment, a device settings fragment and several settings sub-screens through
 * replaceViewFragment. Each fragment is created on first use and kept in a field, so returning to
 * a screen reuses the same instance. A zigbee-update broadcast reloads the device, refreshes the
 * title and asks the visible fragment to redraw, and the activity finishes if the device is gone.
 * For types 65 and 66 a three-tab group bar is shown, and tapping a tab can send a stored color to
 * the bound devices.
 */
package io.xlink.leedarson.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import io.xlink.leedarson.Constant;
import io.xlink.leedarson.R;
import io.xlink.leedarson.bean.ByteArray;
import io.xlink.leedarson.bean.Device;
import io.xlink.leedarson.bean.Icon;
import io.xlink.leedarson.bean.ReceiveInfo;
import io.xlink.leedarson.bean.Room;
import io.xlink.leedarson.dao.BaseFragment;
import io.xlink.leedarson.dao.BaseFragmentActivity;
import io.xlink.leedarson.fragment.IconFragment;
import io.xlink.leedarson.fragment.device.ControllerSettingFg;
import io.xlink.leedarson.fragment.device.CurmainFragment;
import io.xlink.leedarson.fragment.device.DeviceSettingFragment;
import io.xlink.leedarson.fragment.device.DoorSensorFragment;
import io.xlink.leedarson.fragment.device.HistoryRecordFragment;
import io.xlink.leedarson.fragment.device.HumidityTempFragment;
import io.xlink.leedarson.fragment.device.MagicBoxFragment;
import io.xlink.leedarson.fragment.device.MagicBoxMinFragment;
import io.xlink.leedarson.fragment.device.MagicBoxOnoffFragment;
import io.xlink.leedarson.fragment.device.NewSmartLightFragment;
import io.xlink.leedarson.fragment.device.PirLightFragment;
import io.xlink.leedarson.fragment.device.PirSensorFragment;
import io.xlink.leedarson.fragment.device.Pm2_5Fragment;
import io.xlink.leedarson.fragment.device.RayDeviceFragment;
import io.xlink.leedarson.fragment.device.RemoteCtrlFragment;
import io.xlink.leedarson.fragment.device.SelectRoomFragment;
import io.xlink.leedarson.fragment.device.SirenSensorFragment;
import io.xlink.leedarson.fragment.device.SmartSocketFg;
import io.xlink.leedarson.fragment.device.TemperHumidityFragment;
import io.xlink.leedarson.fragment.device.TemperatureSettingFg;
import io.xlink.leedarson.fragment.device.WallDeviceFragment;
import io.xlink.leedarson.fragment.device.WarnModelFragment;
import io.xlink.leedarson.fragment.device.WaterLeakFragment;
import io.xlink.leedarson.fragment.device.ZigbeeControllerFg;
import io.xlink.leedarson.fragment.device.ZigbeeGroupFirst;
import io.xlink.leedarson.fragment.device.ZigbeeGroupSec;
import io.xlink.leedarson.listener.LeedarsonPacketListener;
import io.xlink.leedarson.manage.CmdManage;
import io.xlink.leedarson.manage.DeviceManage;
import io.xlink.leedarson.manage.HomeManage;
import io.xlink.leedarson.manage.IconManage;
import io.xlink.leedarson.manage.RemoteManage;
import io.xlink.leedarson.manage.RoomManage;
import io.xlink.leedarson.task.GetDeviceInfoTask;
import io.xlink.leedarson.utils.ToastHelper;
import io.xlink.leedarson.utils.XlinkUtils;
import io.xlink.leedarson.view.CustomDialog;

import java.io.Serializable;

public class ControlDeviceActivity extends BaseFragmentActivity implements View.OnClickListener {
	private Device device;
	private TextView title_text;

	View controller_tabbar;
	private View group_first;
	private View group_dauble;
	private View group_sec;
	/**
	 * Tab view currently marked selected; onClick clears its selection before handling a click and
	 * selects it again afterwards.
	 */
	private View currentView;
	/**
	 * Written as 1 for group_first, 2 for group_sec and 3 for group_dauble.
	 */
	private int currentGroup;
	ImageView title_back;
	/** 控制界面右上角的按钮 */
	View conntrol_setting_image;
	/** DeviceSetting 界面右上角的按钮 */
	View conntrol_setting_done;

	IconFragment iconFg;
	private SmartSocketFg smartSocketFg;

	/**
	 * Icon picked on the icon screen; when set, updataNmae and updateWaterleakName copy its name
	 * into the device image before sending.
	 */
	public Icon imageName;

	public DeviceSettingFragment getDeviceSettingFg() {
		return deviceSettingFg;
	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		Intent intent = getIntent();
		// The extra is cast to ByteArray, so callers must put the device's ByteArray ip under
		// "device-ip".
		device = DeviceManage.getInstance().getDevice((ByteArray) intent.getSerializableExtra("device-ip"));


		getDevice();
		// With no device the activity finishes before setContentView, so no views are bound and
		// the receiver is never registered.
		if (device == null) {
			this.finish();
			XlinkUtils.shortTips(this.getString(R.string.no_found_device));
		} else {
			setContentView(R.layout.activity_control_device);
			title_text = (TextView) this.findViewById(R.id.title_text);
			if (device.getName() != null) {
				title_text.setText(device.getName());
			}
			controller_tabbar = this.findViewById(R.id.controller_tabbar);
			// The group tab bar starts hidden; only the zigbee controller paths make it visible.
			controller_tabbar.setVisibility(View.GONE);
			group_first = this.findViewById(R.id.group_first);
			group_dauble = this.findViewById(R.id.group_dauble);
			group_sec = this.findViewById(R.id.group_sec);
			group_first.setOnClickListener(this);
			group_dauble.setOnClickListener(this);
			group_sec.setOnClickListener(this);
			title_back = (ImageView) this.findViewById(R.id.title_back);
			title_back.setOnClickListener(this);

			conntrol_setting_done = this.findViewById(R.id.conntrol_setting_done);
			conntrol_setting_image = this.findViewById(R.id.control_device_setting);
			conntrol_setting_image.setOnClickListener(this);
			// Runs after title_back and both header buttons are bound, because openDeviceCtrlFg
			// sets the back icon and the button visibility.
			openDeviceCtrlFg();
			conntrol_setting_done.setOnClickListener(this);
			// The setting button is hidden only when a gateway is selected and the user is not its
			// admin; with no selected gateway it stays visible.
			if (HomeManage.getInstance().getSelectHome().getSelectGw()!=null&&!HomeManage.getInstance().getSelectHome().getSelectGw().isAdmin()) {
				conntrol_setting_image.setVisibility(View.GONE);
			}
			IntentFilter myIntentFilter = new IntentFilter();
			myIntentFilter.addAction(Constant.BROADCAST_ZIGBEE_UPDATA);
			// Registered only when a device was found; onDestroy unregisters it.
			registerReceiver(mBroadcastReceiver, myIntentFilter);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Like the other open…Fg helpers, this hides the tab bar and returns the fragment, created on
	 * first call, without showing it; openDeviceCtrlFg performs the replacement.
	 */
	public CurmainFragment openCurmainFg() {
		controller_tabbar.setVisibility(View.GONE);
		if (curmainFragment == null) {
			curmainFragment = new CurmainFragment();
		}
		return curmainFragment;
	}

	public PirLightFragment openPirLightFg() {
		controller_tabbar.setVisibility(View.GONE);
		if (pirLightFragment == null) {
			pirLightFragment = new PirLightFragment();
		}
		return pirLightFragment;
	}

	public HumidityTempFragment openHumidityTempFg() {
		controller_tabbar.setVisibility(View.GONE);
		if (humidityTempFragment == null) {
			humidityTempFragment = new HumidityTempFragment();
		}
		return humidityTempFragment;
	}

	public WallDeviceFragment openWallDeviceFg() {
		controller_tabbar.setVisibility(View.GONE);
		if (wallDeviceFragment == null) {
			wallDeviceFragment = new WallDeviceFragment();
		}
		return wallDeviceFragment;
	}

	private PirSensorFragment openPirSensorFg() {
		controller_tabbar.setVisibility(View.GONE);
		if (pirSensorFragment == null) {
			pirSensorFragment = new PirSensorFragment();
		}
		return pirSensorFragment;
	}
	private SirenSensorFragment openSirenSensorFg() {
		controller_tabbar.setVisibility(View.GONE);
		if (sirenSensorFragment == null) {
			sirenSensorFragment = new SirenSensorFragment();
		}
		return sirenSensorFragment;
	}

	private BaseFragment openTemperHumidityFg() {
		controller_tabbar.setVisibility(View.GONE);
		if (temperHumidityFg == null) {
			temperHumidityFg = new TemperHumidityFragment();
		}
		return temperHumidityFg;
	}

	private BaseFragment openSenserDoor() {
		controller_tabbar.setVisibility(View.GONE);
		if (doorSensorFragment == null) {
			doorSensorFragment = new DoorSensorFragment();
		}
		return doorSensorFragment;
	}

	/**
	 * Besides returning the controller fragment, this shows the tab bar and marks the middle
	 * group_dauble tab as current, with group number 3.
	 */
	private BaseFragment openZigbeeController() {
		controller_tabbar.setVisibility(View.VISIBLE);
		if (zigbeeControllerFg == null) {
			zigbeeControllerFg = new ZigbeeControllerFg();
		}
		currentView = group_dauble;
		currentGroup = 3;
		currentView.setSelected(true);
		return zigbeeControllerFg;
	}

	/**
	 * Same tab setup as openZigbeeController, but it also resets the header buttons and shows the
	 * fragment itself; back() uses it to leave ControllerSettingFg.
	 */
	private void openZigbeeController2() {
		controller_tabbar.setVisibility(View.VISIBLE);
		if (zigbeeControllerFg == null) {
			zigbeeControllerFg = new ZigbeeControllerFg();
		}
		currentView = group_dauble;
		currentGroup = 3;
		currentView.setSelected(true);

		if (HomeManage.getInstance().getSelectHome().getSelectGw()!=null) {
			if (!HomeManage.getInstance().getSelectHome().getSelectGw().isAdmin()) {
				conntrol_setting_image.setVisibility(View.GONE);
			}else{
				conntrol_setting_image.setVisibility(View.VISIBLE);
			}
		}
		conntrol_setting_done.setVisibility(View.GONE);
		replaceViewFragment(zigbeeControllerFg, zigbeeControllerFg.getClass().getName());
	}

	private NewSmartLightFragment newSmartLightFragment;

	private BaseFragment openSmartLightFg() {
		controller_tabbar.setVisibility(View.GONE);
		if (newSmartLightFragment == null) {
			newSmartLightFragment = new NewSmartLightFragment();
		}
		return newSmartLightFragment;
	}

	private WaterLeakFragment waterLeakFg;

	private MagicBoxFragment magicBoxFg;

	private BaseFragment openMagicBoxFg() {
		controller_tabbar.setVisibility(View.GONE);
		if (magicBoxFg == null) {
			magicBoxFg = new MagicBoxFragment();
		}

		return magicBoxFg;
	}

	private MagicBoxMinFragment magicMinFg;

	private BaseFragment openMagicMintFg() {
		controller_tabbar.setVisibility(View.GONE);
		if (magicMinFg == null) {
			magicMinFg = new MagicBoxMinFragment();
		}

		return magicMinFg;
	}

	private MagicBoxOnoffFragment magicOnoffFg;

	/**
	 * Types 13, 68 and 69 share this one instance; type is overwritten on every call, so the
	 * fragment shows the variant requested last.
	 */
	private BaseFragment openMagicOnofftFg(String type) {
		controller_tabbar.setVisibility(View.GONE);
		if (magicOnoffFg == null) {
			magicOnoffFg = new MagicBoxOnoffFragment();
		}
		magicOnoffFg.type = type;
		return magicOnoffFg;
	}

	/**
	 * A reused instance gets setData to refresh its contents; a new one is returned as is.
	 */
	private BaseFragment openWaterLeakFg() {
		controller_tabbar.setVisibility(View.GONE);
		if (waterLeakFg == null) {
			waterLeakFg = new WaterLeakFragment();
		} else {
			waterLeakFg.setData();
		}
		return waterLeakFg;
	}

	private Pm2_5Fragment pm2_5Fg;

	private BaseFragment openPm25Fg() {
		controller_tabbar.setVisibility(View.GONE);
		if (pm2_5Fg == null) {
			pm2_5Fg = new Pm2_5Fragment();
		}
		return pm2_5Fg;
	}

	private RayDeviceFragment rayDeviceFg;

	private BaseFragment rayFg() {
		controller_tabbar.setVisibility(View.GONE);
		if (rayDeviceFg == null) {
			rayDeviceFg = new RayDeviceFragment();
		}
		return rayDeviceFg;
	}

	private CurmainFragment curmainFragment;
	private ZigbeeControllerFg zigbeeControllerFg;
	private ZigbeeGroupFirst zigbeeGroupFirst;
	private ZigbeeGroupSec zigbeeGroupSec;
	private PirLightFragment pirLightFragment;
	private HumidityTempFragment humidityTempFragment;
	private WallDeviceFragment wallDeviceFragment;
	private PirSensorFragment pirSensorFragment;
	private SirenSensorFragment sirenSensorFragment;
	private TemperHumidityFragment temperHumidityFg;
	private DoorSensorFragment doorSensorFragment;
	private DeviceSettingFragment deviceSettingFg;
	/**
	 * run() executes the task on the calling thread, so the status query is sent only after the
	 * task returns.
	 */
	private void getDeviceInfo() {
		GetDeviceInfoTask task = new GetDeviceInfoTask(null);
		task.run();
		Device d = getDevice();
		CmdManage.getInstance().queryDeviceStatus(d);
		Log("请求查询设备状态：" + (int) d.getType() + "d19值：" + d.getD19());
	}

	/**
	 * Sends a control command for the current device through CmdManage with the caller's type and
	 * value.
	 */
	public void ctrlDevice(int type, int value) {
		CmdManage.getInstance().ctrlDevice(device, type, value);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// unregisterReceiver throws if the receiver was never registered, which is the case when
		// onCreate finished early without a device.
		try {
			unregisterReceiver(mBroadcastReceiver);
		} catch (Exception e) {
		}
	}

	/**
	 * Keeps the held Device current. An update that names this device's ip, or that names no
	 * device, reloads the Device from DeviceManage and the title. An update for another ip still
	 * reaches deviceUpdateView below.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (TextUtils.equals(action, Constant.BROADCAST_ZIGBEE_UPDATA)) {
				Serializable extra = intent.getSerializableExtra("device-ip");
				if (extra != null) {
					ByteArray ip = (ByteArray) extra;
					// Checked before device.getIp() is read.
					if (device == null) {
						finish();
						return;
					}
					if (device.getIp().equals(ip)) {
						// The Device object is replaced, so fragments must read it again through
						// getDevice() to see new values.
						device = DeviceManage.getInstance().getDevice(ip);
						if (device == null) {
							finish();
							return;
						}
						if (device.getName() != null) {
							title_text.setText(device.getName());
						}
					}
				} else {
					if (device == null) {
						finish();
						return;
					}
					device = DeviceManage.getInstance().getDevice(device.getIp());
					if (device == null) {
						finish();
						return;
					}
					if (device.getName() != null) {
						title_text.setText(device.getName());
					}
				}
				// The visible fragment is cast to BaseFragment, so every fragment shown here must
				// extend it.
				if (currentViewFr != null) {
					((BaseFragment) currentViewFr).deviceUpdateView();
				}
			}
		}
	};

	/**
	 * Returns to the control screen: back arrow, setting button by admin rights, done button
	 * hidden. It then chooses a fragment by type. For example, type 52 or 102 gives
	 * PirSensorFragment, and 65 or 66 gives the zigbee controller with its tab bar.
	 */
	public void openDeviceCtrlFg() {
		title_back.setImageResource(R.drawable.back);
		if (HomeManage.getInstance().getSelectHome().getSelectGw()!=null) {
			if (!HomeManage.getInstance().getSelectHome().getSelectGw().isAdmin()) {
				conntrol_setting_image.setVisibility(View.GONE);
			}else{
				conntrol_setting_image.setVisibility(View.VISIBLE);
			}
		}
		conntrol_setting_done.setVisibility(View.GONE);
		BaseFragment ctrlFragment = null;
		// Types not listed leave ctrlFragment null, so the current screen stays and only a toast
		// appears.
		switch (device.getType()) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 6:
			ctrlFragment = openSmartLightFg();
			break;
		case 10:
			if (smartSocketFg == null) {
				smartSocketFg = new SmartSocketFg();
			}
			ctrlFragment = smartSocketFg;
			break;
		case 11:
			ctrlFragment = openMagicBoxFg();
			break;
		case 12:
			ctrlFragment = openMagicMintFg();
			break;
		case 13:
			ctrlFragment = openMagicOnofftFg("MagicBox");
			break;
		case 40:
			ctrlFragment = openCurmainFg();
			break;
		case 51:
			ctrlFragment = rayFg();
			break;
		case 52:
		case 102:
			ctrlFragment = openPirSensorFg();
			break;
		case 56:
		case 61:
		case 103:
			ctrlFragment = openSenserDoor();
			break;
		case 58:
			ctrlFragment = openPm25Fg();
			break;
		case 59:
			ctrlFragment = openHumidityTempFg();
			break;
		case 60:
			ctrlFragment = openPirLightFg();
			break;
		case 65:
			ctrlFragment = openZigbeeController();
			break;
		case 66:
			ctrlFragment = openZigbeeController();
			break;
		case 67:
			ctrlFragment = openWallDeviceFg();
			break;
		case 68:
			ctrlFragment = openMagicOnofftFg("WALL");
			break;
		case 69:
			ctrlFragment = openMagicOnofftFg("REMOTE");
			break;
		case 72:
			ctrlFragment = openWaterLeakFg();
			break;
		case 54:
		case 55:
			ctrlFragment = openTemperHumidityFg();
			break;
		case 100:
		case 101:
			ctrlFragment = openSirenSensorFg();
			break;
		default:
			break;
		}
		if (ctrlFragment != null) {
			if (HomeManage.getInstance().getSelectHome().getSelectGw()!=null) {
				if (!HomeManage.getInstance().getSelectHome().getSelectGw().isAdmin()) {
					conntrol_setting_image.setVisibility(View.GONE);
				}else{
					conntrol_setting_image.setVisibility(View.VISIBLE);
				}
			}
			conntrol_setting_done.setVisibility(View.GONE);
			replaceViewFragment(ctrlFragment, ctrlFragment.getClass().getName());
		} else {
			// The toast ends with the numeric type, e.g. a device of type 70 adds "70" to the
			// message.
			XlinkUtils.shortTips(this.getString(R.string.no_support_type) + (int) device.getType());
		}
	}

	/**
	 * Replaces the title with the select-icon text; leaving IconFragment through back() opens the
	 * settings screen, which restores the device name.
	 */
	public void showSelectIcon() {
		if (iconFg == null) {
			iconFg = new IconFragment(IconManage.All_ICON);
		}
		conntrol_setting_done.setVisibility(View.GONE);
		title_text.setText(R.string.select_icon);
		replaceViewFragment(iconFg, "iconFg");
	}



	private SelectRoomFragment selectRoomFg;

	/**
	 * Preselects the device's current room; when the device has no room, the reused fragment keeps
	 * whatever selection it had.
	 */
	public void openSelectRoomFg() {
		controller_tabbar.setVisibility(View.GONE);
		title_back.setImageResource(R.drawable.back);
		if (selectRoomFg == null) {
			selectRoomFg = new SelectRoomFragment();
		}
		Room roomInfo = RoomManage.getInstance().getDeviceRoom(getDevice());
		if (roomInfo != null) {
			selectRoomFg.setSelectRoom(roomInfo.getRoomId());
		}
		replaceViewFragment(selectRoomFg, selectRoomFg.getClass().getName());
	}

	private WarnModelFragment warnModelFragment;

	public void openWarnModelFg() {
		controller_tabbar.setVisibility(View.GONE);
		title_back.setImageResource(R.drawable.back);
		if (warnModelFragment == null) {
			warnModelFragment = new WarnModelFragment();
		}
		replaceViewFragment(warnModelFragment, warnModelFragment.getClass().getName());
	}

	private HistoryRecordFragment historyRecordFragment;

	public void openHistoryRecordFragment() {
		controller_tabbar.setVisibility(View.GONE);
		title_back.setImageResource(R.drawable.back);
		if (historyRecordFragment == null) {
			historyRecordFragment = new HistoryRecordFragment();
		}
		replaceViewFragment(historyRecordFragment, historyRecordFragment.getClass().getName());
	}

	/**
	 * 温度门限设置
	 */
	private TemperatureSettingFg temperatureSettingFg;

	/**
	 * updateUi is called before the fragment is shown so a reused instance shows current values.
	 */
	public void openTemperatureSettingFg() {
		controller_tabbar.setVisibility(View.GONE);
		title_back.setImageResource(R.drawable.back);
		if (temperatureSettingFg == null) {
			temperatureSettingFg = new TemperatureSettingFg();
		}
		temperatureSettingFg.updateUi();
		replaceViewFragment(temperatureSettingFg, temperatureSettingFg.getClass().getName());
	}

	private RemoteCtrlFragment remoteCtrlFragment;

	/***
	 * 遥控关联设备
	 */
	public void openRemoteCtrlFg() {
		// Unlike the other sub-screens, this leaves the tab bar visibility as it is.
		title_back.setImageResource(R.drawable.back);
		if (remoteCtrlFragment == null) {
			remoteCtrlFragment = new RemoteCtrlFragment();
		}
		remoteCtrlFragment.updateUi();
		replaceViewFragment(remoteCtrlFragment, remoteCtrlFragment.getClass().getName());
	}

	LeedarsonPacketListener listener = new LeedarsonPacketListener() {
		@Override
		public void onReceive(ReceiveInfo info) {
			// A code of 0 means success; any other code shows the failure text with codeStr filled
			// in.
			if (info.code != 0) {
				ToastHelper.makeText(getString(R.string.modify_device_name_fail, info.codeStr));
			} else {
				ToastHelper.makeText(getString(R.string.modify_device_info_succ));
			}
		}
	};

	/**
	 * Sends the new name with the current image and ctrlCode, then returns to the control screen
	 * at once; the reply only produces a toast through listener.
	 */
	public void updataNmae(String text) {
		if (imageName != null) {
			device.setImage(imageName.getName());
		}
		CmdManage.getInstance().updateDeviceInfo(device, text, device.getImage(), device.ctrlCode, listener);
		openDeviceCtrlFg();
	}

	/**
	 * Same update for water leak devices, but the current screen is kept.
	 */
	public void updateWaterleakName(String text) {
		if (imageName != null) {
			device.setImage(imageName.getName());
		}
		CmdManage.getInstance().updateWaterLeakInfo(device, text, device.getImage(), listener);
	}

	LeedarsonPacketListener setSirenListener = new LeedarsonPacketListener() {
		@Override
		public void onReceive(ReceiveInfo info) {
			Log("设置完Siren信息的回调：" + info.toString());
			if (info.code != 0) {
				ToastHelper.makeText(info.codeStr);
			} else {
				ToastHelper.makeText(getString(R.string.set_succeed));
			}
		}
	};

	/**
	 * 更改门磁和警铃的信息
	 */
	public void sensorSetting(int strAlarmDuration, boolean strLightSwitch, boolean strVoiceSwitch,
							  int strVolumeSize) {
		// Forwards alarm duration, light and voice switches and volume for this device;
		// setSirenListener reports the result.
		CmdManage.getInstance().sensorSetting(device, strAlarmDuration, strLightSwitch, strVoiceSwitch, strVolumeSize,
				setSirenListener);
	}

	/**
	 * Progress dialog created by updateRemoteCode and dismissed by setRemoteCodeListener when the
	 * reply arrives.
	 */
	Dialog dialog;

	LeedarsonPacketListener setRemoteCodeListener = new LeedarsonPacketListener() {
		@Override
		public void onReceive(ReceiveInfo info) {
			// Returns to the settings screen and closes the progress dialog on success or failure,
			// then reports the result.
			openDeviceSetting();
			dialog.dismiss();
			if (info.code != 0) {

				ToastHelper.makeText(info.codeStr);
			} else {
				ToastHelper.makeText(getString(R.string.modify_remote_belong_succ));
			}
		}
	};

	/**
	 * When the chosen code equals the current ctrlCode, no packet is sent and only the settings
	 * screen opens. Otherwise the existing name and image are sent with the new code while a
	 * progress dialog is shown.
	 */
	public void updateRemoteCode(byte code) {
		if (code == device.ctrlCode) {
			openDeviceSetting();
		} else {
			CmdManage.getInstance().updateDeviceInfo(device, device.getName(), device.getImage(), code,
					setRemoteCodeListener);
			dialog = CustomDialog.createProgressDialog(this, getString(R.string.modify_remote_belong));
		}
	}

	/**
	 * Shows the done button in place of the setting button and refreshes room, temperature and
	 * warn-model data on the reused fragment before showing it.
	 */
	public void openDeviceSetting() {
		controller_tabbar.setVisibility(View.GONE);
		conntrol_setting_image.setVisibility(View.GONE);
		conntrol_setting_done.setVisibility(View.VISIBLE);
		title_text.setText(device.getName());
		title_back.setImageResource(R.drawable.back);

		if (deviceSettingFg == null) {
			deviceSettingFg = new DeviceSettingFragment();
		}
		deviceSettingFg.setRoominfo();
		deviceSettingFg.setTemperatureInfo();
		deviceSettingFg.setWarnModel();
		replaceViewFragment(deviceSettingFg, deviceSettingFg.getClass().getName());
	}

	public void openDeviceSetting2() {
		// Devices with pType 7 use RemoteSettingActivity. It opens when no home or gateway is
		// selected or the user is admin; otherwise the click does nothing.
		if (device.getpType() == 7) {
			if (HomeManage.getInstance().getSelectHome()==null||HomeManage.getInstance().getSelectHome().getSelectGw()==null||HomeManage.getInstance().getSelectHome().getSelectGw().isAdmin()) {
				Intent intent = new Intent(this, RemoteSettingActivity.class);
				intent.putExtra("device-ip", getDevice().getIp());
				startActivity(intent);
			}
		} else {
			openDeviceSetting();
		}
	}

	/**
	 * Despite its name, this sets the visibility of the top-right control setting button
	 * (conntrol_setting_image).
	 */
	public void setDoneViewVisibility(int visibility) {
		conntrol_setting_image.setVisibility(visibility);
	}

	public Device getDevice() {
		return this.device;
	}

	/**
	 * Settings sub-screens lead back to settings, and settings leads back to the control screen.
	 * PirLightFragment handles back itself; any other screen closes the activity.
	 */
	@Override
	protected void back() {
		if (currentViewFr instanceof DeviceSettingFragment) {
			openDeviceCtrlFg();
		} else if (currentViewFr instanceof ControllerSettingFg) {
			openZigbeeController2();
		} else if (currentViewFr instanceof SelectRoomFragment) {
			openDeviceSetting();
		} else if (currentViewFr instanceof WarnModelFragment) {
			openDeviceSetting();
		} else if (currentViewFr instanceof RemoteCtrlFragment) {
			openDeviceSetting();
		} else if (currentViewFr instanceof PirLightFragment) {
			((BaseFragment) currentViewFr).back();
		} else if (currentViewFr instanceof IconFragment) {
			openDeviceSetting();
		} else if (currentViewFr instanceof TemperatureSettingFg) {
			openDeviceSetting();
		} else {
			finish();
		}
	}

	/**
	 * Last color passed to ctrlColor.
	 */
	int color;

	@Override
	public void onClick(View v) {
		// Clicks other than the group tabs leave currentView unchanged, so deselecting here and
		// selecting again below has no net effect for them.
		if (currentView != null) {
			currentView.setSelected(false);
		}
		switch (v.getId()) {
		case R.id.title_back:
			back();
			break;
		case R.id.conntrol_setting_done:

			((BaseFragment) currentViewFr).doneClick(v);

			break;
		case R.id.control_device_setting:
			openDeviceSetting2();
			break;
		case R.id.group_first:

			// Each tab shows its own fragment. If the device is open, the tab then sends that
			// tab's stored temp color: group_first uses ctrlInfo1 with group 1, group_dauble
			// ctrlInfo2 with group 2, and group_sec ctrlInfo3 with group 3.
			if (zigbeeGroupFirst == null) {
				zigbeeGroupFirst = new ZigbeeGroupFirst();
			}
			currentGroup = 1;
			if (HomeManage.getInstance().getSelectHome().getSelectGw()!=null) {
				if (!HomeManage.getInstance().getSelectHome().getSelectGw().isAdmin()) {
					conntrol_setting_image.setVisibility(View.GONE);
				}else{
					conntrol_setting_image.setVisibility(View.VISIBLE);
				}
			}
			conntrol_setting_done.setVisibility(View.GONE);
			replaceViewFragment(zigbeeGroupFirst, zigbeeGroupFirst.getClass().getName());

			currentView = group_first;
			if (device.isOpen()) {
				ctrlColor(RemoteManage.getInstance().ctrlInfo1.tempColor, 1);
			}
			break;
		case R.id.group_dauble:
			if (zigbeeControllerFg == null) {
				zigbeeControllerFg = new ZigbeeControllerFg();
			}
			currentGroup = 3;
			if (HomeManage.getInstance().getSelectHome().getSelectGw()!=null) {
				if (!HomeManage.getInstance().getSelectHome().getSelectGw().isAdmin()) {
					conntrol_setting_image.setVisibility(View.GONE);
				}else{
					conntrol_setting_image.setVisibility(View.VISIBLE);
				}
			}
			conntrol_setting_done.setVisibility(View.GONE);
			replaceViewFragment(zigbeeControllerFg, zigbeeControllerFg.getClass().getName());

			currentView = group_dauble;
			if (device.isOpen()) {
				ctrlColor(RemoteManage.getInstance().ctrlInfo2.tempColor, 2);
			}
			break;
		case R.id.group_sec:
			if (zigbeeGroupSec == null) {
				zigbeeGroupSec = new ZigbeeGroupSec();
			}
			currentGroup = 2;
			if (HomeManage.getInstance().getSelectHome().getSelectGw()!=null) {
				if (!HomeManage.getInstance().getSelectHome().getSelectGw().isAdmin()) {
					conntrol_setting_image.setVisibility(View.GONE);
				}else{
					conntrol_setting_image.setVisibility(View.VISIBLE);
				}
			}
			conntrol_setting_done.setVisibility(View.GONE);
			replaceViewFragment(zigbeeGroupSec, zigbeeGroupSec.getClass().getName());
			currentView = group_sec;
			if (device.isOpen()) {
				ctrlColor(RemoteManage.getInstance().ctrlInfo3.tempColor, 3);
			}
			break;
		default:
			break;
		}
		if (currentView != null) {
			currentView.setSelected(true);
		}
	}

	/**
	 * Channels of the last color sent. All start at 0, so a first request for black (0, 0, 0)
	 * counts as the same color and is not sent.
	 */
	int lastRed, lastGreen, lastBlue;

	/**
	 * Packs the color as {0, blue, green, red} before bytesToInt. For example, 0xFF112233 gives
	 * red 0x11, green 0x22 and blue 0x33, so values = {0, 0x33, 0x22, 0x11}. Group 1 sends to D22,
	 * group 3 to D24, and group 2 to both.
	 */
	private void ctrlColor(int color, int group) {
		this.color = color;
		int red = Color.red(color);
		int green = Color.green(color);
		int blue = Color.blue(color);
		if (red == lastRed && green == lastGreen && blue == lastBlue) {
			Log("same color");
		} else {
			byte[] values = new byte[4];
			values[1] = (byte) blue;
			values[2] = (byte) green;
			values[3] = (byte) red;
			// The last channels are stored before sending, so a repeat of this color is skipped
			// whatever group asked for it.
			lastRed = red;
			lastGreen = green;
			lastBlue = blue;
			int c = XlinkUtils.bytesToInt(values);
			if (group == 1) {
				CmdManage.getInstance().RemoteCtrlDevice(device.getD22(), (byte) 0x4, c, null);
			} else if (group == 2) {
				CmdManage.getInstance().RemoteCtrlDevice(device.getD22(), (byte) 0x4, c, null);
				CmdManage.getInstance().RemoteCtrlDevice(device.getD24(), (byte) 0x4, c, null);
			} else if (group == 3) {
				CmdManage.getInstance().RemoteCtrlDevice(device.getD24(), (byte) 0x4, c, null);
			}
		}
	}

}
