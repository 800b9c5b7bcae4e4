/*
 * Callbacks for adding devices: a search status code, the end of adding, and errors.
 */
package io.xlink.leedarson.listener;

public interface AddDeviceListenre {
    /**
     * 返回设备
     *
     * @param reason
     */
    public void onSearchStatus(int reason);

    /**
     * 添加设备结束
     */
    public void onFinish();

    /**
     * 发生异常
     */
    public void onException();
}
