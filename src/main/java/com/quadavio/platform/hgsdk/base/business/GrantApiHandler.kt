/*
 * Runs the login grant request and turns each server outcome into either a result for the caller
 * or a follow-up UI flow. start stores the callback and a weak reference to the login proxy in
 * this singleton's shared fields, shows loading, tracks a start event and sends the request with
 * this object as listener. onSuccess and onBizError then track an end event. Success and
 * unrecognised statuses go straight to the callback. Recognised statuses open dialogs, device
 * verification or device binding, and when those steps succeed they call start again to retry the
 * grant with the same proxy and callback. Because the state is shared, a new start replaces the
 * callback of any request still pending.
 */
package com.quadavio.platform.hgsdk.base.business

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import com.quadavio.platform.hgsdk.callback.HGSDKCallback
import com.quadavio.platform.hgsdk.callback.LoginProxy
import com.quadavio.platform.hgsdk.contants.SDKConst
import com.quadavio.platform.hgsdk.contants.UserConfig
import com.quadavio.platform.hgsdk.http.business.NewApi
import com.quadavio.platform.hgsdk.http.business.NewApiListener
import com.quadavio.platform.hgsdk.module.HGResource
import com.quadavio.platform.hgsdk.module.login.LoginAction
import com.quadavio.platform.hgsdk.module.login.fragment.HGSDKDeviceVerifyFragment
import com.quadavio.platform.hgsdk.module.usercenter.UserCenterManager
import com.quadavio.platform.hgsdk.statistic.EventLogManager
import com.quadavio.platform.hgsdk.statistic.EventProperty
import com.quadavio.platform.hgsdk.utils.DevicesUtils
import com.quadavio.platform.hgsdk.utils.DialogUtils
import com.quadavio.platform.hgsdk.utils.Utils
import com.quadavio.platform.hgsdk.utils.log.ULog
import com.quadavio.platform.hgsdk.view.tips.TipsDialog
import com.quadavio.platform.hgsdk.view.toast.ToastManager
import java.lang.ref.WeakReference
import org.json.JSONException
import org.json.JSONObject

object GrantApiHandler : NewApiListener {

    /**
     * Read by getStr and showApiErrorMsg for their context, so once the proxy has been collected
     * they pass a null context on.
     */
    private var mProxyRef: WeakReference<LoginProxy>? = null
    private var mCallBack: HGSDKCallback? = null
    /**
     * Set only on status 107 and exposed through getNonce. It stays empty until then and keeps its
     * last value across later grants.
     */
    private var mNonce = ""

    private fun getStr(str: String): String {
        return HGResource.getString(mProxyRef?.get()?.ctx(), str)
    }

    fun getNonce(): String {
        return mNonce
    }

    /**
     * Must run before any listener method, since they all read mCallBack and mProxyRef. The status
     * handlers also call it to retry after their follow-up step succeeds.
     */
    fun start(from: String, loginProxy: LoginProxy, callback: HGSDKCallback?) {
        log("start from:$from")
        mCallBack = callback
        mProxyRef = WeakReference(loginProxy)
        loginProxy.loadingShow()
        EventProperty.obtain("hg_c_grant_start")
            .loginModelAndLoginType()
            .track()
        NewApi.grant(loginProxy.ctx(), listener = this)
    }

    /**
     * Network failures track the end event and pass the code and message through unchanged.
     */
    override fun onNetworkError(code: Int, msg: String) {
        EventProperty.obtain("hg_c_grant_end")
            .loginModelAndLoginType()
            .serverCode(code)
            .track(true)
        handlerNetworkError(code, msg)
    }

