/*
 * Exposes a static, keep-annotated entry surface for a host engine to start update downloading and
 * drive update tasks. init stores the download path and starts the download SDK and event logging.
 * It then launches a background job that checks the path and polls the download SDK, moving state
 * from NOT_INIT through INITING to INITED or to a CallbackResult failure code. Most task methods
 * return SDK_NO_INIT unless state is INITED and otherwise delegate to GameUpdateTaskManager.
 * queryLatestGameUpdateInfo answers through a native callback and waits on the readiness job while
 * init is still running.
 */
package com.quadavio.gameupdate

import android.content.Context
import android.content.pm.PackageManager
import androidx.annotation.Keep
import com.quadavio.download.HGDownloadSDK
import com.quadavio.download.contacts.HGDownloadConfig
import com.quadavio.gameupdate.GameUpdateConst.ApiCode
import com.quadavio.gameupdate.GameUpdateConst.CallbackResult
import com.quadavio.gameupdate.core.EnvConfigManager
import com.quadavio.gameupdate.core.EventLogManager
import com.quadavio.gameupdate.core.GameUpdateGlobalContext
import com.quadavio.gameupdate.core.GameUpdateTaskManager
import com.quadavio.gameupdate.model.LatestGameUpdateResult
import com.quadavio.gameupdate.utils.LogHelper
import com.quadavio.gameupdate.utils.PackageUtils
import com.quadavio.gameupdate.utils.stackTraceToString
import com.quadavio.nativebridge.HGNativeCallback
import kotlin.jvm.JvmStatic
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import java.io.File
import org.json.JSONException
import org.json.JSONObject

@Keep
object GameUpdateSdk {
    private const val CALLBACK_GAMEOBJECT_NAME = "(hggameupdate_callback)"

    internal const val NOT_INIT = 0
    internal const val INITING = 1
    internal const val INITED = 2

    /**
     * Holds NOT_INIT, INITING or INITED, or a CallbackResult failure code written by the readiness
     * job. It is volatile so writes from the IO coroutine are seen by callers on other threads.
     */
    @JvmStatic
    @Volatile
    internal var state = NOT_INIT
    /**
     * Assigned only by checkSdkInitValid. queryLatestGameUpdateInfo tests isInitialized before
     * joining, because reading an unset lateinit throws.
     */
    @JvmStatic
    private lateinit var initLoopJob: Job

    @JvmStatic
    @Keep
    fun init(context: Context, initConfig: String): Int {
        // A repeat call while initialising or initialised only logs the init event with result 0
        // and redoes no setup. A failure code passes this check, so init runs again after a failed
        // readiness check.
        if (state == INITING || state == INITED) {
            EventLogManager.track(
                "update_init_sdk",
                hashMapOf("msg" to "", "result" to 0),
                false
            )
            return 0
        }

        state = INITING

        var downloadRootPath = ""
        // A malformed config is only logged, and downloadRootPath keeps its default. optString
        // likewise gives a default when the key is missing.
        try {
            val initConfigJson = JSONObject(initConfig)
            downloadRootPath = initConfigJson.optString("downloadPath")
        } catch (e: JSONException) {
            LogHelper.e("initConfig: $initConfig invalid: ${e.stackTraceToString()}")
        }

        GameUpdateGlobalContext.application = context.applicationContext
        // The SDK keeps its files in a subfolder of the root while the downloader gets the bare
        // root. For example, a root of /sdcard/game gives /sdcard/game/gameupdate here.
        GameUpdateGlobalContext.downloadPath = "$downloadRootPath/gameupdate"

        EnvConfigManager.init()
        HGDownloadSDK.getInstance()
            .init(context, HGDownloadConfig(downloadRootPath)) // 初始化下载器
        HGDownloadSDK.getInstance().onCreate(context.applicationContext)
        EventLogManager.init(context.applicationContext)
        // 启动时清除残留任务和文件
        GameUpdateTaskManager.clearOutdatedTaskAndFile()
        // Launches the readiness job and returns at once. The outcome reaches callers only through
        // state, since this method returns 0 on every path.
        checkSdkInitValid()
        return 0
    }

    @JvmStatic
    @Keep
    fun getEnv(context: Context): String {
        // Sets the shared application context itself rather than relying on init having stored it.
        GameUpdateGlobalContext.application = context.applicationContext
        return EnvConfigManager.env
    }

    @JvmStatic
    @Keep
    fun setEnv(env: String): Int {
        // Applies without any state check and always returns 0.
        EnvConfigManager.env = env
        return 0
    }

