package com.quadavio.platform.hgsdk.callback;

/**
 * Delivers the outcome of fetching the SDK config.
 */
public interface HGInitResultCallback {

    void onHGSDKInitResult(int code, String msg);

}
