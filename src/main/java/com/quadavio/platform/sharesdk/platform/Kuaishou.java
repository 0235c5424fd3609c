/*
 * Publishes a single local image to Kuaishou through the Kwai open SDK. The constructor creates
 * the API and configures it not to go to an app market when the app is missing or unsupported. It
 * also sets the new-task and clear-task flags and turns off the SDK's default loading view. share
 * validates the file, gets a shareable copy and builds a SinglePicturePublish request.
 * generateFileUriPath turns the file into either a FileProvider content Uri or a plain path, and
 * the request is sent from an Activity. The result is reported as soon as sendReq returns.
 */
package com.quadavio.platform.sharesdk.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.quadavio.platform.sharesdk.HGShareApiCallback;
import com.quadavio.platform.sharesdk.contacts.BaseReceiveData;
import com.quadavio.platform.sharesdk.contacts.HGShareData;
import com.quadavio.platform.sharesdk.contacts.SDKConst;
import com.quadavio.platform.sharesdk.util.Utils;
import com.kwai.opensdk.sdk.model.base.BaseReq;
import com.kwai.opensdk.sdk.model.base.OpenSdkConfig;
import com.kwai.opensdk.sdk.model.postshare.PostShareMediaInfo;
import com.kwai.opensdk.sdk.model.postshare.SinglePicturePublish;
import com.kwai.opensdk.sdk.openapi.IKwaiOpenAPI;
import com.kwai.opensdk.sdk.openapi.KwaiOpenAPI;
import com.kwai.opensdk.sdk.utils.KwaiPlatformUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class Kuaishou extends BasePlatform {

    private final ArrayList<Integer> platformKey = new ArrayList<>(Collections.singletonList(SDKConst.PLATFORM_CODE.KUAI_SHOU));

    private final IKwaiOpenAPI mKwaiOpenApi;

    public Kuaishou(Context context) {
        mKwaiOpenApi = new KwaiOpenAPI(context);
        OpenSdkConfig openSdkConfig = new OpenSdkConfig.Builder()
                .setGoToMargetAppNotInstall(false)
                .setGoToMargetAppVersionNotSupport(false)
                .setSetNewTaskFlag(true)
                .setSetClearTaskFlag(true)
                .setShowDefaultLoading(false)
                .build();
        mKwaiOpenApi.setOpenSdkConfig(openSdkConfig);
    }

    @Override
    public void share(Context context, String shareType, HGShareData hgShareData, HGShareApiCallback hgShareApiCallback) {

        Log.d("HGSHARE", "startShareKuaishou");

        if (mKwaiOpenApi == null) {
            Log.d("HGSHARE", "kuaishouApi is Null");
            hgShareApiCallback.result(SDKConst.ShareApiResultCode.PLATFORM_SHARE_FAILED, 0);
            return;
        }

        switch (shareType) {
            case "image":
            case "imageAndText":
                if (TextUtils.isEmpty(hgShareData.getImgPath()) || !new File(hgShareData.getImgPath()).exists()) {
                    hgShareApiCallback.result(SDKConst.ShareApiResultCode.FILE_NOT_EXIST, 0);
                    return;
                }
                File file = Utils.moveToShare(context, hgShareData.getImgPath());
                if (file == null) {
                    hgShareApiCallback.result(SDKConst.ShareApiResultCode.PLATFORM_SHARE_FAILED, 0);
                    return;
                }
                // The request takes its session id from this API instance, and its transaction is
                // a fixed label.
                SinglePicturePublish.Req mPicApiReq = new SinglePicturePublish.Req();
                mPicApiReq.sessionId = mKwaiOpenApi.getOpenAPISessionId();
                mPicApiReq.transaction = "SinglePicturePublish";
                mPicApiReq.setPlatformArray(new String[]{"kwai_app", "nebula_app"}); //填入可以支持的平台
                mPicApiReq.mediaInfo = new PostShareMediaInfo();
                ArrayList<String> imagePaths = new ArrayList<>();
                String ImagePath = null;
                // A context that is not an Activity leaves ImagePath null, which ends the share
                // with PLATFORM_SHARE_FAILED just below. An exception inside generateFileUriPath
                // gives the same result.
                if (context instanceof Activity) {
                    ImagePath = generateFileUriPath((Activity) context, file, mPicApiReq, mKwaiOpenApi);
                }
                if (TextUtils.isEmpty(ImagePath)) {
                    hgShareApiCallback.result(SDKConst.ShareApiResultCode.PLATFORM_SHARE_FAILED, 0);
                    return;
                }
                imagePaths.add(ImagePath);
                mPicApiReq.mediaInfo.mMultiMediaAssets = imagePaths;
                // Any false answer from isAppSupportUri for the finished request is reported as
                // PLATFORM_NOT_INSTALL.
                if (!mKwaiOpenApi.isAppSupportUri(context, mPicApiReq)) {
                    hgShareApiCallback.result(SDKConst.ShareApiResultCode.PLATFORM_NOT_INSTALL, 0);
                    return;
                }
                if (context instanceof Activity) {
                    // SUCCESS means only that sendReq accepted the request. receiveResult is
                    // empty, so nothing later updates the caller.
                    if (mKwaiOpenApi.sendReq(mPicApiReq, (Activity) context)) {
                        hgShareApiCallback.result(SDKConst.ShareApiResultCode.SUCCESS, 0);
                    } else {
                        hgShareApiCallback.result(SDKConst.ShareApiResultCode.PLATFORM_SHARE_FAILED, 0);
                    }
                } else {
                    hgShareApiCallback.result(SDKConst.ShareApiResultCode.PLATFORM_SHARE_FAILED, 0);
                }
                break;
            default:
                hgShareApiCallback.result(SDKConst.ShareApiResultCode.PLATFORM_NOT_SUPPORT, 0);
                break;
        }
    }

    @Override
    public String getPlatformName() {
        return "kuaishou";
    }

    @Override
    public ArrayList<Integer> getPlatformId() {
        return platformKey;
    }

    @Override
    public void receiveResult(int reqCode, BaseReceiveData resp) {
    }

    /**
     * Chooses how the file is handed over. On Android N (API 24) and later, when the installed app
     * accepts Uris for this request, it returns a FileProvider content Uri under the authority
     * package name plus .hgShareProvider. Read access is granted to the package the SDK resolves
     * for the request. Otherwise it returns the file's absolute path. Any exception is printed and
     * null is returned, for example when the file lies outside the provider's configured paths.
     */
    private static String generateFileUriPath(Activity activity, File shareFile, BaseReq mPicApiReq, IKwaiOpenAPI mKwaiOpenApi) {
        String imagePath = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && mKwaiOpenApi.isAppSupportUri(activity.getApplicationContext(), mPicApiReq)) {
                String name = activity.getPackageName() + ".hgShareProvider";
                Uri imageUri = FileProvider.getUriForFile(
                        activity.getApplicationContext(),
                        name,
                        shareFile);
                activity.grantUriPermission(KwaiPlatformUtil.getPackageNameByReq(activity, mPicApiReq), imageUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                imagePath = imageUri.toString();
            } else {
                imagePath = shareFile.getAbsolutePath();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return imagePath;
    }
}
