package com.quadavio.push.internal.subscribe;

/**
 * 请求状态: 等待发送, 已发送等待回包, 已回包
 */
public enum RequestState {
    STATE_WAITING,
    STATE_RUNNING,
    STATE_COMPLETE
}
