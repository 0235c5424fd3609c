/*
 * Loads the bulletin configuration from the bundled asset bulletinconfig.json into one shared
 * static field and answers lookups against its list of bulletin targets. parseFromAsserts must
 * succeed before the other methods give useful results. The lookup methods match a target by type
 * name or by numeric type and return its entry, name or type. generateTargetUrl takes a target's
 * entry and appends query parameters, taking their values from BulletinSdk's static fields as the
 * target's parameter list asks.
 */
package com.quadavio.bulletin;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.quadavio.bulletin.bean.BulletinConfig;
import com.quadavio.bulletin.bean.BulletinTarget;
import com.quadavio.nativebridge.utils.ULog;
import com.quadavio.webviewcore.utils.ThrowableExt;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import okhttp3.HttpUrl;

public class BulletinConfigManager {
    private final static String BULLETIN_INFO_PATH = "/bulletin/v2/info";
    private final static String CONFIG_FILE_NAME = "bulletinconfig.json";

    /**
     * Shared by every lookup. It is null until parseFromAsserts succeeds, and it keeps its earlier
     * value when a later parse throws.
     */
    private static BulletinConfig config;

    /**
     * Expects a loaded config. Builds the URL from the first target whose typeName matches and
     * whose entry OkHttp can parse as an HTTP or HTTPS URL. Returns null when no target qualifies.
     */
    public static String generateTargetUrl(String typeName) {
        for (BulletinTarget b : config.bulletinList) {
            if (b.typeName.equals(typeName)) {
                HttpUrl url = HttpUrl.parse(b.entry);
                if (url != null) {
                    HttpUrl.Builder builder = url.newBuilder();
                    for (String param : b.paramList) {
                        // Only these five names add a parameter, so any other name in paramList is
                        // skipped. Channel and subChannel are always added through String.valueOf,
                        // but language and server are added only when non-empty. For example,
                        // paramList [channel, language] with an empty language adds only channel.
                        if (BulletinConstants.BulletinParamsKey.CHANNEL.equals(param)) {
                            builder.addQueryParameter("channel", String.valueOf(BulletinSdk.channel));
                        }
                        if (BulletinConstants.BulletinParamsKey.SUB_CHANNEL.equals(param)) {
                            builder.addQueryParameter("subChannel", String.valueOf(BulletinSdk.subChannel));
                        }
                        if (BulletinConstants.BulletinParamsKey.PLATFORM.equals(param)) {
                            builder.addQueryParameter("platform", "Android");
                        }
                        if (BulletinConstants.BulletinParamsKey.LANGUAGE.equals(param) && !TextUtils.isEmpty(BulletinSdk.language)) {
                            builder.addQueryParameter("lang", BulletinSdk.language);
                        }
                        if (BulletinConstants.BulletinParamsKey.SERVER.equals(param) && !TextUtils.isEmpty(BulletinSdk.server)) {
                            builder.addQueryParameter("server", BulletinSdk.server);
                        }
                    }
                    // The token is appended whenever it is set, whatever paramList says.
                    if (!TextUtils.isEmpty(BulletinSdk.token)) {
                        builder.addQueryParameter("u8_token", BulletinSdk.token);
                    }
                    return builder.toString();
                }
            }

        }
        return null;
    }

    public static BulletinConfig getBulletinConfig() {
        return config;
    }

    public static String getRequestBulletinInfoUrl() {
        // Returns an empty string rather than null when no config is loaded. requestHost is joined
        // as it is, so a trailing slash in it gives a double slash before the path.
        return config != null ? (config.requestHost + BULLETIN_INFO_PATH) : "";
    }

    /**
     * Uses the same type-name match as generateTargetUrl but checks for a missing config first.
     * Returns an empty string when there is no config or no match.
     */
    public static String getTargetEntry(String bulletinTypeName) {
        if (config == null) {
            return "";
        }
        for (BulletinTarget bulletinTarget : config.bulletinList) {
            if (bulletinTarget.typeName.equals(bulletinTypeName)) {
                return bulletinTarget.entry;
            }
        }
        return "";
    }

    public static boolean parseFromAsserts(Context context) {
        StringBuilder configScript = new StringBuilder();
        try {
            AssetManager assets = context.getAssets();
            try (BufferedReader bf = new BufferedReader(new InputStreamReader(assets.open(CONFIG_FILE_NAME)))) {
                String line;
                // readLine strips line terminators, so the lines are joined without separators
                // before parsing.
                while ((line = bf.readLine()) != null) {
                    configScript.append(line);
                }
            }
            config = BulletinConfig.parse(configScript.toString()
            );
        } catch (Exception e) {
            ULog.e("parseFromAsserts exception: " + ThrowableExt.stackTraceToString(e));
        }
        // Can be true even when this parse failed, if an earlier load had already set the config.
        return config != null;
    }

    /**
     * Expects a loaded config. An unknown type gives an empty string, and transTypeName2Type below
     * gives -1 for an unknown name.
     */
    public static String transType2TypeName(int type) {
        for (BulletinTarget b : config.bulletinList) {
            if (b.type == type) {
                return b.typeName;
            }
        }
        return "";
    }

    public static int transTypeName2Type(String typeName) {
        for (BulletinTarget b : config.bulletinList) {
            if (b.typeName.equals(typeName)) {
                return b.type;
            }
        }
        return -1;
    }
}
