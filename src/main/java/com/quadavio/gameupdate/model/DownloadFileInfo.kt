package com.quadavio.gameupdate.model

/**
 * 单个文件下载，入参
 */
data class DownloadFileInfo(
    val fileId: Int,
    val versionId: String,
    val downloadUrl: String,
    val downloadLength: Long,
    val downloadPath: String,
    val fileName: String,
    val md5: String,
    val useMobileData: Boolean,
    var finalApkPath: String
)
