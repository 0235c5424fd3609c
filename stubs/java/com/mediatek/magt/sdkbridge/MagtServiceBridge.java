/*
 * Stand-in for the chip vendor's game-service bridge (a native part of the device's vendor
 * software; no registry serves it). It keeps what the app reports to the device: the application
 * context, whether the app is in the foreground, and the last state of each activity.
 */
package com.mediatek.magt.sdkbridge;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class MagtServiceBridge {
    public static volatile Context appContext;
    /** 1 foreground, 0 background, -1 not reported yet. */
    public static volatile int foreground = -1;
    /** "package/activity class" to 1 resumed or 0 paused. */
    public static final Map<String, Integer> activityStates = new ConcurrentHashMap<>();

    public static void initialize(Context context) {
        appContext = context;
    }

    public static void nativeSetForeground(int foregroundState, int pid) {
        foreground = foregroundState;
    }

    public static void nativeNotifyAppState(String packageName, String activityClassName, int pid, int appState, int uid) {
        activityStates.put(packageName + "/" + activityClassName, appState);
    }
}
