/*
 * Tracks the app's activities and foreground state from lifecycle callbacks registered on the
 * Application. Created and resumed activities move to the end of mActivityList, so the last entry
 * is the most recent. Start and stop counts decide when the app goes to background or comes back,
 * and the registered callbacks are told of each switch. Events of activities whose class chain
 * contains either game engine base class are also forwarded to the MainActivityDelegate, which
 * must be registered before such events arrive, since it is called without a null check.
 */
package com.quadavio.push.runtime;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.reflect.Field;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Activity 生命周期管理类
 * 生命周期按照下面的顺序执行
 * onCreate()  -> onStart() -> onResume() -> onPause() -> onStop() -> onDestroy()
 */
public class GlobalActivityLifecycle implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = "AppGlobalActivityLifecycle";

    /**
     * Ordered by recency with the last element on top; it is package-visible, so
     * PushActivityManager.getActivityList returns this live list itself.
     */
    final LinkedList<Activity> mActivityList = new LinkedList<>();

    /**
     * Activities stopped because of a configuration change; their next start is not counted as foreground.
     */
    private int mConfigCount = 0;
    /**
     * Number of started activities not yet stopped; when a stop that is not a configuration change
     * takes it to 0 or below, the app is reported as background.
     */
    private int mForegroundCount = 0;

    /**
     * App 是否在后台
     */
    private boolean isBackground = false;

    /**
     * App 前后台切换回调
     */
    public interface OnAppStateChangedCallback {
        void onAppForeground();

        void onAppBackground();
    }

    /**
     * The copy-on-write list lets callbacks be added or removed while postStatus iterates over it.
     */
    private CopyOnWriteArrayList<OnAppStateChangedCallback> mAppStateChangedCallbacks = new CopyOnWriteArrayList<>();
    private MainActivityDelegate mainActivityLifecycle;

    /**
     * Reads the framework's internal ActivityThread record map by reflection and returns the
     * activity of the first record whose paused flag is false; map order decides which wins when
     * several are unpaused. Any reflection failure is printed and yields whatever was found so
     * far, usually null.
     */
    private Activity getTopActivityByReflect() {
        Activity topActivity = null;
        try {
            Class activityThreadClass = Class.forName("android.app.ActivityThread");
            Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
            Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            Map activities = (Map) activitiesField.get(activityThread);
            if (activities == null) {
                return null;
            }

            for (Object activityRecord : activities.values()) {
                Class activityRecordClass = activityRecord.getClass();
                Field pausedField = activityRecordClass.getDeclaredField("paused");
                pausedField.setAccessible(true);
                if (pausedField.getBoolean(activityRecord)) {
                    continue;
                }
                Field activityField = activityRecordClass.getDeclaredField("activity");
                activityField.setAccessible(true);
                topActivity = (Activity) activityField.get(activityRecord);
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return topActivity;
    }

    /**
     * Notifies callbacks in registration order; iteration ends at the first null entry.
     */
    private void postStatus(boolean isForeground) {
        if (mAppStateChangedCallbacks.isEmpty()) return;
        for (OnAppStateChangedCallback onAppStateChangedCallback : mAppStateChangedCallbacks) {
            if (onAppStateChangedCallback == null) return;
            if (isForeground) {
                onAppStateChangedCallback.onAppForeground();
            } else {
                onAppStateChangedCallback.onAppBackground();
            }
        }
    }

    /**
     * Moves an activity already in the list to the end, or appends a new one, so each activity
     * appears once. Example: [A, B] with setTopActivity(A) becomes [B, A].
     */
    private void setTopActivity(Activity activity) {
        if (mActivityList.contains(activity)) {
            if (!mActivityList.getLast().equals(activity)) {
                mActivityList.remove(activity);
                mActivityList.addLast(activity);
            }
        } else {
            mActivityList.addLast(activity);
        }
    }

    /**
     * 获取当前顶部页面
     */
    public Activity getTopActivity() {
        // Walks from the newest entry back, skipping finishing or destroyed activities; only when
        // none qualifies does it use reflection and record that result as the new top.
        if (!mActivityList.isEmpty()) {
            for (int i = mActivityList.size() - 1; i >= 0; i--) {
                Activity activity = mActivityList.get(i);
                if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                    return activity;
                }
            }
        }
        Activity topActivityByReflect = getTopActivityByReflect();
        if (topActivityByReflect != null) {
            setTopActivity(topActivityByReflect);
        }
        return topActivityByReflect;
    }

    /**
     * 当前activity stack 是否为空
     */
    public boolean isActivityStackEmpty() {
        return mActivityList.isEmpty();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        setTopActivity(activity);
        if (PushActivityManager.isGameEngineActivity(activity)) {
            mainActivityLifecycle.onActivityCreated(activity, savedInstanceState);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (PushActivityManager.isGameEngineActivity(activity)) {
            mainActivityLifecycle.onActivityDestroyed(activity);
        }
        mActivityList.remove(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (PushActivityManager.isGameEngineActivity(activity)) {
            mainActivityLifecycle.onActivityPaused(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        setTopActivity(activity);
        // The first resume after the foreground count reached zero clears the flag and reports
        // foreground exactly once.
        if (isBackground) {
            isBackground = false;
            postStatus(true);
        }
        if (PushActivityManager.isGameEngineActivity(activity)) {
            mainActivityLifecycle.onActivityResumed(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        if (PushActivityManager.isGameEngineActivity(activity)) {
            mainActivityLifecycle.onActivitySaveInstanceState(activity, outState);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // While in background a started activity is not moved to the top; onActivityResumed does
        // that.
        if (!isBackground) {
            setTopActivity(activity);
        }
        // A negative mConfigCount means an activity was stopped for a configuration change, and
        // its restart cancels that instead of counting. Example: one rotating activity gives stop
        // (config -1, foreground stays 1) then start (config 0, foreground still 1), so no
        // background switch is reported.
        if (mConfigCount < 0) {
            ++mConfigCount;
        } else {
            ++mForegroundCount;
        }
        if (PushActivityManager.isGameEngineActivity(activity)) {
            mainActivityLifecycle.onActivityStarted(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Only stops that are not configuration changes lower the foreground count; reaching 0
        // marks background and notifies callbacks.
        if (activity.isChangingConfigurations()) {
            --mConfigCount;
        } else {
            --mForegroundCount;
            if (mForegroundCount <= 0) {
                isBackground = true;
                postStatus(false);
            }
        }
        if (PushActivityManager.isGameEngineActivity(activity)) {
            mainActivityLifecycle.onActivityStopped(activity);
        }
    }

    void registerAppStatusChangedListener(OnAppStateChangedCallback onAppStateChangedCallback) {
        mAppStateChangedCallbacks.add(onAppStateChangedCallback);
    }

    public void registerMainActivityLifecycle(MainActivityDelegate mainActivityLifecycle) {
        this.mainActivityLifecycle = mainActivityLifecycle;
    }

    void removeOnAppStatusChangedListener(OnAppStateChangedCallback onAppStateChangedCallback) {
        mAppStateChangedCallbacks.remove(onAppStateChangedCallback);
    }
}
