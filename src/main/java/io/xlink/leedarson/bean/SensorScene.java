/*
 * A slave scene for a sensor, holding an active time window, a week byte, an all flag and an
 * alarm-buzzer flag. copy() snapshots these values into the old fields. isUpdate reports whether
 * any of them has changed since that snapshot, or whether a sensor update was flagged explicitly.
 */
package io.xlink.leedarson.bean;

public class SensorScene extends SlaveScene {
    private static final long serialVersionUID = 1L;
    /**
     * The defaults cover the whole day, 00:00 to 23:59.
     */
    private int startHour = 0;
    private int startMin = 0;
    private int endHour = 23;
    private int endMin = 59;

    private byte week;
    private boolean isAll;
    private boolean isAlarmBuzzer;

    /**
     * When set, isUpdate returns true whatever the field comparison says. copy() clears it.
     */
    private boolean isUpdateSensor;


    /**
     * The snapshot fields start at 0 or false. Until copy() runs, isUpdate returns true because
     * endHour 23 differs from 0.
     */
    private byte oldweek;
    private boolean oldisAll;
    private int oldstartHour;
    private int oldstartMin;
    private int oldendHour;
    private int oldendMin;
    private boolean isOldAlarmBuzzer;

    public SensorScene(int slaveId) {
        super(slaveId);
    }

    @Override
    public void copy() {
        oldstartHour = startHour;
        oldstartMin = startMin;
        oldendHour = endHour;
        oldendMin = endMin;
        oldisAll = isAll;
        oldweek = week;
        isOldAlarmBuzzer = isAlarmBuzzer;

        isUpdateSensor = false;
    }



    public boolean isUpdateSensor() {
        return isUpdateSensor;
    }
    public void setUpdateSensor(boolean isUpdateSensor) {
        this.isUpdateSensor = isUpdateSensor;
    }
    @Override
    public boolean isUpdate() {
        // Example: after copy() at 08:00, setStartHour(9) makes this true, and setting the hour
        // back to 8 makes it false again.
        return isUpdateSensor ? isUpdateSensor :(oldstartHour != startHour  || oldstartMin != startMin || oldendHour != endHour || oldendMin != endMin||
                oldisAll != isAll || oldweek != week || isOldAlarmBuzzer != isAlarmBuzzer);

    }

    public boolean isAll() {
        return isAll;
    }
    public void setIsAll(boolean isAll) {
        this.isAll = isAll;
    }

    public byte getWeek() {
        return week;
    }
    public void setWeek(byte week) {
        this.week  = week;
    }




    public int getStartHour() {
        return startHour;
    }
    public void setStartHour(int startHour) {
        this.startHour = startHour;
    }
    public int getStartMin() {
        return startMin;
    }
    public void setStartMin(int startMin) {
        this.startMin = startMin;
    }
    public int getEndHour() {
        return endHour;
    }
    public void setEndHour(int endHour) {
        this.endHour = endHour;
    }
    public String getStringDate(){
        // Zero-pads each part, so hours 8 and 23 with minutes 5 and 59 give "08:05-23:59".
        return String.format("%02d:%02d-%02d:%02d", startHour,startMin,endHour,endMin);
    }
    public int getEndMin() {
        return endMin;
    }
    public void setEndMin(int endMin) {
        this.endMin = endMin;
    }
    public boolean isAlarmBuzzer() {
        return isAlarmBuzzer;
    }
    public void setIsAlarmBuzzer(boolean isAlarmBuzzer) {
        this.isAlarmBuzzer = isAlarmBuzzer;
    }
}
