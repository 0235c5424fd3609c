/*
 * Stand-in for the TapTap update SDK (not served by any registry): the update itself happens in the
 * TapTap app, which this machine does not have, so the call only checks that the SDK was initialised.
 */
package com.taptap.sdk.update;

import android.app.Activity;

import com.taptap.sdk.core.TapTapSdk;

public class TapTapUpdate {
    public static void updateGame(Activity activity, TapTapUpdateCallback callback) {
        if (TapTapSdk.getClientId() == null) {
            throw new IllegalStateException("TapTapSdk.init was not called");
        }
    }
}
