/*
 * Contract for update strategies: only update and getUpdateTypeName must be implemented. The other
 * members default to null, zero, an empty string or a no-op, so a minimal strategy ignores pause,
 * resume, cancel, listener and resume-id calls.
 */
package com.quadavio.gameupdate.strategy

import android.content.Context
import com.quadavio.gameupdate.core.UpdateTaskProgressListener
import com.quadavio.gameupdate.model.DownloadFileInfo

interface IUpdateStrategy {

    val downloadFileInfo: DownloadFileInfo?
        get() = null

    fun update(context: Context)

    fun getUpdateTypeName(): String

    fun pause(): Int = 0

    fun resume():Int = 0

    fun cancel(clear: Boolean) {}

    fun enableMobileData(): Int = 0

    fun getTaskInfo(): String = ""

    fun setProgressListener(listener: UpdateTaskProgressListener) {}

    fun setResumeDownloadId(downloadId: Long) {}

}
