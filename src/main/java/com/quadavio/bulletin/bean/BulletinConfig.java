package com.quadavio.bulletin.bean;

import com.quadavio.nativebridge.utils.ULog;
import com.quadavio.webviewcore.utils.ThrowableExt;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parsed bulletinconfig.json.
 */
public class BulletinConfig {
    public String requestHost;
    public String appCode;
    /** true: the red dot counts unread bulletins; false: unopened ones. */
    public boolean redDotType;
    /** App code of the push channels; empty subscribes nothing. */
    public String notificationCode;
    public long notificationMaxDelayMs;
    public List<BulletinTarget> bulletinList;

    /**
     * Returns null when the text is not JSON or a required key or target field is missing.
     */
    public static BulletinConfig parse(String configStr) {
        try {
            JSONObject json = new JSONObject(configStr);
            BulletinConfig config = new BulletinConfig();
            config.requestHost = json.getString("requestHost");
            config.appCode = json.getString("appCode");
            config.redDotType = json.optBoolean("redDotType");
            config.notificationCode = json.optString("notificationCode");
            config.notificationMaxDelayMs = json.optLong("notificationMaxDelayMs");
            config.bulletinList = new ArrayList<>();
            JSONArray list = json.getJSONArray("bulletinList");
            for (int i = 0; i < list.length(); i++) {
                config.bulletinList.add(BulletinTarget.parse(list.getJSONObject(i)));
            }
            return config;
        } catch (Exception e) {
            ULog.e("parse BulletinConfig exception: " + ThrowableExt.stackTraceToString(e));
            return null;
        }
    }
}
