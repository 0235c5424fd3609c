/*
 * MessageDispatcher hands each new notification's data to this callback.
 */
package com.quadavio.push.callback;

/**
 * 订阅频道的消息回调
 */
public interface NotificationMessageCallback {
    void onMessage(String content);
}
