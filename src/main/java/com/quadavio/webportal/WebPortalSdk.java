/*
 * Static entry point for the web portal. The host stores the context, global config, language,
 * server and token in shared static fields, then initSync validates them, loads the asset config
 * and starts logging, networking and preloading. Once hasInit is true, openWebPortal builds a
 * target URL through WebPortalConfigManager and opens one WebPortalWebViewAppWrapper at a time,
 * holding it in portalWebView until closeWebPortal or notifyWebAppClose clears it. Failures go to
 * the caller's HGNativeCallback and are also tracked as events. setLanguage, setServer, setToken
 * and the notify methods are reached through getInstance, but all the state they touch is static.
 */
package com.quadavio.webportal;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.quadavio.nativebridge.HGNativeCallback;
import com.quadavio.webportal.bean.WebPortalConfig;
import com.quadavio.webportal.bean.WebPortalMetadata;
import com.quadavio.webportal.bean.WebPortalRedDotState;
import com.quadavio.webportal.bean.WebPortalTarget;
import com.quadavio.webportal.request.NetWorkService;
import com.quadavio.webportal.request.RedDotRequestManager;
import com.quadavio.webviewcore.WebViewSdk;
import com.quadavio.nativebridge.utils.ULog;
import com.quadavio.webviewcore.utils.ThrowableExt;
import com.quadavio.webviewcore.webviewapp.IPreloadCallback;

import java.util.HashMap;

import org.json.JSONObject;

public class WebPortalSdk {
    /**
     * Set only by a successful initSync and never cleared. While it is false, open, query,
     * metadata and close calls fail or do nothing; once it is true, setupGlobalConfig ignores new
     * values.
     */
    public static boolean hasInit = false;
    /**
     * Application context stored by setContext; initSync needs it to read the asset config.
     */
    public static Context application;
    public static String env; // prod 为正式环境
    public static String region; // cn、sg
    /**
     * -1 marks the channel as unset for initSync. setupGlobalConfig stores -1 when the key is
     * missing, so initSync rejects it.
     */
    public static int channel = -1;
    public static String subChannel; // 子渠道号
    public static String language;
    public static String server;
    public static String token;
    /**
     * Non-null while a portal is open, and openWebPortal refuses a second open until it is
     * cleared.
     */
    private static WebPortalWebViewAppWrapper portalWebView;
    /**
     * Single listener for scheme jumps; registering again replaces the previous one.
     */
    private static HGNativeCallback eventListener;

    private WebPortalSdk() {
    }

    /**
     * Holder idiom: the class loader creates INSTANCE on the first getInstance call and only once.
     */
    private static class SingletonHolder {
        private static final WebPortalSdk INSTANCE = new WebPortalSdk();
    }

