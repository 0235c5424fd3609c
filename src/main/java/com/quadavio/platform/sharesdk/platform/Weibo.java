/*
 * Wraps the Weibo SDK as one share platform: the constructor registers the app and reports through
 * the init callback, and share turns the share data into a single multi-part Weibo message. A
 * share is only attempted after registration has called back with success and the Weibo app is
 * present. An image path becomes a URI via the private getUriFromFile, and the description, or
 * else the title, becomes the text part.
 */
package com.quadavio.platform.sharesdk.platform;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.quadavio.platform.sharesdk.HGShareApiCallback;
import com.quadavio.platform.sharesdk.HGShareChannelInitCallback;
import com.quadavio.platform.sharesdk.contacts.BaseReceiveData;
import com.quadavio.platform.sharesdk.contacts.HGShareData;
import com.quadavio.platform.sharesdk.contacts.SDKConst;
import com.sina.weibo.sdk.api.MultiImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.SdkListener;
import com.sina.weibo.sdk.openapi.WBAPIFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class Weibo extends BasePlatform{
    /**
     * Set only from the SDK's success callback, which may run after the constructor returns; until
     * then share reports not-initialised.
     */
    private boolean initSuccess = false;

    /**
     * Holds just the Weibo platform code; getPlatformId hands out this same list instance each
     * time.
     */
    private final ArrayList<Integer> platformKey = new ArrayList<>(Collections.singletonList(SDKConst.PLATFORM_CODE.WEI_BO));

    private final ArrayList<String> supportType = new ArrayList<>(Arrays.asList("image", "text", "imageAndText"));
    private final IWBAPI iwbapi;

    /**
     * Registration is asynchronous through SdkListener: channelInitCallback receives 0 once the
     * SDK reports success and 1 on failure.
     */
    public Weibo(Context context, String key, HGShareChannelInitCallback channelInitCallback){
        AuthInfo authInfo = new AuthInfo(context, key,"","");
        iwbapi = WBAPIFactory.createWBAPI(context);
        //registerApp
        iwbapi.registerApp(context, authInfo, new SdkListener() {
            @Override
            public void onInitSuccess() {
                initSuccess = true;
                // 初始化成功
                channelInitCallback.result(0);
            }

            @Override
            public void onInitFailure(Exception e) {
                // 初始化失败
                channelInitCallback.result(1);
            }
        });
        iwbapi.setLoggerEnable(true);
    }


    @Override
    public void share(Context context, String currentShareType, HGShareData hgShareData, HGShareApiCallback hgShareApiCallback) {
        // Result codes used here: 7 means the SDK is not initialised, 6 means the Weibo app is
        // missing, 2 means the image file is missing or cannot be shared, 5 means the type is unsupported, and 0 means
        // the message was handed to the SDK.
        if (!initSuccess || iwbapi == null) {
            hgShareApiCallback.result(SDKConst.ShareApiResultCode.PLATFORM_SHARE_FAILED, 0);
            return;
        }

        if (!iwbapi.isWBAppInstalled()){
            hgShareApiCallback.result(SDKConst.ShareApiResultCode.PLATFORM_NOT_INSTALL, 0);
            return;
        }

        // The type string does not shape the message: image, text and imageAndText all build it
        // from whichever fields are set, and any other string falls to default. A null type throws
        // NullPointerException from the switch.
        switch (currentShareType) {
            //所有分享都用这个模式
            case "image":
            case "text":
            case "imageAndText": {
                WeiboMultiMessage mediaMessage = new WeiboMultiMessage();
                TextObject textObject = new TextObject();

                // An image is attached only when a path is given; a path to a missing file ends
                // the share with the file-not-exist code instead of sending the text alone.
                if (!TextUtils.isEmpty(hgShareData.getImgPath())) {
                    if (TextUtils.isEmpty(hgShareData.getImgPath())
                            || !new File(hgShareData.getImgPath()).exists()) {
                        hgShareApiCallback.result(SDKConst.ShareApiResultCode.FILE_NOT_EXIST, 0);
                        return;
                    }
                    MultiImageObject imageObject = new MultiImageObject();
                    // A null URI means the file could not be mapped, for example when FileProvider
                    // rejects a path outside its configured roots, and is reported the same as a
                    // missing file.
                    Uri imageUri = getUriFromFile(context, new File(hgShareData.getImgPath()));
                    if (imageUri == null) {
                        hgShareApiCallback.result(SDKConst.ShareApiResultCode.FILE_NOT_EXIST, 0);
                        return;
                    }
                    ArrayList<Uri> list = new ArrayList<>();
                    list.add(imageUri);
                    imageObject.imageList = list;
                    mediaMessage.multiImageObject = imageObject;
                }
                String description = "";

                if (!TextUtils.isEmpty(hgShareData.getDesc())) {
                    description = hgShareData.getDesc();
                }

                // The description wins over the title; the title is used only when the description
                // is empty, so an empty description and title "Hi" give text "Hi".
                if (TextUtils.isEmpty(description) && !TextUtils.isEmpty(hgShareData.getTitle())) {
                    description = hgShareData.getTitle();
                }

                // No text part is attached when both fields are empty, so an image-only message
                // carries just the picture.
                if (!TextUtils.isEmpty(description)) {
                    textObject.text = description;
                    mediaMessage.textObject = textObject;
                }

                // The cast requires context to be an Activity; any other Context throws
                // ClassCastException here.
                iwbapi.shareMessage((Activity) context, mediaMessage, true);
                hgShareApiCallback.result(SDKConst.ShareApiResultCode.SUCCESS, 0);
                return;
            }

            default: {
                hgShareApiCallback.result(SDKConst.ShareApiResultCode.PLATFORM_NOT_SUPPORT, 0);
                break;
            }
        }
    }

    @Override
    public String getPlatformName() {
        return "weibo";
    }

    @Override
    public ArrayList<Integer> getPlatformId() {
        return platformKey;
    }

    @Override
    public void receiveResult(int requestId, BaseReceiveData receiveData) {
    }

    /**
     * Returns a content URI under the app's .fileprovider authority on Android N and later, and a
     * file URI before that; a missing file or any exception during mapping yields null.
     */
    private static Uri getUriFromFile(Context context,File file){
        Uri uri = null;
        if (file != null && file.exists()) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider",
                            file);
                } else {
                    uri = Uri.fromFile(file);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return uri;
    }
}
