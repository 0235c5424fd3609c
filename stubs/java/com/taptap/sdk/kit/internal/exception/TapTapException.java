/*
 * Stand-in for the TapTap SDK's error (not served by any registry).
 */
package com.taptap.sdk.kit.internal.exception;

public class TapTapException extends Exception {
    public TapTapException(String message) {
        super(message);
    }
}
