/*
 * Shares to TapTap through its SDK, which the constructor initialises with the client ID and
 * token. share needs an Activity context and checks that TapTap is installed and accepts shares.
 * It then builds a TapTapShareBuilder post from the title and description, adding one footer image
 * Uri for image shares. The int the SDK returns maps to a callback code: 0 is success, -1 is not
 * installed, and anything else is failure.
 */
package com.quadavio.platform.sharesdk.platform;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.quadavio.platform.sharesdk.HGShareApiCallback;
import com.quadavio.platform.sharesdk.contacts.BaseReceiveData;
import com.quadavio.platform.sharesdk.contacts.HGShareData;
import com.quadavio.platform.sharesdk.contacts.SDKConst;
import com.quadavio.platform.sharesdk.util.Utils;
import com.taptap.sdk.core.TapTapSdk;
import com.taptap.sdk.core.TapTapSdkOptions;
import com.taptap.sdk.share.TapTapShareBuilder;
import com.taptap.sdk.share.utils.TapTapShareUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * TapTap 平台
 */
public class TapTap extends BasePlatform {
    /**
     * Holds the single platform code this instance answers to. getPlatformId returns this list
     * itself.
     */
    private final ArrayList<Integer> platformKey = new ArrayList<>(Collections.singletonList(SDKConst.PLATFORM_CODE.TAP_TAP));
    private final ArrayList<String> supportType = new ArrayList<>(Arrays.asList("image", "text", "imageAndText"));
    private final String clientId;
    private final String clientToken;

    public TapTap(Context context,String clientId,String clientToken) {
        this.clientId = clientId;
        this.clientToken = clientToken;
        TapTapSdkOptions tapTapSdkOptions = new TapTapSdkOptions(this.clientId, this.clientToken, 0);
        // The SDK is initialised during construction, so it is ready before any share call on this
        // instance.
        TapTapSdk.init(context, tapTapSdkOptions);
    }

    @Override
    public void share(Context context, String shareType, HGShareData hgShareData, HGShareApiCallback hgShareApiCallback) {
        // context is cast to Activity here and in both share calls, so a non-Activity context
        // throws ClassCastException. A missing app and an app that cannot share are both reported
        // as PLATFORM_NOT_INSTALL.
        if(!TapTapShareUtil.checkTapTapInstall((Activity)context) || !TapTapShareUtil.checkTapTapSupportShare((Activity)context)) {
            hgShareApiCallback.result(SDKConst.ShareApiResultCode.PLATFORM_NOT_INSTALL, 0);
            return;
        }
        switch (shareType) {
            case "text": {

                // A null or empty title or description becomes an empty string before it reaches
                // the builder.
                String title = "";
                if (!TextUtils.isEmpty(hgShareData.getTitle())) {
                    title = hgShareData.getTitle();
                }

                String content = "";
                if (!TextUtils.isEmpty(hgShareData.getDesc())) {
                    content = hgShareData.getDesc();
                }

                // Text posts carry no images, only the title and contents.
                int ret = new TapTapShareBuilder().addTitle(title).addContents(content).build().share((Activity) context);
                switch (ret) {
                    case 0:
                        hgShareApiCallback.result(SDKConst.ShareApiResultCode.SUCCESS, 0);
                        break;
                    case -1:
                        hgShareApiCallback.result(SDKConst.ShareApiResultCode.PLATFORM_NOT_INSTALL, 0);
                        break;
                    default:
                        hgShareApiCallback.result(SDKConst.ShareApiResultCode.PLATFORM_SHARE_FAILED, 0);
                        break;
                }
            }
            break;
            case "image":
            case "imageAndText": {
                // A missing or empty path fails with FILE_NOT_EXIST before Utils.moveToShare is
                // called.
                if (TextUtils.isEmpty(hgShareData.getImgPath()) || !new File(hgShareData.getImgPath()).exists()) {
                    hgShareApiCallback.result(SDKConst.ShareApiResultCode.FILE_NOT_EXIST, 0);
                    return;
                }

                // The Uri is built from the file that Utils.moveToShare returns, not from the
                // caller's path. A null return gives PLATFORM_SHARE_FAILED.
                File file = Utils.moveToShare(context, hgShareData.getImgPath());
                if (file == null) {
                    hgShareApiCallback.result(SDKConst.ShareApiResultCode.PLATFORM_SHARE_FAILED, 0);
                    return;
                }

                final Uri uri = Utils.getUriFromFile(context, file);
                // Unlike a null file above, a null Uri is reported as FILE_NOT_EXIST.
                if (uri == null) {
                    hgShareApiCallback.result(SDKConst.ShareApiResultCode.FILE_NOT_EXIST, 0);
                    return;
                }

                String title = "";
                if (!TextUtils.isEmpty(hgShareData.getTitle())) {
                    title = hgShareData.getTitle();
                }

                String content = "";
                if (!TextUtils.isEmpty(hgShareData.getDesc())) {
                    content = hgShareData.getDesc();
                }

                // The post carries exactly one footer image.
                ArrayList<Uri> footerImageUris = new ArrayList<>();
                footerImageUris.add(uri);

                int ret = new TapTapShareBuilder().addTitle(title).addContents(content).addFooterImageUrls(footerImageUris).build().share((Activity) context);
                switch (ret) {
                    case 0:
                        hgShareApiCallback.result(SDKConst.ShareApiResultCode.SUCCESS, 0);
                        break;
                    case -1:
                        hgShareApiCallback.result(SDKConst.ShareApiResultCode.PLATFORM_NOT_INSTALL, 0);
                        break;
                    default:
                        hgShareApiCallback.result(SDKConst.ShareApiResultCode.PLATFORM_SHARE_FAILED, 0);
                        break;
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
        return "taptap";
    }

    @Override
    public ArrayList<Integer> getPlatformId() {
        return platformKey;
    }

    @Override
    public void receiveResult(int code, BaseReceiveData baseReceiveData) {

    }
}
