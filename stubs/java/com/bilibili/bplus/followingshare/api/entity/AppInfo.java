/*
 * Stand-in for the Bilibili dynamic-share SDK's app credentials (not served by any registry). Only
 * the client id goes with a request; this stand-in signs nothing with the secret.
 */
package com.bilibili.bplus.followingshare.api.entity;

public class AppInfo {
    public final String clientId;

    public AppInfo(String clientId, String secret) {
        this.clientId = clientId;
    }
}
