package com.quadavio.platform.hgsdk.callback;

/**
 * Tells the pay page that a minor's split order ran out of time.
 */
public interface HGSDKMinorOrderTimeOut {

    void onTimeOut();

}
