/*
 * Builds the customer-service page URL from a cached template and shows it in a mini web view over
 * the calling Activity. openCustomerService reads the template, language, token and server id from
 * GlobalConfigManager, fills the placeholders and passes the URL to openMiniWebView.
 * openMiniWebView links two page-callable JS methods to CustomerServiceJsBridge and reports open
 * failure or close to CustomerServiceSDK.customerServiceCallback.
 */
package com.quadavio.customerservice.cn.core

import android.app.Activity
import android.content.Context
import com.quadavio.customerservice.cn.CustomerServiceSDK
import com.quadavio.customerservice.cn.SDK_CODE_CLOSE_SUCCESS
import com.quadavio.customerservice.cn.SDK_CODE_OPEN_FAILED_CONFIG_ERROR
import com.quadavio.customerservice.cn.config.GlobalConfigManager
import com.quadavio.customerservice.cn.jsbridge.CustomerServiceJsBridge
import com.quadavio.customerservice.cn.utils.ULog
import com.quadavio.webviewcore.Constants
import com.quadavio.webviewcore.bean.MiniWebViewExtraConfig
import com.quadavio.webviewcore.bean.MiniWebViewLoadFailedDetail
import com.quadavio.webviewcore.bean.WebViewConfig
import com.quadavio.webviewcore.miniwebview.MiniWebView
import com.quadavio.webviewcore.miniwebview.MiniWebViewEventListener
import java.net.URLEncoder

object CustomerCenterManager {

    val TAG = "CustomerCenterManager"

    fun openCustomerService(context: Context) {
        val localConfig = GlobalConfigManager.localConfig
        // With no cached config, or no URL in it, the caller gets
        // SDK_CODE_OPEN_FAILED_CONFIG_ERROR and the method returns before any substitution.
        val localCustomUrl = localConfig?.customerServiceUrl ?: run {
            ULog.e(TAG, "openCustomerService():config unavailable")
            CustomerServiceSDK.customerServiceCallback?.onResult(SDK_CODE_OPEN_FAILED_CONFIG_ERROR)
            return
        }
        try {
            val language = GlobalConfigManager.language
            ULog.d(TAG, "openCustomerService():language:$language")
            // Every {lang} occurrence is replaced; for example, the template "cs/{lang}/home" with
            // language "en" gives "cs/en/home".
            var realCustomUrl = localCustomUrl.replace("{lang}", language)

            val u8Token = GlobalConfigManager.u8Token
            ULog.d(TAG, "openCustomerService():u8Token:${if (u8Token.isBlank()) "<blank>" else "<set>"}")
            // A blank token or server id leaves its placeholder untouched, so the page receives
            // the literal "{u8token}" or "{serverId}".
            if (u8Token.isNotBlank()) {
                //对u8tokenurlencode
                val u8token = URLEncoder.encode(u8Token, "UTF-8")
                realCustomUrl = realCustomUrl.replace("{u8token}", u8token)
            }

            val serverId = GlobalConfigManager.serverId
            ULog.d(TAG, "openCustomerService():serverId:$serverId")
            if (serverId.isNotBlank()) {
                realCustomUrl = realCustomUrl.replace("{serverId}", serverId)
            }

            // Only an Activity can host the mini web view; with any other Context nothing opens
            // and no result callback is sent.
            if (context is Activity) {
                ULog.d(TAG, "openCustomerService():openMiniWebView")
                openMiniWebView(context, realCustomUrl)
            }
        } catch (e: Exception) {
            ULog.e(TAG, "openCustomerService() error: $e")
        }
    }

    fun openMiniWebView(activity: Activity, url: String) {
        val miniWebViewConfig = WebViewConfig.MiniWebViewConfigBuilder()
            .setEnterAnimation(Constants.EnterAnimation.DEFAULT)
            .setOrientation(Constants.ScreenOrientation.PORTRAIT)
            .setThemeMode(Constants.ThemeMode.AUTO)
            .setTitleBarVisible(true)
            .build()

        // The page's script must call exactly these names; each forwards its parameters to the
        // bridge method of the same name.
        val configExtraConfig = MiniWebViewExtraConfig()
            .addJsMethod("openIM") { jsParams ->
                CustomerServiceJsBridge.openIM(jsParams)
            }
            .addJsMethod("getUnreadMessage") { jsParams ->
                CustomerServiceJsBridge.getUnreadMessage(jsParams)
            }

        val webEventListener = object : MiniWebViewEventListener {
            override fun onLoadSuccess() {
                ULog.d(TAG, "openMiniWebView():网页加载成功！")
            }

            // Load results are only logged; the SDK callback hears nothing until the view fails to
            // open or closes.
            override fun onLoadFailed(failedDetail: MiniWebViewLoadFailedDetail?) {
                ULog.d(TAG, "openMiniWebView():网页加载失败！")
            }

            override fun onOpenFailed(msg: String?) {
                ULog.d(TAG, "openMiniWebView():打开失败（内部错误，还没有到加载网页）！")
                CustomerServiceSDK.customerServiceCallback?.onResult(SDK_CODE_OPEN_FAILED_CONFIG_ERROR)
            }

            override fun onClose() {
                ULog.d(TAG, "openMiniWebView():MiniWeb关闭！")
                CustomerServiceSDK.customerServiceCallback?.onResult(SDK_CODE_CLOSE_SUCCESS)
            }
        }

        MiniWebView.open(
            activity,
            url,
            miniWebViewConfig,
            configExtraConfig,
            webEventListener
        )
    }

}
