/*
 * Sends blocking HTTP GET requests through one shared OkHttp client with 10-second timeouts that
 * retries on connection failure. The caller receives the raw Response and must close it. A URL
 * that cannot be parsed yields null, and no request is sent.
 */
package com.quadavio.gameupdate.utils

import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

object OkHttpUtils {

    private val okHttpClient = OkHttpClient.Builder()
        .readTimeout(10, TimeUnit.SECONDS)
        .writeTimeout(10, TimeUnit.SECONDS)
        .connectTimeout(10, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .build()

    @Throws(IOException::class)
    fun syncHttpGet(
        url: String,
        param: Map<String, String>,
    ): Response? {
        var baseUrlBuilder = url.toHttpUrlOrNull()?.newBuilder()
        param.forEach { entry ->
            baseUrlBuilder?.addQueryParameter(entry.key, entry.value)
        }
        // 无法解析的url不发请求
        var finalUrl = baseUrlBuilder?.build() ?: return null
        LogHelper.d("http get: $finalUrl")
        val request = Request.Builder()
            .url(finalUrl)
            .get()
            .build()
        // execute() blocks the calling thread and throws IOException on network failure, so call
        // this off the main thread.
        return okHttpClient.newCall(request).execute()
    }
}
