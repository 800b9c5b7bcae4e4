/*
 * Holds the byte and int codes of the gateway protocol: the 0x7E frame delimiter, command codes,
 * control modes, and product and device type codes. ByteDecode uses Sign to split frames. It
 * compares the byte at index 5 of an unescaped frame with TYPE_GET_RANDOM_KEY,
 * TYPE_LOGIN_GATEWAY_KEY and TYPE_QUERY_DEVICE_INFO to decide how the body is decrypted and
 * logged. It compares the byte at index 4 with RETCODE to pick where its checksum sum starts. The
 * class has no state and no methods, and every member is a public static final constant.
 */
package io.xlink.leedarson.parse;

/**
 * 约定协议的的字节约定
 */
public class ByteConstant {
    /**
     * Frame delimiter: ByteDecode.parseByte cuts a frame from one occurrence to the next. A 0x7E
     * inside a frame travels as the pair 0x7D 0x5E, which decodeTranslationBytes2 turns back into
     * this value.
     */
    public static final byte Sign = 0x7E;

    public static final int LEN_DEVICE = 68;
    /**
     * Command codes named TYPE_ share one byte space. ByteDecode.enPacket reads the command from
     * index 5 of an unescaped frame and compares it with TYPE_ constants.
     */
    public static final byte TYPE_DEVICE_SELECT = 0x05;
    public static final byte TYPE_DEVICE_ADD = 0x06;
    public static final byte TYPE_DEVICE_UPDATE = 0x02;
    public static final byte TYPE_DEVICE_DELETE = 0x04;
    public static final byte TYPE_DEVICE_QUERY = 0x07;

    public static final byte TYPE_RESTART_GW = 0x42;
    public static final byte TYPE_RESET_GW = 0x43;

    public static final byte TYPE_GET_VERSION = 0x4e;
    public static final byte TYPE_FIRMWARE_VERSION = 0x47;
    /**
     * Codes above 0x7F need the (byte) cast because Java bytes are signed. 0xFE is stored as -2,
     * and it still matches a received 0xFE because both sides are bytes widened to int in the same
     * way.
     */
    public static final byte TYPE_GATEWAYOTA = (byte) 0xFE;
    public static final byte TYPE_OTA_ADDREES = (byte) 0x91;
    public static final byte TYPE_OTA_COMPLETED = (byte) 0x00;
    /**
     * Holds 0xFF, the same value as TYPE_ERROR declared further down, so a comparison on the byte
     * alone cannot tell the two apart.
     */
    public static final byte TYPE_OTA_LOADING = (byte) 0xFF;

    public static final byte TYPE_ZIGBEEOTA = (byte) 0xFD;
    /**
     * 查询日期
     */
    public static final byte TYPE_QUERY_DATE = 0x46;

    /**
     * 设置日期
     */
    public static final byte TYPE_SET_DATE = 0x40;

    /**
     * 控制开关
     */
    public static final byte TYPE_DEVICE_CTRL = 0x0F;
    /**
     * TYPE_QUERY_ONE_DEVICE_STATUS and TYPE_DEVICE_SELECT_ONE both hold 0x0C. Only one of them can
     * be a case label in a given switch, since Java rejects duplicate case labels.
     */
    public static final byte TYPE_QUERY_ONE_DEVICE_STATUS = 0x0C;
    public static final byte TYPE_DEVICE_SELECT_ONE = 0x0C;

    /**普通开关*/
    public static final byte TYPE_CTRL_ON =0X01;
    public static final byte TYPE_CTRL_OFF =0X00;
    /**
     * CTRL_TYPE_ON and CTRL_TYPE_OFF repeat the values of TYPE_CTRL_ON and TYPE_CTRL_OFF as int,
     * so they compare with int control modes without a cast. The int series continues with 2, 3, 4
     * and 8 below.
     */
    public static final int CTRL_TYPE_ON =0X01;
    public static final int CTRL_TYPE_OFF =0X00;

    /**彩灯控制*/
    public static final int CTRL_TYPE_lIGHT =2;
    public static final int CTRL_TYPE_COLOR_TEMP = 3;
    public static final int CTRL_TYPE_RGBW = 4;
    /**
     * 窗帘暂停
     */
    public static final int CTRL_TYPE_Curtain_Stop = 8;


