/*
 * Holds the popup version kept for a bulletin list and turns it to and from the JSON text
 * {"key","popupVersion","updatedAt"}. parse and toJson use the same three names, so text written
 * by toJson parses back into the same fields.
 */
package com.quadavio.bulletin.bean;

import com.quadavio.nativebridge.utils.ULog;
import com.quadavio.webviewcore.utils.ThrowableExt;

import org.json.JSONObject;

/**
 * Popup version of a bulletin list, kept in the preferences under its key.
 */
public class PopupVersionInfo {
    public String key;
    public int popupVersion;
    /**
     * Read from "updatedAt" as an int; a missing value reads as 0.
     */
    public int updatedTime;

    /** Reads {"key","popupVersion","updatedAt"}; null when key is missing or the text is not JSON. */
    public static PopupVersionInfo parse(String raw) {
        try {
            JSONObject json = new JSONObject(raw);
            PopupVersionInfo info = new PopupVersionInfo();
            info.key = json.getString("key");
            info.popupVersion = json.optInt("popupVersion");
            info.updatedTime = json.optInt("updatedAt");
            return info;
        } catch (Exception e) {
            ULog.e("parse PopupVersionInfo exception: " + ThrowableExt.stackTraceToString(e));
            return null;
        }
    }

    public String toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("key", key);
            json.put("popupVersion", popupVersion);
            json.put("updatedAt", updatedTime);
            return json.toString();
        } catch (Exception e) {
            ULog.e("PopupVersionInfo toJson exception: " + ThrowableExt.stackTraceToString(e));
            // An empty string stands for a failed conversion, so callers cannot tell it apart from
            // an empty object by parsing.
            return "";
        }
    }

    @Override
    public String toString() {
        return toJson();
    }
}
