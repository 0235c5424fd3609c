/*
 * Wraps two EventLog instances. One is for SDK events and is created once from the region and
 * environment; the other is an app-wide instance for events coming from JavaScript. Both track
 * methods silently do nothing until their instance exists, so init must run first.
 */
package com.quadavio.webviewcore.utils;

import android.content.Context;
import android.text.TextUtils;

import com.quadavio.eventlog.EventLog;
import com.quadavio.webviewcore.WebViewSdk;
import com.quadavio.nativebridge.utils.ULog;

import java.util.HashMap;

public class EventLogManager {
    private static final String APP_ID = "YOUR_APP_ID";
    private static final String APP_ID_SG = "YOUR_APP_ID_SG";
    private static final String APP_ID_SG_TEST = "YOUR_APP_ID_SG_TEST";
    private static final String APP_ID_TEST = "YOUR_APP_ID_TEST";

    private static EventLog mEventLog;
    private static EventLog mJsEventLog;

    public static void init(Context context) {
        if(mEventLog == null) {
            // Any environment other than prod picks a test ID. Regions other than cn and sg get no
            // ID, which leaves mEventLog null so track does nothing.
            boolean isTest = !"prod".equals(WebViewSdk.getEnv());
            String appId = "";
            if("cn".equals(WebViewSdk.getRegion())) {
                appId = isTest ? APP_ID_TEST : APP_ID;
            }
            else if("sg".equals(WebViewSdk.getRegion())) {
                appId = isTest ? APP_ID_SG_TEST : APP_ID_SG;
            }
            if(!TextUtils.isEmpty(appId)) {
                mEventLog = EventLog.getInstance(context, appId, WebViewSdk.getRegion());
            }
        }
        // sg也统一使用这个
        mJsEventLog = EventLog.getAppInstance();
    }

    public static void jsTrack(String event, HashMap<String, Object> content) {
        if(mJsEventLog != null) {
            ULog.d("jsTrack event [" + event + "]" + " content:" + content);
            mJsEventLog.event(event, content);
        }
    }

    /**
     * Adds the SDK version key to the caller's map, so content must be non-null and is changed in
     * place.
     */
    public static void track(String event, HashMap<String, Object> content) {
        if(mEventLog != null) {
            content.put("wv_sdk_ver", "2.8.2");
            ULog.d("track event [" + event + "]" + " content:" + content);
            mEventLog.event(event, content);
        }
    }
}
