/*
 * Fetches the latest update decision for the host game from a remote endpoint, turns the JSON
 * reply into a GameUpdateInfo, and caches it per app code. updateUpdateInfo reads the package's
 * metadata, signature, version and APK size on the calling thread. It then runs the HTTP request
 * on an IO coroutine and parses the body with transGameUpdateInfoFromJson. Next,
 * calEstimatedDownloadLength lowers the download sizes using resumable task records, the result
 * goes into updateInfoMap, an analytics event is tracked, and finally the callback fires.
 * getUpdateInfo only reads that shared concurrent map, so it returns data only after a request for
 * the same app code has received a successful response.
 */
package com.quadavio.gameupdate.core

import android.content.Context
import com.quadavio.download.HGDownloadSDK
import com.quadavio.download.contacts.HGDownloadFile
import com.quadavio.gameupdate.GameUpdateConst.ApiCode
import com.quadavio.gameupdate.GameUpdateConst.CallbackResult
import com.quadavio.gameupdate.GameUpdateConst.TaskStatus
import com.quadavio.gameupdate.GameUpdateConst.UpdateAction
import com.quadavio.gameupdate.GameUpdateConst.UpdateType
import com.quadavio.gameupdate.model.GameUpdateInfo
import com.quadavio.gameupdate.model.LatestGameUpdateResult
import com.quadavio.gameupdate.repo.DatabaseManager
import com.quadavio.gameupdate.utils.LogHelper
import com.quadavio.gameupdate.utils.OkHttpUtils
import com.quadavio.gameupdate.utils.PackageUtils
import com.quadavio.gameupdate.utils.getValidString
import com.quadavio.gameupdate.utils.stackTraceToString
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.json.JSONObject

internal object CacheUpdateInfoManager {
    /**
     * The SupervisorJob keeps one failed request from cancelling the scope for later launches, and
     * Dispatchers.IO suits the blocking HTTP and database calls made inside it.
     */
    private val workScope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    /**
     * Keyed by app code and written from IO coroutines while getUpdateInfo may read it from other
     * threads, which is why it is concurrent. A later successful fetch overwrites the earlier
     * entry.
     */
    private val updateInfoMap = ConcurrentHashMap<String, GameUpdateInfo>()
    /**
     * Evaluated when the object is first touched, so GameUpdateGlobalContext.application must
     * already be set by then.
     */
    private val appContext: Context = GameUpdateGlobalContext.application
    /**
     * Server actions outside this list, and -1, are collapsed into GAME_UPDATE_ACTION by the
     * parser.
     */
    private val validActionList = listOf(
        UpdateAction.IS_LATEST_VERSION, UpdateAction.FORCE_UPDATE, UpdateAction.NOT_FORCE_UPDATE,
        UpdateAction.GAME_UPDATE_ACTION, UpdateAction.GAME_OFFLINE, UpdateAction.SERVER_LIMIT
    )

