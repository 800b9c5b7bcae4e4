package io.xlink.leedarson;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import io.xlink.leedarson.activity.LoginActivity;
import io.xlink.leedarson.activity.MainActivity;
import io.xlink.leedarson.bean.Device;
import io.xlink.leedarson.bean.Gateway;
import io.xlink.leedarson.bean.Home;
import io.xlink.leedarson.bean.ReceiveInfo;
import io.xlink.leedarson.listener.GetRoomListener;
import io.xlink.leedarson.listener.LeedarsonPacketListener;
import io.xlink.leedarson.manage.DeviceManage;
import io.xlink.leedarson.manage.GatewayManage;
import io.xlink.leedarson.manage.HomeManage;
import io.xlink.leedarson.manage.RoomManage;
import io.xlink.leedarson.manage.SceneManage;
import io.xlink.leedarson.manage.ShortcutManage;
import io.xlink.leedarson.parse.ByteDecode;
import io.xlink.leedarson.task.GetNestListTask;
import io.xlink.leedarson.task.GetRandomKeyTask;
import io.xlink.leedarson.task.GetThermostatTask;
import io.xlink.leedarson.utils.SharedPreferencesUtil;
import io.xlink.leedarson.utils.XlinkUtils;
import io.xlink.leedarson.view.CustomDialog;
import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.XlinkAgent;
import io.xlink.wifi.sdk.listener.XlinkNetListener;
import io.xlink.wifi.sdk.util.MyLog;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The Application: the app's static keys and flags, the selected home and gateway, the activity
 * list, and the gateway link, cloud and dialog members the screens call.
 */
public class MyApp extends Application implements XlinkNetListener {

	private static MyApp app;
	public static Handler mainHandler;
	private static ArrayList<Activity> allActivity = new ArrayList<Activity>();
	private Activity currentActivity;

	@Override
	public void onCreate() {
		super.onCreate();
		app = this;
		mainHandler = new Handler(Looper.getMainLooper());
		initCloud();
		XlinkAgent.getInstance().addXlinkListener(this);
		String language = SharedPreferencesUtil.queryValue(Constant.APP_LANGUAGE, "");
		if (!language.isEmpty()) {
			XlinkUtils.changeAppLanguage(this, Locale.forLanguageTag(language.replace('_', '-')), false);
		}
	}

	public static MyApp getApp() {
		return app;
	}

	public static ArrayList<Activity> getAllActivity() {
		return allActivity;
	}

	public Activity getCurrentActivity() {
		return currentActivity;
	}

	public void setCurrentActivity(Activity activity) {
		this.currentActivity = activity;
	}

	// ---- gateway link ----
	private static final String TAG = "MyApp";
	/** The gateway's random key: encrypts the login packet and its reply (GetRandomKeyTask fills it). */
	public static byte[] randomKey = new byte[32];
	/** After the login CommKey encrypts what the app sends and CommKeyRevc decrypts what the gateway sends. */
	public static byte[] CommKey = new byte[32];
	public static byte[] CommKeyRevc = new byte[32];
	/** Set by LoginGatewayTask when the gateway took the login, cleared when the link goes. */
	public static boolean isLoginGateway;
	/** The gateway account the login packet carries; connectDevice takes the password from the gateway. */
	public static String userGateway = "admin";
	public static String pwdGateway = "8888";

	public Home getSelectHome() {
		return HomeManage.getInstance().getSelectHome();
	}

	/** The selected gateway of the selected home, or null. */
	public Gateway getSelectGw() {
		Home home = getSelectHome();
		return home == null ? null : home.getSelectGw();
	}

	public static void postToMainThread(Runnable runnable) {
		mainHandler.post(runnable);
	}

	public static void postToMainThread(Runnable runnable, long delayMillis) {
		mainHandler.postDelayed(runnable, delayMillis);
	}

	/** Broadcasts action with the int extra "status". */
	public void sendBroad(String action, int status) {
		Intent intent = new Intent(action);
		intent.putExtra("status", status);
		sendBroadcast(intent);
	}

