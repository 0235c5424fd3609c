/*
 * Wraps the web page of one portal target in a WebViewApp and relays its lifecycle to
 * WebPortalSdk, the event log and the native caller. The constructor only wires up the listener.
 * The page appears when openWebPortal is called, and the four js methods are registered once the
 * view has been created. Close, launch failure and page load error each first tell WebPortalSdk
 * that this wrapper closed, then report a code through the native callback and track an event. The
 * js handlers read a "url" from a JSON string and send it to the game, a mini web view or the
 * system browser, while share runs the share SDK and returns its outcome to the page's js
 * callback.
 */
package com.quadavio.webportal;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.quadavio.nativebridge.HGNativeCallback;
import com.quadavio.platform.sharesdk.HGShare;
import com.quadavio.platform.sharesdk.HGShareApiCallback;
import com.quadavio.platform.sharesdk.HGShareInitCallback;
import com.quadavio.platform.sharesdk.contacts.HGShareData;
import com.quadavio.webportal.utils.FormatUtils;
import com.quadavio.webportal.utils.JsonUtils;
import com.quadavio.webviewcore.WebViewSdk;
import com.quadavio.webviewcore.bean.ExitCode;
import com.quadavio.webviewcore.bean.WebViewAppExitDetail;
import com.quadavio.webviewcore.jsbridge.JsMethodParam;
import com.quadavio.nativebridge.utils.ULog;
import com.quadavio.webviewcore.miniwebview.MiniWebView;
import com.quadavio.webviewcore.utils.ThrowableExt;
import com.quadavio.webviewcore.webviewapp.WebViewApp;
import com.quadavio.webviewcore.webviewapp.WebViewAppEventListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Wraps a WebViewApp and registers the web portal's js methods on it.
 */
public class WebPortalWebViewAppWrapper {
    /**
     * Assigned once in the constructor; the share handler uses it to reach the view's context.
     */
    private WebViewApp webViewApp;
    /**
     * Target name from the portal config, sent as the "target" dimension of the close and launch
     * events below.
     */
    private String targetName;

    /**
     * callback receives CLOSE on a normal close, or ERROR with an error code on failure; a
     * successful load sends nothing to it.
     */
    public WebPortalWebViewAppWrapper(String targetName, String url, HGNativeCallback callback) {
        this.targetName = targetName;
        this.webViewApp = new WebViewApp(url, null, new WebViewAppEventListener() {
            @Override
            public void onOpen() {

            }

            @Override
            public void onClose() {
                // The SDK is told about the close first, here and in both failure handlers below.
                WebPortalSdk.getInstance().notifyWebAppClose(WebPortalWebViewAppWrapper.this);
                HashMap<String, Object> dimensions = new HashMap<>();
                dimensions.put("target", targetName);
                WebPortalEventLogManager.track("sdk_close", dimensions);
                WebViewSdk.callbackNativeBridge(callback, WebPortalConstants.OpenPortalCode.CLOSE, null, null);
            }

            @Override
            public void onOpenFailed() {
                WebPortalSdk.getInstance().notifyWebAppClose(WebPortalWebViewAppWrapper.this);
                // A failure inside the web view layer is reported as INTERNAL_ERROR, both to the
                // native caller and in the sdk_launch_failed event.
                WebViewSdk.callbackNativeBridge(callback, WebPortalConstants.OpenPortalCode.ERROR, WebPortalConstants.OpenPortalErrorCode.INTERNAL_ERROR, null);
                HashMap<String, Object> dimensions = new HashMap<>();
                dimensions.put("error_code", WebPortalConstants.OpenPortalErrorCode.INTERNAL_ERROR);
                dimensions.put("error_message", "sdk internal error");
                dimensions.put("target", targetName);
                WebPortalEventLogManager.track("sdk_launch_failed", dimensions);
            }

            @Override
            public void onPageLoadError(WebViewAppExitDetail detail) {
                WebPortalSdk.getInstance().notifyWebAppClose(WebPortalWebViewAppWrapper.this);
                // Only ExitCode.ERROR maps to PAGE_ERROR; every other exit code is reported as
                // PAGE_TIMEOUT. The web view's own error code and detail go into the event only,
                // not to the native callback.
                int errorCode = (detail.exitCode == ExitCode.ERROR)
                        ? WebPortalConstants.OpenPortalErrorCode.PAGE_ERROR
                        : WebPortalConstants.OpenPortalErrorCode.PAGE_TIMEOUT;
                WebViewSdk.callbackNativeBridge(callback, WebPortalConstants.OpenPortalCode.ERROR, errorCode, null);
                HashMap<String, Object> dimensions = new HashMap<>();
                dimensions.put("error_code", errorCode);
                dimensions.put("sys_error_code", detail.errorCode);
                dimensions.put("error_message", detail.errorDetail);
                dimensions.put("target", targetName);
                WebPortalEventLogManager.track("sdk_launch_failed", dimensions);
            }

            @Override
            public void onViewCreated() {
                // The js names on the left are what page scripts call, and each is bound to a
                // handler of this wrapper. Registration waits until the view exists.
                WebPortalWebViewAppWrapper.this.webViewApp.registerJsMethod("openGameScheme", WebPortalWebViewAppWrapper.this::jumpGameFeature);
                WebPortalWebViewAppWrapper.this.webViewApp.registerJsMethod("openExternalBrowser", WebPortalWebViewAppWrapper.this::jumpSystemBrowser);
                WebPortalWebViewAppWrapper.this.webViewApp.registerJsMethod("openMiniWebView", WebPortalWebViewAppWrapper.this::jumpMiniWebView);
                WebPortalWebViewAppWrapper.this.webViewApp.registerJsMethod("share", WebPortalWebViewAppWrapper.this::share);
            }

            @Override
            public void onSchemeJump(String url) {
                // A scheme jump reported by the web view takes the same route as openGameScheme
                // called from js.
                WebPortalSdk.getInstance().notifySchemeJump(url);
            }

            @Override
            public void onPageLoadFinished() {
                HashMap<String, Object> dimensions = new HashMap<>();
                dimensions.put("target", targetName);
                // Success is only logged here; it is not passed to the native callback.
                WebPortalEventLogManager.track("sdk_launch_success", dimensions);
            }
        });
    }

