/*
 * Wraps the platform's login, scan-code and account HTTP endpoints. Each public method builds a
 * JSON body or a query URL from SDKConfig and UserConfig and sends it through postApi or getApi.
 * handlerApiResponse then turns the raw (code, msg) result into exactly one call of onSuccess,
 * onBizError or onNetworkError. Public methods adapt that NewApiCallBack to their own listener
 * types, and some write the returned token and deviceToken back into UserConfig. Later calls such
 * as scanLogin, grant, basic and updateScanStatus send whatever token UserConfig holds when they
 * are called.
 */
package com.quadavio.platform.hgsdk.http.business

import android.content.Context
import com.quadavio.platform.hgsdk.contants.SDKConfig
import com.quadavio.platform.hgsdk.contants.SDKConst
import com.quadavio.platform.hgsdk.contants.UserConfig
import com.quadavio.platform.hgsdk.http.NetworkRequestManager
import com.quadavio.platform.hgsdk.module.HGResource
import com.quadavio.platform.hgsdk.statistic.EventProperty
import com.quadavio.platform.hgsdk.utils.DevicesUtils
import com.quadavio.platform.hgsdk.utils.Utils
import com.quadavio.platform.hgsdk.utils.log.ULog
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.net.URLEncoder

object NewApi {

    private const val TAG = "NewApi"

    /**
     * Plain holder for one entry of an enabled-scan-app list, filled only by
     * parseEnableScanAppList; every field stays null until set there.
     */
    class ScanAppModel {
        var name: String? = null
        var iconUrl: String? = null
        var appCode: String? = null
    }

    //生成扫码登录url
    @JvmStatic
    fun getScanLoginTypeUrl(
        context: Context,
        listener: NewApiCallBack,
    ) {
        // Only the appCode is sent, and the empty catch means a failed put just leaves the key
        // out. The analytics event is tracked before the request starts, so it fires even when the
        // request later fails.
        val json = JSONObject()
        try {
            json.put("appCode", SDKConfig.getInstance().appCode)
        } catch (e: JSONException) {
        }

        val url = SDKConst.UrlInfo.getGenScanLoginUrl()

        EventProperty.obtain("c_qr_code_generate_request_start").track()

        postApi(context, json, url, listener)
    }


    //请求token
    @JvmStatic
    fun tokenByScanCode(
        context: Context,
        scanCode: String?,
        listener: OnTokenByScanCodeListener?,
    ) {
        // from is fixed at 0 here. A null scanCode is left out of the body, because org.json's put
        // removes a key whose value is null.
        val json = JSONObject()
        try {
            json.put("appCode", SDKConfig.getInstance().appCode)
            json.put("from", 0)
            json.put("scanCode", scanCode)
        } catch (e: JSONException) {
        }

        val url = SDKConst.UrlInfo.getTokenByScanCodePath()
        log("tokenByScanCode start params:$json url:$url")

        postApi(context, json, url, object : NewApiCallBack {

            override fun onBizError(
                status: Int,
                jsonObject: JSONObject?,
                msg: String,
            ) {
                listener?.onFail(status, msg)
            }

            override fun onNetworkError(
                code: Int,
                msg: String,
            ) {
                listener?.onFail(code, msg)
            }

            // The tokens are handed to the listener but not stored in UserConfig. optString gives
            // an empty string for a missing key, so null reaches the listener only when the
            // response had no data object.
            override fun onSuccess(jsonObject: JSONObject?) {
                val token = jsonObject?.optString("token")
                val deviceToken = jsonObject?.optString("deviceToken")
                listener?.onSuccess(token, deviceToken)
            }
        })
    }

