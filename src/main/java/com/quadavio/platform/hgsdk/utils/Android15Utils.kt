/*
 * Computes usable screen height and width in pixels by subtracting window insets from the display
 * metrics, and sets the display-cutout layout mode on window params by API level. Both size
 * getters read the current WindowMetrics through one helper that returns null on any failure, and
 * in that case nothing is subtracted.
 */
package com.quadavio.platform.hgsdk.utils

import android.app.Activity
import android.content.Context
import android.os.Build
import android.provider.Settings
import android.view.WindowInsets
import android.view.WindowManager
import android.view.WindowMetrics

internal object Android15Utils {


    @JvmStatic
    fun getAdapterHeight(context: Context): Int {
        val screenHeight = context.resources.displayMetrics.heightPixels
        var height = 0
        // The check is strict, so only API levels above 34 subtract insets; on 34 and below the
        // raw heightPixels is returned.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            val windowMetrics = getCurrentWindowMetrics(context)
            if (windowMetrics != null) {
                val insetsIgnoringVisibility = windowMetrics.windowInsets.getInsetsIgnoringVisibility(
                    WindowInsets.Type.navigationBars()
                )
                log("navigationBarsInsets:" + insetsIgnoringVisibility);

                // Only navigation bar insets count, top plus bottom; for example 2400 high with a
                // 48 bottom inset gives 2352.
                height = insetsIgnoringVisibility.top + insetsIgnoringVisibility.bottom
            }
        }
        log("getAdapterHeight " + screenHeight + "-" + height + "=" + (screenHeight - height))
        return screenHeight - height
    }

    /**
     * api > 34 时扣除系统栏与刘海区域
     * 获取屏幕宽度
     */
    @JvmStatic
    fun getAdapterWidth(context: Context): Int {
        val screenWidth = context.resources.displayMetrics.widthPixels
        log("screenWidth:" + screenWidth);

        // Below API 35, or when metrics are unavailable, width stays 0 and the full widthPixels is
        // returned.
        val windowMetrics = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.UPSIDE_DOWN_CAKE) getCurrentWindowMetrics(context) else null

        var width = 0
        if (windowMetrics != null) {
            val systemBarsInsets = windowMetrics.windowInsets.getInsetsIgnoringVisibility(
                WindowInsets.Type.systemBars()
            )
            log("systemBarsInsets:" + systemBarsInsets);

            val displayCutoutInsets = windowMetrics.windowInsets.getInsetsIgnoringVisibility(
                WindowInsets.Type.displayCutout()
            )
            log("displayCutoutInsets:" + displayCutoutInsets);

            // Left and right insets of the system bars and the cutout are summed; for example 1080
            // wide with an 80 left cutout and no side bars gives 1000.
            width = systemBarsInsets.left + systemBarsInsets.right + displayCutoutInsets.left + displayCutoutInsets.right
        }
        log("getAdapterWidth " + screenWidth + "-" + width + "=" + (screenWidth - width))
        return screenWidth - width
    }

    //是否开启了全面屏手势
    private fun isGestureModeOn(context: Context): Boolean {
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)) {
            // A missing setting defaults to 0, which gives false; before API 29 the result is
            // always false.
            return Settings.Secure.getInt(context.contentResolver, "navigation_mode", 0) == 2
        }
        return false
    }

    private fun getCurrentWindowMetrics(context: Context): WindowMetrics? {
        return try {
            // An Activity uses its own window manager and other contexts use the system service;
            // any Throwable, including a failed cast, yields null.
            return if (context is Activity) {
                context.windowManager.currentWindowMetrics
            } else {
                val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                return wm.currentWindowMetrics;
            }
        } catch (e: Throwable) {
            null
        }
    }

    /**
     * The body is empty, so every log message is discarded.
     */
    private fun log(msg: String) {
    }

    fun setWindowCutoutMode(params: WindowManager.LayoutParams){
        // Below API 28 params stay unchanged; API 28 to 34 gets SHORT_EDGES and anything higher
        // gets ALWAYS.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.P){
            if (Build.VERSION.SDK_INT>Build.VERSION_CODES.UPSIDE_DOWN_CAKE){
                params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS
            }else
                params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }
    }
}
