/*
 * Wraps android.util.Log in static per-level methods. Each call is gated on a compile-time level
 * switch and, for every level except error, on the runtime sDebug flag that setDebug sets. Calls
 * that pass the gate go to doLog, which turns a null message into an empty string, prefixes the
 * tag with LOG_TAG and a colon, and picks the Log method by level and by whether a throwable is
 * attached. The flag is shared static state that starts false, so until setDebug(true) runs, only
 * error output and the no-argument stack trace reach the log.
 */
package com.quadavio.customerservice.cn.utils;

import android.util.Log;

public final class ULog {
    public static final String LOG_TAG          = "#ULog";
    /**
     * There is one compile-time switch per level and all are true, so in practice the runtime
     * sDebug flag decides output for every level except error.
     */
    public static final boolean DEBUG_VERBOSE   = true;
    public static final boolean DEBUG_INFO      = true;
    public static final boolean DEBUG_WARN      = true;
    public static final boolean DEBUG_EXCEPT    = true;
    public static final boolean DEBUG_ERROR     = true;
    public static final boolean DEBUG_DEBUG     = true;

    /**
     * Read by every gated method. Because it starts false, debug, info, verbose, warn and
     * throwable stack output stay silent until setDebug(true).
     */
    private static boolean sDebug = false;

    public enum LogLevel {
        DEBUG,ERROR,INFO,VERBOSE,WARN
    }

    private ULog () {

    }

    public static void d(String msg) {
        if (DEBUG_DEBUG && sDebug) {
            doLog(LogLevel.DEBUG, LOG_TAG, msg, null);
        }
    }

    public static void d(String tag, String msg) {
        if (DEBUG_DEBUG && sDebug) {
            doLog(LogLevel.DEBUG, tag, msg, null);
        }
    }

    public static void d(String msg, Throwable throwable) {
        if (DEBUG_DEBUG && sDebug) {
            doLog(LogLevel.DEBUG, LOG_TAG, msg, throwable);
        }
    }

    public static void d(String tag, String msg, Throwable throwable) {
        if (DEBUG_DEBUG && sDebug) {
            doLog(LogLevel.DEBUG, tag, msg, throwable);
        }
    }

