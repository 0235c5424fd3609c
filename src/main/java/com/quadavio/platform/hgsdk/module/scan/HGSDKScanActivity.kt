/*
 * Hosts the scan dialog fragment and reports a failed or cancelled scan to ScanRouter when the
 * activity is destroyed. A success skips that report and instead opens the login-auth dialog.
 */
package com.quadavio.platform.hgsdk.module.scan

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import com.quadavio.platform.hgsdk.callback.ScanFragmentResultListener
import com.quadavio.platform.hgsdk.http.business.ScanLoginModel

class HGSDKScanActivity : AppCompatActivity() {

    private var mReason: String? = null

    private var needNotifyCallBack = true

    private fun showScanFragmentWithResult(context: FragmentActivity) {
        HGSDKScanFragment().also { fragment ->
            fragment.setListener(object : ScanFragmentResultListener {
                override fun onCancel(reason: String?) {
                    mReason = reason
                    needNotifyCallBack = true
                    this@HGSDKScanActivity.finish()
                }

                override fun onSuccess(mode: ScanLoginModel) {
                    mReason = "showScanLoginAuthDialog"
                    // Clearing the flag stops onDestroy from reporting a failure, because this
                    // result is passed on to ScanRouter.showScanLoginAuthDialog.
                    needNotifyCallBack = false
                    this@HGSDKScanActivity.finish()
                    ScanRouter.showScanLoginAuthDialog(mode)
                }
            })

            fragment.show(context.supportFragmentManager, "scan_login_fragment")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the activity is being recreated from saved state, it closes at once instead of
        // opening a new scan, and onDestroy then reports a failure with this reason.
        if (savedInstanceState != null) {
            mReason = "ScanPage finished by onCreate savedInstanceState != null"
            needNotifyCallBack = true
            this.finish()
            return
        }
        showScanFragmentWithResult(this)
    }

    override fun onDestroy() {
        super.onDestroy()

        // The reason falls back to "onDestroy" when neither listener callback ran before the
        // activity was destroyed.
        if (needNotifyCallBack) {
            ScanRouter.onScanResult(
                false, mReason ?: "onDestroy");
        }
    }
}
