package com.quadavio.gameupdate.model

/**
 * 批量下载列表中的单个文件，入参
 */
data class BatchDownloadItem(
    val fileId: Int,
    val downloadUrl: String,
    val downloadLength: Long,
    val fileName: String,
    val downloadFileName: String,
    val md5: String
)
