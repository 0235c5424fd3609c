/*
 * Keeps an estimate of the server clock. A fetch stores the server's time and holiday flag, and it
 * stamps the device's elapsedRealtime. getServerTime then adds the milliseconds elapsed since that
 * stamp. checkRequestTime fetches again only when the stamp is more than MAX_TIME old or lies
 * ahead of the clock, either through NewApi or through a direct GET on a worker thread.
 * initSuspend wraps the NewApi path for coroutines. The curfew check turns the estimate into a
 * Shanghai hour and compares it with the configured period.
 */
package com.quadavio.platform.hgsdk.config

import android.content.Context
import android.os.SystemClock
import com.quadavio.platform.hgsdk.callback.HGSDKCallback
import com.quadavio.platform.hgsdk.callback.HGSDKNetworkRequestCallback
import com.quadavio.platform.hgsdk.contants.SDKConst
import com.quadavio.platform.hgsdk.http.NetworkService
import com.quadavio.platform.hgsdk.http.business.NewApi
import com.quadavio.platform.hgsdk.http.business.NewApiListener
import com.quadavio.platform.hgsdk.utils.Utils
import com.quadavio.platform.hgsdk.utils.log.ULog
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.Executors
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONException
import org.json.JSONObject
import android.text.TextUtils

object ServerTimeToolV2 {
    private const val MAX_TIME = 600000
    /**
     * getServerTime multiplies this by 1000, so it is taken as seconds.
     */
    private var serverTime: Long = 0
    /**
     * The elapsedRealtime of the last successful fetch, where 0 means none has succeeded yet.
     */
    private var lastRequestTime: Long = 0
    /**
     * Stays null until a fetch succeeds, and isHoliday reads null as false.
     */
    private var holiday: Boolean? = null


    private fun api(
        context: Context, callback: HGSDKCallback?
    ) {
        // Both failure paths only forward a status or code and leave the cached values and the
        // stamp unchanged.
        NewApi.getServerTime(context, object : NewApiListener {
            override fun onBizError(
                status: Int,
                jsonObject: JSONObject?,
                msg: String
            ) {
                callback?.result(status, msg)
            }

            override fun onNetworkError(
                code: Int,
                msg: String
            ) {
                callback?.result(code, msg)
            }

            override fun onSuccess(jsonObject: JSONObject?) {
                // A null body reports RESPONSE_ERROR and returns before the stamp, so the cache is
                // not marked fresh.
                jsonObject?.let {
                    serverTime = jsonObject.optLong("serverTime")
                    holiday = jsonObject.optBoolean("isHoliday")
                } ?: run {
                    callback?.result(SDKConst.SDKCode.RESPONSE_ERROR, "")
                    return
                }
                lastRequestTime = SystemClock.elapsedRealtime()
                callback?.result(0, "")
            }
        })
    }

    fun checkRequestTime(context: Context, hgsdkCallback: HGSDKCallback?) {
        val now = SystemClock.elapsedRealtime()
        // A negative difference means the elapsed clock reads below the stamp, and it is treated
        // as stale. Example: a stamp of 1,000,000 and now at 1,700,000 give 700,000, which is more
        // than 600,000, so a fetch runs.
        if (now - lastRequestTime < 0 || now - lastRequestTime > MAX_TIME) {
            api(context, hgsdkCallback)
        } else {
            hgsdkCallback?.result(0, "")
        }
    }

    fun checkRequestTime(hgsdkCallback: HGSDKCallback?) {
        val now = SystemClock.elapsedRealtime()
        if (now - lastRequestTime < 0 || now - lastRequestTime > MAX_TIME) {
            // Each refresh gets its own single-thread executor. The shutdown right after execute
            // lets the queued GET finish and then ends the thread.
            val newSingleThreadExecutor = Executors.newSingleThreadExecutor()
            newSingleThreadExecutor.execute {
                NetworkService.getInstance().Get(SDKConst.UrlInfo.getRemoteUrl() + SDKConst.UrlInfo.getServerTimePath(), object :
                    HGSDKNetworkRequestCallback {
                    override fun Success(msg: String) {
                        val result = Utils.getResponseFromJson(msg)
                        // A non-zero status is reported as it is, and an answer that does not
                        // parse as RESPONSE_ERROR; lastRequestTime then stays old, so the next
                        // check fetches again.
                        var code = if (result != null && result.status != 0) result.status else SDKConst.SDKCode.RESPONSE_ERROR
                        // Status 0 with empty data, or with data that fails to parse, keeps code
                        // at RESPONSE_ERROR.
                        if (result?.status == 0 && !TextUtils.isEmpty(result?.data)) {
                            try {
                                val jsonObject = JSONObject(result?.data)
                                serverTime = jsonObject.optLong("serverTime")
                                holiday = jsonObject.optBoolean("isHoliday")
                                lastRequestTime = SystemClock.elapsedRealtime()
                                code = 0
                            } catch (ignored: JSONException) {
                                ignored.printStackTrace()
                            }
                        }
                        hgsdkCallback?.result(code, "")
                    }

                    override fun Failed(code: Int) {
                        hgsdkCallback?.result(code, "")
                    }
                })
            }
            newSingleThreadExecutor.shutdown()
        } else {
            hgsdkCallback?.result(0, "")
        }
    }

    fun getServerTime(): Long {
        val now = SystemClock.elapsedRealtime()
        var timeDiff = now - lastRequestTime
        // The elapsed offset is added however old the fetch is; before any fetch, or when the
        // clock went back, none is added.
        if (timeDiff < 0 || lastRequestTime == 0L) {
            timeDiff = 0
        }
        // Example: serverTime 1,700,000,000 fetched 5,000 ms ago returns 1,700,000,005,000 ms.
        // Before any fetch this returns 0.
        return timeDiff + serverTime * 1000
    }

    /**
     * Resumes with true on status 0 and throws on any other status, so it never returns false. No
     * cancellation handler is registered.
     */
    suspend fun initSuspend(context: Context): Boolean = suspendCancellableCoroutine<Boolean> { continuation ->
        api(context, object : HGSDKCallback {
            override fun result(
                statusCode: Int,
                msg: String
            ) {
                if (statusCode == 0) {
                    // 成功时调用
                    continuation.resume(true)
                } else {
                    // 失败时抛异常
                    continuation.resumeWithException(Exception("code:${statusCode} msg:${msg}"))
                }
            }

        })
    }

    // 节假日开关 true为是节假日，false为不是节假日
    fun isHoliday(): Boolean {
        return holiday ?: false
    }


    /**
     * 检测当前是否在宵禁时段
     */
    fun isServerTimeInMinorPeriod(): Boolean {
        // The Asia/Shanghai zone makes the hour independent of the device's time zone.
        val formatter = SimpleDateFormat("HH", Locale.CHINA).apply {
            timeZone = TimeZone.getTimeZone("Asia/Shanghai")
        }
        val currentTime = getServerTime()
        val currentFormatTime = formatter.format(currentTime)
        val hour = currentFormatTime.toInt()

        ULog.i(
            "Anti-addiction",
            "MinorPeriod:${HGConfig.getMinorPeriodStart()}~${HGConfig.getMinorPeriodEnd()}" + " currentTime:$hour"
        )

        // The start hour counts as inside the period and the end hour does not. With start 21 and
        // end 23, hours 21 and 22 return true.
        return hour >= HGConfig.getMinorPeriodStart() && hour < HGConfig.getMinorPeriodEnd()
    }
}
