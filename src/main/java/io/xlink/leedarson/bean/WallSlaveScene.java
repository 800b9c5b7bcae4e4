/*
 * Scene entry with a name and an init flag on top of SlaveScene. It is neither a timer nor a
 * sensor scene, so getType returns TYPE_NONE and equality comes down to the slave id.
 */
package io.xlink.leedarson.bean;

public class WallSlaveScene extends SlaveScene {


    private static final long serialVersionUID = 1L;


    private boolean isInitData = false;
    private String name;

    public WallSlaveScene(int slaveId) {
        super(slaveId);
    }

    public boolean isInitData() {
        return isInitData;
    }

    public void setInitData(boolean isInitData) {
        this.isInitData = isInitData;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
