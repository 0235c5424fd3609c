/*
 * Loads the client-side SDK configuration once and exposes the package name read from it.
 * initLocal runs one IO coroutine that tries the Gradle-embedded Base64 config first, falls back
 * to the bundled JSON asset, and hands the result to parseConfig, which sets packageName. isLoaded
 * and loadJob are shared state: callers arriving during a load await the same Deferred, and later
 * callers return at once. isTapTapPackage reflects the config only after initLocal has completed.
 */
package com.quadavio.platform.hgsdk.config

import android.content.Context
import android.text.TextUtils
import android.util.Base64
import com.quadavio.platform.hgsdk.utils.log.ULog
import java.io.BufferedReader
import java.io.FileNotFoundException
import java.io.InputStreamReader
import kotlin.text.Charsets
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import org.json.JSONObject

object HGSDKClientConfigV2 {
    private const val TAG = "SDKLocalConfigV2"
    private const val ASSETS_FILE_NAME = "hgsdk_client_config.json"
    private const val KEY_PUBLIC_COMMON = "common"
    private const val KEY_PACKAGE_NAME = "packageName"
    private const val PACKAGE_TAP = "android.tap"

    /**
     * Null until loading ends, and null when neither source has a common object; an empty string
     * when common lacks packageName, since optString returns "" for a missing key.
     */
    var packageName: String? = null
        private set

    private fun error(str: String, throwable: Throwable) {
        ULog.e(TAG, str, throwable)
    }

    /**
     * Lines are joined without line breaks before parsing; a missing asset returns null with only
     * a debug log, while other failures, including invalid JSON, are logged as errors and also
     * return null.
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

    /**
     * 读取gradle生成的sdk配置数据
     */
    private fun loadFromGradle(from: String): JSONObject? {
        // An empty string means no Gradle config, so the caller falls back to the asset file;
        // otherwise the text is Base64-decoded and read as UTF-8 JSON.
        try {
            // Base64-encoded config; empty in this build
            val gradleConfig = ""
            @Suppress("KotlinConstantConditions")
            return if (TextUtils.isEmpty(gradleConfig)) {
                log("$from:loadFromGradle null")
                null
            } else {
                val byteArray = Base64.decode(gradleConfig, Base64.DEFAULT)
                val jsonString = byteArray.toString(Charsets.UTF_8)
                log("$from:loadFromGradle $jsonString")
                JSONObject(jsonString)
            }
        } catch (e: Throwable) {
            error("$from:loadFromGradle exception", e)
            return null
        }

    }

    private fun log(str: String) {
        ULog.d(TAG, str)
    }

    private fun parseConfig(data: JSONObject?, from: String) {
        // A null input or missing common object resets packageName to null.
        val common = data?.optJSONObject(KEY_PUBLIC_COMMON)
        packageName = common?.optString(KEY_PACKAGE_NAME)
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
            // The job yields true once parsing finishes, because both loaders catch their own
            // errors, so a missing or broken config still counts as loaded.
            loadJob = CoroutineScope(Dispatchers.IO).async {
                val json = loadFromGradle(from) ?: loadFromAssets(context, from)
                parseConfig(json, from)
                true
            }
            isLoaded = loadJob?.await() ?: false
            loadJob = null
            log("$from:LocalConfig end:$isLoaded")
            isLoaded
        }
    }

    /**
     * Example: {"common":{"packageName":"android.tap"}} makes this true; any other value, or null,
     * makes it false.
     */
    val isTapTapPackage get() = PACKAGE_TAP == packageName
}
