/*
 * Holds process-wide marquee settings (channel, language, region and environment) in one lazily
 * created instance, read and written through getters and setters. Environment is the only value
 * checked when it is written; everything else is stored as given, so region is not limited to the
 * cn and sg tags.
 */
package com.quadavio.marquee.config;

import android.text.TextUtils;

public class MarqueeGlobalConfig {

    // SDK内部区服相关的两个通用字段，cn代表国服，sg代表国际服
    public static final String SDK_REGION_TAG_CN = "cn";    // 国内的跑马灯代码是"cn"
    public static final String SDK_REGION_TAG_SG = "sg";    // 国际服的跑马灯代码是"sg"

    // 跑马灯环境
    public static final String DEV = "dev";
    public static final String STAGING = "staging";
    public static final String STABLE = "stable";
    public static final String PROD = "prod";

    private static final String KEY_LANGUAGE = "key_language";
    private static final String KEY_REGION = "key_region";

    private static final String TAG = "MarqueeGlobalConfig";

    // 渠道
    public int mChannel;

    // 语言
    public String mLanguage;

    // 区服标识 cn sg
    public String mRegion;

    // 环境标识
    private String mEnvironment = PROD;

    private MarqueeGlobalConfig() {
    }

    /**
     * The holder class is loaded on the first getInstance() call, so the instance is created
     * lazily and only once, with the class loader providing the thread safety.
     */
    private static class SingletonHolder {
        private static final MarqueeGlobalConfig INSTANCE = new MarqueeGlobalConfig();
    }

    public static MarqueeGlobalConfig getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public int getChannel() {
        return mChannel;
    }

    public String getEnvironment() {
        return mEnvironment;
    }

    public String getLanguage() {
        return mLanguage;
    }

    public String getRegion() {
        return mRegion;
    }

    public void setChannel(int channel) {
        mChannel = channel;
    }

    /**
     * Normalises the value to one of the four environment constants: null, empty or any
     * unrecognised value falls back to PROD, so "qa" stores "prod" while "staging" stores
     * "staging". The isEmpty check also keeps a null from reaching the string switch, which would
     * throw.
     */
    public void setEnvironment(String environment) {
        if (!TextUtils.isEmpty(environment)) {
            switch (environment) {
                case DEV:
                    mEnvironment = DEV;
                    break;
                case STAGING:
                    mEnvironment = STAGING;
                    break;
                case STABLE:
                    mEnvironment = STABLE;
                    break;
                case PROD:
                default:
                    mEnvironment = PROD;
                    break;
            }
        } else {
            mEnvironment = PROD;
        }
    }

    public void setLanguage(String language) {
        mLanguage = language;
    }

    public void setRegion(String region) {
        mRegion = region;
    }
}
