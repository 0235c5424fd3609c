package com.quadavio.webviewcore.locale;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Holds the current language (e.g. "zh-cn", "en-us"). Before init only the language is stored;
 * from init on, getString reads strings in that language.
 */
public class LocaleManager {
    private Context mContext;
    private Context mLocalizedContext;
    private String curLanguage = "";

    private static class SingletonHolder {
        private static final LocaleManager INSTANCE = new LocaleManager();
    }

    public static LocaleManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
        setNewLanguage(curLanguage);
    }

    public void initLanguage(Context context, String language) {
        mContext = context.getApplicationContext();
        setNewLanguage(language);
    }

    public void setNewLanguage(String language) {
        curLanguage = language;
        if (mContext != null && !TextUtils.isEmpty(language)) {
            Configuration config = new Configuration(mContext.getResources().getConfiguration());
            config.setLocale(Locale.forLanguageTag(language));
            mLocalizedContext = mContext.createConfigurationContext(config);
        }
    }

    public String getCurLanguage() {
        return curLanguage;
    }

    /**
     * The string in the current language, or the context's own before a language is applied.
     */
    public static String getString(Context context, int resId) {
        Context localized = getInstance().mLocalizedContext;
        return (localized != null ? localized : context).getString(resId);
    }
}
