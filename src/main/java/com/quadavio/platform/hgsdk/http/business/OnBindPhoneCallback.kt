/*
 * Tells the caller that phone binding succeeded, failed with a code, or needs confirming with a
 * ticket.
 */
package com.quadavio.platform.hgsdk.http.business

//绑定手机号回调
interface OnBindPhoneCallback {

    fun onSuccess()

    fun onFail(code: Int, msg: String?)

    fun onNeedConfirmBind(bindTicket: String)
}