	/**
	 * Connects the selected gateway: the agent takes it in, then the random key is asked for, whose
	 * reply starts the login (GetRandomKeyTask, LoginGatewayTask).
	 */
	public void connectDevice() {
		Gateway gw = getSelectGw();
		if (gw == null) {
			return;
		}
		isLoginGateway = false;
		pwdGateway = gw.getPassword();
		XlinkAgent.getInstance().initDevice(gw.getXDevice());
		new GetRandomKeyTask(getRandomKeylistener).run();
	}

	/** Leaves the selected gateway: its login and the data read from it are dropped. */
	public void switchoverGW() {
		isLoginGateway = false;
		Gateway gw = getSelectGw();
		if (gw != null) {
			gw.setOnline(false);
		}
		DeviceManage.getInstance().clearData();
		RoomManage.getInstance().clearRoom();
		SceneManage.getInstance().clearData();
		ShortcutManage.getInstance().clearData();
	}

	/** The random key reply: the gateway answered, or the link failed with info.code. */
	public LeedarsonPacketListener getRandomKeylistener = new LeedarsonPacketListener() {
		@Override
		public void onReceive(ReceiveInfo info) {
			Gateway gw = getSelectGw();
			if (info.code == 0) {
				if (gw != null) {
					gw.setOnline(true);
				}
			} else {
				isLoginGateway = false;
				if (gw != null) {
					gw.setOnline(false);
				}
				sendBroad(Constant.BROADCAST_DEVICE_CONNECT_STATUS, info.code);
			}
		}
	};

	public LeedarsonPacketListener getDeviceListListener = new LeedarsonPacketListener() {
		@Override
		public void onReceive(ReceiveInfo info) {
			MyLog.e(TAG, "device list: " + info.code);
		}
	};

	public GetRoomListener roomListener = new GetRoomListener() {
		@Override
		public void onReceive(ReceiveInfo info) {
			RoomManage.getInstance().setInitData(info.code == 0);
		}
	};

	public LeedarsonPacketListener getMasterSceneListener = new LeedarsonPacketListener() {
		@Override
		public void onReceive(ReceiveInfo info) {
			SceneManage.getInstance().setInitData(info.code == 0);
		}
	};

	public LeedarsonPacketListener getShortcutListener = new LeedarsonPacketListener() {
		@Override
		public void onReceive(ReceiveInfo info) {
			MyLog.e(TAG, "shortcut list: " + info.code);
		}
	};

	@Override
	public void onStart(int code) {
		sendBroad(Constant.BROADCAST_ON_START, code);
	}

	@Override
	public void onLogin(int code) {
		sendBroad(Constant.BROADCAST_ON_LOGIN, code);
	}

	@Override
	public void onLocalDisconnect(int code) {
		isLoginGateway = false;
		Gateway gw = getSelectGw();
		if (gw != null) {
			gw.setOnline(false);
		}
		sendBroad(Constant.BROADCAST_LOCAL_DISCONNECT, code);
	}

	@Override
	public void onDisconnect(int code) {
		sendBroad(Constant.BROADCAST_CLOUD_DISCONNECT, code);
	}

	/** What the gateway sends goes to the decoder, which hands each packet to ReceivePacketManage. */
	@Override
	public void onRecvPipeData(XDevice xDevice, byte[] data) {
		ByteDecode.getInstance().receiveByte(data);
	}

	@Override
	public void onDeviceStateChanged(XDevice xDevice, int state) {
		Gateway gw = GatewayManage.getInstance().getDevice(xDevice.getMacAddress());
		if (gw != null) {
			gw.setState(state);
		}
		Intent intent = new Intent(Constant.BROADCAST_DEVICE_CHANGED);
		intent.putExtra("device", xDevice);
		intent.putExtra("status", state);
		sendBroadcast(intent);
	}


	// ---- preferences ----
	/**
	 * Alert flags: the value stored under key + suffix, "0" when none is. The one-time alerts of
	 * ReceivePacketManage read them.
	 */
	public String readSp(Context context, String key, String suffix) {
		return context.getSharedPreferences("alert_flags", MODE_PRIVATE).getString(key + suffix, "0");
	}

