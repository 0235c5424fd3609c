package com.quadavio.webportal.utils;

import android.util.Base64;

import com.quadavio.nativebridge.utils.ULog;

public class FormatUtils {

    /**
     * Decodes Base64 text, also as a data URL ("data:image/png;base64,..."). Text that is not
     * Base64 gives an empty array instead of an exception.
     */
    public static byte[] safeBase64Decode(String text) {
        try {
            return Base64.decode(text.substring(text.indexOf(',') + 1), Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            ULog.e("safeBase64Decode exception: " + e.getMessage());
            return new byte[0];
        }
    }
}
