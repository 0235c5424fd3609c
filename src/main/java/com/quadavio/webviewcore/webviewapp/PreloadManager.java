/*
 * Loads queued URLs one after another in a single hidden WebViewEngine. preload() queues a URL and
 * its callback on the main thread and starts loading if idle. wakeUpPreload() polls the next URL,
 * creating the engine on first use. The listener's finish, error and timeout callbacks report to
 * that URL's callback and call wakeUpPreload() again. When the queue drains, the engine is cleaned
 * and dropped. All state is static and shared by every caller.
 */
package com.quadavio.webviewcore.webviewapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.quadavio.webviewcore.engine.WebViewEngine;
import com.quadavio.webviewcore.engine.WebViewEngineEventListener;
import com.quadavio.nativebridge.utils.ULog;
import com.quadavio.webviewcore.utils.EventLogManager;
import com.quadavio.webviewcore.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class PreloadManager {

    //WebView实例
    private static WebViewEngine webView;
    //预加载队列
    private static ConcurrentLinkedQueue<String> preloadQueue = new ConcurrentLinkedQueue<String>();
    //加载监听回调
    private static HashMap<String, IPreloadCallback> preloadListenerMap = new HashMap<String, IPreloadCallback>();
    //已预加载列表（缓存）
    public static ArrayList<String> preloadedList = new ArrayList<String>();
    //当前是否正在预加载
    private static boolean isLoading = false;
    //当前预加载URL
    private static String currPreloadUrl = "";

    /**
     * Results are keyed by currPreloadUrl rather than the url argument, so each one matches the
     * URL that was polled from the queue.
     */
    private static WebViewEngineEventListener webViewListener = new WebViewEngineEventListener() {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            ULog.d("preload onPageStarted: " + url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            ULog.d("preload onPageFinished: " + url);

            // Every finish appends, so a URL preloaded twice appears twice in the list.
            preloadedList.add(currPreloadUrl);
            IPreloadCallback callback = preloadListenerMap.get(currPreloadUrl);
            if (callback != null) {
                callback.onPreloadFinished(currPreloadUrl);
                // Removing the callback after it fires means each callback is told of at most one
                // outcome.
                preloadListenerMap.remove(currPreloadUrl);
            }

            //上报埋点
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("url", currPreloadUrl);
            EventLogManager.track("preload_wv_done", params);

            // A null context works here because the engine exists while a load is running.
            wakeUpPreload(null);
        }

        @Override
        public void onPageError(WebView view, int errorCode, String description) {
            ULog.d("preload onPageError: " + description + ", errorCode: " + errorCode);
            IPreloadCallback callback = preloadListenerMap.get(currPreloadUrl);
            if (callback != null) {
                callback.onPreloadFailed(currPreloadUrl, errorCode);
                preloadListenerMap.remove(currPreloadUrl);
            }

            wakeUpPreload(null);
        }

        @Override
        public void onPageTimeout(WebView view, String url) {
            ULog.d("preload onPageTimeout: " + url);
            IPreloadCallback callback = preloadListenerMap.get(currPreloadUrl);
            if (callback != null) {
                //使用-8表示超时错误
                callback.onPreloadFailed(currPreloadUrl, -8);
                preloadListenerMap.remove(currPreloadUrl);
            }
            wakeUpPreload(null);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            return false;
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            return false;
        }

        @Override
        public void onReceivedTitle(WebView view, String webTitle) {
            ULog.d("preload onReceivedTitle: " + webTitle);
        }
    };

    public static boolean isUrlPreloaded(String url) {
        // Exact string match, so the same page under a different URL string does not count.
        return preloadedList.contains(url);
    }

    //对应页面显示了，移除预加载监听回调
    public static void notifyUrlDisplay(String url) {
        // A queued URL is dropped before loading; if it is the one loading now, its result is no
        // longer reported.
        preloadQueue.remove(url);
        preloadListenerMap.remove(url);
    }

    public static void preload(final Context context, final String url, final IPreloadCallback callback) {

        // The queue checks, the map update and the start of loading run on the main thread.
        ThreadUtils.postOnUi(new Runnable() {
            @Override
            public void run() {
                // A URL already waiting is ignored, and its new callback is not registered.
                if (preloadQueue.contains(url)) {
                    ULog.i(url + " has exist in preload queue");
                    return;
                }
                if (TextUtils.isEmpty(url)) {
                    ULog.i("preload url is empty");
                    return;
                }
                preloadQueue.offer(url);
                //添加预加载回调监听
                preloadListenerMap.put(url, callback);
                // While a load is running, the new URL waits until the listener's next
                // wakeUpPreload() call.
                if (isLoading == false) {
                    wakeUpPreload(context);
                }
            }
        });
    }

    private static void wakeUpPreload(Context context) {

        if (null == webView) {
            // The engine is built with the context passed to the preload() call that finds no
            // engine.
            webView = new WebViewEngine(context, false, false);
            webView.putExtraData("type", "preload");
            webView.setEventListener(webViewListener);

        }

        if (preloadQueue.isEmpty() == false) {
            isLoading = true;
            // Loading begins only after the callback is told it started.
            currPreloadUrl = preloadQueue.poll();

            IPreloadCallback callback = preloadListenerMap.get(currPreloadUrl);
            if (callback != null) {
                callback.onPreloadStarted(currPreloadUrl);
            }

            webView.loadUrl(currPreloadUrl);

            //上报埋点
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("url", currPreloadUrl);
            EventLogManager.track("preload_wv_start", params);

        } else {

            ULog.d("preload all finish");

            // When the queue drains, the engine is released; the next preload() builds a new one.
            webView.clean();
            webView = null;
            isLoading = false;
        }
    }
}
