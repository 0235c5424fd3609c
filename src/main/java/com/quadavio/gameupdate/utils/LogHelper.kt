/*
 * Writes SDK logs under one tag. Error and info messages always print. Debug messages print only
 * when the host application's flags mark it debuggable, which is checked on every call.
 */
package com.quadavio.gameupdate.utils

import android.content.pm.ApplicationInfo
import android.util.Log
import com.quadavio.gameupdate.core.GameUpdateGlobalContext

object LogHelper {
    private const val TAG = "GameUpdateSdk"

    fun d(message: String) {
        if (GameUpdateGlobalContext.application.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0) {
            Log.d(TAG, message)
        }
    }

    fun e(message: String) {
        Log.e(TAG, message)
    }

    fun i(message: String) {
        Log.i(TAG, message)
    }
}
