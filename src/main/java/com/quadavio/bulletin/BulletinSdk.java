/*
 * Static entry point for the bulletin feature. The host sets the context, global config and
 * channel values, then calls initSync, which loads the asset config, starts cache, push and
 * preloading, and sets hasInit. The query, open, close, refresh and toast calls check hasInit
 * first and return a default or an error while it is false. At most one bulletin web app is open
 * at a time, held in bulletinWebView: openBulletin fills that slot, and closeBulletin or the
 * wrapper's close callbacks empty it. Red-dot state and scheme jumps arrive through the instance
 * notify methods and go to the listener registered from native code. setLanguage and setServer
 * re-request info for the bulletin types that depend on the changed value.
 */
package com.quadavio.bulletin;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.quadavio.bulletin.bean.BulletinRedDotResult;
import com.quadavio.bulletin.bean.BulletinTarget;
import com.quadavio.bulletin.repo.BulletinCacheManager;
import com.quadavio.bulletin.request.BulletinPushManager;
import com.quadavio.bulletin.request.BulletinRequestManager;
import com.quadavio.nativebridge.HGNativeCallback;
import com.quadavio.webviewcore.WebViewSdk;
import com.quadavio.nativebridge.utils.ULog;
import com.quadavio.webviewcore.utils.ThrowableExt;
import com.quadavio.webviewcore.webviewapp.IPreloadCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Bulletin sdk 入口
 *
 */
public class BulletinSdk {

    /**
     * Application context taken from setContext; initSync refuses to start while it is null.
     */
    public static Context application;

    public static String env;
    public static String region;
    public static String language;  // 游戏语言
    /**
     * -1 means unset. initSync fails while it stays -1, and a target whose paramList names channel
     * is not requested.
     */
    public static int channel = -1;
    public static String subChannel;
    public static String server;
    public static String token;

    /**
     * The single open bulletin, or null when none is open; openBulletin rejects a new open while
     * this is set.
     */
    private static BulletinWebViewAppWrapper bulletinWebView;

    /**
     * Set only by a successful initSync. setupGlobalConfig ignores its input once this is true.
     */
    public static boolean hasInit;

    /**
     * Built by registerBulletinEventListener; while it is null, notifyRedDotStateChange and
     * notifySchemeJump do nothing.
     */
    public static IBulletinEventListener eventListener;

    /**
     * Holder idiom: INSTANCE is created on the first getInstance call, and JVM class
     * initialisation makes it a single instance.
     */
    private static class SingletonHolder {
        private static final BulletinSdk INSTANCE = new BulletinSdk();
    }

    private BulletinSdk() {

    }

    public static BulletinSdk getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /** 公告所需的参数是否都已设置 */
    private static boolean checkBulletinParamsReady(BulletinTarget bulletinTarget) {
        // paramList names the globals a target's request needs, and each listed one must be set.
        // For example, a list of language and token with token still null returns false, so that
        // target's info is not requested yet.
        if (bulletinTarget.paramList.contains("channel") && channel == -1) {
            return false;
        }
        if (bulletinTarget.paramList.contains("subChannel") && TextUtils.isEmpty(subChannel)) {
            return false;
        }
        if (bulletinTarget.paramList.contains("language") && TextUtils.isEmpty(language)) {
            return false;
        }
        if (bulletinTarget.paramList.contains("server") && TextUtils.isEmpty(server)) {
            return false;
        }
        // With no token in the list, or with a non-empty token, the target is ready.
        return !bulletinTarget.paramList.contains("token") || !TextUtils.isEmpty(token);
    }

    public static void closeBulletin() {
        ULog.i("closeBulletin");
        if (!hasInit) {
            ULog.i("sdk not init");
            return;
        }
        if (bulletinWebView != null) {
            bulletinWebView.closeBulletin();
            // The slot is cleared here right away, not by the close callback, so a new open is
            // accepted immediately after this call.
            bulletinWebView = null;
        }
    }

