/*
 * Builds one form inside a dialog root. input and codeRow append their EditTexts to inputs in
 * creation order, so each request lambda reads its fields by index through text. submit wires a
 * confirm button to a request, passes the reply through answer, and on status 0 shows a toast and
 * closes through finish. A code is sent again only after the countdown, which starts on status 0.
 * A gift exchange can go through a confirm dialog and be sent a second time with confirm set.
 */
package com.quadavio.platform.hgsdk.module.usercenter.fragment

import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.quadavio.platform.hgsdk.base.BaseFragment
import com.quadavio.platform.hgsdk.callback.HGSDKCallback
import com.quadavio.platform.hgsdk.callback.HGSDKFragmentResultCallback
import com.quadavio.platform.hgsdk.contants.SDKConst
import com.quadavio.platform.hgsdk.contants.UserConfig
import com.quadavio.platform.hgsdk.module.login.fragment.SendCodeCountDown
import com.quadavio.platform.hgsdk.module.login.fragment.confirmButton
import com.quadavio.platform.hgsdk.module.login.fragment.formCard
import com.quadavio.platform.hgsdk.module.login.fragment.inputRow
import com.quadavio.platform.hgsdk.module.login.fragment.sendCodeText
import com.quadavio.platform.hgsdk.utils.Utils
import com.quadavio.platform.hgsdk.utils.WidgetUtils
import com.quadavio.platform.hgsdk.view.tips.TipsDialog
import com.quadavio.platform.hgsdk.view.toast.ToastManager
import org.json.JSONObject

/**
 * A user-center form, by the "activityMode" argument: 1 change the bound phone (code to the old
 * phone, new phone and its code), 2 reset the password (code and new password), 3 delete the
 * game's data (code, name and ID number), 6 redeem a gift code (asking to confirm when the server
 * wants it). The callback gets 5 when the phone changed, 0 for the other successes, 4 on close.
 */
class HGSDKUserCenterActionFragment : BaseFragment() {
    private var mCallback: HGSDKFragmentResultCallback? = null
    /**
     * Holds the fields in the order they were created, and the indexes in the submit lambdas
     * depend on that order. For example, in mode 1 the indexes are 0 for the old-phone code, 1 for
     * the new phone and 2 for the new-phone code.
     */
    private val inputs = ArrayList<EditText>()

    fun setFragmentCallback(callback: HGSDKFragmentResultCallback?) {
        mCallback = callback
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // With no arguments at all the mode is 1. A bundle without the key gives getInt's 0, which
        // falls to the gift-code branch, as does any unlisted value.
        val mode = arguments?.getInt("activityMode") ?: 1
        val root = WidgetUtils.createDialogRootView(requireContext(), dialog)
        val back = ImageView(requireContext())
        // Closing through the back image reports 4.
        back.setOnClickListener { finish(4) }
        val titleKey = when (mode) {
            1 -> "hg_platform_change_phone"
            2 -> "hg_platform_reset_password"
            3 -> "hg_platform_delete_game_data"
            else -> "hg_platform_gift_code"
        }
        val card = formCard(RelativeLayout(requireContext()).also { root.addView(it) }, titleKey, back)
        when (mode) {
            1 -> {
                codeRow(card, null, SDKConst.PhoneType.CHANGE_PHONE_NUMBER_FOR_OLD_PHONE)
                val phone = input(card, "hg_platform_toast_phone_num_null", true)
                codeRow(card, phone, SDKConst.PhoneType.CHANGE_PHONE_NUMBER_FOR_NEW_PHONE)
                // Passes the indexes in creation order: 0 old code, 1 new phone, 2 new code.
                submit(card) { cb -> HGSDKUserCenterAction.getInstance().changePhone(activity, text(0), text(1), text(2), cb) }
            }
            2 -> {
                codeRow(card, null, SDKConst.PhoneType.RESET_PASSWORD)
                input(card, "hg_platform_new_password", false).inputType =
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                // Mode 2 fields are 0 code and 1 password, and the call passes the password before
                // the code.
                submit(card) { cb -> HGSDKUserCenterAction.getInstance().changePassword(activity, text(1), text(0), cb) }
            }
            3 -> {
                codeRow(card, null, SDKConst.PhoneType.DELETE_DATA)
                input(card, "hg_platform_real_name_input_name", false)
                input(card, "hg_platform_real_name_input_id_number", false)
                // Mode 3 fields are 0 code, 1 name and 2 ID number.
                submit(card) { cb -> HGSDKUserCenterAction.getInstance().deleteGameData(activity, text(0), text(1), text(2), cb) }
            }
            else -> {
                input(card, "hg_platform_gift_code", false)
                submit(card) { cb -> exchange(false, cb) }
            }
        }
        return root
    }

