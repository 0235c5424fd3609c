/*
 * Reads a JSON configuration bundled in the app's assets once, when the object is built, and
 * answers key lookups against it. The constructor joins the lines of the asset into one string and
 * then parses it. If reading or parsing fails, the exception is printed and the parsed object
 * stays null. From then on has returns false and the getters return null instead of throwing.
 */
package com.quadavio.userprotocolplugin.common;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigLoader {

    private final String configFileName = "HGUserProtocolPluginConfig.json";

    private JSONObject userProtocolConfig;

    public ConfigLoader(Context context) {
        StringBuilder stringBuilder = new StringBuilder();

        AssetManager assetManager = context.getAssets();
        // Lines are appended without their line breaks, so the parser sees the whole file as one
        // line. JSON allows this because whitespace between tokens has no meaning.
        try (BufferedReader bf = new BufferedReader(new InputStreamReader(assetManager.open(configFileName)))) {
            String line;
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            userProtocolConfig = new JSONObject(stringBuilder.toString());
            Log.d("TEST", "config" + userProtocolConfig);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean has(String key) {
        return userProtocolConfig == null ? false : userProtocolConfig.has(key);
    }

    public String getString(String key) {
        // A missing key gives an empty string while a missing configuration gives null, so callers
        // must handle both results.
        return userProtocolConfig == null ? null : userProtocolConfig.optString(key, "");
    }

    public JSONObject getJSONObject(String key) {
        return userProtocolConfig == null ? null : userProtocolConfig.optJSONObject(key);
    }

    public JSONArray getJSONArray(String key) {
        return userProtocolConfig == null ? null : userProtocolConfig.optJSONArray(key);
    }
}