    public void openWebPortal() {
        if (this.webViewApp != null) {
            this.webViewApp.show();
        }
    }

    public void openWebPortal(Activity activity) {
        if (this.webViewApp != null) {
            this.webViewApp.show(activity);
        }
    }

    /**
     * Does not notify WebPortalSdk or the native callback itself; those calls are made in the
     * listener's onClose.
     */
    public void closeWebPortal() {
        if (this.webViewApp != null) {
            this.webViewApp.close();
        }
    }

    /**
     * js侧接口 跳转游戏内功能
     **/
    public void jumpGameFeature(JsMethodParam param) {
        ULog.d("jsBridge: jumpGameFeature(): " + param);
        try {
            // param.data must be a JSON object string with a "url" key. Bad JSON or a missing key
            // throws, and the catch only logs it, so the page gets no reply.
            JSONObject data = new JSONObject(param.data);
            String url = data.getString("url");
            // An empty url is skipped silently: no event and no jump.
            if (!TextUtils.isEmpty(url)) {
                HashMap<String, Object> dimensions = new HashMap<>();
                dimensions.put("link_type", "game_scheme");
                dimensions.put("target_url", url);
                WebPortalEventLogManager.track("link_click", dimensions);
                WebPortalSdk.getInstance().notifySchemeJump(url);
            }
        } catch (Exception e) {
            ULog.e("jumpGameFeature exception: " + ThrowableExt.stackTraceToString(e));
        }
    }

    /**
     * js侧接口 拉起小窗
     **/
    public void jumpMiniWebView(JsMethodParam param) {
        ULog.d("jsBridge: jumpMiniWebView(): " + param);
        try {
            // Same input rule as jumpGameFeature, but the URL opens in a mini web view.
            JSONObject data = new JSONObject(param.data);
            String url = data.getString("url");
            if (!TextUtils.isEmpty(url)) {
                HashMap<String, Object> dimensions = new HashMap<>();
                dimensions.put("link_type", "mini_webview");
                dimensions.put("target_url", url);
                WebPortalEventLogManager.track("link_click", dimensions);
                MiniWebView.openForUnity(url, null, null);
            }
        } catch (Exception e) {
            ULog.e("jumpMiniWebView exception: " + ThrowableExt.stackTraceToString(e));
        }
    }