    @JvmStatic
    fun tokenByTapTapLogin(
        context: Context,
        channelToken: String,
        callback: OnTokenByTapTapCallback?
    ) {
        val json = JSONObject()
        try {
            json.put("appCode", SDKConfig.getInstance().appCode)
            // channelId 5 and from 0 are fixed values sent on every call of this method.
            json.put("channelId", 5)
            json.put("from", 0)
            json.put("channelToken", channelToken)
        } catch (e: JSONException) {
        }

        val url = SDKConst.UrlInfo.getTokenByThirdParty()
        ULog.d("[TapLogin] tokenByTapTapLogin start params:$json url:$url")

        postApi(context, json, url, object : NewApiCallBack {
            override fun onBizError(status: Int, jsonObject: JSONObject?, msg: String) {
                // Status 101 means the third-party account must first be bound to a phone: the
                // server's ticket goes to onNeedBindPhone, for use as the ticket argument of
                // bindThirdPartyByPhone. A null body or a missing ticket throws inside the try and
                // ends as onFail(-1, "").
                if (status == 101) {
                    // 需要绑定
                    try {
                        val bindTicket = jsonObject!!.getString("ticket")
                        callback?.onNeedBindPhone(bindTicket)
                    } catch (e: Exception) {
                        ULog.e("[TapLogin] parse bind ticket exception: ${e.stackTraceToString()}")
                        callback?.onFail(-1, "")
                    }
                } else {
                    callback?.onFail(status, msg)
                }
            }

            override fun onNetworkError(code: Int, msg: String) {
                callback?.onFail(code, msg)
            }

            override fun onSuccess(jsonObject: JSONObject?) {
                val token = jsonObject?.optString("token") ?: ""
                ULog.d("[TapLogin] get token success")
                // The token (empty if the field is absent) is saved in UserConfig, so later calls
                // such as scanLogin and grant send it; the caller only gets onSuccess().
                UserConfig.getInstance().token = token
                callback?.onSuccess()
            }
        })
    }

    fun bindThirdPartyByPhone(
        context: Context,
        ticket: String,
        mobile: String,
        verifyCode: String,
        callback: OnBindPhoneCallback?
    ) {
        val json = JSONObject()
        try {
            json.put("ticket", ticket)
            json.put("phone", mobile)
            json.put("code", verifyCode)
            json.put("appCode", SDKConfig.getInstance().appCode)
        } catch (_: JSONException) {
        }

        val url = SDKConst.UrlInfo.getBindThirdPartyByPhone()
        log("bindThirdPartyByPhone start params:$json url:$url")

        postApi(context, json, url, object : NewApiCallBack {
            override fun onBizError(status: Int, jsonObject: JSONObject?, msg: String) {
                // Here 101 means the phone step needs confirmation: bindTicket goes to
                // onNeedConfirmBind and from there to confirmBindThirdParty. Any parse failure
                // collapses to onFail(-1, "").
                if (status == 101) {
                    // 需要用户确认绑定
                    try {
                        val bindTicket = jsonObject!!.getString("bindTicket")
                        callback?.onNeedConfirmBind(bindTicket)
                    } catch (e: Exception) {
                        ULog.e("[TapLogin] parse confirm bind ticket exception: ${e.stackTraceToString()}")
                        callback?.onFail(-1, "")
                    }
                } else {
                    callback?.onFail(status, msg)
                }
            }

            override fun onNetworkError(code: Int, msg: String) {
                callback?.onFail(code, msg)
            }

            override fun onSuccess(jsonObject: JSONObject?) {
                // Only the token is saved on this path; UserConfig's deviceToken is left as it
                // was.
                val token = jsonObject?.optString("token") ?: ""
                ULog.d("[TapLogin] bind phone success")
                UserConfig.getInstance().token = token
                callback?.onSuccess()
            }
        })
    }

    fun confirmBindThirdParty(
        context: Context,
        bindTicket: String,
        callback: NewApiCallBack,
    ) {
        val json = JSONObject()
        try {
            json.put("bindTicket", bindTicket)
        } catch (_: JSONException) {
        }
        val url = SDKConst.UrlInfo.getConfirmBindThirdParty()
        log("confirmBindThirdParty start params:$json url:$url")

        postApi(context, json, url, object : NewApiCallBack {

            override fun onBizError(
                status: Int,
                jsonObject: JSONObject?,
                msg: String,
            ) {
                callback.onBizError(status, jsonObject, msg)
            }

            override fun onNetworkError(code: Int, msg: String) {
                callback.onNetworkError(code, msg)
            }

            // Both tokens are written to UserConfig before the caller's onSuccess runs, so the
            // caller can rely on them there. Errors are passed through unchanged.
            override fun onSuccess(jsonObject: JSONObject?) {
                val token = jsonObject?.optString("token") ?: ""
                val deviceToken = jsonObject?.optString("deviceToken") ?: ""
                ULog.d("[TapLogin] confirm bind phone success")
                UserConfig.getInstance().token = token
                UserConfig.getInstance().deviceToken = deviceToken
                callback.onSuccess(jsonObject)
            }
        })
    }

