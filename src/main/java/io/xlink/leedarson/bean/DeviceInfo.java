/*
 * Extends BaseInfo with a count and a list position, and defines value equality over every field:
 * the choosed flag, count, position, and null-safe Id, ip and name. hashCode combines the same
 * fields, so equal objects hash alike, but changing any of them while the object is a hash key
 * changes its hash.
 */
package io.xlink.leedarson.bean;

public class DeviceInfo extends BaseInfo {

    private int count;
    private int position;

    public DeviceInfo() {
    }

    public DeviceInfo(String Id, String name, int count) {
        super(Id, name);
        this.count = count;
    }


    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof also admits subclasses of DeviceInfo.
        if (o instanceof DeviceInfo) {
            DeviceInfo that = (DeviceInfo) o;
            return isChoosed() == that.isChoosed() &&
                    getCount() == that.getCount() &&
                    getPosition() == that.getPosition() &&
                    (getId() != null ? getId().equals(that.getId()) : that.getId() == null) &&
                    (getIp() != null ? getIp().equals(that.getIp()) : that.getIp() == null) &&
                    (getName() != null ? getName().equals(that.getName()) : that.getName() == null);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Chains with factor 31: with null Id, ip and name, not chosen, count 2 and position 0,
        // the running result goes 0, 0, 0, 0, 2, then 62.
        int result = getId() != null ? getId().hashCode() : 0;
        result = 31 * result + (getIp() != null ? getIp().hashCode() : 0);
        result = 31 * result + (getName() != null ? getName().hashCode() : 0);
        result = 31 * result + (isChoosed() ? 1 : 0);
        result = 31 * result + getCount();
        result = 31 * result + getPosition();
        return result;
    }

    @Override
    public String toString() {
        // Reads the inherited fields Id, ip, name and isChoosed directly rather than through
        // getters.
        return "DeviceInfo{" +
                "Id='" + Id + '\'' +
                ", ip=" + ip +
                ", name='" + name + '\'' +
                ", isChoosed=" + isChoosed +
                ", count=" + count +
                ", position=" + position +
                '}';
    }
}
