/*
 * Sends leveled messages to the Android log under one fixed tag, gated by a static switch.
 */
package com.quadavio.platform.hguseragreement.common;

import android.util.Log;

public class LogHelper {

    private static boolean isPrint = true;

    public static void setIsPrint(boolean isPrint) {
        LogHelper.isPrint = isPrint;
    }

    public static void Log(int level, String log) {
        if(isPrint) {
            // Level 0 is debug, 1 warning, 2 error; other levels print nothing.
            switch (level) {
                case 0 : Log.d("HG_SDK", log); break;
                case 1 : Log.w("HG_SDK", log); break;
                case 2 : Log.e("HG_SDK", log); break;
            }
        }
    }
}
