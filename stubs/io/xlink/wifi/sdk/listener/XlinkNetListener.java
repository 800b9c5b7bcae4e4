package io.xlink.wifi.sdk.listener;

import io.xlink.wifi.sdk.XDevice;

/**
 * Stand-in for the XLink SDK's network listener: agent start, cloud login, local and cloud
 * disconnect, pipe data from a device and device state changes, all on the main thread.
 */
public interface XlinkNetListener {
	public void onStart(int code);

	public void onLogin(int code);

	public void onLocalDisconnect(int code);

	public void onDisconnect(int code);

	public void onRecvPipeData(XDevice xDevice, byte[] data);

	public void onDeviceStateChanged(XDevice xDevice, int state);
}
