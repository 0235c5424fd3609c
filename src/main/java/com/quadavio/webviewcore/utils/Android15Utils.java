/*
 * Android 15 (API 35) helpers for window geometry. getScreenSize measures the usable window area
 * by subtracting system bar and display cutout insets. setImmersiveDisplayCutoutMode lets a window
 * draw into the cutout. Older API levels fall back to display metrics or a narrower cutout mode.
 */
package com.quadavio.webviewcore.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Insets;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;

public class Android15Utils {

    /**
     * Returns {width, height} in pixels.
     */
    public static int[] getScreenSize(Context context) {
        if (Build.VERSION.SDK_INT >= 35) {
            WindowManager wm;
            try {
                if (context instanceof Activity) {
                    wm = ((Activity)context).getWindowManager();
                } else {
                    wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                }
            } catch (Exception ignore) {
                DisplayMetrics dm = context.getResources().getDisplayMetrics();
                return new int[] {dm.widthPixels, dm.heightPixels};
            }
            WindowMetrics metrics = wm.getCurrentWindowMetrics();
            Insets barInsets = metrics.getWindowInsets().getInsets(WindowInsets.Type.systemBars());
            Insets cutOutInsets = metrics.getWindowInsets().getInsets(WindowInsets.Type.displayCutout());
            int screenWidth;
            int screenHeight;
            // Cutout insets are subtracted only along the long axis: left and right in landscape,
            // top and bottom in portrait. For example, in landscape with bounds 2400x1080, bars
            // left and top 0, right 0 and bottom 63, and a cutout left of 100, the result is
            // {2300, 1017}.
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                screenWidth = metrics.getBounds().width() - barInsets.left - barInsets.right - cutOutInsets.left - cutOutInsets.right;
                screenHeight = metrics.getBounds().height() - barInsets.top - barInsets.bottom;
            } else {
                screenWidth = metrics.getBounds().width() - barInsets.left - barInsets.right;
                screenHeight = metrics.getBounds().height() - barInsets.top - barInsets.bottom - cutOutInsets.top - cutOutInsets.bottom;
            }
            return new int[]{screenWidth, screenHeight};
        } else {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            return new int[] {dm.widthPixels, dm.heightPixels};
        }
    }

    public static void setImmersiveDisplayCutoutMode(Window window){
        if(window == null){
            return;
        }
        // The attributes are changed in place and written back with setAttributes; below API 28
        // they are written back unchanged.
        WindowManager.LayoutParams attrs = window.getAttributes();
        if(Build.VERSION.SDK_INT >= 35){
            //安卓15及以上设备设置沉浸式刘海
            attrs.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
        } else {
            if(Build.VERSION.SDK_INT >=28){
                attrs.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
        }
        window.setAttributes(attrs);
    }
}
