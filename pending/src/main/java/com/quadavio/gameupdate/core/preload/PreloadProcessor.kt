/*
 * Applies a downloaded preload package to the game's resource files on a background IO coroutine.
 * startApplyPreload launches startApplyPreloadInternal, which first checks the task record and the
 * zip parts and opens the first zip part. PreloadIndexParser then writes the detail tasks to the
 * database, files under the target directories that are not whitelisted are deleted, and each
 * pending task runs as a move, keep or merge. Each task extracts its entry into the workspace,
 * decrypts it with the package password and a per-entry IV, patches or moves it into place,
 * verifies it and saves its result row. Progress and outcome go to the listener and the event log
 * through callbackProgressAndTrack; stop cancels the scope, and finish also wipes the task rows
 * and the cache directory.
 */
package com.quadavio.gameupdate.core.preload

import android.system.ErrnoException
import android.system.OsConstants
import com.github.zenrono.HPatch
import com.google.gson.Gson
import com.quadavio.gameupdate.core.CacheUpdateInfoManager
import com.quadavio.gameupdate.core.EventLogManager
import com.quadavio.gameupdate.core.GameUpdateGlobalContext
import com.quadavio.gameupdate.core.RemoteConfigManager
import com.quadavio.gameupdate.core.UpdateStrategyFactory
import com.quadavio.gameupdate.core.UpdateTaskProgressListener
import com.quadavio.gameupdate.model.ServerPreloadInfo
import com.quadavio.gameupdate.repo.DatabaseManager
import com.quadavio.gameupdate.repo.PreloadDetailTaskEntity
import com.quadavio.gameupdate.utils.DecodeUtils
import com.quadavio.gameupdate.utils.FileUtils
import com.quadavio.gameupdate.utils.FormatUtils
import com.quadavio.gameupdate.utils.LogHelper
import com.quadavio.gameupdate.utils.PackageUtils
import java.io.File
import java.util.concurrent.CancellationException
import kotlin.math.roundToLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import net.lingala.zip4j.ZipFile

/**
 * 预下载任务，处理预下载的所有操作，包括zip包文件的解压、任务数据库创建、任务执行、校验、写入资源文件、清理临时文件等
 */
