/*
 * Builds and shows the SDK's prompt dialogs: the camera-permission explanations go through a
 * no-bar tips fragment, and the device-binding and QR-code warnings go through TipsDialog. Every
 * dialog text is looked up by resource name via HGResource with the passed context, then handed to
 * the dialog through a builder chain ending in show(). User choices go back to the caller through
 * the passed callback. The two device-limit dialogs also track an analytics event when the dialog
 * is created.
 */
package com.quadavio.platform.hgsdk.utils

import android.content.Context
import android.os.Bundle
import com.quadavio.platform.hgsdk.callback.HGConfirmDialogCallBack
import com.quadavio.platform.hgsdk.callback.HGDialogFragmentCallBack
import com.quadavio.platform.hgsdk.contants.SDKConst
import com.quadavio.platform.hgsdk.module.HGResource
import com.quadavio.platform.hgsdk.module.scan.HGSDKNoBarTipsFragment
import com.quadavio.platform.hgsdk.statistic.EventProperty
import com.quadavio.platform.hgsdk.utils.spannable.SpannableModel
import com.quadavio.platform.hgsdk.view.tips.TipsDialog

object DialogUtils {

    /**
     * Shared path for both camera-permission dialogs: packs the four resolved texts into a new
     * HGSDKNoBarTipsFragment and shows it through Utils.
     */
    private fun showNoBarTipsFragment(
        context: Context, title: String, subTitle: String,
        buttonNo: String,
        buttonYes: String,
        callBack: HGDialogFragmentCallBack?,
    ) {
        // The texts go in the arguments bundle, which Android keeps with the fragment if it is
        // recreated.
        val bundle = Bundle().apply {
            putString("title", title)
            putString("subTitle", subTitle)
            putString("buttonNo", buttonNo)
            putString("buttonYes", buttonYes)
        }

        val noBar = HGSDKNoBarTipsFragment().apply {
            arguments = bundle
        }
        // The callback is set on this instance only, outside the arguments, and may be null.
        noBar.setDialogCallBack(callBack)
        Utils.showAndroidPackageFragment(context, noBar, "no_bar_tips_fragment")
    }

    /**
     * Explains a denied camera permission; its texts differ from the request variant only by
     * resource key.
     */
    fun showCameraPermissionRejectExplainDialog(context: Context, callBack: HGDialogFragmentCallBack?) {
        showNoBarTipsFragment(
            context,
            HGResource.getString(context, "hg_platform_scan_camera_permission_reject_explain_title"),
            HGResource.getString(context, "hg_platform_scan_camera_permission_reject_explain_content"),
            HGResource.getString(context, "hg_platform_scan_camera_permission_reject_explain_no"),
            HGResource.getString(context, "hg_platform_scan_camera_permission_reject_explain_yes"),
            callBack,
        )
    }

    /**
     * Explains why the camera permission is about to be requested, using the request_explain
     * string set.
     */
    fun showCameraPermissionRequestExplainDialog(context: Context, callBack: HGDialogFragmentCallBack?) {
        showNoBarTipsFragment(
            context,
            HGResource.getString(context, "hg_platform_scan_camera_permission_request_explain_title"),
            HGResource.getString(context, "hg_platform_scan_camera_permission_request_explain_content"),
            HGResource.getString(context, "hg_platform_scan_camera_permission_request_explain_no"),
            HGResource.getString(context, "hg_platform_scan_camera_permission_request_explain_yes"),
            callBack,
        )
    }

    /**
     * Warns that the game device bind limit is reached. It has the same layout as
     * showTestDeviceNumReachMaxDialog but uses the game notice text and a different block_reason.
     */
    fun showGameDeviceNumReachMaxDialog(context: Context, dialogCallBack: HGDialogFragmentCallBack) {
        val title = HGResource.getString(context, "hg_platform_security_notice")
        val notice =
            HGResource.getString(context, "hg_platform_game_device_bind_num_reach_max_notice")
        val playText =
            HGResource.getString(context, "hg_platform_test_device_bind_num_reach_max_no")
        val resetText =
            HGResource.getString(context, "hg_platform_test_device_bind_num_reach_max_yes")
        TipsDialog(
            context,
            SDKConst.DialogSizeType.MIDDLE,
            SDKConst.DialogButtonType.CONFIRM,
            false,
            false,
            3,
            false,
        )
            .setTitle(title)
            .setConfirmButtonText(resetText)
            .setCancelButtonText(playText)
            .setNoticeText(notice)
            .setNoticeAutoAdjust()
            .setDialogCallBack(dialogCallBack)
            .setLifeCycleListener { type ->
                if (type === SDKConst.DialogLifeCycleType.CREATE) {
                    // Tracked only for the CREATE lifecycle type, so the popup-show event is sent
                    // when the dialog is created and not on other lifecycle changes. The device id
                    // is the cached MD5 form from DevicesUtils.
                    EventProperty
                        .obtain("c_unbound_device_popup_show")
                        .add(
                            "hg_device_id",
                            DevicesUtils.getInstance().md5DeviceIdForCache
                        )
                        .add("block_reason", "device_limit_exceeded")
                        .track()
                }
            }
            .show()
    }