    override fun onBizError(status: Int, jsonObject: JSONObject?, msg: String) {
        // The end event is built here but tracked inside the branches, so the 102 and 107 handlers
        // can add fields to it first.
        val event = EventProperty.obtain("hg_c_grant_end")
            .loginModelAndLoginType()
            .serverCode(0)
            .serverStatus(status)
        log("end onBizError status:$status jsonObject:$jsonObject msg:$msg")
        val proxy = mProxyRef?.get()
        val context = proxy?.ctx()
        val jsonObj = jsonObject
        // With no proxy or context no UI can be shown, so the outcome is reported to the callback
        // as RESPONSE_ERROR.
        if (context == null || proxy == null) {
            log("onBizError failed by context null")
            event.track(true)
            handlerNetworkError(SDKConst.SDKCode.RESPONSE_ERROR)
            return
        }
        when (status) {
            // Drops the current token through UserConfig, which also moves on to the next one,
            // then returns to the login page and toasts the server message. The callback is not
            // called.
            3 -> {
                UserConfig.getInstance().removeCurrentTokenAndRefreshNextOne(context, "grant->TOKEN_ERROR")
                proxy.loadingHide()
                proxy.routeToLoginPage()
                ToastManager.show(context, msg)
            }
            102 -> {
                // Statuses 102, 107 and 110 read fields from the response body, so a null body is
                // reported as RESPONSE_ERROR instead.
                if (jsonObj == null) {
                    event.track(true)
                    handlerNetworkError(SDKConst.SDKCode.RESPONSE_ERROR)
                    return
                }
                handlerGrantStatus102Error(proxy, jsonObj, event)
            }
            106 -> {
                // The 106 dialog shows only the server message, so an empty message is reported as
                // RESPONSE_ERROR.
                if (msg.isEmpty()) {
                    event.track(true)
                    handlerNetworkError(SDKConst.SDKCode.RESPONSE_ERROR)
                    return
                }
                handlerGrantStatus106Error(proxy, msg)
            }
            107 -> {
                if (jsonObj == null) {
                    event.track(true)
                    handlerNetworkError(SDKConst.SDKCode.RESPONSE_ERROR)
                    return
                }
                handlerGrantStatus107Error(proxy, jsonObj, event)
            }
            109 -> {
                event.track(true)
                handlerGrantStatus109Error(proxy)
            }
            110 -> {
                if (jsonObj == null) {
                    event.track(true)
                    handlerNetworkError(SDKConst.SDKCode.RESPONSE_ERROR)
                    return
                }
                handlerGrantStatus110Error(proxy, jsonObj)
            }
            111 -> {
                event.track(true)
                handlerGrantStatus111Error(proxy)
            }
            112 -> {
                event.track(true)
                //内测游戏首次绑定设备
                LoginAction.getInstance()
                    .bindTestDevice(context) { code: Int, msg: String ->
                        if (code == 400005) {
                            // Code 400005 counts as a successful bind and starts a fresh grant.
                            // Any other code hides loading, returns to login and toasts the error.
                            start("grant 112 bind success", proxy, mCallBack)
                        } else {
                            proxy.loadingHide()
                            proxy.routeToLoginPage()
                            showApiErrorMsg(code, msg)
                        }
                    }
            }
            113 -> {
                event.track(true)
                handlerGrantStatus113Error(proxy)
            }
            else -> {
                event.track(true)
                // Statuses without a handler are passed on as the result code, together with the
                // server message.
                mCallBack?.result(status, msg)
            }
        }
    }

    override fun onSuccess(jsonObject: JSONObject?) {
        log("end onSuccess $jsonObject")
        if (jsonObject == null) {
            handlerNetworkError(SDKConst.SDKCode.RESPONSE_ERROR)
            return
        }
        // Copies uid into the global open_id property so later events carry it. This step is
        // skipped when no global property map exists.
        EventLogManager.getInstance().getGlobalProperty()?.apply {
            put("open_id", jsonObject.optString("uid"))
            EventLogManager.getInstance().setGlobalProperty(this)
        }
        EventProperty.obtain("hg_c_grant_end")
            .loginModelAndLoginType()
            .serverCode(0)
            .serverStatus(0)
            .track(true)
        // The caller receives GRANT_SUCCESS and the whole response serialised as a string.
        mCallBack?.result(SDKConst.SDKCode.GRANT_SUCCESS, jsonObject.toString())
    }

    /**
     * An empty message falls back to the failure text plus the code; for example, code 5 gives
     * that text followed by 5. Codes 1 and REQUEST_NETWORK_ERROR replace this with the
     * network-error text plus the original message, which may be empty.
     */
    private fun showApiErrorMsg(code: Int, msg: String) {
        var tmpMsg = if (TextUtils.isEmpty(msg)) {
            getStr("hg_platform_request_failed_error_code") + code
        } else {
            msg
        }
        if (code == 1 || code == SDKConst.SDKCode.REQUEST_NETWORK_ERROR) {
            tmpMsg = getStr("hg_platform_network_error") + msg
        }
        ToastManager.show(mProxyRef?.get()?.ctx(), tmpMsg)
    }

