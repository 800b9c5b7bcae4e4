package io.xlink.wifi.sdk.listener;

import io.xlink.wifi.sdk.XDevice;

/**
 * Stand-in for the XLink SDK's scan listener: told of each device a scan finds, on the main thread.
 */
public interface ScanDeviceListener {
	public void onGotDeviceByScan(XDevice xdevice);
}