    /**
     * Sets estimatedDownloadFileLength, and estimatedDownloadPatchLength for patch updates, to
     * what still has to be fetched. Each value starts at the full size and is lowered by matching
     * history records; when several records match, the last one processed wins. Records that
     * cannot be reused are deleted from the database as a side effect. Example: a 100 MB package
     * whose SDK resume state reports 40 MB left gives an estimate of 40 MB.
     */
    private fun calEstimatedDownloadLength(installInfo: GameUpdateInfo) {
        val dao = DatabaseManager.db.updateTaskDao()
        // full
        installInfo.estimatedDownloadFileLength = installInfo.downloadFileLength
        // The query is keyed by app code, update type, target version and MD5, so only records for
        // this exact file are considered.
        var taskRecordList =
            dao.queryResumeTaskRecord(
                installInfo.appCode,
                UpdateType.FULL_PACKAGE_UPDATE,
                installInfo.targetVersion,
                installInfo.downloadFileMd5
            )
        for (taskRecord in taskRecordList) {
            // complete
            if (taskRecord.status == TaskStatus.DOWNLOAD_COMPLETE) {
                // A finished record counts only if its file still exists with the expected byte
                // length; otherwise the stale record is removed.
                if (File(taskRecord.apkPath).exists() &&
                    File(taskRecord.apkPath).length() == installInfo.downloadFileLength
                ) {
                    installInfo.estimatedDownloadFileLength = 0
                } else {
                    LogHelper.i("has complete history task but file is not expect")
                    dao.deleteTaskRecord(taskRecord.taskId)
                }
            } else {
                // The task key combines local and target versions with the suffix _0 for the full
                // package (_1 is used for the patch). The file name is derived from the record's
                // taskId, so the SDK can find the partial download.
                val restSize = HGDownloadSDK.getInstance().getEstimatedDownloadSize(
                    "update_${installInfo.localVersion}_${installInfo.targetVersion}_0", listOf(
                        HGDownloadFile(
                            installInfo.downloadUrl,
                            installInfo.downloadFileLength,
                            installInfo.downloadFileId,
                            "${taskRecord.taskId}_download.apk",
                        )
                    )
                )
                // A remaining size equal to the whole length means no bytes are reusable, so the
                // record only gets deleted.
                if (restSize == installInfo.downloadFileLength) {
                    LogHelper.i("has history task but need download full apk")
                    dao.deleteTaskRecord(taskRecord.taskId)
                } else {
                    LogHelper.d("full update total ${installInfo.downloadFileLength} estimated rest $restSize")
                    installInfo.estimatedDownloadFileLength = restSize
                }
            }
        }
        // Patch estimates are computed only for patch updates; for other types
        // estimatedDownloadPatchLength is left unchanged.
        if (installInfo.updateType == UpdateType.PATCH_PACKAGE_UPDATE) {
            installInfo.estimatedDownloadPatchLength = installInfo.downloadPatchLength
            // patch
            taskRecordList = dao.queryResumeTaskRecord(
                installInfo.appCode,
                UpdateType.PATCH_PACKAGE_UPDATE,
                installInfo.targetVersion,
                installInfo.downloadPatchMd5
            )
            for (taskRecord in taskRecordList) {
                // complete
                if (taskRecord.status == TaskStatus.DOWNLOAD_COMPLETE) {
                    // A completed patch record is compared against the full package length
                    // (downloadFileLength), while merging records below are compared against the
                    // patch length.
                    if (File(taskRecord.apkPath).exists() &&
                        File(taskRecord.apkPath).length() == installInfo.downloadFileLength
                    ) {
                        installInfo.estimatedDownloadPatchLength = 0
                    } else {
                        LogHelper.i("has complete history task but file is not expect")
                        dao.deleteTaskRecord(taskRecord.taskId)
                    }
                } else if (taskRecord.status == TaskStatus.MERGING || taskRecord.status == TaskStatus.MERGE_STORAGE_LESS) {
                    if (File(taskRecord.apkPath).exists() &&
                        File(taskRecord.apkPath).length() == installInfo.downloadPatchLength
                    ) {
                        installInfo.estimatedDownloadPatchLength = 0
                    } else {
                        LogHelper.i("has merging history task but file is not expect")
                        dao.deleteTaskRecord(taskRecord.taskId)
                    }
                } else {
                    // Same resume check as the full package, using the patch URL, patch file id
                    // and the _1 key suffix.
                    val restSize = HGDownloadSDK.getInstance().getEstimatedDownloadSize(
                        "update_${installInfo.localVersion}_${installInfo.targetVersion}_1", listOf(
                            HGDownloadFile(
                                installInfo.downloadPatchUrl,
                                installInfo.downloadPatchLength,
                                installInfo.downloadPatchFileId,
                                "${taskRecord.taskId}_patch"
                            )
                        )
                    )
                    if (restSize == installInfo.downloadPatchLength) {
                        LogHelper.i("has history task but need download full patch")
                        dao.deleteTaskRecord(taskRecord.taskId)
                    } else {
                        LogHelper.d("patch update total ${installInfo.downloadPatchLength} estimated rest $restSize")
                        installInfo.estimatedDownloadPatchLength = restSize
                    }
                }
            }
        }
    }

