/*
 * Holds SDK settings parsed from a local JSON object in private fields that are read through
 * getters. Until parsing runs, the fields keep their defaults: empty strings, default model
 * objects and zero periods. parseFromJson runs the section parsers in order: anti-addiction
 * periods, payment arrays copied into SDKConfig, base URLs, agreement URLs, app config and scan
 * URLs. Most section parsers catch and log their own exceptions. A missing or malformed
 * agreementUrl, app or scanUrl section therefore keeps its previous value while later sections
 * still parse. The app parser also writes appName and appAmount into SDKConfig for paid apps and
 * builds the scan-app and game-agreement lists.
 */
package com.quadavio.platform.hgsdk.config

import com.quadavio.platform.hgsdk.config.model.AgreementUrls
import com.quadavio.platform.hgsdk.config.model.AppConfig
import com.quadavio.platform.hgsdk.config.model.GameAgreementItem
import com.quadavio.platform.hgsdk.config.model.ScanAppItem
import com.quadavio.platform.hgsdk.config.model.ScanUrls
import com.quadavio.platform.hgsdk.contants.SDKConfig
import com.quadavio.platform.hgsdk.utils.log.ULog
import org.json.JSONArray
import org.json.JSONObject

/**
 * SDK通用配置处理
 */
object HGConfig {
    private const val TAG = "HGConfig"

    /* API接口 */
    private var _cancelDeactivateUrl: String = ""

    fun getCancelDeactivateUrl() = _cancelDeactivateUrl

    /* Web页URL*/
    private var _userCenterUrl: String = ""
    fun getUserCenterUrl() = _userCenterUrl

    /* 协议 */
    private var _agreementUrls: AgreementUrls = AgreementUrls()

    fun getAgreementUrls() = _agreementUrls

    /* 应用配置 */
    private var _appConfig: AppConfig = AppConfig()

    fun getAppConfig() = _appConfig

    /* 扫码配置 */
    private var _scanUrls: ScanUrls = ScanUrls()

    fun getScanUrls() = _scanUrls

    /* 防沉迷配置 */
    private var _minorPeriodStart = 0
    /**
     * Stays 0 until parseAntiAddiction runs. It is reset to 0 whenever that section or key is
     * absent.
     */
    fun getMinorPeriodStart() = _minorPeriodStart

    private var _minorPeriodEnd = 0
    fun getMinorPeriodEnd() = _minorPeriodEnd

    /**
     * 解析 本地 Config Json配置
     */
    fun parseFromJson(dataObject: JSONObject) {
        // The outer catch only sees failures outside the section parsers, such as in the SDKConfig
        // assignments or parseUrls. An exception there skips every parser after it.
        try {
            parseAntiAddiction(dataObject)
            // Both fields receive the same "payment" array. optJSONArray yields null when the key
            // is absent or not an array.
            SDKConfig.getInstance().payment = dataObject.optJSONArray("payment")
            SDKConfig.getInstance().appPayment = dataObject.optJSONArray("payment")
            parseUrls(dataObject)
            parseAgreementUrls(dataObject)
            parseAppConfig(dataObject)
            parseScanUrls(dataObject)
        } catch (e: Exception) {
            error("parseFromJson Exception", e)
        }
    }

    // 基础URL
    private fun parseUrls(dataObject: JSONObject) {
        // optString with an "" default means absent keys reset these URLs to empty, unlike the
        // getJSONObject-based sections that keep their old values.
        _cancelDeactivateUrl = dataObject.optString("cancelDeactivateUrl", "")
        _userCenterUrl = dataObject.optString("userCenterUrl", "")
    }

