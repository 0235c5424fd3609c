/*
 * Builds, entirely in code, a fixed-size centred panel that lists the user's devices and can
 * include a device-verification switch, reading the list from UserCenterManager through getData
 * each time it is needed. The constructor runs initView, which lays out a header, a ScrollView,
 * the optional switch row and three alternative panels: the device list, an empty notice and a
 * verification-off notice. It then calls refreshDeviceListView, which picks one of those panels
 * from the switch state and the device count. When the list panel is chosen, bindDeviceListData
 * rebuilds the rows in llDeviceList. Delete taps go out through onDeviceDeleteClickListener, and
 * dismissDeviceItemView hides a row by its index.
 */
package com.quadavio.platform.hgsdk.module.usercenter.fragment

import android.content.Context
import android.content.res.ColorStateList
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import com.quadavio.platform.hgsdk.R
import com.quadavio.platform.hgsdk.contants.SDKConfig
import com.quadavio.platform.hgsdk.module.HGResource
import com.quadavio.platform.hgsdk.module.usercenter.UserCenterManager
import com.quadavio.platform.hgsdk.module.usercenter.bean.UserDeviceListResult
import com.quadavio.platform.hgsdk.utils.Utils
import com.quadavio.platform.hgsdk.utils.log.ULog
import com.quadavio.platform.hgsdk.view.SwitchButton

/**
 * Root view of the screen; the constructor builds all children and picks the visible panel, so no
 * separate setup call is needed before adding it to a parent.
 */
class HGSDKDeviceManageView(context: Context) : RelativeLayout(context) {

    /**
     * Receives the row index captured when bindDeviceListData built the row and the item shown in
     * it; while this is null, tapping a delete icon does nothing.
     */
    var onDeviceDeleteClickListener: ((position: Int, deviceItem: UserDeviceListResult.UserDeviceItem) -> Unit)? =
        null

    /**
     * Container of the list panel, holding the heading, the clear-all text and llDeviceList; only
     * showDeviceList makes it visible.
     */
    private var deviceManageView: View? = null

    /**
     * Assigned only when initView adds the verification row, so it stays null when
     * deviceManageConfig is 1 or enableDeviceCheck is null; refreshDeviceListView treats null as
     * "no switch", and showEmptyView reads its visibility to choose a margin.
     */
    private var stDeviceVerify: SwitchButton? = null

    /**
     * Holds one RelativeLayout per device in the order of getData().devices, so a child's index
     * equals its list position until the rows are rebuilt.
     */
    private var llDeviceList: LinearLayout? = null

    /**
     * Notice shown when the list is empty and the switch is absent or on; created hidden.
     */
    private var emptyView: View? = null

    /**
     * Notice shown whenever the switch exists and is unchecked, whatever the device count; created
     * hidden.
     */
    private var verifyCloseView: View? = null


    /**
     * Background, size and position are set first, then initView creates the children, and
     * refreshDeviceListView must come last because it toggles views and reads stDeviceVerify,
     * which initView creates.
     */
    init {
        // setting root view
        setBackgroundResource(
            HGResource.getDrawableId(
                context,
                "hg_sdk_dialog_usercenter_bg"
            )
        )
        // Panel size comes from the design values 790 by 775 passed through
        // HGResource.getDisplaySize, and CENTER_IN_PARENT centres it inside a RelativeLayout
        // parent.
        val lp = LayoutParams(
            HGResource.getDisplaySize(context, 790f),
            HGResource.getDisplaySize(context, 775f)
        )
        lp.addRule(CENTER_IN_PARENT)
        layoutParams = lp

        // init child view
        initView()

        refreshDeviceListView()
    }

    /**
     * Reads the singleton on every call, so each caller sees whatever list UserCenterManager holds
     * at that moment; when that is null, a newly constructed UserDeviceListResult is returned, so
     * callers never receive null.
     */
    private fun getData(): UserDeviceListResult {
        if (UserCenterManager.getInstance().userDeviceList != null) {
            return UserCenterManager.getInstance().userDeviceList!!
        }
        return UserDeviceListResult()
    }

