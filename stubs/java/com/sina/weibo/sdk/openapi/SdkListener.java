/*
 * Stand-in for the Weibo SDK's register listener (see AuthInfo for why the served SDK is not used).
 */
package com.sina.weibo.sdk.openapi;

public interface SdkListener {
    void onInitSuccess();

    void onInitFailure(Exception e);
}
