/*
 * Reports a TapTap authorization result: success, failure with a code, or a required phone binding
 * with a ticket.
 */
package com.quadavio.platform.hgsdk.http.business

//taptap授权回调
interface OnTokenByTapTapCallback {

    fun onSuccess()

    fun onFail(code: Int, msg: String?)

    fun onNeedBindPhone(ticket: String?)
}
