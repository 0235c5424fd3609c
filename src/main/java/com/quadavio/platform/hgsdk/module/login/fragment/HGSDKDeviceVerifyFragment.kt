/*
 * Shows a dialog that sends the user a verification code and then submits the typed code, either
 * to verify a login device or to change a device-verification switch, depending on the "type"
 * argument. onCreateView builds the content in code, wires the three buttons and at once asks for
 * a code. Each press goes through onNoDoubleClick, and the confirm button checks the input before
 * it calls one of the two submit methods. Every network call stores a LoadingDialog in the shared
 * loadingDialog field and dismisses it in its callback. Results go to the callback set by
 * setFragmentCallback: 0 means verified and 1 means the user backed out.
 */
package com.quadavio.platform.hgsdk.module.login.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import com.quadavio.platform.hgsdk.R
import com.quadavio.platform.hgsdk.base.BaseFragment
import com.quadavio.platform.hgsdk.callback.HGSDKFragmentResultCallback
import com.quadavio.platform.hgsdk.contants.UserConfig
import com.quadavio.platform.hgsdk.module.HGResource
import com.quadavio.platform.hgsdk.module.login.LoginAction
import com.quadavio.platform.hgsdk.module.usercenter.fragment.HGSDKUserCenterAction
import com.quadavio.platform.hgsdk.view.loading.LoadingDialog
import com.quadavio.platform.hgsdk.view.toast.ToastManager
import org.json.JSONException
import org.json.JSONObject

class HGSDKDeviceVerifyFragment : BaseFragment() {

    companion object {
        const val TYPE_LOGIN_VERIFY = 0  //登陆验证
        const val TYPE_CHANGE_SWITCH_VERIFY = 1 //切换新设备权限
    }

    /**
     * Stays null until setFragmentCallback is called, and every ?. call on it is then a no-op, so
     * the result is dropped without notice.
     */
    private var mCallback: HGSDKFragmentResultCallback? = null

    private var deviceVerifyView: HGSDKDeviceVerifyView? = null
    private var verifyType: Int = 0

    private var loadingDialog: LoadingDialog? = null

    private fun bindClickListener(rootView: View) {
        rootView.findViewById<Button>(R.id.hg_device_verify_btn_ok)?.setOnClickListener(this)
        rootView.findViewById<View>(R.id.hg_device_verify_tv_send_code)?.setOnClickListener(this)
        rootView.findViewById<View>(R.id.hg_device_verify_iv_back)?.setOnClickListener(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Sets the window dim to zero because the root layout below paints its own tinted backdrop
        // over the whole screen.
        dialog?.window?.let { window ->
            val layoutParams = window.attributes
            layoutParams.dimAmount = 0f
            window.attributes = layoutParams
        }

        // Bundle.getInt gives 0 for a missing key, so "type" falls back to TYPE_LOGIN_VERIFY both
        // when the key is absent and when arguments is null.
        verifyType = arguments?.getInt("type") ?: TYPE_LOGIN_VERIFY

        // The layout is built in code and handed back through also { return it }, so onCreateView
        // returns this RelativeLayout.
        RelativeLayout(activity).apply {
            setBackgroundColor(HGResource.getColor(activity, "color_66000000"))
            layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
            )

            val verifyView = HGSDKDeviceVerifyView(requireContext())
            deviceVerifyView = verifyView
            addView(verifyView)

            bindClickListener(verifyView)
            // A code is requested each time the view is created, so opening the dialog sends a
            // code with no tap from the user.
            requestVerifyCode()
        }.also { return it }
    }

    override fun onNoDoubleClick(view: View) {
        val viewId = view.id
        when (viewId) {
            R.id.hg_device_verify_iv_back -> {
                // Backing out reports 1 before dismissing, while both success paths dismiss first
                // and then report 0.
                mCallback?.onFragmentResult(1, null)
                dismissAllowingStateLoss()
            }
            R.id.hg_device_verify_tv_send_code -> {
                requestVerifyCode()
            }
            R.id.hg_device_verify_btn_ok -> {
                val verifyCode = deviceVerifyView?.getVerifyCode() ?: ""
                // An empty field and a code shorter than HGSDKDeviceVerifyView.CODE_LENGTH are
                // both rejected here, before any request is sent. Each case marks the input as an
                // error and shows its own toast.
                if (TextUtils.isEmpty(verifyCode)) {
                    deviceVerifyView?.setVerifyInputError()
                    ToastManager.show(
                        activity,
                        HGResource.getString(activity, "hg_platform_input_auth_code")
                    )
                    return
                }
                if (verifyCode.length < HGSDKDeviceVerifyView.CODE_LENGTH) {
                    deviceVerifyView?.setVerifyInputError()
                    ToastManager.show(
                        activity,
                        HGResource.getString(activity, "hg_platform_toast_auth_code_error")
                    )
                    return
                }
                // A "type" other than the two constants passes validation but sends nothing.
                if (verifyType == TYPE_LOGIN_VERIFY) {
                    loginDeviceVerify(verifyCode)
                } else if (verifyType == TYPE_CHANGE_SWITCH_VERIFY) {
                    changeSwitchDeviceVerify(verifyCode)
                }
            }
        }
    }

