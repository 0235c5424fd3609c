/*
 * Stores an account token as a cookie through the shared cookie manager, and removes it again,
 * using the token cookie key and path from the mini web view config. Both calls do nothing when
 * that config is null. Setting also needs a non-empty token, key and path.
 */
package com.quadavio.webviewcore;

import android.text.TextUtils;

import com.quadavio.webviewcore.bean.WebViewConfig;
import com.quadavio.webviewcore.cookie.WebViewCookie;
import com.quadavio.webviewcore.cookie.WebViewCookieManager;

public class WebViewAccountHelper {

    public static final String TAG = "WebViewAccountHelper";

    public static void setAccountToken(String token) {
        if (TextUtils.isEmpty(token)) {
            return;
        }
        WebViewConfig.MiniWebViewConfig config = WebViewConfig.getMiniWebViewConfig();
        if (config == null) {
            return;
        }
        String cookieKey = config.tokenCookieKey;
        String cookiePath = config.tokenCookiePath;
        if (TextUtils.isEmpty(cookieKey) || TextUtils.isEmpty(cookiePath)) {
            return;
        }
        WebViewCookie cookie = new WebViewCookie();
        cookie.setKey(cookieKey);
        cookie.setValue(token);
        cookie.setPath(cookiePath);
        // The cookie is marked HTTP-only, which browsers keep hidden from page scripts.
        cookie.setHttpOnly(true);
        WebViewCookieManager.INSTANCE.addCookie(cookie);
    }

    public static void clearAccountToken() {
        WebViewConfig.MiniWebViewConfig config = WebViewConfig.getMiniWebViewConfig();
        if (config == null) {
            return;
        }
        String cookieKey = config.tokenCookieKey;
        if (!TextUtils.isEmpty(cookieKey)) {
            // Removal looks the cookie up by key alone, without the configured path.
            WebViewCookieManager.INSTANCE.removeCookie(cookieKey);
        }
    }
}
