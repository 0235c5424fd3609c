/*
 * Drives the shared post-login chain for login pages and turns each status code the chain meets
 * into a toast, a dialog or a return to the login page. A subclass starts at apiBasic. Its result
 * feeds checkUserAgreement, then queryAppOrderIfNeed, then the minor check, then apiGrant. Grant
 * success shows the welcome view, calls dismissSelf with closeAll true and reports code 0 with the
 * grant message to the callback held by LoginManager. Some recovery dialogs re-enter the chain at
 * a later step instead of restarting it. One lazily created LoadingDialog stays up across the
 * chained requests until a result handler dismisses it, and orientation change, multi-window and
 * unexpected finish report code 1 unless a subclass opts out.
 */
package com.quadavio.platform.hgsdk.module.login.base

import android.content.Context
import android.content.res.Configuration
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import com.quadavio.platform.hgsdk.base.BaseFragment
import com.quadavio.platform.hgsdk.callback.HGLoadingProxy
import com.quadavio.platform.hgsdk.callback.HGSDKCallback
import com.quadavio.platform.hgsdk.callback.HGSDKFragmentResultCallback
import com.quadavio.platform.hgsdk.contants.SDKConfig
import com.quadavio.platform.hgsdk.contants.SDKConst
import com.quadavio.platform.hgsdk.contants.UserConfig
import com.quadavio.platform.hgsdk.module.HGResource
import com.quadavio.platform.hgsdk.module.login.LoginAction
import com.quadavio.platform.hgsdk.module.login.LoginManager
import com.quadavio.platform.hgsdk.module.login.OneLoginManager
import com.quadavio.platform.hgsdk.module.login.fragment.HGSDKDeviceVerifyFragment
import com.quadavio.platform.hgsdk.module.login.fragment.HGSDKLoginFragment
import com.quadavio.platform.hgsdk.module.pay.PayAction
import com.quadavio.platform.hgsdk.module.statuscode.StatusCodeHandler
import com.quadavio.platform.hgsdk.statistic.EventLogManager
import com.quadavio.platform.hgsdk.statistic.EventPageTracker
import com.quadavio.platform.hgsdk.statistic.EventProperty
import com.quadavio.platform.hgsdk.utils.Utils
import com.quadavio.platform.hgsdk.view.AgreementUpdateFragment
import com.quadavio.platform.hgsdk.view.loading.LoadingDialog
import com.quadavio.platform.hgsdk.view.tips.TipsDialog
import com.quadavio.platform.hgsdk.view.toast.ToastManager
import java.util.HashMap

/**
 * Fragment 基类
 * 处理一些通用的事件情况
 */
abstract class BaseLoginFragment : BaseFragment() {
    /**
     * Created lazily by showLoading and reused by every later showLoading; dismissLoading only
     * hides it, and onDestroy drops it.
     */
    private var loadingDialog: LoadingDialog? = null
    /**
     * Set in onAttach, so it is null before the fragment is attached; requests, the loading dialog
     * and several dialogs take it as their context.
     */
    private var mContext: Context? = null

    /**
     * Subclasses return false to stop this class from reporting code 1 to the game and closing
     * itself on unexpected finish, orientation change or entering multi-window mode.
     */
    open fun isNeedHandleErrorCase(): Boolean = true

    // 登录结果回调
    protected fun notifyGameCallBack(code: Int, loginCode: String) {
        // The callback is fetched from LoginManager on each call; if it is null, the safe call
        // means nothing is reported.
        val callback = LoginManager.getInstance().getHgLoginResultCallback()

        callback?.onHGSDKLoginResult(code, loginCode)
    }

