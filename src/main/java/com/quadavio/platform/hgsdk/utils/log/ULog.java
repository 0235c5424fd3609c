/*
 * Wraps android.util.Log so every SDK line carries the tag HGSDK or HGSDK:tag, and SDK output can
 * be filtered by one prefix. Messages pass through String.valueOf, so a null message logs as the
 * text null instead of throwing.
 */
package com.quadavio.platform.hgsdk.utils.log;

import android.util.Log;

public final class ULog {

    private ULog() {
    }

    public static final String LOG_TAG = "HGSDK";

    /**
     * android.util.Log cuts a line at about 4000 characters.
     */
    private static final int MAX_LINE = 4000;

    public static void d(String msg) {
        Log.d(LOG_TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(LOG_TAG + ":" + tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(LOG_TAG + ":" + tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(LOG_TAG, String.valueOf(msg));
    }

    public static void e(String msg, Throwable tr) {
        Log.e(LOG_TAG, String.valueOf(msg), tr);
    }

    public static void e(String tag, String msg) {
        Log.e(LOG_TAG + ":" + tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(LOG_TAG + ":" + tag, String.valueOf(msg), tr);
    }

    /**
     * Debug output of a long text, in pieces that the log does not cut.
     */
    public static void longDebug(String tag, String msg) {
        String text = String.valueOf(msg);
        // Example: 9000 characters are logged as 0-4000, 4000-8000 and 8000-9000, each through d
        // with the same tag. An empty message logs nothing.
        for (int start = 0; start < text.length(); start += MAX_LINE) {
            d(tag, text.substring(start, Math.min(text.length(), start + MAX_LINE)));
        }
    }
}
