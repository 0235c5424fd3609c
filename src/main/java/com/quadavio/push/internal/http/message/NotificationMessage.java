/*
 * Turns a push-notification JSON string into a NotificationMessage that holds the app code and one
 * ChannelMessage for each key under "current", each with its Notification entries, filter and
 * filter hash. Parsing goes down level by level: parse reads the outer object,
 * ChannelMessage.parse reads each channel object, and Notification.parse reads each array item.
 * Each level catches its own exceptions and returns what it has filled so far, so bad input gives
 * a partly filled object instead of an exception.
 */
package com.quadavio.push.internal.http.message;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 通知消息
 * {
 * "app_code":"...",
 * "current":{
 * "<channelType>":{
 * "notifications":[{"sequence":0,"data":""}],
 * "hash_id":"",
 * "filter":""
 * }
 * }
 * }
 */

public class NotificationMessage {

    /**
     * Gets one entry per key under "current", in the order the JSON object's key iterator gives
     * them.
     */
    public final List<ChannelMessage> ChannelList = new ArrayList<>();
    //产品code
    public String appCode;
    public static final String KEY_APP_CODE = "app_code";
    public static final String KEY_CURRENT = "current";
    public static final String KEY_NOTIFICATIONS = "notifications";
    public static final String KEY_SEQUENCE = "sequence";
    public static final String KEY_DATA = "data";
    public static final String KEY_HASH_ID = "hash_id";
    public static final String KEY_FILTER = "filter";

    /**
     * If msg is not valid JSON, the constructor throws and the catch logs it, so the result has a
     * null appCode and an empty ChannelList.
     */
    public static NotificationMessage parse(String msg) {
        NotificationMessage message = new NotificationMessage();
        try {
            JSONObject jsonObject = new JSONObject(msg);
            if (jsonObject.has(KEY_APP_CODE)) {
                message.appCode = jsonObject.optString(KEY_APP_CODE);
            }
            if (jsonObject.has(KEY_CURRENT)) {
                JSONObject currentObj = jsonObject.optJSONObject(KEY_CURRENT);
                // If "current" exists but is not an object, currentObj is null and keys() throws,
                // so the message comes back with only appCode set.
                Iterator<String> iterator = currentObj.keys();
                while (iterator.hasNext()) {
                    String channelType = iterator.next();
                    ChannelMessage channelMessage = ChannelMessage.parse(channelType, currentObj.optJSONObject(channelType));
                    message.ChannelList.add(channelMessage);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return message;
    }

    public static class ChannelMessage {
        public String channelType;
        // 过滤条件的hash，为空时为"none"
        public String filterHashId;
        // 过滤条件
        public String filter;
        public final List<Notification> notifications = new ArrayList<>();

        public static ChannelMessage parse(String channelType, JSONObject jsonObject) {
            ChannelMessage message = new ChannelMessage();
            try {
                message.channelType = channelType;
                // A missing or empty array leaves notifications empty. A null jsonObject throws
                // here, and the result then has only channelType set.
                JSONArray jsonArray = jsonObject.optJSONArray(KEY_NOTIFICATIONS);
                if (null != jsonArray && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Array items that are not objects come back as null, and
                        // Notification.parse still returns a default entry, so the list keeps one
                        // entry per array slot.
                        Notification n = Notification.parse(jsonArray.optJSONObject(i));
                        message.notifications.add(n);
                    }
                }
                message.filterHashId = jsonObject.optString(KEY_HASH_ID);
                // optString returns "" for a missing key, so a hash_id that is absent or empty
                // becomes "none". filter, by contrast, stays "".
                if (TextUtils.isEmpty(message.filterHashId)) {
                    message.filterHashId = "none";
                }
                message.filter = jsonObject.optString(KEY_FILTER);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return message;
        }
    }

    public static class Notification {
        //消息之间的顺序
        public int sequence;
        //消息内容
        public String data;

        public static Notification parse(JSONObject jsonObject) {
            Notification notification = new Notification();
            try {
                // Missing keys leave sequence at 0 and data as "", the defaults of optInt and
                // optString. A null jsonObject leaves data null.
                notification.sequence = jsonObject.optInt(KEY_SEQUENCE);
                notification.data = jsonObject.optString(KEY_DATA);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return notification;
        }
    }
}