    /**
     * 引用ROOM，之类的错误使用<br/>
     * 用于文字处理
     */
    public static final int ROOM_CTRL_CURMAIN_ON = 10;
    /**
     * The ROOM_CTRL_ values 9, 10 and 11 and STUDY_CURMAIN 7 overlap numerically with the
     * CTRL_TYPE_ and DEVICE_PTYPE_ ints, so only the context of a comparison decides which meaning
     * applies.
     */
    public static final int ROOM_CTRL_CURMAIN_OFF = 9;
    public static final int ROOM_CTRL_TYPE_CURMAIN = 11;
    public static final int STUDY_CURMAIN = 7;

    /**
     * DEVICE_PTYPE_ codes are ints: 1 to 9 in decimal, then MAGIC_BOX in hex as 0x96 (150) and
     * SIREN as 99. The room entries further down use -1 and -2, outside every positive code here.
     */
    public static final int DEVICE_PTYPE_LIGHT = 1;
    public static final int DEVICE_PTYPE_SOCKET = 2;
    public static final int DEVICE_PTYPE_SENSOR = 3;
    public static final int DEVICE_PTYPE_WALL = 4;
    public static final int DEVICE_PTYPE_NEST = 5;
    public static final int DEVICE_PTYPE_CURTAIN = 6;
    public static final int DEVICE_PYYPE_REMOTE = 7;
    public static final int DEVICE_PYYPE_REMOTE_EDU = 8;
    public static final int DEVICE_PTYPE_WALL_EDU = 9;
    public static final int DEVICE_PTYPE_MAGIC_BOX = 0x96;
    public static final int DEVICE_PTYPE_SIREN = 99;
    /**
     * 房间打开
     */
    public static final int DEVICE_PTYPE_ROOM_OPEN =-1;
    /**
     * 窗帘，幕布 打开
     */
    public static final int DEVICE_PTYPE_ROOM_CURMAIN_OPEN=-2;



    /**
     * 白光 10 11 20 21
     */
    public static final byte DEVICE_TYPE_WHITE_LIGHT = 0x02;
    /**
     * DEVICE_TYPE_ codes mix byte and int. The light codes are bytes, while the three MAGIC_BOX
     * codes below are ints 11, 12 and 13, so a byte compared with them is widened to int first.
     */
    public static final byte DEVICE_TYPE_LIGHT = 0x01;
    public static final int DEVICE_TYPE_MAGIC_BOX = 11;
    public static final int DEVICE_TYPE_DIM_MAGIC_BOX =12;
    public static final int DEVICE_TYPE_ONOFF_MAGIC_BOX = 13;
    /**
     * 色温 30 31
     */
    public static final byte DEVICE_TYPE_Color_Temp_LIGHT = 0x03;
    /**
     * RGBW 40 41
     */
    public static final byte DEVICE_TYPE_RGBW_LIGHT = 0x04;

    /**
     * YEEG 50
     */
    public static final byte DEVICE_TYPE_CLASS_LIGHT = 0x05;

    /**
     * MINING LIGHT  MGB10-L01-WI6
     */
    public static final byte DEVICE_TYPE_MINING_LIGHT = 0x06;

    /**
     * 窗帘
     */
    public static final byte DEVICE_TYPE_CURTAIN = 40;
    /**
     * 三级能效插座
     */
    public static final byte DEVICE_TYPE_SOCKET = 0x0A;

    /**
     * 警报器
     */
    public static final byte DEVICE_TYPE_SIREN = 0x65;

    /**
     * 机械 开关 第四代墙控
     */
    public static final byte DEVICE_TYPE_WALL_CTRL = 0x43;

    /**
     * 机械 开关 第三代墙控
     */
    public static final byte DEVICE_TYPE_WALL_CTRL_EDU = 0x44;

    /**
     * 能效遥控器
     */
    public static final byte DEVICE_TYPE_REMOTE_CTRL = 69;

    /**
     * Equals TYPE_FIRMWARE_VERSION in value. Nothing in the type separates a device type code from
     * a command code, so callers must know which field of a frame they read.
     */
    public static final byte DEVICE_TYPE_NEST = 0x47;

    /**
     * 能家漏水报警器 0x48
     */
    public static final byte DEVICE_TYPE_SENSOR_WATERLEAK = 0x48;
    /**
     *全黑 clzy-WES-01ZIGBEE控制器
     */
    public static final byte DEVICE_TYPE_ZIGBEE_CONTROLLER = 0x41;
    /**
     *全黑 clzy-WES-04ZIGBEE调光控制器
     */
    public static final byte DEVICE_TYPE_ZIGBEE_CCT_CONTROLLER = 0x42;