    private fun changeSwitchDeviceVerify(verifyCode: String) {
        arguments?.let {
            // If "extArgs" is missing, return@let leaves the method before the loading dialog
            // opens, so the tap has no visible effect. If "switchType" is missing from extArgs,
            // getInt yields 0.
            val changeSwitchArgs = arguments?.getBundle("extArgs") ?: return@let
            val switchType = changeSwitchArgs.getInt("switchType")

            loadingDialog = LoadingDialog(activity).apply {
                show()
            }
            HGSDKUserCenterAction.getInstance().changeDeviceVerifySwitch(
                activity,
                verifyCode,
                switchType
            ) { retCode, retMsg ->
                loadingDialog?.dismiss()
                // Code 0 closes the dialog and reports success. Code 200100 shows nothing and
                // keeps the dialog open. Code 100000 appends the code to the network-error text.
                // Any other code marks the input as wrong and shows an error.
                when (retCode) {
                    0 -> {
                        dismissAllowingStateLoss()
                        mCallback?.onFragmentResult(0, null)
                    }
                    200100 -> {

                    }
                    100000 -> {
                        ToastManager.show(
                            activity,
                            HGResource.getString(
                                activity,
                                "hg_platform_network_error"
                            ) + retCode
                        )
                    }
                    else -> {

                        deviceVerifyView?.setVerifyInputError()
                        var errMsg =
                            HGResource.getString(
                                activity,
                                "hg_platform_request_failed_error_code"
                            ) + retCode

                        // TextUtils.isEmpty returns true for null, so the !! only runs on a
                        // non-null, non-empty server message. That message then replaces the
                        // generic "request failed" text plus the code.
                        if (!TextUtils.isEmpty(retMsg)) {
                            errMsg = retMsg!!
                        }

                        ToastManager.show(
                            activity,
                            errMsg
                        )
                    }
                }
            }
        }
    }

    private fun loginDeviceVerify(verifyCode: String) {

        loadingDialog = LoadingDialog(activity).apply {
            show()
        }
        LoginAction.getInstance()
            .getDeviceToken(
                activity, UserConfig.getInstance().token,
                verifyCode
            ) { retCode, retMsg ->
                loadingDialog?.dismiss()
                // These codes are handled as in changeSwitchDeviceVerify, with one addition: code
                // 5 marks the input as wrong and shows the server message as-is, without the
                // generic fallback.
                when (retCode) {
                    0 -> {
                        dismissAllowingStateLoss()
                        mCallback?.onFragmentResult(0, null)
                    }
                    5 -> {
                        deviceVerifyView?.setVerifyInputError()
                        ToastManager.show(activity, retMsg)
                    }
                    200100 -> {

                    }
                    100000 -> {
                        ToastManager.show(
                            activity,
                            HGResource.getString(
                                activity,
                                "hg_platform_network_error"
                            ) + retCode
                        )
                    }
                    else -> {
                        deviceVerifyView?.setVerifyInputError()

                        var errMsg =
                            HGResource.getString(
                                activity,
                                "hg_platform_request_failed_error_code"
                            ) + retCode

                        if (!TextUtils.isEmpty(retMsg)) {
                            errMsg = retMsg!!
                        }

                        ToastManager.show(
                            activity,
                            errMsg
                        )
                    }
                }
            }
    }

    private fun requestVerifyCode() {
        // The field is reassigned on each request, including resends, so the callback dismisses
        // whichever dialog was stored last.
        loadingDialog = LoadingDialog(activity).apply {
            show()
        }

        HGSDKUserCenterAction.getInstance().sendPhoneCode(
            activity,
            6
        ) { retCode, retMsg ->
            loadingDialog?.dismiss()
            when (retCode) {
                0 -> {
                    try {
                        // On code 0, retMsg is itself a JSON reply, and only "status" 0 starts the
                        // resend countdown. Any other status shows that reply's "msg". A parse
                        // failure or a missing key falls to the catch block, which shows the
                        // generic error with "200" appended.
                        val result = JSONObject(retMsg)
                        val status = result.getInt("status")
                        if (status == 0) {

                            deviceVerifyView?.countDownRequestVerifyCode()
                        } else {
                            ToastManager.show(activity, result.getString("msg"))
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        var errMsg = HGResource.getString(
                            activity,
                            "hg_platform_request_failed_error_code"
                        ) + "200"

                        ToastManager.show(activity, errMsg)
                    }
                }
                100000 -> {
                    ToastManager.show(
                        activity,
                        HGResource.getString(activity, "hg_platform_network_error") + retCode
                    )
                }
                else -> {
                    // On failure, retMsg is expected to hold a "body" string that contains JSON in
                    // turn. For example, {"body":"{\"status\":3,\"msg\":\"x\"}"} shows "x". A body
                    // lacking either "msg" or "status", or unparsable text, shows the generic text
                    // plus retCode.
                    var errMsg = ""
                    try {
                        val result = JSONObject(retMsg)
                        val bodyJson = JSONObject(result.getString("body"))

                        errMsg =
                            if (bodyJson.has("msg") && bodyJson.has("status")) {
                                bodyJson.getString("msg")
                            } else {
                                HGResource.getString(
                                    activity,
                                    "hg_platform_request_failed_error_code"
                                ) + retCode
                            }
                    } catch (e: JSONException) {
                        errMsg = HGResource.getString(
                            activity,
                            "hg_platform_request_failed_error_code"
                        ) + retCode
                    }

                    // Code 200100 is never shown as a toast, even though errMsg has already been
                    // built.
                    when (retCode) {
                        200100 -> {
                        }
                        else -> {
                            ToastManager.show(activity, errMsg)
                        }
                    }
                }
            }
        }
    }

    fun setFragmentCallback(callback: HGSDKFragmentResultCallback) {
        mCallback = callback
    }


}
