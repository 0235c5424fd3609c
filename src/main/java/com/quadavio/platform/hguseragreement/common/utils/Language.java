/*
 * Holds a region and language pair and a Resources object configured for the matching locale, so
 * UI text can be fetched in that locale. The constructor and both setters pass through
 * applyLanguage, which resolves the language code and rebuilds the localized resources from the
 * application context. Until that succeeds, getResources returns null and getString returns an
 * empty string.
 */
package com.quadavio.platform.hguseragreement.common.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import com.quadavio.platform.hguseragreement.common.LogHelper;
import com.quadavio.platform.hguseragreement.contant.SDKConst;

public class Language {

    private Resources localizedResources;
    /**
     * These defaults stay in place when the constructor gets a null context.
     */
    private String currentLanguage = "en-us";
    private String currentRegion = "sg";

    public Language(Context context, String language) {
        this(context, language, "sg");
    }

    public Language(Context context, String language, String region) {
        if (context == null) {
            LogHelper.Log(1, "Language context is null.");
            return;
        }
        currentRegion = SDKConst.RegionConst.normalizeRegion(region);
        applyLanguage(context.getApplicationContext(), language);
    }

    private void applyLanguage(Context context, String language) {
        if (!TextUtils.isEmpty(language)
                && !SDKConst.LanguageConst.isSupported(language)
                && !"cn".equals(currentRegion)) {
            LogHelper.Log(1, "Language not supported: " + language + ", fallback to en-us");
        }
        currentLanguage = SDKConst.LanguageConst.resolveLanguage(currentRegion, language);
        // The raw language, not currentLanguage, is passed to resolveLocale together with the
        // region.
        localizedResources = createLocalizedResources(context, currentRegion, language);
    }

    private static Resources createLocalizedResources(Context context, String region, String language) {
        // Copies the current configuration so only the locale changes; other settings such as
        // density carry over.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(SDKConst.LanguageConst.resolveLocale(region, language));
        Context localizedContext = context.createConfigurationContext(configuration);
        return localizedContext.getResources();
    }

    private boolean isInitialized() {
        return localizedResources != null;
    }

    private void logNotInitialized() {
        LogHelper.Log(1, "Language is not initialized.");
    }

    public String getCurrentLanguage() {
        return currentLanguage;
    }

    public String getCurrentRegion() {
        return currentRegion;
    }

    public Resources getResources() {
        if (!isInitialized()) {
            logNotInitialized();
            return null;
        }
        return localizedResources;
    }

    public String getString(int resId) {
        if (!isInitialized()) {
            logNotInitialized();
            return "";
        }
        // Resource ID 0 never names a resource, so it is rejected before lookup.
        if (resId == 0) {
            LogHelper.Log(1, "Language getString failed, invalid resId.");
            return "";
        }
        // A missing string is logged and yields an empty string instead of throwing.
        try {
            return localizedResources.getString(resId);
        } catch (Resources.NotFoundException e) {
            LogHelper.Log(2, "Language getString failed, resId=" + resId);
            return "";
        }
    }

    public void setLanguage(Context context, String language) {
        if (context == null) {
            LogHelper.Log(1, "Language context is null.");
            return;
        }
        // The region is kept; only the language is resolved again.
        applyLanguage(context.getApplicationContext(), language);
    }

    public void setRegion(Context context, String region) {
        if (context == null) {
            LogHelper.Log(1, "Language context is null.");
            return;
        }
        if (!TextUtils.isEmpty(region) && !SDKConst.RegionConst.isSupported(region)) {
            LogHelper.Log(1, "Region not supported: " + region + ", fallback to sg");
        }
        currentRegion = SDKConst.RegionConst.normalizeRegion(region);
        // The stored resolved language is reapplied so the locale follows the new region.
        applyLanguage(context.getApplicationContext(), currentLanguage);
    }
}
