/*
 * Builds a heartbeat reply. The trace id comes from the outer WebSocketResult, and the socket id
 * and interval come from its already-decoded data.
 */
package com.quadavio.push.internal.http.message;

import org.json.JSONObject;

/**
 * 心跳回包
 * {"type":10005,"trace_id":"<trace id of the ping>","data":<Base64 of {"socket_id":"...","heart_beat_interval":10000}>}
 */
public class PongMessage {
    public String traceId;
    public String socketId;
    //服务端要求的心跳间隔(ms), 0=不变
    public long heartBeatInterval;

    public static PongMessage parse(WebSocketResult result) {
        PongMessage pong = new PongMessage();
        pong.traceId = result.traceId;
        try {
            // When data is not JSON, the error is printed and the pong keeps only traceId, with
            // its interval left at 0.
            JSONObject jsonObject = new JSONObject(result.data);
            pong.socketId = jsonObject.optString("socket_id");
            // optLong gives 0 for a missing key, which here reads as no change.
            pong.heartBeatInterval = jsonObject.optLong("heart_beat_interval");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pong;
    }

    @Override
    public String toString() {
        return "PongMessage:[traceId:" + traceId + ",socketId:" + socketId
                + ",heartBeatInterval:" + heartBeatInterval + "]";
    }
}
