/*
 * Supplies the notification texts for the downloading and paused states. Language choice is held
 * in static fields behind a shared instance, so every caller sees the same choice. A built-in
 * language is picked from the device locale by init or from a numeric code by setLanguageType.
 * Texts installed by setNotificationTitle take precedence over any built-in language. If neither
 * init nor setLanguageType has run, the getters fall back to English.
 */
package com.quadavio.download.contacts;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class HGLanguageConfig {

    /**
     * Both fields are static. When customLanguage is non-null, it wins over language in both
     * getters.
     */
    static private LANGUAGE language;
    static private LANGUAGE customLanguage;

    private static final HGLanguageConfig s_instance = new HGLanguageConfig();
    public static synchronized HGLanguageConfig getInstance(){
        return s_instance;
    }

    public void init(Context context){
        Locale locale;
        // From Android N (API 24) the first entry of the locale list is used; older versions read
        // the single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = context.getResources().getConfiguration().getLocales().get(0);
        } else{
            locale = context.getResources().getConfiguration().locale;
        }

        switch (locale.getLanguage()){
            case "ja":
                language = new HGLanguageConfig.JP();
                break;
            case "ko":
                language = new HGLanguageConfig.KO();
                break;
            case "zh":
                // Country is compared in both lower and upper case. For example, zh-CN or zh-SG
                // picks simplified Chinese, while zh-TW, zh-HK or a bare zh picks traditional.
                if (locale.getCountry().equals("cn") || locale.getCountry().equals("sg") || locale.getCountry().equals("CN") || locale.getCountry().equals("SG")){
                    language = new HGLanguageConfig.ZH_CN();
                }else{
                    language = new HGLanguageConfig.ZH_TW();
                }
                break;
            default:
                language = new HGLanguageConfig.EN();
                break;
        }
    }

    /**
     * Codes 0 to 4 map to simplified Chinese, traditional Chinese, English, Japanese and Korean,
     * and return 0. Any other code returns -302 and leaves language unchanged. Custom texts, if
     * set, still override the result.
     */
    public int setLanguageType(int type){
        switch (type){
            case 0:
                language = new HGLanguageConfig.ZH_CN();
                return 0;
            case 1:
                language = new HGLanguageConfig.ZH_TW();
                return 0;
            case 2:
                language = new HGLanguageConfig.EN();
                return 0;
            case 3:
                language = new HGLanguageConfig.JP();
                return 0;
            case 4:
                language = new HGLanguageConfig.KO();
                return 0;
            default:
                // language not supported
                return -302;
        }
    }

    /**
     * Expects a JSON string such as {"downloading":"...","pause":"..."}. Returns -108 if parsing
     * fails or either key is missing, and -109 if either text is empty or longer than 20
     * characters. In both error cases the earlier custom texts stay in place; on success it
     * returns 0.
     */
    public int setNotificationTitle(String key){
        try {
            JSONObject jsonObject = new JSONObject(key);
            String downloading = jsonObject.getString("downloading");
            String paused = jsonObject.getString("pause");

            // length() counts UTF-16 units, so a text of 20 such units passes and one of 21 is
            // rejected.
            if (downloading.length() == 0 || downloading.length() > 20 || paused.length() == 0 || paused.length() > 20) {
                // title empty or too long
                return -109;
            }

            customLanguage = new CUSTOM(downloading, paused);

        } catch (JSONException e) {
            e.printStackTrace();

            // malformed JSON
            return -108;
        }
        return 0;
    }

    public String getDownloadingText(){
        if (customLanguage != null){
            return customLanguage.getDOWNLOADING();
        }
        // Lazily defaults to English so a getter never works from a null language, even before
        // init.
        if (language == null){
            language = new EN();
        }
        return language.getDOWNLOADING();
    }

    public String getDownloadPausedText(){
        if (customLanguage != null){
            return customLanguage.getDOWNLOAD_PAUSED();
        }
        if (language == null){
            language = new EN();
        }
        return language.getDOWNLOAD_PAUSED();
    }

    private class EN extends HGLanguageConfig.LANGUAGE{
        private final String DOWNLOADING = "Resource downloading...";
        private final String DOWNLOAD_PAUSED = "Resource download paused";

        @Override
        public String getDOWNLOADING() {
            return DOWNLOADING;
        }

        @Override
        public String getDOWNLOAD_PAUSED() {
            return DOWNLOAD_PAUSED;
        }
    }

    private class JP extends HGLanguageConfig.LANGUAGE{
        private final String DOWNLOADING = "ダウンロード中…";
        private final String DOWNLOAD_PAUSED = "ダウンロードを一時停止";

        @Override
        public String getDOWNLOADING() {
            return DOWNLOADING;
        }

        @Override
        public String getDOWNLOAD_PAUSED() { return DOWNLOAD_PAUSED; }
    }

    private class KO extends HGLanguageConfig.LANGUAGE{
        private final String DOWNLOADING = "리소스 다운로드 중...";
        private final String DOWNLOAD_PAUSED = "리소스 다운로드 일시 정지";

        @Override
        public String getDOWNLOADING() {
            return DOWNLOADING;
        }

        @Override
        public String getDOWNLOAD_PAUSED() { return DOWNLOAD_PAUSED; }
    }

    private class ZH_CN extends HGLanguageConfig.LANGUAGE{
        private final String DOWNLOADING = "资源下载中...";
        private final String DOWNLOAD_PAUSED = "资源下载暂停";

        @Override
        public String getDOWNLOADING() {
            return DOWNLOADING;
        }

        @Override
        public String getDOWNLOAD_PAUSED() {
            return DOWNLOAD_PAUSED;
        }
    }

    private class ZH_TW extends HGLanguageConfig.LANGUAGE{
        private final String DOWNLOADING = "檔案下載中...";
        private final String DOWNLOAD_PAUSED = "檔案下載暫停";

        @Override
        public String getDOWNLOADING() {
            return DOWNLOADING;
        }

        @Override
        public String getDOWNLOAD_PAUSED() {
            return DOWNLOAD_PAUSED;
        }
    }

    /**
     * Carries the caller-supplied texts from setNotificationTitle. They are only stored once both
     * have passed the length checks.
     */
    private class CUSTOM extends HGLanguageConfig.LANGUAGE{
        private String DOWNLOADING = "";
        private String DOWNLOAD_PAUSED = "";

        CUSTOM(String downloading, String downloadPaused){
            DOWNLOADING = downloading;
            DOWNLOAD_PAUSED = downloadPaused;
        }

        @Override
        public String getDOWNLOADING() {
            return DOWNLOADING;
        }

        @Override
        public String getDOWNLOAD_PAUSED() {
            return DOWNLOAD_PAUSED;
        }
    }

    /**
     * Base type whose getters return "". Every concrete subclass here overrides both getters.
     */
    private class LANGUAGE{
        public String getDOWNLOADING() {
            return "";
        }

        public String getDOWNLOAD_PAUSED() {
            return "";
        }
    }

}
