/*
 * Shares a note to RedNote through the Xhs share SDK, either with one image or as text only. The
 * constructor registers the app key asynchronously. The register callback sets initSuccess and
 * reports 0 or 1 to the HGShareChannelInitCallback, and share refuses to run until initSuccess is
 * true. Each share first checks that the installed app supports note sharing. It then builds an
 * XhsNote from the title and description, and for image types adds a content Uri of a shareable
 * copy of the file. The outcome arrives later through a share callback registered on XhsShareSdk
 * just before each shareNote call.
 */
package com.quadavio.platform.sharesdk.platform;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quadavio.platform.sharesdk.HGShareApiCallback;
import com.quadavio.platform.sharesdk.HGShareChannelInitCallback;
import com.quadavio.platform.sharesdk.contacts.BaseReceiveData;
import com.quadavio.platform.sharesdk.contacts.HGShareData;
import com.quadavio.platform.sharesdk.contacts.SDKConst;
import com.quadavio.platform.sharesdk.util.Utils;
import com.xingin.xhssharesdk.XhsShareSdkTools;
import com.xingin.xhssharesdk.callback.XhsShareCallback;
import com.xingin.xhssharesdk.callback.XhsShareRegisterCallback;
import com.xingin.xhssharesdk.core.XhsShareSdk;
import com.xingin.xhssharesdk.model.config.XhsShareGlobalConfig;
import com.xingin.xhssharesdk.model.other.VersionCheckResult;
import com.xingin.xhssharesdk.model.sharedata.XhsImageInfo;
import com.xingin.xhssharesdk.model.sharedata.XhsImageResourceBean;
import com.xingin.xhssharesdk.model.sharedata.XhsNote;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RedNote extends BasePlatform {
    private final ArrayList<Integer> platformKey = new ArrayList<>(Collections.singletonList(SDKConst.PLATFORM_CODE.RED_NOTE));
    /**
     * Set to true only in the register onSuccess. While it is false, share fails at once with
     * PLATFORM_SHARE_FAILED, both before registration finishes and after registration has failed.
     */
    private boolean initSuccess = false;

    private final String appKey;

    public RedNote(Context context, String appKey, HGShareChannelInitCallback hgShareChannelInitCallback) {
        this.appKey = appKey;
        // The file provider authority is the app package name plus .hgShareProvider, so it must
        // match a provider the app declares. The SDK is also set to clear its cache when a share
        // completes.
        XhsShareSdk.registerApp(context, appKey, new XhsShareGlobalConfig()
                .setEnableLog(false)
                .setFileProviderAuthority(context.getPackageName() + ".hgShareProvider")
                .setClearCacheWhenShareComplete(true), new XhsShareRegisterCallback() {
            @Override
            public void onSuccess() {
                initSuccess = true;
                hgShareChannelInitCallback.result(0);
            }

            @Override
            public void onError(int errorCode, String errorMessage, Exception e) {
                // A failed registration reports 1 to the init callback and leaves initSuccess
                // false.
                hgShareChannelInitCallback.result(1);
            }
        });
    }

    @Override
    public void share(Context context, String shareType, HGShareData hgShareData, HGShareApiCallback hgShareApiCallback) {
        if (!initSuccess) {
            hgShareApiCallback.result(SDKConst.ShareApiResultCode.PLATFORM_SHARE_FAILED, 0);
            return;
        }
        VersionCheckResult versionCheckResult = XhsShareSdkTools.isSupportShareNote(context);
        // Any nonzero checkResultCode is reported as PLATFORM_NOT_INSTALL, with the code itself
        // forwarded as the second value.
        if (versionCheckResult.checkResultCode != 0) {
            hgShareApiCallback.result(SDKConst.ShareApiResultCode.PLATFORM_NOT_INSTALL, versionCheckResult.checkResultCode);
            return;
        }
        switch (shareType) {
            case "image":
            case "imageAndText":
                if (TextUtils.isEmpty(hgShareData.getImgPath()) || !new File(hgShareData.getImgPath()).exists()) {
                    hgShareApiCallback.result(SDKConst.ShareApiResultCode.FILE_NOT_EXIST, 0);
                    return;
                }
                // A null file from moveToShare ends the share with PLATFORM_SHARE_FAILED, while a
                // null Uri for it ends the share with FILE_NOT_EXIST.
                File file = Utils.moveToShare(context, hgShareData.getImgPath());
                if (file == null) {
                    hgShareApiCallback.result(SDKConst.ShareApiResultCode.PLATFORM_SHARE_FAILED, 0);
                    return;
                }
                Uri uri = Utils.getUriFromFile(context, file);
                if (uri == null) {
                    hgShareApiCallback.result(SDKConst.ShareApiResultCode.FILE_NOT_EXIST, 0);
                    return;
                }
                // A null or empty title becomes "", so setTitle never receives null; the
                // description is handled the same way.
                String title = "";
                if (!TextUtils.isEmpty(hgShareData.getTitle())) {
                    title = hgShareData.getTitle();
                }
                String desc = "";
                if (!TextUtils.isEmpty(hgShareData.getDesc())) {
                    desc = hgShareData.getDesc();
                }
                XhsNote xhsNote = new XhsNote();
                xhsNote.setTitle(title);
                xhsNote.setContent(desc);
                List<XhsImageResourceBean> xhsImageResourceBeans = new ArrayList<>();
                // The note carries exactly one image, wrapped in a one-item list.
                xhsImageResourceBeans.add(new XhsImageResourceBean(uri));
                xhsNote.setImageInfo(new XhsImageInfo(xhsImageResourceBeans));
                // The callback is registered on XhsShareSdk itself, not on the note, so it is set
                // again right before each shareNote call.
                XhsShareSdk.setShareCallback(new XhsShareCallback() {
                    @Override
                    public void onSuccess(@Nullable String s) {
                        if (hgShareApiCallback != null) {
                            hgShareApiCallback.result(SDKConst.ShareApiResultCode.SUCCESS, 0);
                        }
                    }

                    // Of the two error methods, only onError2 reports to the caller here,
                    // forwarding its errorCode. This onError does nothing.
                    @Override
                    public void onError(@NonNull String s, int i, @NonNull String s1, @Nullable Throwable throwable) {

                    }

                    @Override
                    public void onError2(String s, int errorCode, int i1, String errorMessage, Throwable throwable) {
                        if (hgShareApiCallback != null) {
                            hgShareApiCallback.result(SDKConst.ShareApiResultCode.PLATFORM_SHARE_FAILED, errorCode);
                        }
                        Log.d("HGShare", "erroemessage"+ s);
                        Log.d("HGSHARE", "errormessage"+ errorMessage);
                    }
                });
                XhsShareSdk.shareNote(context, xhsNote);
                break;
            // A text note has no image, so no file checks run. Title and description are both
            // optional, and when both are empty a note with empty fields is still sent.
            case "text":
                String textTitle = "";
                if (!TextUtils.isEmpty(hgShareData.getTitle())) {
                    textTitle = hgShareData.getTitle();
                }
                String textDesc = "";
                if (!TextUtils.isEmpty(hgShareData.getDesc())) {
                    textDesc = hgShareData.getDesc();
                }
                XhsNote textXhsNote = new XhsNote();
                textXhsNote.setTitle(textTitle);
                textXhsNote.setContent(textDesc);
                XhsShareSdk.setShareCallback(new XhsShareCallback() {
                    @Override
                    public void onSuccess(String s) {
                        if (hgShareApiCallback != null) {
                            hgShareApiCallback.result(SDKConst.ShareApiResultCode.SUCCESS, 0);
                        }
                    }

                    // This callback sends failures through onError with its int code and does not
                    // override onError2.
                    @Override
                    public void onError(String s, int i, String s1, Throwable throwable) {
                        if (hgShareApiCallback != null) {
                            hgShareApiCallback.result(SDKConst.ShareApiResultCode.PLATFORM_SHARE_FAILED, i);
                        }
                    }
                });
                XhsShareSdk.shareNote(context, textXhsNote);
                break;
            // Any other share type is answered with PLATFORM_NOT_SUPPORT, and only after the init
            // and version checks above have passed.
            default:
                hgShareApiCallback.result(SDKConst.ShareApiResultCode.PLATFORM_NOT_SUPPORT, 0);
                break;
        }
    }

    @Override
    public String getPlatformName() {
        return "redNote";
    }

    @Override
    public ArrayList<Integer> getPlatformId() {
        return platformKey;
    }

    @Override
    public void receiveResult(int reqCode, BaseReceiveData resp) {
    }

}
