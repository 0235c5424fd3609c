/*
 * Keeps an in-memory map of cookies keyed by name and writes them into the platform WebView cookie
 * store, once for each whitelisted domain in the WebView config. addCookie and addCookies fill the
 * map; syncCookies builds one cookie string per cookie per domain and flushes once. Removal writes
 * an expiring copy to every domain and then drops the key. A cookie that is not in the map can
 * still be removed when its name matches the configured token cookie.
 */
package com.quadavio.webviewcore.cookie

import android.webkit.CookieManager
import android.webkit.WebView
import com.quadavio.webviewcore.bean.WebViewConfig
import com.quadavio.nativebridge.utils.ULog
import java.util.concurrent.ConcurrentHashMap

/** Cookie Manager. */
object WebViewCookieManager {

    /**
     * Sent as Max-Age in seconds: 7 × 24 × 3600 = 604800, so synced cookies last seven days.
     */
    const val COOKIE_MAX_AGE = 604800

    const val TAG = "WebViewCookieManager"
    /**
     * A cookie added under an existing name replaces the earlier entry.
     */
    var cacheCookie = ConcurrentHashMap<String, WebViewCookie>()

    //本地Cookie配置
    fun getConfigAccountCookie(targetKey: String): WebViewCookie? {
        val config = WebViewConfig.getMiniWebViewConfig() ?: return null
        // Returns a cookie only when the configured key equals targetKey and a path is configured.
        // The value stays empty because removal needs only the name, path and flags.
        if (
            config.tokenCookieKey.isNullOrEmpty()
            || config.tokenCookieKey != targetKey
            || config.tokenCookiePath.isNullOrEmpty()
        ) return null
        return WebViewCookie(
            key = config.tokenCookieKey!!,
            value = "",
            path = config.tokenCookiePath!!,
            httpOnly = true
        )
    }

    /** Get a cached cookie. */
    fun getCookie(key: String): WebViewCookie? = cacheCookie[key]

    fun addCookie(cookie: WebViewCookie) {
        // Cookies with an empty key are dropped without notice.
        if (cookie.key.isNotEmpty()) {
            cacheCookie[cookie.key] = cookie
        }
    }

    fun addCookies(cookies: List<WebViewCookie>) {
        cookies.forEach {
            addCookie(it)
        }
    }

    /** Sync cache cookies to webview. */
    fun syncCookies(webview: WebView) {
        // An empty map writes nothing and skips the flush.
        if (cacheCookie.isEmpty()) return
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        cookieManager.setAcceptThirdPartyCookies(webview, true)
        val config = WebViewConfig.getMiniWebViewConfig()
        cacheCookie.forEach {
            val cookie = it.value
            config.whiteList?.forEach { domain ->
                ULog.d(TAG, "syncCookies():注入域名:$domain")
                val cookieValue = StringBuilder("${cookie.key}=${cookie.value}")
                cookieValue.append("; Domain=$domain")
                // "api" becomes "/api", and an empty path becomes "/".
                val path = if (cookie.path.startsWith("/")) cookie.path else "/${cookie.path}"
                cookieValue.append("; Path=$path")
                cookieValue.append("; Max-Age=$COOKIE_MAX_AGE")
                if (cookie.httpOnly) cookieValue.append("; HttpOnly")
                cookieValue.append("; Secure")
                ULog.d(TAG, "syncCookies():注入cookie:$cookieValue")
                cookieManager.setCookie(if (domain.startsWith("http")) domain else "https://$domain",
                    cookieValue.toString())
            }
        }
        cookieManager.flush()
        ULog.d(TAG, "syncCookies():同步${cacheCookie.size} 个Cookie到白名单域名中！")
    }

    /** Delete a cookie. */
    fun removeCookie(key: String) {
        innerRemoveCookie(key)
    }

    private fun innerRemoveCookie(key: String, isFlushImmediately: Boolean = true) {
        // Falls back to the configured token cookie so it can be cleared even if it was never
        // cached.
        val foundCookie = getCookie(key) ?: getConfigAccountCookie(key) ?: return
        val cookieManager = CookieManager.getInstance()
        val config = WebViewConfig.getMiniWebViewConfig()
        // The path must match the one used when setting, or the store treats the cookie as a
        // different one.
        val path = when {
            foundCookie.path.startsWith("/") -> foundCookie.path
            foundCookie.path.isEmpty() -> "/"
            else -> "/${foundCookie.path}"
        }
        config.whiteList?.forEach { domain ->
            val cookieValue = StringBuilder("${foundCookie.key}=")
            // An empty value with Max-Age=0 makes the store expire the existing cookie.
            cookieValue.append("; Max-Age=0")
            cookieValue.append("; Domain=$domain")
            cookieValue.append("; Path=$path")
            if (foundCookie.httpOnly) cookieValue.append("; HttpOnly")
            cookieManager.setCookie(if (domain.startsWith("http")) domain else "https://$domain",
                cookieValue.toString())
            ULog.d(TAG, "removeCookie(): 正在删除域名${domain}上的cookie[$key]")
        }
        if (isFlushImmediately) cookieManager.flush()
        // This is a no-op when the cookie came from the config fallback.
        cacheCookie.remove(key)
        ULog.d(TAG, "removeCookie(): 删除cookie[$key]完成!")
    }

    /** Clear all cache cookies. */
    fun clearCookies() {
        if (cacheCookie.isEmpty()) return
        // The keys are copied first because innerRemoveCookie removes map entries during the loop.
        cacheCookie.keys.toList().forEach {
            innerRemoveCookie(it, false)
        }
        CookieManager.getInstance().flush()
        ULog.d(TAG, "clearCookies(): 已成功清空cacheCookie中所有Cookie!")
    }
}
