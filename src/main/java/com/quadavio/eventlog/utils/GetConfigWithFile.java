/*
 * Reads the JSON asset named by SDKContact.EVENT_LOG_CONFIG once, in the constructor, and offers
 * two views of it: the raw params section, and an InitConfig built from the init section. Both
 * getters return null when the context was null or when the asset was missing, unreadable or not
 * valid JSON, because the parsed object then stays null.
 */
package com.quadavio.eventlog.utils;

import android.content.Context;

import com.quadavio.eventlog.InitConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class GetConfigWithFile {

    /**
     * Holds the parsed asset, or null after any read or parse failure. Both getters test it before
     * doing anything else.
     */
    private JSONObject jsonObject;
    private InitConfig initConfig;

    public GetConfigWithFile(Context context) {
        if (context == null) {
            return;
        }
        // Lines are joined again with '\n' so the JSON text keeps its line breaks. Both streams
        // close when the block exits, even when an exception is thrown.
        try (InputStream is = context.getAssets().open(SDKContact.EVENT_LOG_CONFIG);
             BufferedReader in = new BufferedReader(new InputStreamReader(is))) {
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = in.readLine()) != null) {
                sb.append(line);
                sb.append('\n');
            }
            jsonObject = new JSONObject(sb.toString());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public JSONObject getParamsJson() {
        if (jsonObject == null || !jsonObject.has(SDKContact.PARAMS_CONFIG)) {
            return null;
        }
        return jsonObject.optJSONObject(SDKContact.PARAMS_CONFIG);
    }

    public InitConfig getInitConfig() {
        if (jsonObject == null) {
            return null;
        }
        initConfig = new InitConfig();

        try {
            // getJSONObject throws when the init section is absent or is not an object, so the
            // method then returns null instead of a default InitConfig.
            JSONObject initConfigJson = jsonObject.getJSONObject(SDKContact.INIT_CONFIG);
            // Each flag is set only when its key exists; a missing key leaves InitConfig's own
            // default. The optBoolean fallback applies only when the value can't be read as a
            // boolean.
            if (initConfigJson.has(SDKContact.ENABLE_GRAPHIC_INFO)) {
                initConfig.setEnableGraphicInfo(initConfigJson.optBoolean(SDKContact.ENABLE_GRAPHIC_INFO, true));
            }

            if (initConfigJson.has(SDKContact.ENABLE_RISK_CONTROL)) {
                initConfig.setEnableRiskControl(initConfigJson.optBoolean(SDKContact.ENABLE_RISK_CONTROL, false));
            }
        } catch (JSONException e) {
            return null;
        }

        return initConfig;
    }
}
