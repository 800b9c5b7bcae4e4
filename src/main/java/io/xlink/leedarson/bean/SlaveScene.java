/*
 * Base scene tied to a slave id and an offset, with an enable flag. getType derives a type code
 * from the runtime subclass, and equals combines that code with the slave id. copy and isUpdate
 * are hooks that do nothing here; TimerScene overrides both.
 */
package io.xlink.leedarson.bean;

import java.io.Serializable;

public class SlaveScene implements Serializable {


    private final long serialVersionUID = 1L;
    private int slaveId;
    private int offset;
    private boolean isEnable;
    public static final int TYPE_NONE = 0;
    public static final int TYPE_TIMER = 1;
    public static final int TYPE_SENSOR = 2;
    public int positionScene;

    public SlaveScene( int slaveId) {
        this.slaveId = slaveId;
    }

    public void copy() {
    }

    public boolean isUpdate() {
        return false;
    }

    /**
     * A TimerScene gives 1 and a SensorScene gives 2; any other class gives 0, a plain SlaveScene
     * included.
     */
    public int getType() {
        if (this instanceof TimerScene) {
            return TYPE_TIMER;
        } else if (this instanceof SensorScene) {
            return TYPE_SENSOR;
        }

        return TYPE_NONE;
    }

    /**
     * Sets offset and slave id together; the one-argument overload below leaves offset untouched.
     */
    public void setSlaveId(int offset, int slaveId) {
        this.offset = offset;
        this.slaveId = slaveId;
    }

    public boolean isEnable() {
        return isEnable;
    }

    public void setEnable(boolean isEnable) {
        this.isEnable = isEnable;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getSlaveId() {
        return slaveId;
    }

    /**
     * Two scenes are equal when slave id and derived type match, whatever their offset or enable
     * state.
     */
    @Override
    public boolean equals(Object object) {
        if (object instanceof SlaveScene) {
            SlaveScene so = (SlaveScene) object;
            return slaveId == so.getSlaveId() && getType() == so.getType();
        }
        // Objects that are not scenes fall back to identity comparison.
        return super.equals(object);
    }

    public void setSlaveId(int slaveId) {
        this.slaveId = slaveId;
    }
}
