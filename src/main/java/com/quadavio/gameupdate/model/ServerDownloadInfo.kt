package com.quadavio.gameupdate.model

/**
 * download info data class
 */
data class ServerDownloadInfo(
    var downloadUrl: String = "",
    var downloadFileId: Int = 0,
    var downloadFileLength: Long = 0,
    var downloadFileMd5: String = "",
)
