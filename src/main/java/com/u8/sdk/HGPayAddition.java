/*
 * Reads three values from a JSON string: asUrl, isMinor, and the usePollingConfirm key exposed as
 * getIsPolling.
 */
package com.u8.sdk;

import org.json.JSONObject;

public class HGPayAddition {
    private String asUrl;
    private boolean isMinor;
    private boolean isPolling;

    public String getAsUrl() {
        return asUrl;
    }

    public boolean getIsMinor() {
        return isMinor;
    }

    public boolean getIsPolling() {
        return isPolling;
    }

    public HGPayAddition(String jsonString) {
        // Keys are read in order, so the first missing or mistyped key stops parsing; that field
        // and any later ones stay null or false, and the exception is only printed.
        try {
            JSONObject jObj = new JSONObject(jsonString);
            asUrl = jObj.getString("asUrl");
            isMinor = jObj.getBoolean("isMinor");
            isPolling = jObj.getBoolean("usePollingConfirm");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
