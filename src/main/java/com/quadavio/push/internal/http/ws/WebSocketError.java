/*
 * Holds a business error's status code and message. updateError sets both together, and msg starts
 * as an empty string.
 */
package com.quadavio.push.internal.http.ws;

/**
 * 业务错误
 */

public class WebSocketError {
    public int statusCode;
    public String msg = "";

    @Override
    public String toString() {
        return "WebSocketError:[statusCode:" + statusCode + ",msg:"
                + msg + ",]";
    }

    public void updateError(int statusCode, String msg) {
        this.statusCode = statusCode;
        this.msg = msg;
    }
}
