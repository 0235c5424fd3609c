/*
 * Builds Android views and one drawable in code for the SDK's dialogs, resolving colors, strings,
 * drawables and dimensions by string key through HGResource and converting text sizes with
 * Utils.sp2Pixel. Most tap handlers extend NoDoubleClick and forward to caller callbacks tagged
 * with SDKConst button or top-bar types, so callers never handle raw views. The object holds no
 * state: each call builds new, unattached views that the caller must add to a parent. The QR-code
 * button hides its host dialog and shows it again only when the QR flow reports result code 1.
 */
package com.quadavio.platform.hgsdk.utils

import android.app.Dialog
import android.app.DialogFragment
import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RectShape
import android.text.TextUtils
import android.util.Size
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Space
import android.widget.TextView
import com.bumptech.glide.Glide
import com.quadavio.platform.hgsdk.callback.HGDoubleButtonCallBack
import com.quadavio.platform.hgsdk.callback.HGTopBarCallBack
import com.quadavio.platform.hgsdk.contants.SDKConfig
import com.quadavio.platform.hgsdk.contants.SDKConst
import com.quadavio.platform.hgsdk.module.HGResource
import com.quadavio.platform.hgsdk.module.ViewHelper
import com.quadavio.platform.hgsdk.statistic.LoginStatus
import com.quadavio.platform.hgsdk.view.NoDoubleClick
import com.quadavio.platform.hgsdk.view.toast.ToastManager
import kotlin.jvm.JvmStatic

object WidgetUtils {

    @JvmStatic
    fun createDialogRootView(
        context: Context,
        dialog: Dialog?,
        enableBackGround: Boolean = true
    ): RelativeLayout {
        // Setting dimAmount to 0 turns off the window's own dimming, so the shade comes only from
        // the root view's background below. Assigning attributes back, rather than only changing
        // the copy, makes the window apply the change.
        dialog?.window?.apply {
            attributes = attributes.apply { dimAmount = 0f }
        }
        return RelativeLayout(context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            // True gives the shaded backdrop color; false gives a transparent one, leaving just
            // the dialog content visible.
            if (enableBackGround) {
                setBackgroundColor(HGResource.getColor(context, "color_66000000"))
            } else {
                setBackgroundColor(HGResource.getColor(context, "color_transparent"))
            }
        }
    }

    @JvmStatic
    fun createQRCodeView(context: Context, from: String, dialogFragment: DialogFragment?): ImageView? {
        // Returns null when scan login is switched off in SDKConfig, so callers must check for
        // null before adding the view.
        if (!SDKConfig.getInstance().isScanLoginEnable) {
            return null
        }
        return ImageView(context).apply {
            scaleType = ImageView.ScaleType.CENTER
            setBackgroundResource(
                HGResource.getDrawableId(
                    context,
                    "hg_sdk_qr_code_right_top"
                )
            )
            setOnClickListener(object : NoDoubleClick() {
                override fun onNoDoubleClick(v: View) {
                    // The dialog is hidden rather than dismissed, so the fragment and its dialog
                    // stay alive and can be shown again from the result callback.
                    dialogFragment?.dialog?.hide()
                    LoginStatus.updateStatus(1, 4)
                    Utils.showQrCodeFragment(v.context, from) { resultCode, data ->
                        if (resultCode == 1) {
                            dialogFragment?.dialog?.show()
                            data?.getString("errorMessage")?.let {
                                ToastManager.show(v.context, it)
                            }
                        }
                    }
                }
            })
        }
    }

