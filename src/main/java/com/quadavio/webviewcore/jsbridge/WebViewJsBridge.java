/*
 * Keeps a map from names to JsMethods. Page calls arrive through callNative and are posted to
 * mainHandler. There the method is looked up, the page address is checked when needed, and the
 * method receives a JsMethodParam tied to the engine. destroy empties the map, drops pending posts
 * and releases the engine.
 */
package com.quadavio.webviewcore.jsbridge;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.quadavio.nativebridge.utils.ULog;
import com.quadavio.webviewcore.bean.WebViewConfig;
import com.quadavio.webviewcore.engine.WebViewEngine;
import com.quadavio.webviewcore.utils.FormatUtils;

import java.util.HashMap;

/**
 * Exposed to pages as __JSBridge__: __JSBridge__.callNative(method, data, callbackId) runs the
 * registered method on the main thread; it answers through window[callbackId](answer). With
 * needSafeInterface only pages whose top domain is in the mini web view's whitelist are answered.
 */
public class WebViewJsBridge {

    public interface JsMethod {
        void call(JsMethodParam param);
    }

    private WebViewEngine engine;
    private final boolean needSafeInterface;
    private final HashMap<String, JsMethod> jsMethodMap = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public WebViewJsBridge(WebViewEngine engine, boolean needSafeInterface) {
        this.engine = engine;
        this.needSafeInterface = needSafeInterface;
    }

    /**
     * JavascriptInterface calls do not arrive on the main thread, so map and engine access is
     * deferred to mainHandler. Calls arriving after destroy find engine null and are only logged.
     */
    @JavascriptInterface
    public void callNative(final String method, final String data, final String callbackId) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                JsMethod jsMethod = jsMethodMap.get(method);
                if (engine == null || jsMethod == null) {
                    ULog.e("js method not registered: " + method);
                    return;
                }
                String url = engine.getWebView().getUrl();
                // getUrl is read when the task runs, not when the page called. A page that
                // navigated in between is therefore checked against its new address.
                if (needSafeInterface && !WebViewConfig.getMiniWebViewConfig().whiteList.contains(FormatUtils.getTopDomain(url))) {
                    ULog.e("js method " + method + " refused for " + url);
                    return;
                }
                jsMethod.call(new JsMethodParam(data, new JsMethodParam.JsCallback(engine, callbackId)));
            }
        });
    }

    /**
     * A later registration under the same name replaces the earlier one; registerJsMethods does
     * the same for each entry of its map.
     */
    public void registerJsMethod(String name, JsMethod method) {
        jsMethodMap.put(name, method);
    }

    public void registerJsMethods(HashMap<String, JsMethod> methods) {
        jsMethodMap.putAll(methods);
    }

    public void destroy() {
        jsMethodMap.clear();
        mainHandler.removeCallbacksAndMessages(null);
        engine = null;
    }
}
