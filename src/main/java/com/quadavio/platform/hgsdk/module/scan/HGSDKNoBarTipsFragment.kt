/*
 * Builds, entirely in code, a centered confirmation dialog: a bold title, a smaller subtitle, and
 * a row of "no" and "yes" buttons. The four texts come from the "title", "subTitle", "buttonNo"
 * and "buttonYes" arguments, and any that are absent show as empty. onCreateView parses the
 * arguments first, then hangs the panel on the root view from WidgetUtils and fills it with
 * initView. The buttons only pass NO or YES, together with this fragment, to the callback from
 * setDialogCallBack. Closing the dialog is left to that callback, and with no callback set the
 * buttons do nothing.
 */
package com.quadavio.platform.hgsdk.module.scan

import android.app.Activity
import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Space
import android.widget.TextView
import com.quadavio.platform.hgsdk.base.BaseFragment
import com.quadavio.platform.hgsdk.callback.HGDialogFragmentCallBack
import com.quadavio.platform.hgsdk.contants.SDKConst
import com.quadavio.platform.hgsdk.utils.Utils
import com.quadavio.platform.hgsdk.utils.WidgetUtils

class HGSDKNoBarTipsFragment : BaseFragment() {

    private var dialogCallBack: HGDialogFragmentCallBack? = null
    private var title: String? = null
    private var subTitle: String? = null
    private var buttonNo: String? = null
    private var buttonYes: String? = null

    /**
     * Children go into the vertical panel in order: title, subtitle, then the button row, so the
     * order of the addView calls is the on-screen order.
     */
    private fun initView(activity: Activity, dialogRootView: LinearLayout) {
        val title = TextView(activity)
        title.text = this.title ?: ""
        title.setTextColor(getColor("color_FF000000"))
        // Text sizes are converted to pixels by Utils.sp2Pixel and applied with COMPLEX_UNIT_PX,
        // so they are not scaled a second time.
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2Pixel(activity, 14f).toFloat())
        title.gravity = Gravity.CENTER
        title.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        dialogRootView.addView(
            title, LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        )

        val tips = TextView(activity)
        tips.text = this.subTitle ?: ""
        tips.setTextColor(getColor("color_FF4D4D4D"))
        tips.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2Pixel(activity, 12f).toFloat())
        tips.gravity = Gravity.CENTER
        dialogRootView.addView(
            tips, LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                // The subtitle's margins keep 16 above it and 36 below it, in the units of dp(),
                // which leaves the larger gap before the buttons.
                topMargin = dp(16f)
                bottomMargin = dp(36f)
            }
        )

        val buttonLayout = LinearLayout(activity)
        buttonLayout.orientation = LinearLayout.HORIZONTAL

        val noButton = TextView(activity)
        // The listener lambda's "this" is the fragment, so the callback receives the dialog to act
        // on.
        noButton.setOnClickListener {
            dialogCallBack?.onButtonClick(SDKConst.DialogCallBackType.NO, this)
        }
        noButton.text = this.buttonNo ?: ""
        noButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2Pixel(activity, 14f).toFloat())
        noButton.setPadding(0, dp(21f), 0, dp(21f))
        noButton.gravity = Gravity.CENTER
        noButton.setTextColor(getColor("color_FF4D4D4D"))
        noButton.setBackgroundResource(getDrawableId("hg_sdk_icon_btn_gary_cancel"))
        // Width 0 with weight 1 on both buttons makes them split the row equally, after the fixed
        // 38-wide Space placed between them.
        buttonLayout.addView(
            noButton, LinearLayout.LayoutParams(
                0,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                weight = 1f
            }
        )

        val space = Space(activity)
        buttonLayout.addView(
            space, LinearLayout.LayoutParams(
                dp(38f),
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        )

        val yesButton = TextView(activity)
        yesButton.setOnClickListener {
            dialogCallBack?.onButtonClick(SDKConst.DialogCallBackType.YES, this)
        }

        yesButton.text = this.buttonYes ?: ""
        yesButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2Pixel(activity, 14f).toFloat())
        yesButton.setPadding(0, dp(21f), 0, dp(21f))
        yesButton.gravity = Gravity.CENTER
        yesButton.setTextColor(getColor("color_FFFFFFFF"))
        yesButton.setBackgroundResource(getDrawableId("hg_sdk_icon_btn_black_ok"))
        buttonLayout.addView(
            yesButton, LinearLayout.LayoutParams(
                0,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                weight = 1f
            }
        )

        val param = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        dialogRootView.addView(buttonLayout, param)
    }

    private fun parseBundle() {
        title = this.arguments?.getString("title")
        subTitle = this.arguments?.getString("subTitle")
        buttonNo = this.arguments?.getString("buttonNo")
        buttonYes = this.arguments?.getString("buttonYes")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // This call must come before initView, which reads the fields it fills.
        parseBundle()
        return WidgetUtils.createDialogRootView(requireContext(), dialog).apply {
            val centerLayout = LinearLayout(activity)
            centerLayout.orientation = LinearLayout.VERTICAL;
            centerLayout.setBackgroundResource(
                getDrawableId("hg_sdk_dialog_round_bg")
            )
            centerLayout.setPadding(dp(56f), dp(56f), dp(56f), dp(56f))

            // The panel has a fixed width of dp(790f), grows in height to fit its content, and is
            // centered in the root view.
            val layoutParams = RelativeLayout.LayoutParams(
                dp(790f),
                RelativeLayout.LayoutParams.WRAP_CONTENT
            )
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
            addView(centerLayout, layoutParams)

            initView(activity, centerLayout)

        }
    }

    fun setDialogCallBack(dialogCallBack: HGDialogFragmentCallBack?) {
        this.dialogCallBack = dialogCallBack
    }
}
