/*
 * Stand-in for the Douyin open SDK's factory (not served by any registry). The Douyin app answers
 * it: the checks ask the package manager whether Douyin is installed, a share hands the request to
 * Douyin in an intent naming this app's callback activity (<package>.douyinapi.DouYinEntryActivity),
 * and handleIntent reads Douyin's answer from the intent that starts that activity.
 */
package com.bytedance.sdk.open.douyin;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.bytedance.sdk.open.aweme.base.MediaContent;
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;

public class DouYinOpenApiFactory {
    public static final String DOUYIN_PACKAGE = "com.ss.android.ugc.aweme";
    public static final String ACTION_SHARE = DOUYIN_PACKAGE + ".share";
    public static final String ACTION_SHARE_TO_CONTACT = DOUYIN_PACKAGE + ".share_to_contact";

    private static DouYinOpenConfig config;

    public static boolean init(DouYinOpenConfig openConfig) {
        config = openConfig;
        return config != null && config.clientKey != null;
    }

    /** Null before init, as there is no client key to share with. */
    public static DouYinOpenApi create(final Activity activity) {
        if (config == null) {
            return null;
        }
        final String clientKey = config.clientKey;
        return new DouYinOpenApi() {
            @Override
            public boolean isAppInstalled() {
                try {
                    activity.getPackageManager().getPackageInfo(DOUYIN_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean isAppSupportShare() {
                // Here this is only the install check. The Douyin SDK also checks whether the
                // installed version supports sharing.
                return isAppInstalled();
            }

            @Override
            public boolean share(Share.Request request) {
                return send(new Intent(ACTION_SHARE).putExtra("share_to_type", request.shareToType), request.mMediaContent);
            }

            @Override
            public boolean shareToContacts(ShareToContact.Request request) {
                return send(new Intent(ACTION_SHARE_TO_CONTACT), request.mMediaContent);
            }

            private boolean send(Intent intent, MediaContent content) {
                if (!isAppInstalled()) {
                    return false;
                }
                activity.startActivity(intent.setPackage(DOUYIN_PACKAGE)
                        .putExtra("client_key", clientKey)
                        .putExtra("caller_entry", activity.getPackageName() + ".douyinapi.DouYinEntryActivity")
                        .putStringArrayListExtra("image_paths", content.mMediaObject.mImagePaths));
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IApiEventHandler handler) {
                if (intent == null || !intent.hasExtra("type")) {
                    handler.onErrorIntent(intent);
                    return false;
                }
                if (intent.getIntExtra("type", 0) == Share.Response.TYPE) {
                    Share.Response response = new Share.Response();
                    response.errorMsg = intent.getStringExtra("error_msg");
                    response.subErrorCode = intent.getIntExtra("sub_error_code", 0);
                    response.state = intent.getStringExtra("state");
                    handler.onResp(response);
                    return true;
                }
                handler.onErrorIntent(intent);
                return false;
            }
        };
    }
}
