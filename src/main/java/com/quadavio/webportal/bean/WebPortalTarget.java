/*
 * Holds the settings read from one target's JSON object: the entry, the query parameter names used
 * for red dot requests, the preload flag, the red dot URL and the audio flag.
 */
package com.quadavio.webportal.bean;

import com.quadavio.nativebridge.utils.ULog;
import com.quadavio.webviewcore.utils.ThrowableExt;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebPortalTarget {
    public String name;
    public String entry;
    public List<String> paramList;
    public boolean needPreload;
    public String redDotUrl;
    public boolean audioEnable;

    public static WebPortalTarget parse(String targetName, JSONObject targetJson) {
        try {
            WebPortalTarget target = new WebPortalTarget();
            target.name = targetName;
            // entry, params and need_preload are required; if any of them is missing or has the
            // wrong type, the whole target parses to null.
            target.entry = targetJson.getString("entry");
            target.paramList = new ArrayList<>();
            JSONArray params = targetJson.getJSONArray("params");
            for (int i = 0; i < params.length(); i++) {
                target.paramList.add(params.getString(i));
            }
            target.needPreload = targetJson.getBoolean("need_preload");
            // A missing redDotURL becomes an empty string, which RedDotRequestManager reports as
            // NOT_SUPPORT. audioEnabled defaults to false.
            target.redDotUrl = targetJson.optString("redDotURL");
            target.audioEnable = targetJson.optBoolean("audioEnabled", false);
            return target;
        } catch (Exception e) {
            ULog.e("parse WebPortalTarget exception: " + ThrowableExt.stackTraceToString(e));
            return null;
        }
    }
}