    private fun bindDeviceListData() {
        // Clearing first means repeated refreshes replace rows instead of stacking duplicates, and
        // it resets any rows hidden by dismissDeviceItemView.
        llDeviceList!!.removeAllViews()
        // getData() is called again for the size, the item and the last-row check, so every access
        // reflects the current singleton value.
        for (i in 0 until getData().devices.size) {
            val deviceItem = getData().devices[i]

            // device item
            val deviceItemLayout = RelativeLayout(context)
            deviceItemLayout.setBackgroundResource(
                HGResource.getDrawableId(
                    context,
                    "hg_sdk_account_manager_item"
                )
            )
            // Each row is full width and 123 design units high inside the vertical LinearLayout.
            val deviceItemLayoutLp = LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                HGResource.getDisplaySize(context, 123f)
            )
            // Spacing goes between rows and after the last one only. With 3 devices: row 0 has no
            // top margin, rows 1 and 2 get 30 on top, and row 2 also gets 30 at the bottom; a
            // single device gets only the bottom 30, since it is both first and last.
            if (i != 0) {
                deviceItemLayoutLp.topMargin =
                    HGResource.getDisplaySize(context, 30f)
            }
            if (i == getData().devices.size - 1) {
                // last
                deviceItemLayoutLp.bottomMargin =
                    HGResource.getDisplaySize(context, 30f)
            }
            deviceItemLayout.layoutParams = deviceItemLayoutLp
            llDeviceList!!.addView(deviceItemLayout)

            // device platform icon
            val imgPlatform = ImageView(context)
            // The id lets both text views anchor RIGHT_OF this icon; each row is its own
            // RelativeLayout and its rules resolve among its own children, so reusing the same id
            // in every row does not clash.
            imgPlatform.id = R.id.hg_device_manage_iv_device_platform
            val platform = deviceItem.platform
            // The platform value is compared with enum ordinals, so the mapping depends on the
            // declaration order of DevicePlatform; a value matching none of APPLE, ANDROID,
            // HARMONY, PC or PSN gets the unknown icon.
            if (platform == UserDeviceListResult.DevicePlatform.APPLE.ordinal) {
                // apple
                imgPlatform.setBackgroundResource(
                    HGResource.getDrawableId(
                        imgPlatform.context,
                        "hg_sdk_icon_platform_apple"
                    )
                )
            } else if (platform == UserDeviceListResult.DevicePlatform.ANDROID.ordinal) {
                // android
                imgPlatform.setBackgroundResource(
                    HGResource.getDrawableId(
                        imgPlatform.context,
                        "hg_sdk_icon_platform_android"
                    )
                )
            } else if (platform == UserDeviceListResult.DevicePlatform.HARMONY.ordinal) {
                // harmony
                imgPlatform.setBackgroundResource(
                    HGResource.getDrawableId(
                        imgPlatform.context,
                        "hg_sdk_icon_platform_harmony"
                    )
                )
            } else if (platform == UserDeviceListResult.DevicePlatform.PC.ordinal) {
                // pc
                imgPlatform.setBackgroundResource(
                    HGResource.getDrawableId(
                        imgPlatform.context,
                        "hg_sdk_icon_platform_pc"
                    )
                )
            } else if (platform == UserDeviceListResult.DevicePlatform.PSN.ordinal) {
                // psn
                imgPlatform.setBackgroundResource(
                    HGResource.getDrawableId(
                        imgPlatform.context,
                        "hg_sdk_icon_platform_psn"
                    )
                )
            } else {
                // unknown
                imgPlatform.setBackgroundResource(
                    HGResource.getDrawableId(
                        imgPlatform.context,
                        "hg_sdk_icon_platform_unknown"
                    )
                )
            }
            val imgPlatformLp = LayoutParams(
                HGResource.getDisplaySize(imgPlatform.context, 68f),
                HGResource.getDisplaySize(imgPlatform.context, 68f)
            )
            // The 68 by 68 icon is vertically centred, 24 from the row's left edge.
            imgPlatformLp.addRule(CENTER_VERTICAL)
            imgPlatformLp.leftMargin =
                HGResource.getDisplaySize(imgPlatform.context, 24f)
            imgPlatform.layoutParams = imgPlatformLp
            deviceItemLayout.addView(imgPlatform)

            // device model
            val tvModel = TextView(context)
            tvModel.setTextColor(
                HGResource.getColor(
                    tvModel.context,
                    "color_4D4D4D"
                )
            )
            // COMPLEX_UNIT_PX applies the value from Utils.sp2Pixel as raw pixels, so the 14sp
            // conversion is done only by that helper.
            tvModel.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2Pixel(tvModel.context, 14f))
            val model = deviceItem.deviceModel
            // An empty model string shows the literal text "unknown" instead of a blank line.
            tvModel.text = if (model.isEmpty()) {
                "unknown"
            } else {
                model
            }
            // Width is capped at 451 design units; with a single line and END ellipsizing, a long
            // model name is cut with an ellipsis instead of wrapping into the date line below.
            tvModel.maxWidth =
                HGResource.getDisplaySize(tvModel.context, 451f)
            tvModel.isSingleLine = true
            tvModel.ellipsize = TextUtils.TruncateAt.valueOf("END")
            val tvModelLp = LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            )
            tvModelLp.addRule(ALIGN_PARENT_TOP)
            tvModelLp.topMargin =
                HGResource.getDisplaySize(tvModel.context, 17f)
            tvModelLp.addRule(RelativeLayout.RIGHT_OF, R.id.hg_device_manage_iv_device_platform)
            tvModelLp.leftMargin =
                HGResource.getDisplaySize(tvModel.context, 25f)
            tvModel.layoutParams = tvModelLp
            deviceItemLayout.addView(tvModel)

            // last login ts
            val tvLastLoginDate = TextView(context)
            tvLastLoginDate.setTextColor(
                HGResource.getColor(
                    tvLastLoginDate.context,
                    "color_9B9B9B"
                )
            )
            tvLastLoginDate.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                Utils.sp2Pixel(tvLastLoginDate.context, 10f)
            )
            // The text is the localized label followed by lastLoginTs, formatted by
            // Utils.formatData with the pattern yyyy-MM-dd HH:mm.
            tvLastLoginDate.text = HGResource.getString(
                tvLastLoginDate.context,
                "hg_platform_device_manage_last_login_tips"
            ) + Utils.formatData(
                "yyyy-MM-dd HH:mm",
                deviceItem.lastLoginTs
            )
            val tvLastLoginDateLp = LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            )
            tvLastLoginDateLp.addRule(ALIGN_PARENT_BOTTOM)
            tvLastLoginDateLp.bottomMargin =
                HGResource.getDisplaySize(tvLastLoginDate.context, 17f)
            tvLastLoginDateLp.addRule(RelativeLayout.RIGHT_OF, R.id.hg_device_manage_iv_device_platform)
            tvLastLoginDateLp.leftMargin =
                HGResource.getDisplaySize(tvLastLoginDate.context, 25f)
            tvLastLoginDate.layoutParams = tvLastLoginDateLp
            deviceItemLayout.addView(tvLastLoginDate)

            // delete icon
            val imgDelete = ImageView(context)
            imgDelete.id = R.id.hg_device_manage_iv_device_delete
            imgDelete.setBackgroundResource(
                HGResource.getDrawableId(
                    imgDelete.context,
                    "hg_sdk_icon_delete"
                )
            )
            // The lambda captures i and deviceItem when the row is built, so it reports that
            // position and item even if the singleton's list changes later, until
            // bindDeviceListData runs again.
            imgDelete.setOnClickListener {
                if (onDeviceDeleteClickListener != null) {
                    onDeviceDeleteClickListener!!(
                        i,
                        deviceItem
                    )
                }
            }
            val imgDeleteLp = LayoutParams(
                HGResource.getDisplaySize(imgDelete.context, 56f),
                HGResource.getDisplaySize(imgDelete.context, 56f)
            )
            // The 56 by 56 delete icon sits in the row's top-end corner, 12 down and 24 in from
            // the right.
            imgDeleteLp.addRule(ALIGN_PARENT_TOP)
            imgDeleteLp.addRule(ALIGN_PARENT_END)
            imgDeleteLp.topMargin =
                HGResource.getDisplaySize(imgDelete.context, 12f)
            imgDeleteLp.rightMargin =
                HGResource.getDisplaySize(imgDelete.context, 24f)
            imgDelete.layoutParams = imgDeleteLp
            deviceItemLayout.addView(imgDelete)
        }
    }

    /**
     * Builds the verification row with its label and switch; the caller must make sure
     * enableDeviceCheck is non-null, because the switch's initial state asserts it.
     */
    private fun getDeviceVerifySwitchView(): View {
        // device verify layout
        val deviceVerifyLayout = RelativeLayout(context)
        // This id is the BELOW anchor for emptyView, verifyCloseView and the list panel; when the
        // row is absent, their alignWithParent setting makes them fall back to the parent.
        deviceVerifyLayout.id = R.id.hg_device_manage_rv_device_verify
        deviceVerifyLayout.setBackgroundResource(
            HGResource.getDrawableId(
                deviceVerifyLayout.context,
                "hg_sdk_account_manager_item"
            )
        )
        val rvDeviceVerifyLp = LayoutParams(
            LayoutParams.MATCH_PARENT,
            HGResource.getDisplaySize(deviceVerifyLayout.context, 90f)
        )
        // Margins are 56 on the left, top and right and none at the bottom; the list panel adds
        // its own 48 top margin below this row.
        rvDeviceVerifyLp.setMargins(
            HGResource.getDisplaySize(deviceVerifyLayout.context, 56f),
            HGResource.getDisplaySize(deviceVerifyLayout.context, 56f),
            HGResource.getDisplaySize(deviceVerifyLayout.context, 56f),
            0
        )
        deviceVerifyLayout.layoutParams = rvDeviceVerifyLp

        // device verify view
        val tvDeviceVerify = TextView(context)
        tvDeviceVerify.gravity = Gravity.START
        tvDeviceVerify.setTextColor(
            HGResource.getColor(
                tvDeviceVerify.context,
                "color_000000"
            )
        )
        tvDeviceVerify.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2Pixel(tvDeviceVerify.context, 14f))
        tvDeviceVerify.text =
            HGResource.getString(
                tvDeviceVerify.context,
                "hg_platform_device_manage_verify_switch_tips"
            )
        val tvDeviceVerifyLp = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        )
        tvDeviceVerifyLp.addRule(ALIGN_PARENT_START)
        tvDeviceVerifyLp.addRule(CENTER_VERTICAL)
        tvDeviceVerifyLp.setMargins(
            HGResource.getDisplaySize(deviceVerifyLayout.context, 24f),
            0,
            0,
            0
        )
        tvDeviceVerify.layoutParams = tvDeviceVerifyLp
        deviceVerifyLayout.addView(tvDeviceVerify)

        // switch button
        stDeviceVerify = SwitchButton(context)
        stDeviceVerify!!.id = R.id.hg_device_manage_st_device_verify
        // The initial checked state copies enableDeviceCheck once; later refreshes read isChecked
        // and not the data.
        stDeviceVerify!!.setChecked(getData().enableDeviceCheck!!)
        // ColorStateList uses the first spec that matches, so the checked state gets color_34C759
        // and any other state falls through to color_E1E1E2.
        stDeviceVerify!!.setBackColor(
            ColorStateList(
                arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf(0)),
                intArrayOf(
                    HGResource.getColor(stDeviceVerify!!.context, "color_34C759"),
                    HGResource.getColor(stDeviceVerify!!.context, "color_E1E1E2")
                )
            )
        )
        // A single spec means the thumb is color_FFFFFF in every state.
        stDeviceVerify!!.setThumbColor(
            ColorStateList(
                arrayOf(intArrayOf(0)),
                intArrayOf(HGResource.getColor(stDeviceVerify!!.context, "color_FFFFFF"))
            )
        )
        stDeviceVerify!!.setThumbSize(
            HGResource.getDisplaySize(stDeviceVerify!!.context, 40f),
            HGResource.getDisplaySize(stDeviceVerify!!.context, 40f)
        )
        stDeviceVerify!!.setThumbMargin(
            HGResource.getDisplaySize(stDeviceVerify!!.context, 4f),
            HGResource.getDisplaySize(stDeviceVerify!!.context, 4f),
            HGResource.getDisplaySize(stDeviceVerify!!.context, 4f),
            HGResource.getDisplaySize(stDeviceVerify!!.context, 4f)
        )
        val stDeviceVerifyLp = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        )
        stDeviceVerifyLp.addRule(ALIGN_PARENT_END)
        stDeviceVerifyLp.addRule(CENTER_VERTICAL)
        stDeviceVerifyLp.setMargins(
            0,
            0,
            HGResource.getDisplaySize(stDeviceVerify!!.context, 24f),
            0
        )
        stDeviceVerify!!.layoutParams = stDeviceVerifyLp
        deviceVerifyLayout.addView(stDeviceVerify)
        return deviceVerifyLayout
    }

    /**
     * Builds the empty-list notice: a warning icon above a tip text, stacked vertically.
     */
    private fun getEmptyView(): View {
        val emptyLayout = LinearLayout(context)
        emptyLayout.orientation = LinearLayout.VERTICAL
        val emptyLayoutLp = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        )
        // This 155 top margin is only the starting value; showEmptyView rewrites it to 155 or 224
        // each time the notice is shown.
        emptyLayoutLp.topMargin =
            HGResource.getDisplaySize(emptyLayout.context, 155f)
        emptyLayoutLp.addRule(CENTER_IN_PARENT)
        emptyLayoutLp.addRule(BELOW, R.id.hg_device_manage_rv_device_verify)
        // With alignWithParent true, RelativeLayout uses the parent as the BELOW anchor when the
        // verification row is not present.
        emptyLayoutLp.alignWithParent = true
        emptyLayout.layoutParams = emptyLayoutLp

        // device warning icon
        val imgWarning = ImageView(context)
        imgWarning.setBackgroundResource(
            HGResource.getDrawableId(
                imgWarning.context,
                "hg_sdk_icon_warning"
            )
        )
        val lpImgWarningLp = LinearLayout.LayoutParams(
            HGResource.getDisplaySize(imgWarning.context, 114f),
            HGResource.getDisplaySize(imgWarning.context, 114f)
        )
        lpImgWarningLp.gravity = Gravity.CENTER_HORIZONTAL
        imgWarning.layoutParams = lpImgWarningLp
        emptyLayout.addView(imgWarning)

        // tips
        val tvTips = TextView(context)
        tvTips.setTextColor(
            HGResource.getColor(
                tvTips.context,
                "color_4D4D4D"
            )
        )
        tvTips.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2Pixel(tvTips.context, 12f))
        tvTips.text =
            HGResource.getString(
                tvTips.context,
                "hg_platform_device_manage_empty_tips"
            )
        val tipsLp = LinearLayout.LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        )
        tipsLp.topMargin =
            HGResource.getDisplaySize(tvTips.context, 16f)
        tipsLp.gravity = Gravity.CENTER_HORIZONTAL
        tvTips.layoutParams = tipsLp
        emptyLayout.addView(tvTips)
        return emptyLayout
    }

    /**
     * Same layout as getEmptyView with the verification-off tip instead; it shares the BELOW and
     * alignWithParent fallback but keeps its fixed 155 top margin.
     */
    private fun getVerifyCloseView(): View {
        val verifyCloseLayout = LinearLayout(context)
        verifyCloseLayout.orientation = LinearLayout.VERTICAL
        val verifyCloseLayoutLp = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        )
        verifyCloseLayoutLp.topMargin =
            HGResource.getDisplaySize(verifyCloseLayout.context, 155f)
        verifyCloseLayoutLp.addRule(CENTER_IN_PARENT)
        verifyCloseLayoutLp.addRule(BELOW, R.id.hg_device_manage_rv_device_verify)
        verifyCloseLayoutLp.alignWithParent = true
        verifyCloseLayout.layoutParams = verifyCloseLayoutLp

        // device warning icon
        val imgWarning = ImageView(context)
        imgWarning.setBackgroundResource(
            HGResource.getDrawableId(
                imgWarning.context,
                "hg_sdk_icon_warning"
            )
        )
        val lpImgWarningLp = LinearLayout.LayoutParams(
            HGResource.getDisplaySize(imgWarning.context, 114f),
            HGResource.getDisplaySize(imgWarning.context, 114f)
        )
        lpImgWarningLp.gravity = Gravity.CENTER_HORIZONTAL
        imgWarning.layoutParams = lpImgWarningLp
        verifyCloseLayout.addView(imgWarning)
        val tips = TextView(context)
        tips.setTextColor(
            HGResource.getColor(
                tips.context,
                "color_4D4D4D"
            )
        )
        tips.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2Pixel(tips.context, 12f))
        tips.text = (HGResource.getString(
            tips.context,
            "hg_platform_device_manage_verify_close_list_tips"
        ))
        val tipsLp = LinearLayout.LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        )
        tipsLp.topMargin = HGResource.getDisplaySize(tips.context, 16f)
        tipsLp.gravity = Gravity.CENTER_HORIZONTAL
        tips.layoutParams = tipsLp
        verifyCloseLayout.addView(tips)
        return verifyCloseLayout
    }

    /**
     * The header is 155 design units high; its id rl_top is the anchor that places the ScrollView
     * below it.
     */
    private fun getTopView(): RelativeLayout {
        // top view
        val topLayout = RelativeLayout(context)
        topLayout.id = R.id.hg_device_manage_rl_top
        topLayout.setBackgroundResource(
            HGResource.getDrawableId(
                topLayout.context,
                "hg_sdk_bg_top_small"
            )
        )
        val topLayoutLp = LayoutParams(
            LayoutParams.MATCH_PARENT,
            HGResource.getDisplaySize(topLayout.context, 155f)
        )
        topLayout.layoutParams = topLayoutLp

        // back button
        val btnBack = Button(context)
        btnBack.setBackgroundResource(
            HGResource.getDrawableId(
                btnBack.context,
                "hg_sdk_icon_return"
            )
        )
        btnBack.id = R.id.hg_device_manage_iv_back
        val btnLp = LayoutParams(
            HGResource.getDisplaySize(btnBack.context, 56f),
            HGResource.getDisplaySize(btnBack.context, 56f)
        )
        btnLp.addRule(CENTER_VERTICAL)
        // The back button is 56 by 56, vertically centred, 32.4 from the left edge.
        btnLp.setMargins(HGResource.getDisplaySize(btnBack.context, 32.4f), 0, 0, 0)
        btnBack.layoutParams = btnLp
        topLayout.addView(btnBack)

        // title
        val tvTitle = TextView(context)
        tvTitle.gravity = Gravity.CENTER
        tvTitle.setTextColor(
            HGResource.getColor(
                tvTitle.context,
                "color_FFFFFF"
            )
        )
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2Pixel(tvTitle.context, 18f))
        tvTitle.text =
            HGResource.getString(
                tvTitle.context,
                "hg_platform_device_manage_title"
            )
        // isFakeBoldText makes the paint draw the title bolder without switching to a bold
        // typeface.
        tvTitle.paint.isFakeBoldText = true
        val tvTitleLp = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        )
        tvTitleLp.addRule(CENTER_IN_PARENT)
        tvTitle.layoutParams = tvTitleLp
        topLayout.addView(tvTitle)
        return topLayout
    }

    /**
     * The header must be added before the ScrollView whose BELOW rule refers to it, and everything
     * scrollable goes into one contentLayout because a ScrollView accepts only one direct child.
     */
    private fun initView() {
        // top view
        addView(getTopView())

        // content layout
        val scrollView = ScrollView(context)
        val scrollLp = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        scrollLp.addRule(BELOW, R.id.hg_device_manage_rl_top)
        scrollView.layoutParams = scrollLp
        addView(scrollView)

        val contentLayout = RelativeLayout(context)
        val contentLp = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        contentLayout.layoutParams = contentLp
        scrollView.addView(contentLayout)

        // device verify switch view
        ULog.i(TAG, "deviceManageConfig:${SDKConfig.getInstance().deviceManageConfig}")
        // The switch row is added only when deviceManageConfig is not 1 and enableDeviceCheck is
        // non-null; in every other case stDeviceVerify stays null.
        if (SDKConfig.getInstance().deviceManageConfig != 1) {
            if (getData().enableDeviceCheck != null) {
                contentLayout.addView(getDeviceVerifySwitchView())
            }
        }

        // empty view
        emptyView = getEmptyView()
        // Both notices start hidden, so before any refresh only the list panel would be visible;
        // refreshDeviceListView then chooses.
        contentLayout.addView(emptyView)
        emptyView!!.visibility = GONE

        // 关闭校验后弹出该视图
        verifyCloseView = getVerifyCloseView()
        contentLayout.addView(verifyCloseView)
        verifyCloseView!!.visibility = GONE

        // device manage view
        val deviceManageLayout = RelativeLayout(context)
        val deviceManageLp = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        )
        // The list panel is inset 56 on both sides and starts 48 below its anchor.
        deviceManageLp.setMargins(
            HGResource.getDisplaySize(
                deviceManageLayout.context,
                56f
            ),
            HGResource.getDisplaySize(
                deviceManageLayout.context,
                48f
            ),
            HGResource.getDisplaySize(
                deviceManageLayout.context,
                56f
            ),
            0
        )
        // Below the verification row when it exists; otherwise alignWithParent puts the panel at
        // the top of contentLayout plus its 48 margin.
        deviceManageLp.addRule(BELOW, R.id.hg_device_manage_rv_device_verify)
        deviceManageLp.alignWithParent = true
        deviceManageLayout.layoutParams = deviceManageLp
        deviceManageView = deviceManageLayout
        contentLayout.addView(deviceManageLayout)

        // title device list
        val tvDeviceList = TextView(context)
        tvDeviceList.setTextColor(
            HGResource.getColor(
                tvDeviceList.context,
                "color_4D4D4D"
            )
        )
        tvDeviceList.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2Pixel(tvDeviceList.context, 12f))
        tvDeviceList.text =
            HGResource.getString(
                tvDeviceList.context,
                "hg_platform_device_manage_list_name"
            )
        val tvDeviceListLp = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        )
        tvDeviceListLp.addRule(ALIGN_PARENT_TOP)
        tvDeviceListLp.addRule(ALIGN_PARENT_START)
        tvDeviceList.layoutParams = tvDeviceListLp
        deviceManageLayout.addView(tvDeviceList)

        // clear all button
        val tvClearAll = TextView(context)
        // The id is the anchor that places llDeviceList below this text.
        tvClearAll.id = R.id.hg_device_manage_tv_clear_all
        tvClearAll.setTextColor(
            HGResource.getColor(
                tvClearAll.context,
                "color_text_accent"
            )
        )
        // This pressed-state list replaces the single colour set just above: pressed shows
        // color_text_accent_p, any other state color_text_accent.
        tvClearAll.setTextColor(
            ColorStateList(
                arrayOf(intArrayOf(android.R.attr.state_pressed), intArrayOf(0)),
                intArrayOf(
                    HGResource.getColor(tvClearAll.context, "color_text_accent_p"),
                    HGResource.getColor(tvClearAll.context, "color_text_accent")
                )
            )
        )
        tvClearAll.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2Pixel(tvClearAll.context, 12f))
        tvClearAll.text =
            HGResource.getString(
                tvClearAll.context,
                "hg_platform_device_manage_clear_text"
            )
        val tvClearAllLp = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        )
        tvClearAllLp.addRule(ALIGN_PARENT_TOP)
        tvClearAllLp.addRule(ALIGN_PARENT_END)
        tvClearAll.layoutParams = tvClearAllLp
        deviceManageLayout.addView(tvClearAll)

        // device list
        llDeviceList = LinearLayout(context)
        llDeviceList!!.orientation = LinearLayout.VERTICAL
        val llDeviceListLp = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        )
        // Rows begin 22 design units below the clear-all text and fill the panel's width.
        llDeviceListLp.addRule(BELOW, R.id.hg_device_manage_tv_clear_all)
        llDeviceListLp.topMargin =
            HGResource.getDisplaySize(llDeviceList!!.context, 22f)
        llDeviceList!!.layoutParams = llDeviceListLp
        deviceManageLayout.addView(llDeviceList)
    }

    /**
     * Each show method leaves exactly one of the three panels visible; the verification row sits
     * outside them and is never hidden here.
     */
    private fun showDeviceList() {
        emptyView?.visibility = GONE

        deviceManageView?.visibility = VISIBLE

        verifyCloseView?.visibility = GONE
    }

    private fun showEmptyView() {
        emptyView?.visibility = VISIBLE

        // The cast holds because getEmptyView gave this view RelativeLayout.LayoutParams. If the
        // switch exists and is visible, the margin is 155; if stDeviceVerify is null, the
        // comparison is null against VISIBLE, which is false, so the margin is 224.
        emptyView?.layoutParams?.let {
            (it as LayoutParams).topMargin = if (stDeviceVerify?.visibility == VISIBLE) {
                HGResource.getDisplaySize(context, 155f)
            } else {
                HGResource.getDisplaySize(context, 224f)
            }
        }

        deviceManageView?.visibility = GONE

        verifyCloseView?.visibility = GONE
    }

    private fun showVerifyCloseView() {
        emptyView?.visibility = GONE

        deviceManageView?.visibility = GONE

        verifyCloseView?.visibility = VISIBLE
    }

    /**
     * Hides the row instead of removing it, so the remaining rows keep the child indices their
     * delete listeners captured; an index with no child makes getChildAt return null and nothing
     * happens, and the next bindDeviceListData brings every row back.
     */
    fun dismissDeviceItemView(index: Int) {
        llDeviceList?.getChildAt(index)?.visibility = GONE
    }

    /**
     * Without a switch, the panel depends only on the device count: list if non-empty, empty
     * notice otherwise. With the switch on, the same rule applies; with it off, the
     * verification-off notice shows whatever the count is. Rows are rebuilt only on the list path,
     * so in other cases the old rows stay in llDeviceList but are hidden along with their panel.
     */
    fun refreshDeviceListView() {
        if (stDeviceVerify == null) {
            if (getData().devices.isNotEmpty()) {
                // 存在设备
                showDeviceList()

                bindDeviceListData()
            } else {
                // 不存在设备
                showEmptyView()
            }
            return
        }

        // Reads the switch's live isChecked and not enableDeviceCheck, so toggling the switch and
        // then calling this method changes which panel is shown.
        if (stDeviceVerify!!.isChecked) {
            // 开关处于开启状态
            if (getData().devices.isNotEmpty()) {
                // 存在设备
                showDeviceList()

                bindDeviceListData()
            } else {
                // 不存在设备
                showEmptyView()
            }
        } else {
            // 开关处于关闭状态
            showVerifyCloseView()
        }
    }

    /**
     * TAG labels the ULog line that initView writes with the deviceManageConfig value.
     */
    companion object {
        private const val TAG = "HGSDKDeviceManageView"
    }
}
