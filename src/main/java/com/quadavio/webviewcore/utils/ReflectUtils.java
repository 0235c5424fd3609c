package com.quadavio.webviewcore.utils;

import android.app.Activity;

import com.quadavio.nativebridge.utils.ULog;

public class ReflectUtils {

    /**
     * The Unity player's current activity, read at each call; null without Unity or before its
     * activity exists.
     */
    public static Activity reflectUnityCurrActivity() {
        try {
            Object activity = Class.forName("com.unity3d.player.UnityPlayer").getField("currentActivity").get(null);
            return activity instanceof Activity ? (Activity) activity : null;
        } catch (Exception e) {
            ULog.e("reflectUnityCurrActivity exception: " + ThrowableExt.stackTraceToString(e));
            return null;
        }
    }
}
