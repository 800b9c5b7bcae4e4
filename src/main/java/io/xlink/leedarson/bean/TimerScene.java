/*
 * Timer-triggered scene that holds a week byte, an hour and a minute, plus a snapshot of those
 * three taken by copy. isUpdate reports whether any of them changed since that snapshot, so copy
 * must run after saved values are loaded for the check to mean anything.
 */
package io.xlink.leedarson.bean;

import java.io.Serializable;

public class TimerScene extends SlaveScene  implements Serializable {

    private static final long serialVersionUID = 1L;


    private byte week;
    private int hour;
    private int minute;

    private byte oldWeek;
    private int oldhour;
    private int oldMinute;

    public TimerScene(int slaveId) {
        super(slaveId);
    }
    @Override
    public void copy() {
        this.oldWeek  =    this.week  ;
        this.oldhour =     this.hour  ;
        this.oldMinute =   this.minute  ;
    }

    @Override
    public boolean isUpdate() {

        // Before any copy call the snapshot is all zero, so a time such as 07:05 already reports
        // an update.
        return !((this.week ==  oldWeek ) && (this.oldhour ==this.hour) && (this.oldMinute == this.minute));
    }

    public byte getWeek() {
        return week;
    }

    public void setWeek(byte week) {
        this.week = week;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public String getStringDate() {
        // Zero-padded to two digits: hour 7 and minute 5 give "07:05".
        return String.format("%02d:%02d",hour, minute);
    }
}
