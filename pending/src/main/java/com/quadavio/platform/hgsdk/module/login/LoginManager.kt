/*
 * Runs the SDK login flow as one shared object. Each entry call keeps the context weakly and
 * stores the game's result callback. It then either re-checks a cached token through the basic API
 * handler and then the grant API handler, or opens a login fragment. The object passes itself as
 * the LoginProxy to those handlers and their callbacks, which use ctx, loadingHide and close. The
 * callback, the context reference and the silent flag are replaced by each entry call, so a later
 * call takes over from an earlier one.
 */
package com.quadavio.platform.hgsdk.module.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils

import com.quadavio.platform.hgsdk.base.business.BasicApiHandler
import com.quadavio.platform.hgsdk.base.business.GrantApiHandler
import com.quadavio.platform.hgsdk.callback.HGSDKCallback
import com.quadavio.platform.hgsdk.callback.HGSDKLoginResultCallback
import com.quadavio.platform.hgsdk.callback.LoginProxy
import com.quadavio.platform.hgsdk.config.HGConfig
import com.quadavio.platform.hgsdk.contants.SDKConst
import com.quadavio.platform.hgsdk.contants.UserConfig
import com.quadavio.platform.hgsdk.module.login.fragment.HGSDKLoginFragment
import com.quadavio.platform.hgsdk.module.login.fragment.HGSDKOneLoginFragment
import com.quadavio.platform.hgsdk.statistic.LoginStatus
import com.quadavio.platform.hgsdk.utils.DevicesUtils
import com.quadavio.platform.hgsdk.utils.DialogUtils
import com.quadavio.platform.hgsdk.utils.LoadingUtils
import com.quadavio.platform.hgsdk.utils.Utils
import com.quadavio.platform.hgsdk.utils.log.ULog
import com.quadavio.platform.hgsdk.view.toast.ToastManager

import java.lang.ref.WeakReference

import org.json.JSONObject

/**
 * 登录流程的核心管理类
 *
 */
object LoginManager : LoginProxy {

    private const val TAG = "LoginManager"

    /**
     * Set only by login and forceAutoLogin, but readable from outside. Results from this object
     * reach it through notifyGameCallBack.
     */
    var loginCallback: HGSDKLoginResultCallback? = null
        private set
    /**
     * True only on the forceAutoLogin path. While it is set, loadingShow and loadingHide return
     * early, so no loading dialog appears. login resets it to false.
     */
    private var isLoginFromSilent = false

    /**
     * Weak, so holding the host here does not keep it alive. Once the host is collected, ctx()
     * returns null, and firstLoginOrSecondLogin then reports to the game instead of opening a
     * page.
     */
    private var mContextRef: WeakReference<Context>? = null
        set(value) {
            field = value
        }
        get() {
            return field
        }

    /**
     * Returns false without changing any state when context is null. Otherwise it returns true
     * once a flow has started, and the real result arrives later through the callback. Auto login
     * needs all three of these: the app config flag, the stored auto-login flag and a cached
     * account.
     */
    fun login(context: Context?, hgLoginResultCallback: HGSDKLoginResultCallback?): Boolean {
        if (context == null) {
            return false
        }
        this.mContextRef = WeakReference<Context>(context)
        this.loginCallback = hgLoginResultCallback
        UnderAgeManager.getInstance().stopTime()
        isLoginFromSilent = false
        LoginStatus.updateStatus(4, 0)
        if (HGConfig.getAppConfig().enableAutoLogin && UserConfig.getInstance()
                .isAutoLogin && UserConfig.getInstance().hasCacheAccount()
        ) {
            log("login->auto login:true")
            // The flag is cleared before the token check. apiGrant sets it back to true only on
            // success with auto login enabled, so a failed check makes the next login show a page.
            UserConfig.getInstance().setIsAutoLogin(context, false)
            //token放入UserConfig
            UserConfig.getInstance().resetCurrentToken()
            //basic audit
            loginByToken()
        } else {
            UserConfig.getInstance().setIsAutoLogin(context, false)
            log("login->auto login:false")
            //判断一键登录可用性，选择页面
            firstLoginOrSecondLogin()
        }
        return true
    }

