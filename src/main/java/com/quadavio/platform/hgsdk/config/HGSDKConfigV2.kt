/*
 * Loads the SDK's app configuration from a bundled JSON asset once and exposes the customer
 * service URL and login scan URL read from it. initLocal starts one IO coroutine that reads the
 * asset and passes it to parse; concurrent callers await the same Deferred, and callers after
 * completion return true straight away. parse can also be called directly, and each call
 * overwrites a field only when the new value is non-empty.
 */
package com.quadavio.platform.hgsdk.config

import android.content.Context
import com.quadavio.platform.hgsdk.utils.log.ULog
import java.io.BufferedReader
import java.io.FileNotFoundException
import java.io.InputStreamReader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import org.json.JSONObject

object HGSDKConfigV2 {
    private const val TAG = "SDKConfigV2"
    private const val ASSETS_FILE_NAME = "hgsdk_config.json"
    private const val KEY_PUBLIC_APP = "app"
    private const val KEY_CUSTOMER_SERVICE_URL = "customerServiceUrl"
    private const val KEY_PUBLIC_SCAN_URL = "scanUrl"
    private const val KEY_LOGIN = "login"

    /**
     * Stays null until parse sees a non-empty value; the public getter turns null into an empty
     * string, as does the scan URL getter below.
     */
    private var customerServiceUrlSet: String? = null
    val customerServiceUrl get() = customerServiceUrlSet ?: ""
    private var scanUrlLoginSet: String? = null
    val scanUrlLogin: String get() = scanUrlLoginSet ?: ""

    private fun error(str: String, throwable: Throwable) {
        ULog.e(TAG, str, throwable)
    }

    /**
     * Lines are joined without line breaks; a missing file returns null with a debug log, and any
     * other failure, including invalid JSON, logs an error and returns null.
     */
    private fun loadFromAssets(context: Context, from: String): JSONObject? {
        val sb = StringBuilder()
        return try {
            val inputStream = context.assets.open(ASSETS_FILE_NAME)
            BufferedReader(InputStreamReader(inputStream)).use { bufferedReader ->
                var str: String? = bufferedReader.readLine()
                while (str != null) {
                    sb.append(str)
                    str = bufferedReader.readLine()
                }
            }
            log("$from:loadFromAssets $sb")
            JSONObject("${sb}")
        } catch (e: FileNotFoundException) {
            log("$from:loadFromAssets failed by FileNotFoundException")
            null
        } catch (e: Throwable) {
            error("$from:loadFromAssets throwable", e)
            null
        }
    }

    private fun log(str: String) {
        ULog.d(TAG, str)
    }

    private var isLoaded: Boolean = false
    private var loadJob: Deferred<Boolean>? = null

    suspend fun initLocal(context: Context, from: String): Boolean {
        return if (isLoaded) {
            log("$from:LocalConfig already loaded")
            true
        } else if (null != loadJob) {
            log("$from:LocalConfig waiting for existing load")
            loadJob?.await() ?: false
        } else {
            log("$from:LocalConfig start a new job")
            // The job yields true even when the asset is missing or invalid, since loadFromAssets
            // returns null instead of throwing and parse accepts null.
            loadJob = CoroutineScope(Dispatchers.IO).async {
                val json = loadFromAssets(context, from)
                parse(json, from)
                true
            }
            isLoaded = loadJob?.await() ?: false
            loadJob = null
            log("$from:LocalConfig end:$isLoaded")
            isLoaded
        }
    }

    fun parse(data: JSONObject?, from: String) {
        // Example: {"app":{"customerServiceUrl":"A"},"scanUrl":{"login":"B"}} sets the fields to
        // "A" and "B"; a missing key gives "" from optString, which the checks below skip, keeping
        // any earlier value.
        val customerServiceUrl = data?.optJSONObject(KEY_PUBLIC_APP)?.optString(KEY_CUSTOMER_SERVICE_URL)
        if (!customerServiceUrl.isNullOrEmpty()) {
            log("$from parse url from data.app.customerServiceUrl")
            customerServiceUrlSet = customerServiceUrl
        }
        val scanUrl = data?.optJSONObject(KEY_PUBLIC_SCAN_URL)?.optString(KEY_LOGIN)
        if (!scanUrl.isNullOrEmpty()) {
            scanUrlLoginSet = scanUrl
        }
    }
}
