/*
 * String helpers that take the last path segment of a file path and the last two labels of a URL
 * host.
 */
package com.quadavio.webviewcore.utils;

import android.net.Uri;

import com.quadavio.nativebridge.utils.ULog;

public class FormatUtils {
    /**
     * For example, a/b/c.txt gives c.txt. A trailing slash is dropped by split, so a/b/ gives b,
     * and null or a bare slash returns an empty string.
     */
    public static String getFileName(String filePath) {
        try {
            String[] fileParts = filePath.split("/");
            return fileParts[fileParts.length - 1];
        } catch (Exception e) {
            return "";
        }
    }


    /**
     * For example, a host a.b.c gives b.c. A host without a dot gives null, and a URL with no host
     * returns null after the exception is logged.
     */
    public static String getTopDomain(String url) {
        try {
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            String[] parts = host.split("\\.");
            if (parts.length >= 2) {
                return parts[parts.length - 2] + "." + parts[parts.length - 1];
            }
            return null;
        } catch (Exception e) {
            ULog.e("getTopDomain exception: " + e.getMessage());
        }
        return null;
    }

}
