package com.quadavio.platform.hgsdk.callback;

/**
 * Delivers the outcome of a payment.
 */
public interface HGSDKPayResultCallback {

    void onHGSDKPayResult(int code);

}