    // 协议
    private fun parseAgreementUrls(dataObject: JSONObject) {
        try {
            // getJSONObject throws if "agreementUrl" is absent or not an object. The catch below
            // then leaves the previous _agreementUrls unchanged.
            val agreementUrlsObject = dataObject.getJSONObject("agreementUrl")
            val game = agreementUrlsObject.optString("game", "")
            val unbind = agreementUrlsObject.optString("unbind", "")
            val gameService = agreementUrlsObject.optString("gameService", "")
            val account = agreementUrlsObject.optString("account", "")
            val privacy = agreementUrlsObject.optString("privacy", "")
            val register = agreementUrlsObject.optString("register", "")
            val updateOverview = agreementUrlsObject.optString("updateOverview", "")
            val childrenPrivacy = agreementUrlsObject.optString("childrenPrivacy", "")
            // Arguments are positional, so their order must match the AgreementUrls constructor.
            // Swapping two strings there would compile silently.
            _agreementUrls = AgreementUrls(
                game,
                unbind,
                gameService,
                account,
                privacy,
                register,
                updateOverview,
                childrenPrivacy
            )
        } catch (e: Exception) {
            error("parseAgreementUrls Exception", e)
        }
    }

    // 应用配置
    private fun parseAppConfig(dataObject: JSONObject) {
        try {
            // Throws when "app" is absent or not an object, which keeps the previous _appConfig.
            val appObject = dataObject.getJSONObject("app")
            val enablePayment = appObject.optBoolean("enablePayment", false)
            val enableAutoLogin = appObject.optBoolean("enableAutoLogin", false)
            val enableAuthenticate = appObject.optBoolean("enableAuthenticate", false)
            val enableAntiAddiction = appObject.optBoolean("enableAntiAddiction", false)
            val enableUnbindGrant = appObject.optBoolean("enableUnbindGrant", false)
            val wechatAppId = appObject.optString("wechatAppId", "")
            val alipayAppId = appObject.optString("alipayAppId", "")
            val oneLoginAppId = appObject.optString("oneLoginAppId", "")
            val enablePaidApp = appObject.optBoolean("enablePaidApp", false)
            val needShowName = appObject.optBoolean("needShowName", false)
            val customerServiceUrl = appObject.optString("customerServiceUrl", "")
            val needAntiAddictionAlert = appObject.optBoolean("needAntiAddictionAlert", false)
            val enableScanLogin = appObject.optBoolean("enableScanLogin", false)
            val appPurchaseUrl = appObject.optString("appPurchaseUrl", "")
            val deviceCheckMode = appObject.optInt("deviceCheckMode", 0)
            val enableGiftCode = appObject.optBoolean("enableGiftCode", false)
            val giftCodeUrl = appObject.optString("giftCodeUrl", "")
            val enableScanCamera = appObject.optBoolean("enableScanCamera", false)
            val showCustomerService = appObject.optBoolean("showCustomerService", false)
            val showAccountAgreement = appObject.optBoolean("showAccountAgreement", false)
            // The first seventeen arguments are positional and several share a type. Reordering
            // AppConfig's constructor would silently mismatch them, while the last three are
            // named.
            val appConfig = AppConfig(
                enablePayment,
                enableAutoLogin,
                enableAuthenticate,
                enableAntiAddiction,
                enableUnbindGrant,
                wechatAppId,
                alipayAppId,
                oneLoginAppId,
                enablePaidApp,
                needShowName,
                customerServiceUrl,
                needAntiAddictionAlert,
                enableScanLogin,
                appPurchaseUrl,
                deviceCheckMode,
                enableGiftCode,
                giftCodeUrl,
                showCustomerService = showCustomerService,
                showAccountAgreement = showAccountAgreement,
                enableScanCamera = enableScanCamera
            )

            // Written only for paid apps. optString without a default gives "" for a missing key,
            // which makes NecessaryLogicHandler route to login instead of showing the purchase
            // page.
            if (appConfig.enablePaidApp) {
                SDKConfig.getInstance().appName = appObject.optString("appName")
                SDKConfig.getInstance().appAmount = appObject.optString("appAmount")
            }
            // A missing or non-array value becomes an empty list through parseScanAppList.
            val enableScanAppListArray = appObject.optJSONArray("enableScanAppList")
            appConfig.enableScanAppList = parseScanAppList(enableScanAppListArray)

            // parseAppGameAgreement catches its own errors, so a bad agreement list does not stop
            // the assignment below. _appConfig is replaced last, so an exception earlier in this
            // method keeps the old config.
            parseAppGameAgreement(appConfig, appObject)
            _appConfig = appConfig
        } catch (e: Exception) {
            error("parseAppConfig Exception", e)
        }
    }

