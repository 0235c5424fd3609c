/*
 * Builds the scan-login authorization dialog: a title bar, a round network icon, a scrollable
 * message naming the app and the recent account phone, and a No/Yes button pair. onCreate sets up
 * the window, centers a rounded panel in the root view, and fills it by calling initTopBar and
 * then initContentView before setContentView. Button presses and cancels both go to the one
 * callback stored by setDialogCallBack. A YES button reports YES; any other button, or a cancel,
 * reports NO.
 */
package com.quadavio.platform.hgsdk.module.scan

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.quadavio.platform.hgsdk.callback.HGDialogCallBack
import com.quadavio.platform.hgsdk.contants.SDKConst
import com.quadavio.platform.hgsdk.module.HGResource
import com.quadavio.platform.hgsdk.utils.AccountUtils
import com.quadavio.platform.hgsdk.utils.DialogWindowTool
import com.quadavio.platform.hgsdk.utils.WidgetUtils

class HGSDKScanAuthDialog(
    context: Context,
    private val appName: String,
    private val iconUrl: String,
    private val enableBackGround: Boolean = true
) : Dialog(context), DialogInterface.OnCancelListener {
    /**
     * Read only when an event fires, so a callback set after show() still receives later clicks;
     * while it is null, clicks are dropped.
     */
    private var dialogCallBack: HGDialogCallBack? = null

    private fun dp(value: Float) = HGResource.getDisplaySize(context, value)

    private fun initContentView(context: Context, rootView: LinearLayout) {
        val icon = WidgetUtils.createRoundNetImage(context, "hg_sdk_default_icon", iconUrl)
        // The icon is a fixed square 114 by 114 in dp units, with a 56 top margin, centered in the
        // vertical panel.
        rootView.addView(
            icon, LinearLayout.LayoutParams(dp(114f), dp(114f)).apply {
                setMargins(0, dp(56f), 0, 0)
                gravity = Gravity.CENTER
            })

        // Fills the literal placeholders in the string resource, matching case exactly; for
        // example "{appName}" becomes the appName passed to the constructor.
        val content = HGResource.getString(context, "hg_platform_scan_login_auth_content")
            .replace("{appName}", appName, false)
            .replace("{accountInfo}", AccountUtils.getRecentAccountPhone(), false)
        val contentView = WidgetUtils.createTextView(
            context,
            content,
            true,
            true,
            style = "HGSDKViewWithScrollbars"
        )
        // A scrolling movement method plus maxLines 4 keeps long text inside four lines; the user
        // scrolls to see the rest instead of the dialog growing.
        contentView.movementMethod = ScrollingMovementMethod.getInstance()
        contentView.maxLines = 4
        contentView.isVerticalScrollBarEnabled = true
        contentView.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ).apply { setMargins(dp(56f), dp(36f), dp(56f), 0) }
        contentView.gravity
        rootView.addView(contentView)

        // Only the button-type mapping happens here; the receiver decides whether to dismiss the
        // dialog.
        val doubleView = WidgetUtils.createDoubleButtonView(
            context,
            "hg_platform_scan_login_auth_button_no",
            "hg_platform_scan_login_auth_button_yes"
        ) { button ->
            dialogCallBack?.onButtonClick(
                when (button) {
                    SDKConst.ButtonType.YES -> SDKConst.DialogCallBackType.YES
                    else -> SDKConst.DialogCallBackType.NO
                }, this@HGSDKScanAuthDialog
            )
        }
        // The -1 width is MATCH_PARENT, so the button row fills the panel between its 56 side
        // margins.
        rootView.addView(doubleView, LinearLayout.LayoutParams(-1, dp(88f)).apply {
            setMargins(dp(56f), dp(42f), dp(56f), dp(36f))
        })
    }

    private fun initTopBar(context: Context, rootView: LinearLayout) {
        val topBarView = WidgetUtils.createTopBar(
            context,
            "hg_platform_scan_login_auth_title"
        )
        rootView.addView(topBarView)
    }

    /**
     * Because the dialog is made non-cancelable below, back presses and outside touches do not
     * reach this; it runs only if cancel() is called explicitly, and then reports NO.
     */
    override fun onCancel(dialog: DialogInterface?) {
        dialogCallBack?.onButtonClick(SDKConst.DialogCallBackType.NO, this@HGSDKScanAuthDialog)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val context = context
        val rootView = WidgetUtils.createDialogRootView(context, this, enableBackGround)
        DialogWindowTool.initSetting(window)
        DialogWindowTool.setFullScreenFlags(window, true)
        // Back and outside-touch dismissal are both turned off, so closing the dialog depends on
        // the button callback.
        setCancelable(false)

        setOnCancelListener(this)

        setCanceledOnTouchOutside(false)
        val dialogView = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundResource(
                HGResource.getDrawableId(
                    context,
                    "hg_sdk_dialog_round_bg"
                )
            )
        }

        // The panel is a fixed 952 wide in dp units, grows with its content, and is centered in
        // the RelativeLayout root.
        rootView.addView(
            dialogView,
            RelativeLayout.LayoutParams(dp(952f), ViewGroup.LayoutParams.WRAP_CONTENT)
                .apply { addRule(RelativeLayout.CENTER_IN_PARENT) })

        // The order matters: the vertical panel stacks its children in the order added, so the
        // title must go in before the content.
        initTopBar(context, dialogView)
        initContentView(context, dialogView)
        setContentView(rootView)
    }

    fun setDialogCallBack(dialogCallBack: HGDialogCallBack?) {
        this.dialogCallBack = dialogCallBack
    }
}
