/*
 * Coordinates the scan-code login flow through shared singleton state. showScanPage records the
 * entrance source, start state, result callback and the calling Activity, then launches
 * HGSDKScanActivity. Given a ScanLoginModel, showScanLoginAuthDialog shows the authorization
 * dialog on that stored Activity, and a YES runs userClickGrantLogin to send the scan status
 * update. onScanResult hands one outcome to the stored callback and then clears it, so a later
 * showScanPage call replaces any pending callback and source.
 */
package com.quadavio.platform.hgsdk.module.scan

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent

import com.quadavio.platform.hgsdk.contants.SDKConst
import com.quadavio.platform.hgsdk.http.business.NewApi
import com.quadavio.platform.hgsdk.http.business.OnUpdateScanStatusCallBack
import com.quadavio.platform.hgsdk.http.business.ScanLoginModel
import com.quadavio.platform.hgsdk.module.HGResource
import com.quadavio.platform.hgsdk.statistic.EventProperty
import com.quadavio.platform.hgsdk.utils.log.ULog
import com.quadavio.platform.hgsdk.view.loading.LoadingDialog
import com.quadavio.platform.hgsdk.view.toast.ToastManager

import java.lang.ref.WeakReference

/**
 * 扫码层路由类
 */
object ScanRouter {

    /**
     * status is RESULT_STATUS_OK or RESULT_STATUS_FAILED, passed together with the source and
     * start state stored when the page was opened.
     */
    fun interface ScanRouterResultCallback {
        fun onResult(status: Int, entranceSource: String?, sdkStartState: Int)
    }

    /**
     * Held weakly so the router does not keep a finished game Activity in memory; get() returns
     * null once that Activity has been collected.
     */
    private var contextWeakRef: WeakReference<Activity>? = null
    private var mEntranceSource: String? = null
    private var mScanCallback: ScanRouterResultCallback? = null
    /**
     * -1 until showScanPage stores a value; it is not reset after a result.
     */
    private var mSdkStartState: Int = -1

    /**
     * Returns an empty string, not null, when no page has been opened yet.
     */
    fun getEntranceSource() = mEntranceSource ?: ""

    fun getSDKStartState() = mSdkStartState

    fun getGameActivity(): Activity? = contextWeakRef?.get()

    fun showScanPage(
        context: Context,
        entranceSource: String,
        sdkStartState: Int,
        resultCallback: ScanRouterResultCallback?
    ) {
        EventProperty.obtain("c_scan_qr_code_enter")
            .add("entrance_source", entranceSource)
            .track()

        mScanCallback = resultCallback
        this.mEntranceSource = entranceSource
        this.mSdkStartState = sdkStartState
        log("showScanFragment $mEntranceSource:$mSdkStartState")

        // A non-Activity context leaves the previously stored Activity reference in place.
        if (context is Activity) {
            contextWeakRef = WeakReference(context)
        }
        val intent = Intent(context, HGSDKScanActivity::class.java)
        // Starting an Activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK; otherwise
        // Android throws.
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        // A launch failure is caught and reported as FAILED right away, so the caller still gets
        // exactly one result.
        try {
            context.startActivity(intent)
        } catch (t: Throwable) {
            error("start Activity exception", t)
            onScanResult(false, "start Activity exception")
        }
    }

    /**
     * The callback is cleared after the first call, so only the first outcome per showScanPage
     * reaches the caller; later calls only log.
     */
    fun onScanResult(isOK: Boolean, reason: String?) {
        log("onScanResult $mEntranceSource:$mSdkStartState isOK:$isOK $reason mScanCallback:${mScanCallback != null}")
        mScanCallback?.onResult(if (isOK) RESULT_STATUS_OK else RESULT_STATUS_FAILED, mEntranceSource, mSdkStartState)
        mScanCallback = null
    }

    fun showScanLoginAuthDialog(model: ScanLoginModel) {
        val activity = getGameActivity()
        // The dialog needs a live window; a missing, finishing or destroyed Activity ends the flow
        // as FAILED instead of showing it.
        if (activity == null || activity.isFinishing || activity.isDestroyed) {
            onScanResult(false, "game activity is ${if (activity == null) "null" else "isFinishing or isDestroyed"}")
            return
        }

        val dialog =
            HGSDKScanAuthDialog(context = activity, appName = model.appName, iconUrl = model.iconUrl)
        // NO comes from the No button or a cancel. It closes the dialog and fails the flow. YES
        // leaves the dialog open until the server update succeeds.
        dialog.setDialogCallBack { type, view ->
            if (type == SDKConst.DialogCallBackType.YES) {
                userClickGrantLogin(
                    mEntranceSource,
                    activity,
                    view,
                    model.scanId,
                    model.targetAppId
                )
            } else {
                view.dismiss()
                onScanResult(false, "用户点击取消授权")
            }
        }
        dialog.show()
    }

    private fun userClickGrantLogin(
        entranceSource: String?,
        activity: Activity,
        authDialog: Dialog,
        scanId: String,
        targetAppId: String,
    ) {
        EventProperty.obtain("c_scan_qr_code_grant_confirm")
            .add("entrance_source", entranceSource)
            .add("qr_code_id", scanId)
            .add("qr_code_type", "login")
            .add("target_app_id", targetAppId)
            .track()

        // The loading dialog covers the network call and is dismissed on both the error and the
        // success path.
        val loadingDialog = LoadingDialog(activity)
        loadingDialog.show()
        NewApi.updateScanStatus(activity, scanId, object : OnUpdateScanStatusCallBack {
            override fun onError(code: Int, msg: String) {
                // On error the auth dialog stays open and onScanResult is not called, so the flow
                // stays pending until the user declines or a later attempt succeeds.
                loadingDialog.dismiss()
                EventProperty.obtain("c_scan_qr_grant_fail")
                    .add("entrance_source", entranceSource)
                    .add("qr_code_id", scanId)
                    .add("qr_code_type", "login")
                    .add("target_app_id", targetAppId)
                    .add("fail_code", code)
                    .add("fail_message", msg)
                    .track()
                // 此错误码不弹出提示
                if (code == 200100) return
                // For every other error code, the server message is shown to the user as is.
                ToastManager.show(activity, msg)
            }

            override fun onSuccess() {
                loadingDialog.dismiss()
                EventProperty.obtain("c_scan_qr_grant_succeed")
                    .add("entrance_source", entranceSource)
                    .add("qr_code_id", scanId)
                    .add("qr_code_type", "login")
                    .add("target_app_id", targetAppId)
                    .track()
                // The auth dialog is closed and OK is reported before the success toast is shown.
                authDialog.dismiss()
                onScanResult(true, "授权成功")
                ToastManager.show(
                    activity,
                    HGResource.getString(activity, "hg_platform_scan_login_auth_success")
                )
            }
        })
    }

    fun log(msg: String) {
        ULog.i("[ScanRouter]", msg)
    }

    fun error(msg: String, t: Throwable?) {
        ULog.e("[ScanRouter]", msg, t)
    }

    /**
     * 从用户中心打开扫码界面的入口来源标识
     */
    const val ENTRANCE_SOURCE_USER_CENTER = "user_center"

    /**
     * 通过 API 打开扫码界面的入口来源标识
     */
    const val ENTRANCE_SOURCE_API = "api"

    /**
     * 入口来源的 KEY
     */
    const val KEY_ENTRANCE_SOURCE = "entranceSource"

    /**
     * These are the status values passed to ScanRouterResultCallback.onResult.
     */
    const val RESULT_STATUS_OK = 0
    const val RESULT_STATUS_FAILED = 1

}
