/*
 * Base for selectable list items: an id and a name, set only through the two-argument constructor,
 * a device address set through setIp, and a selected flag that starts false.
 */
package io.xlink.leedarson.bean;

/**
 * 可选择的列表项：id、设备地址、名称和是否选中（GroupInfo、DeviceInfo的父类）
 */
public class BaseInfo {
	protected String Id;
	protected ByteArray ip;
	protected String name;
	protected boolean isChoosed;

	public BaseInfo() {
	}

	public BaseInfo(String Id, String name) {
		this.Id = Id;
		this.name = name;
	}

	public String getId() {
		return Id;
	}

	public ByteArray getIp() {
		return ip;
	}

	public void setIp(ByteArray ip) {
		this.ip = ip;
	}

	public String getName() {
		return name;
	}

	public boolean isChoosed() {
		return isChoosed;
	}

	public void setChoosed(boolean isChoosed) {
		this.isChoosed = isChoosed;
	}
}
