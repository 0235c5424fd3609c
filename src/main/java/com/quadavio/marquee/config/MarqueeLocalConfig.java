/*
 * Reads the marquee_config.json asset into a static string and turns entries of it into
 * MarqueeSubscribeInfo objects on demand. getLocalMarqueeConfig reloads the asset when the string
 * is still empty, then parses it afresh on every call, looking up the environment first and then
 * the marquee code.
 */
package com.quadavio.marquee.config;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.quadavio.marquee.subscribe.MarqueeSubscribeInfo;
import com.quadavio.nativebridge.utils.ULog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONObject;

public class MarqueeLocalConfig {

    private static final String TAG = "MarqueeLocalConfig";

    public static final String MARQUEE_LOCAL_CONFIG_FILE = "marquee_config.json";

    // 本地带Filter的配置字符串
    public static String sLocalConfig;

    /**
     * 从assets中读取本地配置
     */
    public static void loadLocalConfig(Context context) {
        // Lines are rejoined with "\n" and the result is trimmed. A blank file or any read error
        // leaves sLocalConfig as it was, so a failed reload keeps a value that was loaded earlier.
        StringBuilder stringBuilder = new StringBuilder();
        BufferedReader reader = null;
        try {
            AssetManager assetManager = context.getAssets();
            reader = new BufferedReader(new InputStreamReader(assetManager.open(MARQUEE_LOCAL_CONFIG_FILE)));
            String line;
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line).append("\n");
            }
            String configContent = stringBuilder.toString().trim();
            if (configContent.isEmpty()) {
                ULog.e(TAG, "配置文件内容为空！");
                return;
            }
            sLocalConfig = configContent;
            ULog.d(TAG, "加载配置完成");
        } catch (Exception e) {
            ULog.e(TAG, e);
        } finally {
            // The reader is closed in finally, so the asset stream is also released on the
            // empty-file return and when an exception is thrown.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    ULog.e(TAG, "关闭BufferedReader时发生错误：" + e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Returns null if the config can't be loaded, the environment or marqueeCode entry is absent, or a
     * required field is missing or mistyped.
     */
    public static MarqueeSubscribeInfo getLocalMarqueeConfig(Context context, String environment, String marqueeCode) {
        // 如果加载内容为空，说明可能是初始化的时候没来得及加载，这里重新加载一次
        if (sLocalConfig == null || TextUtils.isEmpty(sLocalConfig)) {
            ULog.e(TAG, "配置文件内容为空，重新加载配置！");
            loadLocalConfig(context);
        }

        if (TextUtils.isEmpty(sLocalConfig)) {
            return null;
        }

        try {
            // The expected shape is, for example,
            // {"prod":{"m1":{"appCode":"a1","authType":2,"filters":{"platform":true,"language":false,"channel":true}}}}.
            // With environment "prod" and code "m1" this yields locationCode "a1", authType 2 and
            // filter flags true, false, true.
            JSONObject jsonObject = new JSONObject(sLocalConfig);
            // getJSONObject throws when environment is not a top-level key; the catch below turns that
            // into null.
            JSONObject environmentObj = jsonObject.getJSONObject(environment);
            if (!environmentObj.has(marqueeCode)) {
                return null;
            }
            JSONObject marqueeObj = environmentObj.getJSONObject(marqueeCode);
            // optString and optInt do not throw, so a missing appCode gives an empty location code
            // and a missing authType gives 0. The filters object and its three booleans are
            // required, and if any of them is absent the call ends in the catch and returns null.
            String locationCode = marqueeObj.optString("appCode");
            MarqueeSubscribeInfo info = new MarqueeSubscribeInfo(locationCode, marqueeCode);
            info.authType = marqueeObj.optInt("authType");
            JSONObject filterObj = marqueeObj.getJSONObject("filters");
            boolean needPlatform = filterObj.getBoolean("platform");
            boolean needLanguage = filterObj.getBoolean("language");
            boolean needChannel = filterObj.getBoolean("channel");
            info.filterConfig = new MarqueeSubscribeInfo.MarqueeFilter(needPlatform, needLanguage, needChannel);
            return info;
        } catch (Exception e) {
            ULog.e(TAG, e);
        }
        return null;
    }
}
