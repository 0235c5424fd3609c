/*
 * Serves the two JS methods the customer-service page can call. openIM reads a "url" from the JSON
 * payload and hands it to the system as a browsable VIEW intent, and getUnreadMessage answers
 * through the page's JS callback.
 */
package com.quadavio.customerservice.cn.jsbridge

import android.content.Intent
import android.net.Uri
import com.quadavio.customerservice.cn.CustomerServiceSDK
import com.quadavio.customerservice.cn.utils.ULog
import com.quadavio.webviewcore.jsbridge.JsMethodParam
import org.json.JSONObject

object CustomerServiceJsBridge {
    val TAG = "CustomerServiceJsBridge"

    private const val KEY_URL = "url"

    fun openIM(jsParams: JsMethodParam?) {
        ULog.d(TAG, "openIM():jsParams:$jsParams")
        val jsData = jsParams?.data
        val callback = jsParams?.callback
        if (jsData != null) {
            val jsDataObj = JSONObject(jsData)
            // optString yields "" when the key is absent, so an empty Uri is launched.
            val url = jsDataObj.optString(KEY_URL)
            val uri = Uri.parse(url)
            try {
                val intent = Intent()
                intent.action = "android.intent.action.VIEW"
                intent.data = uri
                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                intent.component = null
                intent.selector = null
                // This flag is needed because startActivity runs on the SDK's stored context
                // rather than on an Activity; a null context launches nothing.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                CustomerServiceSDK.context?.startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    fun getUnreadMessage(jsParams: JsMethodParam?) {
        ULog.d(TAG, "getUnreadMessage():jsParams:$jsParams")
        val jsData = jsParams?.data
        val callback = jsParams?.callback

        ULog.d(TAG, "getUnreadMessage():unreadMessageCount=0")

        //准备返回js的数据
        val jsonObj = JSONObject()
        // The reply is always {"count":0}; if the page passed no callback, nothing is sent.
        jsonObj.put("count", 0)

        //执行回调
        callback?.notifyJsCallback(jsonObj.toString())
    }


}
