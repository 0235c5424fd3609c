/*
 * Wraps one task of the download SDK. download() creates a single-file task and starts a polling
 * coroutine, and pause, resume, cancel, enableMobileData and getTaskInfo then act on that stored
 * task id. The poller reads the task state every 100 ms on the IO dispatcher, forwards it to the
 * listener, and stops on an out-of-range state or a completion state. A manager built with a
 * resume id can skip download() and call resume(), which restarts polling if no poller is running.
 */
package com.quadavio.gameupdate.core

import android.content.Context
import com.quadavio.download.HGDownloadSDK
import com.quadavio.download.contacts.HGDownloadFile
import com.quadavio.gameupdate.GameUpdateConst.TaskStatus
import com.quadavio.gameupdate.model.DownloadFileInfo
import com.quadavio.gameupdate.model.DownloadProgressInfo
import com.quadavio.gameupdate.utils.LogHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * resumeDownloadId attaches this manager to an existing task; with the default the id stays 0
 * until download() assigns one.
 */
class DownloadManager(
    resumeDownloadId: Long = 0,
    private var progressListener: UpdateTaskProgressListener? = null
) {
    /**
     * Every control method reads this id. download() overwrites it even when the SDK returns a
     * negative value.
     */
    private var downloadId: Long = 0L
    private val downloader = HGDownloadSDK.getInstance()
    /**
     * cancel() cancels only loopJob, not this scope.
     */
    private val loopScope = CoroutineScope(Dispatchers.IO)
    private var loopJob: Job? = null

    init {
        downloadId = resumeDownloadId
    }

    /**
     * Each call launches a new loop and replaces loopJob, so callers check that the previous job
     * has ended before calling again.
     */
    private fun loopProgressJob(): Job {
        loopJob = loopScope.launch {
            while (true) {
                var taskState = HGDownloadSDK.getInstance().getTaskState(downloadId)
                var isError = false
                // states outside [0, 200) are reported as errors and end the loop
                if (taskState >= 200 || taskState < 0) {
                    isError = true
                    LogHelper.e("download error: $taskState")
                    progressListener?.onError(taskState)
                }

                // Completion is reported as 100 percent and the SDK task is finished; isError
                // doubles as the stop flag here, so the loop exits.
                if (taskState == 105 || taskState == 106) {
                    LogHelper.d("$downloadId download complete：$taskState")
                    isError = true
                    progressListener?.onProgress(
                        taskState,
                        100
                    )
                    downloader.finish(downloadId)
                } else if (taskState == 101 || taskState == 112) {
                    val total = HGDownloadSDK.getInstance().getTotalDownloadSize(downloadId)
                    val downloaded = HGDownloadSDK.getInstance().getDownloadedSize(downloadId)
                    val downloadSpeed = HGDownloadSDK.getInstance().getDownloadSpeed(downloadId)
                    // Integer percentage, multiplied before dividing: downloaded 250 of total 1000
                    // gives 100 * 250 / 1000 = 25.
                    val progress = 100 * downloaded / total
                    LogHelper.d("$downloadId downloaded：$downloaded total：$total progress：$progress")
                    progressListener?.onProgress(
                        taskState,
                        progress,
                        DownloadProgressInfo(downloadSpeed, downloaded, total)
                    )
                } else if (taskState == 102 || taskState == 113) {
                    LogHelper.d("$downloadId download stop：$taskState")
                    progressListener?.onProgress(
                        taskState,
                        0
                    )
                } else {
                    LogHelper.d("$downloadId download status：$taskState")
                    progressListener?.onProgress(
                        taskState,
                        0
                    )
                }
                // Set for both errors and completion, which ends polling.
                if (isError) {
                    break
                }
                delay(100L)
            }
        }

        return loopJob!!
    }

    fun download(context: Context, downloadFileInfo: DownloadFileInfo): Long {
        val file = HGDownloadFile(
            downloadFileInfo.downloadUrl,
            downloadFileInfo.downloadLength,
            downloadFileInfo.fileId,
            downloadFileInfo.fileName
        )
        downloadId = downloader.download(
            context,
            downloadFileInfo.versionId,
            listOf(file),
            "",
            downloadFileInfo.downloadPath,
            downloadFileInfo.useMobileData,
            false,
            false,
        )
        // A negative SDK id is reported as CREATE_ERROR, 0 is returned and no poller starts.
        if (downloadId < 0) {
            progressListener?.onError(
                TaskStatus.CREATE_ERROR,
                "download sdk start download return: $downloadId")
            return 0
        }
        loopProgressJob()
        return downloadId
    }

    fun pause(): Int {
        return downloader.pause(downloadId)
    }

    fun cancel(clear: Boolean) {
        // Polling stops before the SDK task is cancelled or cleared.
        loopJob?.cancel()
        if (clear) {
            downloader.cancelAndClear(downloadId)
        } else {
            downloader.cancel(downloadId)
        }
    }

    fun resume(): Int {
        val result = downloader.resume(downloadId)
        // Restart only when no poller exists or the last one ended, for example after completion,
        // an error or cancel().
        if (loopJob == null || loopJob?.isActive == false) {
            loopProgressJob()
        }
        return result
    }

    fun enableMobileData(): Int {
        return downloader.enableMobileData(downloadId)
    }

    fun getTaskInfo(): String {
        return downloader.getTaskInfo(downloadId)
    }
}
