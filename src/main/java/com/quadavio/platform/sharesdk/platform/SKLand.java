/*
 * Posts a share to the SKLand app through the ISKLandAPI that the constructor builds. share first
 * checks that the API exists and that the app is installed. It then builds one ShareData from the
 * title, the description, the configured game ID and a board ID, which comes from customData or
 * falls back to the default. Text shares send an empty image list. Image shares first turn the
 * cached share file into a content Uri and grant SKLand read access to it. Each outcome is
 * reported through the callback before share returns.
 */
package com.quadavio.platform.sharesdk.platform;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.quadavio.platform.sharesdk.HGShareApiCallback;
import com.quadavio.platform.sharesdk.contacts.BaseReceiveData;
import com.quadavio.platform.sharesdk.contacts.HGShareData;
import com.quadavio.platform.sharesdk.contacts.SDKConst;
import com.quadavio.platform.sharesdk.util.Utils;
import com.quadavio.sklandsdk.ISKLandAPI;
import com.quadavio.sklandsdk.SKLandAPIFactory;
import com.quadavio.sklandsdk.ShareData;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * SKLand 平台
 */
public class SKLand extends BasePlatform{
    /**
     * 19 << 20 is 19 × 1,048,576 = 19,922,944 bytes. A file of exactly that length still passes,
     * and one byte more gives IMAGE_OVER_SIZE.
     */
    private static final int MAX_IMAGE_SIZE = 19 << 20;
    /**
     * Holds the single platform code this instance answers to. getPlatformId returns this same
     * list object, not a copy.
     */
    private final ArrayList<Integer> platformKey = new ArrayList<>(Collections.singletonList(SDKConst.PLATFORM_CODE.SK_LAND));
    /**
     * share checks this for null before anything else and fails with PLATFORM_SHARE_FAILED when it
     * is missing.
     */
    private final ISKLandAPI iskLandAPI;
    /**
     * Sent as the game ID in every post, text or image.
     */
    private final int gameID;
    /**
     * Board used whenever customData has no usable "boardId".
     */
    private final int defaultBoardID;
    public SKLand(Context context,int gameID,int defaultBoardID){
        iskLandAPI = SKLandAPIFactory.INSTANCE.createSKLandAPI(context);
        this.gameID = gameID;
        this.defaultBoardID = defaultBoardID;
    }
    @Override
    public void share(Context context, String shareType, HGShareData hgShareData, HGShareApiCallback hgShareApiCallback) {
        if(iskLandAPI == null){
            hgShareApiCallback.result(SDKConst.ShareApiResultCode.PLATFORM_SHARE_FAILED, 0);
            return;
        }

        //判断是否安装 SKLand，未安装则跳转下载页
        if(!iskLandAPI.isSKLandInstalled()){
            // The user is sent to the download page, and the caller still gets
            // PLATFORM_NOT_INSTALL. Nothing waits for the install or retries afterwards.
            iskLandAPI.redirectToSKLandDownloadPage();
            hgShareApiCallback.result(SDKConst.ShareApiResultCode.PLATFORM_NOT_INSTALL, 0);
            return;
        }

        // Text shares are handled entirely in this block and return before the switch below, so
        // that switch only sees image types or unsupported ones.
        if(Objects.equals(shareType, "text")) {
            // A null or empty title or description becomes an empty string, so ShareData gets a
            // non-null value for both.
            String title = "";
            if (!TextUtils.isEmpty(hgShareData.getTitle())) {
                title = hgShareData.getTitle();
            }

            String content = "";
            if (!TextUtils.isEmpty(hgShareData.getDesc())) {
                content = hgShareData.getDesc();
            }

            int cateID;
            cateID= defaultBoardID;
            // Board choice: an Integer "boardId" is used as is, and a String is parsed. For
            // example, "42" gives 42, while "abc" fails to parse and leaves defaultBoardID. Any
            // other type, such as Long, is ignored and the default stays.
            if(hgShareData.getCustomData()!=null&&hgShareData.getCustomData().containsKey("boardId")) {
                Object id = hgShareData.getCustomData().get("boardId");
                if (id instanceof Integer) {
                    cateID = (int) id;
                } else if (id instanceof String) {
                    try {
                        cateID = Integer.parseInt((String) id);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Text posts carry an empty, non-null image list.
            List<String> imgList = new ArrayList<>();
            ShareData shareData = new ShareData(title, content, gameID, cateID, 3, null, imgList);
            // The result is synchronous: true maps to SUCCESS and false to PLATFORM_SHARE_FAILED.
            boolean shareRet = iskLandAPI.sharePostToSKLand(shareData);
            if(shareRet){
                hgShareApiCallback.result(SDKConst.ShareApiResultCode.SUCCESS, 0);
            }else{
                hgShareApiCallback.result(SDKConst.ShareApiResultCode.PLATFORM_SHARE_FAILED, 0);
            }
            return;
        }

        switch (shareType) {
            case "image":
            case "imageAndText":
                // Existence is checked before size because File.length returns 0 for a missing
                // file, and a missing file would therefore pass the size test.
                if (TextUtils.isEmpty(hgShareData.getImgPath()) || !new File(hgShareData.getImgPath()).exists()) {
                    hgShareApiCallback.result(SDKConst.ShareApiResultCode.FILE_NOT_EXIST, 0);
                    return;
                }

                if (new File(hgShareData.getImgPath()).length() > MAX_IMAGE_SIZE) {
                    hgShareApiCallback.result(SDKConst.ShareApiResultCode.IMAGE_OVER_SIZE, 0);
                    return;
                }

                // The Uri is built from the file that Utils.moveToCacheShare returns, not from the
                // caller's path. A null return ends the share with PLATFORM_SHARE_FAILED.
                File file = Utils.moveToCacheShare(context, hgShareData.getImgPath());
                if(file == null ){
                    hgShareApiCallback.result(SDKConst.ShareApiResultCode.PLATFORM_SHARE_FAILED, 0);
                    return;
                }

                final Uri uri = Utils.getUriFromFile(context, file);
                if (uri == null) {
                    hgShareApiCallback.result(SDKConst.ShareApiResultCode.PLATFORM_SHARE_FAILED, 0);
                    return;
                }

                // Read access to this Uri goes to the com.quadavio.skland package alone, so that
                // app can open the image passed in imgList.
                context.grantUriPermission("com.quadavio.skland", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

                String title = "";
                if (!TextUtils.isEmpty(hgShareData.getTitle())) {
                    title = hgShareData.getTitle();
                }

                String content = "";
                if (!TextUtils.isEmpty(hgShareData.getDesc())) {
                    content = hgShareData.getDesc();
                }

                // Same board rule as the text branch: an Integer is used, a String is parsed, and
                // anything else keeps the default.
                int cateID = defaultBoardID;
                if(hgShareData.getCustomData()!=null&&hgShareData.getCustomData().containsKey("boardId")) {
                    Object id = hgShareData.getCustomData().get("boardId");
                    if (id instanceof Integer) {
                        cateID = (int) id;
                    } else if (id instanceof String) {
                        try {
                            cateID = Integer.parseInt((String) id);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Only the content Uri string goes to SKLand, which is why the read grant above
                // has to happen before this post.
                List<String> imgList = new ArrayList<>();
                imgList.add(uri.toString());
                ShareData shareData = new ShareData(title, content, gameID, cateID, 3, null, imgList);
                boolean shareRet = iskLandAPI.sharePostToSKLand(shareData);
                if(shareRet){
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
        return "skLand";
    }

    @Override
    public ArrayList<Integer> getPlatformId() {
        return platformKey;
    }

    /**
     * Left empty because every path of share reports its result before returning.
     */
    @Override
    public void receiveResult(int code, BaseReceiveData baseReceiveData) {

    }
}