    @JvmStatic
    fun loopScanStatus(
        context: Context,
        scanId: String,
        listener: NewApiCallBack,
    ) {
        // scanId is appended without URL encoding, so it must already be URL-safe. Each call
        // issues a single GET.
        val url: String = (SDKConst.UrlInfo.getScanStatusPath()
                + "?scanId="
                + scanId)
        getApi(context, url, listener)
    }


    fun sendPhoneCode(
        context: Context,
        mobile: String,
        type: Int,
        callback: NewApiCallBack,
    ) {
        val json = JSONObject()
        try {
            json.put("phone", mobile)
            json.put("type", type)
        } catch (e: JSONException) {
        }
        // This URL is built from the remote base plus a path, and type is passed through
        // unchecked.
        val url = SDKConst.UrlInfo.getRemoteUrl() + SDKConst.UrlInfo.getSendPhoneCodePath()
        log("sendPhoneCode start params:$json url:$url")
        postApi(context, json, url, callback)
    }

    //扫码登录
    @JvmStatic
    fun scanLogin(
        context: Context,
        scanId: String,
        pageFrom: String?,
        callBack: OnScanLoginCallBack?,
    ) {
        val json = JSONObject()
        try {
            // The token is read from UserConfig at call time, so it must already have been stored
            // by a login call.
            json.put("token", UserConfig.getInstance().token)
            json.put("appCode", SDKConfig.getInstance().appCode)
            json.put("scanId", scanId)
        } catch (e: JSONException) {
        }
        val url = SDKConst.UrlInfo.getScanLoginUrl()
        postApi(context, json, url, object : NewApiCallBack {
            override fun onBizError(
                status: Int,
                jsonObject: JSONObject?,
                msg: String,
            ) {
                // Business statuses map to analytics result types, e.g. 100 → qr_code_expired and
                // 3 → qr_code_session_expired. Any unlisted status is reported as network_error
                // even though it is a server answer.
                val resultType = when (status) {
                    102 -> "qr_code_invalid"
                    101 -> "qr_code_already_used"
                    100 -> "qr_code_expired"
                    3 -> "qr_code_session_expired"
                    else -> "network_error"
                }

                EventProperty.obtain("c_scan_qr_code")
                    .add("entrance_source", pageFrom)
                    .add("qr_code_id", scanId)
                    .add("qr_code_type", "login")
                    .add("result_type", resultType)
                    .track()

                callBack?.onBizFailed(status, msg)
            }

            override fun onNetworkError(
                code: Int,
                msg: String,
            ) {
                EventProperty.obtain("c_scan_qr_code")
                    .add("entrance_source", pageFrom)
                    .add("qr_code_id", scanId)
                    .add("qr_code_type", "login")
                    .add("result_type", "network_error")
                    .track()

                callBack?.onError(msg)
            }

            override fun onSuccess(jsonObject: JSONObject?) {
                // Missing fields become empty strings, so the model and the target_app_id value
                // are never null.
                val name = jsonObject?.optString("appName") ?: ""
                val iconUrl = jsonObject?.optString("iconUrl") ?: ""
                val appCode = jsonObject?.optString("appCode") ?: ""

                EventProperty.obtain("c_scan_qr_code")
                    .add("entrance_source", pageFrom)
                    .add("qr_code_id", scanId)
                    .add("qr_code_type", "login")
                    .add("target_app_id", appCode)
                    .add("result_type", "qr_code_valid")
                    .track()

                val scanLoginModel = ScanLoginModel(scanId, appCode, name, iconUrl)
                callBack?.onSuccess(scanLoginModel)
            }
        })
    }


