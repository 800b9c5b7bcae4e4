/*
 * Contract for tasks: run starts the work, callback takes a ReceiveInfo, and Log writes
 * error-level lines tagged with the subclass name.
 */
package io.xlink.leedarson.dao;

import android.util.Log;

import io.xlink.leedarson.bean.ReceiveInfo;

public abstract class BaseTask {
	final String TAG = getClass().getSimpleName();
	abstract public void run();

	public void Log(String sLog) {
		Log.e(TAG, sLog);
	}

	abstract public void callback(ReceiveInfo info);
}
