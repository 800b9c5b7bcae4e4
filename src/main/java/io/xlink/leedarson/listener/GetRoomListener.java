/*
 * One callback that is handed a ReceiveInfo when a room result arrives.
 */
package io.xlink.leedarson.listener;

import io.xlink.leedarson.bean.ReceiveInfo;

public interface GetRoomListener {
    public void onReceive(ReceiveInfo info);
}