    /**
     * The account behind the current token.
     */
    @JvmStatic
    fun basic(context: Context?, listener: NewApiListener) {
        // Without a context no request is made, and the listener gets onNetworkError with code 200
        // and an empty message.
        if (context == null) {
            listener.onNetworkError(200, "")
            return
        }
        // The token is URL-encoded for the query string; a null token becomes an empty parameter,
        // giving "...?token=".
        val token = URLEncoder.encode(UserConfig.getInstance().token ?: "", "UTF-8")
        getApi(context, SDKConst.UrlInfo.getRemoteUrl() + SDKConst.UrlInfo.getBasicPath() + "?token=" + token, callBackOf(listener))
    }

    /**
     * The grant of this game for the current token and device.
     */
    @JvmStatic
    fun grant(context: Context?, listener: NewApiListener) {
        if (context == null) {
            listener.onNetworkError(200, "")
            return
        }
        // The body carries the token, appCode, deviceToken, DevicesUtils' md5DeviceIdForCache and
        // the fixed platform value 1. Null values are left out by put.
        val json = JSONObject()
        json.put("token", UserConfig.getInstance().token)
        json.put("appCode", SDKConfig.getInstance().appCode)
        json.put("deviceToken", UserConfig.getInstance().deviceToken)
        json.put("deviceId", DevicesUtils.getInstance().md5DeviceIdForCache)
        json.put("platform", 1)
        postApi(context, json, SDKConst.UrlInfo.getRemoteUrl() + SDKConst.UrlInfo.getGrantPath(), callBackOf(listener))
    }

    @JvmStatic
    fun getServerTime(context: Context, listener: NewApiListener) {
        getApi(context, SDKConst.UrlInfo.getRemoteUrl() + SDKConst.UrlInfo.getServerTimePath(), callBackOf(listener))
    }

    /**
     * Adapts a NewApiListener to NewApiCallBack one method for one method, so basic, grant and
     * getServerTime share getApi/postApi and the same response handling.
     */
    private fun callBackOf(listener: NewApiListener) = object : NewApiCallBack {
        override fun onSuccess(jsonObject: JSONObject?) = listener.onSuccess(jsonObject)

        override fun onBizError(status: Int, jsonObject: JSONObject?, msg: String) =
            listener.onBizError(status, jsonObject, msg)

        override fun onNetworkError(code: Int, msg: String) = listener.onNetworkError(code, msg)
    }

    private fun getApi(
        context: Context,
        url: String,
        baseAPICallBack: NewApiCallBack,
    ) {
        log("getApi start:" + url)
        // The response code and raw text go straight to handlerApiResponse; nothing here inspects
        // them.
        NetworkRequestManager.getInstance().sendGetRequest(context, url) { code: Int, msg: String ->
            log("getApi end:" + url + " code:" + code + " msg:" + msg)
            handlerApiResponse(context, code, msg, baseAPICallBack)
        }
    }

    //发送二维码状态
    @JvmStatic
    fun updateScanStatus(
        context: Context,
        scanId: String,
        callBack: OnUpdateScanStatusCallBack?,
    ) {
        val json = JSONObject()
        try {
            json.put("token", UserConfig.getInstance().token)
            json.put("scanId", scanId)
        } catch (e: JSONException) {
        }
        val url = SDKConst.UrlInfo.getUpdateScanStatusUrl()
        log("updateScanStatus start params:$json url:$url")
        postApi(context, json, url, object : NewApiCallBack {
            override fun onBizError(
                status: Int,
                jsonObject: JSONObject?,
                msg: String,
            ) {
                // Business and network errors both arrive at onError, so the caller can tell them
                // apart only by the code.
                callBack?.onError(status, msg)
            }

            override fun onNetworkError(code: Int, msg: String) {
                callBack?.onError(code, msg)
            }

            override fun onSuccess(jsonObject: JSONObject?) {
                callBack?.onSuccess()
            }
        })
    }