    /**
     * 红外传感器 0x34
     */
    public static final byte DEVICE_TYPE_SENSOR_INFRARED = 0X34;
    /**
     * 人体传感器 0x33
     */
    public static final byte DEVICE_TYPE_SENSOR_RAY = 0X33;

    /**
     * 湿度传感器 0X37
     */
    public static final byte DEVICE_TYPE_SENSOR_HUMIDITY = 0X37;
    /**
     * 温度传感器
     */
    public static final byte DEVICE_TYPE_SENSOR_TEMP = 0X36;
    /**
     * 液位传感器
     * 人体传感器
     */
    public static final byte DEVICE_TYPE_SENSOR_THREE = 0x39;
    /**
     * 二氧化碳检测仪PH-CA2
     */
    public static final byte DEVICE_TYPE_SENSOR_PM25 = 0x3a;
    /**
     * 温湿度传感器
     */
    public static final byte DEVICE_TYPE_SENSOR_HUMITURE = 0X3B;
    /**
     * 延时夜灯便装
     */
    public static final byte DEVICE_TYPE_SENSOR_PIR_LIGHT = 0X3C;
    /**
     * 新门磁
     */
    public static final byte DEVICE_TYPE_SENSOR_NEW_DOOR = 0X3D;
    /**
     * 人体传感器
     */
    public static final byte DEVICE_TYPE_SENSOR_MOTION = 0X66;
    /**
     * 烟雾传感器
     */
    public static final byte DEVICE_TYPE_SENSOR_SMOKE = 0X64;

    /**
     * 门磁   0x38
     */
    public static final byte DEVICE_TYPE_SENSOR_DOOR = 0X38;

    /**
     * 磁场 /三轴传感器
     */
    public static final byte DEVICE_TYPE_SENSOR_MAGNETOMETER = 0X67;

    /**
     * Query command codes 0x51, 0x52, 0x53 and 0x56. ByteDecode.enPacket logs frames whose command
     * equals TYPE_QUERY_DEVICE_INFO before decryption, and logs them again after decryption on the
     * logged-in path.
     */
    public static final byte TYPE_QUERY_DEVICE_INFO = 0x51;
    public static final byte TYPE_QUERY_DEVICE_STATUS = 0x52;
    public static final byte TYPE_QUERY_HOME = 0x53;
    public static final byte TYPE_QUERY_ROOM = 0x56;
    /**
     * 房间/家的添加
     */
    public static final byte TYPE_ROOM_CREATE = 0x30;

    /**
     * 房间/家的更新
     * <p>
     * 房间/家的更新房间
     */
    public static final byte TYPE_ROOM_UPDATE = 0x31;
    /**
     * 房间/家的删除
     * <p>
     * 房间/家的删除房间
     */
    public static final byte TYPE_ROOM_DELETE = 0x32;
    /**
     * 房间/家的添加设备
     */
    public static final byte TYPE_ROOM_ADD_DEVICE = 0x33;
    /**
     * PUSH指令
     */
    public static final byte TYPE_PUSH = 0x08;
    /**
     * ByteDecode.enPacket never decrypts the body of a frame with this command. TYPE_PUSH above
     * and TYPE_PUSH_DEVICE_QUERY below both hold 0x08.
     */
    public static final byte TYPE_GET_RANDOM_KEY = 0x66;
    /**
     * enPacket decrypts a frame with this command using MyApp.randomKey. Every other command
     * except TYPE_GET_RANDOM_KEY is decrypted with MyApp.CommKeyRevc, and only while
     * MyApp.isLoginGateway is true.
     */
    public static final byte TYPE_LOGIN_GATEWAY_KEY = 0x60;
    /*
     * PUSH设备查询
     */
    public static final byte TYPE_PUSH_DEVICE_QUERY = 0x08;
    /**
     * 错误
     */
    public static final byte TYPE_ERROR = (byte) 0xFF;
    /**
     * 控制回复
     *
     */
    public static final byte RETCODE = (byte) 0xF8;
    /**
     * 异步返回的
     */
    public static final byte Push_RETCODE = (byte) 0xF9;
    /**
     * 创建从场景
     */
    public static final byte TYPE_CREATE_SLAVESCENE = 0x12;
    public static final byte TYPE_CREATE_TIMERSCENE = 0x14;
    public static final byte TYPE_UPDATE_SLAVE_TIMER = 0x15;
    public static final byte TYPE_CREATE_SENSOR_SCENE = 0x16;
    public static final byte TYPE_UPDATE_SENSOR_SCENE = 0x17;
    public static final byte TYPE_DELECT_SCENE = 0x1F;
    public static final byte TYPE_SCENE_CTRL = 0x1E;