    @JvmStatic
    @Keep
    fun queryLatestGameUpdateInfo(
        callback: HGNativeCallback
    ) {
        // The call returns immediately and the scope is not kept. The result arrives later as JSON
        // through callback.onResult on an IO thread.
        CoroutineScope(Dispatchers.IO).launch {
            // Logs and forwards the JSON form of every result, so each branch below answers
            // exactly once.
            val callbackFun: (LatestGameUpdateResult) -> Unit = {
                LogHelper.i("getLatest callback: ${it.toJson()}")
                callback.onResult(it.toJson())
            }
            when (state) {
                NOT_INIT -> {
                    callbackFun(LatestGameUpdateResult(CallbackResult.SDK_NOT_INIT))
                }
                INITING -> {
                    LogHelper.d("wait init loop job")
                    // This waits for the readiness loop. After it, state is either INITED or a
                    // failure code, and the failure code is handed back as the result. If the loop
                    // has not been launched, the call is answered as not initialised.
                    if (!::initLoopJob.isInitialized) {
                        callbackFun(LatestGameUpdateResult(CallbackResult.SDK_NOT_INIT))
                        return@launch
                    }
                    // Suspends until the readiness job ends: after the path check and at most
                    // about 10 seconds of polling.
                    initLoopJob.join()
                    if (state == INITED) {
                        GameUpdateTaskManager.queryLatestGameUpdateInfo(callbackFun)
                    } else {
                        callbackFun(LatestGameUpdateResult(state))
                    }
                }
                // Already ready, so the query goes straight to the task manager without waiting.
                INITED -> {
                    GameUpdateTaskManager.queryLatestGameUpdateInfo(callbackFun)
                }
                else -> {
                    // Any other value is a failure code left by the readiness job and is reported
                    // unchanged as the result.
                    callbackFun(LatestGameUpdateResult(state))
                }
            }
        }
    }

    @JvmStatic
    @Keep
    fun queryUpdateConfig(): String {
        // Reads the context stored by init or getEnv, and this method makes no state check.
        val context = GameUpdateGlobalContext.application
        val packageName = context.packageName
        val jsonObj = JSONObject()
        val applicationInfo =
            context.packageManager.getApplicationInfo(
                packageName,
                PackageManager.GET_META_DATA
            )
        // With no meta-data bundle at all, the result is the empty JSON object "{}".
        if (applicationInfo.metaData != null) {
            // Each key is read separately through PackageUtils. If a lookup yields null,
            // JSONObject.put leaves that key out of the object.
            jsonObj.put(
                "hgUpdateAppCode",
                PackageUtils.getPackageMetadata(
                    context,
                    packageName,
                    "hgUpdateAppCode"
                )
            )
            jsonObj.put(
                "hgUpdateChannel",
                PackageUtils.getPackageMetadata(
                    context,
                    packageName,
                    "hgUpdateChannel"
                )
            )
            jsonObj.put(
                "hgUpdateSubChannel",
                PackageUtils.getPackageMetadata(
                    context,
                    packageName,
                    "hgUpdateSubChannel"
                )
            )
            jsonObj.put(
                "hgUpdateVersion",
                PackageUtils.getPackageMetadata(
                    context,
                    packageName,
                    "hgUpdateVersion"
                )
            )
        }
        return jsonObj.toString()
    }

    @JvmStatic
    @Keep
    fun queryEstimatedDownloadLength(updateType: Int) =
        if (state != INITED) {
            // Widened to Long so both branches of this expression body share one return type.
            ApiCode.SDK_NO_INIT.toLong()
        } else {
            GameUpdateTaskManager.queryEstimatedDownloadLength(updateType)
        }

    @JvmStatic
    @Keep
    fun update(
        context: Context,
        updateType: Int,
        useMobileData: Boolean
    ): Long {
        LogHelper.d("[update] updateType: $updateType, useMobileData: $useMobileData")
        // Also taken when state holds a failure code, so the task calls report SDK_NO_INIT rather
        // than the specific failure.
        if (state != INITED) return ApiCode.SDK_NO_INIT.toLong()
        return GameUpdateTaskManager.update(context, updateType, useMobileData)
    }

    @JvmStatic
    @Keep
    fun install(taskId: Long): Int {
        LogHelper.d("[install] taskId: $taskId")
        if (state != INITED) return ApiCode.SDK_NO_INIT
        return GameUpdateTaskManager.install(taskId)
    }

    @JvmStatic
    @Keep
    fun queryTaskState(taskId: Long): Int {
        if (state != INITED) return ApiCode.SDK_NO_INIT
        return GameUpdateTaskManager.queryTaskState(taskId)
    }

    @JvmStatic
    @Keep
    fun queryDownloadSpeed(taskId: Long): Long {
        if (state != INITED) return ApiCode.SDK_NO_INIT.toLong()
        return GameUpdateTaskManager.queryDownloadSpeed(taskId)
    }

    @JvmStatic
    @Keep
    fun queryDownloadedLength(taskId: Long): Long {
        if (state != INITED) return ApiCode.SDK_NO_INIT.toLong()
        return GameUpdateTaskManager.queryDownloadedLength(taskId)
    }

