/*
 * Maps a requested update type to an IUpdateStrategy, or to null when the type cannot be served.
 * Full and patch updates get a DownloadFileInfo aimed at downloadPath/targetVersion, with a file
 * name made from the taskId and a suffix. The jump types are built only when the info's recorded
 * updateType equals the requested type, and they receive customInfo. GameUpdateTaskManager turns a
 * null result into INVALID_UPDATE_TYPE.
 */
package com.quadavio.gameupdate.core

import com.quadavio.gameupdate.GameUpdateConst.UpdateType
import com.quadavio.gameupdate.model.DownloadFileInfo
import com.quadavio.gameupdate.model.GameUpdateInfo
import com.quadavio.gameupdate.strategy.FullPackageUpdateStrategy
import com.quadavio.gameupdate.strategy.IUpdateStrategy
import com.quadavio.gameupdate.strategy.PatchPackageUpdateStrategy
import com.quadavio.gameupdate.strategy.TapTapUpdateStrategy
import com.quadavio.gameupdate.strategy.UrlUpdateStrategy

object UpdateStrategyFactory {

    /**
     * A full-package download is saved as <taskId>_download.apk, for example "1700_download.apk".
     */
    const val DOWNLOAD_APK_SUFFIX = "_download.apk"

    /**
     * Not used in this factory; GameUpdateTaskManager builds merged-apk paths with it when
     * clearing MERGING tasks.
     */
    const val PATCHED_APK_SUFFIX = "_patch.apk"

    /**
     * The patch file gets no extension, for example "1700_patch".
     */
    const val DOWNLOAD_PATCH_SUFFIX = "_patch"

    fun createUpdateStrategy(
        @UpdateStrategy updateType: Int,
        taskId: String,
        updateInfo: GameUpdateInfo,
        useMobileData: Boolean
    ): IUpdateStrategy? {
        // Tags the download with both versions and the type, for example localVersion "1.0" and
        // targetVersion "2.0" give "update_1.0_2.0_" followed by the numeric type.
        val updateExtra = "update_${updateInfo.localVersion}_${updateInfo.targetVersion}_${updateType}"
        return when (updateType) {
            UpdateType.FULL_PACKAGE_UPDATE -> {
                // Only the URL is checked; the file id, length and MD5 are passed through
                // unchecked.
                if (updateInfo.downloadUrl.isNotEmpty()) {
                    FullPackageUpdateStrategy(
                        taskId,
                        DownloadFileInfo(
                            updateInfo.downloadFileId,
                            updateExtra,
                            updateInfo.downloadUrl,
                            updateInfo.downloadFileLength,
                            GameUpdateGlobalContext.downloadPath + "/" + updateInfo.targetVersion,
                            taskId + DOWNLOAD_APK_SUFFIX,
                            updateInfo.downloadFileMd5,
                            useMobileData,
                            ""
                        )
                    )
                } else {
                    null
                }
            }
            UpdateType.PATCH_PACKAGE_UPDATE -> {
                if (updateInfo.downloadPatchUrl.isNotEmpty()) {
                    // Uses the same folder as the full path but the patch-specific id, URL, length
                    // and MD5.
                    PatchPackageUpdateStrategy(
                        taskId,
                        DownloadFileInfo(
                            updateInfo.downloadPatchFileId,
                            updateExtra,
                            updateInfo.downloadPatchUrl,
                            updateInfo.downloadPatchLength,
                            GameUpdateGlobalContext.downloadPath + "/" + updateInfo.targetVersion,
                            taskId + DOWNLOAD_PATCH_SUFFIX,
                            updateInfo.downloadPatchMd5,
                            useMobileData,
                            ""
                        )
                    )
                } else {
                    null
                }
            }
            UpdateType.JUMP_TAPTAP_UPDATE -> {
                // Unlike full and patch, the jump types require the recorded updateType to equal
                // the requested one.
                if (updateInfo.updateType == updateType) {
                    TapTapUpdateStrategy(updateInfo.customInfo)
                } else {
                    null
                }
            }
            // Both types share UrlUpdateStrategy, which receives updateType to tell them apart.
            UpdateType.JUMP_BILIBILI_UPDATE, UpdateType.JUMP_GOOGLE_PLAY_UPDATE -> {
                if (updateInfo.updateType == updateType) {
                    UrlUpdateStrategy(updateInfo.customInfo, updateType)
                } else {
                    null
                }
            }
            else -> null
        }
    }

}
