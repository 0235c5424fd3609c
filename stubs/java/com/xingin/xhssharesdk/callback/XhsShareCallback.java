/*
 * Stand-in for the RedNote share SDK's share callback (not served by any registry). Errors arrive
 * at onError2, which hands them to onError unless overridden.
 */
package com.xingin.xhssharesdk.callback;

public interface XhsShareCallback {
    void onSuccess(String sessionId);

    void onError(String sessionId, int errorCode, String errorMessage, Throwable throwable);

    default void onError2(String sessionId, int errorCode, int oldErrorCode, String errorMessage, Throwable throwable) {
        onError(sessionId, errorCode, errorMessage, throwable);
    }
}
