/*
 * Wraps one WebViewApp that shows a single bulletin type; BulletinSdk.openBulletin creates it with
 * the type name, its URL and the native callback. The listener given to WebViewApp forwards open
 * to the request manager. Open failure, page load error and close each free BulletinSdk's open
 * slot, answer the native callback and track an event. When the view is created, five JavaScript
 * methods are registered: they let the page sync and mark read state, jump to a game scheme, or
 * open the system browser or a mini web view. syncInfo and readBulletin do their cache work in a
 * background task through ThreadUtils.
 */
package com.quadavio.bulletin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.quadavio.bulletin.bean.Bulletin;
import com.quadavio.bulletin.bean.WebSyncInfoData;
import com.quadavio.bulletin.repo.BulletinCacheManager;
import com.quadavio.bulletin.request.BulletinRequestManager;
import com.quadavio.bulletin.utils.ThreadUtils;
import com.quadavio.nativebridge.HGNativeCallback;
import com.quadavio.webviewcore.WebViewSdk;
import com.quadavio.webviewcore.bean.ExitCode;
import com.quadavio.webviewcore.bean.WebViewAppExitDetail;
import com.quadavio.webviewcore.jsbridge.JsMethodParam;
import com.quadavio.nativebridge.utils.ULog;
import com.quadavio.webviewcore.miniwebview.MiniWebView;
import com.quadavio.webviewcore.utils.ThrowableExt;
import com.quadavio.webviewcore.webviewapp.WebViewApp;
import com.quadavio.webviewcore.webviewapp.WebViewAppEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** 公告 WebViewApp 的包装，供 BulletinSdk 使用 */
public class BulletinWebViewAppWrapper {

    /**
     * The type name exactly as passed to BulletinSdk.openBulletin; it is used as the event log
     * key.
     */
    private String typeName; // 对应公告类型名称
    /**
     * Numeric form of typeName, used for request, red-dot and cache calls.
     */
    private int type; // 对应公告类型
    private WebViewApp webViewApp;  // WebViewApp 入口

