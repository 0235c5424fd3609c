/*
 * Keeps three process-wide configs (core, mini web view, web app) in static fields that start as
 * defaults and are replaced section by section when readConfigFromAssets parses a JSON asset.
 * Getters hand out those shared instances. MiniWebViewConfig.readFromJson builds a per-call config
 * that falls back field by field to the global one. The two builders start from a clone of the
 * global instance, so their setters leave it untouched. readConfigFromAssets must run first for
 * asset values, rather than field defaults, to be seen.
 */
package com.quadavio.webviewcore.bean;

import android.content.Context;
import android.content.res.AssetManager;

import com.quadavio.webviewcore.Constants;
import com.quadavio.nativebridge.utils.ULog;
import com.quadavio.webviewcore.utils.ThrowableExt;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebViewConfig {

    private static final String CONFIG_FILE_NAME = "webviewconfig.json";

    /**
     * These start as default instances so getters and builders work before, or without, a
     * successful asset read; only readConfigFromAssets replaces them, and only with non-null
     * objects.
     */
    private static CoreConfig sCoreConfig = new CoreConfig();
    private static MiniWebViewConfig sMiniWebViewConfig = new MiniWebViewConfig();
    private static WebViewAppConfig sWebViewAppConfig = new WebViewAppConfig();

    public static CoreConfig getCoreConfig() {
        return sCoreConfig == null ? new CoreConfig() : sCoreConfig;
    }

    public static MiniWebViewConfig getMiniWebViewConfig() {
        return sMiniWebViewConfig == null ? new MiniWebViewConfig() : sMiniWebViewConfig;
    }

    public static WebViewAppConfig getWebViewAppConfig() {
        return sWebViewAppConfig == null ? new WebViewAppConfig() : sWebViewAppConfig;
    }

    /**
     * Reads the whole asset, parses it, and swaps in a new object for each top-level section that
     * is present; absent sections keep their current instance. Any failure, such as a missing file
     * or bad JSON, is logged and swallowed, and sections assigned before the failure stay
     * replaced.
     */
    public static void readConfigFromAssets(Context context) {
        StringBuilder configStr = new StringBuilder();
        try {
            AssetManager am = context.getAssets();
            try (BufferedReader br = new BufferedReader(new InputStreamReader(am.open(CONFIG_FILE_NAME)))) {
                String line;
                while ((line = br.readLine()) != null) {
                    // readLine drops the line breaks, so lines are joined without separators,
                    // which JSON whitespace rules tolerate.
                    configStr.append(line);
                }
            }
            JSONObject jsonObject = new JSONObject(configStr.toString());

            JSONObject coreConfig = jsonObject.optJSONObject("core");
            if (coreConfig != null) {
                // Built aside and published only at the end, so an exception partway through this
                // section leaves the previous sCoreConfig in place.
                CoreConfig config = new CoreConfig();
                config.timeout = coreConfig.optLong("timeout", 10 * 1000);
                JSONObject fontObj = coreConfig.optJSONObject("font");
                if (fontObj != null) {
                    Iterator<String> fontIter = fontObj.keys();
                    while (fontIter.hasNext()) {
                        List<String> strArray = new ArrayList<>();
                        String key = fontIter.next();
                        // A key whose value is not an array still gets an entry with an empty
                        // list; e.g. {"a":["x","y"],"b":1} yields a→[x, y] and b→[].
                        JSONArray array = fontObj.optJSONArray(key);
                        if (array != null) {
                            for (int i = 0; i < array.length(); i++) {
                                strArray.add(array.getString(i));
                            }
                        }
                        config.fontDownloadMap.put(key, strArray);
                    }
                }
                sCoreConfig = config;
            }

            JSONObject mwvConfig = jsonObject.optJSONObject("mini_webview");
            if (mwvConfig != null) {
                MiniWebViewConfig config = new MiniWebViewConfig();
                // Keys not read here, such as orientation, keep their field defaults.
                config.themeMode = mwvConfig.optInt("theme_mode", 0);
                config.isTitleBarVisible = mwvConfig.optBoolean("title_bar", true);
                config.enterAnimation = mwvConfig.optInt("animation", 0);
                // The null fallback leaves these fields null when the keys are absent, matching
                // their defaults.
                config.tokenCookieKey = mwvConfig.optString("token_cookie_key", null);
                config.tokenCookiePath = mwvConfig.optString("token_cookie_path", null);
                JSONArray array = mwvConfig.optJSONArray("whitelist");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        config.whiteList.add(array.getString(i));
                    }
                }
                sMiniWebViewConfig = config;
            }

            JSONObject webappConfig = jsonObject.optJSONObject("web_app");
            if (webappConfig != null) {
                WebViewAppConfig config = new WebViewAppConfig();
                config.loadingStyle = webappConfig.optInt("loading_style", 0);
                sWebViewAppConfig = config;
            }

        } catch (Exception e) {
            ULog.e("readConfigFromAssets exception: " + ThrowableExt.stackTraceToString(e));
        }
    }

    public static class CoreConfig {
        public long timeout = 10 * 1000;
        /**
         * Maps each key of the core.font object to its list of strings.
         */
        public Map<String, List<String>> fontDownloadMap = new HashMap<>();
    }

    public static class MiniWebViewConfig implements Cloneable {
        public int themeMode = 0;
        public boolean isTitleBarVisible = true;
        public int enterAnimation = 0;
        public int orientation = 0;
        public List<String> whiteList = new ArrayList<>();
        public String tokenCookieKey;
        public String tokenCookiePath;

        /**
         * A value is taken from the JSON when present and, for the three integers, only when the
         * matching Constants validList contains it; otherwise the field takes the current global
         * config's value, e.g. a theme_mode outside ThemeMode.validList falls back to the global
         * themeMode. The whitelist is not inherited and holds only the JSON's entries, and the
         * token cookie fields stay null. If parsing fails, the global instance itself is returned,
         * not a copy.
         */
        public static MiniWebViewConfig readFromJson(String jsonStr) {
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                MiniWebViewConfig config = new MiniWebViewConfig();
                int value = jsonObject.optInt("theme_mode", getMiniWebViewConfig().themeMode);
                config.themeMode = Constants.ThemeMode.validList.contains(value) ? value : getMiniWebViewConfig().themeMode;
                config.isTitleBarVisible = jsonObject.optBoolean("title_bar", getMiniWebViewConfig().isTitleBarVisible);
                value = jsonObject.optInt("animation", getMiniWebViewConfig().enterAnimation);
                config.enterAnimation = Constants.EnterAnimation.validList.contains(value) ? value : getMiniWebViewConfig().enterAnimation;
                value = jsonObject.optInt("orientation", getMiniWebViewConfig().orientation);
                config.orientation = Constants.ScreenOrientation.validList.contains(value) ? value : getMiniWebViewConfig().orientation;
                JSONArray jsonArray = jsonObject.optJSONArray("whitelist");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        config.whiteList.add(jsonArray.getString(i));
                    }
                }
                return config;
            } catch (Exception e) {
            }
            return getMiniWebViewConfig();
        }

        @Override
        public MiniWebViewConfig clone() {
            try {
                // Shallow copy: the clone shares its source's whiteList object, so adding to one
                // list adds to both.
                return (MiniWebViewConfig) super.clone();
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(); // Can't happen
            }
        }
    }

    public static class MiniWebViewConfigBuilder {
        private MiniWebViewConfig config;

        public MiniWebViewConfigBuilder() {
            // Reads the static field directly rather than through the getter; cloning keeps the
            // setters from altering the shared global config.
            this.config = sMiniWebViewConfig.clone();
        }

        public MiniWebViewConfigBuilder setThemeMode(int mode) {
            config.themeMode = mode;
            return this;
        }

        public MiniWebViewConfigBuilder setTitleBarVisible(boolean isVisible) {
            config.isTitleBarVisible = isVisible;
            return this;
        }

        public MiniWebViewConfigBuilder setEnterAnimation(int animation) {
            config.enterAnimation = animation;
            return this;
        }

        public MiniWebViewConfigBuilder setOrientation(int orientation) {
            config.orientation = orientation;
            return this;
        }

        public MiniWebViewConfig build() {
            // Returns the same instance on every call, so setter calls made after build also
            // change configs already handed out.
            return this.config;
        }
    }

    public static class WebViewAppConfig implements Cloneable {
        public int loadingStyle = 0;

        @Override
        public WebViewAppConfig clone() {
            try {
                return (WebViewAppConfig) super.clone();
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(); // Can't happen
            }
        }
    }

    public static class WebViewAppConfigBuilder {
        private WebViewAppConfig config;

        public WebViewAppConfigBuilder() {
            // Cloning means setLoadingStyle changes only this builder's copy.
            config = sWebViewAppConfig.clone();
        }

        public WebViewAppConfigBuilder setLoadingStyle(int loadingStyle) {
            config.loadingStyle = loadingStyle;
            return this;
        }

        public WebViewAppConfig build() {
            return config;
        }
    }
}
