package com.quadavio.platform.hgsdk.callback;

/**
 * Tells the caller that the user center closed.
 */
public interface HGUserCenterCallback {

    void onResult(int code, String msg);

}