    /**
     * 构造函数
     *
     * @param type 公告类型名称
     */
    public BulletinWebViewAppWrapper(String type, String url, HGNativeCallback excuteCallback) {
        this.typeName = type;
        this.type = BulletinConfigManager.transTypeName2Type(type);
        // Captured because, inside the anonymous listener, this would refer to the listener.
        // notifyWebAppClose compares this exact wrapper with the one BulletinSdk holds.
        final BulletinWebViewAppWrapper selfInstance = this;
        webViewApp = new WebViewApp(url, null, new WebViewAppEventListener() {
            @Override
            public void onOpen() {
                BulletinRequestManager.getInstance().notifyBulletinOpen(selfInstance.type);
            }

            @Override
            public void onOpenFailed() {
                // The slot is freed before the native callback runs, so the host can call
                // openBulletin again from inside that callback.
                BulletinSdk.getInstance().notifyWebAppClose(selfInstance);
                WebViewSdk.callbackNativeBridge(excuteCallback, BulletinConstants.OpenBulletinCode.ERROR, BulletinConstants.OpenBulletinErrorCode.INTERNAL_ERROR, null);
                Map<String, Object> extraMap = new HashMap<>();
                extraMap.put("error_code", BulletinConstants.OpenBulletinErrorCode.INTERNAL_ERROR);
                extraMap.put("error_message", "sdk internal error");
                extraMap.put("url", url);
                BulletinEventLogManager.track("bulletin_open_failed",
                        typeName, extraMap);
            }

            @Override
            public void onPageLoadFinished() {
                Map<String, Object> extraMap = new HashMap<>();
                extraMap.put("url", url);
                BulletinEventLogManager.track("bulletin_open_success",
                        typeName, extraMap);
            }

            @Override
            public void onPageLoadError(WebViewAppExitDetail detail) {
                BulletinSdk.getInstance().notifyWebAppClose(selfInstance);
                BulletinRequestManager.getInstance().notifyBulletinClose();
                // Defaults to PAGE_TIMEOUT; only an exit code of ERROR is reported as PAGE_ERROR.
                // The raw system code and detail go only to the log.
                int errorCode = BulletinConstants.OpenBulletinErrorCode.PAGE_TIMEOUT;
                if (detail.exitCode == ExitCode.ERROR) {
                    errorCode = BulletinConstants.OpenBulletinErrorCode.PAGE_ERROR;
                }
                WebViewSdk.callbackNativeBridge(excuteCallback, BulletinConstants.OpenBulletinCode.ERROR, errorCode, null);
                Map<String, Object> extraMap = new HashMap<>();
                extraMap.put("bulletin_type", typeName);
                extraMap.put("error_code", errorCode);
                extraMap.put("sys_error_code", detail.errorCode);
                extraMap.put("error_message", detail.errorDetail);
                extraMap.put("url", url);
                BulletinEventLogManager.track("bulletin_open_failed",
                        typeName, extraMap);
            }

            @Override
            public void onViewCreated() {
                // Registered once the view exists. Each entry maps a JS name to a wrapper method
                // that takes the call's JsMethodParam.
                webViewApp.registerJsMethod("syncInfo", selfInstance::syncInfo);
                webViewApp.registerJsMethod("readBulletin", selfInstance::readBulletin);
                webViewApp.registerJsMethod("openGameScheme", selfInstance::jumpGameFeature);
                webViewApp.registerJsMethod("openExternalBrowser", selfInstance::jumpSystemBrowser);
                webViewApp.registerJsMethod("openMiniWebView", selfInstance::jumpMiniWebView);
            }

            @Override
            public void onClose() {
                BulletinSdk.getInstance().notifyWebAppClose(selfInstance);
                BulletinRequestManager.getInstance().notifyBulletinClose();
                // Close is reported with the CLOSE code and no error code.
                WebViewSdk.callbackNativeBridge(excuteCallback, BulletinConstants.OpenBulletinCode.CLOSE, null, null);
                Map<String, Object> extraMap = new HashMap<>();
                extraMap.put("url", url);
                BulletinEventLogManager.track("bulletin_close",
                        typeName, extraMap);
            }

            @Override
            public void onSchemeJump(String scheme) {
                // A scheme jump raised by the web app is tracked as link_click and forwarded to
                // the SDK listener, the same path as openGameScheme.
                Map<String, Object> extraMap = new HashMap<>();
                extraMap.put("bulletin_type", typeName);
                extraMap.put("link_type", "game_scheme");
                extraMap.put("target_url", scheme);
                BulletinEventLogManager.track("link_click",
                        typeName, extraMap);
                BulletinSdk.getInstance().notifySchemeJump(scheme);
            }
        });
    }

    public void closeBulletin() {
        // Closing goes through WebViewApp; the slot and callbacks are then handled in onClose.
        if (webViewApp != null) {
            webViewApp.close();
        }
    }

    public String getTypeName() {
        return typeName;
    }

    public void jumpGameFeature(JsMethodParam param) {
        ULog.d("jsBridge: jumpGameFeature(): " + param);
        try {
            // param.data must be a JSON object with a url string. A missing url makes getString
            // throw, which is caught and logged. An empty url is ignored without tracking.
            JSONObject dataJson = new JSONObject(param.data);
            String url = dataJson.getString("url");
            if (!TextUtils.isEmpty(url)) {
                Map<String, Object> extraMap = new HashMap<>();
                extraMap.put("bulletin_type", typeName);
                extraMap.put("link_type", "game_scheme");
                extraMap.put("target_url", url);
                BulletinEventLogManager.track("link_click",
                        typeName, extraMap);
                BulletinSdk.getInstance().notifySchemeJump(url);
            }
        } catch (Exception e) {
            ULog.e("jumpGameFeature exception: " + ThrowableExt.stackTraceToString(e));
        }
    }

