package io.xlink.wifi.sdk.listener;

import io.xlink.wifi.sdk.XDevice;

/**
 * Stand-in for the XLink SDK's access-key listener: code 0 when the device took the key.
 */
public interface SetDeviceAccessKeyListener {
	public void onSetLocalDeviceAccessKey(XDevice xDevice, int code, int accessKey);
}
