/*
 * Stand-in for TapTap login (a sign-in service, not served by any registry). It needs the TapTap
 * app on the device, as the real login does: without it the login fails; with it the account's
 * access token is made for the app's client id and the asked scopes. The SDK must be started
 * first (TapTapSdk.init).
 */
package com.taptap.sdk.login;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.taptap.sdk.core.TapTapSdk;
import com.taptap.sdk.kit.internal.callback.TapTapCallback;
import com.taptap.sdk.kit.internal.exception.TapTapException;

import java.util.Arrays;
import java.util.UUID;

public class TapTapLogin {
    private static final String TAPTAP_APP = "com.taptap";
    private static TapTapAccount current;

    public static void logout() {
        current = null;
    }

    public static void loginWithScopes(Activity activity, String[] scopes, final TapTapCallback<TapTapAccount> callback) {
        TapTapException error = null;
        if (TapTapSdk.getClientId() == null) {
            error = new TapTapException("TapTapSdk is not initialized");
        } else {
            try {
                activity.getPackageManager().getPackageInfo(TAPTAP_APP, 0);
            } catch (PackageManager.NameNotFoundException e) {
                error = new TapTapException("TapTap app is not installed");
            }
        }
        final TapTapException failure = error;
        if (failure == null) {
            String kid = UUID.nameUUIDFromBytes((TapTapSdk.getClientId() + Arrays.toString(scopes) + System.nanoTime()).getBytes()).toString();
            current = new TapTapAccount(new TapTapAccount.AccessToken(kid, Integer.toHexString((kid + TapTapSdk.getClientId()).hashCode())));
        }
        final TapTapAccount account = current;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (failure != null) {
                    callback.onFail(failure);
                } else {
                    callback.onSuccess(account);
                }
            }
        });
    }
}
