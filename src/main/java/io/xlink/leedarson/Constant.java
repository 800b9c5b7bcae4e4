/*
 * Holds shared constants: numeric codes, key strings for extras and stored data, product id
 * strings and broadcast action names. Broadcast actions are the app's package name plus a suffix,
 * read through MyApp.getApp() in the static initialiser. String literal constants are inlined by
 * the compiler, but reading PACKAGE_NAME, any broadcast action or any non-final field runs that
 * initialiser; if MyApp.getApp() returns null then, initialising the class fails. Many fields are
 * non-final statics that can be reassigned at runtime.
 */
package io.xlink.leedarson;

public class Constant {


	/**
	 * 网络错误
	 */
	public static final int HTTP_NETWORK_ERR = 1;
	public static final int TIMEOUT = 10;
	public static final String passwrod = "YOUR_DEVICE_PASSWORD";

	public final static int TIMER_BUFF_SIZE = 6;
	public final static int TIMER_MAX = 19;

	/**
	 * Numeric on/off flag values for timers.
	 */
	public static final int TIMER_ON = 1;
	public static final int TIMER_OFF = 0;

	/**
	 * Lower-case key names; each constant's value matches its name in lower case.
	 */
	public final static String SLAVEID = "slaveid";
	public final static String TYPE = "type";
	public final static String KEY = "key";
	public final static String STATUS = "status";

	/*appid*/
	public final static String APP_ID = "appid";
	/*appid password*/
	public final static String APP_PSWD = "app_passwrod";

	/**
	 * Same naming style as APP_ID and APP_KEY around it.
	 */
	public final static String ACCESS_TOKEN = "access_token";
	/*验证的app Key*/
	public final static String APP_KEY = "appkey";
	/**
	 * Product ids are non-final, so they can be replaced at runtime.
	 */
	public static String standard_PRODUCTID = "YOUR_STANDARD_PRODUCT_ID";
    public static String TIMER_PRODUCTID = "YOUR_TIMER_PRODUCT_ID";
	public static String RGB_PRODUCTID = "YOUR_RGB_PRODUCT_ID";
    public static String PIPE_PRODUCTID = "YOUR_PIPE_PRODUCT_ID";
	/*食品加热盒*/
	public static String FOOD_PRODUCEID = "YOUR_TIMER_PRODUCT_ID";
    /**
     * Copies the current PIPE_PRODUCTID reference during class initialisation; reassigning
     * PIPE_PRODUCTID later does not change PRODUCTID.
     */
    public static String PRODUCTID = PIPE_PRODUCTID;
	/*灯组*/
	public static final int GROUP_FIRST = 1;
	/*点灯组*/
	public static final int GROUP_SCOUND = 2;
	/*灯组、点灯组*/
	public static final int GROUP_FIRST_AND_SCEOUD = 3;
	/*本地device*/
	public static final String DEVICE = "device";
	/*远程device*/
	public static final String REMOTE_DEVICE = "remote_device";

	/**
	 * Unlike the lower-case keys above, SCENE, ROOM and the keys near the end of the class use
	 * upper-case values.
	 */
	public static final String SCENE= "SCENE";

	public static final String ROOM = "ROOM";

	public static final String DATA = "data";

	public static final String REMOTE_GROUP_NUMBER = "GROUP_NUMBER";

	/**
	 * The MAC and IP keys use hyphenated lower-case values.
	 */
	public static final String DEVICE_MAC = "device-mac";

	public static final String DEVICE_IP = "device-ip";

	/**
	 * OTA update keys are CamelCase strings, apart from OTA_UPDATE_IS_RESET, whose value equals
	 * its constant name.
	 */
	public static final String OTA_UPDATE_PROGRESS = "UpdateProgress";

	public static final String OTA_UPDATE_NAME = "UpdateName";

	public static final String OTA_UPDATE_TYPE = "UpdateType";

	public static final String OTA_UPDATE_STATUS = "UpdateStatus";

	public static final String OTA_IS_HAVE_NEW = "IsHaveNew";

	public static final String OTA_IS_UPDATING = "IsUpdating";

	public static final String OTA_UPDATE_IS_RESET = "OTA_UPDATE_IS_RESET";

