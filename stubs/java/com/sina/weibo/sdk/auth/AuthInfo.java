/*
 * Stand-in for the Weibo SDK's app credentials. The served SDK (io.github.sinaweibosdk:core) cannot
 * run here: registering loads its Android-only native libraries and signs in to Weibo's servers.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {
    private final String appKey;

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
        this.appKey = appKey;
    }

    public String getAppKey() {
        return appKey;
    }
}