    /**
     * 查询指定类型公告的红点和弹窗状态
     *
     * @param type 公告类型名称
     * @return 状态 json
     */
    public static String getRedDotState(String type) {
        ULog.i("getRedDotState\uff1a " + type);
        if (!hasInit) {
            ULog.i("sdk not init");
            return BulletinRedDotResult.obtainDefaultJson(type);
        }
        // A negative type number means the name is unknown; the default JSON is then returned
        // without tracking.
        int result = BulletinConfigManager.transTypeName2Type(type);
        if (result >= 0) {
            // Reads the current state and tracks the query with both flags before returning the
            // state's string form.
            BulletinRedDotResult redDotResult = BulletinRedDotManager.getCurrRedDotState(result);
            Map<String, Object> extraMap = new HashMap<>();
            extraMap.put("reddot_status", redDotResult.showRedDot);
            extraMap.put("popup_status", redDotResult.showPopup);
            BulletinEventLogManager.track("reddot_status_query", type, extraMap);
            ULog.i("getRedDotState result:  " + redDotResult);
            return redDotResult.toString();
        }
        return BulletinRedDotResult.obtainDefaultJson(type);
    }

    /**
     * 同步初始化
     *
     * @return 0 成功，-1 配置无效
     */
    public static int initSync() {
        // After a successful init, repeat calls skip setup, track sdk_init_success again and
        // return 0.
        if (!hasInit) {
            if (application != null) {
                // The config is parsed before validation because the check below needs
                // getBulletinConfig; with no context no config is loaded, and the check fails.
                BulletinConfigManager.parseFromAsserts(application);
                BulletinEventLogManager.init(application);
            }
            // subChannel and env only need to be non-null here. Language, region, server and token
            // are optional at this stage.
            if (channel == -1 || subChannel == null || env == null || application == null || BulletinConfigManager.getBulletinConfig() == null) {
                ULog.e("[init] sdk config invalid");
                String msg = "sdk config invalid: channel: " + channel + ", subChannel: " + subChannel + ", env: " + env + ", lanuage: " + language + ", context" + application + ", config: " + BulletinConfigManager.getBulletinConfig();
                Map<String, Object> extraMap = new HashMap<>();
                extraMap.put("error_code", -1);
                extraMap.put("error_message", msg);
                BulletinEventLogManager.track("sdk_init_failed", "", extraMap);
                return -1;
            }
            // hasInit is set before the preload steps because preloadBulletinInfo returns at once
            // while it is false.
            hasInit = true;
            BulletinCacheManager.getInstance().init();
            BulletinPushManager.initPushChannel();
            preloadBulletin();
            // An empty field name selects every configured target whose parameters are ready.
            preloadBulletinInfo("");
            // Only tracking runs inside this try, so an error while building this JSON is logged
            // and init still returns 0.
            try{
                JSONObject params = new JSONObject();
                params.put("channel", "" + channel);
                params.put("sub_channel", subChannel);
                params.put("language", language);
                params.put("region", region);
                // server and token are added only when non-empty, so the tracked string omits
                // unset values.
                if(!TextUtils.isEmpty(server)) {
                    params.put("server", server);
                }
                if(!TextUtils.isEmpty(token)) {
                    params.put("token", token);
                }
                Map<String, Object> extraMap = new HashMap<>();
                extraMap.put("params_str", params.toString());
                BulletinEventLogManager.track("sdk_params_set", "", extraMap);
            } catch (Throwable e) {
                ULog.e("[init] track sdk params set error: " + ThrowableExt.stackTraceToString(e));
            }
        }
        BulletinEventLogManager.track("sdk_init_success", "", new HashMap<>());
        return 0;
    }