    /**
     * Parses the get_latest_game_info response into a [GameUpdateInfo].
     */
    private fun transGameUpdateInfoFromJson(
        appCode: String,
        localVersion: String,
        clientVersion: String,
        localApkPath: String,
        channel: String,
        subChannel: String,
        jsonString: String
    ): GameUpdateInfo {
        // Any exception, such as a missing key, a wrong type or a non-numeric size, yields a blank
        // GameUpdateInfo with action 3. That fallback carries none of the passed-in app code,
        // versions or channels.
        return try {
            val rootObject = JSONObject(jsonString)
            val gameInstallInfo = GameUpdateInfo(
                appCode = appCode,
                localVersion = localVersion,
                clientVersion = clientVersion,
                localApkPath = localApkPath,
                channel = channel,
                subChanel = subChannel
            ).also {
                // getInt throws when action or state is absent, which sends parsing to the catch
                // branch.
                it.action = rootObject.getInt("action")
                it.state = rootObject.getInt("state")
            }
            // 1.confirm action range
            if (gameInstallInfo.action == -1 || !validActionList.contains(gameInstallInfo.action)) {
                gameInstallInfo.action = UpdateAction.GAME_UPDATE_ACTION
                return gameInstallInfo
            }

            // 2.update_type
            gameInstallInfo.updateType = rootObject.getInt("update_type")

            // 3.get version from root
            if (listOf(0, 1, 2).contains(gameInstallInfo.action)) {
                gameInstallInfo.targetVersion = rootObject.getValidString("version")
            }

            // 4.return
            if (!arrayOf(1, 2).contains(gameInstallInfo.action)) {
                return gameInstallInfo
            }

            // 5.update_info
            val updateInfoObj = rootObject.getJSONObject("update_info")
            // 5-1.general
            if (!arrayOf(0, 1).contains(gameInstallInfo.updateType)) {
                gameInstallInfo.customInfo = updateInfoObj.getValidString("custom_info")
            } else {
                // 5-2.package
                val packageObj = updateInfoObj.getJSONObject("package")
                gameInstallInfo.downloadFileId = packageObj.getInt("file_id")
                gameInstallInfo.downloadUrl = packageObj.getValidString("url")
                // The size arrives as a string; toLong throws NumberFormatException on bad input,
                // which the catch below handles.
                gameInstallInfo.downloadFileLength = packageObj.getValidString("package_size").toLong()
                gameInstallInfo.downloadFileMd5 = packageObj.getValidString("md5")
                gameInstallInfo.targetChannel = packageObj.getValidString("sub_channel")
                // 5-3.patch
                if (gameInstallInfo.updateType == UpdateType.PATCH_PACKAGE_UPDATE) {
                    val patchObj = updateInfoObj.getJSONObject("patch")
                    gameInstallInfo.downloadPatchFileId = patchObj.getInt("file_id")
                    gameInstallInfo.downloadPatchUrl = patchObj.getValidString("url")
                    gameInstallInfo.downloadPatchLength = patchObj.getValidString("package_size").toLong()
                    gameInstallInfo.downloadPatchMd5 = patchObj.getValidString("md5")
                }
            }
            gameInstallInfo
        } catch (e: Exception) {
            LogHelper.e("transGameUpdateInfoFromJson exception: ${e.stackTraceToString()}")
            GameUpdateInfo().also {
                it.action = 3
            }
        }
    }