    /**
     * Reads the field at that index, trimmed.
     */
    private fun text(index: Int) = inputs[index].text.toString().trim()

    private fun input(card: LinearLayout, hintKey: String, numeric: Boolean): EditText {
        val input = EditText(requireContext())
        inputRow(card, input, hintKey, numeric)
        inputs.add(input)
        return input
    }

    /**
     * A code input with its send button; the code goes to phone when given, else to the account's.
     */
    private fun codeRow(card: LinearLayout, phone: EditText?, type: Int) {
        val code = EditText(requireContext())
        val send = sendCodeText(requireContext())
        // The send button sits in the same row as the code field. The field is added to inputs
        // before any later field, which keeps the index order.
        inputRow(card, code, "hg_platform_input_auth_code", true).addView(send)
        inputs.add(code)
        send.setOnClickListener {
            val callback = HGSDKCallback { result, msg ->
                val answer = answer(result, msg)
                // The countdown on the send button starts only on status 0. Otherwise the button
                // stays usable and the message is shown.
                if (answer.status == 0) SendCodeCountDown(send).start() else ToastManager.show(activity, answer.msg)
            }
            // The phone field is read when the button is tapped, so the number typed last is the
            // one used.
            if (phone == null) {
                HGSDKUserCenterAction.getInstance().sendPhoneCode(activity, type, callback)
            } else {
                HGSDKUserCenterAction.getInstance().sendPhoneCode(activity, phone.text.toString().trim(), type, callback)
            }
        }
    }

    private fun submit(card: LinearLayout, request: (HGSDKCallback) -> Unit) {
        val button = TextView(requireContext())
        confirmButton(card, button, "hg_platform_confirm")
        button.setOnClickListener {
            request(HGSDKCallback { result, msg ->
                val answer = answer(result, msg)
                // Any non-zero status keeps the form open with the message as a toast.
                if (answer.status != 0) {
                    ToastManager.show(activity, answer.msg)
                    return@HGSDKCallback
                }
                ToastManager.show(activity, getString("hg_platform_operation_success"))
                // Reads the mode from arguments again. In mode 1, text(1), the new phone, is
                // written to UserConfig before 5 is reported.
                if (arguments?.getInt("activityMode") == 1) {
                    UserConfig.getInstance().userInfo.phone = text(1)
                    finish(5)
                } else {
                    finish(0)
                }
            })
        }
    }

    /**
     * The server's status and message of a request that passes on the raw answer: the body of a
     * finished request, the body in the failure's {"url","body"}, else the result code itself.
     */
    private fun answer(result: Int, msg: String?): Utils.ResponseData {
        // Example: result 0 with a status JSON parses msg directly. A non-zero result whose msg is
        // {"url":…,"body":"{…}"} parses the inner body. If msg is null or not JSON, runCatching
        // yields null.
        val body = if (result == 0) msg else runCatching { JSONObject(msg ?: "").getString("body") }.getOrNull()
        // If there is no body, or getResponseFromJson returns null, the fallback keeps the raw
        // code and text. For example, result 7 with msg "timeout" gives status 7 and msg
        // "timeout".
        return body?.let { Utils.getResponseFromJson(it) } ?: Utils.ResponseData().apply { status = result; this.msg = msg }
    }

    /**
     * Status 11001 asks the player to confirm the exchange, with the server's confirm info.
     */
    private fun exchange(confirm: Boolean, callback: HGSDKCallback) {
        // text(0) is the gift code, the only field in this mode.
        HGSDKUserCenterAction.getInstance().exchangeGiftCode(activity, text(0), confirm) { result, msg ->
            if (result == SDKConst.GiftExchangeCode.NEED_CONFIRM) {
                // The dialog shows the server's msg as its notice text.
                TipsDialog(activity, SDKConst.DialogSizeType.SMALL, SDKConst.DialogButtonType.CONFIRM)
                    .setTitle(getString("hg_platform_system_notice"))
                    .setNoticeText(msg)
                    .setClickListener(object : TipsDialog.OnClickListener {
                        // Confirming sends the same code again with confirm true and the same
                        // callback, so the final answer still reaches submit.
                        override fun onConfirmClick() = exchange(true, callback)
                        // Cancelling never calls the callback, so no toast appears and the form
                        // stays open.
                        override fun onCancelClick() {}
                    }).show()
            } else {
                // Any other result, success or failure, goes to submit's handler unchanged.
                callback.result(result, msg)
            }
        }
    }

    /**
     * Reports the code to the callback before dismissing, with no data attached.
     */
    private fun finish(code: Int) {
        mCallback?.onFragmentResult(code, null)
        dismissAllowingStateLoss()
    }
}
