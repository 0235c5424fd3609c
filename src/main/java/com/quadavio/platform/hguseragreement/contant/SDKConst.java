/*
 * Holds the SDK's region, language, environment and log-level constants, plus normalizers that
 * turn loose input into a supported value and fall back to a default instead of failing. Region
 * normalization feeds two paths: language resolution, where the mainland region forces simplified
 * Chinese, and endpoint selection, where the region chooses overseas or domestic hosts. UrlInfo
 * keeps the current environment, the region and four agreement page URLs in static fields. A value
 * set through one of its setters is therefore seen by every later getter call in the process.
 */
package com.quadavio.platform.hguseragreement.contant;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SDKConst {

    /**
     * 国家和地区
     */
    public static class RegionConst {
        public static final String CN = "cn"; // 中国大陆
        public static final String SG = "sg"; // 新加坡
        public static final String DEFAULT_REGION = SG;

        /**
         * Matching ignores case and surrounding spaces, so " CN " is supported, while null, empty
         * or any other code gives false.
         */
        public static boolean isSupported(String region) {
            if (TextUtils.isEmpty(region)) {
                return false;
            }

            String normalizedRegion = region.trim().toLowerCase(Locale.ROOT);
            return CN.equals(normalizedRegion) || SG.equals(normalizedRegion);
        }

        /**
         * Always returns "cn" or "sg". For example, "Sg " gives "sg", "us" falls back to "sg", and
         * a blank string also falls back to "sg" because it is not empty before trimming and is
         * empty after it.
         */
        public static String normalizeRegion(String region) {
            if (TextUtils.isEmpty(region)) {
                return DEFAULT_REGION;
            }

            String normalizedRegion = region.trim().toLowerCase(Locale.ROOT);
            if (CN.equals(normalizedRegion) || SG.equals(normalizedRegion)) {
                return normalizedRegion;
            }

            return DEFAULT_REGION;
        }
    }

    /**
     * 语言
     */
    public static class LanguageConst {
        public static final String ZH_CN = "zh-cn"; // 简体中文
        public static final String ZH_TW = "zh-tw"; // 繁体中文
        public static final String EN_US = "en-us"; // 英语
        public static final String JA_JP = "ja-jp"; // 日语
        public static final String KO_KR = "ko-kr"; // 韩语
        public static final String VI_VN = "vi-vn"; // 越南
        public static final String ES_MX = "es-mx"; // 西班牙
        public static final String PT_BR = "pt-br"; // 巴西葡萄牙
        public static final String FR_FR = "fr-fr"; // 法语
        public static final String DE_DE = "de-de"; // 德语
        public static final String RU_RU = "ru-ru"; // 俄语
        public static final String IT_IT = "it-it"; // 意大利
        public static final String ID_ID = "id-id"; // 印尼
        public static final String TH_TH = "th-th"; // 泰国
        public static final String DEFAULT_LANGUAGE = EN_US;

        /**
         * Keys are the lowercase hyphenated codes above. Every lookup through isSupported and
         * normalizeLanguage goes through this map, so adding a language means adding both a
         * constant and an entry here.
         */
        private static final Map<String, Locale> LANGUAGE_LOCALE_MAP;

        static {
            LANGUAGE_LOCALE_MAP = new HashMap<>();
            LANGUAGE_LOCALE_MAP.put(ZH_CN, new Locale("zh", "CN"));
            LANGUAGE_LOCALE_MAP.put(ZH_TW, new Locale("zh", "TW"));
            LANGUAGE_LOCALE_MAP.put(EN_US, Locale.US);
            LANGUAGE_LOCALE_MAP.put(JA_JP, Locale.JAPAN);
            LANGUAGE_LOCALE_MAP.put(KO_KR, Locale.KOREA);
            LANGUAGE_LOCALE_MAP.put(VI_VN, new Locale("vi", "VN"));
            LANGUAGE_LOCALE_MAP.put(ES_MX, new Locale("es", "MX"));
            LANGUAGE_LOCALE_MAP.put(PT_BR, new Locale("pt", "BR"));
            LANGUAGE_LOCALE_MAP.put(FR_FR, Locale.FRANCE);
            LANGUAGE_LOCALE_MAP.put(DE_DE, Locale.GERMANY);
            LANGUAGE_LOCALE_MAP.put(RU_RU, new Locale("ru", "RU"));
            LANGUAGE_LOCALE_MAP.put(IT_IT, Locale.ITALY);
            LANGUAGE_LOCALE_MAP.put(ID_ID, new Locale("in", "ID"));
            LANGUAGE_LOCALE_MAP.put(TH_TH, new Locale("th", "TH"));
        }

        /**
         * Because normalizeRegion only yields "cn" or "sg", "cn" maps to zh-cn and every other
         * input, including null, maps to en-us.
         */
        public static String getDefaultLanguageForRegion(String region) {
            region = RegionConst.normalizeRegion(region);
            if (RegionConst.CN.equals(region)) {
                return ZH_CN;
            }

            if (RegionConst.SG.equals(region)) {
                return EN_US;
            }

            return DEFAULT_LANGUAGE;
        }

        /**
         * The lookup is exact, without trimming or lowercasing, so "ZH-CN" or an unknown code
         * returns Locale.US. Pass a normalized code to get its own locale.
         */
        public static Locale getLocale(String language) {
            Locale locale = LANGUAGE_LOCALE_MAP.get(language);
            return locale == null ? LANGUAGE_LOCALE_MAP.get(DEFAULT_LANGUAGE) : locale;
        }

        public static boolean isSupported(String language) {
            if (TextUtils.isEmpty(language)) {
                return false;
            }

            return LANGUAGE_LOCALE_MAP.containsKey(language.trim().toLowerCase(Locale.ROOT));
        }

        /**
         * For example, " JA-JP" becomes "ja-jp", while "ja" or null becomes "en-us".
         */
        public static String normalizeLanguage(String language) {
            if (TextUtils.isEmpty(language)) {
                return DEFAULT_LANGUAGE;
            }

            String normalizedLanguage = language.trim().toLowerCase(Locale.ROOT);
            if (LANGUAGE_LOCALE_MAP.containsKey(normalizedLanguage)) {
                return normalizedLanguage;
            }

            return DEFAULT_LANGUAGE;
        }

        /**
         * The mainland region overrides whatever language is asked for. For example, ("cn",
         * "ja-jp") gives "zh-cn", while ("sg", "JA-JP") gives "ja-jp".
         */
        public static String resolveLanguage(String region, String language) {
            if (RegionConst.CN.equals(RegionConst.normalizeRegion(region))) {
                return ZH_CN;
            }

            return normalizeLanguage(language);
        }

        /**
         * The region is checked first, so the mainland region always yields a zh_CN locale.
         * Outside it, a zh-cn request becomes zh_SG rather than zh_CN. For example, ("sg",
         * "zh-tw") gives zh_TW and ("sg", "xx") gives Locale.US.
         */
        public static Locale resolveLocale(String region, String language) {
            if (RegionConst.CN.equals(RegionConst.normalizeRegion(region))) {
                return new Locale("zh", "CN");
            }

            String normalizedLanguage = normalizeLanguage(language);
            if (ZH_CN.equals(normalizedLanguage)) {
                return new Locale("zh", "SG");
            }

            return getLocale(normalizedLanguage);
        }
    }

    public static class UrlInfo {
        public static final String DEV = "dev"; // 开发环境
        public static final String STABLE = "stable"; // 测试环境
        public static final String STAGING = "staging"; // 预发布环境
        public static final String PROD = "prod"; // 正式
        private static final String prodPlainUrl = "https://user.company.example/protocol/plain/ak/index"; // 正式地址
        private static final String stablePlainUrl = "https://protocol-static-web-stable.company-net.example/protocol/plain/ak/index"; // 测试地址
        private static final String stagingPlainUrl = "https://protocol-static-web-staging.company-net.example/protocol/plain/ak/index"; // 预发布地址
        private static final String devPlainUrl = "https://protocol-static-web-dev.company-net.example/protocol/plain/ak/index"; // 开发地址
        /**
         * Starts as "prod", and setEnvironment skips null and stores only normalized values, so
         * this field is never null. getPlainUrl depends on that, because a switch on a null String
         * throws NullPointerException.
         */
        private static String environment = PROD;
        private static String region = RegionConst.DEFAULT_REGION;

        /**
         * Relative paths that start with a slash; this class does not join them to a host.
         */
        public static final String getUserAgreement = "/user/info/v2/agreement_version"; // 用户同意协议
        public static final String updateUserAgreement = "/user/info/v2/update_agreement"; // 更新同意用户协议版本

        /**
         * The four page URLs below are mutable defaults. Their setters store the argument as
         * given, including null, and the matching getter returns it unchanged.
         */
        private static String updateOverviewUrl = "https://ak.company.example/protocol/index"; // 更新概览同意页

        private static String serviceUrl = "https://ak.company.example/protocol/service"; // 服务协议

        private static String privacyUrl = "https://ak.company.example/protocol/privacy"; // 隐私协议

        private static String childrenPrivacyUrl = "https://ak.company.example/protocol/children_privacy"; // 儿童隐私协议

        public static String getPlainUrl() {
            switch (environment) {
                case PROD:
                    return prodPlainUrl;
                case STABLE:
                    return stablePlainUrl;
                case STAGING:
                    return stagingPlainUrl;
                case DEV:
                    return devPlainUrl;
                default:
                    return "https://user.company.example/protocol/plain/ak/index";
            }
        }

        public static String getUpdateOverview() {
            return updateOverviewUrl;
        }

        public static String getServiceUrl() {
            return serviceUrl;
        }

        public static String getPrivacyUrl() {
            return privacyUrl;
        }

        public static String getChildrenPrivacyUrl() {
            return childrenPrivacyUrl;
        }

        /**
         * Two inputs choose among the host pairs: the normalized environment selects the tier, and
         * the stored region selects the overseas or the domestic host. The environment is trimmed,
         * lowercased and null-checked again here even though setEnvironment already normalizes it.
         */
        public static String getRemoteUrl() {
            boolean isOverseas = isOverseas();

            String env;
            if (environment == null) {
                env = PROD;
            } else {
                env = environment.trim().toLowerCase(Locale.ROOT);
            }

            switch (env) {
                case DEV:
                    return isOverseas ? "https://u8-dev.company-global.example/u8" : "https://u8-dev.company-net.example/u8";
                case STABLE:
                    return isOverseas ? "https://u8-stable.company-global.example/u8" : "https://u8-stable.company.example/u8";
                case STAGING:
                    return isOverseas ? "https://u8-staging.company-global.example/u8" : "https://u8-staging.company.example/u8";
                case PROD:
                    return isOverseas ? "https://u8.company-global.example/u8" : "https://u8.company.example/u8";
                default:
                    return isOverseas ? "https://u8.company-global.example/u8" : "https://as.company.example/u8";
            }
        }

        /**
         * True for "sg", which is also the default region, so endpoints are overseas until
         * setRegion("cn") is called.
         */
        private static boolean isOverseas() {
            return RegionConst.SG.equals(RegionConst.normalizeRegion(region));
        }

        public static void setUpdateOverview(String url) {
            updateOverviewUrl = url;
        }

        public static void setServiceUrl(String url) {
            serviceUrl = url;
        }

        public static void setPrivacyUrl(String url) {
            privacyUrl = url;
        }

        public static void setChildrenPrivacyUrl(String url) {
            childrenPrivacyUrl = url;
        }

        /**
         * An unknown or empty region is stored as "sg", not rejected.
         */
        public static void setRegion(String region) {
            UrlInfo.region = RegionConst.normalizeRegion(region);
        }

        public static String getRegion() {
            return region;
        }

        /**
         * A null argument leaves the current environment unchanged, whereas an empty or unknown
         * string resets it to "prod".
         */
        public static void setEnvironment(String environment) {
            if (environment == null) {
                return;
            }
            UrlInfo.environment = normalizeEnvironment(environment);
        }

        public static String getEnvironment() {
            return environment;
        }

        public static boolean isSupportedEnvironment(String environment) {
            if (TextUtils.isEmpty(environment)) {
                return false;
            }

            String normalizedEnvironment = environment.trim().toLowerCase(Locale.ROOT);
            return DEV.equals(normalizedEnvironment)
                    || STABLE.equals(normalizedEnvironment)
                    || STAGING.equals(normalizedEnvironment)
                    || PROD.equals(normalizedEnvironment);
        }

        /**
         * For example, " Staging " gives "staging" and "qa" gives "prod". The value passed to
         * isSupportedEnvironment is already trimmed and lowercased, so that check only compares
         * against the four constants.
         */
        public static String normalizeEnvironment(String environment) {
            if (TextUtils.isEmpty(environment)) {
                return PROD;
            }

            String normalizedEnvironment = environment.trim().toLowerCase(Locale.ROOT);
            if (isSupportedEnvironment(normalizedEnvironment)) {
                return normalizedEnvironment;
            }

            return PROD;
        }
    }

    /**
     * Integer codes 0, 1 and 2, increasing in that order.
     */
    public static class LogConst {
        public static final int D_LOG = 0;
        public static final int W_LOG = 1;
        public static final int E_LOG = 2;
    }
}