    public static WebPortalSdk getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 打开官网
     *
     * @param targetName 打开官网的具体目标，定义在webportalconfig.json中
     * @param params     json格式的字符串，用于替换入口url中的{key}占位
     * @param callback   可空参数，监听打开官网的结果，包括关闭、初始化异常、错误信息等，不需要可传null
     */
    public static void openWebPortal(Activity activity, String targetName, String params, HGNativeCallback callback) {
        ULog.i("openWebPortal: " + targetName);

        // SDK_LAUNCH is tracked before any check, so every call logs a launch, including calls
        // that then fail.
        HashMap<String, Object> values = new HashMap<>();
        values.put(WebPortalConstants.EventParamKey.TARGET, targetName);
        WebPortalEventLogManager.track(WebPortalConstants.EventName.SDK_LAUNCH, values);

        // check sdk is init
        if (!hasInit) {
            ULog.i("sdk not init");

            // Init is checked before the URL is built because generateTargetUrl reads the static
            // config, which is only guaranteed to be loaded after initSync.
            WebViewSdk.callbackNativeBridge(callback, WebPortalConstants.OpenPortalCode.ERROR, WebPortalConstants.OpenPortalErrorCode.INTERNAL_ERROR, null);

            HashMap<String, Object> errorValues = new HashMap<>();
            errorValues.put(WebPortalConstants.EventParamKey.ERROR_CODE, WebPortalConstants.OpenPortalErrorCode.INTERNAL_ERROR);
            errorValues.put(WebPortalConstants.EventParamKey.ERROR_MESSAGE, "sdk not init");
            errorValues.put(WebPortalConstants.EventParamKey.TARGET, targetName);
            WebPortalEventLogManager.track(WebPortalConstants.EventName.SDK_LAUNCH_FAIL, errorValues);
            return;
        }
        // check url is valid
        String url = WebPortalConfigManager.generateTargetUrl(targetName, params);
        // An empty URL means the config has no target named targetName.
        if (TextUtils.isEmpty(url)) {
            ULog.e("url is empty");

            WebViewSdk.callbackNativeBridge(callback, WebPortalConstants.OpenPortalCode.ERROR, WebPortalConstants.OpenPortalErrorCode.TYPE_ERROR, null);

            HashMap<String, Object> errorValues = new HashMap<>();
            errorValues.put(WebPortalConstants.EventParamKey.ERROR_CODE, WebPortalConstants.OpenPortalErrorCode.TYPE_ERROR);
            errorValues.put(WebPortalConstants.EventParamKey.ERROR_MESSAGE, "url is empty");
            errorValues.put(WebPortalConstants.EventParamKey.TARGET, targetName);
            WebPortalEventLogManager.track(WebPortalConstants.EventName.SDK_LAUNCH_FAIL, errorValues);
            return;
        }
        // webportal is opened
        if (portalWebView != null) {
            // Only one portal can be open at a time. A second open fails with INTERNAL_ERROR and
            // leaves the open portal untouched.
            ULog.e("webportal is opening");
            WebViewSdk.callbackNativeBridge(callback, WebPortalConstants.OpenPortalCode.ERROR, WebPortalConstants.OpenPortalErrorCode.INTERNAL_ERROR, null);
            HashMap<String, Object> errorValues = new HashMap<>();
            errorValues.put(WebPortalConstants.EventParamKey.ERROR_CODE, WebPortalConstants.OpenPortalErrorCode.INTERNAL_ERROR);
            errorValues.put(WebPortalConstants.EventParamKey.ERROR_MESSAGE, "webportal is opening");
            errorValues.put(WebPortalConstants.EventParamKey.TARGET, targetName);
            WebPortalEventLogManager.track(WebPortalConstants.EventName.SDK_LAUNCH_FAIL, errorValues);
            return;
        }

        // The wrapper is stored before it opens, so any later call sees a portal as open. With no
        // activity, the wrapper's own no-argument open is used.
        portalWebView = new WebPortalWebViewAppWrapper(targetName, url, callback);
        if (activity != null) {
            portalWebView.openWebPortal(activity);
        } else {
            portalWebView.openWebPortal();
        }
    }

    /**
     * Same as the four-argument form with a null activity.
     */
    public static void openWebPortal(String targetName, String params, HGNativeCallback callback) {
        openWebPortal(null, targetName, params, callback);
    }

    /**
     * 请求红点状态，对于单个界面来说，也不建议狂点请求，需要做限制
     *
     * @param target   请求的界面，不同界面可能指向同一个url
     * @param callback 请求完的回调
     */
    public static void queryRedDotState(String target, HGNativeCallback callback) {
        // Before init, the callback receives SDK_NOT_INIT immediately, with false as the state's
        // second value, and no request is made.
        if (!hasInit) {
            ULog.i("[queryRedDotState] sdk not init");
            if (callback != null) {
                WebPortalRedDotState redDotState = new WebPortalRedDotState(WebPortalConstants.RequestRedDotStateErrorCode.SDK_NOT_INIT, false);
                callback.onResult(redDotState.toJson());
            }
            return;
        }
        // A null callback does not stop the request; its result is then dropped.
        RedDotRequestManager.requestRedDotState(target, new RedDotRequestManager.IRedDotStateCallback() {
            @Override
            public void onResult(WebPortalRedDotState state) {
                if (callback != null) {
                    ULog.d("[queryRedDotState] callback: " + state.toJson());
                    callback.onResult(state.toJson());
                }
            }
        });
    }

