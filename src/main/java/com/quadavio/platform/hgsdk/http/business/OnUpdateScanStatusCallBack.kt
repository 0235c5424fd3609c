package com.quadavio.platform.hgsdk.http.business

/**
 * The outcome of reporting a scanned code's status to the server.
 */
interface OnUpdateScanStatusCallBack {
    fun onError(code: Int, msg: String)

    fun onSuccess()
}
