/*
 * Holds the red-dot and popup flags for one bulletin type and turns them into JSON with the fields
 * target, showRedDot and showPopup. When a result cannot be built, a default with both flags false
 * can be produced from just a target name.
 */
package com.quadavio.bulletin.bean;

import com.quadavio.bulletin.BulletinConfigManager;
import com.quadavio.nativebridge.utils.ULog;
import com.quadavio.webviewcore.utils.ThrowableExt;

import org.json.JSONObject;

public class BulletinRedDotResult {

    public boolean showRedDot = false;
    public boolean showPopup = false;
    public int type;

    /**
     * Both flags start false, so a newly built result means "show nothing" until a caller sets
     * them.
     */
    public BulletinRedDotResult(int queryType) {
        this.type = queryType;
    }

    @Override
    public String toString() {
        // If toJson fails and returns null, this returns an empty string instead of "null".
        final JSONObject jsonObject = toJson();
        if (jsonObject != null) {
            return jsonObject.toString();
        }

        return "";
    }

    public JSONObject toJson() {
        try {
            JSONObject obj = new JSONObject();
            // The int type is turned into its name through BulletinConfigManager, so the JSON
            // carries a name and not the number.
            obj.put("target", BulletinConfigManager.transType2TypeName(type));
            obj.put("showRedDot", showRedDot);
            obj.put("showPopup", showPopup);
            return obj;
        } catch (Exception e) {
            ULog.e("BulletinRedDotResult toJson exception: " + ThrowableExt.stackTraceToString(e));
        }

        return null;
    }

    /**
     * Builds the same JSON shape as toJson, with both flags false, for a target that is already a
     * name; returns an empty string if building fails.
     */
    public static String obtainDefaultJson(String target) {

        try {
            JSONObject obj = new JSONObject();
            obj.put("target", target);
            obj.put("showRedDot", false);
            obj.put("showPopup", false);
            return obj.toString();
        } catch (Exception e) {
            ULog.e("BulletinRedDotResult toJson exception: " + ThrowableExt.stackTraceToString(e));
        }

        return "";
    }
}