    /**
     * 获取官网的配置信息，主要是针对于官网参数是否有效
     *
     * @param target 请求的界面，不同界面可能指向同一个url
     * @return 配置信息
     */
    public static String getMetadata(String target) {
        // Returns WebPortalMetadata JSON holding the code, the target's audioEnable flag and
        // whether the target has a non-empty redDotUrl. Before init, both flags are false.
        if (!hasInit) {
            ULog.i("[getMetadata] sdk not init");
            WebPortalMetadata metadata = new WebPortalMetadata(WebPortalConstants.GetMetadataErrorCode.SDK_NOT_INIT, false, false);
            return metadata.toJson();
        }
        WebPortalTarget config = WebPortalConfigManager.getTargetConfig(target);
        // An unknown target is reported as CONFIG_READ_ERROR.
        if (config == null) {
            WebPortalMetadata metadata = new WebPortalMetadata(WebPortalConstants.GetMetadataErrorCode.CONFIG_READ_ERROR, false, false);
            return metadata.toJson();
        } else {
            WebPortalMetadata metadata = new WebPortalMetadata(WebPortalConstants.GetMetadataErrorCode.SUCCESS,
                    config.audioEnable,
                    config.redDotUrl != null && !config.redDotUrl.isEmpty());
            return metadata.toJson();
        }
    }

    /**
     * 同步初始化，入参有效才能生效
     */
    public static int initSync() {
        // Once hasInit is true, later calls return 0 and redo nothing.
        if (!hasInit) {
            // The asset config is read again on every attempt that runs before init succeeds, so a
            // call made after setContext can succeed where an earlier call failed.
            if (application != null) {
                // readConfig
                WebPortalConfigManager.parseFromAsserts(application);
            }
            // check config is valid
            if (channel == -1
                    || subChannel == null
                    || env == null
                    || (application == null)
                    || WebPortalConfigManager.getConfig() == null) {
                // Reached when any required value is missing: a channel other than -1, a non-null
                // subChannel and env, a context, and a loaded config. Region, language, server and
                // token are optional. setupGlobalConfig stores optString's empty string for a
                // missing subChannel, so subChannel is null here only if setupGlobalConfig never
                // stored it.
                ULog.e("[init] sdk config invalid");
                String errorMsg = "sdk config invalid: channel: " + channel + ", subChannel: " + subChannel + ", env: " + env
                        + ", lanuage: " + language + ", context: " + application + ", config: " + WebPortalConfigManager.getConfig();
                HashMap<String, Object> values = new HashMap<>();
                values.put(WebPortalConstants.EventParamKey.ERROR_CODE, -1);
                values.put(WebPortalConstants.EventParamKey.ERROR_MESSAGE, errorMsg);
                WebPortalEventLogManager.track(WebPortalConstants.EventName.SDK_INIT_FAIL, values);
                // Returns -1 and leaves hasInit false, so the host can supply the missing values
                // and call again.
                return -1;
            }
            // The event logger is created only after validation passes, and track drops events
            // while the logger is null.
            hasInit = true;
            // init eventlog
            WebPortalEventLogManager.init(application);

            // init netService
            NetWorkService.getInstance().init();
            // just preload
            preloadPortal();

            // track params set and init success
            try {
                // The params event always includes channel and subChannel, and includes the
                // optional values only when they are non-empty. A failure here is logged and does
                // not stop init.
                JSONObject paramsObj = new JSONObject();
                paramsObj.put(WebPortalConstants.EventParamKey.CHANNEL, "" + channel);
                paramsObj.put(WebPortalConstants.EventParamKey.SUB_CHANNEL, subChannel);
                if (!TextUtils.isEmpty(language)) {
                    paramsObj.put(WebPortalConstants.WebPortalParamsKey.LANGUAGE, language);
                }
                if (!TextUtils.isEmpty(server)) {
                    paramsObj.put(WebPortalConstants.WebPortalParamsKey.SERVER, server);
                }
                if (!TextUtils.isEmpty(token)) {
                    paramsObj.put("token", token);
                }
                HashMap<String, Object> values = new HashMap<>();
                values.put(WebPortalConstants.EventParamKey.PARAMS, paramsObj.toString());
                WebPortalEventLogManager.track(WebPortalConstants.EventName.SDK_PARAMS_SET, values);
            } catch (Throwable throwable) {
                ULog.e("[init] track sdk params set error: " + ThrowableExt.stackTraceToString(throwable));
            }

            // Tracked last, after the logger, the network service and the preloads have started.
            WebPortalEventLogManager.track(WebPortalConstants.EventName.SDK_INIT_SUCCESS, new HashMap<>());
        }
        return 0;
    }

