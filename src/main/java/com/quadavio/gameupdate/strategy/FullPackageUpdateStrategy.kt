/*
 * Downloads a full update package through DownloadManager, passes its callbacks on to a listener
 * set by the caller, and checks the finished file before reporting completion. The strategy
 * registers itself as the manager's progress listener. When status 105 arrives, it looks up the
 * task record and compares the file size on disk with downloadFileInfo.downloadLength. On a match
 * it records finalApkPath and reports DOWNLOAD_COMPLETE. setResumeDownloadId must run before
 * anything touches downloadManager, because the manager is created lazily with that id.
 */
package com.quadavio.gameupdate.strategy

import android.content.Context
import com.quadavio.gameupdate.GameUpdateConst.TaskStatus
import com.quadavio.gameupdate.core.DownloadManager
import com.quadavio.gameupdate.core.EventLogManager
import com.quadavio.gameupdate.core.UpdateTaskProgressListener
import com.quadavio.gameupdate.model.DownloadFileInfo
import com.quadavio.gameupdate.model.DownloadProgressInfo
import com.quadavio.gameupdate.repo.DatabaseManager
import com.quadavio.gameupdate.repo.GameUpdateTaskDao
import com.quadavio.gameupdate.utils.LogHelper
import com.quadavio.gameupdate.utils.stackTraceToString
import java.io.File

/**
 * Open so that the patch strategy can replace the completion check and the start logic while
 * keeping the download plumbing.
 */
open class FullPackageUpdateStrategy (private val taskId: String, override val downloadFileInfo: DownloadFileInfo):
    IUpdateStrategy,
    UpdateTaskProgressListener {

    /**
     * 0 means there is no earlier download to continue, and update branches on it. It is read only
     * once, when downloadManager is first created.
     */
    private var resumeDownloadId: Long = 0

    /**
     * Stays null until setProgressListener is called, and every forward uses a safe call, so
     * events before that point are dropped.
     */
    protected var listener: UpdateTaskProgressListener? = null

    // 延迟创建，以便使用 setResumeDownloadId 设置的下载id
    protected val downloadManager: DownloadManager by lazy { DownloadManager(resumeDownloadId, this) }
    /**
     * Fetched from DatabaseManager.db when the strategy is constructed, not on first use.
     */
    protected val taskDao: GameUpdateTaskDao = DatabaseManager.db.updateTaskDao()


    override fun getUpdateTypeName(): String {
        return "package"
    }

    /**
     * This, like pause, resume and the other delegating methods, creates the lazy manager if it
     * does not exist yet.
     */
    override fun cancel(clear: Boolean) {
        downloadManager.cancel(clear)
    }

    override fun enableMobileData(): Int {
        return downloadManager.enableMobileData()
    }

    override fun getTaskInfo(): String {
        return downloadManager.getTaskInfo()
    }

    /**
     * Translates manager error codes; only -100 is treated as success, and only 204 also discards
     * the download.
     */
    override fun onError(code: Int, msg: String?) {
        when(code) {
            // 按下载完成状态处理，进入文件校验
            -100 -> {
                // Code -100 is sent through the normal status-105 path, so the file still gets the
                // size check.
                onProgress(105, 100)
            }
            // 空间不足，取消任务并清除下载
            204 -> {
                LogHelper.i("task $taskId space not enough")
                // The partial download is cleared before the error reaches the listener.
                downloadManager.cancel(true)
                listener?.onError(code, msg)
            }
            else -> {
                listener?.onError(code, msg)
            }
        }
    }

    override fun onProgress(status: Int, progress: Long, progressInfo: DownloadProgressInfo?) {
        // Every event is forwarded first, so the listener sees 105 before any verification result.
        listener?.onProgress(status, progress, progressInfo)
        if (status == 105) {
            // If there is no record for the task, nothing more happens and neither completion nor
            // an error is reported.
            var entry = taskDao.queryRecordByTaskId(taskId)
            if (entry != null) {
                // 校验下载得到的文件
                if (File(entry.apkPath).exists()) {
                    val size = File(entry.apkPath).length()
                    // For example, with 1048576 bytes expected and a 1048575-byte file, error 208
                    // is reported with both numbers.
                    if (size == downloadFileInfo.downloadLength) {
                        LogHelper.d("length verify success")
                        // Set before DOWNLOAD_COMPLETE so the listener can already read the final
                        // path.
                        downloadFileInfo.finalApkPath = entry.apkPath

                        listener?.onProgress(TaskStatus.DOWNLOAD_COMPLETE, 100)
                        EventLogManager.track(
                            "update_leave_download",
                            hashMapOf<String, Any?>(
                                "update_type" to getUpdateTypeName(),
                                "state" to TaskStatus.DOWNLOAD_COMPLETE
                            )
                        )
                    } else {
                        LogHelper.d("length verify fail, downloaded $size but expect ${downloadFileInfo.downloadLength}")
                        listener?.onError(208, "length verify fail, downloaded $size but expect ${downloadFileInfo.downloadLength}")
                    }
                } else {
                    LogHelper.d("download file [${entry.apkPath}] not exist")
                    listener?.onError(208, "download file [${entry.apkPath}] not exist")
                }
            }
        }
    }

    override fun pause(): Int {
        return downloadManager.pause()
    }

    override fun resume(): Int {
        return downloadManager.resume()
    }

    override fun setProgressListener(listener: UpdateTaskProgressListener) {
        this.listener = listener
    }

    /**
     * This has an effect only before downloadManager is first touched, because the lazy
     * initializer captures the id then.
     */
    override fun setResumeDownloadId(downloadId: Long) {
        this.resumeDownloadId = downloadId
    }

    override fun update(context: Context) {
        if (resumeDownloadId == 0L) {
            LogHelper.d("new task, download it")
            var downloadId = downloadManager.download(context, downloadFileInfo)
            // Only a positive id is stored. A database failure is logged and swallowed, so the
            // download keeps running but the record holds no id to resume with.
            if (downloadId > 0) {
                try {
                    taskDao.updateDownloadIdByTaskId(taskId, downloadId)
                } catch (e: Exception) {
                    LogHelper.e("update database exception: ${e.stackTraceToString()}")
                }
            }
        } else {
            LogHelper.d("resume task, resume it: $resumeDownloadId")
            downloadManager.resume()
        }
        // Tracked in both branches, even when download returned a non-positive id.
        EventLogManager.track(
            "update_begin_download",
            hashMapOf("update_type" to getUpdateTypeName())
        )
    }
}