    /**
     * js侧接口 拉起系统浏览器
     **/
    public void jumpSystemBrowser(JsMethodParam param) {
        ULog.d("jsBridge: jumpSystemBrowser(): " + param);
        try {
            JSONObject data = new JSONObject(param.data);
            String url = data.getString("url");
            if (!TextUtils.isEmpty(url)) {
                HashMap<String, Object> dimensions = new HashMap<>();
                dimensions.put("link_type", "external");
                dimensions.put("target_url", url);
                WebPortalEventLogManager.track("link_click", dimensions);
                // Clearing the component and selector leaves only the VIEW action, the BROWSABLE
                // category and the URL for Android to pick the activity. NEW_TASK is required
                // because the activity is started from the Application context, not from an
                // Activity.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // If no app handles the URL, startActivity throws and the catch below logs the
                // error.
                WebPortalSdk.application.startActivity(intent);
            }
        } catch (Exception e) {
            ULog.e("jumpSystemBrowser exception: " + ThrowableExt.stackTraceToString(e));
        }
    }

    /**
     * js侧 share接口 调用分享功能
     *
     * @param param 参数 {channel:num, image:string, title:string, content:string, customData:%data%}
     */
    public void share(JsMethodParam param) {
        ULog.d("jsBridge: share(): " + param);

        try {
            // Example payload: {"channel":2,"title":"Hi","image":"<base64>"}. channel is required
            // and throws if it is missing; the other keys become "" when absent.
            JSONObject data = new JSONObject(param.data);
            int channel = data.getInt("channel");
            String imageString = data.optString("image");
            String title = data.optString("title");
            String content = data.optString("content");
            String customDataStr = data.optString("customData");

            byte[] imageData = null;
            // An empty image or customData string leaves that field null in the share data.
            if (!imageString.isEmpty()) {
                imageData = FormatUtils.safeBase64Decode(imageString);
                ULog.d("byte length: " + imageData.length);
            }

            Map<String, Object> customData = null;
            if (!customDataStr.isEmpty()) {
                // customData must itself be a JSON object string; it is turned into a map for the
                // share SDK.
                customData = JsonUtils.jsonToMap(customDataStr);
                ULog.d("customData: "+ customData.toString());
            }

            if (this.webViewApp != null) {
                HGShareData shareData = new HGShareData();
                shareData.setTitle(title);
                shareData.setDesc(content);
                shareData.setCustomData(customData);
                shareData.setImgData(imageData);
                // The share SDK is initialized on every share call with WebPortalSdk.env. The
                // share then runs inside the init callback whatever code init returns, because
                // that code is only logged.
                HGShare.getInstance().initSDKV2(this.webViewApp.getContext(), WebPortalSdk.env, new HGShareInitCallback() {
                    @Override
                    public void result(int code) {
                        ULog.d("jsBridge: share() share sdk init callback: " + code);
                        HGShare.getInstance().shareImgWithApi(WebPortalWebViewAppWrapper.this.webViewApp.getContext(), channel, shareData, new HGShareApiCallback() {
                            @Override
                            public void result(int code, int statusCode) {
                                try {
                                    // The page receives {"status": code, "errorCode": statusCode}
                                    // as a JSON string; a call made without a js callback gets no
                                    // result.
                                    JSONObject result = new JSONObject();
                                    result.put("status", code);
                                    // errorCode is the share channel's own error code.
                                    result.put("errorCode", statusCode);

                                    ULog.d("jsBridge: share() callback: " + result);
                                    if (param.callback != null) {
                                        param.callback.notifyJsCallback(result.toString());
                                    }
                                } catch (Exception e) {
                                    ULog.e("jsBridge: share() callback exception: " + ThrowableExt.stackTraceToString(e));
                                }
                            }
                        });
                    }
                });
            }
        } catch (Throwable t) {
            // Throwable is caught, not just Exception, so any error while parsing or starting the
            // share is logged inside this handler.
            ULog.e("share exception: " + ThrowableExt.stackTraceToString(t));
        }
    }
}
