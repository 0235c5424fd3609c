/*
 * Declares a one-method callback whose onFinish receives an Android Context.
 */
package com.quadavio.platform.hgsdk.callback.kt

import android.content.Context

interface SDKLocalConfigCallBack {
    fun onFinish(context: Context)
}