    /**
     * Together with TYPE_MASTER_SCENE_QUERY (0x59) declared below, the scene and remote query
     * codes run consecutively from 0x59 through 0x5F.
     */
    public static final byte TYPE_QUERY_SLAVE_SCENE = 0x5A;
    public static final byte TYPE_QUERY_TIMER_SCENE = 0x5B;
    public static final byte TYPE_QUERY_SENSOR_SCENE = 0x5C;
    public static final byte TYPE_QUERY_REMOTE_DEVICE = 0x5D;
    public static final byte TYPE_GET_DEVICE_VERSION_INFO = 0x5E;
    public static final byte TYPE_GET_DEVICE_UPGRADE_INFO=0x5F;
    /**
     * 主场景查询
     */
    public static final byte TYPE_MASTER_SCENE_QUERY = 0x59;

    /**
     * Master scene create and update use 0x10 and 0x11, just below TYPE_CREATE_SLAVESCENE at 0x12.
     */
    public static final byte TYPE_SCENE_MASTER_CREATE = 0x10;
    public static final byte TYPE_SCENE_UPDATE = 0x11;
    /**
     * 墙控查询
     */
    public static final byte TYPE_DEVICE_WALL_QUERY = 0x54;
    /**
     * Wall queries pair 0x54 and 0x55, while wall configuration and slave deletion sit at 0x71 and
     * 0x77 beside TYPE_UPDATE_WALL_KEY_INFO (0x73) and TYPE_CRTL_WALL_SLAVESCENE (0x76).
     */
    public static final byte TYPE_DEVICE_WALL_SLAVE_QUERY = 0x55;
    public static final byte TYPE_DEVICE_WALL_CONFIG = 0X71;
    public static final byte TYPE_DELETE_WALL_SLAVE= 0X77;

    /**
     * 从场景 删除/添加设备
     */
    public static final byte TYPE_SCENE_SLAVE_DELECT_DEVICE = 0X1B;
    public static final byte TYPE_SCENE_SLAVE_ADD_DEVICE = 0X1C;
    /**
     *控制联动控制 墙控 控制场景
     */
    public static final byte TYPE_CRTL_WALL_SLAVESCENE= 0X76;
    public static final byte TYPE_UPDATE_WALL_KEY_INFO = 0x73;

    /**
     * 房间管理 房间更新设备
     */
    public static final byte TYPE_ROOM_UPDATE_DEVICE  = 0x34;
    /**
     * 房间管理 房间设备删除
     */
    public static final byte TYPE_ROOM_DELETE_DEVICE  = 0x35;
    /**
     * 房间控制
     */
    public static final byte TYPE_DEVICE_ROOM_CTRL =0x36;

    /**
     * 添加快捷操作
     */
    public static final byte TYPE_ADD_SHORTCUT = 0x22;
    /**
     * 删除快捷操作
     */
    public static final byte TYPE_DELETE_SHORTCUT = 0x23;

    /**
     *该指令在网关给Appe Push设备升级信息
     */
    public static final byte TYPE_DEVICE_UPGRADE_STATUS_REMIND = (byte)0x95;
    /**
     *网关升级重置
     */
    public static final byte TYPE_GATEWAY_UPGRADE_RESET = (byte)0x94;
    /**
     *升级状态
     */
    public static final byte TYPE_UPGRADE_STATUS = (byte)0x93;

    /**
     * 设备升级 的时候 App 更新网关文件时候 返回 网关更新文件的状态
     */
    public static final byte TYPE_FILE_DOWNLOAD_PROGRESS =(byte)0x92;
    /**
     *获取设备软件版本号
     */
    public static final byte TYPE_GET_DEVICE_VERSION =(byte)0x90;

    /**
     * 网关更新文件下载失败
     */
    public static final byte TYPE_OTA_DAOWNLOAD_ERROR = (byte)0x9E;

    /**
     * 暂停网关OTA升级
     */
    public static final byte TYPE_STOP_OTA = (byte)0x9D;

    /**
     * 网关文件更新 错误 发现更新文件长度不够
     */
    public static final byte TYPE_FILE_UPDATE_ERROR = (byte)0x9F;

    /**
     * 设备设置信息
     */
    public static final byte TYPE_DEVICE_SETTING_INFO = (byte)0xA0;
}
