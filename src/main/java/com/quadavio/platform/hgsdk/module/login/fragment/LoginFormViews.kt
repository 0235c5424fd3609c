/*
 * Helpers that build the login module's form pages in code, plus two pages made from them.
 * formCard makes the page's view fill its parent and returns a vertical card already holding the
 * back-and-title row. inputRow and confirmButton append to that card, so the order of calls is the
 * top-to-bottom order on screen. SendCodeCountDown drives a send-code text: it disables it when
 * constructed, rewrites its text on each tick and restores it on finish. HGSDKBindPhoneView keeps
 * one countdown at a time, while HGSDKDeviceVerifyView finds its send-code view by id and starts a
 * new countdown on each request.
 */
package com.quadavio.platform.hgsdk.module.login.fragment

import android.content.Context
import android.os.CountDownTimer
import android.text.InputType
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.quadavio.platform.hgsdk.module.HGResource
import com.quadavio.platform.hgsdk.module.ViewHelper
import com.quadavio.platform.hgsdk.utils.Utils

/**
 * The card of a code-built form page: a centred white card holding a row for the back button and
 * title, then the rows that the page adds.
 */
internal fun formCard(parent: RelativeLayout, titleKey: String, back: ImageView): LinearLayout {
    val context = parent.context
    // Replaces the parent's own layout params so the page fills whatever holds it; the card is
    // then centred inside that full area.
    parent.layoutParams = RelativeLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
    )
    val card = LinearLayout(context)
    card.orientation = LinearLayout.VERTICAL
    card.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_dialog_round_bg"))
    val padding = HGResource.getDisplaySize(context, 56f)
    // The top padding is the integer half of the side padding, so an odd size rounds down, leaving
    // room above the title row.
    card.setPadding(padding, padding / 2, padding, padding)
    parent.addView(card, RelativeLayout.LayoutParams(
        HGResource.getDisplaySize(context, 900f), ViewGroup.LayoutParams.WRAP_CONTENT
    ).apply { addRule(RelativeLayout.CENTER_IN_PARENT) })

    val top = RelativeLayout(context)
    back.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_return"))
    val size = HGResource.getDisplaySize(context, 56f)
    // The back icon has no horizontal rule, so it sits at the row's start, while the title below
    // is centred across the whole row regardless of the icon.
    top.addView(back, RelativeLayout.LayoutParams(size, size).apply { addRule(RelativeLayout.CENTER_VERTICAL) })
    top.addView(TextView(context).apply {
        text = HGResource.getString(context, titleKey)
        setTextColor(HGResource.getColor(context, "color_FF000000"))
        setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2Pixel(context, 16f))
    }, RelativeLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
    ).apply { addRule(RelativeLayout.CENTER_IN_PARENT) })
    // The title row is exactly as tall as the back icon, so the icon fills its height.
    card.addView(top, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size))
    // Callers add their rows to this card, below the title row.
    return card
}

/**
 * An input row with a grey frame; the edit text takes the row's free width.
 */
internal fun inputRow(card: LinearLayout, input: EditText, hintKey: String, numeric: Boolean): LinearLayout {
    val context = card.context
    val row = LinearLayout(context)
    row.orientation = LinearLayout.HORIZONTAL
    row.gravity = Gravity.CENTER_VERTICAL
    input.hint = HGResource.getString(context, hintKey)
    // Dropping the edit text's own background leaves the row's frame as its only border.
    input.background = null
    input.setPadding(0, 0, 0, 0)
    input.isSingleLine = true
    if (numeric) {
        // Only numeric rows change the input type; others keep the edit text's default.
        input.inputType = InputType.TYPE_CLASS_NUMBER
    }
    input.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2Pixel(context, 14f))
    // Zero width with weight 1 gives the edit text all space not taken by later children, such as
    // a send-code text added after this call, which keep their wrapped width at the row's end.
    row.addView(input, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
    card.addView(row, LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, HGResource.getDisplaySize(context, 110f)
    ).apply { topMargin = HGResource.getDisplaySize(context, 24f) })
    // The frame drawable is built with the row itself, after the row has been added to the card.
    row.background = ViewHelper.whiteShapeGrayStrokeDrawable(context, row)
    return row
}

/**
 * Builds the send-code text but does not add it anywhere; callers append it to an input row, where
 * it sits to the right of the edit text.
 */
internal fun sendCodeText(context: Context): TextView = TextView(context).apply {
    text = HGResource.getString(context, "hg_platform_send_auth_code")
    setTextColor(HGResource.getColor(context, "color_text_accent"))
    setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2Pixel(context, 14f))
    setPadding(HGResource.getDisplaySize(context, 20f), 0, HGResource.getDisplaySize(context, 20f), 0)
}

/**
 * Configures a button the caller created and appends it as the card's last row, full width.
 */
