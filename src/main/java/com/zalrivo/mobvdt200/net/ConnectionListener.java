package com.zalrivo.mobvdt200.net;

/**
 * 定义连接及断开回调
 */
public interface ConnectionListener {
    /** 连接回调 */
    public void onConnected();
    /** 断开 回调 */
    public void onDisconnected();
}
