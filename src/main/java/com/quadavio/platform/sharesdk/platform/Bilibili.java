/*
 * Shares an image, text or both to Bilibili as a dynamic post through BiliDynamicShare. It first
 * checks that any image path it is given points to an existing file and that a supporting app is
 * installed. The constructor builds the AppInfo credentials once, and every share call passes them
 * along. Results reach the caller only through HGShareApiCallback: early rejections are reported
 * at once, and the final outcome comes later from the DynamicShareListener when the Bilibili SDK
 * reports back.
 */
package com.quadavio.platform.sharesdk.platform;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.bilibili.bplus.followingshare.BiliDynamicShare;
import com.bilibili.bplus.followingshare.DynamicShareListener;
import com.bilibili.bplus.followingshare.api.entity.AppInfo;
import com.bilibili.bplus.followingshare.api.entity.MediaRequest;
import com.quadavio.platform.sharesdk.HGShareApiCallback;
import com.quadavio.platform.sharesdk.contacts.BaseReceiveData;
import com.quadavio.platform.sharesdk.contacts.HGShareData;
import com.quadavio.platform.sharesdk.contacts.SDKConst;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * Registered under the single BILI_BILI platform code. receiveResult does nothing here, because
 * share results arrive through the listener passed to shareMedia.
 */
public class Bilibili extends BasePlatform {

    private final ArrayList<Integer> platformKey = new ArrayList<>(Collections.singletonList(SDKConst.PLATFORM_CODE.BILI_BILI));
    private final ArrayList<String> supportType = new ArrayList<>(Arrays.asList("image",
            "text", "imageAndText"));

    /**
     * Client id and secret pair, built once in the constructor and handed to every shareMedia
     * call.
     */
    private final AppInfo appInfo;

    public Bilibili(String clientId, String secret) {
        appInfo = new AppInfo(clientId, secret);
    }

    @Override
    public void share(Context context, String shareType, HGShareData hgShareData, HGShareApiCallback hgShareApiCallback) {
        switch (shareType) {
            case "image":
            case "text":
            case "imageAndText":
                // An image is optional here, but a path that is given must exist. An empty path
                // skips this check, while a path to a deleted file ends the share with
                // FILE_NOT_EXIST.
                if (!TextUtils.isEmpty(hgShareData.getImgPath()) && !new File(hgShareData.getImgPath()).exists()) {
                    hgShareApiCallback.result(SDKConst.ShareApiResultCode.FILE_NOT_EXIST, 0);
                    return;
                }
                if (!BiliDynamicShare.hasSupportShareApp(context)) {
                    hgShareApiCallback.result(SDKConst.ShareApiResultCode.PLATFORM_NOT_INSTALL, 0);
                    return;
                }
                MediaRequest.Builder builder = new MediaRequest.Builder();
                // The description wins over the title. With desc "hello" and title "T" the text is
                // "hello"; an empty desc falls back to the title, and if both are empty the text
                // is an empty string.
                String text = "";
                if (!TextUtils.isEmpty(hgShareData.getDesc())) {
                    text = hgShareData.getDesc();
                } else if (!TextUtils.isEmpty(hgShareData.getTitle())) {
                    text = hgShareData.getTitle();
                }

                String imagePath = "";

                if (!TextUtils.isEmpty(hgShareData.getImgPath())) {
                    imagePath = hgShareData.getImgPath();
                }

                // The image array always has exactly one entry, and that entry is an empty string
                // when no image path was given.
                MediaRequest request = builder.setLocalImages(new String[]{imagePath})
                        .setInputContent(text)
                        .build();
                // The context is cast to Activity, so callers must pass an Activity. The result is
                // delivered by this listener after shareMedia runs, not before share returns.
                BiliDynamicShare.shareMedia((Activity) context, request, new DynamicShareListener() {
                    @Override
                    public void onShareSuccess() {
                        hgShareApiCallback.result(SDKConst.ShareApiResultCode.SUCCESS, 0);
                    }

                    @Override
                    public void onShareFailed(int code, String message) {
                        hgShareApiCallback.result(SDKConst.ShareApiResultCode.PLATFORM_SHARE_FAILED, code);
                    }

                    // A cancelled share is reported with SUCCESS and code 0, the same values as a
                    // completed share.
                    @Override
                    public void onShareCancel() {
                        hgShareApiCallback.result(SDKConst.ShareApiResultCode.SUCCESS, 0);
                    }
                }, appInfo);
                break;
            // Any share type string other than the three above is answered with
            // PLATFORM_NOT_SUPPORT.
            default:
                hgShareApiCallback.result(SDKConst.ShareApiResultCode.PLATFORM_NOT_SUPPORT, 0);
                break;
        }
    }

    @Override
    public String getPlatformName() {
        return "bilibili";
    }

    @Override
    public ArrayList<Integer> getPlatformId() {
        return platformKey;
    }

    @Override
    public void receiveResult(int reqCode, BaseReceiveData resp) {

    }
}
