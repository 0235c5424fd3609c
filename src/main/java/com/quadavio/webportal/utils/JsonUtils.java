/*
 * Parses a JSON object string into a HashMap of its top-level keys and values, logging the stack
 * trace and returning null on any failure.
 */
package com.quadavio.webportal.utils;

import com.quadavio.nativebridge.utils.ULog;
import com.quadavio.webviewcore.utils.ThrowableExt;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class JsonUtils {

    public static Map<String, Object> jsonToMap(String json) {
        try {
            Map<String, Object> map = new HashMap<>();
            JSONObject jsonObject = new JSONObject(json);
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // Values stay as org.json returns them, so nested objects and arrays are not
                // converted into maps.
                map.put(key, jsonObject.get(key));
            }
            return map;
        } catch (Exception e) {
            ULog.e("jsonToMap excetion: " + ThrowableExt.stackTraceToString(e));
            // Callers must check for null, since no empty map is returned.
            return null;
        }
    }

}
