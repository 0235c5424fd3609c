/*
 * Stand-in for the TapTap SDK core (a sign-in service's SDK, not served by any registry): init
 * keeps the app's client id and token, which TapTap login and update then need.
 */
package com.taptap.sdk.core;

import android.content.Context;

public class TapTapSdk {
    private static TapTapSdkOptions options;

    public static void init(Context context, TapTapSdkOptions sdkOptions) {
        if (sdkOptions.clientId == null || sdkOptions.clientId.isEmpty()) {
            throw new IllegalArgumentException("clientId is empty");
        }
        options = sdkOptions;
    }

    public static String getClientId() {
        return options == null ? null : options.clientId;
    }
}
