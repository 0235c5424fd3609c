/*
 * Wraps a WebViewAppFragment for one URL. It builds the fragment with the URL and loading style as
 * arguments and hands it the event listener. Later calls for show, refresh, JS methods and toasts
 * are forwarded to it. Once the fragment reports its destruction, the field is nulled so those
 * calls do nothing. The first show() after the class loads starts the local HTTP server.
 */
package com.quadavio.webviewcore.webviewapp;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.quadavio.webviewcore.bean.WebViewConfig;
import com.quadavio.webviewcore.engine.WebViewLifeCycleListener;
import com.quadavio.webviewcore.jsbridge.WebViewJsBridge;
import com.quadavio.nativebridge.utils.ULog;
import com.quadavio.nativebridge.utils.ActivityCompat;

public class WebViewApp {

    private String targetUrl;
    private WebViewAppEventListener eventListener;

    private WebViewAppFragment fragment;

    /**
     * Static, so the server start runs once for all instances, not once per app.
     */
    private static boolean isFirstStart = true;

    public WebViewApp(final String targetUrl, WebViewConfig.WebViewAppConfig config, WebViewAppEventListener eventListener) {

        this.targetUrl = targetUrl;
        this.eventListener = eventListener;

        this.fragment = new WebViewAppFragment();

        //init url
        Bundle bundle = new Bundle();
        bundle.putString("url", targetUrl);
        if (null != config) {
            // Without a config, no loading style is put into the arguments.
            bundle.putInt("loading_style", config.loadingStyle);
        }
        this.fragment.setArguments(bundle);

        //set event listener
        this.fragment.setEventListener(eventListener);

        //set life cycle
        this.fragment.setLifeCycleListener(new WebViewLifeCycleListener() {
            @Override
            public void onDestroy() {
                // After destruction this instance cannot show again; a new WebViewApp is needed.
                fragment = null;
            }
        });
    }

    public void show(Activity activity) {

        // A null activity, as show() can receive from getCurrentActivity(), is reported through
        // onOpenFailed.
        if (activity == null) {
            ULog.e("show():context is null!");
            if (this.eventListener != null) {
                this.eventListener.onOpenFailed();
            }
            return;
        }

        //首次打开时开启本地http服务
        if (this.isFirstStart) {
            ULog.i("start local http server");
            this.isFirstStart = false;

            WebviewHttpServer.getInstance().startServer();
        }
        if (null != this.fragment) {
            this.fragment.show(activity.getFragmentManager(), "WebViewApp");
        }
    }

    public void show() {

        Activity activity = ActivityCompat.getCurrentActivity();
        this.show(activity);
    }

    public void close() {

        if (null != this.fragment) {
            // dismissAllowingStateLoss() still closes after the activity has saved its state,
            // instead of throwing.
            this.fragment.dismissAllowingStateLoss();
        }
    }

    public Context getContext() {

        if (null != fragment) {

            // Returns null while the fragment is not attached to an activity.
            return fragment.getActivity();
        }
        return null;
    }

    public void refresh(String targetUrl) {

        if (null == this.fragment) {
            return;
        }
        // An empty URL is ignored and the previous targetUrl is kept.
        if (TextUtils.isEmpty(targetUrl)) {
            return;
        }
        this.targetUrl = targetUrl;

        this.fragment.refresh(targetUrl);
    }

    public void registerJsMethod(String name, WebViewJsBridge.JsMethod method) {
        if (this.fragment != null) {
            this.fragment.registerJsMethod(name, method);
        }
    }


    public void showWebToast(String content,String urlPath) {
        if (fragment != null) {
            fragment.showWebToast(content,urlPath);
        }
    }


}
