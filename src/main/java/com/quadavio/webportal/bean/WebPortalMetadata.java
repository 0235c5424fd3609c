package com.quadavio.webportal.bean;

import com.quadavio.nativebridge.utils.ULog;

import org.json.JSONObject;

/**
 * What the config says of a portal target: status 0 success, 1000 sdk not init, 1002 unknown
 * target; whether its page may play audio and whether it has a red dot to query.
 */
public class WebPortalMetadata {
    public int status;
    public boolean audioEnable;
    public boolean hasRedDot;

    public WebPortalMetadata(int status, boolean audioEnable, boolean hasRedDot) {
        this.status = status;
        this.audioEnable = audioEnable;
        this.hasRedDot = hasRedDot;
    }

    /**
     * Returns an empty string, not null, if serialization fails.
     */
    public String toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("status", status);
            json.put("audioEnable", audioEnable);
            json.put("hasRedDot", hasRedDot);
            return json.toString();
        } catch (Exception e) {
            ULog.e("WebPortalMetadata toJson exception: " + e.getMessage());
            return "";
        }
    }
}
