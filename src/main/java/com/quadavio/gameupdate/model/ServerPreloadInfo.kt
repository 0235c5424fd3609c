package com.quadavio.gameupdate.model

/**
 * preload data class
 */
data class ServerPreloadInfo(
    val downloadInfoList: List<ServerDownloadInfo>,
    val preloadVersion: String,
    val sourcePreloadVersion: String,
    val preloadGameVersion: String,
    val password: String,

)
