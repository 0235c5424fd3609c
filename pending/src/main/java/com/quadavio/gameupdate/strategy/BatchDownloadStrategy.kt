/*
 * Downloads a batch of files into one directory, skipping those already present under their final
 * names, then checks each temp file against its MD5 before renaming it. update() picks the list to
 * fetch, stores it in realBatchDownloadFileInfo and hands it to the inherited download manager,
 * saving any positive download id. The manager reports back through onProgress, which forwards
 * every status and, on status 105, verifies the files and reports either 2105 or error 208.
 * getDownloadFileInfo() sums the pending list, so its length follows whatever update() last chose.
 */
package com.quadavio.gameupdate.strategy

import android.content.Context
import com.quadavio.gameupdate.core.EventLogManager
import com.quadavio.gameupdate.core.UpdateTaskProgressListener
import com.quadavio.gameupdate.model.BatchDownloadFileInfo
import com.quadavio.gameupdate.model.BatchDownloadItem
import com.quadavio.gameupdate.model.DownloadFileInfo
import com.quadavio.gameupdate.model.DownloadProgressInfo
import com.quadavio.gameupdate.utils.DecodeUtils
import com.quadavio.gameupdate.utils.LogHelper
import com.quadavio.gameupdate.utils.stackTraceToString
import java.io.File

/**
 * 批量下载更新包策略
 */
