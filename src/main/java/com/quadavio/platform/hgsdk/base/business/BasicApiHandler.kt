/*
 * Runs the basic authentication request and handles its result. start stores the callback and a
 * weak reference to the login proxy, then passes this singleton to NewApi.basic, so the reply
 * comes back to onSuccess, onBizError or onNetworkError. On success it writes the response into
 * the shared UserConfig user info and tracks an hg_c_basic_end event. It may then require identity
 * verification, and then acceptance of updated agreements, before NecessaryLogicHandler runs and 0
 * is reported to the callback. Business statuses 9 and 10 show account-deletion or ban dialogs,
 * and status 3 drops the current token and returns to the login page.
 */
package com.quadavio.platform.hgsdk.base.business

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import com.quadavio.platform.hgsdk.callback.HGSDKCallback
import com.quadavio.platform.hgsdk.callback.LoginProxy
import com.quadavio.platform.hgsdk.config.HGConfig
import com.quadavio.platform.hgsdk.contants.SDKConst
import com.quadavio.platform.hgsdk.contants.UserConfig
import com.quadavio.platform.hgsdk.http.business.NewApi
import com.quadavio.platform.hgsdk.http.business.NewApiListener
import com.quadavio.platform.hgsdk.module.HGResource
import com.quadavio.platform.hgsdk.module.login.LoginAction
import com.quadavio.platform.hgsdk.statistic.EventLogManager
import com.quadavio.platform.hgsdk.statistic.EventProperty
import com.quadavio.platform.hgsdk.utils.Utils
import com.quadavio.platform.hgsdk.utils.log.ULog
import com.quadavio.platform.hgsdk.view.AgreementUpdateFragment
import com.quadavio.platform.hgsdk.view.tips.TipsDialog
import com.quadavio.platform.hgsdk.view.toast.ToastManager
import java.lang.ref.WeakReference
import java.util.HashMap
import org.json.JSONObject

/**
 * There is one shared instance, so each start call overwrites mCallBack and mProxyRef, and any
 * reply still in flight then reports to the most recent caller.
 */
object BasicApiHandler : NewApiListener {
    private val TAG = "[BASIC]"
    /**
     * The proxy is held weakly. Once it is collected, onSuccess and onBizError take their
     * RESPONSE_ERROR branch, and getStr and showApiErrorMsg receive a null context.
     */
    private var mProxyRef: WeakReference<LoginProxy>? = null
    var mCallBack: HGSDKCallback? = null


    /**
     * Resolves a string resource by key through the context of the currently stored proxy.
     */
    private fun getStr(key: String): String {
        return HGResource.getString(mProxyRef?.get()?.ctx(), key)
    }

    fun log(msg: String) {
        ULog.i(TAG, msg)
    }

