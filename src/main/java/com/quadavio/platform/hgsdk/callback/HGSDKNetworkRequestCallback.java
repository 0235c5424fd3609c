package com.quadavio.platform.hgsdk.callback;

/**
 * Delivers the body of a successful request, or the code of a failed one.
 */
public interface HGSDKNetworkRequestCallback {

    void Success(String body);

    void Failed(int code);

}