    @JvmStatic
    @Keep
    fun queryTotalDownloadLength(taskId: Long): Long {
        if (state != INITED) return ApiCode.SDK_NO_INIT.toLong()
        return GameUpdateTaskManager.queryTotalDownloadLength(taskId)
    }

    @JvmStatic
    @Keep
    fun pause(taskId: Long): Int {
        LogHelper.d("[pause] taskId: $taskId")
        if (state != INITED) return ApiCode.SDK_NO_INIT
        return GameUpdateTaskManager.pause(taskId)
    }

    @JvmStatic
    @Keep
    fun resume(taskId: Long): Int {
        LogHelper.d("[resume] taskId: $taskId")
        if (state != INITED) return ApiCode.SDK_NO_INIT
        return GameUpdateTaskManager.resume(taskId)
    }

    @JvmStatic
    @Keep
    fun cancel(taskId: Long): Int {
        LogHelper.d("[cancel] taskId: $taskId")
        if (state != INITED) return ApiCode.SDK_NO_INIT
        return GameUpdateTaskManager.cancel(taskId)
    }

    @JvmStatic
    @Keep
    fun clearAllTask(): Int {
        LogHelper.d("[clearAllTask]")
        if (state != INITED) return ApiCode.SDK_NO_INIT
        return GameUpdateTaskManager.clearAllTask()
    }

    @JvmStatic
    @Keep
    fun cancelAndClear(taskId: Long): Int {
        LogHelper.d("[cancelAndClear] taskId: $taskId")
        if (state != INITED) return ApiCode.SDK_NO_INIT
        return GameUpdateTaskManager.cancelAndClear(taskId)
    }

    @JvmStatic
    @Keep
    fun enableMobileData(taskId: Long): Int {
        LogHelper.d("[enableMobileData] taskId: $taskId")
        if (state != INITED) return ApiCode.SDK_NO_INIT
        return GameUpdateTaskManager.enableMobileData(taskId)
    }

    @JvmStatic
    @Keep
    fun setNotificationTitle(titleConfig: String): Int {
        if (state != INITED) return ApiCode.SDK_NO_INIT
        return GameUpdateTaskManager.setNotificationTitle(titleConfig)
    }

    private fun checkSdkInitValid() {
        // The launch returns at once, so the job is assigned before init returns. The job first
        // checks the path, then polls, and finally records the init event.
        initLoopJob = CoroutineScope(Dispatchers.IO).launch {
            // 检查 downloadPath 是否能正常创建文件夹
            try {
                val downloadSdkRootDir = File(GameUpdateGlobalContext.downloadPath)
                // exists short-circuits, so mkdirs runs only when nothing is at that path yet.
                if (!downloadSdkRootDir.exists() && !downloadSdkRootDir.mkdirs()) {
                    LogHelper.e("${GameUpdateGlobalContext.downloadPath} mkdirs fail")
                    // Returning here skips the polling and the event tracking at the end, so only
                    // state records this failure.
                    state = CallbackResult.INVALID_DOWNLOAD_PATH
                    return@launch
                }
            } catch (e: Exception) {
                // Covers exceptions from the file checks, such as a SecurityException thrown by
                // exists or mkdirs.
                LogHelper.e("init download path exception: ${e.stackTraceToString()}")
                state = CallbackResult.INVALID_DOWNLOAD_PATH
                return@launch
            }

            // 轮询等待下载 SDK 初始化完成
            var downloadSdkState = NOT_INIT
            // Polls every 100 ms for up to 10000 ms, about 100 polls in all. On timeout
            // withTimeoutOrNull returns null and state is still INITING.
            withTimeoutOrNull(10000) {
                while (true) {
                    downloadSdkState = HGDownloadSDK.getInstance().getSDKState()
                    when {
                        // A download SDK state of 100 is the only value treated as ready, and it
                        // is the only place INITED is set.
                        downloadSdkState == 100 -> {
                            LogHelper.i("init success")
                            state = INITED
                            break
                        }
                        // A negative value stops polling early without touching state, and the
                        // check after the loop then turns it into a failure.
                        downloadSdkState < 0 -> {
                            LogHelper.e("init failed: $downloadSdkState")
                            break
                        }
                        else -> delay(100)
                    }
                }
            }

            val eventLogParams: HashMap<String, Any?> = hashMapOf("msg" to "")
            // Catches both early exits. For example, a timeout leaves INITING and a state of -2
            // breaks the loop; both end as SDK_INIT_ERROR with that code logged as the result.
            if (state != INITED) {
                LogHelper.e("loop timeout but download sdk state = $downloadSdkState")
                state = CallbackResult.SDK_INIT_ERROR
                eventLogParams["result"] = state
            } else {
                eventLogParams["result"] = 0
            }
            // Tracked once per readiness run that reaches polling, with result 0 on success.
            EventLogManager.track("update_init_sdk", eventLogParams, false)
        }
    }
}
