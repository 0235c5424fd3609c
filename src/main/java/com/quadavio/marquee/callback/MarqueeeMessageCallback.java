package com.quadavio.marquee.callback;

/**
 * 跑马灯消息回调: type is the marquee type that was subscribed, content the notice as pushed.
 */
public interface MarqueeeMessageCallback {
    void onMessage(String type, String content);
}
