/*
 * Shows a full-screen camera dialog for scanning a login QR code and turns a scanned code into a
 * scan-login request. A CameraManager built in onCreateView and started in onViewCreated drives
 * the flow by calling back into this fragment: permission explanation dialogs, the hook before
 * analysis, and the ScanResultCallback. Each scanned or filtered code pauses analysis, and most
 * warning dialogs resume it from their button. Success, cancellation and the token-expired path
 * instead dismiss the dialog and report once to the ScanFragmentResultListener. A
 * self-rescheduling sweep animation over the scan frame runs alongside and is stopped in onPause
 * and onDestroy.
 */
package com.quadavio.platform.hgsdk.module.scan

import android.content.Context
import android.os.Bundle
import android.util.Size
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment

import com.quadavio.platform.hgsdk.R
import com.quadavio.platform.hgsdk.base.BaseAndroidXFragment
import com.quadavio.platform.hgsdk.callback.ScanFragmentResultListener
import com.quadavio.platform.hgsdk.contants.SDKConfig
import com.quadavio.platform.hgsdk.contants.SDKConst
import com.quadavio.platform.hgsdk.contants.UserConfig
import com.quadavio.platform.hgsdk.http.business.NewApi
import com.quadavio.platform.hgsdk.http.business.OnScanLoginCallBack
import com.quadavio.platform.hgsdk.http.business.ScanLoginModel
import com.quadavio.platform.hgsdk.module.HGResource
import com.quadavio.platform.hgsdk.statistic.EventProperty
import com.quadavio.platform.hgsdk.utils.DialogUtils
import com.quadavio.platform.hgsdk.utils.Utils
import com.quadavio.platform.hgsdk.utils.WidgetUtils
import com.quadavio.platform.hgsdk.view.MaskView
import com.quadavio.platform.hgsdk.view.toast.ToastManager
import com.quadavio.scanlogin.CameraManager
import com.quadavio.scanlogin.CameraProxy
import com.quadavio.scanlogin.Logger
import com.quadavio.scanlogin.ProxyNextCallback
import com.quadavio.scanlogin.ScanResultCallback

/**
 * Implements CameraProxy itself, so the overridden hooks and properties below are what
 * CameraManager(this) is given.
 */
class HGSDKScanFragment : BaseAndroidXFragment(), CameraProxy {

    /**
     * Set to null right after finishScan or cancelScan reports, so the listener hears at most one
     * outcome even if a later close path also runs.
     */
    private var mListener: ScanFragmentResultListener? = null

    private var cameraManager: CameraManager? = null

    private var mScanLineView: ImageView? = null
    /**
     * Internal rather than private; startScanAnimation uses its height as the distance the sweep
     * line travels.
     */
    internal var mScanBgView: ImageView? = null

    /**
     * Both handles are kept so stopScanAnimation can cancel a sweep that is running as well as one
     * still waiting in the view's message queue.
     */
    private var currentAnimator: ViewPropertyAnimator? = null
    private var pendingRunnable: Runnable? = null

