/*
 * Finds the running game engine's current Activity by reflection, supporting either a Unity player
 * or an Unreal GameActivity. getCurrentActivity probes for the engine classes once, caches the
 * detected platform in a static field, and then reads the engine's live activity on every call.
 * Every reflective lookup that fails logs a warning through ULog and yields null rather than
 * throwing, so callers must handle a null Activity.
 */
package com.quadavio.nativebridge.utils;

import android.app.Activity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ActivityCompat {
    private static final String TAG = "ActivityCompat";

    // 平台类名常量
    private static final String UE_GAME_ACTIVITY = "com.epicgames.unreal.GameActivity";
    private static final String UNITY3D_PLAYER = "com.unity3d.player.UnityPlayer";
    private static final String UNITY3D_PLAYER_ACTIVITY = "com.unity3d.player.UnityPlayerActivity";

    // 缓存当前平台类型，避免重复初始化
    private static PlatformType platformType = PlatformType.UNKNOWN;

    /**
     * 获取当前Activity: the platform is found once; the engine's current activity is looked up on
     * every call, so a call before the engine sets it, or after it recreates the activity, still
     * finds the right one.
     *
     * @return 当前Activity对象
     */
    public static Activity getCurrentActivity() {
        // 首次使用时初始化平台类型
        if (platformType == PlatformType.UNKNOWN) {
            // Unity is probed first, so if both engine classes are present the platform is taken
            // to be Unity.
            if (isClassExist(UNITY3D_PLAYER)) {
                platformType = PlatformType.UNITY;
            } else if (isClassExist(UE_GAME_ACTIVITY)) {
                platformType = PlatformType.UE;
            } else {
                // platformType stays UNKNOWN here, so the next call probes both classes again and
                // repeats this warning.
                ULog.w(TAG, "No supported platform class found.");
            }
        }
        if (platformType == PlatformType.UNITY) {
            return getUnityActivity();
        } else if (platformType == PlatformType.UE) {
            return getUEGameActivity();
        }
        // Reached only when no platform was detected.
        return null;
    }

    /**
     * 通过反射获取UE的当前Activity
     * 
     * @return Activity对象，获取失败返回null
     */
    private static Activity getUEGameActivity() {
        try {
            Class<?> ueActivityClass = Class.forName(UE_GAME_ACTIVITY);
            // getMethod finds only a public method; Get takes no arguments and is static, so
            // invoke is given a null target.
            Method getMethod = ueActivityClass.getMethod("Get");
            Object activityObj = getMethod.invoke(null);
            // instanceof is false for null, so a null result from Get falls through to the null
            // return.
            if (activityObj instanceof Activity) {
                return (Activity) activityObj;
            }
        } catch (Exception e) {
            ULog.w(TAG, "Failed to reflect UE GameActivity.", e);
        }
        return null;
    }

    /**
     * 通过反射获取Unity的当前Activity
     * 
     * @return Activity对象，获取失败返回null
     */
    private static Activity getUnityActivity() {
        try {
            Class<?> unityPlayerClass = Class.forName(UNITY3D_PLAYER);
            // getField only sees public fields; currentActivity is read as a static field, hence
            // the null target.
            Field activityField = unityPlayerClass.getField("currentActivity");
            Object activityObj = activityField.get(null);
            if (activityObj instanceof Activity) {
                return (Activity) activityObj;
            }
        } catch (Exception e) {
            ULog.w(TAG, "Failed to reflect Unity activity.", e);
        }
        return null;
    }

    /**
     * 检查类是否存在
     * 
     * @param className 类名
     * @return true表示类存在，false表示不存在
     */
    private static boolean isClassExist(String className) {
        try {
            // Class.forName(String) also initializes the class when it is found.
            Class.forName(className);
            return true;
        } catch (Throwable e) { // 捕获ClassNotFoundException等异常
            ULog.w(TAG, "'" + className + "' is not exist!", e);
            return false;
        }
    }

    /**
     * UNKNOWN is the undetected starting state that getCurrentActivity checks before probing.
     */
    private enum PlatformType {
        UNITY,
        UE,
        UNKNOWN
    }
}
