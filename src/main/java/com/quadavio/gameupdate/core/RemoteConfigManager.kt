/*
 * Fetches a JSON config from a remote endpoint on a background IO scope and caches whether asset
 * files are supported. fetchConfig starts a job that builds the URL from the environment and fixed
 * IDs, parses the response body and stores the flag. isSupportAssetsFile waits for that job if it
 * is still running, then reads the cached value.
 */
package com.quadavio.gameupdate.core

import com.quadavio.gameupdate.model.RemoteConfig
import com.quadavio.gameupdate.utils.LogHelper
import com.quadavio.gameupdate.utils.OkHttpUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.json.JSONObject

object RemoteConfigManager {
    private const val HOST: String = "https://game-config.example/api/remote_config"
    private const val CONFIG_APPID = 104
    private const val CONFIG_NAME = "gameupdate-remote-config"
    private const val CONFIG_PLATFORM = "Android"
    private const val CONFIG_CHANNEL = "default"

    private val workScope: CoroutineScope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    private var fetchJob: Job? = null

    private var remoteConfig: RemoteConfig? = null

    fun fetchConfig() {
        fetchJob = workScope.launch {
            // Any environment other than "prod" maps to "stable".
            val env = if (EnvConfigManager.env == "prod") {
                "prod"
            } else {
                "stable"
            }
            val url = "$HOST/$CONFIG_APPID/$env/$CONFIG_CHANNEL/$CONFIG_PLATFORM/$CONFIG_NAME"

            try {
                val response = OkHttpUtils.syncHttpGet(url, emptyMap())
                LogHelper.d("fetchConfig response: $response")
                if (response != null && response.isSuccessful && response.body != null) {
                    val bodyStr = response.body!!.string()
                    LogHelper.d("fetchConfig body: $bodyStr")
                    val json = JSONObject(bodyStr)
                    // A body without the "use-assets" key yields false; a failed or bodiless
                    // response leaves the cached config unchanged.
                    remoteConfig = RemoteConfig(json.optBoolean("use-assets", false))
                }
                response?.close()
            } catch (e: Exception) {
                LogHelper.e("fetchConfig exception: " + e.stackTraceToString())
            }
            // Clears the handle only if a later fetchConfig call has not replaced it, so a newer
            // job stays joinable.
            if (fetchJob === coroutineContext[Job]) {
                fetchJob = null
            }
        }
    }

    suspend fun isSupportAssetsFile(): Boolean {
        // 拉取配置尚未完成时先等待其结束
        val job = fetchJob
        if (job != null && !job.isCompleted) {
            LogHelper.d("waiting fetch config job complete")
            job.join()
        }
        // With no config cached, for example after no fetch or a failed one, this returns false.
        return remoteConfig?.supportAssetsFile == true
    }
}
