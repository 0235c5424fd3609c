/*
 * Singleton entry point that asks a server whether the user has accepted the current user
 * agreement and, when needed, shows a consent dialog. Callers configure it with setEnv, setRegion,
 * setLanguage and setToken. setRegion must run before showGameProtocol, which otherwise reports a
 * failure result straight away. showGameProtocol sends a GET with the URL-encoded token and parses
 * the reply in handleGetUserAgreementSuccess. That step stores the agreement URLs in UrlInfo and
 * then either answers through the callback or opens HGGameProtocolDialog on the UI thread. The
 * region, language, skin resource and current dialog live on this shared instance, and the dialog
 * reads them back.
 */
package com.quadavio.platform.hguseragreement;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.quadavio.platform.hguseragreement.common.LogHelper;
import com.quadavio.platform.hguseragreement.common.http.NetworkService;
import com.quadavio.platform.hguseragreement.common.http.RequestCallback;
import com.quadavio.platform.hguseragreement.common.utils.Language;
import com.quadavio.platform.hguseragreement.common.utils.Res;
import com.quadavio.platform.hguseragreement.common.utils.SkinResource;
import com.quadavio.platform.hguseragreement.common.utils.Util;
import com.quadavio.platform.hguseragreement.contant.SDKConst.LanguageConst;
import com.quadavio.platform.hguseragreement.contant.SDKConst.RegionConst;
import com.quadavio.platform.hguseragreement.contant.SDKConst.UrlInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HGGameProtocol {
    private static final String LOG_TAG = "[HGGameProtocol GET]";
    /**
     * 是否正在请求中
     */
    private boolean isRequest = false;

    /**
     * 用户token
     */
    private String token = "";
    /**
     * 区域，默认sg
     */
    private String region = "sg";
    /**
     * Set by setLanguage. Once true, setRegion keeps the caller's language instead of switching to
     * the region's default, except that "cn" still forces "zh-cn".
     */
    private boolean languageExplicitlySet = false;
    /**
     * Set by setRegion even when the region falls back to the default; showGameProtocol refuses to
     * send its request until this is true.
     */
    private boolean regionExplicitlySet = false;
    /**
     * Created lazily by ensureSkinResource on the first showGameProtocol call and reused
     * afterwards; the dialog, loading dialog and view read it through getSkinResource, so it is
     * null before that first call.
     */
    private SkinResource skinResource;
    private Language language;
    /**
     * Last dialog opened; showProtocolDialog checks it so a second response cannot stack another
     * dialog over one still showing.
     */
    private HGGameProtocolDialog hgGameProtocolDialog;


    /**
     * HGGameProtocol单例
     */
    private static final HGGameProtocol s_Instance = new HGGameProtocol();

    /**
     * 获取HGGameProtocol单例
     *
     * @return HGGameProtocol单例
     */
    public static synchronized HGGameProtocol getInstance() {
        // The instance is created eagerly when the class loads, so every caller gets the same
        // object and the same shared state.
        return s_Instance;
    }


    /**
     * 设置语言
     * @param context
     * @param language
     */
    public synchronized void setLanguage(Context context, String language) {
        // A null context leaves both the language and the log flag unchanged.
        if (context == null) {
            return;
        }

        /*
            根据apk的 manifest.xml 中的 android:debuggable 判断 是否更新日志打印标志
            如果 debuggable 为 true 则 打印
        */
        languageExplicitlySet = true;
        // Logging is switched on exactly when the host app's manifest marks it debuggable;
        // applyLanguageForRegion repeats this same check.
        boolean isDebuggable = (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
        LogHelper.setIsPrint(isDebuggable);
        // Uses the region current at this moment, which is "sg" unless setRegion ran first; a
        // later setRegion updates this Language through setRegion or applyLanguageForRegion.
        this.language = new Language(context, language, this.region);
    }

    /**
     * 设置区域
     * @param context
     * @param region
     */
    public synchronized void setRegion(Context context, String region) {
        if (context == null) {
            return;
        }
        // Marked before validation, so an unsupported or empty region still unlocks
        // showGameProtocol and is replaced by whatever normalizeRegion returns.
        regionExplicitlySet = true;
        if (!TextUtils.isEmpty(region) && !RegionConst.isSupported(region)) {
            LogHelper.Log(1, "Region not supported: " + region + ", fallback to sg");
        }
        // UrlInfo receives the normalized value, so later requests target the server for the
        // region actually in use, not the raw input.
        this.region = RegionConst.normalizeRegion(region);
        UrlInfo.setRegion(this.region);
        // With a caller-chosen language, only the region is pushed into the existing Language;
        // "cn" is the one region that overrides it to "zh-cn".
        if (languageExplicitlySet) {
            if ("cn".equals(this.region)) {
                applyLanguageForRegion(context, "zh-cn");
            } else if (this.language != null) {
                this.language.setRegion(context, this.region);
            }
            return;
        }

        // No explicit language yet, so the region's default language from LanguageConst is
        // applied, creating the Language object if none exists.
        applyLanguageForRegion(context, LanguageConst.getDefaultLanguageForRegion(this.region));
    }

    /**
     * 设置环境
     *
     * @param env
     *         环境
     */
    public synchronized void setEnv(String env) {
        if (env == null) {
            return;
        }

        // An unsupported name is only logged here; setEnvironment still receives the raw value and
        // handles any fallback itself.
        if (!UrlInfo.isSupportedEnvironment(env)) {
            LogHelper.Log(1, "Environment not supported: " + env + ", fallback to prod");
        }

        UrlInfo.setEnvironment(env);
    }

    /**
     * 设置用户token
     *
     * @param token
     *         用户token
     */
    public synchronized void setToken(Context context, String token) {
        // The token is sent as-is on the next showGameProtocol call and handed to any dialog
        // opened afterwards; the context argument is not used.
        this.token = token;
    }

    /**
     * 显示游戏协议
     *
     * @param context
     *         上下文
     * @param callback
     *         回调
     */
    public synchronized void showGameProtocol(Context context, HGGameProtocolCallback callback) {

        // When Util.isClickAllowed() is false the call returns without invoking the callback, so callers
        // must not wait on a result in that case.
        if (!Util.isClickAllowed()) {
            return;
        }

        // A call made while an earlier request is pending returns silently, again without invoking
        // the callback.
        if (isRequest) {
            return;
        }

        // Without setRegion no request is sent and the callback receives Util.getResult(-1, 1)
        // synchronously, on the caller's thread.
        if (!regionExplicitlySet) {
            callback.OnProtocolStatus(Util.getResult(-1, 1));
            return;
        }

        // Set before the network call and cleared on every callback path below, including the
        // finally around success handling.
        isRequest = true;

        Res.initIfNot(context);
        // Must run before the response arrives, because the dialog and loading dialog read the
        // skin through getSkinResource.
        ensureSkinResource(context);
        try {
            JSONObject postJson = new JSONObject();
            postJson.put("code", this.token);
            String encodedToken = "";
            try {
                // An empty or null token is sent as an empty query value rather than being
                // encoded.
                if (!TextUtils.isEmpty(this.token)) {
                    encodedToken = URLEncoder.encode(this.token, "UTF-8");
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Logs the URL with the token replaced by "token***", so the raw token value stays out
            // of the log.
            LogHelper.Log(0, LOG_TAG + " request url=" + UrlInfo.getRemoteUrl() + "/user/info/v2/agreement_version?token***");
            // The token travels only in the query string; a reply body goes to
            // handleGetUserAgreementSuccess, an HTTP failure to failed.
            NetworkService.getInstance().Get(UrlInfo.getRemoteUrl() + "/user/info/v2/agreement_version?token=" + encodedToken, new RequestCallback() {
                @Override
                public void success(String json) {
                    try {
                        handleGetUserAgreementSuccess(context, callback, json);
                    } finally {
                        // The finally resets the flag even if parsing or the callback throws, so a
                        // later showGameProtocol call is not blocked.
                        isRequest = false;
                    }
                }

                @Override
                public void failed(int status) {
                    // Cleared before invoking the callback, so the callback can itself start a new
                    // showGameProtocol.
                    isRequest = false;
                    LogHelper.Log(2, LOG_TAG + " request failed, httpCode=" + status);
                    // Network failure reports Util.getResult(-1, -1), which callers can tell apart
                    // from the (-1, 1) used for parse and setup failures.
                    callback.OnProtocolStatus(Util.getResult(-1, -1));
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            isRequest = false;
            // A failure while building the JSON reports the same result as a malformed response.
            callback.OnProtocolStatus(Util.getResult(-1, 1));
        }
    }

    public synchronized String getEnv() {
        return UrlInfo.getEnvironment();
    }

    public synchronized Language getLanguage() {
        return this.language;
    }

    public synchronized String getRegion() {
        return this.region;
    }

    public synchronized SkinResource getSkinResource() {
        return skinResource;
    }

    /**
     * Updates the region on an existing Language before the language code; a first call builds the
     * Language with both at once instead.
     */
    private void applyLanguageForRegion(Context context, String language) {
        boolean isDebuggable = (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
        LogHelper.setIsPrint(isDebuggable);
        if (this.language == null) {
            this.language = new Language(context, language, this.region);
        } else {
            this.language.setRegion(context, this.region);
            this.language.setLanguage(context, language);
        }
    }

    /**
     * Created only once; later calls with a different context keep the first SkinResource.
     */
    private void ensureSkinResource(Context context) {
        if (context == null) {
            return;
        }
        if (this.skinResource == null) {
            this.skinResource = new SkinResource(context);
        }
    }

    /**
     * Each failed check reports Util.getResult(-1, 1) and returns; a success ends with
     * Util.getResult(0, 0) or a dialog. For example, data
     * {"authorized":true,"isLatestUserAgreement":false,"updatedAgreement":"[\"a\",\"b\"]"} with
     * agreementUrl present opens the dialog with hasUpdate true and the array {"a","b"}.
     */
    private void handleGetUserAgreementSuccess(final Context context, final HGGameProtocolCallback callback, String json) {
        LogHelper.Log(0, LOG_TAG + " parse start, region=" + this.region + ", responseLength=" + (json == null ? "null" : json.length()));
        Util.ResponseData response = Util.getResponseFromJson(json);
        if (response == null) {
            LogHelper.Log(2, LOG_TAG + " parse failed at outer json, getResponseFromJson returned null");
            callback.OnProtocolStatus(Util.getResult(-1, 1));
            return;
        }

        LogHelper.Log(0, LOG_TAG + " outer json parsed, status=" + response.getStatus() + ", msg=" + response.getMsg() + ", hasData=" + !TextUtils.isEmpty(response.getData()));
        // The outer envelope must report status 0 and carry a non-empty data string before the
        // inner JSON is looked at.
        if (response.getStatus() != 0) {
            LogHelper.Log(2, LOG_TAG + " parse failed at outer json status, expected 0 but got "
                    + response.getStatus() + ", msg=" + response.getMsg());
            callback.OnProtocolStatus(Util.getResult(-1, 1));
            return;
        }

        if (TextUtils.isEmpty(response.getData())) {
            LogHelper.Log(2, LOG_TAG + " parse failed at outer json data, data is empty");
            callback.OnProtocolStatus(Util.getResult(-1, 1));
            return;
        }

        LogHelper.Log(0, LOG_TAG + " data json=" + response.getData());
        try {
            // The data field is itself JSON text nested inside the envelope, so it is parsed a
            // second time here.
            JSONObject dataObject = new JSONObject(response.getData());
            LogHelper.Log(0, LOG_TAG + " data json keys=" + formatJsonKeys(dataObject));
            if (!dataObject.has("agreementUrl")) {
                LogHelper.Log(2, LOG_TAG + " parse failed, missing field agreementUrl");
                callback.OnProtocolStatus(Util.getResult(-1, 1));
                return;
            }
            JSONObject agreementUrlObject = dataObject.getJSONObject("agreementUrl");
            LogHelper.Log(0, LOG_TAG + " agreementUrl keys=" + formatJsonKeys(agreementUrlObject));
            // getString throws JSONException when service or privacy is missing, which lands in
            // the catch at the end.
            String serviceUrl = agreementUrlObject.getString("service");
            String privacyUrl = agreementUrlObject.getString("privacy");
            // The URLs are stored globally before the remaining checks, so they stay set even if a
            // later check fails.
            UrlInfo.setServiceUrl(serviceUrl);
            UrlInfo.setPrivacyUrl(privacyUrl);
            LogHelper.Log(0, LOG_TAG + " agreementUrl.service=" + serviceUrl + ", agreementUrl.privacy=" + privacyUrl);
            // Only the cn region requires the childrenPrivacy and updateOverview URLs; other
            // regions never read them.
            if ("cn".equals(this.region)) {
                if (!agreementUrlObject.has("childrenPrivacy") || !agreementUrlObject.has("updateOverview")) {
                    LogHelper.Log(2, LOG_TAG + " parse failed for cn region, missing childrenPrivacy or updateOverview, keys=" + formatJsonKeys(agreementUrlObject));
                    callback.OnProtocolStatus(Util.getResult(-1, 1));
                    return;
                }
                String childrenPrivacy = agreementUrlObject.getString("childrenPrivacy");
                String updateOverview = agreementUrlObject.getString("updateOverview");
                UrlInfo.setChildrenPrivacyUrl(childrenPrivacy);
                UrlInfo.setUpdateOverview(updateOverview);
                LogHelper.Log(0, LOG_TAG + " agreementUrl.childrenPrivacy=" + childrenPrivacy + ", agreementUrl.updateOverview=" + updateOverview);
            }

            if (!dataObject.has("authorized")) {
                LogHelper.Log(2, LOG_TAG + " parse failed, missing field authorized");
                callback.OnProtocolStatus(Util.getResult(-1, 1));
                return;
            }

            // A false value means no prior consent, so the first-time dialog opens with hasUpdate
            // false and no update list.
            boolean authorized = dataObject.getBoolean("authorized");
            LogHelper.Log(0, LOG_TAG + " authorized=" + authorized);
            if (authorized) {
                if (!dataObject.has("isLatestUserAgreement")) {
                    LogHelper.Log(2, LOG_TAG + " parse failed, authorized=true but missing isLatestUserAgreement");
                    callback.OnProtocolStatus(Util.getResult(-1, 1));
                    return;
                }
                boolean isLatestUserAgreement = dataObject.getBoolean("isLatestUserAgreement");
                LogHelper.Log(0, LOG_TAG + " isLatestUserAgreement=" + isLatestUserAgreement);
                // The user is already on the latest version, so no dialog opens and success is
                // reported immediately.
                if (isLatestUserAgreement) {
                    LogHelper.Log(0, LOG_TAG + " parse success, user already on latest agreement");
                    callback.OnProtocolStatus(Util.getResult(0, 0));
                } else {
                    if (!dataObject.has("updatedAgreement")) {
                        LogHelper.Log(2, LOG_TAG + " parse failed, isLatestUserAgreement=false but missing updatedAgreement");
                        callback.OnProtocolStatus(Util.getResult(-1, 1));
                        return;
                    }

                    String updatedAgreementRaw = dataObject.getString("updatedAgreement");
                    LogHelper.Log(0, LOG_TAG + " updatedAgreement raw=" + updatedAgreementRaw);
                    // updatedAgreement is read as a string and then parsed as JSON array text, and
                    // each element is copied out with getString.
                    JSONArray updatedAgreement = new JSONArray(updatedAgreementRaw);
                    String[] updatedAgreementArr = new String[updatedAgreement.length()];
                    for (int i = 0; i < updatedAgreement.length(); i++) {
                        updatedAgreementArr[i] = updatedAgreement.getString(i);
                    }
                    LogHelper.Log(0, LOG_TAG + " updatedAgreement parsed, count=" + updatedAgreementArr.length + ", values=" + Arrays.toString(updatedAgreementArr));

                    showProtocolDialog(context, callback, true, updatedAgreementArr);
                }
            } else {
                LogHelper.Log(0, LOG_TAG + " parse success, user not authorized, show first agree dialog");
                showProtocolDialog(context, callback, false, null);
            }
        } catch (JSONException e) {
            LogHelper.Log(2, LOG_TAG + " parse failed with JSONException: " + e.getMessage());
            e.printStackTrace();
            callback.OnProtocolStatus(Util.getResult(-1, 1));
        }
    }

    private void showProtocolDialog(final Context context, final HGGameProtocolCallback result, final boolean hasUpdate, final String[] updatedAgreementArr) {
        // Precondition: the context given to showGameProtocol must be an Activity, or this cast
        // throws ClassCastException.
        Activity activity = (Activity) context;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // If a dialog is still showing, this response opens nothing and its callback is
                // never invoked.
                if (hgGameProtocolDialog != null && hgGameProtocolDialog.isShowing()) {
                    LogHelper.Log(1, LOG_TAG + " dialog already showing, skip open hasUpdate=" + hasUpdate);
                    return;
                }

                // The dialog captures the token value current when the response is handled, not
                // when the request was sent.
                hgGameProtocolDialog = new HGGameProtocolDialog(context, token, result, hasUpdate, updatedAgreementArr);
                hgGameProtocolDialog.show();
                LogHelper.Log(0, LOG_TAG + " dialog shown, hasUpdate=" + hasUpdate);
            }
        });
    }

    private static String formatJsonKeys(JSONObject jsonObject) {
        JSONArray names = jsonObject.names();
        // names() returns null for an object with no keys, which is logged as "[]".
        return names == null ? "[]" : names.toString();
    }
}
