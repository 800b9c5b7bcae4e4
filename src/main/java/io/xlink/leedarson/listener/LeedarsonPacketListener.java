/*
 * One callback that is handed a ReceiveInfo for each packet a device returns.
 */
package io.xlink.leedarson.listener;

import io.xlink.leedarson.bean.ReceiveInfo;

/**
 * 设备返回数据监听
 */
public interface LeedarsonPacketListener {
    public void onReceive(ReceiveInfo info);
}
