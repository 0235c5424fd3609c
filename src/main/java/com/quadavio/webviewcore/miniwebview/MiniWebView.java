/*
 * Opens a web page in a separate container activity and tracks whether one is already showing.
 * open checks its preconditions and keeps the JavaScript method map and event listener in static
 * state. It then picks a portrait, landscape or sensor activity from the orientation, passes the
 * config as intent extras and starts that activity. The activity's onDestroy callback clears the
 * open flag and the map. openForUnity wraps open for callers that have only a URL, a JSON config
 * string and a native callback.
 */
package com.quadavio.webviewcore.miniwebview;

import android.app.Activity;
import android.content.Intent;

import com.quadavio.nativebridge.HGNativeCallback;
import com.quadavio.webviewcore.Constants;
import com.quadavio.webviewcore.R;
import com.quadavio.webviewcore.WebViewSdk;
import com.quadavio.webviewcore.bean.MiniWebViewExtraConfig;
import com.quadavio.webviewcore.bean.MiniWebViewLoadFailedDetail;
import com.quadavio.webviewcore.bean.WebViewConfig;
import com.quadavio.webviewcore.engine.WebViewLifeCycleListener;
import com.quadavio.webviewcore.jsbridge.WebViewJsBridge;
import com.quadavio.nativebridge.utils.ULog;
import com.quadavio.webviewcore.utils.EventLogManager;
import com.quadavio.nativebridge.utils.ActivityCompat;

import java.util.HashMap;

public class MiniWebView {
    /**
     * Set true after the activity is started and reset to false only by the lifecycle listener's
     * onDestroy; while it is true, every further open call fails.
     */
    public static boolean isOpen = false;
    /**
     * Holds the map object taken from extraConfig by reference, so the clear on destroy also
     * empties the caller's map.
     */
    public static HashMap<String, WebViewJsBridge.JsMethod> currJsMethodMap = new HashMap<>();

    public static void close() {
        MiniWebViewActivity.close();
    }

    public static void open(Activity context, String url, WebViewConfig.MiniWebViewConfig config, MiniWebViewExtraConfig extraConfig, MiniWebViewEventListener listener) {
        // 上报 打开 事件
        final HashMap<String,Object> params = new HashMap<>();
        params.put("url", url);
        params.put("type","mini");
        // The open event is tracked before any check, so it is logged even when the open then
        // fails.
        EventLogManager.track("mini_wv_open",params);
        if(!WebViewSdk.isInit) {
            ULog.e("open():webview core not init");
            if(listener != null) {
                listener.onOpenFailed("webview core not init");
            }
            return;
        }
        if(isOpen) {
            ULog.e("open():MiniWebView is opening");
            if(listener != null) {
                listener.onOpenFailed("MiniWebView is opening");
            }
            return;
        }
        if (context == null) {
            ULog.e("open():context is null!");
            if(listener != null) {
                listener.onOpenFailed("context is null");
            }
            return;
        }
        // Without extraConfig the map from an earlier open is kept, and that map is empty once its
        // activity has been destroyed.
        if(extraConfig != null) {
            currJsMethodMap = extraConfig.jsMethodMap;
        }
        if(listener != null) {
            registerMiniWebViewEventListener(listener);
        }
        // 处理屏幕方向，未传配置时使用全局默认值
        int orientation = WebViewConfig.getMiniWebViewConfig().orientation;
        if(config != null) {
            orientation = config.orientation;
        }
        // 创建容器activity实例
        Class<?> activityClass;
        switch (orientation) {
            case Constants.ScreenOrientation.PORTRAIT:
                activityClass = PortraitMiniWebViewActivity.class;;
                break;
            case Constants.ScreenOrientation.LANDSCAPE:
                activityClass = LandscapeMiniWebViewActivity.class;;
                break;
            default:
                activityClass = SensorMiniWebViewActivity.class;;
        }
        // 创建跳转的Intent
        Intent intent = new Intent(context, activityClass);
        // 传递数据
        if(config != null) {
            // Extras are set only when a config is given; otherwise the activity receives just the
            // URL.
            intent.putExtra("orientation", config.orientation);
            intent.putExtra("theme_mode", config.themeMode);
            intent.putExtra("animation", config.enterAnimation);
            intent.putExtra("title_bar", config.isTitleBarVisible);
        }
        // 传URL
        intent.putExtra("url", url);
        // 启动Activity
        context.startActivity(intent);
        // overridePendingTransition must follow startActivity to affect that transition; an
        // enterAnimation other than 1 or 0 keeps the system default.
        if(config != null) {
            // 处理enter
            switch (config.enterAnimation) {
                case 1: // 进入动画
                    context.overridePendingTransition(R.anim.hg_wv_activity_enter, R.anim.hg_wv_activity_fake);
                    break;
                // 无动画
                case 0:
                    context.overridePendingTransition(0, 0); //无过渡动画
                    break;
            }
        }
        // 设置标志位
        isOpen = true;
        // Its onDestroy is the only place in this class that resets isOpen, so the next open can
        // succeed only after this activity is destroyed.
        MiniWebViewActivity.setLifeCycleListener(new WebViewLifeCycleListener() {
            @Override
            public void onDestroy() {
                isOpen = false;
                currJsMethodMap.clear();
            }
        });
    }

    public static void openForUnity(String url, String config, HGNativeCallback callback) {
        // A null current activity makes open fail with the context-is-null reason, unless an
        // earlier check has already failed.
        Activity activity = ActivityCompat.getCurrentActivity();
        ULog.d("[openForUnity] url:"+url+", config:"+config);
        // No extra config is passed, so the JavaScript method map is not replaced here.
        open(activity, url, WebViewConfig.MiniWebViewConfig.readFromJson(config), null, new MiniWebViewEventListener() {
            @Override
            public void onOpenFailed(String reason) {
                // Open failures go to the native side and are also tracked as a separate event, on
                // top of the open event that open already tracked.
                WebViewSdk.callbackNativeBridge(callback, Constants.MiniWebCallbackCode.MINI_WEB_OPEN_FAIL, null, reason);
                final HashMap<String,Object> params = new HashMap<>();
                params.put("url", url);
                params.put("reason",reason);
                params.put("type","mini");
                EventLogManager.track("mini_wv_open_failed",params);
            }

            @Override
            public void onLoadSuccess() {
            }

            @Override
            public void onLoadFailed(MiniWebViewLoadFailedDetail detail) {
            }

            @Override
            public void onClose() {
                WebViewSdk.callbackNativeBridge(callback, Constants.MiniWebCallbackCode.MINI_WEB_CLOSE, null, null);
            }
        });
    }

    /**
     * open calls this only for a non-null listener, so passing null leaves the activity's listener
     * untouched by this call.
     */
    private static void registerMiniWebViewEventListener(MiniWebViewEventListener listener) {
        MiniWebViewActivity.setEventListener(listener);
    }
}
