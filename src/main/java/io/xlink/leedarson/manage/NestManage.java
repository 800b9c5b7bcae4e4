/*
 * Holds in memory the Nest device records and the thermostat bindings, and turns each binding into
 * a sensor entry inside a scene. A thermostat tied to a master scene and one of its sensor slave
 * scenes becomes a SlaveSensorDevice whose value range depends on its op type and set temperature.
 * addNestSceneDevice adds these entries for one scene on the selected gateway, and addThermostat
 * adds one when a thermostat is registered. Two flags record whether each list has been loaded.
 */
package io.xlink.leedarson.manage;

import android.text.TextUtils;

import io.xlink.leedarson.MyApp;
import io.xlink.leedarson.bean.ByteArray;
import io.xlink.leedarson.bean.MasterScene;
import io.xlink.leedarson.bean.NestInfo;
import io.xlink.leedarson.bean.SensorScene;
import io.xlink.leedarson.bean.SlaveScene;
import io.xlink.leedarson.bean.SlaveSensorDevice;
import io.xlink.leedarson.bean.Thermostat;
import io.xlink.leedarson.utils.XlinkUtils;

import java.util.ArrayList;

public class NestManage {

    private static NestManage nestManage;
    private static Object lock = new Object();
    private ArrayList<NestInfo> listDevice;
    private ArrayList<Thermostat> listThermostat;
    private boolean isInitNestInfoData;
    private boolean isInitThermostatData;

    private NestManage() {
        listDevice = new ArrayList<>();
        listThermostat = new ArrayList<>();
    }

    /**
     * Creation is guarded by lock so that concurrent first calls share one instance.
     */
    public static NestManage getInstance() {
        synchronized (lock) {
            if (nestManage == null) {
                nestManage = new NestManage();
            }
        }
        return nestManage;
    }

    /**
     * For each thermostat on the app's selected gateway that is bound to this scene's id, adds a
     * sensor device to the matching SensorScene slave, then returns the same scene, now mutated.
     * The range follows opType: true gives temperatureC up to 40 (22 gives 22..40), while false
     * gives 0 up to temperatureC. The device is open only in mode home. A selected gateway is
     * required.
     */
    public MasterScene addNestSceneDevice(MasterScene masterScene) {
        for (Thermostat thermostat : listThermostat) {
            if (thermostat.getDeviceId() == MyApp.getApp().getSelectGw().getXDevice().getDeviceId()
                    && thermostat.getMasterId() == masterScene.getSceneId()) {
                SlaveScene slaveScene = masterScene.getSlaveScene(thermostat.getSlaveId());
                if (slaveScene instanceof SensorScene) {
                    // The device id bytes come from the thermostat id string via
                    // XlinkUtils.stringTobyte; the type byte 71 is the same one addThermostat
                    // uses.
                    SlaveSensorDevice slaveSensorDevice = new SlaveSensorDevice(new ByteArray(XlinkUtils.stringTobyte(thermostat.getThermostatId())), (byte) 71, thermostat.getSlaveId());
                    if (thermostat.isOpType()) {
                        slaveSensorDevice.setMinValue(thermostat.getTemperatureC());
                        slaveSensorDevice.setMaxValue(40);
                    } else {
                    	slaveSensorDevice.setMinValue(0);
                        slaveSensorDevice.setMaxValue(thermostat.getTemperatureC());
                    }
                    slaveSensorDevice.setOpen(thermostat.getMode().equals("home"));
                    masterScene.addSlaveSensorDevice(slaveSensorDevice);
                }
            }
        }
        return masterScene;
    }

    public ArrayList<Thermostat> getListThermostat() {
        return listThermostat;
    }

    /**
     * Replaces the list with the caller's own instance, so later changes on either side are
     * shared.
     */
    public void setListThermostat(ArrayList<Thermostat> listThermostat) {
        this.listThermostat = listThermostat;
    }

    public ArrayList<NestInfo> getNestList() {
        return listDevice;
    }

    /**
     * Linear search that returns the first record with an equal device id; empty or null input and
     * no match both return null.
     */
    public NestInfo getNestInfoByDeviceId(String deviceId) {
        if (!TextUtils.isEmpty(deviceId)) {
            for (int i = 0; i < listDevice.size(); i++) {
                if (TextUtils.equals(listDevice.get(i).getDevice_id(), deviceId)) {
                    return listDevice.get(i);
                }
            }
        }
        return null;
    }

    /**
     * Adds the same sensor entry as addNestSceneDevice, but finds the scene through SceneManage by
     * the thermostat's master id and skips the gateway check. The thermostat is listed even when
     * no matching scene or sensor slave exists.
     */
    public void addThermostat(Thermostat thermostat) {
        if (thermostat != null) {
            MasterScene masterScene = SceneManage.getInstance().getScene(thermostat.getMasterId());
            if (masterScene != null) {
                SlaveScene slaveScene = masterScene.getSlaveScene(thermostat.getSlaveId());
                if (slaveScene != null && slaveScene instanceof SensorScene) {
                    SlaveSensorDevice slaveSensorDevice = new SlaveSensorDevice(new ByteArray(XlinkUtils.stringTobyte(thermostat.getThermostatId())), (byte) 71, thermostat.getSlaveId());
                    if (thermostat.isOpType()) {
                        slaveSensorDevice.setMinValue(thermostat.getTemperatureC());
                        slaveSensorDevice.setMaxValue(40);
                    } else {
                    	slaveSensorDevice.setMinValue(0);
                        slaveSensorDevice.setMaxValue(thermostat.getTemperatureC());
                    }
                    slaveSensorDevice.setOpen(thermostat.getMode().equals("home"));
                    masterScene.addSlaveSensorDevice(slaveSensorDevice);
                }
            }
            listThermostat.add(thermostat);
        }
    }

    public void removeThermostat(Thermostat thermostat) {
        if (thermostat != null) {
            listThermostat.remove(thermostat);
        }
    }

    /**
     * Walks backward so that removing an element does not shift unvisited ones; every thermostat
     * matching both the id and the scene is removed.
     */
    public void removeThermostat(String thermostatId, String sceneId) {
        for (int i = listThermostat.size() - 1; i >= 0; i--) {
            Thermostat thermostat = listThermostat.get(i);
            if (thermostat.getThermostatId().equals(thermostatId) && thermostat.getScene().equals(sceneId)) {
                removeThermostat(thermostat);
            }
        }

    }

    public void removeNestInfo(NestInfo nestinfo) {
        if (nestinfo != null) {
            listDevice.remove(nestinfo);
        }
    }

    public void addNestInfo(NestInfo nestinfo) {
        if (nestinfo != null) {
            listDevice.add(nestinfo);
        }
    }

    public boolean isInitNestInfoData() {
        return isInitNestInfoData;
    }

    public void setInitNestInfoData(boolean isInitNestInfoData) {
        this.isInitNestInfoData = isInitNestInfoData;
    }

    public boolean isInitThermostatData() {
        return isInitThermostatData;
    }

    public void setInitThermostatData(boolean isInitThermostatData) {
        this.isInitThermostatData = isInitThermostatData;
    }

    /**
     * Empties both lists; the two init flags keep their values.
     */
    public void removeAllNestInfo() {
        listDevice.clear();
        listThermostat.clear();
    }
}
