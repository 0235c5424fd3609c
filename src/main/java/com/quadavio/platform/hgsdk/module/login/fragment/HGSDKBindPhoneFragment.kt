/*
 * Presents a phone-binding page inside a dialog fragment. The user enters a phone number, requests
 * a verification code, and submits both with the ticket argument to link an account. onCreateView
 * builds a full-screen container that holds HGSDKBindPhoneView and wires its back, send-code and
 * bind controls. Binding checks the input locally, shows a shared loading dialog and calls NewApi;
 * if the server asks for confirmation, a second request follows with the returned ticket before
 * the page closes. Results go to the registered callback: 0 after a successful bind, 1 when the
 * user leaves through the back confirmation prompt.
 */
package com.quadavio.platform.hgsdk.module.login.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import com.quadavio.platform.hgsdk.base.BaseFragment
import com.quadavio.platform.hgsdk.callback.HGSDKFragmentResultCallback
import com.quadavio.platform.hgsdk.contants.SDKConst
import com.quadavio.platform.hgsdk.http.business.NewApi
import com.quadavio.platform.hgsdk.http.business.NewApiCallBack
import com.quadavio.platform.hgsdk.http.business.OnBindPhoneCallback
import com.quadavio.platform.hgsdk.module.HGResource
import com.quadavio.platform.hgsdk.module.ViewHelper
import com.quadavio.platform.hgsdk.statistic.EventProperty
import com.quadavio.platform.hgsdk.utils.Utils
import com.quadavio.platform.hgsdk.view.loading.LoadingDialog
import com.quadavio.platform.hgsdk.view.tips.TipsDialog
import com.quadavio.platform.hgsdk.view.toast.ToastManager

import org.json.JSONObject

/**
 * 手机号绑定 Fragment
 *
 */
class HGSDKBindPhoneFragment : BaseFragment() {

    /**
     * Created in onCreateView; every click handler reaches the inputs through it and does nothing
     * while it is null.
     */
    private var bindPhoneView: HGSDKBindPhoneView? = null
    private var loadingDialog: LoadingDialog? = null

    /**
     * Ticket sent with the first bind request; it is an empty string when the fragment has no
     * "ticket" argument.
     */
    private var ticket: String = ""

    // 对话框结果监听
    internal var callback: HGSDKFragmentResultCallback? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // Turns off the window's dim because the full-screen container below draws its own
        // background color; the block is skipped when the fragment has no dialog.
        dialog?.window?.run {
            val layoutParams = this.attributes
            layoutParams.dimAmount = 0F

            // Assigning the attributes back makes the window apply the changed dim value.
            this.attributes = layoutParams
        }

        // 获取参数
        this.ticket = this.arguments?.getString("ticket") ?: ""

