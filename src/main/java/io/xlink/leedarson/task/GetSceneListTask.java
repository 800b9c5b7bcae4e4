/*
 * Runs no command and reports to no listener, since both run and callback have empty bodies.
 */
package io.xlink.leedarson.task;

import io.xlink.leedarson.bean.ReceiveInfo;
import io.xlink.leedarson.dao.BaseTask;

public class GetSceneListTask extends BaseTask {

    @Override
    public void run() {

    }

    @Override
    public void callback(ReceiveInfo parse) {

    }
}
