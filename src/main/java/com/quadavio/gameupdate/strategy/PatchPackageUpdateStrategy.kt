/*
 * Downloads a patch file and merges it with the installed APK, reusing the full-package download
 * flow. At status 105 the patch size is checked, and patchApk calls HPatch.patch with the record's
 * localApkPath as the old file, writing <taskId>_patch.apk into the download directory. On success
 * the record's apkPath and finalApkPath point to the merged file and DOWNLOAD_COMPLETE is
 * reported. Failures report MERGE_STORAGE_LESS, MERGE_ERROR or DOWNLOAD_STORAGE_LESS. update skips
 * the download when the record is already MERGING, and cancel(true) raises a flag that patchApk
 * checks after merging.
 */
package com.quadavio.gameupdate.strategy

import android.content.Context
import android.database.sqlite.SQLiteDiskIOException
import android.database.sqlite.SQLiteFullException
import com.github.zenrono.HPatch
import com.quadavio.gameupdate.GameUpdateConst.HPatchErrorCode
import com.quadavio.gameupdate.GameUpdateConst.TaskStatus
import com.quadavio.gameupdate.core.EventLogManager
import com.quadavio.gameupdate.model.DownloadFileInfo
import com.quadavio.gameupdate.model.DownloadProgressInfo
import com.quadavio.gameupdate.repo.GameUpdateTaskEntity
import com.quadavio.gameupdate.utils.DecodeUtils
import com.quadavio.gameupdate.utils.LogHelper
import com.quadavio.gameupdate.utils.stackTraceToString
import java.io.File
import java.util.HashMap

/**
 * downloadPatchInfo is also passed up as downloadFileInfo, so both names refer to the same object.
 */
