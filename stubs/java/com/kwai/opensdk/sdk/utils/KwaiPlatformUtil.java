/*
 * Stand-in for the Kuaishou open SDK's app lookup (not served by any registry): the package of the
 * first installed app among the request's platforms, or null.
 */
package com.kwai.opensdk.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.kwai.opensdk.sdk.model.base.BaseReq;

public class KwaiPlatformUtil {
    public static final String KWAI_PACKAGE = "com.smile.gifmaker";
    public static final String NEBULA_PACKAGE = "com.kuaishou.nebula";

    public static String getPackageNameByReq(Context context, BaseReq req) {
        for (String platform : req.getPlatformArray()) {
            String packageName = "kwai_app".equals(platform) ? KWAI_PACKAGE
                    : "nebula_app".equals(platform) ? NEBULA_PACKAGE : null;
            try {
                if (packageName != null && context.getPackageManager().getPackageInfo(packageName, 0) != null) {
                    return packageName;
                }
            } catch (PackageManager.NameNotFoundException e) {
                // not installed: try the next platform
            }
        }
        return null;
    }
}
