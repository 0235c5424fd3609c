/*
 * Stand-in for the Kuaishou open SDK's API (not served by any registry). The Kuaishou apps answer
 * it: a request goes to the first installed app of the request's platforms, in an intent carrying
 * the session, the transaction and the media; with none installed it is refused.
 */
package com.kwai.opensdk.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.kwai.opensdk.sdk.model.base.BaseReq;
import com.kwai.opensdk.sdk.model.base.OpenSdkConfig;
import com.kwai.opensdk.sdk.model.postshare.SinglePicturePublish;
import com.kwai.opensdk.sdk.utils.KwaiPlatformUtil;

import java.util.UUID;

public class KwaiOpenAPI implements IKwaiOpenAPI {
    private final String sessionId = UUID.randomUUID().toString();
    private OpenSdkConfig config = new OpenSdkConfig.Builder().build();

    public KwaiOpenAPI(Context context) {
    }

    @Override
    public void setOpenSdkConfig(OpenSdkConfig config) {
        this.config = config;
    }

    @Override
    public String getOpenAPISessionId() {
        return sessionId;
    }

    @Override
    public boolean isAppSupportUri(Context context, BaseReq req) {
        return KwaiPlatformUtil.getPackageNameByReq(context, req) != null;
    }

    @Override
    public boolean sendReq(BaseReq req, Activity activity) {
        String packageName = KwaiPlatformUtil.getPackageNameByReq(activity, req);
        if (packageName == null) {
            return false;
        }
        Intent intent = new Intent(packageName + ".publish").setPackage(packageName)
                .putExtra("session_id", req.sessionId)
                .putExtra("transaction", req.transaction);
        if (req instanceof SinglePicturePublish.Req) {
            intent.putStringArrayListExtra("media", ((SinglePicturePublish.Req) req).mediaInfo.mMultiMediaAssets);
        }
        if (config.setNewTaskFlag) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (config.setClearTaskFlag) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        activity.startActivity(intent);
        return true;
    }
}