        // 配置背景遮罩
        val rlContainer = RelativeLayout(getActivity()).apply {
            setBackgroundColor(
                HGResource.getColor(
                    getActivity(),
                    "color_66000000"
                )
            )
            layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
            )

        }

        // 添加绑定手机页
        bindPhoneView = HGSDKBindPhoneView(requireContext()).apply {
            // The view is added to the container as soon as it is created, so the container
            // returned below already holds it.
            rlContainer.addView(this)
        }
        // Must run after bindPhoneView is assigned, since bindView does nothing while it is null.
        bindView()

        return rlContainer
    }

    private fun bindView() {
        bindPhoneView?.run {
            // Back does not close the page directly; it opens a confirmation prompt first.
            rlBack.setOnClickListener {
                showBackConfirmDialog()
            }

            tvSendVerifyCode.setOnClickListener {
                sendVerifyCode()
            }

            btnBind.setOnClickListener {
                bindThirdParty()
            }
        }
    }

    /**
     * 绑定第三方账号和手机号
     */
    private fun bindThirdParty() {
        bindPhoneView?.run {
            etPhone.clearFocus()
            etVerifyCode.clearFocus()

            val phone: String
            val verifyCode: String
            // 手机号检查
            phone = if (!Utils.isPhoneNum(etPhone.text.toString())) {
                // An invalid phone number marks its row with a red-stroked background and returns
                // early; the toast text tells a blank field apart from a malformed number.
                llPhone?.background =
                    ViewHelper.whiteShapeRedStrokeDrawable(getActivity(), llPhone!!)
                if (etPhone.text.toString().trim().isEmpty())
                    ToastManager.show(
                        getActivity(),
                        HGResource.getString(getActivity(), "hg_platform_toast_phone_num_null")
                    )
                else
                    ToastManager.show(
                        getActivity(),
                        HGResource.getString(getActivity(), "hg_platform_toast_phone_num_error")
                    )
                return
            } else {
                etPhone.text.toString()
            }

            // 验证码检查
            verifyCode = if (etVerifyCode.text.length != 6) {
                llVerifyCode?.background =
                    ViewHelper.whiteShapeRedStrokeDrawable(getActivity(), llVerifyCode!!)

                if (etVerifyCode.text.toString().trim().isEmpty())
                    ToastManager.show(
                        getActivity(),
                        HGResource.getString(getActivity(), "hg_platform_toast_auth_code_null")
                    )
                else
                    ToastManager.show(
                        getActivity(),
                        HGResource.getString(getActivity(), "hg_platform_toast_auth_code_error")
                    )
                return
            } else {
                etVerifyCode.text.toString()
            }
            // 绑定请求
            EventProperty.obtain("c_phone_bind_start")
                .thirdPartyType("taptap")
                .track()
            // The loading dialog stays up until one of the final callbacks below hides it,
            // including across the second confirmation request.
            showLoading()
            NewApi.bindThirdPartyByPhone(
                getActivity()!!,
                ticket,
                phone,
                verifyCode,
                object : OnBindPhoneCallback {
                    // Direct success logs client code 0, closes the page and reports result 0.
                    override fun onSuccess() {
                        // 绑定成功
                        EventProperty.obtain("c_phone_bind_end")
                            .thirdPartyType("taptap")
                            .clientCode(0)
                            .track()
                        hideLoading()
                        dismissAllowingStateLoss()
                        callback?.onFragmentResult(0, null)
                    }

                    // The loading dialog is not hidden here; the confirmation request keeps it
                    // showing, and each of its outcomes hides it. Its success path mirrors
                    // onSuccess above.
                    override fun onNeedConfirmBind(bindTicket: String) {
                        // 如果需要二次确认，进行二次确认
                        NewApi.confirmBindThirdParty(getActivity()!!, bindTicket, object :
                            NewApiCallBack {

                            override fun onBizError(
                                status: Int,
                                jsonObject: JSONObject?,
                                msg: String
                            ) {
                                // Failures log the server status as the end event's client code,
                                // so tracking can tell them apart from the 0 success code.
                                EventProperty.obtain("c_phone_bind_end")
                                    .thirdPartyType("taptap")
                                    .clientCode(status)
                                    .track()
                                hideLoading()
                                // An empty server message falls back to a generic error string
                                // with the status appended; for example, status 500 shows that
                                // string followed by 500.
                                if (msg.isNotEmpty())
                                    ToastManager.show(getActivity(), msg)
                                else ToastManager.show(
                                    getActivity(),
                                    "${
                                        HGResource.getString(
                                            getActivity(),
                                            "hg_platform_request_failed_error_code"
                                        )
                                    }$status"
                                )
                            }

                            // Network errors show the message as given, with no fallback text.
                            override fun onNetworkError(code: Int, msg: String) {
                                EventProperty.obtain("c_phone_bind_end")
                                    .thirdPartyType("taptap")
                                    .clientCode(code)
                                    .track()
                                hideLoading()
                                ToastManager.show(getActivity(), msg)
                            }

                            override fun onSuccess(jsonObject: JSONObject?) {
                                EventProperty.obtain("c_phone_bind_end")
                                    .thirdPartyType("taptap")
                                    .clientCode(0)
                                    .track()
                                hideLoading()
                                dismissAllowingStateLoss()
                                callback?.onFragmentResult(0, null)
                            }
                        })
                    }

                    // On a failed first bind, the code and message arrive separately and the
                    // message may be null, so isNullOrEmpty is used rather than isNotEmpty.
                    override fun onFail(code: Int, msg: String?) {
                        EventProperty.obtain("c_phone_bind_end")
                            .thirdPartyType("taptap")
                            .clientCode(code)
                            .track()
                        hideLoading()
                        if (!msg.isNullOrEmpty()) {
                            ToastManager.show(getActivity(), msg)
                        } else {
                            ToastManager.show(
                                getActivity(),
                                "${
                                    HGResource.getString(
                                        getActivity(),
                                        "hg_platform_request_failed_error_code"
                                    )
                                }$code"
                            )
                        }
                    }
                }
            )
        }
    }

    /**
     * 发送验证码
     */
    private fun sendVerifyCode() {
        bindPhoneView?.run {
            etPhone.clearFocus()
            // Sending a code only needs the phone number; the verification field is not checked
            // here.
            if (!Utils.isPhoneNum(etPhone.text.toString())) {
                llPhone?.background =
                    ViewHelper.whiteShapeRedStrokeDrawable(getActivity(), llPhone!!)
                ToastManager.show(
                    getActivity(),
                    HGResource.getString(getActivity(), "hg_platform_illegal_phone_number")
                )
                return
            }

            showLoading()
            NewApi.sendPhoneCode(
                getActivity()!!,
                etPhone.text.toString(),
                104,
                object : NewApiCallBack {
                    override fun onSuccess(jsonObject: JSONObject?) {
                        hideLoading()
                        // The resend countdown starts only after the server accepts the request,
                        // so business or network errors never start it.
                        startSendVerifyCodeCountDown()
                    }

                    override fun onBizError(status: Int, jsonObject: JSONObject?, msg: String) {
                        hideLoading()
                        if (msg.isNotEmpty())
                            ToastManager.show(getActivity(), msg)
                        else ToastManager.show(
                            getActivity(),
                            "${
                                HGResource.getString(
                                    getActivity(),
                                    "hg_platform_request_failed_error_code"
                                )
                            }$status"
                        )
                    }

                    override fun onNetworkError(code: Int, msg: String) {
                        hideLoading()
                        ToastManager.show(getActivity(), msg)
                    }
                }
            )
        }
    }

    /**
     * Page name used by the page_view event in onDialogPageResume.
     */
    override fun onDialogPageName(): String = "account_bind"

    override fun onDialogPageResume() {
        super.onDialogPageResume()
        // Tracks a page view each time the dialog page resumes.
        EventProperty.obtain("page_view")
            .add("page", onDialogPageName())
            .track()
    }

    /**
     * Does the same as assigning the internal callback field; whichever value is set last receives
     * the results.
     */
    fun setFragmentCallback(callback: HGSDKFragmentResultCallback) {
        this.callback = callback
    }

    /**
     * 展示二次确认页
     */
    private fun showBackConfirmDialog() {
        // Builds a prompt that cannot be closed on its own; only its cancel button has an action.
        val dialog: TipsDialog =
            TipsDialog(
                getActivity(),
                SDKConst.DialogSizeType.MIDDLE,
                SDKConst.DialogButtonType.CONFIRM,
                false,
                false,
                1,
                false
            )
        dialog.setTitle(HGResource.getString(getActivity(), "hg_platform_system_notice"))
            .setNoticeText(
                HGResource.getString(
                    getActivity(),
                    "hg_platform_taptap_bind_cancel_confirm_tips"
                )
            )
            .setConfirmButtonText(
                HGResource.getString(
                    getActivity(),
                    "hg_platform_taptap_bind_cancel_back"
                )
            )
            .setCancelButtonText(
                HGResource.getString(
                    getActivity(),
                    "hg_platform_taptap_bind_cancel_confirm"
                )
            )
            .isClose(false)
            .setClickListener(object : TipsDialog.OnClickListener {
                // Confirm does nothing here, so the fragment is not dismissed and the user stays
                // on the bind page.
                override fun onConfirmClick() {}
                override fun onCancelClick() {
                    // Cancelling the prompt abandons binding: the fragment closes and reports
                    // result 1, distinct from the 0 sent on success.
                    dismissAllowingStateLoss()
                    callback?.onFragmentResult(1, null)
                }
            })
            .show()
    }

    /**
     * 显示加载中框
     */
    private fun showLoading() {
        // Creates the dialog once and reuses it; show is skipped when it is already visible, so
        // repeated calls never stack dialogs.
        if (loadingDialog == null)
            loadingDialog = LoadingDialog(getActivity())
        if (!loadingDialog!!.isShow())
            loadingDialog!!.show()
    }

    /**
     * 隐藏加载中框
     */
    private fun hideLoading() {
        // Does nothing when no dialog was created or it is already hidden, so callbacks can call
        // it without checking.
        if (loadingDialog != null && loadingDialog!!.isShow()) {
            loadingDialog!!.dismiss()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the view's verify-code countdown so it does not keep running after the fragment is
        // destroyed.
        bindPhoneView?.stopSendVerifyCodeCountDown()
    }
}