    // 游戏独立协议
    private fun parseAppGameAgreement(appConfig: AppConfig, appObject: JSONObject) {
        try {
            val agreementsArray = appObject.optJSONArray("gameAgreement") ?: JSONArray()
            // An absent or empty array returns without touching gameAgreement on the new
            // AppConfig.
            if (agreementsArray.length() <= 0) {
                return
            }
            val gameAgreement = mutableListOf<GameAgreementItem>()
            val length = agreementsArray.length()
            for (i in 0 until length) {
                // A non-object element throws and aborts the whole loop. The assignment below is
                // then skipped, so even earlier valid items are dropped.
                val item = agreementsArray.getJSONObject(i)
                val url = item.optString("url", "")
                val name = item.optString("name", "")
                val key = item.optString("key", "")
                gameAgreement.add(GameAgreementItem(url, name, key))
            }
            appConfig.gameAgreement = gameAgreement
        } catch (e: Exception) {
            error("parseAppGameAgreement Exception", e)
        }
    }

    // 扫码相关配置
    private fun parseScanUrls(dataObject: JSONObject) {
        try {
            // Missing "scanUrl" throws and keeps the previous _scanUrls.
            val scanUrlsObject = dataObject.getJSONObject("scanUrl")
            val login = scanUrlsObject.optString("login", "")
            _scanUrls = ScanUrls(login)
        } catch (e: Exception) {
            error("parseScanUrls Exception", e)
        }
    }

    // 防沉迷
    private fun parseAntiAddiction(dataObject: JSONObject) {
        try {
            // When the section is absent, optJSONObject gives null and both periods become 0. A
            // missing key inside it also gives 0 through optInt.
            val antiAddictionObject = dataObject.optJSONObject("antiAddiction")
            _minorPeriodEnd = antiAddictionObject?.optInt("minorPeriodEnd") ?: 0
            _minorPeriodStart = antiAddictionObject?.optInt("minorPeriodStart") ?: 0
        } catch (e: Exception) {
            error("parseAntiAddiction Exception", e)
        }
    }

    /**
     * Null input yields an empty list. Unlike parseAppGameAgreement, each non-object element is
     * skipped on its own, so [{...}, 5, {...}] yields two items.
     */
    fun parseScanAppList(scanAppArray: JSONArray?): List<ScanAppItem> {
        if (scanAppArray == null) {
            return mutableListOf()
        }
        val result = mutableListOf<ScanAppItem>()
        val length = scanAppArray.length()
        for (i in 0 until length) {
            var scanAppObject: JSONObject? = null
            try {
                scanAppObject = scanAppArray.getJSONObject(i)
            } catch (e: Exception) {
            }
            if (scanAppObject != null) {
                val appCode = scanAppObject.optString("appCode", "")
                val name = scanAppObject.optString("name", "")
                val iconUrl = scanAppObject.optString("iconUrl", "")
                result.add(ScanAppItem(appCode, name, iconUrl))
            }
        }
        return result
    }

    /**
     * Calls with a message and a throwable resolve to this logger rather than Kotlin's standard
     * error(), so parse failures are logged instead of thrown.
     */
    private fun error(msg: String, throwable: Throwable) {
        ULog.e(TAG, msg, throwable)
    }

    private fun log(log: String) {
        ULog.i(TAG, log)
    }
}