    /**
     * As an override of the base hook, reports a failed login (code 1, empty login code) unless
     * isNeedHandleErrorCase is false.
     */
    override fun notifyGameCallBackIfUnexpectedFinish() {
        if (isNeedHandleErrorCase()) {
            notifyGameCallBack(
                1,
                ""
            )
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // xor of two orientation values is zero only when they are equal, so this returns while
        // the orientation still matches SDKConst.mOrientation; for example portrait 1 against
        // landscape 2 gives 3, which aborts the login.
        if (!isNeedHandleErrorCase() || (newConfig.orientation xor SDKConst.mOrientation) == 0) {

            return
        }

        // Any change away from the stored orientation ends the flow: the game gets code 1 and the
        // page closes.
        notifyGameCallBack(1, "")

        dismissAllowingStateLoss()
    }

    override fun onMultiWindowModeChanged(isInMultiWindowMode: Boolean) {
        super.onMultiWindowModeChanged(isInMultiWindowMode)

        // Only entering multi-window mode aborts the login; leaving it is ignored.
        if (!isNeedHandleErrorCase() || !isInMultiWindowMode) {
            return
        }

        notifyGameCallBack(1, "")

        dismissAllowingStateLoss()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Dismissed and cleared here so the dialog does not outlive the fragment.
        loadingDialog?.dismiss()
        loadingDialog = null
    }

    //region 实名认证false的回调
    private val verifyFragmentCallBack = HGSDKFragmentResultCallback { code, _ ->
        // 輸入正確後獲取最新的用戶資訊並進入遊戲
        if (code == 0) {
            // Code 0 from the verification page resumes the chain at the agreement check without
            // repeating the basic request; any other code returns to the login page. Both the
            // basic and grant results route code 200105 here.
            checkUserAgreement("verify success")
        } else {
            backToLoginPage()
        }
    }
    //endregion

    //region ApiBasic
    private val mApiBasicListener = object : HGSDKCallback {
        // Handles the basic-info result. Code 0 keeps the loading dialog up and continues to the
        // agreement check; every other code dismisses loading first, then branches.
        override fun result(code: Int, msg: String) {
            log("getBasic result code:$code msg:$msg")

            if (code == 0) {
                checkUserAgreement("basic success")
            } else {
                dismissLoading()

                when (code) {
                    // 100000 shows the network-error text with the server message appended, and 1
                    // the request-failed text plus the message; both then return to the login
                    // page.
                    100000 -> {
                        toast(HGResource.getString(activity, "hg_platform_network_error") + msg)
                        backToLoginPage()
                    }
                    1 -> {
                        toast(HGResource.getString(mContext, "hg_platform_request_failed_error_code") + msg)
                        backToLoginPage()
                    }
                    3 -> {
                        // Code 3 removes the cached user entry matched by the current token before
                        // returning to the login page.
                        UserConfig.getInstance().removeUserCacheByToken(
                            activity,
                            UserConfig.getInstance().token,
                            "qrcode fragment->basic->TOKEN_ERROR"
                        )
                        backToLoginPage()
                    }
                    // 用户名被屏蔽
                    10 -> {
                        hide()

                        showAccountDisableDialog(msg)
                    }
                    //帳戶注銷中
                    200102 -> {
                        hide()
                        // After the deletion is cancelled, that dialog's continue path re-runs
                        // getBasic with mApiBasicListener.
                        showAccountDeletingDialog(msg, this)
                    }
                    //在線驗證失敗
                    200105 -> {
                        hide()
                        Utils.showVerifyFragment(mContext, verifyFragmentCallBack)
                    }
                    // Unlike codes 1, 3 and 100000, 200100 and the default case only toast and
                    // stay on the current page with loading dismissed.
                    200100 -> {
                        toast(HGResource.getString(activity, "hg_platform_request_failed_error_code") + "200100");
                    }
                    else -> {
                        // Falls back to the request-failed text plus the numeric code when the
                        // server sent no message, so code 42 with an empty msg shows that text
                        // followed by 42.
                        toast(
                            if (TextUtils.isEmpty(msg)) {
                                HGResource.getString(
                                    activity,
                                    "hg_platform_request_failed_error_code"
                                ) + code
                            } else {
                                msg
                            }
                        )
                    }
                }
            }
        }
    }

    /**
     * Entry point of the chain: shows loading, then requests basic info with an event property
     * carrying the current and previous page; the result goes to mApiBasicListener.
     */
    protected fun apiBasic(from: String) {
        log("apiBasic $from")

        showLoading()

        LoginAction.getInstance().getBasic(
            mContext,
            EventProperty.obtain("")
                .page(EventPageTracker.getCurrentPage())
                .fromPage(EventPageTracker.getLastPage()),
            mApiBasicListener
        )
    }
    //endregion

    //region ApiGrant
    private val mApiGrantListener = object : HGSDKCallback {
        // Final step of the chain. Loading is dismissed before any branch, so branches that issue
        // another request, such as the device-verify retry or the test-device bind, show it again
        // themselves.
        override fun result(code: Int, msg: String) {
            log("getOauth2Code result code:$code msg:$msg")

            dismissLoading()

            when (code) {
                200001 -> {
                    // 200001 is the success code here. The auto-login flag is set only when the
                    // SDK config enables it. Then the welcome view shows, dismissSelf runs with
                    // closeAll true, and the game receives code 0 with msg as the login code.
                    if (SDKConfig.getInstance().enableAutoLogin) {
                        UserConfig.getInstance().setIsAutoLogin(requireContext(), true)
                    }

                    Utils.showWelcomeView(requireContext())
                    dismissSelf(true, 0, null)
                    notifyGameCallBack(0, msg)
                }
                100000 -> {
                    toast(HGResource.getString(requireContext(), "hg_platform_network_error") + msg)
                    backToLoginPage()
                }
                1 -> {
                    toast(HGResource.getString(requireContext(), "hg_platform_request_failed_error_code") + msg)
                    backToLoginPage()
                }
                3 -> {
                    UserConfig.getInstance().removeUserCacheByToken(
                        requireContext(),
                        UserConfig.getInstance().token,
                        "qrcode fragment->grant->TOKEN_ERROR"
                    )
                    backToLoginPage()
                }
                //帳戶注銷中
                200102 -> {
                    hide()
                    showAccountDeletingDialog(msg, this)
                }
                //在線驗證失敗
                200105 -> {
                    hide()
                    Utils.showVerifyFragment(requireContext(), verifyFragmentCallBack)
                }
                // 200100 returns to the login page silently, unlike the basic step, which toasts
                // it.
                200100 -> {
                    backToLoginPage()
                }
                //遊戲帳號禁號提醒
                106 -> {
                    hide()

                    showRoleIdDisableDialog(msg)
                }
                //遊戲帳號注銷中
                200106 -> {
                    hide()

                    showRoleIdDeletingDialog(msg)
                }
                // 設備認證失敗
                109 -> {
                    dismissLoading()
                    // The verify page's result decides the next step. 0 shows loading and retries
                    // the grant, 1 returns to the login page, and any other code is handled as a
                    // basic-info result using the msg string from the returned bundle.
                    Utils.showDeviceVerify(requireContext(), HGSDKDeviceVerifyFragment.TYPE_LOGIN_VERIFY, null) { backCode, data ->
                        when (backCode) {
                            0 -> {
                                showLoading()

                                apiGrant("showDeviceVerify result ok")
                            }
                            1 -> {
                                backToLoginPage()
                            }
                            else -> {
                                mApiBasicListener.result(backCode, data.getString("msg") as String)
                            }
                        }
                    }
                }
                400001 -> {
                    // The proxy lets the handler show and dismiss this fragment's loading dialog;
                    // backToLoginPage is passed as the second lambda, and this listener as the
                    // last argument.
                    StatusCodeHandler.handlerTestDeviceBind(requireContext(), msg, object : HGLoadingProxy {
                        override fun show() {
                            showLoading()
                        }

                        override fun dismiss() {
                            dismissLoading()
                        }

                    }, {
                        backToLoginPage()
                    }, this)
                }
                400002 -> {
                    // Both device-limit cases pass backToLoginPage to the status handler as its
                    // callback.
                    StatusCodeHandler.handlerTestDeviceBindNumLimit(requireContext()) {
                        backToLoginPage()
                    }
                }
                400004 -> {
                    StatusCodeHandler.handlerGameDeviceBindNumLimit(requireContext()) {
                        backToLoginPage()
                    }
                }
                else -> {
                    // Unknown codes go back to the login page first, then toast the server message
                    // or, if it is empty, the request-failed text with the code.
                    backToLoginPage()

                    if (!TextUtils.isEmpty(msg)) {
                        toast(msg)

                    } else {
                        toast(
                            HGResource.getString(
                                requireContext(),
                                "hg_platform_request_failed_error_code"
                            ) + code
                        )

                    }
                }
            }
        }
    }

    /**
     * Does not show loading itself; any loading that is visible comes from the caller.
     */
    protected fun apiGrant(from: String) {
        hide()
        log("apiGrant $from")

        LoginAction.getInstance().getOauth2Code(mContext, mApiGrantListener)
    }
    //endregion

    //region ApiCheckIsMinor
    private fun apiCheckIsMinor(from: String) {
        log("apiCheckIsMinor $from")

        // The result goes to mCheckIsMinorListener, where code 0 continues to apiGrant.
        LoginAction.getInstance().checkIsMinor(mContext, mCheckIsMinorListener)
    }

    private val mCheckIsMinorListener = HGSDKCallback { code, msg ->
        log("checkIsMinor result code:$code msg:$msg")

        // 0 and 200103 are handled. Any other code dismisses loading and returns to the login page.
        when (code) {
            0 -> {
                apiGrant("checkIsMinor success")
            }
            // 200103 stops the login with an anti-addiction notice and tracks an exposure event
            // for page antiAddiction; confirming returns to the login page, while cancel does
            // nothing.
            200103 -> {
                // 防沉迷提示
                dismissLoading()
                hide()
                EventProperty
                    .obtain("hg_ui_antiAddiction_exposure")
                    .page("antiAddiction")
                    .fromPage(EventPageTracker.getLastPage())
                    .track()

                TipsDialog(
                    mContext,
                    SDKConst.DialogSizeType.MIDDLE,
                    SDKConst.DialogButtonType.TIPS
                )
                    .setTitle(HGResource.getString(mContext, "hg_platform_anti_addiction_notice_title"))
                    .setNoticeOnLeft()
                    .setNoticeText(HGResource.getString(mContext, "hg_platform_anti_addiction_notice_text"))
                    .setConfirmButtonText(HGResource.getString(mContext, "hg_platform_confirm"))
                    .setClickListener(object : TipsDialog.OnClickListener {
                        override fun onConfirmClick() {
                            backToLoginPage()
                        }

                        override fun onCancelClick() {}
                    })
                    .show()
            }
            else -> {
                dismissLoading()
                backToLoginPage()
            }
        }
    }
    //endregion

    //region ApiQueryAppOrder
    private val mQueryAppOrderListener = HGSDKCallback { code: Int, msg: String ->
        log("queryAppOrder result code:$code msg:$msg")

        // The end event is tracked for every result, before branching, and carries whether the app
        // is a paid app.
        EventProperty
            .obtain("hg_c_queryAppOrder_end")
            .loginModelAndLoginType()
            .add("paid_app", SDKConst.PaidApp.isPaidApp)
            .track(true)

        when (code) {
            0 -> {
                // An app already marked paid goes straight to the minor check. Otherwise a
                // purchase page opens only when both appName and appAmount are set, and with
                // neither path available the user returns to the login page.
                if (SDKConst.PaidApp.isPaidApp) {
                    apiCheckIsMinor("queryAppOrder success and isPaidApp true")
                } else if (!TextUtils.isEmpty(SDKConfig.getInstance().appName) && !TextUtils.isEmpty(SDKConfig.getInstance().appAmount)) {
                    dismissLoading()
                    hide()

                    // Inside this lambda, code is the pay page's result. Only 0 continues to the
                    // minor check; other results do nothing here, and loading is already
                    // dismissed.
                    Utils.showAppPayFragment(mContext) { code, bundle ->
                        when (code) {
                            0 -> {
                                apiCheckIsMinor("showAppPayFragment code = INNER_SUCCESS")
                            }
                        }
                    }
                } else {
                    dismissLoading()

                    backToLoginPage()
                }
            }
            else -> {
                // Builds the toast. 100000 gets the network-error prefix; other codes use the
                // server message, or the request-failed text plus the code when the message is
                // empty. Loading is dismissed and the login page is shown before the toast.
                var text = msg

                if (code == 100000) {
                    text = HGResource.getString(activity, "hg_platform_network_error") + msg
                } else {
                    if (!TextUtils.isEmpty(msg)) {
                        text = msg
                    } else {
                        text = HGResource.getString(
                            activity,
                            "hg_platform_request_failed_error_code"
                        ) + code
                    }
                }

                dismissLoading()

                backToLoginPage()

                toast(text)
            }
        }
    }

    private fun queryAppOrderIfNeed(from: String) {
        log("queryAppOrderIfNeed $from")

        // The order query runs only when paid-app support is enabled; otherwise the chain skips to
        // the minor check.
        if (SDKConfig.getInstance().isEnablePaidApp) {
            EventProperty
                .obtain("hg_c_queryAppOrder_start")
                .loginModelAndLoginType()
                .add("paid_app", SDKConst.PaidApp.isPaidApp)
                .track()

            PayAction.getInstance().queryAppOrder(mContext, mQueryAppOrderListener)
        } else {
            apiCheckIsMinor("queryAppOrderIfNeed isEnablePaidApp false")
        }
    }
    //endregion

    //region updateAgreement false
    protected fun checkUserAgreement(from: String) {
        log("checkUserAgreement $from")

        // If the latest agreement is already accepted, the chain continues to the order query with
        // loading still up; otherwise loading is dismissed and the agreement page is shown.
        if (UserConfig.getInstance().userInfo.isLatestUserAgreement) {
            queryAppOrderIfNeed("isLatestUserAgreement true")
        } else {
            dismissLoading()
            hide()

            Utils.showAgreementUpdate(activity, object : AgreementUpdateFragment.OnClickListener {
                override fun onConfirmClick(fragment: AgreementUpdateFragment) {
                    showLoading()

                    // Accepting sends updateAgreement. Only code 0 closes the agreement page and
                    // continues, so after a failure the page stays open for another try.
                    LoginAction.getInstance().updateAgreement(
                        activity,
                        { code, msg ->
                            dismissLoading()
                            if (code == 0) {
                                fragment.dismissAllowingStateLoss()

                                queryAppOrderIfNeed("updateAgreement result ok")
                            } else {
                                var text = msg

                                // Codes 100000 and 1 both get the network-error prefix here,
                                // unlike the basic step, where 1 gets the request-failed text.
                                when (code) {
                                    100000 -> {
                                        text = HGResource.getString(
                                            activity,
                                            "hg_platform_network_error"
                                        ) + msg
                                    }
                                    1 -> {
                                        text = HGResource.getString(
                                            activity,
                                            "hg_platform_network_error"
                                        ) + msg
                                    }
                                    else -> {
                                        if (!TextUtils.isEmpty(msg)) {
                                            text = msg
                                        } else {
                                            text = HGResource.getString(
                                                activity,
                                                "hg_platform_request_failed_error_code"
                                            ) + code
                                        }
                                    }
                                }

                                toast(text)
                            }
                        }, true
                    )
                }

                // Declining tracks a cancel click for page privacyupdate and returns to the login
                // page.
                override fun onCancelClick() {
                    val map = HashMap<String, Any>()
                    map["page"] = "privacyupdate"
                    EventLogManager.getInstance().track("hg_ui_privacyUpdate_cancel_click", map, "ui")

                    backToLoginPage()
                }
            })
        }
    }
    //endregion

    //region 帳戶注銷中
    private fun showAccountDeletingDialog(msg: String, hgsdkCallback: HGSDKCallback) {
        // The request and commit timestamps in msg get the accent colour, and the request
        // timestamp is also bold. Span bounds come from indexOf, so both timestamp strings are
        // expected to occur in msg.
        val spannableStringBuilder = SpannableStringBuilder(msg)
        spannableStringBuilder.setSpan(
            ForegroundColorSpan(
                HGResource.getColor(
                    activity,
                    "color_text_accent"
                )
            ),
            msg.indexOf(SDKConst.sDeleteRequestTs),
            msg.indexOf(SDKConst.sDeleteRequestTs) + SDKConst.sDeleteRequestTs.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannableStringBuilder.setSpan(
            StyleSpan(Typeface.BOLD),
            msg.indexOf(SDKConst.sDeleteRequestTs),
            msg.indexOf(SDKConst.sDeleteRequestTs) + SDKConst.sDeleteRequestTs.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannableStringBuilder.setSpan(
            ForegroundColorSpan(
                HGResource.getColor(
                    activity,
                    "color_text_accent"
                )
            ),
            msg.indexOf(SDKConst.sDeleteCommitTs),
            msg.indexOf(SDKConst.sDeleteCommitTs) + SDKConst.sDeleteCommitTs.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        TipsDialog(
            requireContext(),
            SDKConst.DialogSizeType.MIDDLE,
            SDKConst.DialogButtonType.CONFIRM
        )
            .setTitle(getString("hg_platform_system_notice"))
            .setNoticeText(spannableStringBuilder)
            .setNoticeOnLeft()
            .isClose(true)
            .setConfirmButtonText(getString("hg_platform_continue_login"))
            .setCancelButtonText(getString("hg_platform_abandon_login"))
            .setDialogCallBack { type, dialog ->
                if (type == SDKConst.DialogCallBackType.YES) {
                    //繼續登錄
                    showLoading()

                    // Continuing cancels the pending deletion. On code 0 the dialog closes and
                    // getBasic is called directly with mApiBasicListener, so the chain restarts
                    // from the basic step without a new loading dialog.
                    LoginAction.getInstance().cancelDeleteAccount(requireContext()) { code, msg ->
                        var text = msg

                        dismissLoading()

                        if (code == 0) {
                            dialog.dismissAllowingStateLoss()

                            val property = EventProperty
                                .obtain("")
                                .page(EventPageTracker.getCurrentPage())
                                .fromPage(EventPageTracker.getLastPage())

                            LoginAction.getInstance().getBasic(mContext, property, mApiBasicListener)
                        } else {
                            // On failure the dialog stays open. Codes 1 and 100000 get the
                            // network-error prefix, and an empty message falls back to the
                            // request-failed text with the code.
                            if (code == 1 || code == 100000) {
                                text = getString("hg_platform_network_error") + msg
                            }

                            if (TextUtils.isEmpty(text)) {
                                toast(getString("hg_platform_request_failed_error_code") + code)
                            } else {
                                toast(text)
                            }
                        }
                    }
                } else {
                    //放棄登錄
                    dialog.dismissAllowingStateLoss()

                    // Abandoning closes the dialog and returns to the login page.
                    backToLoginPage()
                }
            }
            .show()
    }
    //endregion

    //region 帳戶禁號提醒
    private fun showAccountDisableDialog(msg: String) {
        val spannableStringBuilder = SpannableStringBuilder(msg)

        // Highlighting applies only when both ban values are non-empty; each is then coloured and
        // made bold where it occurs in msg.
        if (!TextUtils.isEmpty(SDKConst.sBanEndTs) && !TextUtils.isEmpty(SDKConst.sBanReason)) {
            spannableStringBuilder.setSpan(
                ForegroundColorSpan(
                    HGResource.getColor(
                        activity,
                        "color_text_accent"
                    )
                ),
                msg.indexOf(SDKConst.sBanEndTs),
                msg.indexOf(SDKConst.sBanEndTs) + SDKConst.sBanEndTs.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannableStringBuilder.setSpan(
                StyleSpan(Typeface.BOLD),
                msg.indexOf(SDKConst.sBanEndTs),
                msg.indexOf(SDKConst.sBanEndTs) + SDKConst.sBanEndTs.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannableStringBuilder.setSpan(
                ForegroundColorSpan(
                    HGResource.getColor(
                        activity,
                        "color_text_accent"
                    )
                ),
                msg.indexOf(SDKConst.sBanReason),
                msg.indexOf(SDKConst.sBanReason) + SDKConst.sBanReason.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannableStringBuilder.setSpan(
                StyleSpan(Typeface.BOLD),
                msg.indexOf(SDKConst.sBanReason),
                msg.indexOf(SDKConst.sBanReason) + SDKConst.sBanReason.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        TipsDialog(
            activity,
            SDKConst.DialogSizeType.MIDDLE,
            SDKConst.DialogButtonType.TIPS
        )
            .setTitle(HGResource.getString(activity, "hg_platform_system_notice"))
            .setNoticeText(spannableStringBuilder)
            .setNoticeOnLeft()
            .setConfirmButtonText(HGResource.getString(activity, "hg_platform_app_has_paid_game_btn"))
            .setDialogCallBack { type, dialog ->
                dialog.dismissAllowingStateLoss()

                // The dialog closes on any button; only the confirm button also returns to the
                // login page.
                if (type == SDKConst.DialogCallBackType.YES) {
                    backToLoginPage()
                }
            }
            .show()
    }
    //endregion

    //region 遊戲紀錄即將清除
    private fun showRoleIdDeletingDialog(msg: String) {
        // Positions are measured on the notice template with its placeholders unfilled, then
        // applied to msg.
        val currentText =
            HGResource.getString(
                requireContext(),
                "hg_platform_delete_game_data_recover_notice"
            )
        // 占位符替换为 19 位时间后，"{time2}" 之前的文本向后偏移 13 位
        val requestTSStartPosition = currentText.indexOf("{time}")
        // Example: with {time} at index 5 and {time2} at index 30 in the template, the request
        // span covers 5 to 24 and the commit span 43 to 62 in msg. This holds only if msg is this
        // template with both placeholders filled by 19-character times.
        val requestTSEndPosition = requestTSStartPosition + 19
        val commitTSStartPosition = currentText.indexOf("{time2}") + 13
        val commitTSEndPosition = commitTSStartPosition + 19

        val spannableStringBuilder = SpannableStringBuilder(msg)

        spannableStringBuilder.setSpan(
            ForegroundColorSpan(
                HGResource.getColor(
                    requireContext(),
                    "color_text_accent"
                )
            ),
            requestTSStartPosition,
            requestTSEndPosition,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannableStringBuilder.setSpan(
            StyleSpan(Typeface.BOLD),
            requestTSStartPosition,
            requestTSEndPosition,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        spannableStringBuilder.setSpan(
            ForegroundColorSpan(
                HGResource.getColor(
                    requireContext(),
                    "color_text_accent"
                )
            ),
            commitTSStartPosition,
            commitTSEndPosition,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannableStringBuilder.setSpan(
            StyleSpan(Typeface.BOLD),
            commitTSStartPosition,
            commitTSEndPosition,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        TipsDialog(
            requireContext(),
            SDKConst.DialogSizeType.MIDDLE,
            SDKConst.DialogButtonType.CONFIRM
        )
            .setTitle(HGResource.getString(requireContext(), "hg_platform_system_notice"))
            .setNoticeText(spannableStringBuilder)
            .setNoticeOnLeft()
            .isClose(true)
            .setConfirmButtonText(HGResource.getString(requireContext(), "hg_platform_continue_login"))
            .setCancelButtonText(HGResource.getString(requireContext(), "hg_platform_abandon_login"))
            .setDialogCallBack { type, dialog ->
                if (type == SDKConst.DialogCallBackType.YES) {
                    //繼續登錄
                    showLoading()

                    // Continuing sends cancelUnbind. On code 0 the dialog closes and the chain
                    // resumes at the order query, skipping the agreement check; failures keep the
                    // dialog open and toast in the same way as the account-deletion dialog.
                    LoginAction.getInstance()
                        .cancelUnbind(requireContext(), { code: Int, msg: String ->
                            var text = msg

                            dismissLoading()

                            if (code == 0) {
                                dialog.dismissAllowingStateLoss()

                                queryAppOrderIfNeed("cancelUnbind result ok")
                            } else {
                                if (code == 1 || code == 100000) {
                                    text = HGResource.getString(
                                        requireContext(),
                                        "hg_platform_network_error"
                                    ) + msg
                                }

                                if (TextUtils.isEmpty(text)) {
                                    toast(
                                        HGResource.getString(
                                            requireContext(),
                                            "hg_platform_request_failed_error_code"
                                        ) + code
                                    )
                                } else {
                                    toast(text)
                                }
                            }
                        }, true)
                } else {
                    //放棄登錄
                    val map = HashMap<String, Any>()
                    // Abandoning tracks a cancel click for page deleteOpenidLogin, then closes the
                    // dialog and returns to the login page.
                    map["page"] = "deleteOpenidLogin"
                    EventLogManager.getInstance().track("hg_ui_deleteOpenidLogin_cancel_click", map, "ui")

                    dialog.dismissAllowingStateLoss()

                    backToLoginPage()
                }
            }
            .show()
    }
    //endregion

    //region 角色禁号提醒
    private fun showRoleIdDisableDialog(msg: String) {
        // The role-ban notice shows the server text unchanged; confirming returns to the login
        // page and cancel does nothing.
        TipsDialog(
            requireContext(),
            SDKConst.DialogSizeType.MIDDLE,
            SDKConst.DialogButtonType.TIPS,
            false,
            false,
            3,
            false
        )
            .setTitle(HGResource.getString(requireContext(), "hg_platform_system_notice"))
            .setNoticeText(msg)
            .setConfirmButtonText(HGResource.getString(requireContext(), "hg_platform_confirm"))
            .setClickListener(object : TipsDialog.OnClickListener {
                override fun onConfirmClick() {
                    backToLoginPage()
                }

                override fun onCancelClick() {}
            })
            .show()
    }
    //endregion

    /**
     * 返回登录页面
     */
    protected open fun backToLoginPage() {
        // With cached accounts the login page opens in quick-login mode. Without them, preGetToken
        // is requested when the current pre-fetch result is not valid, after the stored phone and
        // operator are cleared. Validity is then checked again, and if it is still not valid the
        // login page opens in phone verification-code mode.
        if (!UserConfig.getInstance().getCacheUserInfos().isEmpty()) {
            val fragment = HGSDKLoginFragment()
            val bundle = Bundle()
            bundle.putInt(
                "activityMode",
                SDKConst.LoginActivityMode.QUICK_LOGIN
            )
            fragment.arguments = bundle

            // Both login-page variants are shown under the same tag, login_fragment.
            Utils.showAndroidPackageFragment(requireContext(), fragment, "login_fragment")
        } else {
            if (!OneLoginManager.getInstance().isPreGetTokenResultValidate()) {
                SDKConst.sPhone = ""
                SDKConst.sOperator = ""

                OneLoginManager.getInstance().preGetToken(SDKConfig.getInstance().oneLoginAppId)
            }

            // The one-login page opens only if the pre-fetch result is valid at this point,
            // including a request started just above.
            if (OneLoginManager.getInstance().isPreGetTokenResultValidate()) {
                Utils.showOneLoginFragment(requireContext(), false, null)
            } else {
                val fragment = HGSDKLoginFragment()
                val bundle = Bundle()
                bundle.putInt(
                    "activityMode",
                    SDKConst.LoginActivityMode.PHONE_VERIFICATION_CODE_LOGIN
                )
                fragment.arguments = bundle

                Utils.showAndroidPackageFragment(requireContext(), fragment, "login_fragment")
            }
        }
    }

    /**
     * Only hides the dialog; the instance is kept for the next showLoading.
     */
    protected fun dismissLoading() {
        loadingDialog?.dismiss()
    }

    protected fun showLoading() {
        // Skipped when the fragment is not added, for example when a request result arrives after
        // it left its host.
        if (!isAdded) {
            return
        }
        if (loadingDialog == null) {
            // Built with mContext, which onAttach sets, so it is available whenever isAdded is
            // true.
            loadingDialog = LoadingDialog(mContext)
        }

        loadingDialog?.show()
    }

    protected fun toast(msg: String) {
        // Toasts are dropped when the fragment is not added, since requireContext would throw.
        if (!isAdded) {
            return
        }

        ToastManager.show(requireContext(), msg)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        mContext = context
    }

    /**
     * Receives code and data only when dismissSelf is called with closeAll false; the grant
     * success path passes true, so the callback is not invoked there.
     */
    private var mFragmentResultCallback: HGSDKFragmentResultCallback? = null

    fun setFragmentResultCallback(callback: HGSDKFragmentResultCallback?) {
        mFragmentResultCallback = callback
    }

    /**
     * closeAll true hands off to close() and skips the result callback. False dismisses just this
     * page and reports code and data to the callback set by setFragmentResultCallback.
     */
    protected fun dismissSelf(closeAll: Boolean, code: Int, data: Bundle?) {
        if (closeAll) {
            close()
        } else {
            dismissAllowingStateLoss()

            mFragmentResultCallback?.onFragmentResult(code, data)
        }
    }

    companion object {
        const val REQUEST_CODE_VERIFY = 0
        const val REQUEST_CODE_VERIFY_CANCEL = 2
    }
}
