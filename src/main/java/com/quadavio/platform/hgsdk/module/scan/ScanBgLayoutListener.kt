package com.quadavio.platform.hgsdk.module.scan

import android.widget.ImageView
import android.view.ViewTreeObserver

/**
 * Once the scan box is laid out, writes its place on the screen into the fragment's
 * mScanCenterAreaScaleArray as fractions (left, top, right, bottom) of the screen, which the
 * camera uses to keep only codes inside the box.
 */
class ScanBgLayoutListener(
    private val scanBgView: ImageView,
    private val fragment: HGSDKScanFragment
) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        val root = scanBgView.rootView
        if (scanBgView.width == 0 || root.width == 0 || root.height == 0) {
            return
        }
        scanBgView.viewTreeObserver.removeOnGlobalLayoutListener(this)
        val location = IntArray(2)
        scanBgView.getLocationInWindow(location)
        fragment.mScanCenterAreaScaleArray = floatArrayOf(
            location[0].toFloat() / root.width,
            location[1].toFloat() / root.height,
            (location[0] + scanBgView.width).toFloat() / root.width,
            (location[1] + scanBgView.height).toFloat() / root.height
        )
    }
}
