/*
 * Stand-in for the QQ open SDK's entry class (not served by any registry). The QQ app answers it:
 * the support checks ask the package manager whether QQ is installed, and a share hands the
 * request's parameters (the image by its path) to QQ in an intent. QQ's answer would reach the
 * listener only through the host's activity results, which nothing hands to this SDK.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class Tencent {
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    /** The user's consent to the SDK's privacy terms; this stand-in collects nothing either way. */
    public static void setIsPermissionGranted(boolean granted) {
    }

    public static Tencent createInstance(String appId, Context context, String authority) {
        return new Tencent(appId);
    }

    public static boolean isSupportShareToQQ(Context context) {
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isSupportPushToQZone(Context context) {
        return isSupportShareToQQ(context);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        send(activity, "shareToQQ", params);
    }

    public void publishToQzone(Activity activity, Bundle params, IUiListener listener) {
        send(activity, "publishToQzone", params);
    }

    private void send(Activity activity, String action, Bundle params) {
        Intent intent = new Intent(QQ_PACKAGE + "." + action).setPackage(QQ_PACKAGE)
                .putExtras(params)
                .putExtra("appid", appId);
        activity.startActivity(intent);
    }
}
