/*
 * Provides a shared instance whose handler is bound to the main looper, so runOnMainThread queues
 * work for the UI thread. Posting always goes through the message queue, even when it is called on
 * the main thread already.
 */
package com.quadavio.nativebridge;

import android.os.Handler;
import android.os.Looper;

public class NativeBridgeSdk {
    private static final String TAG = "NativeBridgeSdk";
    private static NativeBridgeSdk instance;

    private Handler mMainHandler;

    public static synchronized NativeBridgeSdk getInstance() {
        if (instance == null) {
            synchronized (NativeBridgeSdk.class) {
                if (instance == null) {
                    instance = new NativeBridgeSdk();
                }
            }
        }
        return instance;
    }

    public NativeBridgeSdk() {
        mMainHandler = new Handler(Looper.getMainLooper());
    }

    public void runOnMainThread(Runnable runnable) {
        if (this.mMainHandler != null) {
            this.mMainHandler.post(runnable);
        }
    }
}