    /**
     * Silent entry point. It prefers the in-memory token, then a cached account's token, and only
     * with neither does it fall through to page selection. Unlike login, it ignores the auto-login
     * flags and clears the stored flag on every non-null call.
     */
    fun forceAutoLogin(context: Context?, hgLoginResultCallback: HGSDKLoginResultCallback?): Boolean {
        if (context == null) {
            return false
        }
        this.mContextRef = WeakReference<Context>(context)
        this.loginCallback = hgLoginResultCallback
        UnderAgeManager.getInstance().stopTime()
        isLoginFromSilent = true
        UserConfig.getInstance().setIsAutoLogin(context, false)
        LoginStatus.updateStatus(4, 0)

        //当前token取出来判断是否为空，为空择表示是第一次登录
        val userConfig = UserConfig.getInstance()
        // A non-empty token means a session already exists in memory, so it is checked directly
        // without resetCurrentToken.
        val token = userConfig.token
        if (!TextUtils.isEmpty(token)) {
            log("forceAutoLogin->current user token")
            loginByToken()
        } else if (userConfig.hasCacheAccount()) {
            log("forceAutoLogin->cache user token")
            //token放入UserConfig
            userConfig.resetCurrentToken()
            //basic audit
            loginByToken()
        } else {
            log("forceAutoLogin->firstLoginOrSecondLogin")
            //判断一键登录可用性，选择页面
            firstLoginOrSecondLogin()
        }
        return true
    }

    /**
     * Name: loginByToken
     * Note: current-> basic audit->grant
     */
    private fun loginByToken() {
        // Code 0 moves on to apiGrant. For codes that isNetworkError accepts, the game gets
        // DevicesUtils' canPlay result and no page is shown. Any other failure reopens the login
        // page and toasts the server message.
        BasicApiHandler.start("LoginManager", this, HGSDKCallback { code, msg ->
            if (code == 0) {
                log("basic success")
                apiGrant()
            } else {
                log("basic failed $code $msg")
                loadingHide()
                if (isNetworkError(code)) {
                    notifyGameCallBack(DevicesUtils.getInstance().canPlay(ctx()))
                } else {
                    firstLoginOrSecondLogin()
                    ToastManager.show(ctx(), msg)
                }
            }
        })
    }

    /**
     * Name: apiGrant
     */
    private fun apiGrant() {
        // The grant succeeds only on code 200001. In that case msg is parsed as JSON, and its code
        // and token fields go to the game with result 0. optString yields an empty string for a
        // missing field.
        GrantApiHandler.start("LoginManager", this, HGSDKCallback { code, msg ->
            if (code == 200001) {
                log("grant success")
                if (HGConfig.getAppConfig().enableAutoLogin) {
                    // set auto login true，即下次登录时可以自动登录
                    UserConfig.getInstance().setIsAutoLogin(ctx(), true)
                }
                // Closes any open login fragment and shows the welcome view before the game is
                // notified.
                close()
                Utils.showWelcomeView(ctx())
                try {
                    val jsonObject = JSONObject(msg)
                    val uid = jsonObject.optString("code")
                    val token = jsonObject.optString("token")
                    notifyGameCallBack(0, uid, token)
                } catch (throwable: Throwable) {
                    error("grant success parse msg error", throwable)
                    notifyGameCallBack(
                        DevicesUtils.getInstance().canPlay(
                            ctx()
                        )
                    )
                }
            } else {
                log("grant failed $code $msg")
                loadingHide()
                // Failures split the same way as in loginByToken: network-type codes skip the
                // page, and anything else returns to page selection.
                if (isNetworkError(code)) {
                    notifyGameCallBack(DevicesUtils.getInstance().canPlay(ctx()))
                } else {
                    //goto code login
                    firstLoginOrSecondLogin()
                    ToastManager.show(ctx(), msg)
                }
            }
        })
    }