	/**
	 * Each status value equals its constant name, so a status can be compared by value or logged
	 * as is.
	 */
	public static final String OTA_UPGRADE_STATUS_UPGRADED = "OTA_UPGRADE_STATUS_UPGRADED";
	public static final String OTA_UPGRADE_STATUS_DOWNLOADING = "OTA_UPGRADE_STATUS_DOWNLOADING";
	public static final String OTA_UPGRADE_STATUS_DOWNLOADED = "OTA_UPGRADE_STATUS_DOWNLOADED";
	public static final String OTA_UPGRADE_STATUS_UPGRADING = "OTA_UPGRADE_STATUS_UPGRADING";
	public static final String OTA_UPGRADE_STATUS_WAITING_FOR_AWAKENING = "OTA_UPGRADE_STATUS_WAITING_FOR_AWAKENING";
	public static final String OTA_UPGRADE_STATUS_REMIND = "OTA_UPGRADE_STATUS_REMIND";
	//广播相关的常量
	
	public static final String PACKAGE_NAME = MyApp.getApp().getPackageName();

	/**
	 * The dot after PACKAGE_NAME keeps the suffix apart, e.g. package a.b gives a.b.onStart.
	 */
	public static final String BROADCAST_ON_START = PACKAGE_NAME+".onStart";

	/**
	 * 广播-登陆通知
	 */
	public static final String BROADCAST_ON_LOGIN = PACKAGE_NAME+".xlinkonLogin";

	/**
	 * 广播-云断开连接
	 */
	public static final String BROADCAST_CLOUD_DISCONNECT = PACKAGE_NAME+".clouddisconnect";
	/**
	 * Local counterpart of BROADCAST_CLOUD_DISCONNECT, with the same prefix pattern.
	 */
	public static final String BROADCAST_LOCAL_DISCONNECT = PACKAGE_NAME+".localdisconnect";

	/**
	 * 广播-接收到pipe数据
	 */
	public static final String BROADCAST_RECVPIPE = PACKAGE_NAME+".recv-pipe";

	/**
	 * 广播-设备变更
	 */
	public static final String BROADCAST_DEVICE_CHANGED = PACKAGE_NAME+".device-changed";
	public static final String BROADCAST_DEVICE_SYNC = PACKAGE_NAME+".device-sync";
	/**
	 * 广播，退出程序
	 */
	public static final String BROADCAST_EXIT = PACKAGE_NAME+".exit";

	/**
	 * No dot is inserted here, so package a.b yields a.btimer-update; receivers must match this
	 * exact string.
	 */
	public static final String BROADCAST_TIMER_UPDATE = PACKAGE_NAME+"timer-update";
	/**
	 * 广播-socket状态，连接中 连接成功 连接失败;
	 */
	public static final String BROADCAST_SOCKET_STATUS = PACKAGE_NAME+"socket-status";

	//zigbee灯组数据更新
	public static final String BROADCAST_ZIGBEE_UPDATA = PACKAGE_NAME + ".zigbee.updata";
	//房间列表
	public static final String BROADCAST_ROOM_UPDATA = PACKAGE_NAME + ".room.updata";
	//情景列表
	public static final String BROADCAST_SCENE_UPDATA = PACKAGE_NAME + ".scene.updata";

