/*
 * Stand-in for the RedNote share SDK (not served by any registry). The RedNote app answers it:
 * registerApp accepts a non-empty app key, and shareNote hands the note to RedNote in an intent,
 * its images readable by RedNote; the share callback hears success with the note's session id once
 * RedNote has it, or an error when the SDK is not registered.
 */
package com.xingin.xhssharesdk.core;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.xingin.xhssharesdk.callback.XhsShareCallback;
import com.xingin.xhssharesdk.callback.XhsShareRegisterCallback;
import com.xingin.xhssharesdk.model.config.XhsShareGlobalConfig;
import com.xingin.xhssharesdk.model.sharedata.XhsImageResourceBean;
import com.xingin.xhssharesdk.model.sharedata.XhsNote;

import java.util.ArrayList;
import java.util.UUID;

public class XhsShareSdk {
    public static final String XHS_PACKAGE = "com.xingin.xhs";
    public static final int ERROR_NOT_REGISTERED = 1;

    private static String appKey;
    private static XhsShareCallback shareCallback;

    public static void registerApp(Context context, String key, XhsShareGlobalConfig config, XhsShareRegisterCallback callback) {
        if (TextUtils.isEmpty(key)) {
            callback.onError(ERROR_NOT_REGISTERED, "empty app key", null);
            return;
        }
        appKey = key;
        callback.onSuccess();
    }

    public static void setShareCallback(XhsShareCallback callback) {
        shareCallback = callback;
    }

    public static void shareNote(Context context, XhsNote note) {
        String sessionId = UUID.randomUUID().toString();
        if (appKey == null) {
            shareCallback.onError2(sessionId, ERROR_NOT_REGISTERED, 0, "registerApp first", null);
            return;
        }
        ArrayList<Uri> images = new ArrayList<>();
        if (note.imageInfo != null) {
            for (XhsImageResourceBean image : note.imageInfo.images) {
                images.add(image.uri);
                context.grantUriPermission(XHS_PACKAGE, image.uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        }
        context.startActivity(new Intent(XHS_PACKAGE + ".share_note").setPackage(XHS_PACKAGE)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("app_key", appKey)
                .putExtra("session_id", sessionId)
                .putExtra("title", note.title)
                .putExtra("content", note.content)
                .putParcelableArrayListExtra("images", images));
        shareCallback.onSuccess(sessionId);
    }
}
