/*
 * Holds one sensor slave's settings under a parent address (ip) and a slave id, and turns its type
 * code and thresholds into readable trigger text. getDescription picks a format by type code,
 * reads minValue and maxValue, and loads localized strings through the application instance.
 * Equality and hashing rest on ip, and slaveId is added only when the other object is also a
 * SlaveSensorDevice. The remaining members store and return values with no checks.
 */
package io.xlink.leedarson.bean;

import io.xlink.leedarson.MyApp;
import io.xlink.leedarson.R;

import java.io.Serializable;

public class SlaveSensorDevice implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Type code that selects the branch in getDescription; as a byte it ranges from -128 to 127.
     */
    private byte type;
    private ByteArray ip;
    private boolean isOpen = false;
    private boolean isOpen2 = false;
    private int slaveId;

    private boolean isGreater;
    private boolean isHumidityGreater;
    private int masterId;
    private String thermostatId;
    private boolean isEnabled;
    private int maxValue;
    private int minValue;
    /**
     * Second threshold pair, only stored and returned; getDescription reads just minValue and
     * maxValue.
     */
    private int maxValueH;
    private int minValueH;

    public boolean isGreater() {
        return isGreater;
    }

    public void setGreater(boolean greater) {
        isGreater = greater;
    }

    public boolean isHumidityGreater() {
        return isHumidityGreater;
    }

    public void setHumidityGreater(boolean humidityGreater) {
        isHumidityGreater = humidityGreater;
    }

    public int getMasterId() {
        return masterId;
    }

    public void setMasterId(int masterId) {
        this.masterId = masterId;
    }

    public String getThermostatId() {
        return thermostatId;
    }

    public void setThermostatId(String thermostatId) {
        this.thermostatId = thermostatId;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public int getMinValue() {
        return minValue;
    }

    public void setMinValue(int lessValue) {
        this.minValue = lessValue;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(int greaterValue) {
        this.maxValue = greaterValue;
    }



    public int getMinValueH() {
        return minValueH;
    }

    public void setMinValueH(int minValueH) {
        this.minValueH = minValueH;
    }

    public int getMaxValueH() {
        return maxValueH;
    }

    public void setMaxValueH(int maxValueH) {
        this.maxValueH = maxValueH;
    }

    public void setEnabled(boolean isEnabled) {
        this.isEnabled = isEnabled;
    }

    public int getSlaveId() {
        return slaveId;
    }

    public void setSlaveId(int slaveId) {
        this.slaveId = slaveId;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean isOpen) {
        this.isOpen = isOpen;
    }

    public boolean isOpen2() {
        return isOpen2;
    }

    public void setIsOpen2(boolean isOpen2) {
        this.isOpen2 = isOpen2;
    }

    public SlaveSensorDevice(ByteArray ip, byte type, int slaveId) {
        this.ip = ip;
        this.type = type;
        this.slaveId = slaveId;
    }

    public String getDescription() {
        StringBuffer sb = new StringBuffer();
        // cases are the sensor device type codes
        switch (type) {
            case 51:
                // the light value arrives as a signed 16-bit number; make it unsigned
                if(maxValue<0){
                    // The converted value is written back to the field, so later getMaxValue calls
                    // return it too.
                    maxValue = 65536+maxValue;
                }
                // Example: a stored -1 becomes 65535 above and reaches the last branch; 20 picks
                // the first string and 50 the second.
                if (maxValue < 30) {
                    sb.append(MyApp.getApp().getString(R.string.when_night));
                } else if (maxValue < 100) {
                    sb.append(MyApp.getApp().getString(R.string.when_dusk));
                } else {
                    sb.append(MyApp.getApp().getString(R.string.when_daytime));
                }
                break;
            case 55:
                // Integer division by 100 drops the fraction: minValue 2550 and maxValue 3075 give
                // "25% — 30%".
                sb.append(minValue/100+"% — " + maxValue/100+"%");
                break;
            case 54:
                // Same scaling as the case above, with a degree unit; 1999 shows as 19.
                sb.append(minValue/100+"℃ — " + maxValue/100+"℃");
                break;
            case 52:
                // Any positive minValue picks the first text; zero or a negative value picks the
                // other.
                if (getMinValue() > 0) {
                    sb.append(MyApp.getApp().getString(R.string.when_action));
                } else {
                    sb.append(MyApp.getApp().getString(R.string.when_no_action));
                }
                break;

            case 61:
            case 103:
                // Only a minValue of exactly 1 gives the open text; every other value, 0 included,
                // gives the close text.
                if (getMinValue() == 1) {
                    sb.append(MyApp.getApp().getString(R.string.when_door_sensor_open));
                } else {
                    sb.append(MyApp.getApp().getString(R.string.when_door_sensor_close));
                }
                break;
            case 71:
                // Unlike the scaled degree case, these values are shown as stored, with no
                // division.
                sb.append(minValue+"℃ — " + maxValue+"℃");
                break;
            case 58:
                sb.append(minValue+" —" + maxValue);
                break;
            case 102 :
            case 72 :
            case 100 :
                // Exactly 1 selects the first text; any other value selects the second.
                if (minValue == 1) {
                    sb.append(MyApp.getApp().getString(R.string.waterLeak_state_open));
                }else{
                    sb.append(MyApp.getApp().getString(R.string.waterLeak_state_close));
                }

                break;
            case 59:
            case 60:
                // These codes always give the same text, whatever the thresholds hold.
                sb.append(MyApp.getApp().getString(R.string.enable));
                break;
            case 56:
                // Here the open text needs minValue 2, so a value of 1 shows as closed.
                if (getMinValue() == 2) {
                    sb.append(MyApp.getApp().getString(R.string.when_door_sensor_open));
                } else {
                    sb.append(MyApp.getApp().getString(R.string.when_door_sensor_close));
                }
                break;

            default:
                // Any unlisted code falls back to the raw pair; for example 5 and 9 give "5 —9".
                sb.append(minValue + " —" + maxValue);
                break;

        }


        return sb.toString();
    }

    /**
     * Hashes on ip alone, so ip must be non-null before the object goes into a hash-based
     * collection; entries with the same ip and different slave ids share a hash.
     */
    @Override
    public int hashCode() {
        return ip.hashCode();
    }

    /**
     * Against another SlaveSensorDevice both ip and slave id must match; against a Device or
     * SlaveDevice only the ip is compared. Each branch calls equals on the other object's ip, so
     * that ip must not be null.
     */
    @Override
    public boolean equals(Object object) {
        if (object instanceof SlaveSensorDevice) {

            SlaveSensorDevice so = (SlaveSensorDevice) object;
            return so.getIp().equals(ip) && slaveId == so.getSlaveId();
        }
        if (object instanceof Device) {
            Device dev = (Device) object;
            return dev.getIp().equals(ip);
        }
        if (object instanceof SlaveDevice) {

            SlaveDevice dev = (SlaveDevice) object;
            return dev.getIp().equals(ip);
        }
        // Any other type falls back to identity comparison.
        return super.equals(object);
    }

    public ByteArray getIp() {
        return ip;
    }

    public void setIp(ByteArray ip) {
        this.ip = ip;
    }

    public byte getType() {
        return type;
    }

    public void setType(byte type) {
        this.type = type;
    }


}
