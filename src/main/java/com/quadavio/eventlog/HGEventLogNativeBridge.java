/*
 * Passes string-encoded data to the logger. Each static method parses JSON text into a map or a
 * key array, hands it to the shared EventLog app instance, and reports the outcome as a boolean or
 * a string. When no app instance exists, every method except enableRealTimeSend returns false, an
 * empty string or nothing before touching it.
 */
package com.quadavio.eventlog;

import com.quadavio.eventlog.utils.Utils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HGEventLogNativeBridge {

    /**
     * Expects JSON object text, for example {"level":3}. Malformed text is printed and yields
     * false, and a null map from the conversion also leaves the result false.
     */
    public static boolean setGlobalProperties(String propertyString) {
        if (EventLog.getAppInstance() == null) {
            return false;
        }
        boolean result = false;
        try {
            JSONObject json = new JSONObject(propertyString);
            HashMap<String, Object> hashMap = Utils.JsonObjectToHashMap(json);
            if (hashMap != null) {
                result = EventLog.getAppInstance().setGlobalProperties(Utils.JsonObjectToHashMap(json));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Expects a JSON array of keys. For example, ["level","vip"] becomes a two-element String
     * array; a parse error yields false.
     */
    public static boolean unsetGlobalProperties(String propertyKeys) {
        if (EventLog.getAppInstance() == null) {
            return false;
        }
        boolean result = false;
        try {
            JSONArray jsonArray = new JSONArray(propertyKeys);
            String[] stringKey = new String[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                stringKey[i] = jsonArray.getString(i);
            }
            result = EventLog.getAppInstance().unsetGlobalProperties(stringKey);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns true whenever an instance exists, because clearing reports no outcome of its own.
     */
    public static boolean clearGlobalProperties() {
        if (EventLog.getAppInstance() == null) {
            return false;
        }
        EventLog.getAppInstance().clearGlobalProperties();
        return true;
    }

    /**
     * A null or empty property string sends the event with null properties and skips parsing.
     * Otherwise the text must be a JSON object, and a parse failure returns false.
     */
    public static boolean event(String eventName, String propertyString) {
        boolean result = false;
        if (EventLog.getAppInstance() == null) {
            return false;
        }
        try {
            if (propertyString == null || propertyString.equals("")) {
                result = EventLog.getAppInstance().event(eventName, null);
            } else {
                JSONObject json = new JSONObject(propertyString);
                HashMap<String, Object> hashMap = Utils.JsonObjectToHashMap(json);
                if (hashMap != null) {
                    result = EventLog.getAppInstance().event(eventName, hashMap);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String getPresetProperties() {
        if (EventLog.getAppInstance() == null) {
            return "";
        }
        return EventLog.getAppInstance().getPresetProperties();
    }

    public static String getStaticPresetProperties() {
        if (EventLog.getAppInstance() == null) {
            return "";
        }
        return EventLog.getAppInstance().getStaticPresetProperties();
    }

    public static String getDeviceIdProperties() {
        if (EventLog.getAppInstance() == null) {
            return "";
        }
        return EventLog.getAppInstance().getDeviceIdProperties();
    }

    /**
     * Delegates to a static EventLog method, so unlike its neighbours it runs even when no app
     * instance exists.
     */
    public static boolean enableRealTimeSend(boolean enable) {
        return EventLog.enableRealTimeSend(enable);
    }

    public static void flush() {
        if (EventLog.getAppInstance() == null) {
            return;
        }
        EventLog.getAppInstance().flush();
    }
}
