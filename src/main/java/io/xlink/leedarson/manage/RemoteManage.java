/*
 * Keeps device lists for groups in memory: groupMap maps a group id to its devices, and
 * otherDevice holds devices kept apart from any group. addDevice with a list replaces the whole
 * map with that one group, while the single-device overload and removeDeviceFromGroup change a
 * group that is already present. getDeviceInGroup clears all state when no gateway is selected,
 * and getRemoteOpenDevice builds a stand-alone Device for a group.
 */
package io.xlink.leedarson.manage;

import io.xlink.leedarson.MyApp;
import io.xlink.leedarson.R;
import io.xlink.leedarson.bean.ByteArray;
import io.xlink.leedarson.bean.Device;
import io.xlink.leedarson.bean.DeviceCtrlInfo;
import io.xlink.leedarson.bean.Icon;
import io.xlink.leedarson.utils.XlinkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RemoteManage {
    public static RemoteManage instance;
    public  static DeviceCtrlInfo ctrlInfo1 = new DeviceCtrlInfo();
    public  static DeviceCtrlInfo ctrlInfo2 = new DeviceCtrlInfo();
    public  static DeviceCtrlInfo ctrlInfo3 = new DeviceCtrlInfo();

    //组id和对应的子设备
    private HashMap<Integer, ArrayList<Device>> groupMap = new HashMap<>();

    /**
     * This same list instance is stored in groupMap, so the next list-form addDevice clears the
     * list that earlier callers received.
     */
    private ArrayList<Device> device_list = new ArrayList<>();

    private HashMap<ByteArray, Map<Integer, ArrayList<Device>>> remoteMap = new HashMap<>();

    private ArrayList<Device> otherDevice = new ArrayList<>();

    public static RemoteManage getInstance() {
        if (instance == null) {
            instance = new RemoteManage();
        }
        return instance;
    }


    private void initData() {
        groupMap.clear();
    }

    public void addDevice(int groupID, ArrayList<Device> devices) {
        // Only groupID is left in the map after this call.
        groupMap.clear();
        device_list.clear();
        for (Device device : devices) {
            // Removing before adding keeps one copy, as judged by equals, and moves it to the end;
            // the same pattern is used in addOtherDevice.
            if (device_list.contains(device)) {
                device_list.remove(device);
            }
            device_list.add(device);
        }
        groupMap.put(groupID, device_list);
    }

    public void addDevice(int groupID, Device device) {

        // groupID must already be in the map, or get returns null and contains throws.
        ArrayList<Device> devices = groupMap.get(groupID);
        if (devices.contains(device)) {
            devices.remove(device);
        }
        devices.add(device);
        groupMap.put(groupID, devices);

    }

    public void addOtherDevice(Device device) {
        if(otherDevice.contains(device)){
            otherDevice.remove(device);
        }
        otherDevice.add(device);
    }

    public void removeOtherDevice(Device device) {
        if(otherDevice.contains(device)){
            otherDevice.remove(device);
        }
    }

    public ArrayList<Device> getOtherDevice() {
        return otherDevice;
    }

    public void removeDeviceFromGroup(int groupID, ByteArray deviceIP) {
        // As in addDevice, the group must exist. Matches are collected first and removed after the
        // loop, so the list is not changed while it is being iterated.
        ArrayList<Device> devices = groupMap.get(groupID);

        ArrayList<Device> deletDeviceList = new ArrayList<>();

        for (Device device : devices) {
            // The ip is compared by value, so devices holding an equal ByteArray match.
            if (device.getIp() == deviceIP || (deviceIP != null && deviceIP.equals(device.getIp()))) {
                deletDeviceList.add(device);
            }
        }
        devices.removeAll(deletDeviceList);
    }

    public ArrayList<Device> getDeviceInGroup(int groupID) {
        // With no gateway selected, all group data is dropped, so this returns null.
        if (MyApp.getApp().getSelectGw() == null) {
            clearRemote();
        }
        return groupMap.get(groupID);
    }

    private void clearRemote() {
        device_list.clear();
        remoteMap.clear();
        groupMap.clear();
    }

    public Device getRemoteOpenDevice(int groupID) {
        // The group id's bytes become the device ip. pType is set to -1 and the device starts
        // closed, with an icon pair for its open and closed states.
        byte[] bs = XlinkUtils.intToByteArray(groupID);
        ByteArray ip = new ByteArray(bs);
        Device device = new Device(ip);
        device.setpType(-1);
        device.getDeviceCtrl().setOpen(false);
        Icon icon = new Icon("room_open", R.drawable.room_all_open);
        icon.setImageId_off(R.drawable.room_all_close);
        device.setIcon(icon);
        return device;
    }
}
