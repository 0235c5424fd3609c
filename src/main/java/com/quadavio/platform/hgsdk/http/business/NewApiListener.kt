/*
 * Reports an API call's outcome three ways: success with body, business error with status, or
 * network failure.
 */
package com.quadavio.platform.hgsdk.http.business

import org.json.JSONObject

interface NewApiListener {

    fun onSuccess(jsonObject: JSONObject?)

    fun onBizError(status: Int, jsonObject: JSONObject?, msg: String)

    fun onNetworkError(code: Int, msg: String)
}
