/*
 * Wraps android.util.Log behind a global switch: verbose, debug, info, warn and p calls log only
 * after setDebug(true), while e calls always log. Each overload forwards to doLog, which prefixes
 * the tag and picks the Log method by level and by whether a Throwable was given. Overloads
 * without a tag use LOG_TAG itself.
 */
package com.quadavio.nativebridge.utils;

import android.util.Log;

public final class ULog {

    private ULog() {
    }

    public static final boolean DEBUG_VERBOSE = true;
    public static final boolean DEBUG_DEBUG = true;
    public static final boolean DEBUG_INFO = true;
    public static final boolean DEBUG_WARN = true;
    public static final boolean DEBUG_ERROR = true;
    public static final boolean DEBUG_EXCEPT = true;

    public static final String LOG_TAG = "#ULog";

    public enum LogLevel {
        DEBUG,
        ERROR,
        INFO,
        VERBOSE,
        WARN
    }

    /**
     * Off by default, so until setDebug(true) only e(...) calls produce output; ActivityCompat's
     * warnings are hidden too.
     */
    private static boolean sDebug = false;

    public static boolean isDebug() {
        return sDebug;
    }

    public static void setDebug(boolean debug) {
        ULog.sDebug = debug;
    }

    public static void v(String msg) {
        if (isDebug()) {
            doLog(ULog.LogLevel.VERBOSE, LOG_TAG, msg, null);
        }
    }

    public static void v(String tag, String msg) {
        if (isDebug()) {
            doLog(ULog.LogLevel.VERBOSE, tag, msg, null);
        }
    }

    public static void v(String msg, Throwable tr) {
        if (isDebug()) {
            doLog(ULog.LogLevel.VERBOSE, LOG_TAG, msg, tr);
        }
    }

    public static void d(String msg) {
        if (isDebug()) {
            doLog(ULog.LogLevel.DEBUG, LOG_TAG, msg, null);
        }
    }

    public static void d(String tag, String msg) {
        if (isDebug()) {
            doLog(ULog.LogLevel.DEBUG, tag, msg, null);
        }
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (isDebug()) {
            doLog(ULog.LogLevel.DEBUG, tag, msg, tr);
        }
    }

    public static void d(String msg, Throwable tr) {
        if (isDebug()) {
            doLog(ULog.LogLevel.DEBUG, LOG_TAG, msg, tr);
        }
    }

    public static void i(String msg) {
        if (isDebug()) {
            doLog(ULog.LogLevel.INFO, LOG_TAG, msg, null);
        }
    }

    public static void i(String tag, String msg) {
        if (isDebug()) {
            doLog(ULog.LogLevel.INFO, tag, msg, null);
        }
    }

    public static void i(String msg, Throwable tr) {
        if (isDebug()) {
            doLog(ULog.LogLevel.INFO, LOG_TAG, msg, tr);
        }
    }

    public static void i(String tag, String msg, Throwable tr) {
        if (isDebug()) {
            doLog(ULog.LogLevel.INFO, tag, msg, tr);
        }
    }

    public static void w(String msg) {
        if (isDebug()) {
            doLog(ULog.LogLevel.WARN, LOG_TAG, msg, null);
        }
    }

    public static void w(String tag, String msg) {
        if (isDebug()) {
            doLog(ULog.LogLevel.WARN, tag, msg, null);
        }
    }

    public static void w(String msg, Throwable tr) {
        if (isDebug()) {
            doLog(ULog.LogLevel.WARN, LOG_TAG, msg, tr);
        }
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (isDebug()) {
            doLog(ULog.LogLevel.WARN, tag, msg, tr);
        }
    }

    /**
     * The error overloads skip the isDebug check.
     */
    public static void e(String msg) {
        doLog(ULog.LogLevel.ERROR, LOG_TAG, msg, null);
    }

    public static void e(String tag, String msg) {
        doLog(ULog.LogLevel.ERROR, tag, msg, null);
    }

    public static void e(String msg, Throwable tr) {
        doLog(ULog.LogLevel.ERROR, LOG_TAG, msg, tr);
    }

    public static void e(String tag, String msg, Throwable tr) {
        doLog(ULog.LogLevel.ERROR, tag, msg, tr);
    }

    /**
     * p logs at DEBUG level, exactly like d, under the same debug switch.
     */
    public static void p(String tag, String msg) {
        if (isDebug()) {
            doLog(ULog.LogLevel.DEBUG, tag, msg, null);
        }
    }

    public static void p(String msg) {
        if (isDebug()) {
            doLog(ULog.LogLevel.DEBUG, LOG_TAG, msg, null);
        }
    }

    private static void doLog(ULog.LogLevel level, String tag, String msg, Throwable tr) {
        if (msg == null) {
            // A null message is logged as an empty line rather than passed on to Log.
            msg = "";
        }
        
        // For example, tag "ActivityCompat" becomes "#ULog:ActivityCompat", and the untagged
        // overloads give "#ULog:#ULog".
        tag = LOG_TAG + ":" + tag;

        switch (level) {
            case ERROR:
                // Given a Throwable, the three-argument Log call adds its stack trace to the
                // entry.
                if (tr != null) {
                    Log.e(tag, msg, tr);
                } else {
                    Log.e(tag, msg);
                }
                break;
            case WARN:
                if (tr != null) {
                    Log.w(tag, msg, tr);
                } else {
                    Log.w(tag, msg);
                }
                break;
            case INFO:
                if (tr != null) {
                    Log.i(tag, msg, tr);
                } else {
                    Log.i(tag, msg);
                }
                break;
            case DEBUG:
                if (tr != null) {
                    Log.d(tag, msg, tr);
                } else {
                    Log.d(tag, msg);
                }
                break;
            case VERBOSE:
                if (tr != null) {
                    Log.v(tag, msg, tr);
                } else {
                    Log.v(tag, msg);
                }
                break;
            // All five LogLevel values have their own case, so this branch is reached only if a
            // level is added.
            default:
                break;
        }
    }

    public static void printStackTrace(Throwable e) {
        if (isDebug()) {
            // Prints to standard error, not to the Android log, and only when debug is on.
            e.printStackTrace();
        }
    }
}
