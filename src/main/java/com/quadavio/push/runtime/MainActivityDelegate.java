package com.quadavio.push.runtime;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.quadavio.nativebridge.utils.ULog;

/**
 * Receives the lifecycle events GlobalActivityLifecycle forwards for game engine activities and
 * only logs each one under its tag; saving instance state is ignored without a log.
 */
public class MainActivityDelegate implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "AppMainActivityDelegate";

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        ULog.i(TAG, "onActivityCreated()");
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        ULog.i(TAG, "onActivityDestroyed()");
    }

    @Override
    public void onActivityPaused(Activity activity) {
        ULog.i(TAG, "onActivityPaused()");
    }

    @Override
    public void onActivityResumed(Activity activity) {
        ULog.i(TAG, "onActivityResumed()");
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        ULog.i(TAG, "onActivityStarted()");
    }

    @Override
    public void onActivityStopped(Activity activity) {
        ULog.i(TAG, "onActivityStopped()");
    }

}
