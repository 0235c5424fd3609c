/*
 * Sets up dialog windows to draw borderless and full screen: one call makes the window
 * transparent, focusable, screen-filling and undimmed, another sets system UI flags to hide the
 * status bar and optionally the navigation bar, and a third colours the navigation bar. Every
 * method does nothing when the window is null.
 */
package com.quadavio.platform.hgsdk.utils

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager

object DialogWindowTool {
    fun initSetting(window: Window?) {
        window?.let {
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // Clearing FLAG_NOT_FOCUSABLE lets the window take focus and key input.
            it.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
            it.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            it.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
            it.decorView.setPadding(0, 0, 0, 0)
            it.attributes.apply {
                gravity = Gravity.CENTER
                width = WindowManager.LayoutParams.MATCH_PARENT
                height = WindowManager.LayoutParams.MATCH_PARENT
                dimAmount = 0F

                // 使用工具类设置窗口
                Android15Utils.setWindowCutoutMode(this)

                // The attributes object is edited in place. Assigning it back is what makes the
                // window apply the new gravity, size, dim amount and cutout setting.
                it.attributes = this
            }
        }
    }

    /**
     * 设置窗口全屏模式，隐藏状态栏和导航栏。
     */
    fun setFullScreenFlags(window: Window?, hideNavBar: Boolean = true) {
        val curFlag = if (hideNavBar) {
            // 全隐藏
            View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_IMMERSIVE or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        } else {
            // 仅隐藏状态栏
            View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_IMMERSIVE or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        }
        // Assigning here replaces any visibility flags set earlier rather than adding to them.
        window?.decorView?.systemUiVisibility = curFlag
    }

    /**
     * 设置底部导航栏颜色
     */
    fun setNavigationBarColor(window: Window?, color: Int) {
        window?.let {
            // Without this flag the navigation bar colour is not drawn.
            it.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            it.navigationBarColor = color
        }
    }
}