    /**
     * Starts as four zeros; filterBoxArray returns this field on every read, so both element
     * writes and a reassigned array reach the camera side.
     */
    internal var mScanCenterAreaScaleArray: FloatArray = floatArrayOf(0f, 0f, 0f, 0f)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // initVariable must run before initView, because initView asks cameraManager for the
        // preview view to place under the overlays.
        super.onCreateView(inflater, container, savedInstanceState)
        initVariable()
        val view = WidgetUtils.createDialogRootView(requireContext(), dialog)
        initView(view)
        return view
    }

    private fun initVariable() {
        cameraManager = CameraManager(this)
        cameraManager?.init("initVariable")
    }

    private fun initView(rootView: RelativeLayout) {
        // If no preview view comes back, the mask, button, frame, text and line are still added,
        // just with no camera layer beneath them.
        val cameraLayout = cameraManager?.getCameraPreviewView(1, 1)
        if (cameraLayout != null) {
            val params = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            params.addRule(RelativeLayout.CENTER_IN_PARENT)
            cameraLayout.layoutParams = params
            // Added first, so every view added after it draws on top of the camera preview.
            rootView.addView(cameraLayout)
        }

        // The scan box is 60% of getMinEdge; a min edge of 1080 px gives 648 px, and the mask is
        // built 4 dp smaller than that on each axis, with 12 dp as its last argument.
        val boxEdge = (HGResource.getMinEdge(requireContext()) * 0.6).toInt()
        // mask view
        val maskView = MaskView(requireContext(), Size(boxEdge - dp(4f), boxEdge - dp(4f)), dp(12f))
        val maskLp = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        maskLp.addRule(RelativeLayout.CENTER_IN_PARENT)
        maskView.layoutParams = maskLp
        rootView.addView(maskView)

        // close btn
        val leftTopIv = ImageView(requireContext())
        val crossIcon = HGResource.getDrawableId(requireContext(), "hg_sdk_icon_close")
        leftTopIv.setBackgroundResource(crossIcon)
        // Closing from this button goes through cancelScan, so the listener receives onCancel with
        // this reason.
        leftTopIv.setOnClickListener {
            cancelScan("左上角关闭")
        }
        val icLp = RelativeLayout.LayoutParams(dp(56f), dp(56f))
        icLp.addRule(RelativeLayout.ALIGN_PARENT_TOP)
        icLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        // Placed 140 dp from the left and 100 dp from the top of the root.
        icLp.setMargins(dp(140f), dp(100f), 0, 0)
        leftTopIv.layoutParams = icLp
        rootView.addView(leftTopIv)

        // scan bg
        val scanBgView = ImageView(requireContext())
        mScanBgView = scanBgView
        val scanBgResId = HGResource.getDrawableId(requireContext(), "hg_sdk_scan_bg")
        scanBgView.setBackgroundResource(scanBgResId)
        // The id must be set because the hint text is laid out BELOW this view and the sweep line
        // is ALIGN_TOP to it.
        scanBgView.id = R.id.hg_scan_login_bg_view
        // The listener is handed both the frame view and this fragment and is registered before
        // the view is added, so it sees the first layout pass.
        val bgLayoutListener = ScanBgLayoutListener(scanBgView, this)
        scanBgView.viewTreeObserver.addOnGlobalLayoutListener(bgLayoutListener)
        // The frame is a square boxEdge on each side, centred like the mask.
        val hintLineImageLp = RelativeLayout.LayoutParams(boxEdge, boxEdge)
        hintLineImageLp.addRule(RelativeLayout.CENTER_IN_PARENT)
        rootView.addView(scanBgView, hintLineImageLp)

        // text view
        val tipsTv = TextView(requireContext())
        tipsTv.text = getString("hg_platform_scan_camera_hint")
        tipsTv.setTextColor(getColor("color_FFFFFFFF"))
        tipsTv.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            Utils.sp2Pixel(activity, 12f).toFloat()
        )
        val tipsLp = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        tipsLp.setMargins(0, dp(32f), 0, 0)
        tipsLp.addRule(RelativeLayout.CENTER_IN_PARENT)
        tipsLp.addRule(RelativeLayout.BELOW, R.id.hg_scan_login_bg_view)
        rootView.addView(tipsTv, tipsLp)

        // scan line
        val scanLineView = ImageView(requireContext())
        mScanLineView = scanLineView
        val lineIconResId = HGResource.getDrawableId(requireContext(), "hg_sdk_scan_line")
        scanLineView.setBackgroundResource(lineIconResId)
        // The line is a quarter of the box height with integer division; a 648 px box gives 648 *
        // 240 / 960 = 162 px.
        val lineHeight = boxEdge * 240 / 960
        val lineViewLp = RelativeLayout.LayoutParams(boxEdge, lineHeight)
        lineViewLp.addRule(RelativeLayout.CENTER_IN_PARENT)
        lineViewLp.addRule(RelativeLayout.ALIGN_TOP, R.id.hg_scan_login_bg_view)
        // Hidden until the animation runnable makes it visible, so no static line shows before
        // scanning starts.
        scanLineView.visibility = View.INVISIBLE
        rootView.addView(scanLineView, lineViewLp)
    }

    /**
     * Also used as the page value of the page_view event sent on resume.
     */
    override fun onDialogPageName(): String = "scan_qr_code"

    override fun onDialogPageResume() {
        super.onDialogPageResume()
        EventProperty.obtain("page_view").add("page", onDialogPageName()).track()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        cameraManager?.start("onViewCreated")
    }

    private fun startScanAnimation(delayMillis: Long) {
        // This can be reached from a delayed post or an animation end action after the fragment
        // has left, so it checks that it is still added first.
        if (isDetached || !isAdded) {
            log("startScanAnimation failed by isDetached or !isAdded")
            return
        }
        val scanLineView = mScanLineView ?: run {
            log("startScanAnimation failed by mScanLineView null")
            return
        }
        val bgView = mScanBgView ?: run {
            log("startScanAnimation failed by mScanBgView null")
            return
        }
        log("startScanAnimation delayMillis:$delayMillis")
        val runnable = Runnable {
            // Start with the line just above the top of the scan box
            val startY = -scanLineView.height.toFloat()
            scanLineView.translationY = startY
            scanLineView.visibility = View.VISIBLE

            // The end action only runs when the sweep finishes normally; a cancel from
            // stopScanAnimation skips it, which is what breaks the loop.
            currentAnimator = scanLineView.animate()
                .translationY(bgView.height + startY)
                .setDuration(1200L)
                .setInterpolator(AccelerateDecelerateInterpolator()) // 平滑进入和离场
                .withEndAction {
                    // Hides the line and schedules the next sweep 500 ms later through a fresh
                    // runnable, which replaces pendingRunnable.
                    scanLineView.visibility = View.INVISIBLE
                    startScanAnimation(500L)
                }
            currentAnimator?.start()
        }
        pendingRunnable = runnable

        // Posting on the line view defers the first frame's reads of both views' heights until the
        // runnable runs.
        scanLineView.postDelayed(runnable, delayMillis)
    }

    /**
     * Removes any queued runnable, cancels a running sweep, then hides the line, so a later
     * startScanAnimation begins from a clean state.
     */
    private fun stopScanAnimation() {
        pendingRunnable?.let { runnable ->
            mScanLineView?.removeCallbacks(runnable)
            pendingRunnable = null
        }
        currentAnimator?.let {
            it.cancel()
            mScanLineView?.clearAnimation()
            currentAnimator = null
        }
        mScanLineView?.visibility = View.INVISIBLE
    }

    /**
     * Explains the denial; YES lets the camera flow continue, while any other choice closes the
     * scan and shows the rejection toast.
     */
    override fun doWorkAfterPermissionDenied(nextCallback: ProxyNextCallback) {
        DialogUtils.showCameraPermissionRejectExplainDialog(requireContext()) { type, dialogFragment ->
            dialogFragment.dismissAllowingStateLoss()
            if (type == SDKConst.DialogCallBackType.YES) {
                nextCallback.onNext()
            } else {
                cancelScan("挽留弹窗点击拒绝")
                // The toast goes to ScanRouter.getGameActivity(), not this fragment, which cancelScan
                // has just dismissed.
                ToastManager.show(ScanRouter.getGameActivity(), getString("hg_platform_scan_login_permission_reject"))
            }
        }
    }

    /**
     * Shown before the permission request, with the same YES/else split as the denial dialog.
     */
    override fun doWorkBeforeRequest(nextCallback: ProxyNextCallback) {
        DialogUtils.showCameraPermissionRequestExplainDialog(requireContext()) { type, dialogFragment ->
            dialogFragment.dismissAllowingStateLoss()
            if (type == SDKConst.DialogCallBackType.YES) {
                nextCallback.onNext()
            } else {
                cancelScan("说明弹窗点击拒绝")
                ToastManager.show(ScanRouter.getGameActivity(), getString("hg_platform_scan_login_permission_reject"))
            }
        }
    }

    /**
     * Leaving for the app settings page ends this scan through cancelScan with this reason.
     */
    override fun doWorkWhenJumpToAppSettingPage() {
        cancelScan("jump to app setting page")
    }

    override fun doWorkBeforeStartAnalysis(nextCallback: ProxyNextCallback) {
        // The sweep starts with no delay, and only then is analysis allowed to proceed.
        startScanAnimation(0)
        nextCallback.onNext()
    }

    /**
     * Each read builds a new callback object; all three branches either stop analysis or close the
     * dialog.
     */
    override val cameraScanResultCallback: ScanResultCallback get() {
        return object : ScanResultCallback {
            override fun onSuccess(url: String) {
                handleScannedCode(url)
            }

            override fun onFilter(url: String) {
                // Analysis pauses before the invalid-code dialog appears; that dialog's button
                // resumes it.
                cameraManager?.pauseAnalysis("onFilter:$url")
                EventProperty.obtain("c_scan_qr_code")
                    .add("entrance_source", ScanRouter.getEntranceSource())
                    .add("qr_code_type", "login")
                    .add("result_type", "qr_code_invalid")
                    .track()
                showScanUrlIllegalDialog(requireContext())
            }

            override fun onFailed(msg: String?, throwable: Throwable?) {
                // A camera failure closes the dialog, with its message passed as the cancel
                // reason.
                cancelScan(msg)
            }
        }
    }

    private fun handleScannedCode(url: String) {

        // Pausing first keeps further codes from arriving while the request or a warning dialog is
        // up.
        cameraManager?.pauseAnalysis("handleScannedCode init")

        // 提取 scanId 参数
        val scanId = url.substringAfter("scanId=", "").substringBefore("&").ifBlank { null }

        // The scanId is the text between "scanId=" and the next "&", e.g. "a?scanId=abc&t=1" gives
        // "abc"; a missing or blank value becomes null and shows the invalid-code dialog.
        if (scanId != null) {
            showLoading()
            // Each callback below dismisses the loading view before doing anything else, so
            // loading never stays up after a result.
            NewApi.scanLogin(
                requireContext(),
                scanId,
                ScanRouter.getEntranceSource(),
                object : OnScanLoginCallBack {
                    override fun onSuccess(model: ScanLoginModel) {
                        dismissLoading()
                        // A successful login closes the dialog and hands the model to the
                        // listener.
                        finishScan(model)
                    }

                    override fun onBizFailed(status: Int, msg: String) {
                        dismissLoading()
                        // Status 100, 101, 102 and 3 each open their own dialog; any other status
                        // shows the invalid-code dialog.
                        when (status) {
                            100 -> showExpiredDialog(requireContext())
                            101 -> showScannedDialog(requireContext())
                            102 -> showNotSupportDialog(requireContext())
                            3 -> showTokenExpiredDialog(requireContext(), msg)
                            else -> showScanUrlIllegalDialog(requireContext())
                        }
                    }

                    override fun onError(msg: String) {
                        dismissLoading()
                        // The error message from the request is shown as the dialog body as it
                        // stands.
                        showNetworkError(requireContext(), msg)
                    }
                })
        } else {
            showScanUrlIllegalDialog(requireContext())
        }
    }

    fun setListener(listener: ScanFragmentResultListener) {
        this.mListener = listener
    }

    /**
     * Read from SDKConfig on each access rather than cached here.
     */
    override val filterUrlFormat: String get() = SDKConfig.getInstance().scanUrl

    override val logger: Logger get() {
        // A new ScanLogger is created on every read.
        return ScanLogger()
    }

    private fun finishScan(model: ScanLoginModel) {
        // The dialog is dismissed before the listener is told, with state loss allowed so this
        // also works after state is saved.
        dismissAllowingStateLoss()
        mListener?.onSuccess(model)
        mListener = null
    }

    private fun cancelScan(reason: String?) {
        dismissAllowingStateLoss()
        mListener?.onCancel(reason)
        mListener = null
    }

    override val cameraHost: DialogFragment get() {
        return this
    }

    override val filterBoxArray: FloatArray get() {
        return mScanCenterAreaScaleArray
    }

    override fun onResume() {
        super.onResume()

        val manager = cameraManager ?: return
        // The sweep restarts on resume only when the manager reports everything is ready;
        // otherwise doWorkBeforeStartAnalysis starts it once analysis may begin.
        if (!manager.isEveryThingOk()) return
        startScanAnimation(0)
    }

    override fun onPause() {
        super.onPause()
        // Stops the sweep so no runnable or animator keeps running while paused.
        stopScanAnimation()
    }

    override fun onDestroy() {
        super.onDestroy()
        stopScanAnimation()
        // The animation is stopped before the camera is released.
        cameraManager?.release("onDestroy")
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Results are forwarded to the manager, which owns the permission flow and its hooks.
        cameraManager?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Tracked with the same permission_type and request_scene as the end event, so the two can be
     * paired.
     */
    override fun onPermissionRequestStart() {
        EventProperty.obtain("c_permission_request_start")
            .add("permission_type", "camera")
            .add("request_scene", "scan_qr_code")
            .track()
    }

    override fun onPermissionRequestEnd(isGranted: Boolean) {
        EventProperty.obtain("c_permission_request_end")
            .add("permission_type", "camera")
            .add("request_scene", "scan_qr_code")
            .add("result_type", if (isGranted) "granted" else "denied")
            .track()
    }

    /**
     * This and the next four dialogs share one pattern: pressing their button resumes the analysis
     * paused in handleScannedCode or onFilter.
     */
    fun showExpiredDialog(context: Context) {
        val noticeText = HGResource.getString(context, "hg_platform_qr_code_expired_content")
        val buttonText = HGResource.getString(context, "hg_platform_qr_code_expired_confirm")

        DialogUtils.showQrCodeWarningDialog(context, noticeText, buttonText) {
            cameraManager?.resumeAnalysis("showExpiredDialog")
        }
    }

    /**
     * Unlike the others, the body is the given message rather than a string resource.
     */
    fun showNetworkError(context: Context, content:String) {
        val buttonText = HGResource.getString(context, "hg_platform_qr_code_network_error_confirm")
        DialogUtils.showQrCodeWarningDialog(context, content, buttonText) {
            cameraManager?.resumeAnalysis("showNetworkError")
        }
    }

    fun showNotSupportDialog(context: Context) {
        val noticeText = HGResource.getString(context, "hg_platform_qr_code_not_support_content")
        val buttonText = HGResource.getString(context, "hg_platform_qr_code_not_support_confirm")
        DialogUtils.showQrCodeWarningDialog(context, noticeText, buttonText) {
            cameraManager?.resumeAnalysis("showNotSupportDialog")
        }
    }

    fun showScanUrlIllegalDialog(context: Context) {
        val noticeText = HGResource.getString(context, "hg_platform_qr_code_illegal_content")
        val buttonText = HGResource.getString(context, "hg_platform_qr_code_illegal_confirm")
        DialogUtils.showQrCodeWarningDialog(context, noticeText, buttonText) {
            cameraManager?.resumeAnalysis("showScanUrlIllegalDialog")
        }
    }

    fun showScannedDialog(context: Context) {
        val noticeText = HGResource.getString(context, "hg_platform_qr_code_scanned_content")
        val buttonText = HGResource.getString(context, "hg_platform_qr_code_scanned_confirm")
        DialogUtils.showQrCodeWarningDialog(context, noticeText, buttonText) {
            cameraManager?.resumeAnalysis("showScannedDialog")
        }
    }

    fun showTokenExpiredDialog(context: Context, msg: String) {
        val noticeText = HGResource.getString(context, "hg_platform_qr_code_token_expired_content")
        val buttonText = HGResource.getString(context, "hg_platform_qr_code_token_expired_confirm")
        // This dialog does not resume analysis: its button ends the scan through cancelScan.
        DialogUtils.showQrCodeWarningDialog(context, noticeText, buttonText) {
            // The current token is removed and the next one refreshed only when getSDKStartState()
            // returns 2.
            if (ScanRouter.getSDKStartState() == 2) {
                UserConfig.getInstance().removeCurrentTokenAndRefreshNextOne(context, "scanLogin->INIT_FINISH->TOKEN_ERROR")
            }
            cancelScan("扫码授权时登录态失效")

        }

    }

}