    private fun postApi(
        context: Context,
        params: JSONObject,
        url: String,
        baseAPICallBack: NewApiCallBack,
    ) {
        log("postApi start params:$params url:$url")
        NetworkRequestManager.getInstance().sendPostRequest(context, params, url) { code: Int, msg: String ->
            log("postApi end:" + url + " code:" + code + " msg:" + msg)
            handlerApiResponse(context, code, msg, baseAPICallBack)
        }
    }

    /**
     * Classifies every getApi/postApi result. With code 0 the whole text is parsed as the response
     * envelope. With any other code the envelope is read from the text's "body" string, and a
     * parse failure there leaves responseData null.
     */
    private fun handlerApiResponse(
        context: Context,
        code: Int,
        msg: String,
        baseAPICallBack: NewApiCallBack
    ) {
        var data: JSONObject? = null
        var msgData: Any? = null
        // -1 is the "no usable status" marker, so a response that really carries status -1 is
        // handled the same as one that could not be parsed.
        val statusCode = -1
        var responseData: Utils.ResponseData? = null
        if (code == 0) {
            responseData = Utils.getResponseFromJson(msg)
        } else {
            try {
                val body = JSONObject(msg).optString("body")
                responseData = Utils.getResponseFromJson(body)
            } catch (e: Throwable) {
            }
        }
        val status = responseData?.status ?: statusCode
        if (responseData != null) {
            msgData = responseData.msg
        }

        try {
            // data stays null when the envelope has no data or the data is not a JSON object,
            // because JSONObject("") throws.
            data = JSONObject(responseData?.data ?: "")
        } catch (e: Throwable) {
        }
        // For a nonzero code, REQUEST_NETWORK_ERROR gives onNetworkError with the raw text
        // appended. Status 3 inside the wrapped body is still a business error. Anything else
        // becomes onNetworkError whose message ends in the code, e.g. code 7 gives the
        // failed-request string followed by 7.
        if (code != 0) {
            if (code == SDKConst.SDKCode.REQUEST_NETWORK_ERROR) {
                // 网络错误
                baseAPICallBack.onNetworkError(
                    code,
                    HGResource.getString(context, "hg_platform_network_error") + msg
                )
            } else if (status == 3) {
                baseAPICallBack.onBizError(status, data, if (msgData == null) "" else msgData.toString())
            } else {
                // 其它
                baseAPICallBack.onNetworkError(
                    code,
                    HGResource.getString(
                        context, "hg_platform_request_failed_error_code"
                    ) + code
                )
            }
            return
        }
        // A code-0 reply without a readable status reports -1 and appends the envelope msg, or 200
        // if there is no msg.
        if (status == statusCode) {
            baseAPICallBack.onNetworkError(
                statusCode,
                HGResource.getString(
                    context, "hg_platform_request_failed_error_code"
                ) + if (null == msgData) 200 else msgData
            )
            return
        }
        // Only status 0 counts as success. Any other status, e.g. 101 with a data object holding
        // "ticket", goes to onBizError with data and msg (empty when absent), so callers can read
        // fields from the error body.
        if (status == 0) {
            baseAPICallBack.onSuccess(data)
            return
        }
        baseAPICallBack.onBizError(status, data, if (msgData == null) "" else msgData.toString())
        return
    }

    /**
     * Every request and response line in this object is logged through here under TAG, including
     * full request bodies.
     */
    fun log(msg: String) {
        ULog.longDebug(TAG, msg)
    }

    /**
     * Returns null for a null array and otherwise one ScanAppModel per element, in order. Each
     * element must be a JSON object: a non-object makes optJSONObject return null and the !!
     * throw. Missing fields become empty strings.
     */
    fun parseEnableScanAppList(enableScanAppList: JSONArray?): ArrayList<ScanAppModel>? {
        return if (enableScanAppList != null) {
            val list = ArrayList<ScanAppModel>()
            for (i in 0 until enableScanAppList.length()) {
                var appJson = enableScanAppList!!.optJSONObject(i)
                val scanAppModel = ScanAppModel()
                scanAppModel.name = appJson!!.optString("name")
                scanAppModel.iconUrl = appJson!!.optString("iconUrl")
                scanAppModel.appCode = appJson!!.optString("appCode")
                list.add(scanAppModel)
            }
            list
        } else {
            null
        }
    }
}
