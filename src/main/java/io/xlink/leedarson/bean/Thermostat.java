/*
 * Holds one thermostat rule: ids, a temperature, start and end times, a comparison direction, a
 * mode, a scene reference and a raw pipe string. Two setters do more than store: setOpType turns a
 * comparison symbol into a boolean, and setScene splits a bar-separated string into masterId and
 * slaveId, which have getters but no setters of their own. The remaining members store and return
 * their values unchanged.
 */
package io.xlink.leedarson.bean;

import java.io.Serializable;

public class Thermostat implements Serializable {
    private static final long serialVersionUID = 1L;
    private int masterId;
    private int appId;
    private String thermostatId;
    private int temperatureC;
    private long startTime;
    private long endTime;
    private boolean opType;
    private String pipeData;

    public int getMasterId() {
        return masterId;
    }

    public int getSlaveId() {
        return slaveId;
    }

    private int slaveId;
    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public String getThermostatId() {
        return thermostatId;
    }

    public void setThermostatId(String thermostatId) {
        this.thermostatId = thermostatId;
    }

    public int getTemperatureC() {
        return temperatureC;
    }

    public void setTemperatureC(int temperatureC) {
        this.temperatureC = temperatureC;
    }

    public boolean isOpType() {
        return opType;
    }

    /**
     * Only the exact string "<" gives false; any other text, such as ">" or an empty string, gives
     * true. A null argument throws inside the try and is caught, which also gives false.
     */
    public void setOpType(String opType) {
        try {
            if (opType.equals("<")) {
                this.opType = false;
            } else {
                this.opType = true;
            }
        } catch (Exception e) {
            this.opType = false;
        }


    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    private String mode;
    private int deviceId;

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }
    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    private String scene;

    public String getPipeData() {
        return pipeData;
    }

    public void setPipeData(String pipeData) {
        this.pipeData = pipeData;
    }
    public String getScene() {
        return scene;
    }

    // scene has the form "masterId|slaveId"
    public void setScene(String scene) {
        // For "3|7" masterId becomes 3 and slaveId 7, and any text after a second bar is ignored.
        // A value with no bar sets masterId and then throws on the missing second part; a
        // non-numeric first part throws before any field changes.
        this.masterId = Integer.parseInt(scene.split("\\|")[0]);
        this.slaveId = Integer.parseInt(scene.split("\\|")[1]);
        this.scene = scene;
    }

    /**
     * Static accessor for the serialization id constant.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }
}
