/*
 * Shares one local image either to a QQ friend or to QZone through the Tencent SDK, chosen by
 * which of the two platform codes the share data carries. The constructor marks permission as
 * granted, then creates the Tencent instance with the app's .hgShareProvider authority. share
 * checks that the file exists and is within MAX_IMAGE_SIZE, then launches the matching Tencent
 * screen. It reports SUCCESS right after launching, without waiting for iUiListener, whose
 * callbacks do nothing.
 */
package com.quadavio.platform.sharesdk.platform;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.quadavio.platform.sharesdk.HGShareApiCallback;
import com.quadavio.platform.sharesdk.contacts.BaseReceiveData;
import com.quadavio.platform.sharesdk.contacts.HGShareData;
import com.quadavio.platform.sharesdk.contacts.SDKConst;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class QQ extends BasePlatform {

    private final ArrayList<Integer> platformKey = new ArrayList<>(Arrays.asList(SDKConst.PLATFORM_CODE.QQ_FRIEND, SDKConst.PLATFORM_CODE.QQ_ZONE));
    private final ArrayList<String> supportType = new ArrayList<>(Arrays.asList("image",
            "text", "imageAndText"));

    private final Tencent tencent;

    private HGShareApiCallback hgShareApiCallback;

    private final IUiListener iUiListener = new IUiListener() {
        @Override
        public void onComplete(Object object) {

        }

        @Override
        public void onError(UiError uiError) {

        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onWarning(int i) {

        }
    };

    /**
     * Limit in bytes, 5 × 1024 × 1024. A file of exactly 5242880 bytes passes, and one byte more
     * gives IMAGE_OVER_SIZE.
     */
    private static final int MAX_IMAGE_SIZE = 5242880;

    public QQ(Context context, String appId) {
        // The permission flag is set before createInstance, so the instance is created with it
        // already in place.
        Tencent.setIsPermissionGranted(true);
        tencent = Tencent.createInstance(appId, context, context.getPackageName() + ".hgShareProvider");
    }

    @Override
    public void share(Context context, String shareType, HGShareData hgShareData, HGShareApiCallback hgShareApiCallback) {
        // If the constructor left the Tencent instance null, every share ends with
        // PLATFORM_SHARE_FAILED.
        if (tencent == null) {
            hgShareApiCallback.result(SDKConst.ShareApiResultCode.PLATFORM_SHARE_FAILED, 0);
            return;
        }
        // Text shares are not handled here and fall to PLATFORM_NOT_SUPPORT.
        switch (shareType) {
            case "image":
            case "imageAndText":
                if (TextUtils.isEmpty(hgShareData.getImgPath()) || !new File(hgShareData.getImgPath()).exists()) {
                    hgShareApiCallback.result(SDKConst.ShareApiResultCode.FILE_NOT_EXIST, 0);
                    return;
                }
                File temp = new File(hgShareData.getImgPath());
                if (temp.length() > MAX_IMAGE_SIZE) {
                    hgShareApiCallback.result(SDKConst.ShareApiResultCode.IMAGE_OVER_SIZE, 0);
                    return;
                }
                // The callback is kept on the instance and replaces any earlier one, but the
                // results below are still sent through the parameter.
                this.hgShareApiCallback = hgShareApiCallback;
                // QQ_ZONE publishes to QZone. Any other code, including QQ_FRIEND, shares to QQ.
                if (hgShareData.getShareCode() == SDKConst.PLATFORM_CODE.QQ_ZONE) {
                    if (Tencent.isSupportPushToQZone(context)) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("req_type", 3);
                        ArrayList<String> stringArrayList = new ArrayList<>();
                        stringArrayList.add(hgShareData.getImgPath());
                        // For QZone the image goes as a one-item list of local paths under
                        // imageUrl. The original path is used, not a copy from moveToShare.
                        bundle.putStringArrayList("imageUrl", stringArrayList);
                        // Both Tencent calls cast the context to Activity, so callers must pass an
                        // Activity.
                        tencent.publishToQzone((Activity) context, bundle, iUiListener);
                        hgShareApiCallback.result(SDKConst.ShareApiResultCode.SUCCESS, 0);
                    } else {
                        hgShareApiCallback.result(SDKConst.ShareApiResultCode.PLATFORM_NOT_INSTALL, 0);
                    }
                } else {
                    if (Tencent.isSupportShareToQQ(context)) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("req_type", 5);
                        // For QQ the local path goes in imageLocalUrl as a single string.
                        bundle.putString("imageLocalUrl", hgShareData.getImgPath());
                        bundle.putInt("cflag", 2);
                        tencent.shareToQQ((Activity) context, bundle, iUiListener);
                        hgShareApiCallback.result(SDKConst.ShareApiResultCode.SUCCESS, 0);
                    } else {
                        hgShareApiCallback.result(SDKConst.ShareApiResultCode.PLATFORM_NOT_INSTALL, 0);
                    }
                }
                break;
            default:
                hgShareApiCallback.result(SDKConst.ShareApiResultCode.PLATFORM_NOT_SUPPORT, 0);
                break;
        }
    }

    @Override
    public String getPlatformName() {
        return "qq";
    }

    @Override
    public ArrayList<Integer> getPlatformId() {
        return platformKey;
    }

    @Override
    public void receiveResult(int reqCode, BaseReceiveData resp) {

    }
}
