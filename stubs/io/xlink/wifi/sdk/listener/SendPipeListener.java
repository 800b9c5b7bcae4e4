package io.xlink.wifi.sdk.listener;

import io.xlink.wifi.sdk.XDevice;

/**
 * Stand-in for the XLink SDK's pipe-send listener: reports the result code of the send that
 * sendPipeData returned msgID for (0 sent, other codes errors, -100 timed out).
 */
public interface SendPipeListener {
	public void onSendLocalPipeData(XDevice xDevice, int code, int msgID);
}
