/*
 * Works out whether the process is in the foreground from activity start and stop events, and
 * reports only the transitions to a listener.
 */
package com.mediatek.magt.sdkbridge;

final class MagtAppForegroundTracker {
    interface Listener {
        void onForegroundChanged(boolean foreground);
    }

    private final Listener listener;
    private int startedActivityCount;
    private boolean foreground;

    MagtAppForegroundTracker(Listener listener) {
        this.listener = listener;
    }

    private void updateForeground(boolean newForeground) {
        if (foreground == newForeground) {
            return;
        }
        foreground = newForeground;
        // Only the synchronized callers reach this, so listener calls happen under this tracker's
        // lock and one at a time.
        listener.onForegroundChanged(newForeground);
    }

    synchronized int getForegroundState() {
        return foreground ? 1 : 0;
    }

    synchronized void onActivityStarted() {
        startedActivityCount++;
        updateForeground(true);
    }

    synchronized void onActivityStopped(boolean changingConfigurations) {
        if (startedActivityCount > 0) {
            startedActivityCount--;
        }
        // A stop during a configuration change keeps the foreground state. The recreated
        // activity's start then brings the count back to 1 with no second notification.
        if (startedActivityCount == 0 && !changingConfigurations) {
            updateForeground(false);
        }
    }
}