	/** Stores "name#value" (split at the last '#') as an alert flag; true when it was written. */
	public boolean writeSp(Context context, String keyValue) {
		int i = keyValue.lastIndexOf('#');
		if (i < 0) {
			return false;
		}
		return context.getSharedPreferences("alert_flags", MODE_PRIVATE).edit()
				.putString(keyValue.substring(0, i), keyValue.substring(i + 1)).commit();
	}

	private SharedPreferences otaSp() {
		return getSharedPreferences("ota", MODE_PRIVATE);
	}

	private SharedPreferences otaStatusSp() {
		return getSharedPreferences("ota_status", MODE_PRIVATE);
	}

	public void writeOTAString(String key, String value) {
		otaSp().edit().putString(key, value).commit();
	}

	public String readOTAString(String key) {
		return otaSp().getString(key, "");
	}

	public void writeOTAIntger(String key, int value) {
		otaSp().edit().putInt(key, value).commit();
	}

	public int readOTAInteger(String key) {
		return otaSp().getInt(key, 0);
	}

	public void writeOTABoolean(String key, boolean value) {
		otaSp().edit().putBoolean(key, value).commit();
	}

	public boolean readOTABoolean(String key) {
		return otaSp().getBoolean(key, false);
	}

	public void writeOTAFloat(String key, float value) {
		otaSp().edit().putFloat(key, value).commit();
	}

	public float readOTAFloat(String key) {
		return otaSp().getFloat(key, 0);
	}

	/** The download/upgrade state flags of each OTA type (key plus type). */
	public void writeOTAStatusBoolean(String key, boolean value) {
		otaStatusSp().edit().putBoolean(key, value).commit();
	}

	public boolean readOTAStatusBoolean(String key) {
		return otaStatusSp().getBoolean(key, false);
	}

	/** Whether a newer firmware was found for the selected gateway (the red dot). */
	public void writeHaveNewBoolean(String key, boolean value) {
		getSharedPreferences("have_new", MODE_PRIVATE).edit().putBoolean(key, value).commit();
	}

	public boolean readHaveNewBoolean(String key) {
		return getSharedPreferences("have_new", MODE_PRIVATE).getBoolean(key, false);
	}


	// ---- dialogs ----
	/** The progress dialog of the gateway connection, shown while a gateway is being set up. */
	public Dialog connectDialog;

	/** A progress dialog on the current activity. */
	public Dialog createProgressDialog(String title, String message) {
		return CustomDialog.createProgressDialog(getCurrentActivity(), title, message);
	}

	/** An alarm notice with an ok button on the current activity; the caller shows it. */
	private Dialog createAlarmDialog(String message) {
		Activity activity = getCurrentActivity();
		return CustomDialog.createScanDialog(activity, activity.getString(R.string.notice),
				message, activity.getString(R.string.ok_text), null);
	}

	/** Water leak sensor: leaking. */
	public Dialog createWarnDialog(Device device) {
		return createAlarmDialog(getString(R.string.alarm_water_leak, device.getName()));
	}

	/** Water leak sensor: battery low. */
	public Dialog creatLowPowerDialog(Device device) {
		return createAlarmDialog(device.getName() + " " + getString(R.string.low_power));
	}

	public Dialog createWaterleakTooHotDialog(Device device) {
		return createAlarmDialog(getString(R.string.alarm_too_hot, device.getName()));
	}

	public Dialog createWaterleakTooLowDialog(Device device) {
		return createAlarmDialog(getString(R.string.alarm_too_low, device.getName()));
	}

	public Dialog creatDeviceOffline(Device device) {
		return createAlarmDialog(device.getName() + " " + getString(R.string.device_offline));
	}

	/** Door sensor: battery low. */
	public Dialog createSensorMagnetometerPowerDialog(Device device) {
		return createAlarmDialog(device.getName() + " " + getString(R.string.low_power));
	}

	/** Motion sensor: battery low. */
	public Dialog createSensorMotionPowerDialog(Device device) {
		return createAlarmDialog(device.getName() + " " + getString(R.string.low_power));
	}

