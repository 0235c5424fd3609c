package com.quadavio.webviewcore.cookie

/**
 * Mutable holder; the manager never caches one with an empty key.
 */
data class WebViewCookie(
    var key: String = "",//Key
    var value: String = "",//Value
    var path: String = "",//Path Attribute
    var httpOnly: Boolean = false,//HttpOnly Attribute
)
