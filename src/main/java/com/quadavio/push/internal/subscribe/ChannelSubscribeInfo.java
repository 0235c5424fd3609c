/*
 * Models a single subscribe or unsubscribe request for one push channel, which is identified by an
 * app code plus a channel type. createNewSubscribeInfo builds a waiting subscribe request with a
 * fresh trace id. getRequestData then picks the JSON encoding from requestType: a type 1 or type 2
 * envelope whose "data" field is the Base64 of an inner JSON request. The subscribe encoding reads
 * the channel's current sequence from ChannelManager when it runs. ChannelSubscribeQueue relies on
 * key, state, traceId and timeOnQueue to order, match and update these requests.
 */
package com.quadavio.push.internal.subscribe;

import android.os.SystemClock;
import android.util.Base64;

import com.quadavio.push.callback.NotificationMessageCallback;
import com.quadavio.push.internal.ChannelManager;
import com.quadavio.push.internal.channel.ChannelInfo;
import com.quadavio.nativebridge.utils.ULog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class ChannelSubscribeInfo {

    private static final String TAG = "ChannelSubscribeInfo";

    public int authType;
    /**
     * Built by generateUniqueKey from appCode and channelType; the queue treats every request with
     * an equal key as the same channel.
     */
    public String key;
    /**
     * Stays null at creation; the queue stores the server's value here in updateSubscribeState,
     * and clone does not carry it over.
     */
    public String filterHashId;
    public String token;
    public String appCode;
    public String channelType;
    /**
     * Sent as "trace_id" in both encodings; the queue finds a request again by this value when the
     * server's result arrives.
     */
    public String traceId;
    public HashMap<String, Object> filterMap = new HashMap<>();

    /**
     * For TYPE_NOTE, which is the default for a bare instance, getRequestData returns an empty
     * string; the factory sets TYPE_SUBSCRIBE.
     */
    public RequestType requestType = RequestType.TYPE_NOTE;

    public RequestState state = RequestState.STATE_WAITING;
    public NotificationMessageCallback channelMessageCallback;

    /**
     * Holds SystemClock.elapsedRealtime milliseconds set by recordEnqueueTime and is zero until
     * then; the queue compares it to pick the newest request for a key.
     */
    public long timeOnQueue;

    public static String generateTraceId() {
        // A random UUID in its string form, so each call yields a new id.
        return String.valueOf(UUID.randomUUID());
    }

    public static String generateUniqueKey(String appCode, String channelType) {
        // Plain concatenation with no separator, e.g. appCode "app1" and channelType "price" give
        // "app1price".
        return appCode + channelType;
    }

    /**
     * filterMap must be non-null because its entries are copied with putAll; the request keeps its
     * own map, so later changes to the caller's map do not reach it, though the value objects are
     * shared. The state is WAITING, and timeOnQueue stays zero until the queue stamps it.
     */
    public static ChannelSubscribeInfo createNewSubscribeInfo(String appCode, String channelType,
    long sequence, String token, int authType, HashMap<String, Object> filterMap,
    NotificationMessageCallback callback) {
        ChannelSubscribeInfo subscribeInfo = new ChannelSubscribeInfo();

        subscribeInfo.requestType = RequestType.TYPE_SUBSCRIBE;
        subscribeInfo.appCode = appCode;
        subscribeInfo.channelType = channelType;
        subscribeInfo.token = token;
        subscribeInfo.authType = authType;
        subscribeInfo.traceId = generateTraceId();
        subscribeInfo.filterMap.putAll(filterMap);
        subscribeInfo.key = generateUniqueKey(subscribeInfo.appCode, subscribeInfo.channelType);
        subscribeInfo.state = RequestState.STATE_WAITING;
        subscribeInfo.channelMessageCallback = callback;

        return subscribeInfo;
    }

    @Override
    public ChannelSubscribeInfo clone() {
        ChannelSubscribeInfo subscribeInfo = new ChannelSubscribeInfo();
        subscribeInfo.key = this.key;
        subscribeInfo.appCode = this.appCode;
        subscribeInfo.channelType = this.channelType;
        subscribeInfo.token = this.token;
        subscribeInfo.authType = this.authType;
        subscribeInfo.traceId = this.traceId;
        subscribeInfo.filterMap.putAll(this.filterMap);
        subscribeInfo.state = this.state;
        subscribeInfo.requestType = this.requestType;
        subscribeInfo.channelMessageCallback = this.channelMessageCallback;

        return subscribeInfo;
    }

    /**
     * Copies each filter entry into a new JSONObject, so an empty map yields {}. If put throws
     * partway through, the entries added so far are returned.
     */
    public JSONObject getFilterJson() {
        JSONObject filterJson = new JSONObject();

        try {
            if (filterMap != null) {
                Iterator<Map.Entry<String, Object>>
                    iterator = filterMap.entrySet().iterator();

                while (iterator.hasNext()) {
                    Map.Entry<String, Object> es = iterator.next();
                    String key = es.getKey();
                    Object value = es.getValue();
                    filterJson.put(key, value);
                }
            }
        }  catch (Exception e) {
            e.printStackTrace();
        }

        return filterJson;
    }

    public String getKey() {
        return key;
    }

    /**
     * Chooses the wire format by requestType; any type other than subscribe or unsubscribe yields
     * "".
     */
    public String getRequestData() {
        String data = "";

        if (requestType == RequestType.TYPE_SUBSCRIBE) {
            data = toSubscribeJson();
        } else if (requestType == RequestType.TYPE_UNSUBSCRIBE) {
            data = toUnsubscribeJson();
        }

        return data;
    }

    /**
     * A short key/requestType/state summary for log lines, e.g.
     * "key:app1price,requestType:TYPE_SUBSCRIBE,state:STATE_WAITING".
     */
    public String getTag() {
        StringBuilder tag = new StringBuilder();
        tag.append("key");
        tag.append(":");
        tag.append(key);
        tag.append(",");

        tag.append("requestType");
        tag.append(":");
        tag.append(requestType.name());
        tag.append(",");

        tag.append("state");
        tag.append(":");
        tag.append(state.name());

        return tag.toString();
    }

    public synchronized void recordEnqueueTime() {
        // elapsedRealtime counts from boot and does not follow wall-clock changes, so stamps taken
        // in one process run order correctly.
        timeOnQueue = SystemClock.elapsedRealtime();
    }

    @Override
    public String toString() {
        StringBuilder subscribe = new StringBuilder("ChannelSubscribe:[");
        subscribe.append("key:");
        subscribe.append(key);
        subscribe.append(",");

        subscribe.append("appCode:");
        subscribe.append(appCode);
        subscribe.append(",");

        subscribe.append("channelType");
        subscribe.append(":");
        subscribe.append(channelType);
        subscribe.append(",");

        subscribe.append("requestType");
        subscribe.append(":");
        subscribe.append(requestType.name());
        subscribe.append(",");

        subscribe.append("state");
        subscribe.append(":");
        subscribe.append(state.name());
        subscribe.append(",");

        subscribe.append("traceId");
        subscribe.append(":");
        subscribe.append(traceId);
        subscribe.append(",");

        // the token is masked, this text ends up in logs
        subscribe.append("token");
        subscribe.append(":");
        subscribe.append("***");
        subscribe.append(",");

        subscribe.append("authType");
        subscribe.append(":");
        subscribe.append(authType);
        subscribe.append(",");

        subscribe.append("filterHashId");
        subscribe.append(":");
        subscribe.append(filterHashId);
        subscribe.append(",");

        subscribe.append("filter");
        subscribe.append(":");
        subscribe.append(getFilterJson());
        subscribe.append(",");

        subscribe.append("timeOnQueue");
        subscribe.append(":");
        subscribe.append(timeOnQueue);
        subscribe.append(",");

        subscribe.append("]");

        return subscribe.toString();
    }

    /**
     * Produces {"type":1,"trace_id":...,"data":Base64(inner)}, where inner holds app_code, type,
     * sequence, token, auth_type and filter. The sequence is read from ChannelManager at encoding
     * time, not at creation, so encoding again after the channel advances sends a newer value.
     */
    public String toSubscribeJson() {
        JSONObject subscribeJson = new JSONObject();
        ChannelInfo channelInfo = ChannelManager.getInstance().getChannel(appCode, channelType);
        // -1 is sent when ChannelManager has no channel for this app code and type.
        long sequence = channelInfo != null ? channelInfo.sequence : -1;

        try {
            subscribeJson.put("type", 1);
            subscribeJson.put("trace_id", traceId);

            JSONObject request = new JSONObject();
            request.put("app_code", appCode);
            request.put("type", channelType);
            request.put("sequence", sequence);
            request.put("token", token);
            request.put("auth_type", authType);
            request.put("filter", getFilterJson());

            // log a copy with the token masked
            JSONObject logRequest = new JSONObject(request.toString());
            logRequest.put("token", "***");
            ULog.i(TAG, "toSubscribeJson():data=" + logRequest.toString());

            // Base64.DEFAULT inserts line breaks into longer output, and getBytes uses the
            // platform default charset.
            subscribeJson.put("data", Base64.encodeToString(request.toString().getBytes(), Base64.DEFAULT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return subscribeJson.toString();
    }

    /**
     * Produces {"type":2,"trace_id":...,"data":Base64(inner)}, where inner carries only app_code
     * and type; no token, sequence or filter is sent.
     */
    public String toUnsubscribeJson() {
        JSONObject unSubscribeJson = new JSONObject();
        try {
            unSubscribeJson.put("type", 2);
            unSubscribeJson.put("trace_id", traceId);

            JSONObject request = new JSONObject();
            request.put("app_code", appCode);
            request.put("type", channelType);

            ULog.i(TAG, "toUnsubscribeJson():data=" + request.toString());

            unSubscribeJson.put("data", Base64.encodeToString(request.toString().getBytes(), Base64.DEFAULT));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return unSubscribeJson.toString();
    }

}