    /**
     * Name: firstLoginOrSecondLogin
     * Note: 第一次登陆，展示一键登陆界面或验证码登陆界面
     */
    private fun firstLoginOrSecondLogin() {
        // No fragment can be shown without a live context, so the game gets the canPlay result
        // instead.
        if (ctx() == null) {
            log("firstLoginOrSecondLogin failed by context null")
            notifyGameCallBack(DevicesUtils.getInstance().canPlay(ctx()))
            return
        }
        // A cached account goes straight to HGSDKLoginFragment in activityMode 1, skipping the
        // one-login check.
        if (UserConfig.getInstance().hasCacheAccount()) {
            log("firstLoginOrSecondLogin quick login")
            DialogUtils.startFragment(ctx(), HGSDKLoginFragment(), Bundle().apply {
                putInt("activityMode", 1)
            })
            return
        }
        // The shared phone and operator are cleared before a new pre-fetch, so a leftover phone
        // number cannot select the one-login page.
        if (!OneLoginManager.getInstance().isPreGetTokenResultValidate) {
            SDKConst.sPhone = ""
            SDKConst.sOperator = ""
            OneLoginManager.getInstance().preGetToken(HGConfig.getAppConfig().oneLoginAppId)
        }
        // The check runs right after preGetToken. If the result is still invalid or sPhone is
        // empty, the verification-code page opens in activityMode 2.
        if (OneLoginManager.getInstance().isPreGetTokenResultValidate && !TextUtils.isEmpty(SDKConst.sPhone)) {
            log("firstLoginOrSecondLogin one login")
            DialogUtils.startFragment(ctx(), HGSDKOneLoginFragment(), Bundle().apply {
                putBoolean("has_return", false)
            })
        } else {
            log("firstLoginOrSecondLogin verify code login")
            DialogUtils.startFragment(ctx(), HGSDKLoginFragment(), Bundle().apply {
                putInt("activityMode", 2)
            })
        }
    }

    override fun ctx(): Context? {
        return mContextRef?.get()
    }

    /**
     * Closes the current page, then restarts the interactive login with the same callback. This
     * also clears the silent flag.
     */
    override fun routeToLoginPage() {
        close()
        ctx()?.let { ctx -> login(ctx, loginCallback) }
    }

    /**
     * Does nothing unless the context is an Activity. setPackage limits the broadcast to the host
     * package, and the action includes the package name.
     */
    override fun close() {
        val intent = Intent()
        if (ctx() != null && ctx() is Activity) {
            intent.setPackage((ctx() as Activity).packageName)
            intent.action = "ExitFragment_" + (ctx() as Activity).packageName
            (ctx() as Activity).sendBroadcast(intent)
        }
    }

    override fun show() {}

    override fun hide() {}

    override fun loadingShow() {
        if (isLoginFromSilent) {
            log("loadingShow failed by silent login")
            return
        }
        LoadingUtils.getInstance().show(ctx(), "login manager")
    }

    override fun loadingHide() {
        if (isLoginFromSilent) {
            log("loadingHide failed by silent login")
            return
        }
        LoadingUtils.getInstance().dismiss("login manager")
    }

    /**
     * The default empty strings let failure paths pass only a code. Nothing happens when no
     * callback was set.
     */
    private fun notifyGameCallBack(code: Int, oauth2Code: String = "", oauth2Token: String = "") {
        loginCallback?.onHGSDKLoginResult(code, oauth2Code, oauth2Token)
    }

    /**
     * Both API callbacks treat codes 1 and 100000 as network failures and skip the login page for
     * them.
     */
    private fun isNetworkError(code: Int): Boolean {
        return code == 1 || code == 100000
    }

    private fun log(msg: String) {
        ULog.i(TAG, msg)
    }

    private fun error(msg: String, throwable: Throwable) {
        ULog.e(TAG, msg, throwable)
    }

}
