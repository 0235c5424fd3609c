/*
 * Builds flat key/value maps for connection and channel subscription events, logs each through
 * ULog and passes it to EventLogManager under the event name connect, subscribe or unsubscribe.
 * Requests and their results share an event name; results carry an empty msg, and subscribe maps
 * carry the filters as a JSON string. Except for connect, each map gets socket_id only while
 * WebSocketManager reports a non-empty current socket id.
 */
package com.quadavio.push.statistic;

import android.text.TextUtils;

import com.quadavio.push.internal.http.WebSocketManager;
import com.quadavio.push.internal.subscribe.ChannelSubscribeInfo;
import com.quadavio.nativebridge.utils.ULog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 统计类埋点
 */
public class StatisticEventManager {

    private static final String TAG = "StatisticEventManager";

    /**
     * 统计连接事件
     *
     * @param state    状态
     * @param errorMsg 错误信息
     * @param tryCount 连接次数
     */
    public static void trackConnect(int state, String errorMsg, int tryCount) {
        // Null or empty messages become an empty string; the other track methods pass errorMsg
        // through unchanged.
        errorMsg = TextUtils.isEmpty(errorMsg) ? "" : errorMsg;
        HashMap<String, Object> map = new HashMap<>();
        map.put("state", state);
        map.put("msg", errorMsg);
        map.put("try_count", tryCount);
        ULog.i(TAG, "trackConnect():map=" + map.toString());
        EventLogManager.getInstance().track("connect", map);
    }

    /**
     * 统计订阅事件
     *
     * @param state    状态
     * @param errorMsg 错误信息
     * @param info     订阅信息
     */
    public static void trackSubscribe(int state, String errorMsg, ChannelSubscribeInfo info) {
        //日志埋点
        HashMap<String, Object> map = new HashMap<>();
        map.put("state", state);
        map.put("msg", errorMsg);
        // info must be non-null, as its appCode and channelType are read directly.
        map.put("app_code", info.appCode);
        map.put("type", info.channelType);
        // A null filterMap gives an empty filters value instead of calling getFilterJson.
        map.put("filters", info.filterMap != null ? info.getFilterJson().toString() : "");
        // When there is no current socket id, socket_id is left out of the map rather than stored
        // empty.
        if (!TextUtils.isEmpty(WebSocketManager.getInstance().getCurSocketId())) {
            map.put("socket_id", WebSocketManager.getInstance().getCurSocketId());
        }
        ULog.i(TAG, "trackSubscribe():map=" + map.toString());
        EventLogManager.getInstance().track("subscribe", map);
    }

    /**
     * 统计订阅结果返回
     *
     * @param state     状态
     * @param appCode   订阅数据 app的code
     * @param type      订阅数据类型
     * @param filterMap 过滤参数
     */
    public static void trackSubscribeResult(int state, String appCode, String type, HashMap<String, Object> filterMap) {
        //日志埋点
        HashMap<String, Object> map = new HashMap<>();
        map.put("state", state);
        map.put("msg", "");
        map.put("app_code", appCode);
        map.put("type", type);
        //封装过滤参数成Json
        JSONObject filterJson = new JSONObject();
        // Any exception while copying filters is printed and swallowed, keeping the entries
        // already copied; a null filterMap throws inside the try, so filters becomes {}.
        try {
            for (Map.Entry<String, Object> entry : filterMap.entrySet()) {
                filterJson.put(entry.getKey(), entry.getValue());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        map.put("filters", filterJson.toString());
        if (!TextUtils.isEmpty(WebSocketManager.getInstance().getCurSocketId())) {
            map.put("socket_id", WebSocketManager.getInstance().getCurSocketId());
        }
        ULog.i(TAG, "trackSubscribeResult():map=" + map.toString());
        EventLogManager.getInstance().track("subscribe", map);
    }

    /**
     * 统计取消订阅事件
     *
     * @param state    状态
     * @param errorMsg 错误信息
     * @param info     取消订阅信息
     */
    public static void trackUnSubscribe(int state, String errorMsg, ChannelSubscribeInfo info) {
        //日志埋点
        HashMap<String, Object> map = new HashMap<>();
        map.put("state", state);
        map.put("msg", errorMsg);
        map.put("app_code", info.appCode);
        map.put("type", info.channelType);
        // Unsubscribe maps carry no filters key.
        if (!TextUtils.isEmpty(WebSocketManager.getInstance().getCurSocketId())) {
            map.put("socket_id", WebSocketManager.getInstance().getCurSocketId());
        }
        ULog.i(TAG, "trackUnSubscribe():map=" + map.toString());
        EventLogManager.getInstance().track("unsubscribe", map);
    }

    /**
     * 统计取消事件结果返回
     *
     * @param state   状态
     * @param appCode 取消订阅信息 app的code
     * @param type    取消订阅信息类型
     */
    public static void trackUnSubscribeResult(int state, String appCode, String type) {
        //日志埋点
        HashMap<String, Object> map = new HashMap<>();
        // Same keys as the unsubscribe request map, except msg is always empty.
        map.put("state", state);
        map.put("msg", "");
        map.put("app_code", appCode);
        map.put("type", type);
        if (!TextUtils.isEmpty(WebSocketManager.getInstance().getCurSocketId())) {
            map.put("socket_id", WebSocketManager.getInstance().getCurSocketId());
        }
        ULog.i(TAG, "trackUnSubscribeResult():map=" + map.toString());
        EventLogManager.getInstance().track("unsubscribe", map);
    }

}