    @JvmStatic
    fun createDoubleButtonView(
        context: Context,
        noResKey: String,
        yesResKey: String,
        callBack: HGDoubleButtonCallBack?
    ): LinearLayout {
        // Both labels are looked up once, before the views are built, and captured by the apply
        // blocks below.
        val leftText = HGResource.getString(context, noResKey)
        val rightText = HGResource.getString(context, yesResKey)
        return LinearLayout(context).also {
            it.orientation = LinearLayout.HORIZONTAL
            it.addView(TextView(context).apply {
                setOnClickListener(object : NoDoubleClick() {
                    override fun onNoDoubleClick(v: View) {
                        // With a null callBack the tap is still consumed by NoDoubleClick but
                        // nothing happens.
                        callBack?.onClick(SDKConst.ButtonType.NO)
                    }
                })
                text = leftText
                setTextSize(
                    TypedValue.COMPLEX_UNIT_PX, Utils.sp2Pixel(context, 14f)
                )
                setPadding(
                    0,
                    HGResource.getDisplaySize(context, 21f),
                    0,
                    HGResource.getDisplaySize(context, 21f)
                )
                gravity = Gravity.CENTER
                setTextColor(HGResource.getColor(context, "color_FF4D4D4D"))
                setBackgroundResource(
                    HGResource.getDrawableId(
                        context,
                        "hg_sdk_icon_btn_gary_cancel"
                    )
                )
            }, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                // Width 0 with weight 1 on both buttons makes them split the width left after the
                // fixed spacer equally, whatever their label lengths.
                weight = 1f
            })
            // Fixed-width gap between the two buttons, in the same display-size units as the
            // padding.
            it.addView(
                Space(context), LinearLayout.LayoutParams(
                    HGResource.getDisplaySize(context, 38f),
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
            )
            it.addView(TextView(context).apply {
                setOnClickListener(object : NoDoubleClick() {
                    override fun onNoDoubleClick(v: View) {
                        callBack?.onClick(SDKConst.ButtonType.YES)
                    }
                })
                text = rightText
                setTextSize(
                    TypedValue.COMPLEX_UNIT_PX, Utils.sp2Pixel(context, 14f)
                )
                setPadding(
                    0,
                    HGResource.getDisplaySize(context, 21f),
                    0,
                    HGResource.getDisplaySize(context, 21f)
                )
                gravity = Gravity.CENTER
                setTextColor(HGResource.getColor(context, "color_FFFFFFFF"))
                setBackgroundResource(
                    HGResource.getDrawableId(
                        context,
                        "hg_sdk_icon_btn_black_ok"
                    )
                )
            }, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                weight = 1f
            })
        }
    }

    @JvmStatic
    fun createTextView(
        context: Context,
        title: String,
        isBold: Boolean = false,
        autoAdjust: Boolean = false,
        colorResKey: String = "color_ff4d4d4d",
        textSize: Float = 14f,
        style: String = "",
        paddingLeft: Int = 0,
        paddingTop: Int = 0,
        paddingRight: Int = 0,
        paddingBottom: Int = 0,
        onClickEvent: View.OnClickListener? = null
    ): TextView {
        val colorValue = HGResource.getColor(context, colorResKey)
        // A non-empty style is resolved to a theme id and passed as the defStyleRes constructor
        // argument. An empty style uses the plain constructor.
        return if (style.isNotEmpty()) {
            TextView(context, null, 0, HGResource.getThemeId(context, style))
        } else {
            TextView(context)
        }.apply {
            text = title
            setTextColor(colorValue)
            // Titles are forced onto one line and cut with an ellipsis at the end, which the
            // autoAdjust check below depends on.
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
            if (isBold) {
                // Passing the current typeface keeps its font family and only adds bold.
                setTypeface(this.typeface, Typeface.BOLD)
            }
            // The sp size is converted to pixels first and then applied in px units, so
            // HGResource/Utils scaling decides the final size.
            setTextSize(
                TypedValue.COMPLEX_UNIT_PX, Utils.sp2Pixel(context, textSize)
            )
            setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
            // Taps always go through NoDoubleClick and are forwarded only when onClickEvent is
            // non-null.
            setOnClickListener(object : NoDoubleClick() {
                override fun onNoDoubleClick(v: View) {
                    onClickEvent?.onClick(v)
                }
            })
            if (autoAdjust) {
                // Left-align once laid out if the title doesn't fit the view width
                viewTreeObserver.addOnGlobalLayoutListener(object :
                    ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        // The paint is set to the view's current text size so the measured width
                        // matches what is drawn. Example: a title measuring 300 px in a 250
                        // px-wide view becomes START, and one measuring 200 px stays CENTER.
                        paint.textSize = this@apply.textSize
                        if (paint.measureText(title).toInt() > this@apply.width) {
                            gravity = Gravity.START
                        } else {
                            gravity = Gravity.CENTER
                        }
                        // The listener removes itself after the first layout pass, so gravity is
                        // chosen once and later width changes do not re-run the check.
                        viewTreeObserver.removeOnGlobalLayoutListener(this)
                    }
                })
            } else {
                // Without autoAdjust the text is always centered, even when it is cut with an
                // ellipsis.
                gravity = Gravity.CENTER
            }
        }
    }

    @JvmStatic
    fun createTopBar(context: Context, titleResKey: String): RelativeLayout {
        return RelativeLayout(context).also {
            it.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_bg_top_small"))
            // The bar has a fixed height of 155 display-size units and fills its parent's width.
            it.layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                HGResource.getDisplaySize(context, 155f)
            )
            it.addView(TextView(context).apply {
                text = HGResource.getString(context, titleResKey)
                setTextSize(
                    TypedValue.COMPLEX_UNIT_PX, Utils.sp2Pixel(context, 18f)
                )
                gravity = Gravity.CENTER
                setTextColor(HGResource.getColor(context, "color_FFFFFFFF"))
            }, RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                // The title is centered both ways inside the bar.
                addRule(RelativeLayout.CENTER_IN_PARENT)
            })
        }
    }

    /**
     * 创建标题，通过callback监听关闭和返回事件
     */
    @JvmStatic
    fun createBasicTopBar(
        context: Context,
        callBack: HGTopBarCallBack?
    ): RelativeLayout {
        // No layoutParams are set on this bar, so its size comes from the parent or from the
        // caller.
        return RelativeLayout(context).also {
            it.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_bg_top_small"))
            it.addView(ImageView(context).apply {
                setBackgroundResource(
                    HGResource.getDrawableId(
                        context,
                        "hg_sdk_logo"
                    )
                )
            }, RelativeLayout.LayoutParams(
                HGResource.getDisplaySize(context, 208f),
                HGResource.getDisplaySize(
                    context, 110f
                )
            ).also {
                // The logo has a fixed size and sits in the middle of the bar.
                it.addRule(RelativeLayout.CENTER_IN_PARENT)
            })

            it.addView(ImageView(context).apply {
                setBackgroundResource(
                    HGResource.getDrawableId(
                        context,
                        "hg_sdk_icon_back_default"
                    )
                )
                // Back and close use plain click listeners, not NoDoubleClick, so quick repeated
                // taps can call the callback more than once.
                setOnClickListener {
                    callBack?.onClick(SDKConst.TopBarType.BACK)
                }
            }, RelativeLayout.LayoutParams(
                HGResource.getDisplaySize(context, 56f),
                HGResource.getDisplaySize(context, 56f)
            ).also {
                // Because parent-left fixes the horizontal position, center-in-parent only centers
                // the button vertically. The margins keep it 32 units from the edge.
                it.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                it.addRule(RelativeLayout.CENTER_IN_PARENT)
                it.setMargins(
                    HGResource.getDisplaySize(context, 32f),
                    0,
                    HGResource.getDisplaySize(context, 32f),
                    0
                )
            })

            it.addView(ImageView(context).apply {
                setBackgroundResource(
                    HGResource.getDrawableId(
                        context,
                        "hg_sdk_icon_close"
                    )
                )
                setOnClickListener {
                    callBack?.onClick(SDKConst.TopBarType.CLOSE)
                }
            }, RelativeLayout.LayoutParams(
                HGResource.getDisplaySize(context, 56f),
                HGResource.getDisplaySize(context, 56f)
            ).also {
                // Same as the back button, but pinned to the right edge.
                it.addRule(RelativeLayout.CENTER_IN_PARENT)
                it.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                it.setMargins(
                    HGResource.getDisplaySize(context, 32f),
                    0,
                    HGResource.getDisplaySize(context, 32f),
                    0
                )
            })
        }
    }

    @JvmStatic
    fun createLayerList(
        context: Context,
        bgColor: Int,
        centerColor: Int,
        centerSize: Size
    ): LayerDrawable {
        // Layer 0 fills the whole bounds with bgColor. Layer 1 is a solid centerColor rectangle
        // that the insets below shrink into the center.
        val layerDrawable = LayerDrawable(arrayOf<Drawable>(
            ColorDrawable(bgColor),
            ShapeDrawable().apply {
                shape = RectShape()
                paint.color = centerColor
            }
        ))
        val width = context.resources.displayMetrics.widthPixels
        val height = context.resources.displayMetrics.heightPixels
        // Insets are computed from the screen size, not the drawable's bounds, so the center is
        // the right size only when the drawable covers the whole screen. Example: width 1081 and
        // center width 600 give (1081-600)/2 = 240 px per side. Integer division drops the odd
        // pixel, and a center wider than the screen gives negative insets.
        val horizontalPadding = (width - centerSize.width) / 2
        val verticalPadding = (height - centerSize.height) / 2
        // Index 1 targets the rectangle layer, not the background color.
        layerDrawable.setLayerInset(
            1, horizontalPadding, verticalPadding, horizontalPadding, verticalPadding
        )
        return layerDrawable
    }

    @JvmStatic
    fun createRoundImageView(context: Context, resKey: String, radius: Float = 12f): RelativeLayout {
        return RelativeLayout(context).also {
            // The rounded background uses the radius converted by getDisplaySize, with the image
            // centered inside it at its own size.
            it.background = ViewHelper.getRoundDrawable(HGResource.getDisplaySize(context, radius), 0)
            it.gravity = Gravity.CENTER
            it.addView(ImageView(context).apply {
                setImageResource(HGResource.getDrawableId(context, resKey))
            })
        }
    }

    @JvmStatic
    fun createRoundNetImage(context: Context, defaultResKey: String?, url: String?, radius: Float = 12f): RelativeLayout {
        val displaySize = HGResource.getDisplaySize(context, radius)
        // A null key falls back to hg_sdk_default_icon, which is used both while loading and when
        // loading fails.
        val defaultResId = HGResource.getDrawableId(context, defaultResKey
            ?: "hg_sdk_default_icon")
        return RelativeLayout(context).also {
            it.background = ViewHelper.getRoundDrawable(displaySize, 0)
            it.gravity = Gravity.CENTER
            it.addView(ImageView(context).apply {
                // Glide is tied to the application context, so the request follows the app's
                // lifecycle rather than an activity's. A null url is passed on as an empty string,
                // and the same default drawable is shown as placeholder and on error.
                Glide.with(context.applicationContext)
                    .load(url ?: "")
                    .placeholder(defaultResId)
                    .error(defaultResId)
                    .into(this)
            })
        }
    }
}
