package com.quadavio.platform.hgsdk.callback;

/**
 * Delivers the result of an SDK request as a code and a message.
 */
public interface HGSDKCallback {

    void result(int code, String msg);

}
