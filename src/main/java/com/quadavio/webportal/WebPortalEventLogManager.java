/*
 * Creates one event logger, chosen by region and environment, and sends events through it with
 * common SDK fields added. init must run after setupGlobalConfig has set region and env. Until a
 * logger exists, track drops events silently.
 */
package com.quadavio.webportal;

import android.content.Context;
import android.text.TextUtils;

import com.quadavio.eventlog.EventLog;
import com.quadavio.nativebridge.utils.ULog;

import java.util.HashMap;

public class WebPortalEventLogManager {

    private static final String APP_ID = "YOUR_CN_PROD_APP_ID"; // 中国正式appId
    private static final String APP_ID_TEST = "YOUR_CN_TEST_APP_ID"; // 中国测试appId
    private static final String APP_ID_SG = "YOUR_SG_PROD_APP_ID"; // 亚服正式appId
    private static final String APP_ID_SG_TEST = "YOUR_SG_TEST_APP_ID"; // 亚服测试appId

    /**
     * Null until init finds an app id, and it stays null for any region other than cn or sg.
     */
    private static EventLog mEventLog;

    /**
     * Does nothing once a logger exists, so later changes to env or region have no effect on
     * logging.
     */
    public static void init(Context context) {
        if (null == mEventLog) {
            // Any env other than exactly prod, including null, selects the test app id.
            boolean isTest = !"prod".equals(WebPortalSdk.env);
            String appId = "";
            if ("cn".equals(WebPortalSdk.region)) {
                // 中国服
                appId = isTest ? APP_ID_TEST : APP_ID;
            } else if ("sg".equals(WebPortalSdk.region)) {
                // 亚服
                appId = isTest ? APP_ID_SG_TEST : APP_ID_SG;
            }
            if (!TextUtils.isEmpty(appId)) {
                mEventLog = EventLog.getInstance(context, appId, WebPortalSdk.region);
            }

        }
    }

    /**
     * Mutates the caller's map, and the common fields overwrite any keys of the same name that the
     * caller set. Example: channel 12 is stored as the string "12".
     */
    public static void track(String name, HashMap<String, Object> values) {
        if (null == mEventLog) return;

        // set common params
        values.put(WebPortalConstants.EventParamKey.SDK_VERSION, "2.0.0");
        values.put(WebPortalConstants.EventParamKey.GAME_LANGUAGE, WebPortalSdk.language);
        values.put(WebPortalConstants.EventParamKey.CHANNEL, "" + WebPortalSdk.channel);
        values.put(WebPortalConstants.EventParamKey.SUB_CHANNEL, WebPortalSdk.subChannel);
        values.put(WebPortalConstants.EventParamKey.SERVER, WebPortalSdk.server);

        ULog.d("track event [" + name + "] content:" + values);

        mEventLog.event(name, values);
    }
}
