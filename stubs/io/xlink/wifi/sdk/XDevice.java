package io.xlink.wifi.sdk;

import java.io.Serializable;
import java.net.InetAddress;

/**
 * Stand-in for the XLink SDK's device record (io.xlink.wifi.sdk.XDevice), which is not served: a
 * gateway as the agent knows it (MAC, device id, product id, versions, address, access key, connect
 * state). Two records are the same device when their MACs match.
 */
public class XDevice implements Serializable {
	private static final long serialVersionUID = 1L;

	private String macAddress;
	private int deviceId;
	private String productId;
	private String deviceName;
	private int version;
	private int mcuHardVersion;
	private int mcuSoftVersion;
	private int accessKey;
	private transient InetAddress address;
	private transient int devcieConnectStates;
	private transient boolean init;

	public XDevice(String macAddress, int deviceId, String productId) {
		this.macAddress = macAddress;
		this.deviceId = deviceId;
		this.productId = productId;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public int getDeviceId() {
		return deviceId;
	}

	public String getProductId() {
		return productId;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public int getMcuHardVersion() {
		return mcuHardVersion;
	}

	public void setMcuHardVersion(int mcuHardVersion) {
		this.mcuHardVersion = mcuHardVersion;
	}

	public int getMcuSoftVersion() {
		return mcuSoftVersion;
	}

	public void setMcuSoftVersion(int mcuSoftVersion) {
		this.mcuSoftVersion = mcuSoftVersion;
	}

	public int getAccessKey() {
		return accessKey;
	}

	void setAccessKey(int accessKey) {
		this.accessKey = accessKey;
	}

	public InetAddress getAddress() {
		return address;
	}

	public void setAddress(InetAddress address) {
		this.address = address;
	}

	public int getDevcieConnectStates() {
		return devcieConnectStates;
	}

	void setDevcieConnectStates(int state) {
		this.devcieConnectStates = state;
	}

	/**
	 * True once the agent has taken the device in with initDevice.
	 */
	public boolean isInit() {
		return init;
	}

	void setInit(boolean init) {
		this.init = init;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof XDevice) {
			String mac = ((XDevice) o).getMacAddress();
			return macAddress == null ? mac == null : macAddress.equalsIgnoreCase(mac);
		}
		return false;
	}

	@Override
	public int hashCode() {
		return macAddress == null ? 0 : macAddress.toUpperCase().hashCode();
	}

	@Override
	public String toString() {
		return "XDevice mac:" + macAddress + " id:" + deviceId + " pid:" + productId + " accessKey:" + accessKey
				+ " address:" + (address == null ? null : address.getHostAddress());
	}
}
