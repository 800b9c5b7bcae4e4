/*
 * A task whose run and callback are empty, so running it sends no command.
 */
package io.xlink.leedarson.task;

import io.xlink.leedarson.bean.ReceiveInfo;
import io.xlink.leedarson.dao.BaseTask;

public class QueryWallDeviceTask extends BaseTask {


	@Override
	public void run() {

	}

	@Override
	public void callback(ReceiveInfo receiveInfo) {
	}
}
