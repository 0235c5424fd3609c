package com.quadavio.gameupdate.model

/**
 * 文件下载实时进度信息
 */
data class DownloadProgressInfo(
    var downloadSpeed: Long,
    var downloadedLength: Long,
    var totalLength: Long
)
