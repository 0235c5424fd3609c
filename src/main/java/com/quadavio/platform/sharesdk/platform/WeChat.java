/*
 * Sends an image or text message to WeChat through IWXAPI, which the constructor creates and
 * registers with the app ID. One instance serves two platform codes, and the share data's code
 * picks the target: WE_CHAT_ZONE goes to the timeline scene and any other code to a chat session.
 * Image shares attach the file path, or from API 24 a content Uri that WeChat may read, plus a
 * 50×50 thumbnail. Text shares send the description, or the title if the description is empty.
 * sendReq's boolean is reported straight away as SUCCESS or PLATFORM_SHARE_FAILED.
 */
package com.quadavio.platform.sharesdk.platform;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.quadavio.platform.sharesdk.HGShareApiCallback;
import com.quadavio.platform.sharesdk.contacts.BaseReceiveData;
import com.quadavio.platform.sharesdk.contacts.HGShareData;
import com.quadavio.platform.sharesdk.contacts.SDKConst;
import com.quadavio.platform.sharesdk.util.Utils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 微信
 */
public class WeChat extends BasePlatform {
    /**
     * Both WeChat codes route to this one instance. getPlatformId returns this list itself.
     */
    private final ArrayList<Integer> platformKey = new ArrayList<>(Arrays.asList(SDKConst.PLATFORM_CODE.WE_CHAT_ZONE, SDKConst.PLATFORM_CODE.WE_CHAT_FRIEND));
    private final ArrayList<String> supportType = new ArrayList<>(Arrays.asList("image", "text"));
    /**
     * Thumbnail edge in pixels. The image is scaled to this square without keeping its aspect
     * ratio, so 1920×1080 becomes 50×50.
     */
    private static final int THUMB_SIZE = 50;
    /**
     * 25 << 20 is 26,214,400 bytes. Any larger file gives IMAGE_OVER_SIZE.
     */
    private static final int MAX_IMAGE_SIZE = 25 << 20;
    private final IWXAPI iwxapi;
    public WeChat(Context context,String appId){
        iwxapi = WXAPIFactory.createWXAPI(context, appId, true);
        iwxapi.registerApp(appId);
    }
    @Override
    public void share(Context context, String shareType, HGShareData hgShareData, HGShareApiCallback hgShareApiCallback) {
        if (iwxapi == null) {
            hgShareApiCallback.result(SDKConst.ShareApiResultCode.PLATFORM_SHARE_FAILED, 0);
            return;
        }

        if (!iwxapi.isWXAppInstalled()) {
            hgShareApiCallback.result(SDKConst.ShareApiResultCode.PLATFORM_NOT_INSTALL, 0);
            return;
        }

        // All four objects are built up front, and each branch uses only the ones it needs.
        WXImageObject wxImageObject = new WXImageObject();
        WXMediaMessage wxMediaMessage = new WXMediaMessage();
        WXTextObject wxTextObject = new WXTextObject();
        SendMessageToWX.Req req = new SendMessageToWX.Req();

        switch (shareType) {
            case "image":
            // imageAndText is treated as image, so the title and description are not sent in this
            // branch.
            case "imageAndText":
                if (!new File(hgShareData.getImgPath()).exists()) {
                    hgShareApiCallback.result(SDKConst.ShareApiResultCode.FILE_NOT_EXIST, 0);
                    return;
                }

                if (new File(hgShareData.getImgPath()).length() > MAX_IMAGE_SIZE) {
                    hgShareApiCallback.result(SDKConst.ShareApiResultCode.IMAGE_OVER_SIZE, 0);
                    return;
                }

                // Decoded only to build the thumbnail. A file that does not decode gives null, and
                // the result is code 7.
                Bitmap bitmap = BitmapFactory.decodeFile(hgShareData.getImgPath());
                if (bitmap == null) {
                    hgShareApiCallback.result(SDKConst.ShareApiResultCode.PLATFORM_SHARE_FAILED, 0);
                    return;
                }
                // From API 24 (N), a content Uri that WeChat is granted read access to replaces
                // the raw file path. Below that, the path is passed unchanged.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                    // 微信版本过低时不支持通过 Uri 分享文件
                    if (iwxapi.getWXAppSupportAPI() < 654314752) {
                        hgShareApiCallback.result(SDKConst.ShareApiResultCode.PLATFORM_SHARE_FAILED, 0);
                        return;
                    }
                    // The Uri is built from the caller's own image path.
                    Uri uri = Utils.getUriFromFile(context, new File(hgShareData.getImgPath()));
                    if (uri == null) {
                        hgShareApiCallback.result(SDKConst.ShareApiResultCode.PLATFORM_SHARE_FAILED, 0);
                        return;
                    }

                    context.grantUriPermission("com.tencent.mm", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    wxImageObject.setImagePath(uri.toString());
                } else {
                    wxImageObject.setImagePath(hgShareData.getImgPath());
                }
                // Scaled copy used for thumbData. If scaling returns the same object (the image is
                // already 50×50) it must not be recycled, because thumbBmp is still in use.
                Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
                if (thumbBmp != bitmap) {
                    bitmap.recycle();
                }
                wxMediaMessage.thumbData = Utils.bmpToByteArray(thumbBmp, true);
                wxMediaMessage.mediaObject = wxImageObject;
                // The transaction tag is "img" followed by the current milliseconds, so requests
                // get distinct tags unless two fall in the same millisecond.
                req.transaction = buildTransaction("img");
                req.message = wxMediaMessage;
                req.scene = hgShareData.getShareCode() == SDKConst.PLATFORM_CODE.WE_CHAT_ZONE ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

                if(iwxapi.sendReq(req)){
                    hgShareApiCallback.result(SDKConst.ShareApiResultCode.SUCCESS, 0);
                }else{
                    hgShareApiCallback.result(SDKConst.ShareApiResultCode.PLATFORM_SHARE_FAILED, 0);
                }
                break;
            case "text":
                // The description wins over the title: a description of "" and a title of "Hi"
                // gives "Hi". If both are empty the share ends with LEGAL_PARAMS and nothing is
                // sent.
                String text = "";
                if (!TextUtils.isEmpty(hgShareData.getDesc())) {
                    text = hgShareData.getDesc();
                }

                if (TextUtils.isEmpty(text) && !TextUtils.isEmpty(hgShareData.getTitle())) {
                    text = hgShareData.getTitle();
                }

                if (TextUtils.isEmpty(text)) {
                    hgShareApiCallback.result(SDKConst.ShareApiResultCode.LEGAL_PARAMS, 0);
                    return;
                }

                wxTextObject.text = text;
                wxMediaMessage.mediaObject = wxTextObject;
                // The same text also fills the message description.
                wxMediaMessage.description = text;
                req.transaction = buildTransaction("text");
                req.message = wxMediaMessage;
                req.scene = hgShareData.getShareCode() == SDKConst.PLATFORM_CODE.WE_CHAT_ZONE ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

                if(iwxapi.sendReq(req)){
                    hgShareApiCallback.result(SDKConst.ShareApiResultCode.SUCCESS, 0);
                }else{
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
        return "weChat";
    }

    @Override
    public ArrayList<Integer> getPlatformId() {
        return platformKey;
    }

    @Override
    public void receiveResult(int code, BaseReceiveData baseReceiveData) {

    }
    /**
     * Builds the request tag: the type plus the current milliseconds, or the milliseconds alone
     * when type is null.
     */
    private String buildTransaction(String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
