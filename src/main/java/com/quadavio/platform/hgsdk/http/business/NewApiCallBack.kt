/*
 * Receives NewApi's three outcomes for one request, exactly one call per request.
 */
package com.quadavio.platform.hgsdk.http.business

import org.json.JSONObject

interface NewApiCallBack {
    fun onSuccess(jsonObject: JSONObject?)
    fun onBizError(
        status: Int,
        jsonObject: JSONObject?,
        msg: String,
    )

    fun onNetworkError(code: Int, msg: String)
}
