/*
 * Runs one game update task. `work` starts a background coroutine that first tries to reuse an
 * earlier database record or downloaded file for the same target version or app. If nothing can be
 * reused, it stores a new record, and then it either marks the task complete or hands control to
 * the update strategy. The strategy reports back through `onProgress` and `onError`, which turn
 * its codes into `TaskStatus` values held in `status` and write each change to the task table. The
 * command methods check the in-memory status before they call the strategy or start the installer,
 * and the query methods read the download figures gathered from the callbacks.
 */
package com.quadavio.gameupdate.core

import android.content.Context
import android.content.Intent
import android.database.sqlite.SQLiteDiskIOException
import android.database.sqlite.SQLiteFullException
import android.os.Build
import androidx.core.content.FileProvider
import com.quadavio.download.HGDownloadSDK
import com.quadavio.gameupdate.GameUpdateConst.ApiCode
import com.quadavio.gameupdate.GameUpdateConst.TaskStatus
import com.quadavio.gameupdate.model.DownloadProgressInfo
import com.quadavio.gameupdate.model.GameUpdateInfo
import com.quadavio.gameupdate.repo.DatabaseManager
import com.quadavio.gameupdate.repo.GameUpdateTaskDao
import com.quadavio.gameupdate.repo.GameUpdateTaskEntity
import com.quadavio.gameupdate.strategy.IUpdateStrategy
import com.quadavio.gameupdate.utils.LogHelper
import com.quadavio.gameupdate.utils.stackTraceToString
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class GameUpdateTask(
    val taskId: String, private val updateInfo: GameUpdateInfo, private val strategy: IUpdateStrategy
) : UpdateTaskProgressListener {
    /**
     * Percent of completion. The downloading callbacks set it from the strategy's report, and it
     * is forced to 100 when the package is complete or merging.
     */
    private var progress: Long = 0
    /**
     * Current `TaskStatus` code. It is written by `tryResumeTask`, by the failure path of `work`
     * and by the two callbacks, and the commands and `queryDownloadSpeed` check it before acting.
     */
    private var status: Int = TaskStatus.TASK_CREATING
    /**
     * Figures returned by the query methods. `totalLength` is set in `work` from the strategy's
     * download file info, while speed and downloaded length come from `onProgress`.
     */
    private val downloadProgressInfo = DownloadProgressInfo(0, 0, 0)
    private val taskDao: GameUpdateTaskDao = DatabaseManager.db.updateTaskDao()

    /**
     * IO scope for database and file work. Because of `SupervisorJob`, one failed launch here
     * (work, cancel cleanup or the install error write) does not cancel the others.
     */
    private val workScope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    /**
     * 本地错误码
     */
    private val localErrors =
        arrayListOf(TaskStatus.MERGE_ERROR, TaskStatus.MERGE_STORAGE_LESS, TaskStatus.JUMP_THIRD_ERROR)

    /**
     * 尝试复用之前的任务，优先通过目标版本查询已下载完成的安装包
     * 如果没有可用的安装包，判断同一应用的其他任务记录是否可以复用
     * @return 复用成功时返回当前任务的taskId，无可复用任务时返回空字符串
     */
    private fun tryResumeTask(): String {
        // 查询应用版本的下载包进度
        var recordEntity: GameUpdateTaskEntity? = null
        // First pass over completed rows for the target version. A row whose file still has the
        // full expected length is adopted. A row that fails the check has its file and row
        // removed, and the scan goes on.
        run {
            val completeRecordList = taskDao.queryCompleteTaskByVersion(updateInfo.targetVersion)
            for (record in completeRecordList) {
                //找到记录，则判断文件是否存在并校验文件长度
                if (File(record.apkPath).exists() && File(record.apkPath).length() == updateInfo.downloadFileLength) {
                    // 有下载包
                    LogHelper.d("downloaded apk")
                    // Setting `DOWNLOAD_COMPLETE` here makes `work` skip the strategy entirely and
                    // lets `install` pass its status check.
                    status = TaskStatus.DOWNLOAD_COMPLETE
                    strategy.downloadFileInfo?.finalApkPath = record.apkPath

                    // 如果有版本下载历史记录，且之前更新类型与本次相同，则复用进度
                    val isResume = record.updateType == updateInfo.updateType
                    recordEntity = record
                    // With the same update type, `break` leads to the shared reuse step below.
                    // With a different type, a new row under this taskId replaces the old one and
                    // the method returns at once, so both the reuse step and the second pass are
                    // skipped.
                    if (isResume) {
                        break
                    } else {
                        // 如果之前更新类型不一致，手动重新记录进度
                        taskDao.insert(
                            GameUpdateTaskEntity(
                                taskId,
                                updateInfo.appCode,
                                record.downloadId,
                                updateInfo.localVersion,
                                updateInfo.localApkPath,
                                updateInfo.targetVersion,
                                status,
                                updateInfo.updateType,
                                strategy.downloadFileInfo?.md5 ?: "",
                                record.apkPath // 下载apk路径
                            )
                        )
                        taskDao.deleteTaskRecord(record.taskId)

                        return taskId
                    }
                }
                // Reached only when the file check failed, because a row that passes either breaks
                // or returns.
                LogHelper.d("has complete record but file verify fail")
                File(record.apkPath).delete()
                taskDao.deleteTaskRecord(record.taskId)
            }
        }

        // The second pass runs only when the first pass adopted nothing. It walks this app's rows
        // in order and stops at the first reusable one.
        if (recordEntity == null) {
            // 没找到指定版本的包，先查找本次更新合并包
            var taskRecordList = taskDao.queryTaskByAppCode(updateInfo.appCode)

            for (record in taskRecordList) {
                // A candidate must match the update type and the download md5, and its target must
                // be at least the wanted version. For example, a row targeting a newer version
                // with the same md5 qualifies, while one with a different md5 is purged below.
                if (record.updateType == updateInfo.updateType && record.downloadFileMd5 == strategy.downloadFileInfo?.md5 && record.targetVersion >= updateInfo.targetVersion) {
                    //找到记录，则判断文件是否存在并校验文件长度
                    if (record.status == TaskStatus.MERGING || record.status == TaskStatus.MERGE_STORAGE_LESS) {
                        // 已经下载过补丁包了
                        if (File(record.apkPath).exists() && File(record.apkPath).length() == updateInfo.downloadPatchLength) {
                            LogHelper.d("downloaded patch")
                            status = TaskStatus.MERGING
                        } else {
                            LogHelper.d("has merging record but patch verify fail")
                            File(record.apkPath).delete()
                            taskDao.deleteTaskRecord(record.taskId)
                            continue
                        }
                    } else if (HGDownloadSDK.getInstance().getTaskState(record.downloadId) == -100) {
                        // 下载SDK中任务已失败，删除记录
                        LogHelper.d("task error status ${record.status}")
                        taskDao.deleteTaskRecord(record.taskId)
                        continue
                    } else {
                        // Any other SDK state counts as reusable, so the row is adopted and
                        // `status` is left unchanged.
                        LogHelper.d("task status ${record.status} but download sdk has pause task")
                    }
                    // 找到可以复用的记录
                    recordEntity = record
                    break
                }
                // 不可复用的记录，删除记录和文件并取消下载
                taskDao.deleteTaskRecord(record.taskId)
                File(record.apkPath)?.delete()
                if (record.downloadId > 0) {
                    HGDownloadSDK.getInstance().cancelAndClear(record.downloadId)
                }
            }
        }

        // An adopted row takes over the current taskId and local apk path. Its downloadId is
        // handed to the strategy so the strategy can work with the existing download.
        if (recordEntity != null) {
            // 复用之前已下载的包，更新taskId和本地包信息
            recordEntity.taskId = taskId
            recordEntity.localApkPath = updateInfo.localApkPath
            taskDao.insert(recordEntity) // 更新一下旧数据
            strategy.setResumeDownloadId(recordEntity.downloadId) // 更新下载ID
            return recordEntity.taskId // 返回当前任务的taskId
        }

        // An empty string tells `work` to insert a new row.
        return ""// 无可复用的任务
    }

    /**
     * 暂停下载任务，无法立即返回结果且无法保证变更成功
     * 以回调的的方式监听状态变更
     * @return 发起暂停成功返回0，当前状态不可暂停或暂停失败返回-1111
     */
    fun pauseTask(): Int {
        // Only the two downloading states can be paused. The pause state itself is set only when
        // `onProgress` later reports 102 or 113.
        if (status == TaskStatus.DOWNLOADING_NO_MOBILE || status == TaskStatus.DOWNLOADING_WITH_MOBILE) {
            val result = strategy.pause()
            LogHelper.d("pause result: $result")
            // Only -200 from the strategy is reported as a failure; every other result counts as a
            // started pause.
            if (result == -200) {
                return ApiCode.PAUSE_STATUS_INVALID
            }
            return 0
        }
        return ApiCode.PAUSE_STATUS_INVALID
    }

    /**
     * 取消下载任务
     * @param clear 是否同时删除已下载的文件和任务记录
     * @return 0
     */
    fun cancelTask(clear: Boolean): Int {
        // The strategy is cancelled right away, but file and row cleanup runs later on the IO
        // scope, so 0 is returned before the cleanup finishes.
        strategy.cancel(clear)
        if (clear) {
            workScope.launch {
                // The row must be read before it is deleted, because its `apkPath` names the file
                // to remove.
                val recordEntity: GameUpdateTaskEntity? = taskDao.queryRecordByTaskId(taskId)
                if (recordEntity != null) {
                    val file = File(recordEntity.apkPath)
                    if (file.exists()) {
                        file.delete()
                    }
                }
                taskDao.deleteTaskRecord(taskId)
            }
        }

        EventLogManager.track(
            "update_cancel_task", hashMapOf(
                "update_type" to strategy.getUpdateTypeName()
            )
        )
        // `cancelTask` does not change `status`, so this check sees the state as it was at call
        // time.
        if (status == TaskStatus.DOWNLOADING_NO_MOBILE || status == TaskStatus.DOWNLOADING_WITH_MOBILE) {
            // 取消时在下载中状态才打点 离开下载页
            EventLogManager.track(
                "update_leave_download", hashMapOf(
                    "update_type" to strategy.getUpdateTypeName(),
                    "state" to TaskStatus.TASK_FINISH,
                )
            )
        }

        // 没有协程回调，直接返回结果
        return 0
    }

    /**
     * 继续下载任务
     * @return 0 下载已继续
     *          -1112 任务状态不可继续，或继续下载失败
     *          -1110 继续下载返回-208
     */
    fun resumeTask(): Int {
        // Resume is allowed from either pause state or from any status above `INTERNAL_ERROR`. For
        // example, a status equal to `INTERNAL_ERROR` is rejected, while a larger error code is
        // accepted.
        if (status != TaskStatus.DOWNLOAD_PAUSE_NO_MOBILE && status != TaskStatus.DOWNLOAD_PAUSE_WITH_MOBILE && status <= TaskStatus.INTERNAL_ERROR) {
            return ApiCode.RESUME_STATUS_INVALID
        }
        val result = strategy.resume()
        LogHelper.d("resume result: $result")
        // -208 and -201 are the only strategy results turned into errors. Any other value is
        // treated as a resumed download and tracked.
        if (result == -208) {
            return ApiCode.RESUME_INVALID_WITH_MOBILE_DATA
        } else if (result == -201) {
            return ApiCode.RESUME_STATUS_INVALID
        }
        // 其他结果视为正常恢复下载

        //需要手动反馈事件
        EventLogManager.track(
            "update_begin_download", hashMapOf(
                "update_type" to strategy.getUpdateTypeName()
            )
        )

        return 0
    }

    /**
     * 启用移动网络下载
     * @return 策略返回-209时返回-1109，否则返回0
     */
    fun enableMobileData(): Int {
        return if (strategy.enableMobileData() == -209) {
            ApiCode.SET_ENABLE_MOBILE_DATA_STATUS_INVALID
        } else {
            0
        }
    }

    /**
     * 安装已下载的安装包
     * @return 0 已发起安装（安装异常时仅记录状态）；-1113 当前状态不可安装
     */
    fun install(): Int {
        // Only a task whose status is `DOWNLOAD_COMPLETE`, whether from a reused file or from
        // `onProgress`, can be installed.
        if (status != TaskStatus.DOWNLOAD_COMPLETE) {
            return ApiCode.INSTALL_STATUS_INVALID
        }

        // 开始安装，记录是否有安装权限
        val allowInstall = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            GameUpdateGlobalContext.application.packageManager.canRequestPackageInstalls()
        } else {
            true
        }
        EventLogManager.track(
            "update_begin_install", hashMapOf(
                "update_type" to strategy.getUpdateTypeName(),
                "allow_install" to if (allowInstall) 1 else 0
            )
        )

        // 验证安装包
        try {
            val context = GameUpdateGlobalContext.application
            // Both the `!!` and the length check throw into the catch below, so missing file info
            // or a partial file ends as a recorded error rather than a crash.
            val apkStr = strategy.downloadFileInfo!!.finalApkPath
            val file = File(apkStr)
            if (!file.exists() || file.length() != updateInfo.downloadFileLength) {
                throw IllegalArgumentException(
                    "install verify file error, " + "file: ${file.absolutePath}, exits: ${file.exists()}, except length ${updateInfo.downloadFileLength} but ${file.length()}"
                )
            }
            LogHelper.i("new android install way")
            val intent = Intent(Intent.ACTION_VIEW)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // The authority must match a `FileProvider` declared with this suffix. Otherwise
            // `getUriForFile` throws `IllegalArgumentException`, which the catch handles.
            val contentUri = FileProvider.getUriForFile(
                context, context.packageName + ".apkprovider", file
            )
            intent.setDataAndType(
                contentUri, "application/vnd.android.package-archive"
            )
            context.startActivity(intent)
        } catch (e: Exception) {
            // 捕获异常，记录异常状态
            LogHelper.e("install exception: ${stackTraceToString(e)}")
            LogHelper.i("status change from $status to 2200")

            EventLogManager.track(
                "update_leave_install", hashMapOf(
                    "update_type" to strategy.getUpdateTypeName(),
                    "state" to status,
                    "msg" to stackTraceToString(e)
                )
            )

            // Only the stored row is set to `INTERNAL_ERROR`. The in-memory status stays
            // `DOWNLOAD_COMPLETE`, so a later `install` call passes the status check again.
            workScope.launch {
                try {
                    taskDao.updateStatusByTaskId(taskId, TaskStatus.INTERNAL_ERROR)
                } catch (e: Exception) {
                    LogHelper.e("update database exception: ${stackTraceToString(e)}")
                }
            }
        }

        // 0 is returned whether or not the installer started.
        return 0
    }

    /**
     * 在后台启动更新任务
     * @param context 传给更新策略的上下文
     */
    fun work(context: Context) {
        // Everything, including the database and file checks in `tryResumeTask`, runs on the IO
        // scope, and `work` returns immediately.
        workScope.launch {
            try {
                // 任务在正式进入work之前需要先获取本地数据库
                var downloadInsertRecord = tryResumeTask()
                val hasResumeTask = downloadInsertRecord.isNotEmpty()
                // A new row has downloadId 0 and the current status (`TASK_CREATING` on a first
                // call), with the apk path built as downloadPath/fileName.
                if (!hasResumeTask) {
                    taskDao.insert(
                        GameUpdateTaskEntity(
                            taskId,
                            updateInfo.appCode,
                            0,
                            updateInfo.localVersion,
                            updateInfo.localApkPath,
                            updateInfo.targetVersion,
                            status,
                            updateInfo.updateType,
                            strategy.downloadFileInfo?.md5 ?: "",
                            strategy.downloadFileInfo?.run { this.downloadPath + "/" + this.fileName }
                                ?: "" // 下载apk路径
                        )
                    )
                }
                // `totalLength` falls back to 0 when the strategy has no download file info.
                downloadProgressInfo.totalLength =
                    strategy.downloadFileInfo?.downloadLength ?: 0 // 更新包时更新总大小

                // 创建任务打点
                EventLogManager.track(
                    "update_create_task", hashMapOf(
                        "update_type" to strategy.getUpdateTypeName(), "state" to 0, "msg" to ""
                    )
                )

                // A reused complete package skips the strategy, so no callbacks will arrive.
                // Otherwise the listener is registered before `update` so that callbacks raised
                // during `update` reach this task.
                if (status == TaskStatus.DOWNLOAD_COMPLETE) {
                    // 已经下载过安装包了，不需要进入后续流程
                    downloadProgressInfo.downloadedLength = downloadProgressInfo.totalLength
                    progress = 100
                } else {
                    // 设置回调，将异步的回调再回调给外层
                    strategy.setProgressListener(this@GameUpdateTask)
                    // 开启任务
                    strategy.update(context)
                }
            } catch (ex: Exception) {
                // 流程总异常抛出时，更新异常状态
                LogHelper.e("update task exception: ${stackTraceToString(ex)}")
                // Any failure in the flow, including database errors inside `tryResumeTask`, ends
                // here as `INTERNAL_ERROR`.
                status = TaskStatus.INTERNAL_ERROR
                try {
                    taskDao.updateStatusByTaskId(taskId, status)
                } catch (e: Exception) {
                    // A full or failing disk also breaks the status write, so `status` becomes
                    // `DOWNLOAD_STORAGE_LESS` instead. Other errors are rethrown out of the
                    // coroutine and skip the tracking below.
                    if (e is SQLiteFullException || e is SQLiteDiskIOException) {
                        LogHelper.e("update database exception: ${stackTraceToString(e)}")
                        status = TaskStatus.DOWNLOAD_STORAGE_LESS
                    } else {
                        throw e
                    }
                }
                EventLogManager.track(
                    "update_create_task", hashMapOf(
                        "update_type" to strategy.getUpdateTypeName(),
                        "state" to status,
                        "msg" to stackTraceToString(ex)
                    )
                )
            }
        }
    }

    /**
     * @return 已下载长度
     */
    fun queryDownloadedLength(): Long {
        // Updated by `onProgress`, and set to the total on completion or merge.
        return downloadProgressInfo.downloadedLength
    }

    /**
     * @return 下载速率
     *          -1115 当前不处于下载状态
     */
    fun queryDownloadSpeed(): Long {
        // Outside the two downloading states, the status error code is returned in the same `Long`
        // that carries a real speed.
        if (status != TaskStatus.DOWNLOADING_NO_MOBILE && status != TaskStatus.DOWNLOADING_WITH_MOBILE) {
            return ApiCode.QUERY_DOWNLOAD_SPEED_STATUS_INVALID.toLong()
        }
        return downloadProgressInfo.downloadSpeed
    }

    /**
     * 查询需求下载的总长度
     */
    fun queryTotalDownloadLength(): Long {
        return downloadProgressInfo.totalLength
    }

    /**
     * 返回当前任务状态码
     */
    fun getState(): Int {
        return status
    }

    /**
     * 下载任务错误回调，将错误码转换为任务状态
     * @param code 错误码
     * @param msg 错误信息，为空时使用任务信息打点
     */
    override fun onError(code: Int, msg: String?) {
        // `lastStatus` lets the rest of the method act only on real transitions, so a repeated
        // error code is neither tracked nor written again.
        val lastStatus = status
        when (code) {
            // Codes 202 to 209 are mapped case by case; for example, 204 becomes
            // `DOWNLOAD_STORAGE_LESS`, and 202 and 203 share `FILE_WRITE_ERROR`.
            202, 203 -> {
                status = TaskStatus.FILE_WRITE_ERROR
            }

            204 -> {
                status = TaskStatus.DOWNLOAD_STORAGE_LESS
            }

            205 -> {
                status = TaskStatus.DOWNLOAD_URL_INVALID
            }

            206 -> {
                status = TaskStatus.DOWNLOAD_NET_ERROR
            }

            207 -> {
                status = TaskStatus.DOWNLOAD_NET_TIMEOUT
            }

            208 -> {
                status = TaskStatus.INTEGRITY_VERIFICATION_FAILED
            }

            209 -> {
                status = TaskStatus.CREATE_ERROR
            }

            // The manager is notified even when the status was already `JUMP_THIRD_ERROR`, because
            // this runs before the transition check.
            TaskStatus.JUMP_THIRD_ERROR -> {
                status = TaskStatus.JUMP_THIRD_ERROR
                GameUpdateTaskManager.notifyTaskFinish()
            }

            else -> {
                // 大于2200的错误码直接作为状态，其余视为异常
                if (code > TaskStatus.INTERNAL_ERROR) status = code
                else status = TaskStatus.INTERNAL_ERROR
            }
        }
        // Before this point, an unlisted code above `INTERNAL_ERROR` became the status as it is,
        // and any other code, such as 301, became `INTERNAL_ERROR`. On a change the method logs,
        // tracks the event unless the new status is in `localErrors`, and then persists.
        if (status != lastStatus) {
            LogHelper.i("status change from $lastStatus to $status")

            // 本地错误码不打点
            if (!localErrors.contains(status)) {
                // 非本地错误需要打点
                val path = if (status == TaskStatus.INTERNAL_ERROR && code == 301) {
                    // 特殊处理SDK的Path异常问题
                    val path = strategy.downloadFileInfo?.downloadPath ?: ""
                    "download sdk path invalid error 301: path [$path], isExist: ${
                        File(
                            path
                        ).exists()
                    },canRead: ${File(path).canRead()},canWrite: ${File(path).canWrite()}"
                } else {
                    null
                }
                // The message prefers the caller's `msg`, then the 301 path diagnostics (path,
                // existence, read and write access), then the strategy's task info.
                EventLogManager.track(
                    "update_leave_download", hashMapOf(
                        "update_type" to strategy.getUpdateTypeName(),
                        "state" to status,
                        "code" to code,
                        "msg" to (msg ?: path ?: strategy.getTaskInfo())
                    )
                )
            }

            try {
                taskDao.updateStatusByTaskId(taskId, status)

            } catch (e: Exception) {
                // If the write fails for lack of space, only the in-memory status moves to
                // `DOWNLOAD_STORAGE_LESS`. Other database errors propagate out of `onError`.
                if (e is SQLiteFullException || e is SQLiteDiskIOException) {
                    LogHelper.e("update database exception: ${stackTraceToString(e)}")
                    this@GameUpdateTask.status = TaskStatus.DOWNLOAD_STORAGE_LESS
                } else {
                    throw e
                }
            }
        }
    }

    /**
     * 下载任务回调（进度与完成）
     * @param status 回调状态码
     * @param progress 进度
     * @param progressInfo 下载速度和已下载长度，可为空
     */
    override fun onProgress(status: Int, progress: Long, progressInfo: DownloadProgressInfo?) {
        // The parameter `status` shadows the field, so the field is always written as
        // `this.status`.
        val lastStatus = this.status
        // 更新下载速度和已下载长度
        if (progressInfo != null) {
            // Speed and downloaded length are copied whenever info is given, even for codes that
            // leave the status unchanged. `totalLength` is never touched here.
            downloadProgressInfo.downloadSpeed = progressInfo.downloadSpeed
            downloadProgressInfo.downloadedLength = progressInfo.downloadedLength
        }
        when (status) {
            // 101 and 112 are the downloading states with and without mobile data, and they are
            // the only codes that take the reported progress.
            101 -> {
                this.status = TaskStatus.DOWNLOADING_WITH_MOBILE
                this.progress = progress
            }

            102 -> {
                this.status = TaskStatus.DOWNLOAD_PAUSE_WITH_MOBILE
                // The leave event fires once on entry into a pause state, not on each repeated
                // pause report.
                if (TaskStatus.DOWNLOAD_PAUSE_WITH_MOBILE != lastStatus) {
                    //也需要手动打点 离开下载页
                    EventLogManager.track(
                        "update_leave_download", hashMapOf(
                            "update_type" to strategy.getUpdateTypeName(), "state" to this.status
                        )
                    )
                }
            }

            112 -> {
                this.status = TaskStatus.DOWNLOADING_NO_MOBILE
                this.progress = progress
            }

            113 -> {
                this.status = TaskStatus.DOWNLOAD_PAUSE_NO_MOBILE
                if (TaskStatus.DOWNLOAD_PAUSE_NO_MOBILE != lastStatus) {
                    //也需要手动打点 离开下载页
                    EventLogManager.track(
                        "update_leave_download", hashMapOf(
                            "update_type" to strategy.getUpdateTypeName(), "state" to this.status
                        )
                    )
                }
            }

            TaskStatus.MERGING -> {
                this.status = TaskStatus.MERGING
                // Merge and completion force the downloaded length to the total and progress to
                // 100, overriding any info just copied.
                downloadProgressInfo.downloadedLength = downloadProgressInfo.totalLength
                this.progress = 100
            }

            TaskStatus.DOWNLOAD_COMPLETE -> {
                this.status = TaskStatus.DOWNLOAD_COMPLETE
                downloadProgressInfo.downloadedLength = downloadProgressInfo.totalLength
                this.progress = 100
            }

            TaskStatus.TASK_JUMPING -> {
                this.status = TaskStatus.TASK_JUMPING
            }

            TaskStatus.TASK_JUMP_SUCCESS -> {
                this.status = TaskStatus.TASK_JUMP_SUCCESS
                // Jump success ends the task in the manager.
                GameUpdateTaskManager.notifyTaskFinish()
            }

            // Codes 107 to 110 map to the creating, pausing, resuming and canceling states.
            // Unlisted codes keep the current status.
            107 -> {
                this.status = TaskStatus.TASK_CREATING
            }

            108 -> {
                this.status = TaskStatus.TASK_PAUSING
            }

            109 -> {
                this.status = TaskStatus.TASK_RESUMING
            }

            110 -> {
                this.status = TaskStatus.TASK_CANCELING
            }
        }
        if (this.status != lastStatus) {
            LogHelper.i("status change from $lastStatus to ${this.status}")
            // Same persistence rule as `onError`: on a full or failing disk the row keeps its old
            // status, while the in-memory status becomes `DOWNLOAD_STORAGE_LESS`.
            try {
                taskDao.updateStatusByTaskId(taskId, this.status)
            } catch (e: Exception) {
                if (e is SQLiteFullException || e is SQLiteDiskIOException) {
                    LogHelper.e("update database exception: ${stackTraceToString(e)}")
                    this@GameUpdateTask.status = TaskStatus.DOWNLOAD_STORAGE_LESS
                } else {
                    throw e
                }
            }
        }

    }
}
