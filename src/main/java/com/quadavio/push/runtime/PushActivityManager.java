/*
 * Static entry point that owns the Application reference, one GlobalActivityLifecycle and one
 * MainActivityDelegate. init must run first: it stores the application, registers the lifecycle
 * tracker, wires the delegate into it and adds WebSocketManager as a foreground/background
 * listener. The other methods read the tracker's state, resolve a package's launcher activity, or
 * test whether an activity's class chain contains one of the two engine base classes named by the
 * constants.
 */
package com.quadavio.push.runtime;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.quadavio.push.internal.http.WebSocketManager;

import java.util.LinkedList;
import java.util.List;

/**
 * 管理Activity
 */
public final class PushActivityManager {
    private static Application sApplication;
    private static final GlobalActivityLifecycle sGlobalActivityLifecycle = new GlobalActivityLifecycle();
    private static final MainActivityDelegate mainActivityLifecycle = new MainActivityDelegate();

    private static final String TAG = "AppActivityManager";
    private final static String UE_GAME_ACTIVITY = "com.epicgames.unreal.GameActivity";
    private final static String UNITY3D_PLAYER_ACTIVITY = "com.unity3d.player.UnityPlayerActivity";

    public static boolean checkTargetActivity(Activity activity, String clazzName) {
        return isTargetClassRecursive(activity.getClass(), clazzName);
    }

    /**
     * 获取当前Application维护的Activity列表
     */
    public static LinkedList<Activity> getActivityList() {
        return sGlobalActivityLifecycle.mActivityList;
    }

    /**
     * 获取Application Context
     */
    public static Context getAppContext() {
        // Throws NullPointerException if init has not run, since sApplication is still null.
        return sApplication.getApplicationContext();
    }

    /**
     * 获取 Application
     */
    public static Application getApplication() {
        return sApplication;
    }

    public static GlobalActivityLifecycle getGlobalActivityLifecycle() {
        return sGlobalActivityLifecycle;
    }

    /**
     * 获取游戏启动的 mainActivity
     */
    public static String getLauncherActivity() {
        return getLauncherActivity(getApplication().getPackageName());
    }

    /**
     * 获取游戏主 Activity 名称
     */
    public static String getLauncherActivity(String pkg) {
        // Asks the package manager for MAIN/LAUNCHER activities of the package, prefers one whose
        // process name equals the package (the default process), otherwise takes the first match,
        // and returns an empty string when none exist. Example: two matches where only the second
        // runs in process pkg give the second's name.
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(pkg);
        List<ResolveInfo> info = getApplication().getPackageManager()
                .queryIntentActivities(intent, 0);
        if (info.size() == 0) {
            return "";
        }
        int size = info.size();
        for (int index = 0; index < size; ++index) {
            ResolveInfo resolveInfo = info.get(index);
            if (resolveInfo.activityInfo.processName.equals(pkg)) {
                return resolveInfo.activityInfo.name;
            }
        }
        return info.get(0).activityInfo.name;
    }

    /**
     * 获取当前顶部activity
     */
    public static Activity getTopActivity() {
        return getGlobalActivityLifecycle().getTopActivity();
    }

    /**
     * 初始化
     */
    public static void init(Application application) {
        // Only the first application is kept, but each call registers the tracker and adds the
        // listener again.
        if (sApplication == null) {
            sApplication = application;
        }
        sApplication.registerActivityLifecycleCallbacks(sGlobalActivityLifecycle);

        sGlobalActivityLifecycle.registerMainActivityLifecycle(mainActivityLifecycle);
        sGlobalActivityLifecycle.registerAppStatusChangedListener(WebSocketManager.getInstance());
    }

    public static boolean isActivityStackEmpty() {
        return getGlobalActivityLifecycle().isActivityStackEmpty();
    }

    public static boolean isGameEngineActivity(Activity activity) {
        if (activity == null) {
            return false;
        }
        return isUnityPlayerActivity(activity) || isUEGameActivity(activity);
    }

    /**
     * 是否为主 Activity 页
     */
    public static boolean isMainActivity(Activity activity) {
        if (activity == null) return false;
        // Compares against the launcher activity of this app's own package, queried again on each
        // call.
        return TextUtils.equals(activity.getComponentName().getClassName(),
                getLauncherActivity());
    }

    /**
     * Walks up the superclass chain until a fully qualified name matches or the null parent above
     * Object ends it, so subclasses match too. Example: a class whose direct superclass is named
     * clazzName fails on itself and matches on the next step.
     */
    private static boolean isTargetClassRecursive(Class<?> targetClass, String clazzName) {
        if (targetClass == null) {
            return false;
        } else if (targetClass.getName().equals(clazzName)) {
            return true;
        } else {
            return isTargetClassRecursive(targetClass.getSuperclass(), clazzName);
        }
    }


    public static boolean isUEGameActivity(Activity activity) {
        if (activity == null) return false;
        return checkTargetActivity(activity, UE_GAME_ACTIVITY);
    }

    public static boolean isUnityPlayerActivity(Activity activity) {
        if (activity == null) return false;
        return checkTargetActivity(activity, UNITY3D_PLAYER_ACTIVITY);
    }
}