    /**
     * 只设置全局有效参数，参数是否有效需要等调用 initSync
     *
     * @param env         sdk当前的环境，prod 为正式环境
     * @param sdkConfig   sdk初始化配置
     * @param gameConfig  游戏配置，暂时不使用
     */
    public static void setupGlobalConfig(String env, JSONObject sdkConfig, JSONObject gameConfig) {
        ULog.d("[init] setupGlobalConfig env: " + env);
        // After init this call is ignored, so the values are fixed once initSync succeeds.
        if (hasInit) {
            return;
        }

        WebPortalSdk.env = env;
        try {
            // optString gives "" for a missing key, and optInt gives -1 for a missing or
            // non-numeric channel, which initSync then rejects. A null sdkConfig throws here; the
            // catch leaves region, channel and subChannel as they were, although env is already
            // stored.
            WebPortalSdk.region = sdkConfig.optString("region");
            WebPortalSdk.channel = sdkConfig.optInt("channel", -1);
            WebPortalSdk.subChannel = sdkConfig.optString("subChannel");
        } catch (Exception e) {
            ULog.e("setupGlobalConfig exception: " + ThrowableExt.stackTraceToString(e));
        }
    }

    /**
     * 设置Context，getApplicationContext
     * @param context
     */
    public static void setContext(Context context) {
        ULog.d("[init] setContext");
        // Stores the application context rather than the context passed in, so no Activity is held
        // once it ends.
        WebPortalSdk.application = context.getApplicationContext();
    }

    /**
     * 设置语言，空值或与当前相同时不更新
     * @param lang
     */
    public void setLanguage(String lang) {
        ULog.d("[init] setLanguage: " + lang);
        // The event is tracked with the raw value even when that value is empty or unchanged and
        // is therefore not stored.
        try {
            JSONObject paramsObj = new JSONObject();
            paramsObj.put(WebPortalConstants.WebPortalParamsKey.LANGUAGE, lang);
            HashMap<String, Object> values = new HashMap<>();
            values.put(WebPortalConstants.EventParamKey.PARAMS, paramsObj.toString());
            WebPortalEventLogManager.track(WebPortalConstants.EventName.SDK_PARAMS_SET, values);
        } catch (Throwable throwable) {
            ULog.e("[init] track sdk params set error: " + ThrowableExt.stackTraceToString(throwable));
        }
        // Empty input keeps the previous language, so this method cannot clear a language once it
        // is set.
        if (!TextUtils.isEmpty(lang) && !lang.equals(WebPortalSdk.language)) {
            WebPortalSdk.language = lang;
        }
    }