    /**
     * 返回码为 10 时，进行处理
     */
    private fun handlerBasicStatus10Error(
        loginProxy: LoginProxy, obj: JSONObject,
        mBasicEndEvent: EventProperty
    ) {
        // Hides the loading indicator and the login UI before the ban dialog appears.
        loginProxy.loadingHide()
        loginProxy.hide()
        //banTimestamp
        val banStartTs = obj.optLong("banStartTs")
        val banEndTimestamp = obj.optLong("banEndTs")
        //banReason
        val banReason = obj.optString("banReason")
        // The end event is tracked here, after the ban fields are added; onBizError has already
        // added the real-name, minor and agreement fields.
        mBasicEndEvent.add("ban_start_ts", banStartTs).add("ban_end_ts", banEndTimestamp)
            .add("ban_reason", banReason).track(true)
        // Fills the {time}, {time2} and {reason} placeholders in the template. The formatted
        // values are also kept in shared SDKConst fields.
        var content = getStr("hg_platform_disable_account_notice")
        SDKConst.sBanStartTs = Utils.formatData(
            "yyyy-MM-dd HH:mm:ss",
            banStartTs)
        content = content.replace("{time}", SDKConst.sBanStartTs)
        SDKConst.sBanEndTs = Utils.formatData(
            "yyyy-MM-dd HH:mm:ss",
            banEndTimestamp)
        content = content.replace("{time2}", SDKConst.sBanEndTs)
        SDKConst.sBanReason = banReason
        content = content.replace("{reason}", SDKConst.sBanReason)

        // Spans are set on the builder that wraps the fully substituted text, so offsets from
        // content.indexOf line up with sp.
        val accentColor = HGResource.getColor(loginProxy.ctx(), "color_text_accent")
        val sp = SpannableStringBuilder(content)
        // The end time and the reason are highlighted only when both are non-empty, and the start
        // time is never styled. indexOf marks the first occurrence in the final text. The template
        // must contain both values, because indexOf returning -1 would make setSpan throw, and
        // this method has no catch.
        if (!TextUtils.isEmpty(SDKConst.sBanEndTs) && !TextUtils.isEmpty(SDKConst.sBanReason)) {
            sp.setSpan(
                ForegroundColorSpan(accentColor),
                content.indexOf(SDKConst.sBanEndTs),
                content.indexOf(SDKConst.sBanEndTs) + SDKConst.sBanEndTs.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            sp.setSpan(
                StyleSpan(Typeface.BOLD),
                content.indexOf(SDKConst.sBanEndTs),
                content.indexOf(SDKConst.sBanEndTs) + SDKConst.sBanEndTs.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            sp.setSpan(
                ForegroundColorSpan(accentColor),
                content.indexOf(SDKConst.sBanReason),
                content.indexOf(SDKConst.sBanReason) + SDKConst.sBanReason.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            sp.setSpan(
                StyleSpan(Typeface.BOLD),
                content.indexOf(SDKConst.sBanReason),
                content.indexOf(SDKConst.sBanReason) + SDKConst.sBanReason.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        // Single-button TIPS dialog. The callback dismisses the dialog for every type, and only
        // YES goes on to the login page; mCallBack is not called on this path.
        TipsDialog(loginProxy.ctx(), SDKConst.DialogSizeType.MIDDLE, SDKConst.DialogButtonType.TIPS)
            .setTitle(getStr("hg_platform_system_notice"))
            .setNoticeText(sp)
            .setNoticeOnLeft()
            .setConfirmButtonText(getStr("hg_platform_app_has_paid_game_btn"))
            .setDialogCallBack { type, fragment ->
                fragment.dismissAllowingStateLoss()
                when (type) {
                    SDKConst.DialogCallBackType.YES -> {
                        loginProxy.routeToLoginPage()
                    }
                    else -> {
                    }
                }

            }
            .show()
    }

    /**
     * Forwards the code and message to the stored callback and only logs otherwise; msg defaults
     * to empty when only a code is known.
     */
    private fun handlerNetworkError(code: Int, msg: String = "") {
        log("onNetworkError code:$code msg:$msg")

        mCallBack?.result(code, msg)
    }

    /**
     * 返回码为 9 时，进行处理
     */
    private fun handlerBasicStatus9Error(
        loginProxy: LoginProxy, obj: JSONObject,
        callback: HGSDKCallback?, mBasicEndEvent: EventProperty
    ) {
        // Hides the loading indicator and the login UI before the deletion notice appears.
        loginProxy.loadingHide()
        loginProxy.hide()
        // This response uses snake_case keys (delete_request_ts), while the ban branch reads
        // camelCase keys; missing values read as 0.
        val deleteRequestTs = obj.optLong("delete_request_ts")
        val deleteCommitTs = obj.optLong("delete_commit_ts")
        mBasicEndEvent.add("delete_request_ts", deleteRequestTs)
            .add("delete_commit_ts", deleteCommitTs).track(true)

        // Substitutes the formatted request and commit times into the template and keeps them in
        // SDKConst.
        var content = getStr("hg_platform_delete_account_data_recover_notice")
        SDKConst.sDeleteRequestTs = Utils.formatData("yyyy-MM-dd HH:mm:ss", deleteRequestTs)
        content = content.replace("{time}", SDKConst.sDeleteRequestTs)
        SDKConst.sDeleteCommitTs = Utils.formatData("yyyy-MM-dd HH:mm:ss", deleteCommitTs)
        content = content.replace("{time2}", SDKConst.sDeleteCommitTs)
        // Stores the cancel-deactivate URL, and a copy wrapped in 【】, in shared fields.
        SDKConst.sCancelDeactivateUrl = obj.optString("cancel_deactivate_url")
        SDKConst.sCancelDeactivateUrlFlag = "【${SDKConst.sCancelDeactivateUrl}】"
        val sp = SpannableStringBuilder(content)
        val accentColor = HGResource.getColor(loginProxy.ctx(), "color_text_accent")
        // Each date gets its own try block, so a value missing from the text (indexOf -1 makes
        // setSpan throw) only leaves that date unstyled, and the dialog still shows.
        try {
            //highlight
            sp.setSpan(
                ForegroundColorSpan(accentColor),
                content.indexOf(SDKConst.sDeleteRequestTs),
                content.indexOf(SDKConst.sDeleteRequestTs) + SDKConst.sDeleteRequestTs.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            //bold
            sp.setSpan(
                StyleSpan(Typeface.BOLD),
                content.indexOf(SDKConst.sDeleteRequestTs),
                content.indexOf(SDKConst.sDeleteRequestTs) + SDKConst.sDeleteRequestTs.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        } catch (throwable: Throwable) {
        }
        try {
            //highlight
            sp.setSpan(
                ForegroundColorSpan(accentColor),
                content.indexOf(SDKConst.sDeleteCommitTs),
                content.indexOf(SDKConst.sDeleteCommitTs) + SDKConst.sDeleteCommitTs.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            //bold
            sp.setSpan(
                StyleSpan(Typeface.BOLD),
                content.indexOf(SDKConst.sDeleteCommitTs),
                content.indexOf(SDKConst.sDeleteCommitTs) + SDKConst.sDeleteCommitTs.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        } catch (throwable: Throwable) {
        }
        // Closable two-button dialog. YES keeps it open while the cancel-deletion request runs, so
        // the user can retry after a failure.
        TipsDialog(loginProxy.ctx(), SDKConst.DialogSizeType.MIDDLE, SDKConst.DialogButtonType.CONFIRM)
            .setTitle(getStr("hg_platform_system_notice"))
            .setNoticeText(sp)
            .setNoticeOnLeft()
            .isClose(true)
            .setConfirmButtonText(getStr("hg_platform_continue_login"))
            .setCancelButtonText(getStr("hg_platform_abandon_login"))
            .setDialogCallBack { type, fragment ->
                when (type) {
                    //继续登录，取消注销账号
                    SDKConst.DialogCallBackType.YES -> {
                        loginProxy.loadingShow()
                        // On status 0 the dialog closes and start runs the whole basic flow again
                        // with the same proxy and callback, which fetches the now-restored account
                        // state. On failure, loading is hidden and an error toast shows.
                        LoginAction.getInstance().cancelDeleteAccount(
                            loginProxy.ctx()
                        ) { status, errorMsg ->
                            if (status == 0) {
                                fragment.dismissAllowingStateLoss()
                                start("basic 9->cancel delete account success", loginProxy, callback)
                            } else {//取消注销账号失败，展示错误信息
                                loginProxy.loadingHide()
                                showApiErrorMsg(status, errorMsg)
                            }
                        }
                    }
                    //放弃登录，返回登录页
                    else -> {
                        // Any other callback type, such as cancel or close, dismisses the dialog
                        // and returns to the login page without calling the callback.
                        fragment.dismissAllowingStateLoss()
                        loginProxy.routeToLoginPage()
                    }
                }

            }.show()
    }

    /**
     * Chooses the toast text. For example, status 500 with an empty msg gives the request-failed
     * text followed by 500. Status 1 or REQUEST_NETWORK_ERROR always uses the network-error text
     * plus msg, even when msg is empty.
     */
    fun showApiErrorMsg(status: Int, msg: String) {

        var errorMsg = if (!TextUtils.isEmpty(msg)) msg else getStr("hg_platform_request_failed_error_code") + status

        if (status == 1 || status == SDKConst.SDKCode.REQUEST_NETWORK_ERROR) {
            errorMsg = getStr("hg_platform_network_error") + msg
        }
        ToastManager.show(mProxyRef?.get()?.ctx(), errorMsg)
    }


    /**
     * 主要做 isLatestUserAgreement 检查
     */
    private fun checkUserAgreement(proxy: LoginProxy) {
        // Reads the flag that updateUserInfo has just written from the response.
        if (UserConfig.getInstance().userInfo.isLatestUserAgreement) {
            log("checkUserAgreement isLatestUserAgreement true")
            // Only the completion of NecessaryLogicHandler reports 0 to mCallBack.
            NecessaryLogicHandler.start(proxy) {
                mCallBack?.result(0, "necessary logic success")
            }
        } else {
            // Hides the login UI and the loading indicator before the agreement-update fragment is
            // shown.
            proxy.hide()
            proxy.loadingHide()
            log("checkUserAgreement showAgreementUpdate")
            Utils.showAgreementUpdate(
                proxy.ctx(),
                object : AgreementUpdateFragment.OnClickListener {
                    // Cancelling tracks a UI event and returns to the login page; mCallBack is not
                    // called.
                    override fun onCancelClick() {
                        log("showAgreementUpdate->onCancelClick")
                        val properties = HashMap<String, Any>()
                        properties["page"] = "privacyupdate"
                        EventLogManager.getInstance().track(
                            "hg_ui_privacyUpdate_cancel_click",
                            properties,
                            "ui"
                        )
                        proxy.routeToLoginPage()
                    }

                    // Confirming shows loading and calls updateAgreement. Success dismisses the
                    // fragment and continues exactly like the already-accepted path. Failure keeps
                    // the fragment open and shows a toast.
                    override fun onConfirmClick(fragment: AgreementUpdateFragment) {
                        log("showAgreementUpdate->onConfirmClick")
                        proxy.loadingShow()
                        LoginAction.getInstance().updateAgreement(
                            proxy.ctx(),
                        ) { status: Int, msg: String ->
                            if (status == 0) {
                                log("updateAgreement success")
                                fragment.dismissAllowingStateLoss()
                                NecessaryLogicHandler.start(proxy) {
                                    mCallBack?.result(0, "necessary logic success")
                                }
                            } else {
                                log("updateAgreement failed $status $msg")
                                proxy.loadingHide()
                                showApiErrorMsg(status, msg)
                            }
                        }
                    }
                }
            )
        }
    }


    /**
     * onSuccess:设置用户id、登录成功 回调
     */
    override fun onSuccess(jsonObject: JSONObject?) {
        log("onSuccess $jsonObject")

        val proxy = mProxyRef?.get()
        // If the body is null or the proxy has been collected, the end event is tracked with
        // status 0 and RESPONSE_ERROR is reported.
        if (null == jsonObject || proxy == null) {
            EventProperty.obtain("hg_c_basic_end")
                .loginModelAndLoginType()
                .serverCode(0)
                .serverStatus(0)
                .track(true)
            handlerNetworkError(SDKConst.SDKCode.RESPONSE_ERROR)
            return
        }

        // Runs before the event is built, so the event can carry the parsed flags.
        val userInfo = updateUserInfo(proxy.ctx(), jsonObject)
        // A JSON null identityNum reads as the text "null" through optString and counts as not
        // real-name. A missing key reads as "" and therefore counts as real-name.
        val isRealName = !userInfo.identityNum.equals("null")

        EventProperty.obtain("hg_c_basic_end")
            .loginModelAndLoginType()
            .serverCode(0)
            .serverStatus(0)
            .add("is_real_name", isRealName)
            .add("is_minor", userInfo.isMinor)
            .add("is_latest_user_agreement", userInfo.isLatestUserAgreement)
            .track(true)

        // Verification is required only when the user is not real-name and the app config enables
        // it. Verify status 0 continues to the agreement check, and any other status returns to
        // the login page.
        if (!isRealName && HGConfig.getAppConfig().enableAuthenticate) {
            log("onSuccess->enableAuthenticate:true && !isRealName")
            proxy.loadingHide()
            proxy.hide()
            Utils.showVerifyFragment(proxy.ctx()) { status, _ ->
                if (status == 0) {
                    log("verify success->checkUserAgreement")
                    checkUserAgreement(proxy)
                } else {
                    log("verify error->routeToLoginPage")
                    proxy.routeToLoginPage()
                }
            }

        } else {
            log("onSuccess->checkUserAgreement")
            checkUserAgreement(proxy)
        }
    }

    /**
     * 更新用户信息
     */
    private fun updateUserInfo(context: Context, data: JSONObject): UserConfig.UserInfo {
        // Writes each field onto the userInfo object obtained from UserConfig; missing keys become
        // "" or false.
        val userInfo = UserConfig.getInstance().userInfo
        userInfo.hgId = data.optString("hgId")
        userInfo.phone = data.optString("phone")
        userInfo.email = data.optString("email")
        userInfo.identityName = data.optString("identityName")
        userInfo.identityNum = data.optString("identityNum")
        userInfo.isMinor = data.optBoolean("isMinor")
        userInfo.isLatestUserAgreement = data.optBoolean("isLatestUserAgreement")
        // Cleared on every response so entries from a previous login do not remain. It is refilled
        // only when the agreement is not the latest.
        userInfo.listUpdateAgreement.clear()
        if (!userInfo.isLatestUserAgreement) {
            val array = data.optJSONArray("updatedAgreement")
            if (array != null && array.length() > 0) {
                for (i in 0 until array.length()) {
                    userInfo.listUpdateAgreement.add(array.optString(i))
                }
            }
        }
        // Syncs and caches only after all parsed fields are set. The user cache is written before
        // the device-token fallback below.
        UserConfig.getInstance().syncHgIdToGlobalProperty()
        UserConfig.getInstance().addUserCache(context, userInfo)
        // If no device token is set, it is looked up by hgId, and the pair is then stored through
        // addDeviceToken.
        if (TextUtils.isEmpty(userInfo.deviceToken)) {
            userInfo.deviceToken =
                UserConfig.getInstance().getDeviceTokenByHgId(userInfo.hgId)
        }
        UserConfig.getInstance().addDeviceToken(
            context,
            UserConfig.CacheDeviceToken(userInfo.hgId, userInfo.deviceToken)
        )
        return userInfo
    }

    /**
     * code != 0
     */
    override fun onBizError(status: Int, jsonObject: JSONObject?, msg: String) {
        // Built before any check so that every branch can track it. Statuses 9 and 10 pass it on,
        // and it is tracked there after more fields are added.
        val mBasicEndEvent = EventProperty.obtain("hg_c_basic_end")
            .loginModelAndLoginType()
            .serverCode(0)
            .serverStatus(status)
        log("onBizError status:$status jsonObject:$jsonObject msg:$msg")

        val proxy = mProxyRef?.get()
        val context = proxy?.ctx()
        // Without a live proxy and context no dialog can be shown, so the request is reported as
        // RESPONSE_ERROR.
        if (proxy == null || context == null) {
            mBasicEndEvent.track(true)
            handlerNetworkError(SDKConst.SDKCode.RESPONSE_ERROR)
            log("onBizError failed by context null")
            return
        }
        // 9 is a pending account deletion, 10 is a ban, 3 is a token error, and every other status
        // goes straight to the callback.
        when (status) {
            9 -> {
                if (null == jsonObject) {
                    mBasicEndEvent.track(true)
                    handlerNetworkError(SDKConst.SDKCode.RESPONSE_ERROR)
                    return
                }

                // The user info is updated even for a deleted or banned account, so the cache
                // reflects this response before the dialog appears.
                val userInfo = updateUserInfo(context, jsonObject)
                val isRealName = !userInfo.identityNum.equals("null")

                mBasicEndEvent
                    .add("is_real_name", isRealName)
                    .add("is_minor", userInfo.isMinor)
                    .add("is_latest_user_agreement", userInfo.isLatestUserAgreement)
                handlerBasicStatus9Error(proxy, jsonObject, mCallBack, mBasicEndEvent)
            }
            10 -> {
                if (null == jsonObject) {
                    mBasicEndEvent.track(true)
                    handlerNetworkError(SDKConst.SDKCode.RESPONSE_ERROR)
                    return
                }

                val userInfo = updateUserInfo(context, jsonObject)
                val isRealName = !userInfo.identityNum.equals("null")

                mBasicEndEvent
                    .add("is_real_name", isRealName)
                    .add("is_minor", userInfo.isMinor)
                    .add("is_latest_user_agreement", userInfo.isLatestUserAgreement)
                handlerBasicStatus10Error(proxy, jsonObject, mBasicEndEvent)
            }
            3 -> {
                //清除当前 token 并切换到下一个，回到登录页面
                UserConfig.getInstance()
                    .removeCurrentTokenAndRefreshNextOne(context, "BASIC->TOKEN_ERROR")
                mBasicEndEvent.track(true)

                proxy.loadingHide()
                proxy.routeToLoginPage()

                ToastManager.show(context, msg)
            }
            else -> {
                // The status and message reach the caller unchanged.
                mBasicEndEvent.track(true)
                mCallBack?.result(status, msg)
            }
        }
    }

    /**
     * The end event records the transport code as serverCode, with no server status.
     */
    override fun onNetworkError(code: Int, msg: String) {
        EventProperty.obtain("hg_c_basic_end")
            .loginModelAndLoginType()
            .serverCode(code)
            .track(true)
        handlerNetworkError(code, msg)
    }


    /**
     * 基础鉴权，结果在 onSuccess / onBizError / onNetworkError 中处理
     */
    fun start(from: String, loginProxy: LoginProxy, callback: HGSDKCallback?) {
        // Both are replaced before the request is sent, so the listener methods always see this
        // call's callback and proxy.
        mCallBack = callback
        mProxyRef = WeakReference(loginProxy)

        log("start from:$from")
        // Loading is shown here and hidden by whichever handler path later takes the UI over.
        loginProxy.loadingShow()

        EventProperty.obtain("hg_c_basic_start")
            .loginModelAndLoginType()
            .track()

        // Passes this object as the listener, so the reply arrives at the three override methods
        // above.
        NewApi.basic(loginProxy.ctx(), this)
    }
}
