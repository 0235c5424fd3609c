/*
 * Holds the single LocalLanguage chosen for the process and forwards every text request to it. A
 * caller chooses it either explicitly through setLocalLanguage with a language code, or lazily
 * through getLanguage from the device's default Locale. The explicit path always replaces the
 * current choice, while the lazy path only fills an empty slot. Until one of them runs, each
 * getter returns an empty String or SpannableString and setClickSpan does nothing.
 */
package com.quadavio.userprotocolplugin.language;

import android.content.Context;
import android.text.SpannableString;

import java.util.Locale;

public class Language {

    /**
     * Set only by setLocalLanguage; a language picked by getLanguage from the device locale leaves
     * it false.
     */
    private boolean hasSet = false;
    private LocalLanguage localLanguage;
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static Language s_Instance = new Language();

    public static Language getInstance() {
        return s_Instance;
    }


    /**
     * A locale of "cn" takes precedence and always yields SimpleChinese. Otherwise the code is
     * matched exactly and case-sensitively, so "ko-KR" or any unlisted code falls through to
     * English. Both arguments must be non-null, because locale.equals and a switch on a null
     * String throw NullPointerException. The method always returns 0. A ClickSpan given to the
     * previous instance is not carried over, so setClickSpan must be called again afterwards.
     */
    public int setLocalLanguage(Context context, String locale, String language) {
        hasSet = true;
        if (!locale.equals("cn")) {
            switch (language) {

                case "ko-kr":
                    localLanguage = new Korean(context);
                    break;
                case "zh-cn":
                    localLanguage = new SimpleChineseOverSea(context);
                    break;
                case "ja-jp":
                    localLanguage = new Japanese(context);
                    break;
                case "zh-tw":
                    localLanguage = new  TraditionalChinese(context);
                    break;
                case "vi-vn":
                    // Vietnamese is the only language here built without the Context.
                    localLanguage = new Vietnamese();
                    break;
                case "es-mx":
                    localLanguage = new Spanish(context);
                    break;
                case "pt-br":
                    localLanguage = new Portuguese(context);
                    break;
                case "fr-fr":
                    localLanguage = new French(context);
                    break;
                case "de-de":
                    localLanguage = new German(context);
                    break;
                case "ru-ru":
                    localLanguage = new Russian(context);
                    break;
                case "it-it":
                    localLanguage = new Italian(context);
                    break;
                case "id-id":
                    localLanguage = new Indonesian(context);
                    break;
                case "th-th":
                    localLanguage = new Thai(context);
                    break;
                case "en-us":
                default:
                    localLanguage = new English(context);
                    break;
            }
        } else {
            localLanguage = new SimpleChinese(context);
        }
        return 0;
    }

    public boolean getHasSet() {
        return hasSet;
    }

    /**
     * Despite its name it returns nothing. It chooses a language only when none is set yet, so an
     * earlier setLocalLanguage call is never overridden.
     */
    public void getLanguage(Context context, String locale) {
        if (localLanguage == null) {
            if (locale.equals("cn")) {
                localLanguage = new SimpleChinese(context);
            } else {
                // The language comes from the JVM default Locale, for example ko on a Korean
                // device, not from the locale argument.
                String language = Locale.getDefault().getLanguage();
                switch (language) {

                    case "ko":
                        localLanguage = new Korean(context);
                        break;
                    case "ja":
                        localLanguage = new Japanese(context);
                        break;
                    case "zh":
                        // Chinese is split by country: zh_TW, zh_HK and zh_MO get Traditional
                        // Chinese, zh_KR gets Korean, zh_JP gets Japanese, and any other country
                        // such as zh_CN gets the overseas Simplified variant.
                        String country = Locale.getDefault().getCountry();
                        if (country.equals("HK") || country.equals("MO") || country.equals("TW")) {
                            localLanguage = new TraditionalChinese(context);
                        } else if (country.equals("KR")) {
                            localLanguage = new Korean(context);
                        } else if (country.equals("JP")) {
                            localLanguage = new Japanese(context);
                        }else {
                            localLanguage = new SimpleChineseOverSea(context);
                        }
                        break;
                    case "es":
                        localLanguage = new Spanish(context);
                        break;
                    case "pt":
                        localLanguage = new Portuguese(context);
                        break;
                    case "fr":
                        localLanguage = new French(context);
                        break;
                    case "de":
                        localLanguage = new German(context);
                        break;
                    case "ru":
                        localLanguage = new Russian(context);
                        break;
                    case "it":
                        localLanguage = new Italian(context);
                        break;
                    // Java's Locale has long reported Indonesian with the legacy code "in", so
                    // both it and "id" are matched.
                    case "in":
                    case "id":
                        localLanguage = new Indonesian(context);
                        break;
                    case "th":
                        localLanguage = new Thai(context);
                        break;
                    case "vi":
                        localLanguage = new Vietnamese();
                        break;
                    case "en":
                    default:
                        localLanguage = new English(context);
                        break;
                }

            }
        }
    }

    /**
     * This getter and the ones below fall back to an empty value when no language has been chosen,
     * so callers never receive null from this class.
     */
    public String getTitle() {
        return localLanguage != null ? localLanguage.getTitle() : "";
    }

    /**
     * The names here differ from the interface: getNoticeBody maps to getBody, getAccept to
     * getConfirm, and getSysNoticeBody to getConfirmExitText.
     */
    public SpannableString getNoticeBody() {
        return localLanguage != null ? localLanguage.getBody() : new SpannableString("");
    }

    public String getCancel() {
        return localLanguage != null ? localLanguage.getCancel() : "";
    }

    public String getAccept() {
        return localLanguage != null ? localLanguage.getConfirm() : "";
    }

    public String getSysNotice() {
        return localLanguage != null ? localLanguage.getSystemNotice() : "";
    }

    public SpannableString getSysNoticeBody() {
        return localLanguage != null ? localLanguage.getConfirmExitText() : new SpannableString("");
    }

    public String getExit() {
        return localLanguage != null ? localLanguage.getExit() : "";
    }

    public String getReRead() {
        return localLanguage != null ? localLanguage.getReRead() : "";
    }

    public String getWebViewTitle() {
        return localLanguage != null ? localLanguage.getWebViewTitle() : "";
    }

    public String getNetWorkError(){
        return localLanguage != null ? localLanguage.getNetWorkError() : "";
    }

    public String getRefresh() {
        return localLanguage != null ? localLanguage.getRefresh() : "";
    }

    public String getLoading() {
        return localLanguage != null ? localLanguage.getLoading() : "";
    }

    /**
     * Forwarded only to the current instance; with no language chosen yet, the callback is dropped
     * rather than stored.
     */
    public void setClickSpan(ClickSpan Span){
        if(localLanguage != null){
            localLanguage.setClickSpan(Span);
        }
    }

    public String getLanguageCode() {
        return localLanguage != null ? localLanguage.getLanguageCode() : "";
    }
}