	public Dialog createSmokeDialog(Device device) {
		return createAlarmDialog(getString(R.string.alarm_smoke, device.getName()));
	}

	public Dialog createSmokeLowVoltageDialog(Device device) {
		return createAlarmDialog(device.getName() + " " + getString(R.string.low_power));
	}

	/** Mining lamp fault, message already formatted. */
	public Dialog createMiningWaringDialog(String message) {
		return createAlarmDialog(message);
	}

	/** Shows that the firmware upgrade of name succeeded. */
	public void showUpdateSucceed(String name) {
		createAlarmDialog(name + " " + getString(R.string.update_succece)).show();
	}

	public void showUpdateFailed(String name) {
		createAlarmDialog(name + " " + getString(R.string.update_fail)).show();
	}

	// ---- cloud ----
	/** Set while a share is being accepted (AcceptSharedActivity). */
	public boolean isSharing;
	/** True while the main screen is up, false on the sign-in screen. */
	public boolean isLoginApp;
	/** This build's version, from the manifest. */
	public int versionCode;
	public String versionName;
	/** The signed-in user: cloud user id, access token, authorize key, nickname. */
	private int appid;
	private String accessToken;
	private String auth;
	private String nickname;

	/** Reads this build's version and the user signed in last time. */
	private void initCloud() {
		try {
			android.content.pm.PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionCode = info.versionCode;
			versionName = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		appid = SharedPreferencesUtil.queryIntValue(Constant.APP_ID);
		accessToken = SharedPreferencesUtil.queryValue(Constant.ACCESS_TOKEN, null);
		auth = SharedPreferencesUtil.queryValue(Constant.APP_KEY, null);
	}

	public int getAppid() {
		return appid;
	}

	public void setAppid(int appid) {
		this.appid = appid;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getAuth() {
		return auth;
	}

	public void setAuth(String auth) {
		this.auth = auth;
	}

	/** The user's nickname. */
	public String getUid() {
		return nickname != null ? nickname : SharedPreferencesUtil.queryValue(Constant.LOGIN_USER_NICK_NAME);
	}

	public void setUid(String nickname) {
		this.nickname = nickname;
	}

	public void login() {
		login(true);
	}

	/** Signs the XLink link in to the cloud with the user's id and authorize key. */
	public void login(boolean showTips) {
		if (appid == 0 || auth == null) {
			return;
		}
		if (XlinkAgent.getInstance().login(appid, auth) < 0 && showTips) {
			XlinkUtils.shortTips(getString(R.string.internet_error));
		}
	}

	/** Signs the user out: forgets id, token and key, and opens the sign-in screen. */
	public void removeUser(Context context) {
		appid = 0;
		accessToken = null;
		auth = null;
		nickname = null;
		SharedPreferencesUtil.keepShared(Constant.APP_ID, 0);
		SharedPreferencesUtil.keepShared(Constant.ACCESS_TOKEN, "");
		SharedPreferencesUtil.keepShared(Constant.APP_KEY, "");
		SharedPreferencesUtil.keepShared(Constant.LOGIN_PASSWORD, "");
		Intent intent = new Intent(context, LoginActivity.class);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/** Has the open main screen (MainActivity.refreshList) show the changed home list. */
	public void refreshHomeList() {
		for (Activity activity : new ArrayList<Activity>(allActivity)) {
			if (activity instanceof MainActivity) {
				((MainActivity) activity).refreshList();
			}
		}
	}

	// ---- screens ----

	/**
	 * Loads the Nest thermostats and the Nest scene conditions from the Nest bridge into
	 * NestManage and DeviceManage.
	 */
	public void loadNestData() {
		new GetNestListTask().loadData(null);
		new GetThermostatTask().loadData(null);
	}
	/** False when the next device upgrade result is not to be shown in a dialog (MainActivity). */
	public boolean isShowOTAResult = true;
	/** Leaves the app: finishes every open activity. */
	public void exit() {
		for (Activity activity : new ArrayList<Activity>(allActivity)) {
			activity.finish();
		}
		allActivity.clear();
	}
}
