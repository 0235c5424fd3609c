/*
 * Coordinates at most one game-update task at a time. update reads the "hgUpdateAppCode" manifest
 * metadata, fetches cached update info for it, prepares a per-target-version directory, gets a
 * strategy from UpdateStrategyFactory and stores the resulting GameUpdateTask in runningTask. The
 * control and query methods take the task id that update returned and delegate to runningTask only
 * when the id matches; otherwise they return TASK_NOT_EXIST. The cleanup methods run on an IO
 * coroutine scope, reading task records through taskDao and removing their directories and
 * download-SDK entries. cancel, cancelAndClear and notifyTaskFinish reset runningTask so that a
 * new update can start.
 */
package com.quadavio.gameupdate.core

import android.content.Context
import android.database.sqlite.SQLiteDiskIOException
import android.database.sqlite.SQLiteFullException

import com.quadavio.download.HGDownloadSDK
import com.quadavio.gameupdate.GameUpdateConst.ApiCode
import com.quadavio.gameupdate.GameUpdateConst.TaskStatus
import com.quadavio.gameupdate.GameUpdateConst.UpdateType
import com.quadavio.gameupdate.model.LatestGameUpdateResult
import com.quadavio.gameupdate.repo.DatabaseManager
import com.quadavio.gameupdate.utils.LogHelper
import com.quadavio.gameupdate.utils.PackageUtils
import com.quadavio.gameupdate.utils.stackTraceToString

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

object GameUpdateTaskManager {

    /**
     * While this is non-null, update refuses to start another task and returns HAS_TASK_RUNNING.
     */
    private var runningTask: GameUpdateTask? = null

    /**
     * SupervisorJob keeps a failed cleanup coroutine from cancelling the scope or other launched
     * cleanups; Dispatchers.IO suits their disk and database work.
     */
    private val workScope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    /**
     * Read once, when the object is first accessed.
     */
    private val applicationContext: Context = GameUpdateGlobalContext.application

    internal val taskDao = DatabaseManager.db.updateTaskDao()

    /**
     * The result is either a task id (a millisecond timestamp) or an ApiCode widened to Long, so
     * callers have to compare it against the ApiCode values.
     */
    fun update(context: Context, updateType: Int, useMobileData: Boolean): Long {
        val appCode =
            PackageUtils.getPackageMetadata(applicationContext, applicationContext.packageName, "hgUpdateAppCode")
        // The cache lookup comes before the running-task check, so a missing update info reports
        // NO_UPDATE_INFO_EXIST even while a task is running.
        CacheUpdateInfoManager.getUpdateInfo(appCode) ?: return ApiCode.NO_UPDATE_INFO_EXIST.toLong()

        if (runningTask != null) {
            LogHelper.i("appCode $appCode has running task")
            return ApiCode.HAS_TASK_RUNNING.toLong()
        }
        // Repeats the earlier lookup; the `!!` relies on the cache still holding the entry.
        val updateInfo = CacheUpdateInfoManager.getUpdateInfo(appCode)!!

        // Per-version folder: a downloadPath of "/d" and a targetVersion of "2.0" give "/d/2.0",
        // which is the same folder the factory gives to DownloadFileInfo.
        val dir = File(GameUpdateGlobalContext.downloadPath + "/" + updateInfo.targetVersion)
        // An existing directory is reused; the call fails only when the directory is absent and
        // mkdirs returns false.
        if (!dir.exists() && !dir.mkdirs()) {
            LogHelper.d("${dir.absolutePath} create fail")

            return ApiCode.INVALID_DOWNLOAD_PATH.toLong()
        }
        // The id goes as a String to the strategy, the task and the event log, and as a Long to
        // callers; checkTaskExist compares the String forms.
        val taskId = System.currentTimeMillis()
        // A null strategy covers an unknown type, an empty download URL, or a jump type that does
        // not match the recorded type.
        val updateStrategy = UpdateStrategyFactory.createUpdateStrategy(updateType, taskId.toString(),
            updateInfo, useMobileData)
            ?: return ApiCode.INVALID_UPDATE_TYPE.toLong()

        // Set after the strategy is built, so the factory's jump-type check compared against the
        // value updateType had before this call.
        updateInfo.updateType = updateType
        runningTask = GameUpdateTask(taskId.toString(), updateInfo, updateStrategy)
        EventLogManager.initUpdateTask(taskId.toString(), updateInfo)
        // Work starts only after runningTask and the event log are set up.
        runningTask!!.work(context)
        return taskId
    }

