/*
 * Extends Device with two lazily created lists, scenes and slave devices, both keyed by slave id,
 * plus enabled, config and init flags and a wall id that starts at -1. The add methods replace an
 * equal entry by removing it and appending the new one at the end, and removeSlave drops the
 * scenes for a slave id together with that id's devices. The list getters create an empty list on
 * first use and return the live list, so changes made by callers alter this device.
 * inOffsetGetSlaveScene, getSlaveScene and getSlaveDevice return null instead of creating a list
 * that is still null.
 */
package io.xlink.leedarson.bean;

import java.util.ArrayList;
import java.util.Iterator;

public class WallDevice extends Device {


    private static final long serialVersionUID = 1L;

    private boolean isEnabled;
    private boolean isConfig;
    private boolean isInitData;
    private ArrayList<WallSlaveScene> slaveScenes;
    private ArrayList<SlaveDevice> slaveDevices;
    /**
     * Stays -1 until a wall id is assigned through setWallId.
     */
    private int wallId  = -1;

    /**
     * Matches on slave id. It removes the matching scene and every slave device with that id.
     */
    public void removeSlave(int slaveId) {
        // A null scene list means there is nothing to remove.
        if (slaveScenes == null) {

        } else {
            for (int i = 0; i < slaveScenes.size(); i++) {
                SlaveScene slaveScene = slaveScenes.get(i);
                if (slaveScene.getSlaveId() == slaveId) {
                    // remove(Object) drops the first element equal to this one, using
                    // SlaveScene.equals on slave id and type.
                    slaveScenes.remove(slaveScene);
                    // Devices with the same slave id go too, once for each matching scene.
                    removeSlaveDevice(slaveId);
                    // Step back one index because the removed scene's successor has shifted into
                    // slot i; without this it would be skipped.
                    i--;
                }

            }
        }
    }

    public ArrayList<WallSlaveScene> getSlaveScenes() {
        if (slaveScenes == null)
            slaveScenes = new ArrayList<>();
        return slaveScenes;
    }

    /**
     * Returns the first scene whose offset matches, or null when none does or the list was never
     * created.
     */
    public WallSlaveScene inOffsetGetSlaveScene(int offset) {
        if (slaveScenes == null) return null;
        Iterator<WallSlaveScene> iterator = slaveScenes.iterator();
        for (; iterator.hasNext(); ) {
            WallSlaveScene slaveScene = iterator.next();
            if (slaveScene.getOffset() == offset)
                return slaveScene;
        }
        return null;
    }

    public void addSlaveScene(WallSlaveScene slaveScene) {
        if (slaveScenes == null) slaveScenes = new ArrayList<>();

        // contains and remove use SlaveScene.equals, so a stored scene with the same slave id and
        // type is replaced and the new one ends up last.
        if (slaveScenes.contains(slaveScene)) {
            slaveScenes.remove(slaveScene);
        }
        slaveScenes.add(slaveScene);
    }

    public void setSlaveScenes(ArrayList<WallSlaveScene> slaveScenes) {
        this.slaveScenes = slaveScenes;
    }

    /**
     * Matches on slave id only, whatever the scene's type, and returns the first such scene.
     */
    public WallSlaveScene getSlaveScene(int waySlave) {
        if (slaveScenes == null) return null;
        Iterator<WallSlaveScene> iterator = slaveScenes.iterator();
        for (; iterator.hasNext(); ) {
            WallSlaveScene slaveScene = iterator.next();
            if (slaveScene.getSlaveId() == waySlave)
                return slaveScene;
        }
        return null;
    }

    /**
     * Removes each device whose slave id equals slave; a null list stays null.
     */
    public void removeSlaveDevice(int slave) {
        if (slaveDevices == null) {

        } else {
            for (int i = 0; i < slaveDevices.size(); i++) {
                SlaveDevice slaveDevice = slaveDevices.get(i);
                if (slaveDevice.getSlaveId() == slave) {
                    slaveDevices.remove(slaveDevices.get(i));
                    // stay on this index, the next element has shifted into it
                    i--;
                }
            }
        }
    }


    /**
     * Matches on both slave id and ip, calling equals on the stored device's ip.
     */
    public void removeSlaveDevice(ByteArray ip, int slave) {
        if (slaveDevices == null) {

        } else {
            for (int i = 0; i < slaveDevices.size(); i++) {
                SlaveDevice slaveDevice = slaveDevices.get(i);
                if (slaveDevice.getSlaveId() == slave && slaveDevice.getIp().equals(ip)) {
                    slaveDevices.remove(slaveDevices.get(i));
                }
            }
        }
    }

    /**
     * Replacement rests on SlaveDevice.equals: an equal entry is taken out and the new device is
     * appended at the end.
     */
    public void addSlaveDevice(SlaveDevice slaveDevice) {
        if (slaveDevices == null) slaveDevices = new ArrayList<>();

        if (slaveDevices.contains(slaveDevice)) {
            slaveDevices.remove(slaveDevice);
        }
        slaveDevices.add(slaveDevice);
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public void setEnabled(boolean isEnabled) {
        this.isEnabled = isEnabled;
    }


    /**
     * Synchronized on this device; creates the list on the first call, so it never returns null.
     */
    synchronized public ArrayList<SlaveDevice> getSlaveDevices() {
        if (slaveDevices == null) {
            slaveDevices = new ArrayList<>();
        }
        return slaveDevices;
    }

    /**
     * Appends to sDevs, or to a new list when it is null, every device with the given slave id
     * whose isEnabled is false, and returns that list. Example: devices (slave 2, disabled),
     * (slave 2, enabled) and (slave 3, disabled) with slave 2 add one entry.
     */
    public ArrayList<SlaveDevice> getSlaveDevices(int slave, ArrayList<SlaveDevice> sDevs) {
        if (sDevs == null) {
            sDevs = new ArrayList<>();
        }

        ArrayList<SlaveDevice> slaveDevices = getSlaveDevices();

        for (SlaveDevice slaveDevice : slaveDevices) {
            if (slaveDevice.getSlaveId() == slave && !slaveDevice.isEnabled()) {
                sDevs.add(slaveDevice);
            }

        }

        return sDevs;
    }


    /**
     * Locks the list itself while scanning and returns the first device matching both ip and slave
     * id, or null.
     */
    public SlaveDevice getSlaveDevice(ByteArray ip, int slave) {
        if (slaveDevices == null)
            return null;
        synchronized (slaveDevices) {
            for (int i = 0; i < slaveDevices.size(); i++) {
                SlaveDevice slaveDevice = slaveDevices.get(i);
                if (slaveDevice.getIp().equals(ip) && slaveDevice.getSlaveId() == slave) {
                    return slaveDevices.get(i);
                }
            }
        }

        return null;
    }

    public void setSlaveDevices(ArrayList<SlaveDevice> slaveDevices) {
        this.slaveDevices = slaveDevices;
    }

    public boolean isConfig() {
        return isConfig;
    }

    public void setConfig(boolean isConfig) {
        this.isConfig = isConfig;
    }

    public boolean isInitData() {
        return isInitData;
    }

    public void setInitData(boolean isInitData) {
        this.isInitData = isInitData;
    }

    /**
     * The scene and device lists start null and are created on demand.
     */
    public WallDevice(ByteArray ip) {
        super(ip);
    }

    public int getWallId() {
        return wallId;
    }

    public void setWallId(int wallId) {
        this.wallId = wallId;
    }
}
