/*
 * Starts a TapTap in-app game update using client credentials parsed from the JSON string given at
 * construction. update() reports TASK_JUMPING, logs a begin event and initialises the TapTap SDK.
 * It then launches the update on a main-thread coroutine, so it returns before the update runs.
 * Success and failure each end with an update_leave_jump event, and a listener set beforehand
 * through setProgressListener receives progress or errors.
 */
package com.quadavio.gameupdate.strategy

import android.app.Activity
import android.content.Context
import com.quadavio.gameupdate.GameUpdateConst.TaskStatus
import com.quadavio.gameupdate.GameUpdateConst.UpdateType
import com.quadavio.gameupdate.core.EventLogManager
import com.quadavio.gameupdate.core.UpdateTaskProgressListener
import com.quadavio.gameupdate.utils.LogHelper
import com.quadavio.gameupdate.utils.stackTraceToString
import com.taptap.sdk.core.TapTapSdk
import com.taptap.sdk.core.TapTapSdkOptions
import com.taptap.sdk.update.TapTapUpdate
import com.taptap.sdk.update.TapTapUpdateCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class TapTapUpdateStrategy(private val customInfo: String) : IUpdateStrategy {

    /**
     * Stays null until setProgressListener is called; every report uses a safe call, so an update
     * with no listener runs silently.
     */
    private var listener: UpdateTaskProgressListener? = null

    override fun getUpdateTypeName() = "taptap"

    override fun setProgressListener(listener: UpdateTaskProgressListener) {
        this.listener = listener
    }

    override fun update(context: Context) {
        LogHelper.d("jump taptap update")

        listener?.onProgress(TaskStatus.TASK_JUMPING, 0)

        val updateTypeInt = UpdateType.JUMP_TAPTAP_UPDATE

        EventLogManager.track(
            "update_begin_jump", hashMapOf(
                "update_type_int" to updateTypeInt,
                "url" to customInfo
            )
        )

        // This map is created fresh for each call. url is added only after both credentials are
        // read, so a missing key, which makes getString throw into the outer catch, yields a leave
        // event without url.
        val info = hashMapOf<String, Any?>()
        info.put("update_type_int", updateTypeInt)
        try {
            // customInfo carries the TapTap client credentials as JSON
            val clientInfo = JSONObject(customInfo)
            val clientId = clientInfo.getString("clientId")
            val clientToken = clientInfo.getString("clientToken")
            info.put("url", customInfo)
            TapTapSdk.init(
                context,
                TapTapSdkOptions(clientId, clientToken, 0)
            )
            // Without an Activity the update is reported as 2210 through the outer catch.
            if (context is Activity) {
                // The outer try cannot catch exceptions thrown inside this coroutine, so the block
                // repeats its own error handling.
                CoroutineScope(Dispatchers.Main).launch {
                    try {
                        TapTapUpdate.updateGame(context, object : TapTapUpdateCallback {
                            override fun onCancel() {
                                LogHelper.d("taptap onCancel")
                            }
                        })
                        // Success is recorded as soon as updateGame returns, without waiting for
                        // any callback; a user cancel only reaches onCancel, which logs and
                        // changes no state.
                        info.put("state", TaskStatus.TASK_JUMP_SUCCESS)
                        // Success progress is delivered on the IO dispatcher, while the catch
                        // below calls onError on the main thread, so listeners cannot assume a
                        // single thread.
                        withContext(Dispatchers.IO) {
                            listener?.onProgress(TaskStatus.TASK_JUMP_SUCCESS, 100)
                        }
                        EventLogManager.track("update_leave_jump", info)
                    } catch (e: Exception) {
                        LogHelper.e("taptap update exception: ${e.stackTraceToString()}")
                        info.put("code", 0)
                        info.put("state", TaskStatus.JUMP_THIRD_ERROR)
                        info["msg"] = e.stackTraceToString()
                        listener?.onError(TaskStatus.JUMP_THIRD_ERROR, e.stackTraceToString())
                        EventLogManager.track("update_leave_jump", info)
                    }
                }
            } else {
                throw IllegalStateException("taptap update requires an Activity context")
            }
        } catch (e: Exception) {
            LogHelper.e("taptap update exception: ${e.stackTraceToString()}")
            info.put("code", 0)
            info.put("state", TaskStatus.JUMP_THIRD_ERROR)
            info["msg"] = e.stackTraceToString()
            listener?.onError(TaskStatus.JUMP_THIRD_ERROR, e.stackTraceToString())
            EventLogManager.track("update_leave_jump", info)
        }
    }
}
