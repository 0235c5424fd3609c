/*
 * Three notifications: success with a scan id, failure with a throwable, and a refresh.
 */
package com.quadavio.scanlogin

/**
 * 可登录的二维码生成回调
 */
interface QRCodeCallback {
    fun onGenSuccess(scanId: String)
    fun onGenFailed(throwable: Throwable)
    fun onRefresh()
}
