/*
 * Describes one marquee subscription, keyed by app code plus type; the constructor fills the key,
 * and the remaining fields are set by whoever subscribes.
 */
package com.quadavio.marquee.subscribe;

import com.quadavio.marquee.callback.MarqueeeMessageCallback;

import java.util.HashMap;

/**
 * One marquee subscription: its local config (app code, auth type, which common filters it
 * needs) and what it was subscribed with.
 */
public class MarqueeSubscribeInfo {
    public String key;
    public String appCode;
    public String type;
    public int authType;
    public String token;
    /**
     * Starts empty, so filters can be added without a null check.
     */
    public HashMap<String, Object> filterMap = new HashMap<>();
    public MarqueeFilter filterConfig;
    public MarqueeeMessageCallback messageCallback;

    public MarqueeSubscribeInfo(String appCode, String type) {
        this.appCode = appCode;
        this.type = type;
        this.key = generateUniqueKey(appCode, type);
    }

    public static String generateUniqueKey(String appCode, String type) {
        // Plain concatenation with no separator, so ("ab","c") and ("a","bc") both give "abc" and
        // share a key.
        return appCode + type;
    }

    /**
     * 需要补充的通用过滤条件
     */
    public static class MarqueeFilter {
        public boolean needPlatform;
        public boolean needLanguage;
        public boolean needChannel;

        public MarqueeFilter(boolean needPlatform, boolean needLanguage, boolean needChannel) {
            this.needPlatform = needPlatform;
            this.needLanguage = needLanguage;
            this.needChannel = needChannel;
        }
    }
}
