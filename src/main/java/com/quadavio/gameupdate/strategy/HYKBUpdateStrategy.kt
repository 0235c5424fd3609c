/*
 * Sends the user to an external game page instead of updating in place: update opens an app deep
 * link when a specific package is installed, otherwise a web URL, and reports progress to an
 * optional listener. A begin event is tracked before opening and a leave event in finally,
 * carrying the URL, state and any error.
 */
package com.quadavio.gameupdate.strategy

import android.content.Context
import com.quadavio.gameupdate.GameUpdateConst.TaskStatus
import com.quadavio.gameupdate.core.EventLogManager
import com.quadavio.gameupdate.core.UpdateTaskProgressListener
import com.quadavio.gameupdate.utils.LogHelper
import com.quadavio.gameupdate.utils.PackageUtils
import com.quadavio.gameupdate.utils.stackTraceToString

class HYKBUpdateStrategy(
    private val customInfo: String,
    private val updateType: Int
) : IUpdateStrategy {
    override fun getUpdateTypeName(): String = "hykb"

    /**
     * Stays null until setProgressListener is called; every report uses a safe call, so update
     * still runs without a listener.
     */
    private var listener: UpdateTaskProgressListener? = null
    override fun setProgressListener(listener: UpdateTaskProgressListener) {
        this.listener = listener
    }

    override fun update(context: Context) {
        LogHelper.d("jump hykb update")
        listener?.onProgress(TaskStatus.TASK_JUMPING, 0L)
        val trackParam = hashMapOf<String, Any?>("update_type_int" to updateType)
        try {
            // Open the app directly when installed, otherwise fall back to the web page
            val url = if (PackageUtils.isAppInstalled(context,"com.xmcy.hykb")){
                "hykb://openTopic?type=gamedetail&gameId=$customInfo"
            } else {
                "https://www.3839.com/a/${customInfo}.htm"
            }
            EventLogManager.track("update_begin_jump", hashMapOf<String, Any?>("update_type_int" to updateType, "url" to url))
            trackParam["url"] = url
            PackageUtils.openAppLink(context, url)
            // Reached only if openAppLink returns without throwing; otherwise the catch records
            // the error state instead.
            trackParam["state"] = TaskStatus.TASK_JUMP_SUCCESS
            listener?.onProgress(TaskStatus.TASK_JUMP_SUCCESS, 100L)
        } catch (e: Exception) {
            LogHelper.e("hykb update exception: ${e.stackTraceToString()}")
            trackParam["code"] = 0
            trackParam["state"] = TaskStatus.JUMP_THIRD_ERROR
            trackParam["msg"] = e.stackTraceToString()
            listener?.onError(TaskStatus.JUMP_THIRD_ERROR, e.stackTraceToString())
        } finally {
            // Runs on both paths, so each update call ends with one leave event; if the install
            // check throws, no url is recorded.
            EventLogManager.track("update_leave_jump", trackParam)
        }
    }
}
