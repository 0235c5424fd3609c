package com.quadavio.platform.hgsdk.http.business

/**
 * The outcome of asking the server about a scanned login code.
 */
interface OnScanLoginCallBack {
    fun onSuccess(model: ScanLoginModel)

    fun onBizFailed(status: Int, msg: String)

    fun onError(msg: String)
}