class PreloadProcessor(
    private val taskId: String,
    private val progressListener: UpdateTaskProgressListener
) {
    /**
     * taskDao supplies the task record for taskId; detailDao holds one row per file task, and the
     * execute methods write result 1 on success and 2 on failure.
     */
    private val taskDao = DatabaseManager.db.updateTaskDao()
    private val detailDao = DatabaseManager.db.preloadDetailTaskDao()

    /**
     * All work runs on this scope. SupervisorJob keeps one failed child from cancelling the
     * others, while stop() cancels the whole scope, after which its job completes and the finish()
     * cleanup can fire.
     */
    private val workScope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    /**
     * checkApplyPreloadReady sets these from the record's targetVersion. Extraction and decryption
     * write into workSpaceDir, and finish() deletes cacheDir.
     */
    private var cacheDir = ""
    private var zipDir = ""
    private var workSpaceDir = ""
    private var zipHeaderFilePath = ""
    /**
     * password and parser are lateinit. checkApplyPreloadReady sets password and
     * startApplyPreloadInternal sets parser, and the run returns early when either step fails, so
     * no task reads them unset.
     */
    private lateinit var password: String
    /**
     * Opened on the first zip part in sorted order and shared by the parser and every extraction;
     * only releaseZipFile closes it, when the launched coroutine ends.
     */
    private var zipFile: ZipFile? = null
    private lateinit var parser: PreloadIndexParser

    // 任务统计
    private var handledTaskCount = 0
    /**
     * pendingTaskCount holds the total from countTask, not only the unfinished rows.
     * handledTaskCount starts at that total minus the pending list size, and the two together
     * drive the 0 to 10000 progress value.
     */
    private var pendingTaskCount = 0
    /**
     * The execute methods increment successTaskCount and failedTaskCount, and executeTask logs
     * them once at the end.
     */
    private var successTaskCount = 0
    private var failedTaskCount = 0

    /**
     * Set when the coroutine starts; every update_leave_use event reports the time elapsed since
     * then as use_time.
     */
    private var startTime = 0L

    // for debug
    private var debugExtractCost = 0L
    /**
     * These are summed only when LogHelper.isDebug(). Each timer adds its interval in a finally
     * block, so steps that fail are still counted, and resetDebugCostStats zeroes them before the
     * tasks run.
     */
    private var debugDecryptCost = 0L
    private var debugHpatchCost = 0L
    private var debugCheckCost = 0L

    /**
     * Only states 2117, 2118, 2211 and 2212 are handled; any other state does nothing. 2117
     * forwards progress, 2118 forwards progress and tracks an event, and 2211 and 2212 report an
     * error and track an event. The tracked fail_count counts detail rows with result 2, which is
     * the value every failure path writes.
     */
    private fun callbackProgressAndTrack(state: Int, msg: String, progress: Long) {
        when (state) {
            2117 -> {
                progressListener.onProgress(state, progress)
            }

            2118 -> {
                progressListener.onProgress(state, progress)
                // 统计
                val failCount = detailDao.countTaskByResult(2)
                EventLogManager.track(
                    "update_leave_use", hashMapOf(
                        "state" to state, "msg" to msg,
                        "code" to 0, "use_time" to System.currentTimeMillis() - startTime,
                        "fail_count" to failCount
                    )
                )
            }

            2211,
            2212 -> {
                progressListener.onError(state, msg)
                // 统计
                val failCount = detailDao.countTaskByResult(2)
                EventLogManager.track(
                    "update_leave_use", hashMapOf(
                        "state" to state, "msg" to msg,
                        "code" to 0, "use_time" to System.currentTimeMillis() - startTime,
                        "fail_count" to failCount
                    )
                )
            }
        }
    }

    // region 第一步：检查文件完整性
    private fun checkApplyPreloadReady(): Boolean {
        LogHelper.i("[applyPreload] ==============2.检查文件完整性==============")
        // Each failed check below reports 2212 with its message and returns false, so
        // startApplyPreloadInternal stops before parsing or running any task.
        val recordEntity = taskDao.queryRecordByTaskId(taskId)
        if (recordEntity == null) {
            val errorMsg = "apply preload task $taskId has no record"
            LogHelper.e(errorMsg)
            callbackProgressAndTrack(2212, errorMsg, 0)
            return false
        }
        // A JSON parse failure is handled the same way as missing info and is not thrown.
        val preloadInfo = try {
            Gson().fromJson(recordEntity.preloadDownloadInfo, ServerPreloadInfo::class.java)
        } catch (e: Exception) {
            null
        }

        if (preloadInfo == null) {
            val errorMsg = "apply preload task $taskId has no preload info"
            LogHelper.e(errorMsg)
            callbackProgressAndTrack(2212, errorMsg, 0)
            return false
        }
        // 本地apk版本需与目标资源版本一致
        val localApkVersion = PackageUtils.getPackageVersion(
            GameUpdateGlobalContext.application, GameUpdateGlobalContext.application.packageName
        )
        val resGameVersion = recordEntity.targetVersion
        // Any non-zero comparison result aborts the run with 2212.
        if (PackageUtils.compareMainVersion(localApkVersion, resGameVersion) != 0) {
            val errorMsg =
                "apply preload version error: localApkVersion: $localApkVersion, resGameVersion: $resGameVersion"
            LogHelper.e(errorMsg)
            callbackProgressAndTrack(2212, errorMsg, 0)
            return false
        }

        // These are assigned only after the record, preload info and version checks pass. zipDir
        // is scanned below, and workSpaceDir receives every extracted and decrypted temp file.
        cacheDir = UpdateStrategyFactory.getPreloadCacheDir(recordEntity.targetVersion)
        zipDir = UpdateStrategyFactory.getPreloadZipCacheDir(recordEntity.targetVersion)
        workSpaceDir = UpdateStrategyFactory.getPreloadWorkSpace(recordEntity.targetVersion)

        // 检查zip文件列表的完整性
        val zipFileListInDir = FileUtils.getAllFileAbsolutePaths(zipDir)
        // Each expected path joins zipDir with the file name taken from a download URL, so it can
        // be compared with the absolute paths listed from the directory.
        val downloadFileList = preloadInfo.downloadInfoList.map {
            "${zipDir}/${FormatUtils.getFileNameWithSuffixFromUrl(it.downloadUrl)}"
        }
        // 此处是设备上所有的zip文件，删除不在下载列表中的文件
        zipFileListInDir.filter { it !in downloadFileList }.forEach {
            LogHelper.d("delete unknown useless file: $it")
            File(it).delete()
        }

        // The run aborts if any expected part is missing. With an empty download list the check
        // passes, but every file was just deleted as unknown, so the empty-listing case below ends
        // the run.
        if (!zipFileListInDir.containsAll(downloadFileList)) {
            val errorMsg = "apply preload zip file list not complete"
            LogHelper.e(errorMsg)
            callbackProgressAndTrack(2212, errorMsg, 0)
            return false
        }

        // 取排序后的第一个zip包
        zipHeaderFilePath = FileUtils.getAllFileAbsolutePaths(zipDir).sorted().firstOrNull() ?: run {
            val errorMsg = "apply preload zip file list is empty"
            LogHelper.e(errorMsg)
            callbackProgressAndTrack(2212, errorMsg, 0)
            return false
        }
        LogHelper.d("zipHeaderFilePath: $zipHeaderFilePath")

        try {
            // The password comes from the cached update info for the record's appCode. A missing
            // password is thrown as IllegalArgumentException so that it shares the catch below
            // with a ZipFile construction failure; both report 2212 with the stack trace.
            val password = CacheUpdateInfoManager.getUpdateInfo(recordEntity.appCode)?.serverPreloadInfo?.password
                ?: throw IllegalArgumentException("no password")
            this.password = password
            zipFile = ZipFile(zipHeaderFilePath)
            return true
        } catch (e: Exception) {
            callbackProgressAndTrack(2212, e.stackTraceToString(), 0)
            LogHelper.e("create zip file exception: ${e.stackTraceToString()}")
            return false
        }
    }
    // endregion

    // region 第四步：清理无用文件
    private var pendingCleanDirs = listOf<String>()

    /**
     * 删除待清理目录下所有不在白名单中的文件
     */
    private suspend fun clearUselessFile() {
        LogHelper.i("[applyPreload] ==============4.清理无用文件==============")
        // 1.获取需要清理的文件目录列表
        pendingCleanDirs = detailDao.queryTargetFileDirList()
        // 2.获取文件路径白名单列表，一些文件保留防止被删掉
        val whiteList = detailDao.queryFilePathWhiteList()
        val whiteListSet = whiteList.toSet()
        // 3.遍历目录列表，获取所有文件路径与白名单对比
        val pendingCleanFileList = mutableListOf<String>()
        // ensureActive between directories and between deletions lets stop() interrupt a long
        // scan; files deleted before the cancellation stay deleted.
        pendingCleanDirs.forEach { dir ->
            currentCoroutineContext().ensureActive()
            pendingCleanFileList.addAll(FileUtils.getAllFileAbsolutePaths(dir))
        }
        // Whitelist membership is an exact string match against the listed paths. With an empty
        // whitelist, every file found under the directories is deleted.
        pendingCleanFileList.filter { it !in whiteListSet }.forEach {
            currentCoroutineContext().ensureActive()
            LogHelper.d("useless file: $it")
            File(it).delete()
        }
    }
    // endregion

    // region 第五步：依次执行任务
    private suspend fun extractAndDecryptFile(filePathInZip: String, newFileName: String) {
        val encryptedFileName = "$newFileName.enc"

        val encryptedFilePath = "$workSpaceDir/$encryptedFileName"
        val decryptedFilePath = "$workSpaceDir/$newFileName"
        val isDebug = LogHelper.isDebug()

        // 1.解压文件
        zipFile?.let {
            val start = if (isDebug) {
                System.currentTimeMillis()
            } else 0L
            try {
                FileUtils.extractFileCancellable(it, filePathInZip, workSpaceDir, encryptedFileName)
            } finally {
                if (isDebug) {
                    debugExtractCost += System.currentTimeMillis() - start
                }
            }
        }

        // 2.解密文件
        val decryptStart = if (isDebug) {
            System.currentTimeMillis()
        } else 0L
        try {
            val iv = parser.getEncryptionIv(filePathInZip)
            FileUtils.decryptAes256CbcFileCancellable(File(encryptedFilePath), File(decryptedFilePath), password, iv)
        } finally {
            if (isDebug) {
                debugDecryptCost += System.currentTimeMillis() - decryptStart
            }
        }
        // 删除加密文件
        File(encryptedFilePath).delete()
    }

    /**
     * 按目标路径类型（jar内文件或普通文件）校验目标文件
     *
     * @return 校验结果与说明
     */
    private suspend fun checkTargetFile(taskInfo: PreloadDetailTaskEntity): Pair<Boolean, String> {
        LogHelper.d("checkTargetFile start")

        val isDebug = LogHelper.isDebug()

        val debug_check_start = if (isDebug) {
            System.currentTimeMillis()
        } else 0L

        // The form of the target path picks the checker: jar URIs are read through the FileUtils
        // jar helpers, and any other path as a plain File. The debug timer covers both branches.
        try {
            if (FileUtils.isJarFileUri(taskInfo.targetFilePath)) {
                return checkTargetJarFile(taskInfo)
            }
            return checkTargetNormalFile(taskInfo)
        } finally {
            if (isDebug) {
                debugCheckCost += System.currentTimeMillis() - debug_check_start
            }
        }
    }

    /**
     * checkType 0 needs only existence, 1 compares the entry length with targetFileSize, and 2
     * compares the MD5 with targetFileMd5, ignoring case; any other type returns (false, ""). The
     * reason string is filled whether or not the comparison passes, and only executeMoveTask reads
     * it, on failure.
     */
    private suspend fun checkTargetJarFile(taskInfo: PreloadDetailTaskEntity): Pair<Boolean, String> {
        var result = false
        var reason = ""
        when (taskInfo.checkType) {
            0 -> {
                // 检查文件是否存在
                result = FileUtils.isJarFileExists(taskInfo.targetFilePath)
                if (!result) reason = "not exists"
            }

            1 -> {
                // 检查文件长度
                if (FileUtils.isJarFileExists(taskInfo.targetFilePath)) {
                    val fileLength = FileUtils.getJarFileLength(taskInfo.targetFilePath)
                    result = fileLength == taskInfo.targetFileSize
                    reason = "expect length ${taskInfo.targetFileSize} but $fileLength"
                } else {
                    reason = "not exists"
                }
            }

            2 -> {
                // 检查文件md5
                if (FileUtils.isJarFileExists(taskInfo.targetFilePath)) {
                    val md5 = DecodeUtils.getJarFileMd5Cancellable(taskInfo.targetFilePath)
                    result = md5.equals(taskInfo.targetFileMd5, ignoreCase = true)
                    reason = "expect md5 ${taskInfo.targetFileMd5} but $md5"
                } else {
                    reason = "not exists"
                }
            }
        }
        return result to reason
    }

    /**
     * Same rules as checkTargetJarFile, applied with java.io.File. For example, checkType 1 with
     * targetFileSize 2048 and a 2000-byte file returns false with "expect length 2048 but 2000".
     */
    private suspend fun checkTargetNormalFile(taskInfo: PreloadDetailTaskEntity): Pair<Boolean, String> {
        var result = false
        var reason = ""
        when (taskInfo.checkType) {
            0 -> {
                // 检查文件是否存在
                result = File(taskInfo.targetFilePath).exists()
                if (!result) reason = "not exists"
            }

            1 -> {
                // 检查文件长度
                if (File(taskInfo.targetFilePath).exists()) {
                    val fileLength = File(taskInfo.targetFilePath).length()
                    result = fileLength == taskInfo.targetFileSize
                    reason = "expect length ${taskInfo.targetFileSize} but $fileLength"
                } else {
                    reason = "not exists"
                }
            }

            2 -> {
                // 检查文件md5
                if (File(taskInfo.targetFilePath).exists()) {
                    val md5 = DecodeUtils.getFileMd5Cancellable(taskInfo.targetFilePath)
                    result = md5.equals(taskInfo.targetFileMd5, ignoreCase = true)
                    reason = "expect md5 ${taskInfo.targetFileMd5} but $md5"
                } else {
                    reason = "not exists"
                }
            }
        }
        return result to reason
    }

    /**
     * base文件不再被任务使用，且位于待清理目录下时视为无用
     */
    private fun isBaseFileUseless(baseFilePath: String): Boolean {
        // 不再有任务使用该文件
        if (detailDao.queryBaseFileUseCount(baseFilePath) != 0) {
            return false
        }
        // 清理列表中包含该文件
        if (!pendingCleanDirs.any { FileUtils.isFileUnderDir(it, baseFilePath) }) {
            return false
        }
        // Both conditions must hold: a non-zero use count, or a path outside every pending clean
        // directory, keeps the file. executeMergeTask asks only after a merge has passed
        // verification, and never for jar base files.
        return true
    }

    /**
     * 执行合并任务：校验base文件md5，解压解密patch文件，hpatch合并，检查目标文件完整性，保存任务状态，删除不再使用的base文件
     *
     * @return 是否继续执行后续任务，false 表示空间不足
     */
    private suspend fun executeMergeTask(taskInfo: PreloadDetailTaskEntity): Boolean {
        // Returns true to go on to the next task and false only in the no-space cases (hpatch flag
        // 24 or ENOSPC), which make executeTask stop with 2211. On those paths no result is
        // written for the task.
        val decryptedFilePath = "$workSpaceDir/patch.temp"
        val targetFilePath = taskInfo.targetFilePath
        try {
            // 1.准备环境
            if (taskInfo.baseFilePath.isEmpty()) {
                // An empty base path fails the task without a tracked event, unlike the other
                // failure paths.
                LogHelper.i("no base file path: ${taskInfo.targetFilePath}")
                failedTaskCount++
                detailDao.setResultByTaskId(taskInfo.id, 2)
                return true
            }

            // jar内的base文件需要远程配置支持
            val isJarBaseFile = FileUtils.isJarFileUri(taskInfo.baseFilePath)
            // A jar base file also needs the remote switch; when it is off, the task fails and
            // processing continues.
            if (isJarBaseFile && !RemoteConfigManager.isSupportAssetsFile()) {
                val message = "find jar merge task but remote config disable"
                LogHelper.i(message)
                trackTaskFailed(taskInfo.targetFilePath, "check", message)
                failedTaskCount++
                detailDao.setResultByTaskId(taskInfo.id, 2)
                return true
            }

            // 检查旧版本文件md5
            if (taskInfo.baseFileMd5.isNotEmpty()) {
                // The base MD5 is checked only when one was recorded; an empty baseFileMd5 goes
                // straight to extraction.
                LogHelper.d("double check md5: ${taskInfo.baseFilePath}")
                val baseMd5 = if (isJarBaseFile) {
                    DecodeUtils.getJarFileMd5Cancellable(taskInfo.baseFilePath)
                } else {
                    DecodeUtils.getFileMd5Cancellable(taskInfo.baseFilePath)
                }
                currentCoroutineContext().ensureActive()  // 异常向上抛出
                if (!baseMd5.equals(taskInfo.baseFileMd5, ignoreCase = true)) {
                    val message = "double check md5 failed: ${taskInfo.baseFilePath}"
                    LogHelper.e(message)
                    trackTaskFailed(taskInfo.targetFilePath, "check", message)
                    failedTaskCount++
                    detailDao.setResultByTaskId(taskInfo.id, 2)
                    return true
                }
            }

            // 2.解压并解密patch文件
            try {
                // An extraction or decryption failure fails only this task. CancellationException,
                // which is the class kotlinx.coroutines uses on the JVM, is rethrown so stop()
                // still ends the run.
                extractAndDecryptFile(taskInfo.patchFilePath, "patch.temp")
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                LogHelper.e("extract merge task file exception: ${e.stackTraceToString()}")
                trackTaskFailed(taskInfo.targetFilePath, "decompress", e.stackTraceToString())
                failedTaskCount++
                detailDao.setResultByTaskId(taskInfo.id, 2)
                return true
            }

            // 3.hpatch
            currentCoroutineContext().ensureActive()
            // 创建path，但不创建文件，给这个目录创建
            File(targetFilePath).parentFile?.mkdirs()
            // If HPatch throws, this value is never replaced; the finally still records the timing
            // and the exception reaches the outer catch.
            var resultFlag = -99
            LogHelper.d("hpatch start")
            val isDebug = LogHelper.isDebug()
            val debug_hpatch_start = if (isDebug) {
                System.currentTimeMillis()
            } else 0L
            try {
                resultFlag = if (isJarBaseFile) {
                    // Jar base files are read through the application's AssetManager, which is
                    // registered with HPatch before every asset patch.
                    val assets = GameUpdateGlobalContext.application.assets
                    HPatch.initAssetManager(assets)
                    HPatch.patchAsset(taskInfo.baseFilePath, decryptedFilePath, targetFilePath)
                } else {
                    HPatch.patch(taskInfo.baseFilePath, decryptedFilePath, targetFilePath)
                }
            } finally {
                if (isDebug) {
                    debugHpatchCost += System.currentTimeMillis() - debug_hpatch_start
                }
            }
            currentCoroutineContext().ensureActive()

            // Flag 0 leads to verification with the same checkType rules, and only a passing check
            // counts as success.
            if (resultFlag == 0) {
                // 检查文件完整性
                val (checkResult, _) = checkTargetFile(taskInfo)
                currentCoroutineContext().ensureActive()
                if (checkResult) {
                    successTaskCount++
                    detailDao.setResultByTaskId(taskInfo.id, 1)

                    // 清理不再使用的base文件
                    if (!isJarBaseFile && isBaseFileUseless(taskInfo.baseFilePath)) {
                        LogHelper.i("delete useless base file: ${taskInfo.baseFilePath}")
                        File(taskInfo.baseFilePath).delete()
                    }
                } else {
                    LogHelper.e("merge move $targetFilePath failed")
                    failedTaskCount++
                    detailDao.setResultByTaskId(taskInfo.id, 2)
                }
            } else if (resultFlag == 24) {
                // no space
                LogHelper.e("merge $targetFilePath no space")
                // Flag 24 is handled as lack of space: the task gets no result and returning false
                // ends the whole run. Any other non-zero flag fails only this task.
                trackTaskFailed(taskInfo.targetFilePath, "merge", "no space")
                return false
            } else {
                LogHelper.e("merge $targetFilePath error: $resultFlag")
                trackTaskFailed(taskInfo.targetFilePath, "merge", "merge error: $resultFlag")
                failedTaskCount++
                detailDao.setResultByTaskId(taskInfo.id, 2)
            }

        } catch (e: Exception) {
            // Cancellation is logged and then rethrown. An ErrnoException with ENOSPC is handled
            // like flag 24, and anything else fails the task under the default type.
            LogHelper.e("executeMergeTask exception: ${e.stackTraceToString()}")
            if (e is CancellationException) throw e
            if (e is ErrnoException && e.errno == OsConstants.ENOSPC) {
                // 空间不足
                val message = "no space"
                trackTaskFailed(taskInfo.targetFilePath, "merge", message)
                return false
            }
            trackTaskFailed(taskInfo.targetFilePath, "default", e.stackTraceToString())
            failedTaskCount++
            detailDao.setResultByTaskId(taskInfo.id, 2)
        }

        // 删除临时patch文件
        File(decryptedFilePath).delete()

        return true
    }

    /**
     * 执行移动任务：解压解密源文件，移动到目标路径，检查目标文件完整性，保存任务状态
     *
     * @return 是否继续执行后续任务，false 表示空间不足
     */
    private suspend fun executeMoveTask(taskInfo: PreloadDetailTaskEntity): Boolean {
        // Same return contract as executeMergeTask. The target is verified after the move, and a
        // target that fails verification is deleted so no unverified file stays in place.
        val decryptedFilePath = "$workSpaceDir/move.temp"

        try {
            // 1.解压并解密文件
            try {
                extractAndDecryptFile(taskInfo.originFilePath, "move.temp")
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                LogHelper.e("extract move task file exception: ${e.stackTraceToString()}")
                trackTaskFailed(taskInfo.targetFilePath, "decompress", e.stackTraceToString())
                failedTaskCount++
                detailDao.setResultByTaskId(taskInfo.id, 2)
                return true
            }

            // 2.移动
            currentCoroutineContext().ensureActive()
            try {
                // The decrypted temp file is moved onto the target path; a failure other than
                // cancellation fails the task with type move.
                FileUtils.moveFileCancellable(File(decryptedFilePath), File(taskInfo.targetFilePath))
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                LogHelper.e("move file exception: ${e.stackTraceToString()}")
                trackTaskFailed(taskInfo.targetFilePath, "move", "move failed: ${e.stackTraceToString()}")
                failedTaskCount++
                detailDao.setResultByTaskId(taskInfo.id, 2)
                return true
            }

            // 3.校验移动后的文件
            currentCoroutineContext().ensureActive()
            // checkReason is tracked only when verification fails.
            val (checkResult, checkReason) = checkTargetFile(taskInfo)
            currentCoroutineContext().ensureActive()
            if (checkResult) {
                successTaskCount++
                detailDao.setResultByTaskId(taskInfo.id, 1)
            } else {
                LogHelper.e("${taskInfo.targetFilePath} move check failed")
                trackTaskFailed(taskInfo.targetFilePath, "check", checkReason)
                File(taskInfo.targetFilePath).delete()
                failedTaskCount++
                detailDao.setResultByTaskId(taskInfo.id, 2)
            }
        } catch (e: Exception) {
            // 异常向上抛出
            if (e is CancellationException) throw e
            LogHelper.e("executeMoveTask exception: ${e.stackTraceToString()}")
            // ENOSPC ends the run with false, as in executeMergeTask, and is tracked under move.
            if (e is ErrnoException && e.errno == OsConstants.ENOSPC) {
                // 空间不足
                val message = "no space"
                trackTaskFailed(taskInfo.targetFilePath, "move", message)
                return false
            }
            trackTaskFailed(taskInfo.targetFilePath, "default", e.stackTraceToString())
            failedTaskCount++
            detailDao.setResultByTaskId(taskInfo.id, 2)
        }

        // 删除临时文件
        File(decryptedFilePath).delete()
        return true
    }

    /**
     * 执行保留任务，直接保存任务完成状态
     */
    private suspend fun executeKeepTask(taskInfo: PreloadDetailTaskEntity): Boolean {
        // Keep tasks touch no files. The catch handles a failure while saving the result, and a
        // throw from ensureActive is rethrown as cancellation.
        try {
            currentCoroutineContext().ensureActive()
            successTaskCount++
            detailDao.setResultByTaskId(taskInfo.id, 1)
        } catch (e: Exception) {
            // 异常向上抛出
            if (e is CancellationException) throw e
            LogHelper.e("executeKeepTask exception: ${e.stackTraceToString()}")
            trackTaskFailed(taskInfo.targetFilePath, "default", e.stackTraceToString())
            failedTaskCount++
            detailDao.setResultByTaskId(taskInfo.id, 2)
        }
        return true
    }

    /**
     * 任务支持恢复执行
     */
    private suspend fun executeTask() {
        // This runs after clearUselessFile, which fills pendingCleanDirs for isBaseFileUseless.
        LogHelper.i("[applyPreload] ==============5.执行移动合并任务==============")
        resetDebugCostStats()
        // For example, with 10 rows in total and 4 returned as pending, handledTaskCount starts at
        // 6 and the first notification reports 6000.
        pendingTaskCount = detailDao.countTask()
        val pendingTaskList = detailDao.queryPendingTask()
        handledTaskCount = pendingTaskCount - pendingTaskList.size
        notifyApplyProgress()
        for (taskInfo in pendingTaskList) {
            // 检查并尝试响应协程取消
            currentCoroutineContext().ensureActive()

            // Type 0 is a move, 1 a keep and 2 a merge; any other type is failed, and processing
            // continues with true.
            val flag = when (taskInfo.type) {
                0 -> {
                    LogHelper.d("execute move task ${taskInfo.targetFilePath}")
                    executeMoveTask(taskInfo)
                }

                1 -> {
                    LogHelper.d("execute keep task ${taskInfo.targetFilePath}")
                    executeKeepTask(taskInfo)
                }

                2 -> {
                    LogHelper.d("execute merge task ${taskInfo.targetFilePath}")
                    executeMergeTask(taskInfo)
                }

                else -> {
                    LogHelper.e("unknown task type: $taskInfo")
                    failedTaskCount++
                    detailDao.setResultByTaskId(taskInfo.id, 2)
                    true
                }
            }

            // Checked after each task, so a stop() during a task's last step ends the loop before
            // its progress is reported.
            currentCoroutineContext().ensureActive()

            // A false flag ends the loop with 2211 and returns before the summary log and the
            // final 2118, without writing results for the remaining rows.
            if (!flag) {
                // 空间不足，终止执行
                callbackProgressAndTrack(2211, "", 0)
                return
            }
            // 更新进度
            handledTaskCount++
            notifyApplyProgress()
        }

        val debugMsg = if (LogHelper.isDebug()) {
            ("，解压耗时" + debugExtractCost + "ms" +
                    "，解密耗时" + debugDecryptCost + "ms" +
                    "，合并耗时" + debugHpatchCost + "ms" +
                    "，校验耗时" + debugCheckCost + "ms")
        } else ""
        // The skipped count is the number of rows that queryPendingTask did not return at the
        // start.
        LogHelper.i("待执行任务${pendingTaskCount}个，跳过${pendingTaskCount - pendingTaskList.size}个，成功${successTaskCount}个，失败${failedTaskCount}个" + debugMsg)

        // Reached only after every pending task has run; 10000 is the top of the progress range
        // that notifyApplyProgress also uses.
        callbackProgressAndTrack(2118, "", progress = 10000L)
    }

    private fun notifyApplyProgress() {
        // Guards the division; when there are no rows, no progress is reported.
        if (pendingTaskCount <= 0) {
            return
        }
        // Progress is scaled to 0..10000 and rounded, so 3 of 8 handled gives 3750; coerceIn keeps
        // the value in that range.
        val progress = (handledTaskCount * 10000.0 / pendingTaskCount).roundToLong()
            .coerceIn(0, 10000)
        callbackProgressAndTrack(2117, "", progress)
    }
    // endregion

    private fun releaseZipFile() {
        // A close error is only logged, and zipFile is cleared in finally so a later call does
        // nothing.
        try {
            zipFile?.close()
        } catch (e: Exception) {
            LogHelper.e("close zipFile exception: ${e.stackTraceToString()}")
        } finally {
            zipFile = null
        }
    }

    /**
     * The counters are cleared only when LogHelper.isDebug(), the only mode in which they are
     * added to.
     */
    private fun resetDebugCostStats() {
        if (!LogHelper.isDebug()) {
            return
        }
        debugExtractCost = 0L
        debugDecryptCost = 0L
        debugHpatchCost = 0L
        debugCheckCost = 0L
    }

    private suspend fun startApplyPreloadInternal(basePathList: List<String>, desPath: String) {
        // Progress 0 is sent before any check, so the listener sees a start even when the run
        // aborts right after.
        callbackProgressAndTrack(2117, "", 0)
        // 1.检查文件完整性：检查zip包列表完整性
        currentCoroutineContext().ensureActive()
        if (!checkApplyPreloadReady()) return

        // 2.解析索引，创建任务数据库
        currentCoroutineContext().ensureActive()
        // zipFile is non-null here because checkApplyPreloadReady returns true only after opening
        // it. Parse errors other than cancellation report 2212 and end the run.
        var parseSuccess = true
        zipFile?.let {
            try {
                parser = PreloadIndexParser(
                    it, workSpaceDir, basePathList, desPath, password
                )
                parser.parseTaskToDatabase()
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                LogHelper.e("parse preload task exception: ${e.stackTraceToString()}")
                callbackProgressAndTrack(2212, e.stackTraceToString(), 0)
                parseSuccess = false
            }
        }

        currentCoroutineContext().ensureActive()
        if (!parseSuccess) {
            return
        }

        // 3.存在任务时，清理无用文件并依次执行任务
        val lastTask = detailDao.queryLastTask()
        // Tasks run only when the last detail row has a non-empty targetFilePath; otherwise the
        // run ends without a final 2118 callback.
        if (lastTask != null && lastTask.targetFilePath.isNotEmpty()) {
            clearUselessFile()
            executeTask()
        }
    }

    /**
     * 停止任务，清空任务数据并删除缓存目录
     */
    fun finish() {
        // Cancels the work first; once the running work has completed, clears all task rows and
        // deletes the cache directory, which also removes the zip and workspace data.
        stop()
        // If the job has already completed, invokeOnCompletion calls the handler at once on the
        // calling thread; otherwise the handler runs on whichever thread completes the job.
        workScope.coroutineContext.job.invokeOnCompletion {
            detailDao.clearAll()
            File(cacheDir).deleteRecursively()
        }
    }

    /**
     * 在后台应用预下载资源，结束时统一释放 zip 资源
     */
    fun startApplyPreload(basePathList: List<String>, desPath: String) {
        // Each call launches a new child of workScope, and every launch shares the fields above.
        workScope.launch {
            try {
                startTime = System.currentTimeMillis()
                /**
                 * 外层统一处理取消：无论取消发生在 checkApplyPreloadReady 还是 executeTask，
                 * 都通过协程取消向上传播到这里
                 */
                startApplyPreloadInternal(basePathList, desPath)
            } catch (e: CancellationException) {
                LogHelper.i("preload apply cancelled")
                // Cancellation is tracked as state 2108 with the current count of failed rows and
                // then rethrown, so the coroutine ends as cancelled; the finally closes the zip on
                // every exit path.
                val failCount = detailDao.countTaskByResult(2)
                EventLogManager.track(
                    "update_leave_use", hashMapOf(
                        "state" to 2108, "msg" to "preload apply cancelled",
                        "code" to 0, "use_time" to System.currentTimeMillis() - startTime,
                        "fail_count" to failCount
                    )
                )
                throw e // 继续向上传播
            } finally {
                releaseZipFile()
            }
        }
    }

    fun stop() {
        // Cancels the scope's job; running work stops at its next ensureActive or cancellable
        // helper.
        workScope.cancel()
    }

    // 记录任务失败埋点
    companion object {
        /**
         * Tracks one update_use_fail event per failed file; type names the failing step as check,
         * decompress, merge, move or default.
         */
        fun trackTaskFailed(filePath: String, type: String, msg: String) {
            EventLogManager.track("update_use_fail", hashMapOf("file" to filePath, "type" to type, "msg" to msg))
        }
    }

}
