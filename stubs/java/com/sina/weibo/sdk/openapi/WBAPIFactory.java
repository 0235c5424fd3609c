/*
 * Stand-in for the Weibo SDK's factory (see AuthInfo for why the served SDK is not used). The Weibo
 * app answers it: registering accepts a non-empty app key, the installed check asks the package
 * manager, and a share hands the text and the images (readable by Weibo) to Weibo in an intent.
 */
package com.sina.weibo.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;

import java.util.ArrayList;

public class WBAPIFactory {
    public static final String WEIBO_PACKAGE = "com.sina.weibo";

    public static IWBAPI createWBAPI(final Context context) {
        return new IWBAPI() {
            private String appKey;

            @Override
            public void registerApp(Context context, AuthInfo authInfo, SdkListener listener) {
                if (TextUtils.isEmpty(authInfo.getAppKey())) {
                    listener.onInitFailure(new IllegalArgumentException("empty app key"));
                    return;
                }
                appKey = authInfo.getAppKey();
                listener.onInitSuccess();
            }

            /** This stand-in writes no log. */
            @Override
            public void setLoggerEnable(boolean enable) {
            }

            @Override
            public boolean isWBAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public void shareMessage(Activity activity, WeiboMultiMessage message, boolean clientOnly) {
                ArrayList<Uri> images = new ArrayList<>();
                if (message.multiImageObject != null) {
                    for (Uri uri : message.multiImageObject.imageList) {
                        activity.grantUriPermission(WEIBO_PACKAGE, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        images.add(uri);
                    }
                }
                activity.startActivity(new Intent(WEIBO_PACKAGE + ".share").setPackage(WEIBO_PACKAGE)
                        .putExtra("app_key", appKey)
                        .putExtra("text", message.textObject == null ? null : message.textObject.text)
                        .putParcelableArrayListExtra("images", images));
            }
        };
    }
}
