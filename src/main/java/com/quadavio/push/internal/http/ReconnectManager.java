package com.quadavio.push.internal.http;

import android.os.Handler;
import android.os.Looper;

/**
 * Delayed reconnects once the direct attempts are used up. Each start replaces the pending one.
 */
public class ReconnectManager {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mReconnectTask = new Runnable() {
        @Override
        public void run() {
            WebSocketManager.getInstance().reconnect();
        }
    };

    /**
     * interval is in seconds.
     */
    public void startReconnect(long interval) {
        stopReconnect();
        mHandler.postDelayed(mReconnectTask, interval * 1000);
    }

    public void stopReconnect() {
        mHandler.removeCallbacks(mReconnectTask);
    }
}
