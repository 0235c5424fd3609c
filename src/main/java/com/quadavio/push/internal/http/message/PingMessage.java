/*
 * Builds the heartbeat frame. createNewPingMessage sets type 3 and a new random UUID as the trace
 * id, and toJsonString turns both into {"type":3,"trace_id":"..."} for sending over the socket.
 */
package com.quadavio.push.internal.http.message;

import java.util.UUID;

import org.json.JSONObject;

/**
 * 心跳
 * {"type":3,"trace_id":"..."}
 **/
public class PingMessage {
    //消息类型 3=心跳消息
    public long payloadType;
    public String traceId;

    public String toJsonString() {
        // If building the JSON throws, the caller gets "" rather than partial JSON.
        String jsonString = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", payloadType);
            jsonObject.put("trace_id", traceId);
            jsonString = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonString;
    }

    public static PingMessage createNewPingMessage() {
        PingMessage ping = new PingMessage();
        ping.payloadType = 3L;
        ping.traceId = generateTraceId();
        return ping;
    }

    public static String generateTraceId() {
        return String.valueOf(UUID.randomUUID());
    }

    @Override
    public String toString() {
        return "PingMessage:[payloadType:" + payloadType + ",traceId:"
                + traceId + "]";
    }
}
