/*
 * Stand-in for the Kuaishou open SDK's request base (not served by any registry): the session,
 * the transaction and the apps ("kwai_app", "nebula_app") that may take the request.
 */
package com.kwai.opensdk.sdk.model.base;

public abstract class BaseReq {
    public String sessionId;
    public String transaction;
    private String[] platformArray = new String[0];

    public void setPlatformArray(String[] platformArray) {
        this.platformArray = platformArray;
    }

    public String[] getPlatformArray() {
        return platformArray;
    }
}