    /**
     * Two specific SDK codes become DATA_PROCESS_ERROR, and every other code is passed through
     * unchanged.
     */
    fun setNotificationTitle(titleConfig: String): Int {
        val code = HGDownloadSDK.getInstance().setNotificationTitle(titleConfig)
        return if (code == -109 || code == -108) {
            ApiCode.DATA_PROCESS_ERROR
        } else {
            code
        }
    }

    /**
     * Synchronized on the object; like the other control methods, it checks the id and then
     * delegates.
     */
    @Synchronized
    fun resume(taskId: Long): Int {
        if (!checkTaskExist(taskId)) {
            return ApiCode.TASK_NOT_EXIST
        }
        return runningTask!!.resumeTask()
    }

    @Synchronized
    fun pause(taskId: Long): Int {
        if (!checkTaskExist(taskId)) {
            return ApiCode.TASK_NOT_EXIST
        }
        return runningTask!!.pauseTask()
    }

    @Synchronized
    fun queryTaskState(taskId: Long): Int {
        if (!checkTaskExist(taskId)) {
            return ApiCode.TASK_NOT_EXIST
        }
        return runningTask!!.getState()
    }

    @Synchronized
    fun cancel(taskId: Long): Int {
        if (!checkTaskExist(taskId)) {
            return ApiCode.TASK_NOT_EXIST
        }
        // Passes false where cancelAndClear passes true; runningTask is cleared whatever code the
        // task returns.
        val code = runningTask!!.cancelTask(false)
        runningTask = null
        return code
    }

    @Synchronized
    fun cancelAndClear(taskId: Long): Int {
        if (!checkTaskExist(taskId)) {
            return ApiCode.TASK_NOT_EXIST
        }
        val code = runningTask!!.cancelTask(true)
        runningTask = null
        return code
    }

    /**
     * Returns at once. The coroutine finds records that are outdated against the installed package
     * version, deletes their version folder, clears any registered download and removes the
     * record.
     */
    fun clearOutdatedTaskAndFile() {
        workScope.launch {
            val packageName = GameUpdateGlobalContext.application.packageName
            val packageVersion = PackageUtils.getPackageVersion(GameUpdateGlobalContext.application, packageName)

            try {
                taskDao.queryOutDatedTask(packageVersion).forEach {
                    val dir = File(GameUpdateGlobalContext.downloadPath + "/" + it.targetVersion)
                    if (dir.exists()) {
                        dir.deleteRecursively()
                        LogHelper.d("clear outdated direct ${dir.absolutePath}")
                    }
                    // A positive downloadId marks a record that has an SDK download to clear.
                    if (it.downloadId > 0) {
                        HGDownloadSDK.getInstance().cancelAndClear(it.downloadId)
                    }
                    LogHelper.d("clear outdated task ${it.taskId}")
                    taskDao.deleteTaskRecord(it.taskId)
                }

                // 清理合包文件
                taskDao.queryTaskByStatus(TaskStatus.MERGING).forEach {
                    // The merged file is downloadPath/targetVersion/<taskId>_patch.apk, for
                    // example ".../2.0/1700_patch.apk". Only the file is deleted; the MERGING
                    // records stay in the database.
                    File("${GameUpdateGlobalContext.downloadPath}/${it.targetVersion}/${it.taskId}${UpdateStrategyFactory.PATCHED_APK_SUFFIX}")
                        .apply {
                            if (exists()) {
                                LogHelper.d("clear outdated merge apk: $name")
                                delete()
                            }
                        }
                }

            } catch (e: SQLiteFullException) {
                // Only SQLite full and disk I/O errors are caught here; any other exception ends
                // this coroutine without affecting the supervised scope.
                LogHelper.e("clearOutdatedTaskAndFile exception: ${e.stackTraceToString()}")
            } catch (e: SQLiteDiskIOException) {
                LogHelper.e("clearOutdatedTaskAndFile exception: ${e.stackTraceToString()}")
            }
        }
    }

