/*
 * Runs a gating sequence before a login flow may finish. start stores the completion listener,
 * shows loading and calls queryAppOrder. That step moves on to checkMinorsAntiAddiction in three
 * cases: paid-app mode is off, the order query succeeds with SDKConst.PaidApp.isPaidApp true, or
 * an in-app purchase returns 0. The stored listener runs only when the minor check returns code 0.
 * An anti-addiction code shows a blocking dialog instead, and any other failure hides loading,
 * routes to the login page and toasts an error. All UI steps go through the LoginProxy passed to
 * start.
 */
package com.quadavio.platform.hgsdk.base.business

import android.content.Context
import android.text.TextUtils
import com.quadavio.platform.hgsdk.callback.LoginProxy
import com.quadavio.platform.hgsdk.config.HGConfig
import com.quadavio.platform.hgsdk.contants.SDKConfig
import com.quadavio.platform.hgsdk.contants.SDKConst
import com.quadavio.platform.hgsdk.module.HGResource
import com.quadavio.platform.hgsdk.module.login.LoginAction
import com.quadavio.platform.hgsdk.module.pay.PayAction
import com.quadavio.platform.hgsdk.statistic.EventPageTracker
import com.quadavio.platform.hgsdk.statistic.EventProperty
import com.quadavio.platform.hgsdk.utils.Utils
import com.quadavio.platform.hgsdk.utils.log.ULog
import com.quadavio.platform.hgsdk.view.tips.TipsDialog
import com.quadavio.platform.hgsdk.view.toast.ToastManager

object NecessaryLogicHandler {

    private const val TAG = "NecessaryLogic"

    /**
     * Set by start and read only on the minor check's code 0 path. It is a single shared field, so
     * calling start again before a flow finishes replaces the listener that flow will call.
     */
    private var mListener: (() -> Unit)? = null

    private fun checkMinorsAntiAddiction(from: String, proxy: LoginProxy) {
        log("checkMinorsAntiAddiction $from")
        // The result arrives asynchronously. On code 0 the listener runs while loading is still
        // showing, because nothing on that path hides it.
        LoginAction.getInstance().checkIsMinor(proxy.ctx()) { code, msg ->
            when (code) {
                0 -> mListener?.invoke()
                // Hides the login UI and loading before showing the dialog. The flow stops here
                // and the listener is never invoked.
                SDKConst.SDKCode.ANTI_ADDICTION -> {
                    proxy.hide()
                    proxy.loadingHide()

                    EventProperty.obtain("hg_ui_antiAddiction_exposure")
                        .page("antiAddiction").fromPage(EventPageTracker.getLastPage())
                        .track()
                    // 防沉迷限制弹窗
                    TipsDialog(proxy.ctx(), SDKConst.DialogSizeType.MIDDLE, SDKConst.DialogButtonType.TIPS)
                        .setTitle(
                            getStr(
                                proxy.ctx(),
                                "hg_platform_anti_addiction_notice_title"
                            )
                        ).setNoticeOnLeft().setNoticeText(
                            getStr(
                                proxy.ctx(),
                                "hg_platform_anti_addiction_notice_text"
                            )
                        ).setConfirmButtonText(getStr(proxy.ctx(), "hg_platform_confirm"))
                        .setClickListener(
                            object : TipsDialog.OnClickListener {
                                // Cancel takes no action, so the dialog closes with neither
                                // routing nor the listener.
                                override fun onCancelClick() {
                                    // do nothing
                                }

                                override fun onConfirmClick() {
                                    // Confirm sends the user back to the login page rather than
                                    // continuing the flow.
                                    proxy.routeToLoginPage()
                                }
                            }
                        ).show()
                }

                else -> {
                    // A failed check ends the flow as a failed order query does.
                    proxy.loadingHide()
                    proxy.routeToLoginPage()
                    showApiErrorMsg(proxy.ctx(), code, msg)
                }
            }
        }
    }

