package io.xlink.wifi.sdk.listener;

import io.xlink.wifi.sdk.XDevice;

/**
 * Stand-in for the XLink SDK's subscribe listener: code 0 when the subscription was taken.
 */
public interface SubscribeDeviceListener {
	public void onSubscribeDevice(XDevice device, int code);
}
