/*
 * Stand-in for the Bilibili dynamic-share SDK (not served by any registry). The Bilibili app
 * answers it: the support check asks the package manager whether Bilibili is installed, and a
 * share hands the request to Bilibili in an intent; the listener hears success once Bilibili has
 * the request, or a failure with the reason when it could not be handed over.
 */
package com.bilibili.bplus.followingshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.bilibili.bplus.followingshare.api.entity.AppInfo;
import com.bilibili.bplus.followingshare.api.entity.MediaRequest;

public class BiliDynamicShare {
    public static final String BILIBILI_PACKAGE = "tv.danmaku.bili";
    public static final int ERROR_NOT_INSTALLED = 1;
    public static final int ERROR_START_FAILED = 2;

    public static boolean hasSupportShareApp(Context context) {
        try {
            context.getPackageManager().getPackageInfo(BILIBILI_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void shareMedia(Activity activity, MediaRequest request, DynamicShareListener listener, AppInfo appInfo) {
        if (!hasSupportShareApp(activity)) {
            listener.onShareFailed(ERROR_NOT_INSTALLED, "bilibili is not installed");
            return;
        }
        try {
            activity.startActivity(new Intent(BILIBILI_PACKAGE + ".dynamic.share").setPackage(BILIBILI_PACKAGE)
                    .putExtra("client_id", appInfo.clientId)
                    .putExtra("local_images", request.localImages)
                    .putExtra("input_content", request.inputContent));
        } catch (RuntimeException e) {
            listener.onShareFailed(ERROR_START_FAILED, String.valueOf(e.getMessage()));
            return;
        }
        listener.onShareSuccess();
    }
}