    /**
     * All package data is read synchronously on the caller's thread. An empty app code triggers an
     * immediate callback with code 0 and action 3, with no request and no event. Otherwise the
     * callback runs later on an IO worker thread.
     */
    fun updateUpdateInfo(callback: (result: LatestGameUpdateResult) -> Unit) {
        val appCode: String =
            PackageUtils.getPackageMetadata(
                GameUpdateGlobalContext.application,
                GameUpdateGlobalContext.application.packageName,
                "hgUpdateAppCode"
            )
        val clientSign: String = PackageUtils.getSignatureString(GameUpdateGlobalContext.application)
        val localApkPath: String = PackageUtils.getLocalApkPath(
            GameUpdateGlobalContext.application,
            GameUpdateGlobalContext.application.packageName
        )
        val localVersionName: String =
            PackageUtils.getPackageVersion(GameUpdateGlobalContext.application, GameUpdateGlobalContext.application.packageName)
        val localVersionCode =
            PackageUtils.getSystemLocalVersion(GameUpdateGlobalContext.application, GameUpdateGlobalContext.application.packageName)
        val channel: String = PackageUtils.getPackageMetadata(
            appContext,
            GameUpdateGlobalContext.application.packageName,
            "hgUpdateChannel"
        )
        val subChannel: String = PackageUtils.getPackageMetadata(
            appContext,
            GameUpdateGlobalContext.application.packageName,
            "hgUpdateSubChannel"
        )
        // File.length returns 0 when the APK path does not exist, so the server then receives size
        // 0.
        val apkFileSize: Long = File(localApkPath).length()

        if (appCode.isEmpty()) {
            callback(
                LatestGameUpdateResult(
                    0, action = 3
                )
            )
        } else {
            workScope.launch {
                var latestGameUpdateResult = LatestGameUpdateResult(ApiCode.NET_REQUEST_INTERNAL_ERROR)
                var errorMsg = ""
                // Starts empty so the event below can read targetChannel even when the request
                // fails.
                var latestGameInstallInfo = GameUpdateInfo()
                try {
                    val apiUrl = EnvConfigManager.remoteUrl + "/api/game/get_latest_game_info"
                    // This is a blocking call, acceptable only because the coroutine runs on
                    // Dispatchers.IO.
                    val resp = OkHttpUtils.syncHttpGet(
                        apiUrl, mapOf(
                            "appcode" to appCode,
                            "channel" to channel,
                            "sub_channel" to subChannel,
                            "version" to localVersionName,
                            "platform" to "Android",
                            "source" to PackageUtils.getSdkRequestSource(),
                            "sign" to clientSign,
                            "size" to apkFileSize.toString()
                        )
                    )
                    LogHelper.d("request last game info: $resp")
                    if (resp != null) {
                        if (resp.isSuccessful && resp.body != null) {
                            // The body was just checked for null, so the non-null assertion below
                            // relies on that check.
                            val lastGameInstallInfoBody = resp.body
                            latestGameInstallInfo = transGameUpdateInfoFromJson(
                                appCode,
                                localVersionName,
                                localVersionCode,
                                localApkPath,
                                channel,
                                subChannel,
                                lastGameInstallInfoBody!!.string()
                            )
                            // This runs database queries and may delete task records before the
                            // info is cached.
                            calEstimatedDownloadLength(latestGameInstallInfo)
                            // The cache is written whenever a body was received, even if parsing
                            // fell back to action 3.
                            updateInfoMap[appCode] = latestGameInstallInfo
                            LogHelper.d("update success\n" + latestGameInstallInfo.toString())
                            latestGameUpdateResult = LatestGameUpdateResult(
                                0,
                                latestGameInstallInfo.targetVersion,
                                latestGameInstallInfo.action,
                                latestGameInstallInfo.updateType,
                                latestGameInstallInfo.customInfo,
                                latestGameInstallInfo.state
                            )
                        } else {
                            // A non-2xx reply or missing body is reported as SERVER_ERROR, with
                            // the body text kept for the event.
                            latestGameUpdateResult = LatestGameUpdateResult(CallbackResult.SERVER_ERROR)
                            errorMsg = resp.body?.string() ?: ""
                        }
                    } else {
                        latestGameUpdateResult = LatestGameUpdateResult(CallbackResult.SERVER_ERROR)
                        errorMsg = "response is null"
                    }
                } catch (e: Exception) {
                    LogHelper.e("request latest game info exception: ${e.stackTraceToString()}")
                    latestGameUpdateResult = LatestGameUpdateResult(CallbackResult.NETWORK_ERROR)
                    errorMsg = e.stackTraceToString()
                }
                // The event is tracked for every outcome of the launched request and always before
                // the callback runs.
                EventLogManager.track(
                    "get_latest_game",
                    hashMapOf(
                        "appcode" to appCode,
                        "local_version" to localVersionName,
                        "client_version" to localVersionCode,
                        "channel" to channel,
                        "sub_channel" to subChannel,
                        "target_sub_channel" to latestGameInstallInfo.targetChannel,
                        "source" to PackageUtils.getSdkRequestSource(),
                        "sign" to clientSign,
                        "code" to latestGameUpdateResult.code,
                        "msg" to errorMsg
                    ),
                    withTaskProperty = false
                )
                callback(latestGameUpdateResult)
            }
        }
    }

    /**
     * Returns null until a request for this app code has received a successful response.
     */
    fun getUpdateInfo(appCode: String): GameUpdateInfo? {
        return updateInfoMap[appCode]
    }

}
