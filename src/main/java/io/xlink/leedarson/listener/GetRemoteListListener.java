/*
 * One callback that is handed a ReceiveInfo when a remote list result arrives.
 */
package io.xlink.leedarson.listener;

import io.xlink.leedarson.bean.ReceiveInfo;

public interface GetRemoteListListener {
    public void onReceive(ReceiveInfo info);
}
