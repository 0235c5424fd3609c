/*
 * Supplies CameraManager with its host fragment, result callback, logger and scan filters. Each
 * hook that receives a ProxyNextCallback must call onNext for scanning to proceed.
 */
package com.quadavio.scanlogin

import androidx.fragment.app.DialogFragment

interface CameraProxy {
    val cameraHost: DialogFragment
    val cameraScanResultCallback: ScanResultCallback
    val logger: Logger
    val filterBoxArray: FloatArray
    val filterUrlFormat: String

    fun onPermissionRequestStart()

    fun onPermissionRequestEnd(isGranted: Boolean)

    fun doWorkBeforeRequest(nextCallback: ProxyNextCallback)
    fun doWorkAfterPermissionDenied(nextCallback: ProxyNextCallback)
    fun doWorkWhenJumpToAppSettingPage()
    fun doWorkBeforeStartAnalysis(nextCallback: ProxyNextCallback)
}
