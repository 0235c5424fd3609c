/*
 * Sends the user to an external store or web link for a game update, using Google Play handling or
 * a plain app link depending on the type given at construction. update() reports TASK_JUMPING,
 * then inside one try it logs the begin event, opens the link and reports success. A finally block
 * logs one update_leave_jump event built from the map for that call.
 */
package com.quadavio.gameupdate.strategy

import android.content.Context
import com.quadavio.gameupdate.GameUpdateConst.TaskStatus
import com.quadavio.gameupdate.GameUpdateConst.UpdateType
import com.quadavio.gameupdate.core.EventLogManager
import com.quadavio.gameupdate.core.UpdateTaskProgressListener
import com.quadavio.gameupdate.utils.LogHelper
import com.quadavio.gameupdate.utils.PackageUtils
import com.quadavio.gameupdate.utils.stackTraceToString

class UrlUpdateStrategy(private val customInfo: String, private val updateType: Int) :
    IUpdateStrategy {

    private var listener: UpdateTaskProgressListener? = null

    /**
     * Only the bilibili type gets its own name; every other value reports "googleplay", including
     * values that are not the Google Play type.
     */
    override fun getUpdateTypeName(): String = if (updateType == UpdateType.JUMP_BILIBILI_UPDATE) "bilibili" else "googleplay"

    override fun setProgressListener(listener: UpdateTaskProgressListener) {
        this.listener = listener
    }

    override fun update(context: Context) {
        LogHelper.d("jump url update")

        listener?.onProgress(TaskStatus.TASK_JUMPING, 0)

        val info = hashMapOf<String, Any?>()
        info.put("update_type_int", updateType);

        try {
            val url = customInfo

            EventLogManager.track(
                "update_begin_jump", hashMapOf(
                    "update_type_int" to updateType,
                    "url" to url
                )
            )
            info.put("url", url);
            // type 6 opens the Google Play listing, others open the link directly
            if (updateType == UpdateType.JUMP_GOOGLE_PLAY_UPDATE) PackageUtils.openGooglePlayLink(
                context,
                url
            )
            else PackageUtils.openAppLink(context, url)

            // If the listener's onProgress throws, the catch overwrites this state with
            // JUMP_THIRD_ERROR and calls onError after the success report.
            info.put("state", TaskStatus.TASK_JUMP_SUCCESS)

            listener?.onProgress(TaskStatus.TASK_JUMP_SUCCESS, 100)
        } catch (e: Exception) {
            LogHelper.e("url update exception: ${e.stackTraceToString()}")
            info.put("code", 0)
            info.put("state", TaskStatus.JUMP_THIRD_ERROR)
            info["msg"] = e.stackTraceToString()
            listener?.onError(TaskStatus.JUMP_THIRD_ERROR, e.stackTraceToString())
        } finally {
            EventLogManager.track("update_leave_jump", info)
        }
    }


}