    private fun queryAppOrder(loginProxy: LoginProxy) {
        log("queryAppOrder")
        // With paid-app mode off in the parsed config, the order query is skipped entirely.
        if (!HGConfig.getAppConfig().enablePaidApp) {
            checkMinorsAntiAddiction("enablePaidApp false", loginProxy)
            return
        }

        EventProperty.obtain("hg_c_queryAppOrder_start").loginModelAndLoginType()
            .add("paid_app", SDKConst.PaidApp.isPaidApp).track()
        PayAction.getInstance().queryAppOrder(loginProxy.ctx()) { code, msg ->
            log("queryAppOrder result code:$code msg:$msg")
            EventProperty.obtain("hg_c_queryAppOrder_end").loginModelAndLoginType()
                .add("paid_app", SDKConst.PaidApp.isPaidApp).track(true)
            // Code 0 means the query succeeded. isPaidApp then picks between going straight to the
            // minor check and showing the purchase page.
            when (code) {
                0 -> {
                    if (SDKConst.PaidApp.isPaidApp) {
                        checkMinorsAntiAddiction("isPaidApp true", loginProxy)
                    } else {
                        loginProxy.hide()
                        loginProxy.loadingHide()
                        // appName and appAmount are only written by HGConfig.parseAppConfig when
                        // enablePaidApp is true. If either is empty, the purchase page cannot be
                        // shown and the user is routed to login.
                        if (TextUtils.isEmpty(SDKConfig.getInstance().appName) ||
                            TextUtils.isEmpty(SDKConfig.getInstance().appAmount)
                        ) {
                            loginProxy.routeToLoginPage()
                        } else {
                            // Only resultCode 0 continues. Any other result leaves the user on the
                            // purchase page with loading hidden, and the listener is not invoked.
                            Utils.showAppPayFragment(loginProxy.ctx()) { resultCode, result ->
                                if (resultCode == 0) {
                                    // 内购成功继续处理业务
                                    loginProxy.loadingShow()
                                    // Loading was hidden before the purchase page opened, so it is
                                    // shown again for the minor check.
                                    checkMinorsAntiAddiction("showAppPayFragment INNER_SUCCESS", loginProxy)
                                }
                            }
                        }
                    }
                }
                else -> {
                    loginProxy.loadingHide()
                    loginProxy.routeToLoginPage()
                    showApiErrorMsg(loginProxy.ctx(), code, msg)
                }
            }
        }
    }

    /**
     * Prefers the server message. If that is empty, it builds the localized prefix plus the code,
     * so code 500 with an empty msg toasts the prefix followed by "500".
     */
    private fun showApiErrorMsg(ct: Context, errorCode: Int, errorMsg: String) {
        var showMsg = if (!TextUtils.isEmpty(errorMsg)) {
            errorMsg
        } else {
            getStr(ct, "hg_platform_request_failed_error_code") + errorCode
        }

        // Codes 1 and REQUEST_NETWORK_ERROR override the text above with the network-error string
        // plus the raw errorMsg, which may be empty.
        if (errorCode == 1 || errorCode == SDKConst.SDKCode.REQUEST_NETWORK_ERROR) {
            showMsg = getStr(ct, "hg_platform_network_error") + errorMsg
        }
        ToastManager.show(ct, showMsg)
    }

    /**
     * Entry point, exposed as a static method for Java callers. Each terminal branch except the
     * success path hides the loading shown here.
     */
    @JvmStatic
    fun start(loginProxy: LoginProxy, listener: () -> Unit) {
        log("start")
        mListener = listener
        loginProxy.loadingShow()

        queryAppOrder(loginProxy)
    }

    /**
     * Looks up a string resource by its name through HGResource.
     */
    private fun getStr(context: Context, key: String): String {
        return HGResource.getString(context, key)
    }

    private fun log(log: String) {
        ULog.i(TAG, log)
    }

}
