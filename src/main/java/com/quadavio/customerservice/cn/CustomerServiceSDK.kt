/*
 * Exposes the customer-service API as a singleton whose setters write env, region, channel,
 * language, server id and token into GlobalConfigManager's shared state. Callers set a context
 * with setContext, run initSync, optionally register a callback, and then call
 * openCustomerService. initSync moves SDKState from none, through in-progress, to finished while
 * it loads the bundled config. openCustomerService checks that state and reports failures only
 * through the registered callback. If setContext has not been called, initSync returns the
 * null-context code and changes no state.
 */
package com.quadavio.customerservice.cn

import android.content.Context
import android.text.TextUtils
import com.quadavio.customerservice.cn.config.GlobalConfigManager
import com.quadavio.customerservice.cn.core.CustomerCenterManager
import com.quadavio.customerservice.cn.core.SDKState
import com.quadavio.customerservice.cn.core.SDKStateCode
import com.quadavio.customerservice.cn.utils.ULog
import org.json.JSONObject

/**
 * 对外提供API接口
 */
object CustomerServiceSDK {
    val TAG = "CustomerServiceSDK"

    var appContext: Context? = null
    var customerServiceCallback: CustomerServiceCallback? = null

    val context: Context?
        get() = appContext

    /**
     * The language default is applied only when the current language is empty, so a language
     * already set is kept. For example, region "cn" with an empty language gives "zh-cn". The
     * region itself is stored whatever its value, null included.
     */
    private fun setRegion(region: String?) {
        ULog.d(TAG, "setRegion()：region：$region")
        val language = GlobalConfigManager.language
        if (TextUtils.equals(region, GlobalConfigManager.SDK_REGION_TAG_CN) && TextUtils.isEmpty(language)) {
            GlobalConfigManager.language = "zh-cn"
        }
        if (TextUtils.equals(region, GlobalConfigManager.SDK_REGION_TAG_SG) && TextUtils.isEmpty(language)) {
            GlobalConfigManager.language = "en-us"
        }
        GlobalConfigManager.region = region
    }

    /**
     * 初始化SDK
     */
    fun initSync(): Int {
        ULog.d(TAG, "init()")
        // This returns before any state changes, so initSync can still succeed if it is called
        // again after setContext.
        if (appContext == null) {
            return SDKStateCode.SDK_CODE_ERROR_NULL_CONTEXT
        }
        var ret = SDKStateCode.SDK_CODE_SUCCESS
        // 0：未初始化，1：初始化中，2：初始化完成
        if (SDKState.state == SDKState.STATE_NONE) {
            SDKState.state = SDKState.STATE_INIT_ING
            // The assets file is read and parsed synchronously on the calling thread.
            GlobalConfigManager.parseFromAsserts(appContext)
            SDKState.state = SDKState.STATE_INIT_FINISH
        } else {
            ret = SDKStateCode.SDK_CODE_ERROR_REPEAT_INIT
        }
        return ret
    }

    /**
     * 打开客服中心
     *
     * @param activityContext activity上下文实例
     */
    fun openCustomerService(activityContext: Context?) {
        ULog.d(TAG, "openCustomerService()")
        if (activityContext == null) {
            // Failures are reported through the callback, if one is registered, not by a return
            // value.
            customerServiceCallback?.onResult(SDKStateCode.SDK_CODE_ERROR_NULL_CONTEXT)
            return
        }
        if (SDKState.state == SDKState.STATE_NONE) {
            customerServiceCallback?.onResult(SDK_CODE_OPEN_FAILED_NOT_INIT)
            return
        }
        // While the state is in-progress, this call does nothing and no callback is invoked.
        if (SDKState.state == SDKState.STATE_INIT_FINISH) {
            CustomerCenterManager.openCustomerService(activityContext)
        }
    }

    /**
     * 注册客服中心结果回调
     */
    fun registerCustomerServiceCallback(callback: CustomerServiceCallback?) {
        ULog.d(TAG, "registerCustomerServiceCallback()")
        customerServiceCallback = callback
    }

    /**
     * 设置app上下文
     */
    fun setContext(context: Context) {
        ULog.d(TAG, "setContext()")
        // The application context is stored, not the context passed in.
        this.appContext = context.applicationContext
    }

    /**
     * 设置语言
     */
    fun setLanguage(language: String) {
        ULog.d(TAG, "setLanguage():language:$language")
        GlobalConfigManager.language = language
    }

    /**
     * 设置服务器ID
     */
    fun setServerId(serverId: String) {
        ULog.d(TAG, "setServerId():serverId:$serverId")
        GlobalConfigManager.serverId = serverId
    }

    /**
     * 设置u8Token
     */
    fun setU8Token(u8Token: String) {
        ULog.d(TAG, "setU8Token()")
        GlobalConfigManager.u8Token = u8Token
    }

    /**
     * 设置env、region和channel
     */
    fun setupEnv(env: String?, region: String?, channel: Int, config: JSONObject) {
        ULog.d(TAG, "setupEnv():env：$env, region：$region, channel：$channel, config：$config")
        // Order matters only in that setRegion reads the current language before it stores the
        // region.
        GlobalConfigManager.env = env
        setRegion(region)
        GlobalConfigManager.channel = channel
    }

    /**
     * 预设环境参数
     */
    fun setupGlobalConfig(env: String?, globalConfig: JSONObject, businessConfig: JSONObject?) {
        ULog.d(TAG, "setupGlobalConfig():env：$env, globalConfig：$globalConfig")
        try {
            GlobalConfigManager.env = env
            // optString gives an empty string for a missing key, so a missing region is stored as
            // empty and no language default applies. optInt gives 0 for a missing channel. Fields
            // set before an exception keep their new values.
            setRegion(globalConfig.optString("region"))
            val channel = globalConfig.optInt("channel")
            GlobalConfigManager.channel = channel
        } catch (e: Exception) {
            ULog.e(TAG, "[setupGlobalConfig]: $e")
        }
    }
}