internal fun confirmButton(card: LinearLayout, button: TextView, textKey: String) {
    val context = card.context
    button.text = HGResource.getString(context, textKey)
    button.gravity = Gravity.CENTER
    button.setTextColor(HGResource.getColor(context, "color_FFFFFFFF"))
    button.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2Pixel(context, 14f))
    button.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_btn_confirm"))
    card.addView(button, LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, HGResource.getDisplaySize(context, 110f)
    ).apply { topMargin = HGResource.getDisplaySize(context, 36f) })
}

/**
 * Counts a send-code button down from 60 s, showing the seconds left; it can be sent again after.
 */
internal class SendCodeCountDown(private val button: TextView) : CountDownTimer(60000, 1000) {
    init {
        // The button is disabled as soon as the timer is constructed, even before start, and stays
        // so until onFinish runs.
        button.isEnabled = false
    }

    override fun onTick(millisUntilFinished: Long) {
        // Integer division drops the remainder, so 59 400 ms left shows 59 followed by the resend
        // text.
        button.text = "${millisUntilFinished / 1000}" + HGResource.getString(button.context, "hg_platform_resend_count_down")
    }

    override fun onFinish() {
        // Re-enables the button and restores the send-code text, undoing both changes made while
        // counting.
        button.isEnabled = true
        button.text = HGResource.getString(button.context, "hg_platform_send_auth_code")
    }
}

/**
 * The page that binds a phone to a TapTap account: phone, SMS code with its send button, bind.
 */
class HGSDKBindPhoneView(context: Context) : RelativeLayout(context) {
    val rlBack: ImageView = ImageView(context)
    val etPhone: EditText = EditText(context)
    val etVerifyCode: EditText = EditText(context)
    val tvSendVerifyCode: TextView = sendCodeText(context)
    val btnBind: TextView = TextView(context)
    /**
     * Set in init and non-null after construction; the rows are kept so callers can reach them.
     */
    var llPhone: LinearLayout? = null
    var llVerifyCode: LinearLayout? = null
    /**
     * Holds the running timer so it can be cancelled; null when none runs.
     */
    private var countDown: SendCodeCountDown? = null

    init {
        val card = formCard(this, "hg_platform_bind_phone_title", rlBack)
        llPhone = inputRow(card, etPhone, "hg_platform_toast_phone_num_null", true)
        llVerifyCode = inputRow(card, etVerifyCode, "hg_platform_input_auth_code", true).apply {
            addView(tvSendVerifyCode)
        }
        confirmButton(card, btnBind, "hg_platform_bind_phone_button")
    }

    fun startSendVerifyCodeCountDown() {
        // Cancelling first ensures only one timer writes to the send-code text.
        stopSendVerifyCodeCountDown()
        // The new timer's init disables the button again right after stop re-enabled it.
        countDown = SendCodeCountDown(tvSendVerifyCode).apply { start() }
    }

    fun stopSendVerifyCodeCountDown() {
        // cancel alone does not call onFinish on a CountDownTimer, so onFinish is called directly
        // to re-enable the button and reset its text.
        countDown?.cancel()
        countDown?.onFinish()
        countDown = null
    }
}

/**
 * The page that checks a new device with an SMS code sent to the account's phone.
 */
class HGSDKDeviceVerifyView(context: Context) : RelativeLayout(context) {
    companion object {
        /**
         * The expected length of the SMS code; nothing in this class checks it.
         */
        const val CODE_LENGTH = 6
    }

    private val etCode = EditText(context)
    private val codeRow: LinearLayout

    init {
        // These views get resource ids so code outside the class can find them, and
        // countDownRequestVerifyCode finds the send-code text the same way.
        val back = ImageView(context).apply { id = com.quadavio.platform.hgsdk.R.id.hg_device_verify_iv_back }
        val card = formCard(this, "hg_platform_device_verify_title", back)
        card.addView(TextView(context).apply {
            text = HGResource.getString(context, "hg_platform_device_verify_tips")
            setTextColor(HGResource.getColor(context, "color_FF4D4D4D"))
            setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2Pixel(context, 12f))
        })
        codeRow = inputRow(card, etCode, "hg_platform_input_auth_code", true)
        codeRow.addView(sendCodeText(context).apply { id = com.quadavio.platform.hgsdk.R.id.hg_device_verify_tv_send_code })
        confirmButton(card, android.widget.Button(context).apply {
            id = com.quadavio.platform.hgsdk.R.id.hg_device_verify_btn_ok
        }, "hg_platform_confirm")
    }

    /**
     * Returns the typed code with surrounding whitespace removed, or null if the edit text has no
     * text.
     */
    fun getVerifyCode(): String? = etCode.text?.toString()?.trim()

    fun setVerifyInputError() {
        // Swaps the row's grey frame for a red-stroke one; nothing in this class restores the grey
        // frame.
        codeRow.background = ViewHelper.whiteShapeRedStrokeDrawable(context, codeRow)
    }

    fun countDownRequestVerifyCode() {
        // A new timer is made for each call and not stored, so this class cannot cancel it; the
        // button stays disabled until it finishes.
        SendCodeCountDown(findViewById<TextView>(com.quadavio.platform.hgsdk.R.id.hg_device_verify_tv_send_code)!!).start()
    }
}