open class BatchDownloadStrategy constructor(private val taskId: String,
                                        private val batchDownloadFileInfo: BatchDownloadFileInfo) :
    BasePackageUpdateStrategy(taskId),
    UpdateTaskProgressListener {

    /**
     * 需要下载的文件下载信息
     */
    private var realBatchDownloadFileInfo: BatchDownloadFileInfo = batchDownloadFileInfo

    /**
     * Set by the first buildDownloadFileInfo() call; later reads copy it with a fresh length.
     */
    private var downloadFileInfo: DownloadFileInfo? = null

    /**
     * With pending items of 10 and 20 bytes the length is 30; every other field stays as first
     * built.
     */
    override fun getDownloadFileInfo(): DownloadFileInfo {
        // 已经获取过了，修改下进度
        return downloadFileInfo?.copy(downloadLength = realBatchDownloadFileInfo.downloadFileList.sumOf { it.downloadLength })
            ?: buildDownloadFileInfo()
    }

    /**
     * 获取当前下载文件的下载信息
     */
    private fun buildDownloadFileInfo(): DownloadFileInfo {
        val realVersionId = batchDownloadFileInfo.versionId
        // Only the length uses the pending list; version, directory, mobile-data flag and checksum
        // come from the full list.
        val realDownloadLength = realBatchDownloadFileInfo.downloadFileList.sumOf { it.downloadLength }
        val realDownloadDir = batchDownloadFileInfo.downloadDir
        val realApkName = ""
        // Checksums of all items joined in list order, so MD5s ab and cd give abcd.
        val realMd5 = batchDownloadFileInfo.downloadFileList.joinToString(separator = "") { it.md5 }
        val realUseMobileData = batchDownloadFileInfo.useMobileData
        val downloadUrl = ""
        val it = DownloadFileInfo(
            0,
            realVersionId,
            realApkName,
            realDownloadLength,
            realDownloadDir,
            downloadUrl,
            realMd5,
            realUseMobileData,
            ""
        )
        downloadFileInfo = it
        return it
    }

    /**
     * 检查文件列表
     */
    private fun checkDownloadFileList(): BatchDownloadFileInfo {
        val realDownloadFileList = mutableListOf<BatchDownloadItem>()
        batchDownloadFileInfo.downloadFileList.forEach { downloadItem ->
            val downloadFileName = downloadItem.fileName
            val downloadFilePath = "${batchDownloadFileInfo.downloadDir}/${downloadFileName}"
            // An item is pending only when no file with its final name exists; its temp name is
            // not checked here.
            if (!File(downloadFilePath).exists()) {
                realDownloadFileList.add(downloadItem)
            }
        }
        // copy() keeps the other fields; an empty list means nothing is left to fetch.
        return batchDownloadFileInfo.copy(downloadFileList = realDownloadFileList)
    }

    /**
     * 检查文件是否有效
     */
    private fun checkDownloadFileValid(): List<String> {
        // Holds only files renamed in this pass; a file already under its final name is logged but
        // not added, which affects the size check in onProgress.
        val verifiedFileList = mutableListOf<String>()
        realBatchDownloadFileInfo.downloadFileList.forEach { downloadItem ->
            val tempDownloadFilePath = "${batchDownloadFileInfo.downloadDir}/${downloadItem.downloadFileName}"
            val realDownloadFilePath = "${batchDownloadFileInfo.downloadDir}/${downloadItem.fileName}"
            LogHelper.d("start check md5: $tempDownloadFilePath")
            // The temp file takes precedence; the final-name file is looked at only when no temp
            // file exists.
            if (File(tempDownloadFilePath).exists()) {
                // temp file needs to check md5
                val fileMd5 = DecodeUtils.getFileMd5(tempDownloadFilePath)
                if (fileMd5.equals(downloadItem.md5, true)) {
                    LogHelper.d("end check md5: $tempDownloadFilePath")
                    // rename it
                    File(tempDownloadFilePath).renameTo(File(realDownloadFilePath))
                    verifiedFileList.add(realDownloadFilePath) // md5 match
                } else {
                    // Deleting the mismatched temp file means a later update() refetches that item
                    // only if its final-name file is also missing.
                    LogHelper.e("fail check md5: ${tempDownloadFilePath}\n except: ${downloadItem.md5}\n actual: $fileMd5")
                    // delete it
                    File(tempDownloadFilePath).delete() // md5 not match
                }
            } else if (File(realDownloadFilePath).exists()) {
                LogHelper.i("file has verified: $realDownloadFilePath")
            } else {
                LogHelper.e("file not found: ${tempDownloadFilePath}")
            }
        }
        return verifiedFileList
    }

    /**
     * 检查暂停情况，有没有 temp file
     */
    private fun checkDownloadPause(): Boolean {
        this.batchDownloadFileInfo.downloadFileList.forEach { downloadItem ->
            val tempDownloadFilePath = "${batchDownloadFileInfo.downloadDir}/${downloadItem.downloadFileName}"
            if (File(tempDownloadFilePath).exists()) {
                // forEach is inline, so this return leaves the whole method at the first temp file
                // found.
                return true
            }
        }
        return false
    }

    // region UpdateTaskProgressListener

    /**
     * DownloadManager通知进度，是UpdateTaskListener回调
     */
    override fun onProgress(status: Int, progress: Long, progressInfo: DownloadProgressInfo?) {
        listener?.onProgress(status, progress, progressInfo)
        // Every status is forwarded first; only status 105 goes on to verification.
        if (status != 105) {
            return
        }
        val verifiedFileList = checkDownloadFileValid()
        // Needs one verified file per pending item: with three pending and one failing its MD5, 2
        // is not 3 and error 208 is sent.
        if (verifiedFileList.size == realBatchDownloadFileInfo.downloadFileList.size) {
            listener?.onProgress(2105, 100)

            EventLogManager.track("update_leave_download", hashMapOf(
                "update_type" to getUpdateTypeName(),
                "state" to 2105
            ))
        } else {
            listener?.onError(208, "download list: ${batchDownloadFileInfo.downloadFileList.map { it.fileName }}\ncheck finish list: $verifiedFileList")
        }
    }

    // endregion

    /**
     * 策略类型
     */
    override fun getUpdateTypeName(): String = "preload"

    /**
     * 开始更新
     */
    override fun update(context: Context) {
        // Any leftover temp file makes the whole list download again, not just the missing items.
        if (checkDownloadPause()) {
            LogHelper.d("has temp file, whole file list to download")
            realBatchDownloadFileInfo = batchDownloadFileInfo
        } else {
            LogHelper.d("no temp file, check file complete")
            realBatchDownloadFileInfo = checkDownloadFileList()
            LogHelper.d("real need download list: ${realBatchDownloadFileInfo.downloadFileList.map { it.downloadFileName }}")
        }

        // 本地文件检查完毕，不再进行下载流程
        if (realBatchDownloadFileInfo.downloadFileList.isEmpty()) {
            // Sent directly when every file is already present, so no download, stored id or
            // tracking event follows.
            listener?.onProgress(2105, 100)
            return
        }

        // If the manager was not used before, this creates it with the current resumeDownloadId.
        val downloadId = downloadManager.batchDownload(context, realBatchDownloadFileInfo)
        // 保存下载id
        if (downloadId > 0) {
            // A database failure is logged and the tracking event is still sent.
            try {
                taskDao.updateDownloadIdByTaskId(taskId, downloadId)
            } catch (e: Exception) {
                LogHelper.e("update database exception: ${e.stackTraceToString()}")
            }
        }
        // 埋点
        EventLogManager.track("update_begin_download", hashMapOf(
            "update_type" to getUpdateTypeName(),
            "download_return" to downloadId
        ))
    }
}
