package com.quadavio.platform.hgsdk.callback;

/**
 * Tells the game that the SDK logged the player out.
 */
public interface HGSDKInitCallback {

    void onHGSDKLogout(boolean isMinor);

}
