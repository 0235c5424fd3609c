/*
 * Shares a single local image to Douyin through the Douyin open SDK. It sends either a publish
 * request or a send-to-contacts request, depending on which of its two platform codes the share
 * data carries. The constructor sets up the SDK factory with the app key and creates an API bound
 * to the given Activity. share then validates the file, gets a shareable file from Utils, turns it
 * into a content Uri, grants the Douyin apps read access and dispatches the request. The result is
 * reported at once from whether the SDK accepted the request.
 */
package com.quadavio.platform.sharesdk.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.bytedance.sdk.open.aweme.base.ImageObject;
import com.bytedance.sdk.open.aweme.base.MediaContent;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.DouYinOpenConfig;
import com.bytedance.sdk.open.douyin.ShareToContact;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.quadavio.platform.sharesdk.HGShareApiCallback;
import com.quadavio.platform.sharesdk.contacts.BaseReceiveData;
import com.quadavio.platform.sharesdk.contacts.HGShareData;
import com.quadavio.platform.sharesdk.contacts.SDKConst;
import com.quadavio.platform.sharesdk.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class Douyin extends BasePlatform {

    private final ArrayList<Integer> platformKey = new ArrayList<>(Arrays.asList(SDKConst.PLATFORM_CODE.DOU_YIN, SDKConst.PLATFORM_CODE.DOU_YIN_VIDEO));
    private final ArrayList<String> supportType = new ArrayList<>(Collections.singletonList("image"));

    private final DouYinOpenApi douYinOpenApi;

    /**
     * Both this flag and the callback field are reset at the start of every share call. share
     * itself reports through its callback parameter.
     */
    private boolean hasShare = false;

    private HGShareApiCallback hgShareApiCallback;

    /**
     * The context is cast to Activity, so the constructor must be given an Activity. init
     * configures the factory with the app key before create builds the API from it.
     */
    public Douyin(Context context, String appkey) {
        DouYinOpenConfig config = new DouYinOpenConfig(appkey);
        DouYinOpenApiFactory.init(config);
        douYinOpenApi = DouYinOpenApiFactory.create((Activity) context);
    }

    @Override
    public void share(Context context, String shareType, HGShareData hgShareData, HGShareApiCallback hgShareApiCallback) {
        hasShare = false;
        this.hgShareApiCallback = null;
        // Only image and imageAndText are handled here; a text share falls through to the default
        // branch.
        switch (shareType) {
            case "image":
            case "imageAndText":
                // An image is required here: an empty path and a path to a missing file both end
                // with FILE_NOT_EXIST.
                if (TextUtils.isEmpty(hgShareData.getImgPath()) || !new File(hgShareData.getImgPath()).exists()) {
                    hgShareApiCallback.result(SDKConst.ShareApiResultCode.FILE_NOT_EXIST, 0);
                    return;
                }

                if (douYinOpenApi == null) {
                    hgShareApiCallback.result(SDKConst.ShareApiResultCode.PLATFORM_SHARE_FAILED, 0);
                    return;
                }

                if (!douYinOpenApi.isAppInstalled()) {
                    hgShareApiCallback.result(SDKConst.ShareApiResultCode.PLATFORM_NOT_INSTALL, 0);
                    return;
                }

                if (!douYinOpenApi.isAppSupportShare()) {
                    hgShareApiCallback.result(SDKConst.ShareApiResultCode.PLATFORM_NOT_SUPPORT, 0);
                    return;
                }

                ArrayList<String> uriList = new ArrayList<>();
                // moveToShare returns the file that is actually shared. A null result ends the
                // share with PLATFORM_SHARE_FAILED, and a null Uri from it below ends it with
                // FILE_NOT_EXIST.
                File file = Utils.moveToShare(context, hgShareData.getImgPath());
                if (file == null) {
                    hgShareApiCallback.result(SDKConst.ShareApiResultCode.PLATFORM_SHARE_FAILED, 0);
                    return;
                }

                Uri shareToUri = Utils.getUriFromFile(context, file);
                if (shareToUri == null) {
                    hgShareApiCallback.result(SDKConst.ShareApiResultCode.FILE_NOT_EXIST, 0);
                    return;
                }
                // Read permission on the Uri is granted to both the main and the lite Douyin
                // packages, so whichever of them receives the request can open the image.
                context.grantUriPermission("com.ss.android.ugc.aweme", shareToUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.grantUriPermission("com.ss.android.ugc.aweme.lite", shareToUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The SDK receives the Uri as a string inside a one-item list of image paths.
                uriList.add(shareToUri.toString());
                ImageObject imageObject = new ImageObject();
                imageObject.mImagePaths = uriList;
                MediaContent mediaContent = new MediaContent();
                mediaContent.mMediaObject = imageObject;

                // DOU_YIN_VIDEO selects the publish Share.Request. Any other code, including
                // DOU_YIN, sends the image to contacts.
                if (hgShareData.getShareCode() == SDKConst.PLATFORM_CODE.DOU_YIN_VIDEO) {
                    Share.Request request = new Share.Request();
                    request.mMediaContent = mediaContent;
                    request.shareToType = 1;
                    // SUCCESS here only means that share returned true when the request was
                    // dispatched. receiveResult is empty, so no later outcome is passed on to the
                    // caller.
                    if (douYinOpenApi.share(request)) {
                        hgShareApiCallback.result(SDKConst.ShareApiResultCode.SUCCESS, 0);
                    } else {
                        hgShareApiCallback.result(SDKConst.ShareApiResultCode.PLATFORM_SHARE_FAILED, 0);
                    }
                } else {
                    ShareToContact.Request request = new ShareToContact.Request();
                    request.mMediaContent = mediaContent;
                    if (douYinOpenApi.shareToContacts(request)) {
                        hgShareApiCallback.result(SDKConst.ShareApiResultCode.SUCCESS, 0);
                    } else {
                        hgShareApiCallback.result(SDKConst.ShareApiResultCode.PLATFORM_SHARE_FAILED, 0);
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
        return "douyin";
    }

    @Override
    public ArrayList<Integer> getPlatformId() {
        return platformKey;
    }


    @Override
    public void receiveResult(int reqCode, BaseReceiveData resp) {

    }
}