    public static void openBulletin(Activity hostActivity, String type, HGNativeCallback excuteCallback) {
        ULog.i("openBulletin: " + type);
        BulletinEventLogManager.track("bulletin_open_request", type, new HashMap<>());
        // Checks run in order: not initialised, unknown type (empty URL), then a bulletin already
        // open. Each failure reports ERROR through the native callback and tracks
        // bulletin_open_failed with its own error code.
        if (!hasInit) {
            ULog.i("sdk not init");
            WebViewSdk.callbackNativeBridge(excuteCallback, BulletinConstants.OpenBulletinCode.ERROR, BulletinConstants.OpenBulletinErrorCode.INTERNAL_ERROR, null);
            Map<String, Object> extraMap = new HashMap<>();
            extraMap.put("error_code", BulletinConstants.OpenBulletinErrorCode.INTERNAL_ERROR);
            extraMap.put("error_message", "sdk not init");
            BulletinEventLogManager.track("bulletin_open_failed",
                    type, extraMap);
            return;
        }
        String targetUrl = BulletinConfigManager.generateTargetUrl(type);
        if (TextUtils.isEmpty(targetUrl)) {
            ULog.e("url is empty");
            WebViewSdk.callbackNativeBridge(excuteCallback, BulletinConstants.OpenBulletinCode.ERROR, BulletinConstants.OpenBulletinErrorCode.TYPE_ERROR, null);
            Map<String, Object> extraMap = new HashMap<>();
            extraMap.put("error_code", BulletinConstants.OpenBulletinErrorCode.TYPE_ERROR);
            extraMap.put("error_message", "type not exist");
            BulletinEventLogManager.track("bulletin_open_failed", type, extraMap);
            return;
        }
        if (bulletinWebView != null) {
            ULog.e("bulletin is opening");
            WebViewSdk.callbackNativeBridge(excuteCallback, BulletinConstants.OpenBulletinCode.ERROR, BulletinConstants.OpenBulletinErrorCode.INTERNAL_ERROR, null);
            Map<String, Object> extraMap = new HashMap<>();
            extraMap.put("error_code", BulletinConstants.OpenBulletinErrorCode.INTERNAL_ERROR);
            extraMap.put("error_message", "bulletin is opening");
            extraMap.put("url", targetUrl);
            BulletinEventLogManager.track("bulletin_open_failed",
                    type, extraMap);
            return;
        }
        // The slot is filled before showing, so a second openBulletin that arrives while this one
        // loads is refused.
        bulletinWebView = new BulletinWebViewAppWrapper(type, targetUrl, excuteCallback);
        if (hostActivity != null) {
            bulletinWebView.openBulletin(hostActivity);
        } else {
            bulletinWebView.openBulletin();
        }
    }

    /**
     * Same as the three-argument form with no host activity.
     */
    public static void openBulletin(String type, HGNativeCallback excuteCallback) {
        openBulletin(null, type, excuteCallback);
    }

    /**
     * Called only from initSync after the config has been checked as non-null. Each target flagged
     * needPreload has its entry page preloaded, and the callbacks only log and track the outcome
     * under the target's type name.
     */
    private static void preloadBulletin() {
        for (BulletinTarget bulletinTarget : BulletinConfigManager.getBulletinConfig().bulletinList) {
            if (bulletinTarget.needPreload) {
                ULog.d("[init] preload: " + bulletinTarget.entry);
                WebViewSdk.preload(bulletinTarget.entry, new IPreloadCallback() {
                    @Override
                    public void onPreloadStarted(String url) {
                        ULog.d("[init] preload start: " + url);
                        Map<String, Object> extraMap = new HashMap<>();
                        BulletinEventLogManager.track("bulletin_preload_start",
                                bulletinTarget.typeName, extraMap);
                    }

                    @Override
                    public void onPreloadFinished(String url) {
                        ULog.d("[init] preload finished: " + url);
                        Map<String, Object> extraMap = new HashMap<>();
                        BulletinEventLogManager.track("bulletin_preload_success",
                                bulletinTarget.typeName, extraMap);
                    }

                    @Override
                    public void onPreloadFailed(String url, int errorCode) {
                        ULog.e("[init] preload failed: " + errorCode + ", url: " + url);
                        Map<String, Object> extraMap = new HashMap<>();
                        extraMap.put("error_code", errorCode);
                        extraMap.put("error_message", "");
                        BulletinEventLogManager.track("bulletin_preload_failed",
                                bulletinTarget.typeName, extraMap);
                    }
                });
            }
        }
    }

