/*
 * Writes messages under one fixed tag at warn, debug or error level, controlled by a global
 * switch.
 */
package com.quadavio.adtrack.content;

import android.util.Log;

public class LogHelper {
    public static final int D_LOG = 0;
    public static final int W_LOG = 1;
    public static final int E_LOG = 2;
    /**
     * Starts as true, so messages logged before ADTracker.init always print. init then sets it
     * from the debuggable flag.
     */
    private static boolean isPrint = true;
    public static void Log(int level, String message){
        if (isPrint) {
            // Any level other than the three constants is dropped without notice.
            switch (level) {
                case W_LOG:
                    Log.w("HG_AD_TRACK", message);
                    break;
                case D_LOG:
                    Log.d("HG_AD_TRACK", message);
                    break;
                case E_LOG:
                    Log.e("HG_AD_TRACK", message);
                    break;
            }
        }
    }

    public static void setIsPrint(boolean isPrint) {
        LogHelper.isPrint = isPrint;
    }
}
