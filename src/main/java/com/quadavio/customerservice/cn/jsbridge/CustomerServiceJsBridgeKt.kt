/*
 * Declares JavaScript method-name constants, compiled into the Java class named here.
 */
@file:JvmName("CustomerServiceJsBridgeKt")

package com.quadavio.customerservice.cn.jsbridge

const val JS_METHOD_OPEN_BROWSER = "openExternalBrowser"

const val JS_METHOD_OPENIM = "openIM"

const val JS_METHOD_GET_UNREAD_MESSAGE = "getUnreadMessage"
