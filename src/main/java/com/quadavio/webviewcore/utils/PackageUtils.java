/*
 * Reads the app's own version name from the package manager. A null name gives an empty string.
 * Any exception also gives an empty string, after its stack trace is logged.
 */
package com.quadavio.webviewcore.utils;

import android.content.Context;

import com.quadavio.nativebridge.utils.ULog;

public class PackageUtils {

    /**
     * Returns "" when the version can't be read.
     */
    public static String getVersionName(Context context) {
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName == null ? "" : versionName;
        } catch (Exception e) {
            ULog.e("getVersionName exception: " + ThrowableExt.stackTraceToString(e));
            return "";
        }
    }
}
