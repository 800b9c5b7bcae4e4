/*
 * Mutable holder of a group name and a checked flag, starting as null and false until set.
 */
package io.xlink.leedarson.bean;

/**
 * 设备分组（一个房间或"其他"）：组名和是否勾选
 */
public class DeviceGroup {
	private String groupName;
	private boolean checked;

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
