/*
 * Builds one centred QR-code panel for a scan-login screen and switches what it shows as the login
 * moves between states. createView must run first. It builds a RelativeLayout host and the
 * loading, time-out, generation-failed and scan-success views once, then shows loading. Each
 * public set*Status method goes through updateStatusView, which records mStatus and replaces the
 * host's only child with the view getStatusView picks, at 340dp square. The generation-success
 * view is instead rebuilt from the scan URL with ZXing on each setGenSuccessStatus, and the result
 * is reported to the proxy's callback.
 */
package com.quadavio.scanlogin

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Space
import android.widget.TextView
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.common.BitMatrix
import com.google.zxing.qrcode.QRCodeWriter

/**
 * Context, colour and drawable lookups, dp and sp conversion, logging and callbacks all come
 * through proxy.
 */
class QRCodeManager(private val proxy: QRCodeProxy) {
    /**
     * Host that holds the current status view as its only child. It stays null until createView
     * gets a non-null context, and while it is null updateStatusView records the status but shows
     * nothing.
     */
    private var mCenterView: RelativeLayout? = null

    /**
     * Starts as STATUS_UNKNOWN, so the first updateStatusView(STATUS_LOADING) from createView is
     * not skipped as a repeat.
     */
    private var mStatus: Int = STATUS_UNKNOWN
    private var mStatusLoadingView: RelativeLayout? = null
    private var mStatusTimeOutView: RelativeLayout? = null
    private var mStatusQRCodeGenFailedView: RelativeLayout? = null
    /**
     * Typed as View because it holds the FrameLayout from createQRCodeImageView. It is null before
     * any success and after a failed generation.
     */
    private var mStatusQRCodeGenSuccessView: View? = null
    private var mStatusQRCodeScanSuccessView: RelativeLayout? = null

    /**
     * Set only when the loading resource resolves to an AnimationDrawable, so onDestroy can stop
     * the animation started in initStatusLoadingView.
     */
    private var mLoadingDrawable: AnimationDrawable? = null