    /**
     * Returns 0 straight away, before any cancelling or deleting has happened.
     */
    fun clearAllTask(): Int {
        workScope.launch {
            taskDao.queryAllTask().let { list ->
                LogHelper.d("clear all ${list.size} tasks")
                list.forEach {
                    // The running task goes through the synchronized cancelAndClear. For other
                    // records, only the SDK download is cleared.
                    if (checkTaskExist(it.taskId.toLong())) {
                        cancelAndClear(it.taskId.toLong())
                    } else {
                        if (it.downloadId > 0) {
                            HGDownloadSDK.getInstance().cancelAndClear(it.downloadId)
                        }
                    }
                }
            }
            // Cancels a running task that may have no stored record.
            runningTask?.run {
                cancelAndClear(taskId.toLong())
            }
            // The records are cleared first, then the whole download root, including every version
            // folder.
            taskDao.clearAll()
            File(GameUpdateGlobalContext.downloadPath).deleteRecursively()
        }
        return 0
    }

    @Synchronized
    fun install(taskId: Long): Int {
        if (!checkTaskExist(taskId)) {
            return ApiCode.TASK_NOT_EXIST
        }
        return runningTask!!.install()
    }

    /**
     * Unlike cancelAndClear, this does no id check; it passes true to cancelTask for whatever task
     * is running.
     */
    @Synchronized
    fun notifyTaskFinish() {
        runningTask?.cancelTask(true)
        runningTask = null
    }

    @Synchronized
    fun enableMobileData(taskId: Long): Int {
        if (!checkTaskExist(taskId)) {
            return ApiCode.TASK_NOT_EXIST
        }

        return runningTask!!.enableMobileData()
    }

    fun queryLatestGameUpdateInfo(callback: (result: LatestGameUpdateResult) -> Unit) {
        CacheUpdateInfoManager.updateUpdateInfo(callback)
    }

    /**
     * Returns either a byte length or an ApiCode widened to Long, and does not depend on
     * runningTask.
     */
    fun queryEstimatedDownloadLength(updateType: Int): Long {
        val packageName = applicationContext.packageName
        val appCode =
            PackageUtils.getPackageMetadata(applicationContext, packageName, "hgUpdateAppCode")
        CacheUpdateInfoManager.getUpdateInfo(appCode) ?: return ApiCode.NO_UPDATE_INFO_EXIST.toLong()
        val updateInfo = CacheUpdateInfoManager.getUpdateInfo(appCode)!!

        // A numeric comparison of the type constants: a requested type above the recorded
        // updateType is rejected before the when.
        if (updateInfo.updateType < updateType) {
            return ApiCode.INVALID_UPDATE_TYPE.toLong()
        }
        return when (updateType) {
            UpdateType.FULL_PACKAGE_UPDATE -> updateInfo.estimatedDownloadFileLength
            UpdateType.PATCH_PACKAGE_UPDATE -> updateInfo.estimatedDownloadPatchLength
            else -> ApiCode.INVALID_UPDATE_TYPE.toLong()
        }
    }

    @Synchronized
    fun queryDownloadedLength(taskId: Long): Long {
        if (!checkTaskExist(taskId)) {
            return ApiCode.TASK_NOT_EXIST.toLong()
        }

        return runningTask!!.queryDownloadedLength()
    }

    @Synchronized
    fun queryTotalDownloadLength(taskId: Long): Long {
        if (!checkTaskExist(taskId)) {
            return ApiCode.TASK_NOT_EXIST.toLong()
        }

        return runningTask!!.queryTotalDownloadLength()
    }

    @Synchronized
    fun queryDownloadSpeed(taskId: Long): Long {
        if (!checkTaskExist(taskId)) {
            return ApiCode.TASK_NOT_EXIST.toLong()
        }

        return runningTask!!.queryDownloadSpeed()
    }


    /**
     * A null runningTask gives null, which never equals the String, so the result is false. The
     * ids match because both come from Long.toString.
     */
    private fun checkTaskExist(taskId: Long): Boolean {
        if (runningTask?.taskId != taskId.toString()) {
            return false
        }
        return true
    }


}
