package io.xlink.wifi.sdk.util;

import android.util.Log;

/**
 * Stand-in for the XLink SDK's log helper (io.xlink.wifi.sdk.util.MyLog), which is not served:
 * writes to android.util.Log.
 */
public class MyLog {

	public static void e(String tag, String msg) {
		Log.e(tag, "" + msg);
	}
}