    /**
     * 设置server
     * @param server
     */
    public void setServer(String server) {
        ULog.d("[init] setServer: " + server);
        // As in setLanguage, the tracking happens before the value check.
        try {
            JSONObject paramsObj = new JSONObject();
            paramsObj.put(WebPortalConstants.WebPortalParamsKey.SERVER, server);
            HashMap<String, Object> values = new HashMap<>();
            values.put(WebPortalConstants.EventParamKey.PARAMS, paramsObj.toString());
            WebPortalEventLogManager.track(WebPortalConstants.EventName.SDK_PARAMS_SET, values);
        } catch (Throwable throwable) {
            ULog.e("[init] track sdk params set error: " + ThrowableExt.stackTraceToString(throwable));
        }
        // Empty input keeps the previous server; generateTargetUrl adds server only for targets
        // that list it.
        if (!TextUtils.isEmpty(server) && !server.equals(WebPortalSdk.server)) {
            WebPortalSdk.server = server;
        }
    }

    /**
     * 设置最新的token
     * @param token
     */
    public void setToken(String token) {
        ULog.d("[init] setToken");
        try {
            JSONObject paramsObj = new JSONObject();
            paramsObj.put("token", token);
            HashMap<String, Object> values = new HashMap<>();
            values.put(WebPortalConstants.EventParamKey.PARAMS, paramsObj.toString());
            WebPortalEventLogManager.track(WebPortalConstants.EventName.SDK_PARAMS_SET, values);
        } catch (Throwable throwable) {
            ULog.e("[init] track sdk params set error: " + ThrowableExt.stackTraceToString(throwable));
        }
        // Empty input never clears a stored token, and generateTargetUrl appends whatever token is
        // stored to every target URL.
        if (!TextUtils.isEmpty(token) && !token.equals(WebPortalSdk.token)) {
            WebPortalSdk.token = token;
        }
    }

    /**
     * Called only from initSync, after the config has been checked as non-null. It preloads the
     * raw entry URLs of targets marked needPreload, without filling placeholders or adding query
     * parameters, and its callbacks only log.
     */
    private static void preloadPortal() {
        WebPortalConfig config = WebPortalConfigManager.getConfig();
        for (WebPortalTarget target : config.targetList) {
            if (target.needPreload) {
                ULog.d("[init] preload: " + target.entry);
                WebViewSdk.preload(target.entry, new IPreloadCallback() {
                    @Override
                    public void onPreloadFinished(String s) {
                        ULog.d("[init] preload finished: " + s);
                    }

                    @Override
                    public void onPreloadFailed(String s, int i) {
                        ULog.e("[init] preload failed: " + i + ", url: " + s);
                    }

                    @Override
                    public void onPreloadStarted(String s) {
                        ULog.d("[init] preload start: " + s);
                    }
                });
            }
        }
    }

    public void notifySchemeJump(String url) {
        // Forwards the URL as {"url": ...} to the listener set by registerSchemeJumpListener; with
        // no listener registered, the jump is only logged.
        ULog.d("onSchemeJump: " + url);
        if (eventListener != null) {
            try {
                JSONObject paramsObj = new JSONObject();
                paramsObj.put("url", url);
                eventListener.onResult(paramsObj.toString());
            } catch (Exception e) {
                ULog.e("notifySchemeJump exception: " +ThrowableExt.stackTraceToString(e));
            }
        }
    }

    public static void closeWebPortal() {
        ULog.i("closeWebPortal");
        // Before init nothing can be open, because openWebPortal stores portalWebView only after
        // the init check.
        if (!hasInit) {
            ULog.i("sdk not init");
            return;
        }
        if (portalWebView != null) {
            portalWebView.closeWebPortal();
            // Cleared after closing so that a new openWebPortal is accepted.
            portalWebView = null;
        }
    }

    /**
     * Clears the open marker without calling closeWebPortal on the wrapper. A callback from a
     * wrapper that closeWebPortal already released leaves the marker alone.
     */
    public void notifyWebAppClose(WebPortalWebViewAppWrapper wrapper) {
        if (portalWebView == wrapper) {
            portalWebView = null;
        }
    }

    /**
     * 注册scheme跳转的监听
     * @param callback
     */
    public static void registerSchemeJumpListener(HGNativeCallback callback) {
        ULog.i("registerSchemeJumpListener");
        // Passing null unregisters the listener, because notifySchemeJump checks for null.
        eventListener = callback;
    }
}
