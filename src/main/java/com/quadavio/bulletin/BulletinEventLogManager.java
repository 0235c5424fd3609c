/*
 * Creates one shared EventLog logger, choosing its app id from the SDK's region and environment,
 * and forwards tracking events to it with common fields added. init must run before track, or
 * nothing is recorded.
 */
package com.quadavio.bulletin;

import android.content.Context;
import android.text.TextUtils;

import com.quadavio.eventlog.EventLog;
import com.quadavio.nativebridge.utils.ULog;

import java.util.Map;

public class BulletinEventLogManager {
    private static EventLog mEventLog;

    private static final String APP_ID = "YOUR_APP_ID"; //  正式服-大陆
    private static final String APP_ID_TEST = "YOUR_APP_ID_TEST"; // 测试服-大陆
    private static final String APP_ID_SG_TEST = "YOUR_APP_ID_SG_TEST";// 测试服-海外
    private static final String APP_ID_SG = "YOUR_APP_ID_SG"; // 正式服-海外
    public static void init(Context context) {
        // init does nothing once a logger exists, so a later change of region or env is ignored.
        if (mEventLog == null) {
            String appId = "";

            // Any env other than exactly "prod", including null, selects a test app id.
            boolean isDebug = !"prod".equals(BulletinSdk.env);

            // Only the regions "cn" and "sg" give an app id. Any other region leaves it empty, so
            // no logger is created and later track calls do nothing.
            if ("cn".equals(BulletinSdk.region)) {
                appId = isDebug ? APP_ID_TEST : APP_ID;
            } else if ("sg".equals(BulletinSdk.region)) {
                appId = isDebug ? APP_ID_SG_TEST: APP_ID_SG;
            }
            if (!TextUtils.isEmpty(appId)) {
                mEventLog = EventLog.getInstance(context, appId, BulletinSdk.region);
            }
        }
    }

    /**
     * Does nothing until init has created a logger. After that, extraMap must be non-null; appCode
     * is read from the config, empty while none is loaded. The map is changed in place.
     */
    public static void track(String eventName, String bulletinType, Map<String, Object> extraMap) {
        if (mEventLog != null) {
            // These puts overwrite any values the caller already stored under the same keys.
            extraMap.put(BulletinConstants.EventParamKey.SDK_VERSION, "2.1.1");
            extraMap.put(BulletinConstants.EventParamKey.GAME_LANGUAGE, BulletinSdk.language);
            extraMap.put(BulletinConstants.EventParamKey.APP_CODE, BulletinConfigManager.getBulletinConfig() != null ? BulletinConfigManager.getBulletinConfig().appCode : "");
            extraMap.put(BulletinConstants.EventParamKey.BULLETIN_TYPE, bulletinType);
            if (!TextUtils.isEmpty(bulletinType)) {
                // putIfAbsent keeps a URL the caller already supplied. Otherwise it records the
                // configured entry, or an empty string when there is none.
                extraMap.putIfAbsent(BulletinConstants.EventParamKey.URL, BulletinConfigManager.getTargetEntry(bulletinType));
            }
            ULog.d("track event [" + eventName + "] content:" + extraMap);
            mEventLog.event(eventName, extraMap);
        }
    }
}
