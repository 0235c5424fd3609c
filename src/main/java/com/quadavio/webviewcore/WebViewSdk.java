/*
 * Keeps process-wide SDK state in static fields and brings up the SDK's subsystems. Callers must
 * supply the context through setContext and the env and region through setupGlobalConfig before
 * initSync; otherwise initSync returns -1. A successful initSync initialises event logging, assets
 * config, locale and font download once, then sets isInit. setLanguage works before or after init,
 * and callbackNativeBridge packs a result code into JSON for a native callback.
 */
package com.quadavio.webviewcore;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.quadavio.nativebridge.HGNativeCallback;
import com.quadavio.webviewcore.bean.WebViewConfig;
import com.quadavio.webviewcore.locale.FontDownloadManager;
import com.quadavio.webviewcore.locale.LocaleManager;
import com.quadavio.nativebridge.utils.ULog;
import com.quadavio.webviewcore.utils.EventLogManager;
import com.quadavio.nativebridge.utils.ActivityCompat;
import com.quadavio.webviewcore.utils.ThrowableExt;
import com.quadavio.webviewcore.webviewapp.IPreloadCallback;
import com.quadavio.webviewcore.webviewapp.PreloadManager;

import org.json.JSONObject;

public class WebViewSdk {
    private static Context mApplication;         // 注入的 android context
    private static String mRegion;               // 注入的 region
    private static String mEnv;                  // 注入的 env
    /**
     * Starts empty, so initSync can tell whether setLanguage ran before it and pick a default
     * language only when it did not.
     */
    private static String mLan = "";
    public static boolean isInit = false;

    /**
     * Holder idiom: INSTANCE is created on the first getInstance call, and JVM class
     * initialisation makes that creation happen once; the instance has no fields of its own
     * because all state is static.
     */
    private static class SingletonHolder {
        private static final WebViewSdk INSTANCE = new WebViewSdk();
    }

    public static WebViewSdk getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public static String getEnv() {
        return mEnv;
    }

    public static String getLan() {
        return mLan;
    }

    public static Context getApplication() {
        return mApplication;
    }

    public static void setContext(Context context) {
        // Keeps the application context rather than the given one; a null argument throws
        // NullPointerException here.
        mApplication = context.getApplicationContext();
    }

    public static String getRegion() {
        return mRegion;
    }

    public static int initSync() {
        // Repeat calls after success return 0 without initialising anything again.
        if (isInit) {
            return 0;
        }

        if (TextUtils.isEmpty(mRegion) || TextUtils.isEmpty(mEnv) || mApplication == null) {
            ULog.e("init param invalid");
            return -1;
        }

        EventLogManager.init(mApplication);
        WebViewConfig.readConfigFromAssets(mApplication);
        LocaleManager.getInstance().init(mApplication);
        // Example: region "cn" with no language set gives "zh-cn"; any other region, such as "us",
        // gives "en-us".
        if (TextUtils.isEmpty(mLan)) {
            if ("cn".equals(mRegion)) {
                LocaleManager.getInstance().initLanguage(mApplication, "zh-cn");
            } else {
                LocaleManager.getInstance().initLanguage(mApplication, "en-us");
            }
        }
        FontDownloadManager.init();
        FontDownloadManager.startDownloadFont();
        // Set only after every step has run, so an exception in an earlier step leaves isInit
        // false and a later call retries the whole sequence.
        isInit = true;
        ULog.d("init success");

        return 0;
    }

    public static void setLanguage(String lan) {
        mLan = lan;
        LocaleManager.getInstance().setNewLanguage(lan);
        // Before init the download is not started here, because initSync starts it itself.
        if (isInit) {
            FontDownloadManager.startDownloadFont();
        }
    }

    public static void setupGlobalConfig(String env, JSONObject config, JSONObject extra) {
        mEnv = env;
        try {
            // optString returns an empty string when "region" is absent, which makes initSync
            // fail; a null config throws and is caught here, but mEnv has already been assigned.
            mRegion = config.optString("region");
        } catch (Exception e) {
            ULog.e("setupGlobalConfig exception: " + ThrowableExt.stackTraceToString(e));
        }
    }

    public static void preload(Activity activity, String url, IPreloadCallback callback) {
        PreloadManager.preload(activity, url, callback);
    }

    /**
     * With no current activity, this returns silently and the callback is never invoked.
     */
    public static void preload(String url, IPreloadCallback callback) {
        Activity activity = ActivityCompat.getCurrentActivity();
        if (activity == null) {
            return;
        }
        preload(activity, url, callback);
    }

    /**
     * Example: code 1, errorCode 5 and msg "x" give {"code":1,"errorCode":5,"msg":"x"}; a null
     * errorCode or msg is left out, and exceptions are logged, not rethrown.
     */
    public static void callbackNativeBridge(HGNativeCallback callback, int code, Integer errorCode, String msg) {
        if (null == callback) {
            ULog.e("callback is null");
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("code", code);
            if (errorCode != null) {
                json.put("errorCode", errorCode);
            }
            if (msg != null) {
                json.put("msg", msg);
            }
            ULog.d("callback native bridge: " + json);
            callback.onResult(json.toString());
        } catch (Exception e) {
            ULog.e("callbackNativeBridge exception: " + ThrowableExt.stackTraceToString(e));
        }
    }

}
