package com.quadavio.gameupdate.model

/**
 * 多个文件批量下载，入参
 */
data class BatchDownloadFileInfo(
    val versionId: String,
    val downloadDir: String,
    val useMobileData: Boolean,
    val downloadFileList: List<BatchDownloadItem>,
)
