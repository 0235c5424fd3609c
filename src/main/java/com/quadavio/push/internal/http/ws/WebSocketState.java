/*
 * Each connection state carries a lowercase label in its public state field; for example,
 * STATE_NETWORK_ERROR.state is "network_error".
 */
package com.quadavio.push.internal.http.ws;

/**
 * websocket连接状态
 */
public enum WebSocketState {
    STATE_NONE("none"),
    STATE_CREATED("created"),
    STATE_CONNECTING("connecting"),
    STATE_CONNECTED("connected"),
    STATE_DISCONNECTED("disconnected"),
    STATE_TIMEOUT("timeout"),
    STATE_NETWORK_ERROR("network_error"),
    STATE_CANCELED("canceled"),
    STATE_EXCEPTION("exception");

    public final String state;

    WebSocketState(String state) {
        this.state = state;
    }
}