    public void jumpMiniWebView(JsMethodParam param) {
        ULog.d("jsBridge: jumpMiniWebView(): " + param);
        try {
            JSONObject dataJson = new JSONObject(param.data);
            String url = dataJson.getString("url");
            if (!TextUtils.isEmpty(url)) {
                Map<String, Object> extraMap = new HashMap<>();
                extraMap.put("bulletin_type", typeName);
                extraMap.put("link_type", "mini_webview");
                extraMap.put("target_url", url);
                BulletinEventLogManager.track("link_click",
                        typeName, extraMap);
                // Opens the link in a mini web view with no extra arguments.
                MiniWebView.openForUnity(url, null, null);
            }
        } catch (Exception e) {
            ULog.e("jumpMiniWebView exception: " + ThrowableExt.stackTraceToString(e));
        }
    }

    public void jumpSystemBrowser(JsMethodParam param) {
        ULog.d("jsBridge: jumpSystemBrowser(): " + param);
        try {
            JSONObject dataJson = new JSONObject(param.data);
            String url = dataJson.getString("url");
            if (!TextUtils.isEmpty(url)) {
                Map<String, Object> extraMap = new HashMap<>();
                extraMap.put("bulletin_type", typeName);
                extraMap.put("link_type", "external");
                extraMap.put("target_url", url);
                BulletinEventLogManager.track("link_click",
                        typeName, extraMap);
                // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
                // application context rather than from an Activity.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                BulletinSdk.application.startActivity(intent);
            }
        } catch (Exception e) {
            ULog.e("jumpSystemBrowser exception: " + ThrowableExt.stackTraceToString(e));
        }
    }

    public void openBulletin() {
        if (webViewApp != null) {
            // Shows without a host activity, used when openBulletin received none.
            webViewApp.show();
        }
    }

    public void openBulletin(Activity hostActivity) {
        if (webViewApp != null) {
            webViewApp.show(hostActivity);
        }
    }

    public void readBulletin(JsMethodParam param) {
        ULog.d("jsBridge: readBulletin(): " + param);
        // Runs off the calling thread. A payload that OpenBulletinItem.parse turns into null is
        // ignored, and nothing is sent back to the page.
        ThreadUtils.postOnAsync(() -> {
            WebSyncInfoData.OpenBulletinItem item = WebSyncInfoData.OpenBulletinItem.parse(param.data);
            if (item != null) {
                BulletinRedDotManager.updateLocalRedDotCacheWhenRead(type, item);
            }
        });
    }

    public void showWebToast(String level, String msg) {
        if (webViewApp != null) {
            // Pass-through for BulletinSdk.showWebToast, which has already mapped the level to
            // info, warn or error.
            webViewApp.showWebToast(level, msg);
        }
    }

    public void syncInfo(JsMethodParam param) {
        ULog.d("jsBridge: syncInfo()");
        // The page sends its online bulletins, and the local red-dot cache is updated from them.
        // The reply lists the cids of the bulletins that getAllReadBulletin returns for this type
        // and those online cids. For example, with a, b and c online and only b returned, the
        // reply is {"list":["b"]}.
        ThreadUtils.postOnAsync(() -> {
            try {
                WebSyncInfoData webSyncInfoData = WebSyncInfoData.parse(param.data);
                // If parsing yields null, or any step throws, the page gets no callback.
                if (webSyncInfoData != null) {
                    BulletinRedDotManager.updateLocalRedDotCacheWhenSyncInfo(type, webSyncInfoData);
                    List<String> cidList = new ArrayList<>();
                    for (WebSyncInfoData.OpenBulletinItem openBulletinItem : webSyncInfoData.onlineList) {
                        cidList.add(openBulletinItem.cid);
                    }
                    List<Bulletin> allReadBulletins = BulletinCacheManager.getInstance().getAllReadBulletin(type, cidList);
                    JSONArray cidArray = new JSONArray();
                    for (Bulletin bulletin : allReadBulletins) {
                        cidArray.put(bulletin.cid);
                    }
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("list", cidArray);
                    param.callback.notifyJsCallback(jsonObject.toString());
                }
            } catch (Exception e) {
                ULog.e("synInfo exception: " + ThrowableExt.stackTraceToString(e));
            }
        });
    }

}
