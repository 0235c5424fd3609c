package com.quadavio.webviewcore.locale;

import android.text.TextUtils;

import java.util.Locale;

public class LanguageType {

    /**
     * "zh-cn" gives "zh-CN", the form a page reads from navigator.language.
     */
    public static String transLanStr2WebLan(String lan) {
        if (TextUtils.isEmpty(lan)) {
            return lan;
        }
        return Locale.forLanguageTag(lan).toLanguageTag();
    }
}