    /**
     * The tag is always prefixed, so d("Net", "hi") logs under "#ULog:Net". The one-argument
     * overloads pass LOG_TAG itself, so they end up under "#ULog:#ULog".
     */
    private static void doLog(LogLevel level, String tag, String msg, Throwable throwable) {
        String actualMsg = msg != null ? msg : "";
        String actualTag = LOG_TAG + ":" + tag;

        // Each of the five LogLevel constants maps to the matching Log method. The three-argument
        // form is used only when a throwable is present, which appends its stack trace.
        switch (level) {
            case INFO:
                if (throwable == null) {
                    Log.i(actualTag, actualMsg);
                } else {
                    Log.i(actualTag, actualMsg, throwable);
                }
                break;
            case DEBUG:
                if (throwable == null) {
                    Log.d(actualTag, actualMsg);
                } else {
                    Log.d(actualTag, actualMsg, throwable);
                }
                break;
            case WARN:
                if (throwable == null) {
                    Log.w(actualTag, actualMsg);
                } else {
                    Log.w(actualTag, actualMsg, throwable);
                }
                break;
            case ERROR:
                if (throwable == null) {
                    Log.e(actualTag, actualMsg);
                } else {
                    Log.e(actualTag, actualMsg, throwable);
                }
                break;
            case VERBOSE:
                if (throwable == null) {
                    Log.v(actualTag, actualMsg);
                } else {
                    Log.v(actualTag, actualMsg, throwable);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Error output checks only DEBUG_ERROR and not sDebug, so these overloads log even when debug
     * mode is off.
     */
    public static void e(String msg) {
        if (DEBUG_ERROR) {
            doLog(LogLevel.ERROR, LOG_TAG, msg, null);
        }
    }

    public static void e(String tag, String msg) {
        if (DEBUG_ERROR) {
            doLog(LogLevel.ERROR, tag, msg, null);
        }
    }

    public static void e(String msg, Throwable throwable) {
        if (DEBUG_ERROR) {
            doLog(LogLevel.ERROR, LOG_TAG, msg, throwable);
        }
    }

    public static void e(String tag, String msg, Throwable throwable) {
        if (DEBUG_ERROR) {
            doLog(LogLevel.ERROR, tag, msg, throwable);
        }
    }

    public static void i(String msg) {
        if (DEBUG_INFO && sDebug) {
            doLog(LogLevel.INFO, LOG_TAG, msg, null);
        }
    }

    public static void i(String tag, String msg) {
        if (DEBUG_INFO && sDebug) {
            doLog(LogLevel.INFO, tag, msg, null);
        }
    }

    public static void i(String msg, Throwable throwable) {
        if (DEBUG_INFO && sDebug) {
            doLog(LogLevel.INFO, LOG_TAG, msg, throwable);
        }
    }

    public static void i(String tag, String msg, Throwable throwable) {
        if (DEBUG_INFO && sDebug) {
            doLog(LogLevel.INFO, tag, msg, throwable);
        }
    }

    public static boolean isDebug() {
        return sDebug;
    }

    /**
     * Same output as d: debug level, gated on sDebug.
     */
    public static void p(String msg) {
        if (DEBUG_DEBUG && sDebug) {
            doLog(LogLevel.DEBUG, LOG_TAG, msg, null);
        }
    }

    public static void p(String tag, String msg) {
        if (DEBUG_DEBUG && sDebug) {
            doLog(LogLevel.DEBUG, tag, msg, null);
        }
    }

    /**
     * Builds a throwable at the call site only to capture the current call stack, then logs it at
     * error level under the bare LOG_TAG. It skips the prefix doLog adds, ignores sDebug, and
     * swallows any exception raised while formatting.
     */
    public static void printStackTrace() {
        try {
            Log.e(LOG_TAG, Log.getStackTraceString(new Throwable()));
        } catch (Exception ignored) {
        }
    }

    /**
     * Unlike the other methods, this bypasses Log and writes the trace through
     * Throwable.printStackTrace, which goes to standard error.
     */
    public static void printStackTrace(Throwable throwable) {
        if (DEBUG_EXCEPT && sDebug) {
            throwable.printStackTrace();
        }
    }

    /**
     * Sets the shared flag for every caller in the process; the next gated call sees the new
     * value.
     */
    public static void setDebug(boolean debug) {
        ULog.sDebug = debug;
    }

    public static void v(String msg) {
        if (DEBUG_VERBOSE && sDebug) {
            doLog(LogLevel.VERBOSE, LOG_TAG, msg, null);
        }
    }

    public static void v(String tag, String msg) {
        if (DEBUG_VERBOSE && sDebug) {
            doLog(LogLevel.VERBOSE, tag, msg, null);
        }
    }

    public static void v(String msg, Throwable throwable) {
        if (DEBUG_VERBOSE && sDebug) {
            doLog(LogLevel.VERBOSE, LOG_TAG, msg, throwable);
        }
    }

    public static void w(String msg) {
        if (DEBUG_WARN && sDebug) {
            doLog(LogLevel.WARN, LOG_TAG, msg, null);
        }
    }

    public static void w(String tag, String msg) {
        if (DEBUG_WARN && sDebug) {
            doLog(LogLevel.WARN, tag, msg, null);
        }
    }

    public static void w(String msg, Throwable throwable) {
        if (DEBUG_WARN && sDebug) {
            doLog(LogLevel.WARN, LOG_TAG, msg, throwable);
        }
    }

    public static void w(String tag, String msg, Throwable throwable) {
        if (DEBUG_WARN && sDebug) {
            doLog(LogLevel.WARN, tag, msg, throwable);
        }
    }
}
