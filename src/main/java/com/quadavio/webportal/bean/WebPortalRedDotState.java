/*
 * Carries a red dot query result, a status code plus whether to show the dot, and turns it into
 * {"status": <status>, "redDot": <bool>} for the caller.
 */
package com.quadavio.webportal.bean;

import com.quadavio.nativebridge.utils.ULog;

import org.json.JSONObject;

public class WebPortalRedDotState {
    public int status;
    public boolean redDot;

    public WebPortalRedDotState(int status, boolean redDot) {
        this.status = status;
        this.redDot = redDot;
    }

    public String toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("status", status);
            json.put("redDot", redDot);
            return json.toString();
        } catch (Exception e) {
            ULog.e("WebPortalRedDotState toJson exception: " + e.getMessage());
            // Returns an empty string instead of throwing if the JSON cannot be built.
            return "";
        }
    }
}
