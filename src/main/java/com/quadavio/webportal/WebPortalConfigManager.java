/*
 * Loads the portal config JSON from the app's assets into one static WebPortalConfig and turns a
 * named target in it into a launch URL. parseFromAsserts must run first, because generateTargetUrl
 * and getTargetConfig walk config.targetList directly; WebPortalSdk.initSync calls it and refuses
 * to initialize while getConfig() is null. generateTargetUrl fills {key} placeholders in the
 * target's entry from a JSON params string. It then appends the query parameters that the target's
 * paramList asks for, reading their values from WebPortalSdk's static fields, and adds the token
 * whenever one is set.
 */
package com.quadavio.webportal;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.quadavio.webportal.bean.WebPortalConfig;
import com.quadavio.webportal.bean.WebPortalTarget;
import com.quadavio.nativebridge.utils.ULog;
import com.quadavio.webviewcore.utils.ThrowableExt;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Iterator;

import okhttp3.HttpUrl;

import org.json.JSONObject;

/**
 * webportal配置，解析缓存webportalconfig.json文件
 * {@link WebPortalSdk}
 */
public class WebPortalConfigManager {
    private static final String CONFIG_FILE_NAME = "webportalconfig.json";
    /**
     * Stays null until a parse succeeds. A parse that throws leaves any earlier value in place.
     */
    private static WebPortalConfig config;


    public static String generateTargetUrl(String target, String params) {

        for (WebPortalTarget portalTarget : config.targetList) {
            if (portalTarget.name.equals(target)) {
                String url = portalTarget.entry;
                // 拼接特定参数, 例如 game/{cpid}  替换 {cpid}-》 54321
                try {
                    // Params that do not parse as a JSON object throw here, and the catch only
                    // logs. The entry is then used with its placeholders unfilled, and any
                    // replacements made before a failing getString stay in place.
                    JSONObject jsonObject = new JSONObject(params);
                    Iterator<String> it = jsonObject.keys();
                    while (it.hasNext()) {
                        String key = it.next();
                        if (url.contains("{" + key + "}")) {
                            String value = jsonObject.getString(key);
                            String matchKey = "{" + key + "}";
                            // replace substitutes every occurrence of the placeholder, not just
                            // the first.
                            url = url.replace(matchKey, value);
                        }
                    }
                } catch (Exception e) {
                    ULog.e("generateTargetUrl exception: " + ThrowableExt.stackTraceToString(e));
                }

                // HttpUrl.parse returns null for anything that is not an absolute http or https
                // URL. In that case the string is returned with its placeholders filled but no
                // query parameters added.
                HttpUrl entryUrl = HttpUrl.parse(url);
                if (entryUrl != null) {
                    HttpUrl.Builder urlBuilder = entryUrl.newBuilder();

                    // set common params: channel, subChannel, language, platform...
                    for (String param : portalTarget.paramList) {
                        // Each listed name that matches a known key adds its parameter, and
                        // unknown names are ignored. A name listed twice adds the parameter twice,
                        // because addQueryParameter appends rather than replaces.
                        if (WebPortalConstants.WebPortalParamsKey.CHANNEL.equals(param)) {
                            urlBuilder.addQueryParameter(WebPortalConstants.WebPortalParamsKey.CHANNEL, String.valueOf(WebPortalSdk.channel));
                        }
                        if (WebPortalConstants.WebPortalParamsKey.SUB_CHANNEL.equals(param)) {
                            urlBuilder.addQueryParameter(WebPortalConstants.WebPortalParamsKey.SUB_CHANNEL, String.valueOf(WebPortalSdk.subChannel));
                        }
                        if (WebPortalConstants.WebPortalParamsKey.PLATFORM.equals(param)) {
                            urlBuilder.addQueryParameter(WebPortalConstants.WebPortalParamsKey.PLATFORM, "Android");
                        }
                        if (WebPortalConstants.WebPortalParamsKey.LANGUAGE.equals(param)) {
                            if (!TextUtils.isEmpty(WebPortalSdk.language)) {
                                // The key matched in paramList is language, but the query name
                                // sent is lang. Language and server are skipped while they are
                                // empty.
                                urlBuilder.addQueryParameter("lang", WebPortalSdk.language);
                            }
                        }
                        if (WebPortalConstants.WebPortalParamsKey.SERVER.equals(param)) {
                            if (!TextUtils.isEmpty(WebPortalSdk.server)) {
                                urlBuilder.addQueryParameter(WebPortalConstants.WebPortalParamsKey.SERVER, WebPortalSdk.server);
                            }
                        }
                    }
                    // set token
                    if (!TextUtils.isEmpty(WebPortalSdk.token)) {
                        // The token is added for every target whenever it is set, whether or not
                        // paramList names it.
                        urlBuilder.addQueryParameter(WebPortalConstants.WebPortalParamsKey.TOKEN, WebPortalSdk.token);
                    }

                    url = urlBuilder.toString();
                }

                return url;
            }
        }
        return "";
    }

    public static WebPortalConfig getConfig() {
        return config;
    }

    /**
     * Linear search by exact name that returns null when nothing matches. Like generateTargetUrl,
     * it needs the config to be loaded.
     */
    public static WebPortalTarget getTargetConfig(String target) {
        for (WebPortalTarget t : config.targetList) {
            if (t.name.equals(target)) {
                return t;
            }
        }
        return null;
    }

    /**
     * Reads the asset line by line and joins the lines with no separator, which parses as long as
     * no JSON string value spans a line break. The result only says whether config is non-null
     * after the call, so a failed read that follows an earlier success still returns true.
     */
    public static boolean parseFromAsserts(Context context) {
        StringBuilder stringBuilder = new StringBuilder();
        try {
            AssetManager assetManager = context.getAssets();
            try (BufferedReader bf = new BufferedReader(new InputStreamReader(
                    assetManager.open(CONFIG_FILE_NAME)))) {
                String line;
                while ((line = bf.readLine()) != null) {
                    stringBuilder.append(line);
                }
            }
            config = WebPortalConfig.parse(stringBuilder.toString());
        } catch (Exception e) {
            ULog.e("parseFromAsserts exception: " + ThrowableExt.stackTraceToString(e));
        }

        return config != null;
    }

}