    /**
     * A non-empty fieldName limits the pass to targets whose paramList contains it. Targets whose
     * required globals are still missing are skipped and can be requested by a later setLanguage
     * or setServer call.
     */
    private static void preloadBulletinInfo(String fieldName) {
        if (!hasInit) {
            return;
        }
        for (BulletinTarget bulletinTarget : BulletinConfigManager.getBulletinConfig().bulletinList) {
            if (TextUtils.isEmpty(fieldName) || bulletinTarget.paramList.contains(fieldName)) {
                if (checkBulletinParamsReady(bulletinTarget)) {
                    ULog.d("[init] preloadInfo: " + bulletinTarget.type);
                    // Marked as an active request for the target's numeric type.
                    BulletinRequestManager.BulletinRedDotRequest request = new BulletinRequestManager.BulletinRedDotRequest(bulletinTarget.type, BulletinRequestManager.RequestSource.ACTIVE_REQUEST);
                    BulletinRequestManager.getInstance().requestBulletinInfo(request);
                }
            }
        }
    }

    /** 注册事件监听 */
    public static void registerBulletinEventListener(HGNativeCallback nbEventCallback) {
        // Each call replaces the previous listener. Events are wrapped as JSON with eventCode and
        // data. With a null callback they are only logged, and exceptions are caught and logged.
        eventListener = new IBulletinEventListener() {
            @Override
            public void onRedDotStateChange(BulletinRedDotResult event) {
                ULog.d("onRedDotStateChange: " + event);
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("eventCode", BulletinConstants.BulletinEventCode.EVENT_RED_DOT);
                    // The red-dot payload is the result's own toJson form.
                    jsonObject.put("data", event.toJson());
                    if (nbEventCallback != null) {
                        nbEventCallback.onResult(jsonObject.toString());
                    }
                } catch (Exception e) {
                    ULog.e("onRedDotStateChange exception: " + ThrowableExt.stackTraceToString(e));
                }
            }

            @Override
            public void onSchemeJump(String schemeUrl) {
                ULog.d("onSchemeJump: " + schemeUrl);
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("eventCode", BulletinConstants.BulletinEventCode.EVENT_SCHEME_JUMP);
                    JSONObject data = new JSONObject();
                    data.put("url", schemeUrl);
                    jsonObject.put("data", data);
                    if (nbEventCallback != null) {
                        nbEventCallback.onResult(jsonObject.toString());
                    }
                } catch (Exception e) {
                    ULog.e("onSchemeJump exception: " + ThrowableExt.stackTraceToString(e));
                }
            }
        };
    }

    /**
     * 请求指定类型公告的红点和弹窗情况
     *
     * @param type 公告类型名称
     */
    public static void requestPopupAndRedDot(String type) {
        ULog.i("requestPopupAndRedDot: " + type);
        if (!hasInit) {
            ULog.i("sdk not init");
            return;
        }
        // Starts a fresh request only for a known type; an unknown name just logs an error.
        int result = BulletinConfigManager.transTypeName2Type(type);
        if (result >= 0) {
            BulletinEventLogManager.track("reddot_refresh_request",
                    type, new HashMap<>());
            BulletinRequestManager.getInstance().requestBulletinInfo(new BulletinRequestManager.BulletinRedDotRequest(result, BulletinRequestManager.RequestSource.ACTIVE_REQUEST));
        } else {
            ULog.e("requestPopupAndRedDot but type invalid");
        }
    }

    public static void setContext(Context context) {
        ULog.d("[init] setContext");
        // The application context is stored rather than the given one, so an activity passed in is
        // not kept alive by this static field.
        application = context.getApplicationContext();
    }

    public static void setupGlobalConfig(String env, JSONObject params, JSONObject exparams) {
        ULog.d("[init] setupGlobalConfig env: " + env);
        // Ignored after init, so env, region and channel values stay as they were when requests
        // started.
        if (hasInit) {
            return;
        }
        BulletinSdk.env = env;
        try {
            // A null params object throws here, which is caught and leaves region, channel and
            // subChannel unchanged, while env is already set.
            region = params.optString("region");
            // optString gives an empty string for a missing key; a missing channel stays -1, so
            // initSync rejects it.
            channel = params.optInt("channel", -1);
            subChannel = params.optString("subChannel");
        } catch (Exception e) {
            ULog.e("setupGlobalConfig exception: " + ThrowableExt.stackTraceToString(e));
        }
    }

    /** @param level -- 0/1/2，分别代表info/warn/error */
    public static void showWebToast(int level, String msg) {
        ULog.i("showWebToast： level:" + level + ", msg:" + msg);
        if (!hasInit) {
            ULog.i("sdk not init");
            return;
        }
        // Acts only while a bulletin is open. A level outside 0 to 2 is logged and dropped before
        // any tracking.
        if (bulletinWebView != null) {
            String levelStr;
            switch (level) {
                case 0:
                    levelStr = "info";
                    break;
                case 1:
                    levelStr = "warn";
                    break;
                case 2:
                    levelStr = "error";
                    break;
                default:
                    ULog.e("showWebToast level invalid");
                    return;
            }
            Map<String, Object> eventMap = new HashMap<>();
            eventMap.put("toast_level", levelStr);
            eventMap.put("toast_message", msg);
            BulletinEventLogManager.track("toast_show",
                    bulletinWebView.getTypeName(), eventMap);
            bulletinWebView.showWebToast(levelStr, msg);
        }
    }


    public void notifyRedDotStateChange(BulletinRedDotResult result) {
        // Tracking and forwarding happen only when a listener is registered. The numeric type is
        // converted back to its name for the log.
        if (eventListener != null) {
            Map<String, Object> extraMap = new HashMap<>();
            extraMap.put("reddot_status", result.showRedDot);
            extraMap.put("popup_status", result.showPopup);
            BulletinEventLogManager.track("reddot_monitor",
                    BulletinConfigManager.transType2TypeName(result.type), extraMap);
            eventListener.onRedDotStateChange(result);
        }
    }

    /** called by BulletinWebViewAppWrapper */
    public void notifySchemeJump(String schemeUrl) {
        // Without a listener, the jump is dropped.
        if (eventListener != null) {
            eventListener.onSchemeJump(schemeUrl);
        }
    }

    /** called by BulletinWebViewAppWrapper */
    public void notifyWebAppClose(BulletinWebViewAppWrapper wrapper) {
        // This frees the single-bulletin slot so openBulletin can open another. A callback from a
        // wrapper that closeBulletin already released leaves the slot alone.
        if (bulletinWebView == wrapper) {
            bulletinWebView = null;
        }
    }

    public void setLanguage(String language) {
        ULog.d("[init] setLanguage: " + language);
        // The new value is tracked even when it is empty or unchanged.
        try{
            JSONObject params = new JSONObject();
            params.put("language", language);
            Map<String, Object> extraMap = new HashMap<>();
            extraMap.put("params_str", params.toString());
            BulletinEventLogManager.track("sdk_params_set", "", extraMap);
        } catch (Throwable e) {
            ULog.e("[init] track sdk params set error: " + ThrowableExt.stackTraceToString(e));
        }
        // Only a non-empty, changed language is stored, and then only targets that list language
        // are re-requested. Setting the same value twice re-requests once.
        if (!TextUtils.isEmpty(language) && !language.equals(BulletinSdk.language)) {
            BulletinSdk.language = language;
            preloadBulletinInfo("language");
        }
    }

    public void setServer(String server) {
        ULog.d("[init] setServer: " + server);
        try{
            JSONObject params = new JSONObject();
            params.put("server", server);
            Map<String, Object> extraMap = new HashMap<>();
            extraMap.put("params_str", params.toString());
            BulletinEventLogManager.track("sdk_params_set", "", extraMap);
        } catch (Throwable e) {
            ULog.e("[init] track sdk params set error: " + ThrowableExt.stackTraceToString(e));
        }
        // Same rule as setLanguage: only a non-empty, changed server is stored, and it triggers a
        // re-request for targets that list server.
        if (!TextUtils.isEmpty(server) && !server.equals(BulletinSdk.server)) {
            BulletinSdk.server = server;
            preloadBulletinInfo("server");
        }
    }

    public void setToken(String token) {
        ULog.d("[init] setToken");
        try{
            JSONObject params = new JSONObject();
            params.put("token", token);
            Map<String, Object> extraMap = new HashMap<>();
            extraMap.put("params_str", params.toString());
            BulletinEventLogManager.track("sdk_params_set", "", extraMap);
        } catch (Throwable e) {
            ULog.e("[init] track sdk params set error: " + ThrowableExt.stackTraceToString(e));
        }
        // Only a non-empty token that differs from the stored one replaces it.
        if (!TextUtils.isEmpty(token) && !token.equals(BulletinSdk.token)) {
            BulletinSdk.token = token;
        }
    }

}
