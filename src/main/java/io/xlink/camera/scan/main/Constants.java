package io.xlink.camera.scan.main;

/**
 * 通用类
 *
 */
public class Constants {
    //选中房间活动的过滤器名称
    public static final String SELECT_ROOM_ACT = "io.xlink.leedarson.activity.SelectRoomActivity.filter";
    //选中房间的ID参数名称
    public static final String SELECT_ROOM_PARAM_NAME = "roomid";
    //选中房间的房间名称参数名称
    public static final String SELECT_ROOM_NAME_PARAM_NAME = "roomname";

    //添加传感器
    public static final String ADD_DEVICE_DISCOVER = ("ADD_DEVICE_DISCOVER");
    //添加传感器手动输入本地码
    public static final String ADD_DEVICE_INPUT = ("ADD_DEVICE_INPUT");
    //添加传感器二维码扫描
    public static final String ADD_DEVICE_SCAN = ("ADD_DEVICE_SCAN");



}
