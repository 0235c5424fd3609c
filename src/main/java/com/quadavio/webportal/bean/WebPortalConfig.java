/*
 * Parses the portal config JSON, shaped {"targets": {"<name>": {...}, ...}}, into a list of
 * WebPortalTarget, one for each key of targets, using the key as the target name.
 */
package com.quadavio.webportal.bean;

import com.quadavio.nativebridge.utils.ULog;
import com.quadavio.webviewcore.utils.ThrowableExt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class WebPortalConfig {
    public List<WebPortalTarget> targetList;

    public static WebPortalConfig parse(String configStr) {
        try {
            JSONObject configJson = new JSONObject(configStr);
            WebPortalConfig config = new WebPortalConfig();
            JSONObject targetsJson = configJson.getJSONObject("targets");
            config.targetList = new ArrayList<>();
            Iterator<String> targetKeys = targetsJson.keys();
            while (targetKeys.hasNext()) {
                String targetName = targetKeys.next();
                WebPortalTarget target = WebPortalTarget.parse(targetName, targetsJson.getJSONObject(targetName));
                // A target whose fields fail to parse comes back null and is left out, so one bad
                // entry does not fail the whole config.
                if (target != null) {
                    config.targetList.add(target);
                }
            }
            return config;
        } catch (Exception e) {
            ULog.e("parse WebPortalConfig exception: " + ThrowableExt.stackTraceToString(e));
            // Invalid JSON or a missing "targets" object gives null, not an empty config.
            return null;
        }
    }
}
