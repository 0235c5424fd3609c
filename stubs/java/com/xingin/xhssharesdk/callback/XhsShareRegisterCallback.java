/*
 * Stand-in for the RedNote share SDK's register callback (not served by any registry).
 */
package com.xingin.xhssharesdk.callback;

public interface XhsShareRegisterCallback {
    void onSuccess();

    void onError(int errorCode, String errorMessage, Exception exception);
}
