/*
 * Holds the scan identifier, target app identifier, app name and icon URL for a scan login.
 */
package com.quadavio.platform.hgsdk.http.business

data class ScanLoginModel(
    val scanId: String,
    val targetAppId: String,
    val appName: String,
    val iconUrl: String
)
