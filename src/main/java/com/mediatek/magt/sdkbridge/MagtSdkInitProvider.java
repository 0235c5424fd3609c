/*
 * Starts the MAGT bridge when the app process creates this ContentProvider, and serves no data:
 * query, insert, update, delete and getType return null or 0. onCreate loads two optional native
 * libraries, runs the native init, initializes MagtServiceBridge with the application context and
 * registers activity lifecycle callbacks once per process. Those callbacks send resumed or paused
 * states per activity to MagtServiceBridge. They also feed a shared MagtAppForegroundTracker,
 * whose transitions are forwarded as foreground 1 or 0 together with the process id.
 */
package com.mediatek.magt.sdkbridge;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

public final class MagtSdkInitProvider extends ContentProvider {
    private static final String TAG = "MagtSdkInitProvider";
    /**
     * App state codes passed to nativeNotifyAppState: resume sends 1, while both pause and stop
     * send 0.
     */
    private static final int APP_STATE_PAUSED = 0;
    private static final int APP_STATE_RESUMED = 1;
    /**
     * Ensures that only the first registerLifecycleCallbacks call with an Application adds
     * callbacks, even across threads or repeated provider creation.
     */
    private static final AtomicBoolean lifecycleRegistered = new AtomicBoolean(false);
    private static final MagtAppForegroundTracker foregroundTracker =
            new MagtAppForegroundTracker(new MagtAppForegroundTracker.Listener() {
                @Override
                public void onForegroundChanged(boolean foreground) {
                    MagtServiceBridge.nativeSetForeground(foreground ? 1 : 0, Process.myPid());
                    Log.i(TAG, "MAGT app foreground state=" + (foreground ? 1 : 0));
                }
            });

    /**
     * Reads the shared tracker's state as 1 for foreground and 0 otherwise.
     */
    static int getAppForegroundState() {
        return foregroundTracker.getForegroundState();
    }

    @Override
    public boolean onCreate() {
        // The libraries are loaded before nativeInitRust so that its native symbol can bind. If
        // neither library provides it, the call throws UnsatisfiedLinkError, which is caught and
        // logged.
        loadOptionalNativeLibrary("magt_sdk");
        loadOptionalNativeLibrary("magt_queued_buffer_sdk");
        initializeOptionalNativeBridge();

        try {
            Context context = getContext();
            if (context != null) {
                Context applicationContext = context.getApplicationContext();
                MagtServiceBridge.initialize(applicationContext);
                registerLifecycleCallbacks(applicationContext);
            }
        } catch (Throwable throwable) {
            Log.w(TAG, "Failed to initialize MAGT bridge", throwable);
        }

        // Returns true even when setup failed, because each failure above is caught and logged
        // rather than thrown.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return 0;
    }

    private static void loadOptionalNativeLibrary(String libraryName) {
        try {
            System.loadLibrary(libraryName);
        } catch (UnsatisfiedLinkError error) {
            Log.i(TAG, "Optional native library not packaged: " + libraryName);
        } catch (Throwable throwable) {
            Log.w(TAG, "Failed to load optional native library: " + libraryName);
        }
    }

    private static void initializeOptionalNativeBridge() {
        try {
            nativeInitRust();
        } catch (UnsatisfiedLinkError error) {
            Log.i(TAG, "Optional MAGT native bridge init not available");
        } catch (Throwable throwable) {
            Log.w(TAG, "Failed to initialize optional MAGT native bridge");
        }
    }

    private static void registerLifecycleCallbacks(Context context) {
        // A non-Application context returns before the flag is set, so a later call with an
        // Application can still register.
        if (!(context instanceof Application)) {
            return;
        }
        if (!lifecycleRegistered.compareAndSet(false, true)) {
            return;
        }

        ((Application) context).registerActivityLifecycleCallbacks(
                new Application.ActivityLifecycleCallbacks() {
                    @Override public void onActivityCreated(Activity activity,
                                                            Bundle savedInstanceState) {}
                    @Override public void onActivityStarted(Activity activity) {
                        foregroundTracker.onActivityStarted();
                    }
                    @Override public void onActivityResumed(Activity activity) {
                        notifyActivityState(activity, APP_STATE_RESUMED);
                    }
                    @Override public void onActivityPaused(Activity activity) {
                        notifyActivityState(activity, APP_STATE_PAUSED);
                    }
                    @Override public void onActivityStopped(Activity activity) {
                        // A stop reports paused and then updates the foreground count. A null
                        // activity counts as not changing configuration.
                        notifyActivityState(activity, APP_STATE_PAUSED);
                        foregroundTracker.onActivityStopped(
                                activity != null && activity.isChangingConfigurations());
                    }
                    @Override public void onActivitySaveInstanceState(Activity activity,
                                                                      Bundle outState) {}
                    @Override public void onActivityDestroyed(Activity activity) {}
                });

        Log.i(TAG, "Registered MAGT app lifecycle callbacks");
    }

    private static void notifyActivityState(Activity activity, int appState) {
        // A null activity is skipped because the package and class names are read from it.
        // Failures in the native call are logged, so this method does not throw into the lifecycle
        // callback.
        if (activity == null) {
            return;
        }
        try {
            MagtServiceBridge.nativeNotifyAppState(
                    activity.getPackageName(),
                    activity.getClass().getName(),
                    Process.myPid(),
                    appState,
                    Process.myUid());
        } catch (Throwable throwable) {
            Log.w(TAG, "Failed to notify MAGT app state", throwable);
        }
    }

    private static native int nativeInitRust();
}
