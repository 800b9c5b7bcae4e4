/*
 * A shortcut to a device, room or scene. A device is identified by its ByteArray ip, and a room or
 * scene by a 16-bit id. The constructors keep the two in step by placing the id in the first two
 * bytes of the ip. equals compares across Shortcut, Room, MasterScene and Device, so a shortcut
 * can be matched directly against lists of those objects. compareTo treats every pair as equal, so
 * sorting imposes no order by sort or name.
 */
package io.xlink.leedarson.bean;

import io.xlink.leedarson.utils.XlinkUtils;

import java.io.Serializable;

/**
 * 快捷方式,房间中的设备快捷方式也是一个对象
 */
public class Shortcut implements Serializable ,Comparable<Shortcut>{
    /**类型 - 设备*/
    public static final byte TYPE_DEVICE = 1;
    /**类型 - 房间*/
    public static final byte TYPE_ROOM = 2;
    /**类型 - 场景*/
    public static final byte TYPE_SCENE = 3;

    private static final long serialVersionUID = 1L;
    /**
     * For a room or scene the id is decoded from the first two bytes of ip, so ip needs at least
     * two bytes. For a device the id stays 0.
     */
    public Shortcut(byte type, ByteArray ip) {
        super();
        this.type = type;
        this.ip = ip;
        if(type == TYPE_ROOM || type == TYPE_SCENE){
            id = XlinkUtils.byteToShort(ip.getBs()[0], ip.getBs()[1]);
        }
    }

    public Shortcut(byte type, int id) {
        super();
        this.type = type;
        this.id = id;
        // Builds a 16-byte ip with only bytes 0 and 1 set. The id is cast to short first, so 70000
        // would be stored as 4464.
        byte[] bs = new byte[16];
        byte[] idbs = XlinkUtils.shortToByteArray((short) id);
        bs[0] = idbs[0];
        bs[1] = idbs[1];
        this.ip = new ByteArray(bs);
    }

    /**
     * 图标ID
     */
    private int imageId;
    /**
     * 类型
     */
    private byte type;
    /**
     * ip地址
     */
    private ByteArray ip;
    /**
     * 房间或场景Id
     */
    private int id;

    /**
     * sort is stored but not used by compareTo.
     */
    private int sort;
    private String name;

    /**
     * 获取集合名称
     * @return
     */
    public String getName() {
        return name;
    }

    /**
     * 设置集合名称
     * @param name
     */
    public void setName(String name) {
        this.name = name;
    }

    public int getSort() {
        return sort;
    }
    public void setSort(int sort) {
        this.sort = sort;
    }

    /**
     * 房间或场景Id
     * @return
     */
    public int getId() {
        return id;
    }

    /**
     * 房间或场景Id
     * @param id
     */
    public void setId(int id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object o) {
        boolean isEquals = true;
        if (o instanceof Shortcut) {
            Shortcut so = (Shortcut) o;
            // The types must match first. Devices are then compared by ip, and rooms and scenes by
            // id.
            if (so.getType() != type) {
                return false;
            } else {
                switch (so.getType()) {
                    case TYPE_DEVICE:
                        isEquals =  so.ip.equals(ip);
                        break;
                    case TYPE_ROOM:
                    case TYPE_SCENE:
                        if(so.id == id){
                            isEquals = true;
                        }else{
                            isEquals = false;
                        }
                        break;
                    // A shortcut with a type outside the three constants is unequal to every other
                    // shortcut, itself included.
                    default:
                        isEquals = false;
                        break;
                }
            }
        } else if(o instanceof Room){
            Room ro = (Room) o;
            if(type == Shortcut.TYPE_ROOM && id == ro.getRoomId()){
                isEquals = true;
            }else{
                isEquals = false;
            }
        }else if(o instanceof MasterScene){
            MasterScene scene = (MasterScene) o;
            if(type == Shortcut.TYPE_SCENE &&  id == scene.getSceneId()){
                isEquals = true;
            }else{
                isEquals = false;
            }
        }else if(o instanceof Device){
            Device d = (Device) o;
            if(type == Shortcut.TYPE_DEVICE && d.getIp().equals(ip)){
                isEquals = true;
            }else{
                isEquals = false;
            }
        }else{
            isEquals = super.equals(o);
        }
        return isEquals;
    }

    /**
     * 获取图标ID
     */
    public int getImageId() {
        return imageId;
    }

    /**
     * 设置图标ID
     * @param imageId
     */
    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    /**
     * Returns the stored byte widened to int, so it compares directly with the byte constants.
     */
    public int getType() {
        return type;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public ByteArray getIp() {
        return ip;
    }

    public void setIp(ByteArray ip) {
        this.ip = ip;
    }


    @Override
    public int compareTo(Shortcut another) {
        return 0;
    }

    @Override
    public String toString() {
        return "Shortcut [imageId=" + imageId + ", type=" + type + ", ip=" + ip
                + ", id=" + id + ", sort=" + sort + ", name=" + name + "]";
    }

}
