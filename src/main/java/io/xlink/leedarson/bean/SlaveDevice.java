/*
 * A serializable slave device under a gateway, identified by its ip together with its slaveId. It
 * holds the current DeviceCtrlInfo and can snapshot a clone of it, and isUpdate reports whether
 * the current value differs from that snapshot. Selection fields carry list state for the UI, and
 * equals lets a slave be matched against a Device, another SlaveDevice or a SlaveSensorDevice.
 */
package io.xlink.leedarson.bean;

import java.io.Serializable;

public class SlaveDevice  implements Serializable{
    private static final long serialVersionUID = 1L;
    private byte type;

    private DeviceCtrlInfo ctrlInfo;
    private ByteArray ip;
    private int slaveId;
    /**
     * Set only by copyCtrlInfo. It stays null until then, and isUpdate returns false while it is
     * null.
     */
    private DeviceCtrlInfo oldCtrlInfo;
    /**
     * A flag set from outside. It is separate from the change computed by isUpdate().
     */
    private boolean isUpdated;
    private boolean isSelected;//从机的选中状态

    private int groupSelected;//主机Group选中的Item
    private int childSelected;//主机Group的Child选中的Item

    private boolean isEnabled;
    public SlaveDevice(int slaveId, ByteArray ip) {
        super();
        this.slaveId = slaveId;
        this.ip = ip;
    }


    public boolean isEnabled() {
        return isEnabled;
    }

    public void setEnabled(boolean isEnabled) {
        this.isEnabled = isEnabled;
    }

    public byte getType() {
        return type;
    }
    public void setType(byte type) {
        this.type = type;
    }
    public int getSlaveId() {
        return slaveId;
    }
    public void setSlaveId(int slaveId) {
        this.slaveId = slaveId;
    }

    public void copyCtrlInfo(){
        // Clones the current ctrlInfo, so that value must already be set.
        oldCtrlInfo = getCtrlInfo().clone();
    }

    public boolean isUpdate(){
        // Compares with DeviceCtrlInfo.equals. Changing a field of ctrlInfo after the snapshot
        // makes this true, provided that equals compares that field.
        return  oldCtrlInfo != null && !oldCtrlInfo.equals(ctrlInfo);

    }
    public boolean isUpdated() {
        return isUpdated;
    }

    public void setUpdated(boolean isUpdated) {
        this.isUpdated = isUpdated;
    }

    @Override
    public boolean equals(Object o) {
        boolean isEquals;
        // A Device matches on ip alone, so every slave sharing that ip equals the same Device.
        if(o instanceof Device){
            Device deviceo = (Device) o;
            isEquals =  deviceo.getIp().equals(ip);
        }else if(o instanceof SlaveDevice){
            SlaveDevice deviceo = (SlaveDevice) o;
            // Two slaves must agree on both ip and slaveId.
            isEquals =  deviceo.getIp().equals(ip) && slaveId == deviceo.getSlaveId();
        }else if(o instanceof SlaveSensorDevice){
        	SlaveSensorDevice deviceo = (SlaveSensorDevice) o;
        	// A SlaveSensorDevice matches on ip alone and ignores slaveId.
        	isEquals =  deviceo.getIp().equals(ip) ;
        }else{
            isEquals = super.equals(o);
        }

        return isEquals;
    }

    public ByteArray getIp() {
        return ip;
    }
    public void setIp(ByteArray ip) {
        this.ip = ip;
    }
    public DeviceCtrlInfo getCtrlInfo() {
        return ctrlInfo;
    }
    public void setCtrlInfo(DeviceCtrlInfo ctrlInfo) {
        this.ctrlInfo = ctrlInfo;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public int getGroupSelected() {
        return groupSelected;
    }

    public void setGroupSelected(int groupSelected) {
        this.groupSelected = groupSelected;
    }

    public int getChildSelected() {
        return childSelected;
    }

    public void setChildSelected(int childSelected) {
        this.childSelected = childSelected;
    }
}
