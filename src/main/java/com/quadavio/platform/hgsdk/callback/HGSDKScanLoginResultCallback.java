package com.quadavio.platform.hgsdk.callback;

/**
 * Delivers the outcome of a scan login: 0 succeeded, 1 failed.
 */
public interface HGSDKScanLoginResultCallback {

    void onResult(int flag);

}
