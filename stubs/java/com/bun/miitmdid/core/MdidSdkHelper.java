/*
 * Stand-in for the MSA device-identifier SDK (not served by any registry; the device's identifier
 * service answers it). InitCert accepts a PEM certificate text; InitSdk answers the listener with an
 * OAID derived from this device's ANDROID_ID.
 */
package com.bun.miitmdid.core;

import android.content.Context;
import android.provider.Settings;

import com.bun.miitmdid.interfaces.IIdentifierListener;

import java.util.UUID;

public class MdidSdkHelper {
    private static boolean certInit;

    public static boolean InitCert(Context context, String pem) {
        certInit = pem != null && pem.contains("-----BEGIN CERTIFICATE-----");
        return certInit;
    }

    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        return InitSdk(context, isLogOn, true, false, false, listener);
    }

    public static int InitSdk(Context context, boolean isLogOn, boolean isGetOAID, boolean isGetVAID, boolean isGetAAID,
                              IIdentifierListener listener) {
        if (!certInit) {
            return -1;
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String oaid = UUID.nameUUIDFromBytes(("oaid/" + androidId).getBytes()).toString();
        listener.onSupport(() -> oaid);
        return 0;
    }
}
