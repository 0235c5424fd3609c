package com.quadavio.adtrack.trackUtil;

/**
 * The event kind a params object reports. PayParams always reports PURCHASE.
 */
public enum EventType {
    // 开始事件，app启动
    START,
    // 注册事件
    REGISTER,
    // 登录事件
    LOGIN,
    // 充值事件
    PURCHASE
}
