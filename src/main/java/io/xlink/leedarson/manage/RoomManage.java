/*
 * Tracks the rooms of the selected gateway and which devices belong to each room. roomMap is keyed
 * by room id in insertion order, rooms is a sorted list view of it, and device_list holds one
 * entry per device, each carrying its room id. addRoom and updateRoom broadcast
 * Constant.BROADCAST_ROOM_UPDATA, and addRoom also merges the devices passed to it. The query
 * methods filter device_list by room id and pType. Removing a room or a device also sets the room
 * id of the matching DeviceManage device to -1. getRooms clears everything when no gateway is
 * selected.
 */
package io.xlink.leedarson.manage;

import android.content.Intent;

import io.xlink.leedarson.Constant;
import io.xlink.leedarson.MyApp;
import io.xlink.leedarson.bean.Device;
import io.xlink.leedarson.bean.Room;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class RoomManage {
    private static RoomManage instance;
    /**
     * The lookup source for getRoom; a second room with the same id replaces the first.
     */
    private LinkedHashMap<Integer, Room> roomMap = new LinkedHashMap<>();
    private ArrayList<Room> rooms = new ArrayList<>();
    private boolean isInitData = false;
    private ArrayList<Device> device_list = new ArrayList<Device>();
    /**
     * Set true on every change and false once getRooms rebuilds the list.
     */
    boolean isUpdate;

    public boolean isInitData() {
        return isInitData;
    }

    public void clearRoom() {
        isInitData = false;
        roomMap.clear();
        rooms.clear();
        device_list.clear();
        isUpdate = true;
    }

    /**
     * Rebuilds the list in roomMap insertion order. When no gateway is selected, clearRoom empties
     * this same list, so the caller gets an empty list.
     */
    public ArrayList<Room> getRooms() {
        rooms.clear();
        Iterator<Map.Entry<Integer, Room>> iter = roomMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<Integer, Room> entry = iter.next();
            rooms.add(entry.getValue());
        }
        isUpdate = false;
        if(MyApp.getApp().getSelectGw() == null){
            clearRoom();
        }
        return rooms;
    }

    public static RoomManage getInstance() {
        if (instance == null) {
            instance = new RoomManage();
        }
        return instance;
    }

    public void addRoom(Room room, ArrayList<Device> devices) {
        setInitData(true);
        // isInitData is set first, so isInitData() reports true once any room is added.
        roomMap.put(room.getRoomId(), room);
        isUpdate = true;
        if(devices != null){
            for (Device device : devices) {
                // Remove then add keeps one copy, as judged by equals, and stores the newest
                // object with its current room id.
                if (device_list.contains(device)) {
                    device_list.remove(device);
                }
                device_list.add(device);
            }
        }
        if (!rooms.contains(room)) {
            rooms.add(room);
        }
        Collections.sort(rooms);
        noticeAllRoomUpdata(room);
    }

    /**
     * Returns the stored instance equal to the argument, so the caller sees its recorded room id;
     * returns null when it is absent.
     */
    public Device getRooomDevice(Device device) {
        if (device_list.contains(device)) {
            for (Device device1 : device_list) {
                if (device1.equals(device)) {
                    return device1;
                }
            }
        }
        return null;
    }

    /**
     * Removes the room's devices and sets their room id to -1 in DeviceManage; devices it does
     * not know are only removed here. The i-- re-reads the shifted slot.
     */
    public void delectRoom(Room room) {
        if (room != null) {
            isUpdate = true;
            roomMap.remove(room.getRoomId());
            synchronized (device_list) {
                for (int i = 0; i < device_list.size(); i++) {
                    Device device = device_list.get(i);
                    if (device.getRoomId() == room.getRoomId()) {
                        device_list.remove(device);
                        i--;
                        Device managed = DeviceManage.getInstance().getDevice(device.getIp());
                        if (managed != null) {
                            managed.setRoomId(-1);
                        }
                    }
                }
            }
            rooms.remove(room);
            noticeAllRoomUpdata(null);
        }
    }


    /**
     * Matches on the room id in device_list, then takes the DeviceManage instance and tests that
     * instance's pType. Devices DeviceManage does not know are skipped.
     */
    public ArrayList<Device> getRoomPtypeDevice(Room room, int Ptype) {

        ArrayList<Device> devices = new ArrayList<>();
        for (Device device : device_list) {
            if (device.getRoomId() == room.getRoomId()) {
                device = DeviceManage.getInstance().getDevice(device.getIp());
                if(device != null){
                    if(device.getpType() == Ptype)
                        devices.add(device);
                }
            }
        }
        return devices;
    }

    /**
     * No sort is needed here because noticeAllRoomUpdata sorts before broadcasting.
     */
    public void updateRoom(Room room) {
        roomMap.put(room.getRoomId(), room);
        if (!rooms.contains(room)) {
            rooms.add(room);
        }
        noticeAllRoomUpdata(room);
    }

    /**
     * Remove then add swaps in the new object for an equal one. The list is re-sorted, and no
     * broadcast is sent.
     */
    public void updateRoomNoNotice(Room room) {
        roomMap.put(room.getRoomId(), room);
        rooms.remove(room);
        rooms.add(room);
        Collections.sort(rooms);
    }


    /**
     * Reuses and clears the list passed in. With a room, devices already in that room are left
     * out; with null, every device of that pType found in allDevice is kept. Only devices present
     * in device_list can appear.
     */
    public ArrayList<Device> getNoneRoomDevice(ArrayList<Device> allDevice, Room room, int ptype, ArrayList<Device> noneDevie) {
        if (noneDevie == null) {
            noneDevie = new ArrayList<>();
        }
        noneDevie.clear();
        for (Device device : device_list) {
            if (device.getpType() == ptype) {
                if (room != null) {
                    if (allDevice.contains(device) && device.getRoomId() != room.getRoomId()) {
                        noneDevie.add(device);
                    }
                } else {
                    if (allDevice.contains(device)) {
                        noneDevie.add(device);
                    }
                }
            }
        }
        return noneDevie;
    }


    public Room getDeviceRoom(Device device) {
        Device dev = null;
        Room room;
        // A negative room id means no room, and the result is null without scanning. When several
        // entries share the ip, the last one wins.
        if (device.getRoomId() >= 0) {
            for (Device d : device_list) {
                if (device.getIp().equals(d.getIp())) {
                    dev = d;
                }
            }
        }
        if (dev == null) {
            room = null;
        } else {
            room = getRoom(dev.getRoomId());
            // A device pointing to an unknown room id loses its entry here.
            if (room == null)
                device_list.remove(dev);
        }
        return room;
    }

    public ArrayList<Device> getRoomDetailsCrtlDevice(Room room, ArrayList<Device> devices, boolean isClear) {
        if (devices == null) {
            devices = new ArrayList<>();
        }
        if (isClear)
            devices.clear();
        for (Device device : device_list) {
            if (device.getRoomId() == room.getRoomId()) {
                // The match list is 1, 2, 6, 7, 150 and 99. Each match is replaced by the object
                // SortManage returns before it is added.
                if (device.getpType() == 1 || device.getpType() == 2 || device.getpType() == 6
                        || device.getpType() == 7 || device.getpType() == 150 || device.getpType() == 99) {
                    device = SortManage.getInstance().getRoomDeviceSort(room, device);
                    devices.add(device);
                }
            }
        }
        return devices;
    }

    public ArrayList<Device> getRoomDetailsCrtlDeviceById(int roomId, ArrayList<Device> devices, boolean isClear) {
        if (devices == null) {
            devices = new ArrayList<>();
        }
        if (isClear)
            devices.clear();
        for (Device device : device_list) {
            if (device.getRoomId() == roomId) {
                if (device.getpType() == 1 || device.getpType() == 2 || device.getpType() == 6
                        || device.getpType() == 7 || device.getpType() == 150 || device.getpType() == 99) {
                    device = SortManage.getInstance().getRoomDeviceSortById(roomId, device);
                    devices.add(device);
                }
            }
        }
        return devices;
    }

    public ArrayList<Device> getSlaveRoomSelectDevice(Room room, ArrayList<Device> devices, boolean isClear) {
        if (devices == null) {
            devices = new ArrayList<>();
        }
        if (isClear)
            devices.clear();
        for (Device device : device_list) {
            if (device.getRoomId() == room.getRoomId()) {
                // Same as getRoomDetailsCrtlDevice except that pType 7 is left out.
                if (device.getpType() == 1 || device.getpType() == 2 || device.getpType() == 6 || device.getpType() == 150 || device.getpType() == 99) {
                    device = SortManage.getInstance().getRoomDeviceSort(room,device);
                    devices.add(device);
                }
            }
        }
        return devices;
    }


    /**
     * Every device with the room's id, with no pType filter and equal entries added only once.
     */
    public ArrayList<Device> getRoomDetailsAllDevice(Room room) {
        ArrayList<Device> devices = new ArrayList<>();
        for (Device device : device_list) {
            if (device.getRoomId() == room.getRoomId()) {
                if (!devices.contains(device)) {
                    devices.add(device);
                }
            }
        }
        return devices;
    }

    public ArrayList<Device> getRoomDetailsSenseDevice(Room room) {
        ArrayList<Device> devices = new ArrayList<>();
        for (Device device : device_list) {
            if (device.getRoomId() == room.getRoomId()) {
                if (device.getpType() == 3) {
                    if (!devices.contains(device)) {
                        devices.add(device);
                    }
                }
            }
        }
        return devices;
    }

    public Room getRoom(int roomid) {
        return roomMap.get(roomid);
    }

    public void setInitData(boolean isInitData) {
        this.isInitData = isInitData;
    }

    /**
     * Changes the room id on the object passed in and moves it to the end of device_list. No
     * broadcast is sent.
     */
    public void roomAddDevice(Room room, Device device) {
            device.setRoomId(room.getRoomId());
            device_list.remove(device);
            device_list.add(device);
    }

    public void roomDelectDevice(Device device) {
        device_list.remove(device);
        // DeviceManage must know the device, or getDevice returns null and this line throws.
        DeviceManage.getInstance().getDevice(device.getIp()).setRoomId(-1);
    }

    public void noticeAllRoomUpdata(Room room) {
        // rooms is sorted before the broadcast, so receivers reading it see room order.
        Collections.sort(rooms);
        Intent i = new Intent(Constant.BROADCAST_ROOM_UPDATA);
        if (room != null)
            i.putExtra("ROOM", room);
        MyApp.getApp().sendBroadcast(i);
    }

}
