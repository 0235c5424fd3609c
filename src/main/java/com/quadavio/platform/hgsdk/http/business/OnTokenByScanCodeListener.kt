/*
 * Result of tokenByScanCode: both tokens on success, else a code and message.
 */
package com.quadavio.platform.hgsdk.http.business

interface OnTokenByScanCodeListener {
    fun onSuccess(
        token: String?,
        deviceToken: String?,
    )

    fun onFail(code: Int, msg: String?)
}