    /**
     * Checks its inputs, draws the QR bitmap and wraps it in a FrameLayout. Each early exit calls
     * onGenFailed with the cause and returns null.
     */
    private fun createQRCodeImageView(
        scanId: String?,
        url: String?,
        size: Int
    ): View? {
        val context = proxy.proxyContext
        if (context == null) {
            proxy.qrCodeCallback.onGenFailed(IllegalArgumentException("context = null"))
            return null
        }
        // scanId is never encoded into the image; it is only handed to onGenSuccess, yet an empty
        // one still fails generation.
        if (scanId.isNullOrEmpty()) {
            proxy.qrCodeCallback.onGenFailed(IllegalArgumentException("scanId empty"))
            return null
        }
        if (url.isNullOrEmpty()) {
            proxy.qrCodeCallback.onGenFailed(IllegalArgumentException("url empty"))
            return null
        }
        try {
            // Bitmap and view are both size pixels square, so the 16dp padding shrinks the drawn
            // code inside the rounded border, and FIT_CENTER keeps it square.
            val bitmap = generateQRCodeBitmap(url, size)
            val qrImageView = ImageView(context).apply {
                setImageBitmap(bitmap)
                layoutParams = FrameLayout.LayoutParams(size, size)
                scaleType = ImageView.ScaleType.FIT_CENTER
                val padding = proxy.uiTools.dp2Px(16f)
                setPadding(padding, padding, padding, padding)
                background = createRoundedBorderDrawable()
            }
            // Reported once the image view exists, before the wrapping FrameLayout is built.
            proxy.qrCodeCallback.onGenSuccess(scanId)
            return FrameLayout(context).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                clipChildren = true
                clipToPadding = true
                addView(qrImageView)
            }
        } catch (e: Throwable) {
            // Catching Throwable covers ZXing's WriterException as well as errors such as running
            // out of memory for the bitmap.
            error("createQRCodeImageView", e)
            proxy.qrCodeCallback.onGenFailed(e)
            return null
        }
    }

    /**
     * Default arguments are evaluated on each call. The border colour name comes from uiRes when
     * it is non-empty, otherwise a fixed name, and both sizes are converted from dp to pixels.
     */
    private fun createRoundedBorderDrawable(
        borderColor: String = proxy.uiRes.qrCodeBorderColorRes.takeIf { it.isNullOrEmpty().not() }
            ?: "color_EEEEEE",
        borderWidthPx: Float = dp(2f).toFloat(),
        cornerRadiusPx: Float = dp(8f).toFloat()
    ): Drawable {
        return GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            setCornerRadius(cornerRadiusPx)
            // dp() already returns whole pixels, so converting the width back to Int loses
            // nothing.
            setStroke(borderWidthPx.toInt(), getColor(borderColor))
            setColor(Color.WHITE)
        }
    }

    private fun dp(value: Float): Int {
        return proxy.uiTools.dp2Px(value)
    }

    private fun error(msg: String, throwable: Throwable) {
        proxy.logger.error(TAG, msg, throwable)
    }

    /**
     * MARGIN 0 drops ZXing's quiet zone, leaving the image view's white padding as the only
     * surround, and UTF-8 lets non-ASCII URLs encode. With width and height both equal to size,
     * ZXing scales the modules up to fill size pixels.
     */
    private fun generateQRCodeBitmap(content: String, size: Int): Bitmap {
        val qrCodeWriter = QRCodeWriter()
        val hints = mapOf(
            EncodeHintType.CHARACTER_SET to "UTF-8",
            EncodeHintType.MARGIN to 0
        )
        val bitMatrix: BitMatrix =
            qrCodeWriter.encode(content, BarcodeFormat.QR_CODE, size, size, hints)

        // RGB_565 has no alpha and uses two bytes per pixel, which is enough for black and white.
        // The loops then set every pixel one by one, size times size calls.
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565)
        for (x in 0 until size) {
            for (y in 0 until size) {
                bitmap.setPixel(x, y, if (bitMatrix.get(x, y)) Color.BLACK else Color.WHITE)
            }
        }
        return bitmap
    }

    private fun getColor(res: String): Int {
        return proxy.uiTools.getColor(res)
    }

    private fun getDrawable(res: String): Drawable? {
        return proxy.uiTools.getDrawable(res)
    }

    private fun getDrawableId(res: String): Int {
        return proxy.uiTools.getDrawableId(res)
    }

    /**
     * Shared backdrop placed first in the loading, time-out, failed and scan-success containers,
     * filling its parent. The resource name falls back to a fixed one when uiRes gives none.
     */
    private fun getQRCodeDefaultView(context: Context): ImageView {
        return ImageView(context).apply {
            setBackgroundResource(
                proxy.uiTools.getDrawableId(
                    proxy.uiRes.defaultBackgroundIconRes.takeIf { it.isNullOrEmpty().not() }
                        ?: "hg_sdk_qr_code_bg"
                ))
            layoutParams = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            ).apply {
                addRule(RelativeLayout.CENTER_IN_PARENT)
            }
        }
    }

    private fun getRoundDrawable(cornerRadius: Int, color: Int): GradientDrawable {
        return GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            setColor(color)
            setCornerRadius(cornerRadius.toFloat())
        }
    }

    /**
     * Maps mStatus to its stored view. STATUS_UNKNOWN and any unlisted value fall back to the
     * loading view.
     */
    private fun getStatusView(): View? {
        return when (mStatus) {
            STATUS_LOADING -> {
                mStatusLoadingView
            }

            STATUS_SCAN_TIME_OUT -> {
                mStatusTimeOutView
            }

            STATUS_QRCODE_GEN_SUCCESS -> {
                mStatusQRCodeGenSuccessView
            }

            STATUS_QRCODE_GEN_FAILED -> {
                mStatusQRCodeGenFailedView
            }

            STATUS_QRCODE_SCAN_SUCCESS -> {
                mStatusQRCodeScanSuccessView
            }

            else -> {
                mStatusLoadingView
            }
        }
    }

    /**
     * Stacks the backdrop, a 154dp rounded square in the loading colour, and, only when the icon
     * is animated, a 114dp image playing it. A non-animated loading drawable is dropped, so
     * nothing is drawn inside the square.
     */
    private fun initStatusLoadingView(context: Context): RelativeLayout {
        val containerView = RelativeLayout(context)
        containerView.addView(getQRCodeDefaultView(context))

        val loadingBackground = RelativeLayout(context).apply {
            background = getRoundDrawable(
                dp(12f),
                getColor(
                    proxy.uiRes.loadingBackgroundColorRes.takeIf { it.isNullOrEmpty().not() }
                        ?: "color_282828"
                )
            )
        }
        containerView.addView(
            loadingBackground,
            RelativeLayout.LayoutParams(
                dp(154f),
                dp(154f),
            ).apply { addRule(RelativeLayout.CENTER_IN_PARENT) }
        )

        getDrawable(
            proxy.uiRes.loadingIconRes.takeIf { it.isNullOrEmpty().not() } ?: "hg_sdk_loading"
        )?.let {
            // Any other drawable type leaves mLoadingDrawable as it was.
            if (it is AnimationDrawable) {
                mLoadingDrawable = it
            }
        }
        mLoadingDrawable?.let {
            val loadImageView = ImageView(context).apply {
                setImageDrawable(mLoadingDrawable)
            }
            loadingBackground.addView(
                loadImageView,
                RelativeLayout.LayoutParams(
                    dp(114f),
                    dp(114f),
                ).apply {
                    addRule(RelativeLayout.CENTER_IN_PARENT)
                }
            )
            // Started at build time, so the animation keeps running whatever status is shown until
            // onDestroy stops it.
            it.start()
        }

        return containerView
    }

    /**
     * Same layout as the time-out view but shows genFailedText. The whole full-size LinearLayout
     * is one tap target.
     */
    private fun initStatusQRCodeGenFailedView(context: Context): RelativeLayout {
        val containerView = RelativeLayout(context)
        containerView.addView(getQRCodeDefaultView(context))

        val clickView = LinearLayout(context).apply {
            gravity = Gravity.CENTER
            orientation = LinearLayout.VERTICAL
            // Loading is shown before onRefresh, so the panel does not stay on the failure view
            // while a new code is requested.
            setOnClickListener {
                updateStatusView(STATUS_LOADING)
                proxy.qrCodeCallback.onRefresh()
            }
        }
        containerView.addView(
            clickView,
            RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            ).apply {
                addRule(RelativeLayout.CENTER_IN_PARENT)
            }
        )

        val refreshIconView = ImageView(context).apply {
            setBackgroundResource(
                getDrawableId(
                    proxy.uiRes.refreshIconRes.takeIf { it.isNullOrEmpty().not() }
                        ?: "hg_sdk_qr_code_refresh"
                )
            )
        }
        clickView.addView(
            refreshIconView,
            LinearLayout.LayoutParams(dp(100f), dp(96f))
        )
        clickView.addView(
            Space(context),
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                dp(24f)
            )
        )
        val refreshTextView = TextView(context).apply {
            gravity = Gravity.CENTER
            text = proxy.uiRes.genFailedText
            setTextColor(getColor("color_000000"))
            // The size unit is pixels because sp2Px has already converted 12sp.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Px(12f))
        }
        clickView.addView(
            refreshTextView,
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        )

        return containerView
    }

    /**
     * Unlike the failed and time-out views it has no click listener, so the scan-success state
     * cannot be left by tapping.
     */
    private fun initStatusQRCodeScanSuccessView(context: Context): RelativeLayout {
        val containerView = RelativeLayout(context)
        containerView.addView(getQRCodeDefaultView(context))

        val contentView = LinearLayout(context).apply {
            gravity = Gravity.CENTER
            orientation = LinearLayout.VERTICAL
        }
        containerView.addView(
            contentView,
            RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            ).apply {
                addRule(RelativeLayout.CENTER_IN_PARENT)
            }
        )

        val scanSuccessIconView = ImageView(context).apply {
            setBackgroundResource(
                getDrawableId(
                    proxy.uiRes.scanSuccessIconRes.takeIf { it.isNullOrEmpty().not() }
                        ?: "hg_sdk_qr_code_scan_success"
                )
            )
        }
        contentView.addView(
            scanSuccessIconView,
            LinearLayout.LayoutParams(dp(100f), dp(96f))
        )
        contentView.addView(
            Space(context),
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                dp(24f)
            )
        )
        val scanSuccessTextView = TextView(context).apply {
            gravity = Gravity.CENTER
            text = proxy.uiRes.scanSuccessText
            setTextColor(getColor("color_000000"))
            setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Px(12f))
        }
        contentView.addView(
            scanSuccessTextView,
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        )

        return containerView
    }

    /**
     * Built like the failed view but shows refreshText. A tap switches to loading and then calls
     * onRefresh.
     */
    private fun initStatusTimeOutView(context: Context): RelativeLayout {
        val containerView = RelativeLayout(context)
        containerView.addView(getQRCodeDefaultView(context))

        val clickView = LinearLayout(context).apply {
            gravity = Gravity.CENTER
            orientation = LinearLayout.VERTICAL
            setOnClickListener {
                updateStatusView(STATUS_LOADING)
                proxy.qrCodeCallback.onRefresh()
            }
        }
        containerView.addView(
            clickView,
            RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            ).apply {
                addRule(RelativeLayout.CENTER_IN_PARENT)
            }
        )

        val refreshIconView = ImageView(context).apply {
            setBackgroundResource(
                getDrawableId(
                    proxy.uiRes.refreshIconRes.takeIf { it.isNullOrEmpty().not() }
                        ?: "hg_sdk_qr_code_refresh"
                )
            )
        }
        clickView.addView(
            refreshIconView,
            LinearLayout.LayoutParams(dp(100f), dp(96f))
        )
        clickView.addView(
            Space(context),
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                dp(24f)
            )
        )
        val refreshTextView = TextView(context).apply {
            gravity = Gravity.CENTER
            text = proxy.uiRes.refreshText
            setTextColor(getColor("color_000000"))
            setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Px(12f))
        }
        clickView.addView(
            refreshTextView,
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        )

        return containerView
    }

    private fun log(msg: String) {
        proxy.logger.log(TAG, msg)
    }

    private fun sp2Px(value: Float): Float {
        return proxy.uiTools.sp2Px(value)
    }

    /**
     * Equal statuses return here, except GEN_SUCCESS. A second successful setGenSuccessStatus
     * while already in GEN_SUCCESS replaces the view on screen with the new one.
     */
    private fun updateStatusView(newStatus: Int) {
        // The log shows both the old and the new status code, including skipped repeats.
        log("updateStatusView $mStatus->$newStatus")
        if (mStatus == newStatus && newStatus != STATUS_QRCODE_GEN_SUCCESS) {
            return
        }
        mStatus = newStatus

        // removeAllViews must come first because a View with a parent cannot be added again, and
        // the chosen view may have been shown before.
        mCenterView?.let {
            it.removeAllViews()
            it.addView(
                getStatusView(),
                RelativeLayout.LayoutParams(dp(340f), dp(340f)).apply {
                    addRule(RelativeLayout.CENTER_IN_PARENT)
                }
            )
        }
    }

    /**
     * Builds the host and the four fixed status views only on the first call that finds a non-null
     * context. Later calls return the same host. A null context returns null and builds nothing,
     * so a later call can try again. The QR view itself is not built here.
     */
    fun createView(): View? {
        if (mCenterView == null) {
            proxy.proxyContext?.let {
                mCenterView = RelativeLayout(it)
                mStatusLoadingView = initStatusLoadingView(it)
                mStatusTimeOutView = initStatusTimeOutView(it)
                mStatusQRCodeGenFailedView = initStatusQRCodeGenFailedView(it)
                mStatusQRCodeScanSuccessView = initStatusQRCodeScanSuccessView(it)

                updateStatusView(STATUS_LOADING)
            }
        }

        return mCenterView
    }

    /**
     * Only stops and releases the loading animation; views and status stay. A later createView
     * does not restart it because mCenterView is already set.
     */
    fun onDestroy() {
        mLoadingDrawable?.let {
            it.stop()
            mLoadingDrawable = null
        }
    }

    /**
     * Rebuilds the QR view on every call, even when GEN_SUCCESS is already showing, so a new code
     * replaces the old one. After a failure the previous success view is overwritten with null and
     * the failed view is shown.
     */
    fun setGenSuccessStatus(
        scanId: String?,
        scanUrl: String?
    ) {
        mStatusQRCodeGenSuccessView =
            createQRCodeImageView(
                scanId = scanId,
                url = scanUrl,
                size = dp(340f)
            )

        updateStatusView(
            if (mStatusQRCodeGenSuccessView != null) {
                STATUS_QRCODE_GEN_SUCCESS
            } else {
                STATUS_QRCODE_GEN_FAILED
            }
        )
    }

    fun setLoadingStatus() {
        updateStatusView(STATUS_LOADING)
    }

    fun setScanSuccessStatus() {
        updateStatusView(STATUS_QRCODE_SCAN_SUCCESS)
    }

    fun setTimeOutStatus(from: String) {
        // from is used only in this log line, to tell callers apart.
        log("setTimeOutStatus $from")
        updateStatusView(STATUS_SCAN_TIME_OUT)
    }

    /**
     * Status codes are plain private ints compared only through mStatus in updateStatusView and
     * getStatusView.
     */
    companion object {
        private const val TAG = "QRCodeLink"

        private const val STATUS_UNKNOWN = 0
        private const val STATUS_LOADING = 1
        private const val STATUS_SCAN_TIME_OUT = 2
        private const val STATUS_QRCODE_GEN_SUCCESS = 3
        private const val STATUS_QRCODE_GEN_FAILED = 4
        private const val STATUS_QRCODE_SCAN_SUCCESS = 5
    }

}
