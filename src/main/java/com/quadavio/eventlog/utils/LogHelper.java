package com.quadavio.eventlog.utils;

import android.util.Log;

public class LogHelper {
    public static final int D_LOG = 0;
    public static final int W_LOG = 1;
    public static final int E_LOG = 2;
    private static boolean isPrint = false;

    /**
     * 设置 输出日志开关
     *
     * @param debug true : 打开日志开关， false : 关闭日志开关
     */
    public static void setIsPrint(boolean debug) {
        isPrint = debug;
    }

    /**
     * 输出日志信息
     *
     * @param type  D_LOG : Log.d,  W_LOG : Log.w,  E_LOG : Log.e
     * @param value : 日志信息
     */
    public static void Log(int type, String value) {
        // Logging is off until setIsPrint(true) is called, so by default nothing is written.
        if (!isPrint) {
            return;
        }

        String TAG = "HGEventLog";
        // A type other than D_LOG, W_LOG or E_LOG produces no output.
        switch (type) {
            case D_LOG:
                Log.d(TAG, value);
                break;
            case W_LOG:
                Log.w(TAG, value);

                break;
            case E_LOG:
                Log.e(TAG, value);
                break;
        }
    }
}