    /**
     * Shows a single-button notice with content and button text supplied by the caller; the caller
     * only learns that the button was confirmed.
     */
    fun showQrCodeWarningDialog(
        context: Context,
        content: String,
        buttonText: String,
        confirmCallBack: HGConfirmDialogCallBack,
    ) {
        val title = HGResource.getString(context, "hg_platform_system_notice")
        TipsDialog(
            context,
            SDKConst.DialogSizeType.MIDDLE,
            SDKConst.DialogButtonType.TIPS,
            false,
            false,
            3,
            false,
        )
            .setTitle(title)
            .setConfirmButtonText(buttonText)
            .setNoticeText(content)
            .setDialogCallBack { type, fragment ->
                confirmCallBack.onConfirm()
                // The confirm callback runs for every callback type, before the dialog is closed.
                // dismissAllowingStateLoss closes the dialog even if the host's state has already
                // been saved, where dismiss would throw.
                fragment.dismissAllowingStateLoss()
            }
            .show()
    }

    /**
     * Asks the user to confirm binding this device as a test device; the result goes straight to
     * dialogCallBack.
     */
    fun showTestDeviceBindConfirmDialog(context: Context, dialogCallBack: HGDialogFragmentCallBack) {
        val title = HGResource.getString(context, "hg_platform_system_notice")
        val notice = HGResource.getString(context, "hg_platform_test_device_bind_confirm_notice")
        val cancelText = HGResource.getString(context, "hg_platform_test_device_bind_confirm_no")
        val confirmText = HGResource.getString(context, "hg_platform_test_device_bind_confirm_yes")
        TipsDialog(
            context,
            SDKConst.DialogSizeType.MIDDLE,
            SDKConst.DialogButtonType.CONFIRM,
            false,
            false,
            1,
            false,
        )
            .setTitle(title)
            .setNoticeText(notice)
            .setConfirmButtonText(confirmText)
            .setCancelButtonText(cancelText)
            .setNoticeAutoAdjust()
            .setDialogCallBack(dialogCallBack)
            .show()
    }

    /**
     * Shows the test device binding terms with the allowed count filled in, and highlights the
     * agree and disagree button labels where they appear in the content.
     */
    fun showTestDeviceBindDialog(context: Context, bindMaxNum: String, dialogCallBack: HGDialogFragmentCallBack) {
        val title = HGResource.getString(context, "hg_platform_system_notice")
        var content = HGResource.getString(context, "hg_platform_test_device_bind_content")
        // Every {num} placeholder is replaced. An empty bindMaxNum falls back to 1, so "up to
        // {num}" with "" reads "up to 1".
        content = if (bindMaxNum.isNotEmpty()) {
            content.replace("{num}", bindMaxNum)
        } else {
            content.replace("{num}", "1")
        }
        val agreeText = HGResource.getString(context, "hg_platform_test_device_bind_agree")
        val disagreeText = HGResource.getString(context, "hg_platform_test_device_bind_disagree")
        val myColor = HGResource.getColor(context, "color_text_accent")
        // Both labels use the accent colour and have no click span; if a label is not found in the
        // content, SpannableUtils leaves it uncoloured.
        val models = arrayListOf(
            SpannableModel(
                agreeText,
                myColor,
                null
            ),
            SpannableModel(
                disagreeText,
                myColor,
                null
            )
        )
        val spannableString = SpannableUtils.buildSpannableString(content, models)
        // Built with the three-argument constructor, unlike the other TipsDialogs here.
        TipsDialog(
            context,
            SDKConst.DialogSizeType.MIDDLE,
            SDKConst.DialogButtonType.CONFIRM
        )
            .setTitle(title)
            .setNoticeText(spannableString)
            .setConfirmButtonText(agreeText)
            .setCancelButtonText(disagreeText)
            .setNoticeOnLeft()
            .setDialogCallBack(dialogCallBack)
            .show()
    }

    /**
     * Warns that the test device bind limit is reached; resetText is the confirm button and
     * playText the cancel button.
     */
    fun showTestDeviceNumReachMaxDialog(context: Context, dialogCallBack: HGDialogFragmentCallBack) {
        val title = HGResource.getString(context, "hg_platform_system_notice")
        val notice =
            HGResource.getString(context, "hg_platform_test_device_bind_num_reach_max_notice")
        val playText =
            HGResource.getString(context, "hg_platform_test_device_bind_num_reach_max_no")
        val resetText =
            HGResource.getString(context, "hg_platform_test_device_bind_num_reach_max_yes")
        TipsDialog(
            context,
            SDKConst.DialogSizeType.MIDDLE,
            SDKConst.DialogButtonType.CONFIRM,
            false,
            false,
            3,
            false,
        )
            .setTitle(title)
            .setConfirmButtonText(resetText)
            .setCancelButtonText(playText)
            .setNoticeText(notice)
            .setNoticeAutoAdjust()
            .setDialogCallBack(dialogCallBack)
            .setLifeCycleListener { type ->
                if (type === SDKConst.DialogLifeCycleType.CREATE) {
                    // Same CREATE-only tracking as the game variant but with block_reason
                    // unbound_device, and the event is also passed to traceGameEvent().
                    EventProperty
                        .obtain("c_unbound_device_popup_show")
                        .add(
                            "hg_device_id",
                            DevicesUtils.getInstance().md5DeviceIdForCache
                        )
                        .add("block_reason", "unbound_device")
                        .track()
                        .traceGameEvent()
                }
            }
            .show()
    }
}
