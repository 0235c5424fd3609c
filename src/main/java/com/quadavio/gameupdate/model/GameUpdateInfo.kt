/*
 * Holds one game's update state in a mutable record: versions, channels, and matching full-package
 * and patch download details (URL, file id, length, MD5, estimated length).
 */
package com.quadavio.gameupdate.model

/**
 * Every property is a var with an empty or zero default, so an instance can be built without
 * arguments and filled in field by field.
 */
data class GameUpdateInfo(
    var appCode: String = "",
    var localVersion: String = "",
    var clientVersion: String = "",
    var targetVersion: String = "",
    var localApkPath: String = "",
    var channel: String = "",
    var subChanel: String = "",
    var action: Int = 0,
    var state: Int = 0,
    var updateType: Int = 0,
    var targetChannel: String = "",
    var downloadUrl: String = "",
    var downloadFileId: Int = 0,
    var downloadFileLength: Long = 0,
    var downloadFileMd5: String = "",
    var estimatedDownloadFileLength: Long = 0,
    var downloadPatchUrl: String = "",
    var downloadPatchFileId: Int = 0,
    var downloadPatchLength: Long = 0,
    var downloadPatchMd5: String = "",
    var estimatedDownloadPatchLength: Long = 0,
    var customInfo: String = ""
)
