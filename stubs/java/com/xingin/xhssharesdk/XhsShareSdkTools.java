/*
 * Stand-in for the RedNote share SDK's checks (not served by any registry): 0 when RedNote is
 * installed, else VersionCheckResult.NOT_INSTALLED.
 */
package com.xingin.xhssharesdk;

import android.content.Context;
import android.content.pm.PackageManager;

import com.xingin.xhssharesdk.core.XhsShareSdk;
import com.xingin.xhssharesdk.model.other.VersionCheckResult;

public class XhsShareSdkTools {
    public static VersionCheckResult isSupportShareNote(Context context) {
        VersionCheckResult result = new VersionCheckResult();
        try {
            context.getPackageManager().getPackageInfo(XhsShareSdk.XHS_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            result.checkResultCode = VersionCheckResult.NOT_INSTALLED;
        }
        return result;
    }
}