    /**
     * 游戏数据处于删除流程中，提示删除申请与生效时间，由用户选择继续登录（撤销删除）或放弃登录
     */
    private fun handlerGrantStatus102Error(
        loginProxy: LoginProxy,
        jsonObject: JSONObject,
        mGrantEndEvent: EventProperty
    ) {
        // Hides the login UI and loading before the dialog appears. The two timestamps are added
        // to the end event, and optLong turns missing values into 0.
        loginProxy.hide()
        loginProxy.loadingHide()
        val delReqTs = jsonObject.optLong("delete_request_ts")
        val delCommitTs = jsonObject.optLong("delete_commit_ts")
        mGrantEndEvent
            .add("delete_request_ts", delReqTs)
            .add("delete_commit_ts", delCommitTs)
            .track(true)
        val highLightColor = HGResource.getColor(loginProxy.ctx(), "color_text_accent")
        var noticeTxt: String = getStr("hg_platform_delete_game_data_recover_notice")
        // Replacing {time} does not touch {time2}, because {time2} does not contain the string
        // {time}.
        noticeTxt = noticeTxt.replace("{time}", Utils.formatData("yyyy-MM-dd HH:mm:ss", delReqTs))
        noticeTxt = noticeTxt.replace("{time2}", Utils.formatData("yyyy-MM-dd HH:mm:ss", delCommitTs))
        var temp: CharSequence = getStr("hg_platform_delete_game_data_recover_notice")
        // 占位符替换为 19 位时间后，第二个占位符的位置后移 13 位
        val first = temp.indexOf("{time}")
        // Span positions are taken from the unreplaced template. Each date is 19 characters and
        // replaces the 6-character {time}, so the later text moves by 13. Example: template
        // A{time}B{time2} gives first 1 and {time2} at 8, so second is 21. The replaced text is A,
        // the date at 1–19, B at 20, and the second date from 21. This relies on {time} coming
        // before {time2}.
        val second = temp.indexOf("{time2}") + 13
        val noticeSpan: SpannableStringBuilder = SpannableStringBuilder(noticeTxt)
        // If a placeholder is missing, indexOf returns -1 and setSpan throws. The catch then
        // leaves the rest of the text unstyled, but the dialog is still shown.
        try {
            noticeSpan.setSpan(
                ForegroundColorSpan(highLightColor),
                first,
                first + 19,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            noticeSpan.setSpan(
                StyleSpan(Typeface.BOLD),
                first,
                first + 19,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            noticeSpan.setSpan(
                ForegroundColorSpan(highLightColor),
                second,
                second + 19,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            noticeSpan.setSpan(
                StyleSpan(Typeface.BOLD),
                second,
                second + 19,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        } catch (e: Throwable) {
        }
        TipsDialog(
            loginProxy.ctx(),
            SDKConst.DialogSizeType.MIDDLE,
            SDKConst.DialogButtonType.CONFIRM
        )
            .setTitle(getStr("hg_platform_system_notice"))
            .setNoticeText(noticeSpan)
            .setNoticeOnLeft()
            .isClose(true)
            .setConfirmButtonText(getStr("hg_platform_continue_login"))
            .setCancelButtonText(getStr("hg_platform_abandon_login"))
            .setDialogCallBack { type, dialog ->
                if (type == SDKConst.DialogCallBackType.YES) {
                    // Continue shows loading and cancels the pending deletion. Code 0 closes the
                    // dialog and retries the grant. Any other code keeps the dialog open and
                    // toasts the error, so the user can try again or abandon.
                    loginProxy.loadingShow()
                    LoginAction.getInstance()
                        .cancelUnbind(loginProxy.ctx()) { code: Int, msg: String ->
                            if (code == 0) {
                                dialog.dismissAllowingStateLoss()
                                start(
                                    "grant 102->cancel unbind success",
                                    loginProxy,
                                    mCallBack
                                )
                            } else {
                                loginProxy.loadingHide()
                                showApiErrorMsg(code, msg)
                            }
                        }
                } else {
                    // Abandon tracks a UI click event, closes the dialog and returns to the login
                    // page.
                    val map = HashMap<String, Any?>()
                    map["page"] = "deleteOpenidLogin"
                    EventLogManager.getInstance().track("hg_ui_deleteOpenidLogin_cancel_click", map, "ui")
                    dialog.dismissAllowingStateLoss()
                    loginProxy.routeToLoginPage()
                }
            }
            .show()
    }

    /**
     * 展示服务端返回的提示信息，确认后返回登录页
     */
    private fun handlerGrantStatus106Error(proxy: LoginProxy, responseMsg: String) {
        // Confirm returns to the login page, and cancel does nothing.
        proxy.hide()
        proxy.loadingHide()
        val msg = getStr("hg_platform_system_notice")
        TipsDialog(
            proxy.ctx(),
            SDKConst.DialogSizeType.MIDDLE,
            SDKConst.DialogButtonType.TIPS,
            false,
            false,
            3,
            false
        )
            .setTitle(msg)
            .setNoticeText(responseMsg)
            .setConfirmButtonText(getStr("hg_platform_confirm"))
            .setClickListener(object : TipsDialog.OnClickListener {
                override fun onConfirmClick() {
                    proxy.routeToLoginPage()
                }

                override fun onCancelClick() {
                }
            })
            .show()
    }

    private fun handlerGrantStatus107Error(
        proxy: LoginProxy,
        jsonObject: JSONObject,
        mGrantEndEvent: EventProperty
    ) {
        // The nonce is kept in the shared field, added to the end event, and then sent to the
        // check call.
        mNonce = jsonObject.optString("nonce")
        mGrantEndEvent.add("nonce", mNonce).track(true)
        LoginAction.getInstance().check(proxy.ctx(), mNonce) { ret, responseMsg ->
            if (ret == 0) {
                // On ret 0 the ts field of the response is saved as device info. A parse failure
                // skips the save, but the grant is still retried.
                try {
                    val jsonObject = JSONObject(responseMsg)
                    DevicesUtils.getInstance().saveDeviceInfo(proxy.ctx(), jsonObject.optLong("ts"))
                } catch (exception: JSONException) {

                }
                start("grant 107 check success", proxy, mCallBack)
            } else {
                // On failure the flow goes back to the login page with an error toast, and the
                // caller's callback is not called.
                proxy.loadingHide()
                proxy.routeToLoginPage()
                showApiErrorMsg(ret, responseMsg)
            }
        }
    }

    /**
     *  需要验证，包含异常处理。代办达成后，请重新调用GrantApi.登录校验接口
     */
    private fun handlerGrantStatus109Error(proxy: LoginProxy) {
        // Verification code 0 retries the grant; any other code returns to login without calling
        // the callback.
        proxy.hide()
        proxy.loadingHide()
        Utils.showDeviceVerify(proxy.ctx(), HGSDKDeviceVerifyFragment.TYPE_LOGIN_VERIFY, null)
        { code, bundle ->
            if (code == 0) {
                start("grant 109 verify success", proxy, mCallBack)
            } else {
                proxy.routeToLoginPage()
            }
        }
    }

    /**
     * 内测渠道用户，登录时还未绑定设备
     */
    private fun handlerGrantStatus110Error(proxy: LoginProxy, jsonObject: JSONObject) {
        proxy.hide()
        proxy.loadingHide()
        // optString gives an empty string when bindingLimit is missing, and that value is passed
        // to the dialog as it is.
        val bindingLimit = jsonObject.optString("bindingLimit")
        DialogUtils.showTestDeviceBindDialog(
            proxy.ctx(),
            bindingLimit
        ) { type, dialog ->
            if (type != SDKConst.DialogCallBackType.YES) {
                dialog.dismissAllowingStateLoss()
                proxy.routeToLoginPage()
                return@showTestDeviceBindDialog
            }
            DialogUtils.showTestDeviceBindConfirmDialog(
                proxy.ctx()
            ) { confirmType, confirmDialog ->
                if (confirmType == SDKConst.DialogCallBackType.YES) {
                    proxy.loadingShow()
                    LoginAction.getInstance()
                        .bindTestDevice(proxy.ctx()) { code: Int, msg: String ->
                            proxy.loadingHide()
                            if (code == 400005) {
                                dialog.dismissAllowingStateLoss()
                                confirmDialog.dismissAllowingStateLoss()
                                start("grant 110 bind success", proxy, mCallBack)
                            } else {
                                ToastManager.show(proxy.ctx(), msg)
                            }
                        }
                } else {
                    confirmDialog.dismissAllowingStateLoss()
                }
            }
        }
    }

    /**
     * 内测渠道用户，测试设备数已达上限，提示联系客服
     */
    private fun handlerGrantStatus111Error(proxy: LoginProxy) {
        proxy.hide()
        proxy.loadingHide()
        // YES closes the dialog and returns to login. The other button opens customer service and
        // leaves the dialog in place.
        DialogUtils.showTestDeviceNumReachMaxDialog(proxy.ctx()) { type, dialog ->
            if (type == SDKConst.DialogCallBackType.YES) {
                dialog.dismissAllowingStateLoss()
                proxy.routeToLoginPage()
            } else {
                UserCenterManager.getInstance()
                    .openCustomerService(proxy.ctx())
            }
        }
    }

    /**
     * 达到设备上限，登录时提示，联系客服
     */
    private fun handlerGrantStatus113Error(proxy: LoginProxy) {
        proxy.hide()
        proxy.loadingHide()
        // Works like status 111 but shows the game-device limit dialog: YES goes to login, and the
        // other button opens customer service.
        DialogUtils.showGameDeviceNumReachMaxDialog(proxy.ctx()) { type, dialog ->
            if (type == SDKConst.DialogCallBackType.YES) {
                dialog.dismissAllowingStateLoss()
                proxy.routeToLoginPage()
            } else {
                UserCenterManager.getInstance()
                    .openCustomerService(proxy.ctx())
            }
        }
    }

    /**
     * Only logs and forwards the code and message to the callback, touching no UI. The message
     * defaults to empty for callers that have none.
     */
    private fun handlerNetworkError(code: Int, msg: String = "") {
        log("end onNetworkError code:$code msg:$msg")
        mCallBack?.result(code, msg)
    }

    private fun log(msg: String) {
        ULog.i("[GRANT]", msg)
    }
}
