/*
 * Holds the language codes that the language classes return from getLanguageCode and put into the
 * configured terms and privacy URLs.
 */
package com.quadavio.userprotocolplugin.common;

public class Content {

    /**
     * Each code is a lowercase language and region pair joined by a hyphen, such as "en-us". The
     * same text replaces the {language} placeholder in configured URLs.
     */
    public static class LanguageCode {

        /**
         * 简体中文
         */
        public static final String ZH_CN = "zh-cn";
        public static final String EN_US = "en-us";
        public static final String ZH_TW = "zh-tw";
        public static final String JA_JP = "ja-jp";
        public static final String KO_KR = "ko-kr";
        /**
         * 印度尼西亚
         */
        public static final String ID_ID = "id-id";
        public static final String PT_BR = "pt-br";
        public static final String TH_TH = "th-th";

        /**
         * 俄罗斯
         */
        public static final String RU_RU = "ru-ru";
        public static final String ES_MX = "es-mx";
        public static final String VI_VN = "vi-vn";
        public static final String IT_IT = "it-it";
        public static final String FR_FR = "fr-fr";
        public static final String DE_DE = "de-de";
    }
}