class PatchPackageUpdateStrategy (val taskId: String, val downloadPatchInfo: DownloadFileInfo):
    FullPackageUpdateStrategy(taskId, downloadPatchInfo) {

    /**
     * Set by cancel(true) and read only after HPatch.patch returns. Nothing here resets it.
     */
    private var cancelClearFlag = false

    override fun getUpdateTypeName(): String {
        return "patch"
    }

    /**
     * Replaces the parent check without calling it, so DOWNLOAD_COMPLETE is sent only after a
     * merge, and size failures use INTEGRITY_VERIFICATION_FAILED instead of 208.
     */
    override fun onProgress(status: Int, progress: Long, progressInfo: DownloadProgressInfo?) {
        listener?.onProgress(status, progress, progressInfo)
        if (status == 105) {
            var entry = taskDao.queryRecordByTaskId(taskId)
            if (entry != null) {
                // 校验下载得到的文件
                if (File(entry.apkPath).exists()) {
                    val size = File(entry.apkPath).length()
                    if (size == downloadPatchInfo.downloadLength) {
                        EventLogManager.track(
                            "update_leave_download",
                            hashMapOf(
                                "update_type" to getUpdateTypeName(),
                                "state" to TaskStatus.MERGING
                            )
                        )
                        LogHelper.d("md5 verify success, start merge")
                        // The merge runs on whatever thread delivered this progress callback.
                        patchApk(entry)
                    } else {
                        LogHelper.d("length verify fail, downloaded $size but expect ${downloadPatchInfo.downloadLength}")
                        listener?.onError(TaskStatus.INTEGRITY_VERIFICATION_FAILED, "length verify fail, downloaded $size but expect ${downloadPatchInfo.downloadLength}")
                    }
                } else {
                    LogHelper.d("download file [${entry.apkPath}] not exist")
                    listener?.onError(TaskStatus.INTEGRITY_VERIFICATION_FAILED, "download file [${entry.apkPath}] not exist")
                }
            }
        }
    }

    override fun update(context: Context) {
        // 如果是补丁包，判断是否是merge暂停，则开始merge，否则走下载流程
        var entry = taskDao.queryRecordByTaskId(taskId)
        // With no record, neither a merge nor a download starts.
        if (entry != null) {
            // A task saved in MERGING state re-runs the merge from the already downloaded patch
            // instead of downloading again.
            if (entry.status == TaskStatus.MERGING) {
                LogHelper.d("merging task, skip download start merge")
                patchApk(entry)
            } else {
                super.update(context)
            }
        }
    }

    private fun patchApk(entry: GameUpdateTaskEntity) {
        // MERGING is reported before the merge begins.
        listener?.onProgress(TaskStatus.MERGING, 100)
        EventLogManager.track(
            "update_begin_merge",
            hashMapOf<String, Any?>()
        )
        // Collects the fields for update_leave_merge. That event is sent in finally, so every
        // outcome, including a thrown exception, is logged.
        var merge: HashMap<String, Any?>  = hashMapOf()
        var mergeApkName = "${taskId}_patch.apk"
        // For example, taskId "t1" with downloadPath "/dl" gives "/dl/t1_patch.apk".
        var mergeApkPath = downloadPatchInfo.downloadPath + "/" + mergeApkName
        // Removes output left by an earlier attempt before HPatch writes it again.
        File(mergeApkPath).delete()
        try {
            val startTime = System.currentTimeMillis()
            val result = HPatch.patch(
                entry.localApkPath, // 旧安装包的路径
                entry.apkPath,  // 增量包下载到本地的路径
                mergeApkPath,  // 合并好待安装的新apk路径（注意该文件名避免与已有下载包重名）
                -1L)
            val costTime = System.currentTimeMillis() - startTime
            LogHelper.i("patch result: $result, cost: $costTime")
            when (result) {
                HPatchErrorCode.HPATCH_SUCCESS -> {
                    // patch成功，删除旧的增量包下载文件，上报合并完成状态
                    File(entry.apkPath).delete()
                    if (cancelClearFlag) {
                        LogHelper.i("patch success but task cancel and clear")
                        File(mergeApkPath).delete()
                    } else {
                        // The record is updated before finalApkPath and the listener, so anything
                        // reading the record after DOWNLOAD_COMPLETE gets the merged path.
                        taskDao.updateApkPathByTaskId(taskId, mergeApkPath)
                        downloadPatchInfo.finalApkPath = mergeApkPath
                        listener?.onProgress(TaskStatus.DOWNLOAD_COMPLETE, 100)
                        merge["state"] = TaskStatus.DOWNLOAD_COMPLETE
                        merge["merge_time"] = costTime
                    }
                }
                // Unlike the generic error branch, this keeps the downloaded patch, so a retry can
                // merge without downloading again.
                HPatchErrorCode.HPATCH_FILEWRITE_NO_SPACE_ERROR -> {
                    // 删除合并输出文件，上报给报错回调
                    File(mergeApkPath).delete()
                    listener?.onError(TaskStatus.MERGE_STORAGE_LESS)
                    merge["state"] = TaskStatus.MERGE_STORAGE_LESS
                    merge["code"] = result
                }
                else -> {
                    // patch错误，删除旧的增量包下载文件和合并输出文件，上报patch校验异常
                    File(entry.apkPath).delete()
                    File(mergeApkPath).delete()
                    listener?.onError(TaskStatus.MERGE_ERROR)
                    merge["state"] = TaskStatus.MERGE_ERROR
                    merge["code"] = result
                    // The message carries the old APK's existence and the value
                    // DecodeUtils.getFileMd5 returns for it, to help trace a failure back to the
                    // installed file.
                    merge["msg"] = "install verify file error, file: ${entry.localApkPath}, exits: ${File(entry.localApkPath).exists()}, md5: ${DecodeUtils.getFileMd5(entry.localApkPath)}"
                }
            }
        } catch (e: Throwable) {
            LogHelper.e("patch $mergeApkPath exception: ${e.stackTraceToString()}")
            // 磁盘空间不足或磁盘IO异常时保留合并文件，其它异常时删除
            val errorCode = if (e is SQLiteFullException || e is SQLiteDiskIOException) {
                TaskStatus.DOWNLOAD_STORAGE_LESS
            } else {
                File(mergeApkPath).delete()
                TaskStatus.MERGE_ERROR
            }
            listener?.onError(errorCode)
            merge["state"] = errorCode
            merge["msg"] = e.stackTraceToString()
        } finally {
            EventLogManager.track(
                "update_leave_merge",
                merge
            )
        }
    }

    /**
     * The download is cancelled by the parent. The flag only affects a merge that is running now
     * or starts later.
     */
    override fun cancel(clear: Boolean) {
        super.cancel(clear)
        if (clear) {
            cancelClearFlag = true
        }
    }
}
