/*
 * Gates Android logging behind a static switch that starts off, so Log prints nothing under tag
 * DOWNLOAD_LIB until setIsPrint(true) is called.
 */
package com.quadavio.download.utils;

import android.util.Log;

public class LogHelper {

    private static boolean isPrint = false;

    public static void setIsPrint(boolean debug) {
        isPrint = debug;
    }

    public static void Log(int level, String log) {
        if (isPrint) {
            String TAG = "DOWNLOAD_LIB";
            // Levels 0, 1 and 2 map to debug, warning and error; any other level is dropped.
            switch (level) {
                case 0:
                    Log.d(TAG, log);
                    break;
                case 1:
                    Log.w(TAG, log);
                    break;
                case 2:
                    Log.e(TAG, log);
                    break;
            }
        }
    }
}