	//房间列表
	public static final String BROADCAST_ROOM_LIST = PACKAGE_NAME + ".room.list";
	//ShortcutsInfo更新
	public static final String BROADCAST_SHORTCUT_UPDATE = PACKAGE_NAME + ".shortcut.update";
	//通知更新
	public static final String BROADCAST_NOTIFY_UPDATE = PACKAGE_NAME + ".notify.update";
	/**
	 * ota升级
	 */
	public static final String BROADCAST_GATEWAY_OTA_PROGRESS = PACKAGE_NAME+".gateway.ota";
	/**
	 * Gateway OTA actions all share the .gateway. segment after the package name.
	 */
	public static final String BROADCAST_GATEWAY_OTA_COMPLETED = PACKAGE_NAME+".gateway.completed";
	public static final String BROADCAST_GATEWAY_OTA_STOP = PACKAGE_NAME+".gateway.OTAstop";
	public static final String BROADCAST_GATEWAY_OTA_GatewayDownloadError = PACKAGE_NAME+".gateway.GatewayDownloadError";
	public static final String BROADCAST_GATEWAY_OTA_GatewayUpdataError = PACKAGE_NAME+".gateway.GatewayUpdataError";
	public static final String BROADCAST_GATEWAY_OTA_UPGRADE_RESET = PACKAGE_NAME+".gateway.GATEWAY_UPGRADE_RESET";
	public static final String BROADCAST_GATEWAY_OTA_UPGRADE_STATUS_REMIND = PACKAGE_NAME+".gateway.DEVICE_UPGRADE_STATUS_REMIND";
	public static final String BROADCAST_GATEWAY_OTA_UPGRADE_PROGRESS = PACKAGE_NAME+".gateway.OTA_UPGRADE_PROGRESS";
	public static final String BROADCAST_GATEWAY_OTA_UPGRADE_COMPLETED = PACKAGE_NAME+".gateway.OTA_UPGRADE_COMPLETED";
	public static final String BROADCAST_GATEWAY_OTA_UPGRADE_SUCCESS = PACKAGE_NAME+".gateway.OTA_UPGRADE_SUCCESS";
	public static final String BROADCAST_GATEWAY_OTA_UPGRADE_EXCEPTION = PACKAGE_NAME+".gateway.OTA_UPGRADE_EXCEPTION";

	/**
	 * Device-level OTA actions use a .device. segment, and the action below uses .all..
	 */
	public static final String BROADCAST_DEVICE_OTA_UPGRADE_RESULT = PACKAGE_NAME + ".device.OTA_UPGRADE_RESULT";
	public static final String BROADCAST_DEVICE_OTA_UPGRADE_VERSION = PACKAGE_NAME + ".device.OTA_UPGRADE_VERSION";

	public static final String BROADCAST_ALL_OTA_UPGRADE_RESULT = PACKAGE_NAME + ".all.OTA_UPGRADE_RESULT";



	/**
	 * 广播-添加设备
	 */
	public static final String BROADCAST_DEVICE_ADD = PACKAGE_NAME+"broadcast-device-add";
	/**
	 * 广播-设备连接状态
	 */
	public static final String BROADCAST_DEVICE_CONNECT_STATUS = PACKAGE_NAME+"broadcast-device-connect-status";
	/**
	 * 广播-设备列表
	 */
	public static final String BROADCAST_DEVICE_LIST = PACKAGE_NAME+"broadcast-device-list";
	/**
	 * 广播-删除设备
	 */
	public static final String BROADCAST_DELETE_DEVICE = PACKAGE_NAME+"broadcast-delete-device";

    /**
     * Non-final like most intent keys below, unlike FILE_PROGRESS.
     */
    public static String OFFLINE = "offline";
	//intent 参数
	public static String INTENT_TYPE = "intent_type";
	/**
	 * Candidate values for the INTENT_TYPE extra.
	 */
	public static String INTENT_TYPE_REMOTE_RGB = "intent_type_remote_rgb";
    public static String INTENT_TYPE_REMOTE_CCT = "intent_type_remote_cct";
	public static String INTENT_TITLE = "intent_title";
	public static String INTENT_DEVICE_LIST = "intent_device_list";
	public static String INTENT_ROOM_LIST = "intent_room_list";
	public static String EXTRA_DATA = "extra_data";
	public static final String FILE_PROGRESS = "file_progress" ;
	public static String LOGIN_USERNAME = "login_username";
	public static String LOGIN_USER_NICK_NAME = "login_user_nick_name";
	public static String LOGIN_PASSWORD = "login_password";
	public static String APP_LANGUAGE = "app_language";

	/**
	   * 数据库表名
	    */
	public static String TABLE_USER = "leedarson_user";
	/**
	 * Upper-case keys whose values equal their names.
	 */
	public static final String NAME = "NAME";
	public static final String HOME_COVER = "HOME_COVER";
	public static final String MENU_COVER = "MENU_COVER";
	public static final String ROOM_COVER = "ROOM_COVER";
}
