/*
 * Converts between dp and pixels and derives on-screen sizes and insets. Widths, heights and move
 * distances are fractions of the usable size from Android15Utils.getScreenSize. Safe area and
 * status bar height read window insets on API 30 and later, and the system dimension resources
 * below that. hideUi and setWindowFullScreen switch a window between showing and hiding the status
 * and navigation bars, using window flags and system UI visibility flags.
 */
package com.quadavio.webviewcore.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Insets;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;

import com.quadavio.webviewcore.bean.SafeArea;
import com.quadavio.nativebridge.utils.ULog;

public class DisplayUtils {

    /**
     * Truncates toward zero: 10 dp at density 2.75 is 27.5, returned as 27.
     */
    public static int dp2px(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density);
    }

    /**
     * percent is a fraction, not a whole number: 0.5 on a 1017-pixel usable height gives 508.
     */
    public static int getHeight(Context context, double percent) {
        int[] screenSize = Android15Utils.getScreenSize(context);
        return (int) (screenSize[1] * percent);
    }

    
    /**
     * Returns null if reading the insets or resources throws.
     */
    public static SafeArea getSafeArea(Context context, boolean ignoreStatusBar, boolean ignoreNavigationBar) {
        if (Build.VERSION.SDK_INT >= 30) {
            try {
                WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                WindowMetrics metrics = manager.getCurrentWindowMetrics();
                Insets barInsets = metrics.getWindowInsets().getInsetsIgnoringVisibility(
                        WindowInsets.Type.systemBars()
                );
                Insets cutOutInsets = metrics.getWindowInsets().getInsetsIgnoringVisibility(
                        WindowInsets.Type.displayCutout()
                );
                // A bar height counts only when its flag is true; otherwise 0 is used, so only the
                // cutout affects that edge.
                int statusHeight = ignoreStatusBar ? barInsets.top : 0;
                int navigationHeight = ignoreNavigationBar ? barInsets.bottom : 0;
                // Each gap is the difference between the bar inset and the cutout inset on the
                // same edge, taken as an absolute value below. For example, with bars left 0 and
                // right 0, a cutout left of 80, status 60 and no bottom inset, the horizontal
                // value is max(80, 0) = 80 and the vertical value is max(60, 0) = 60.
                int leftGap = barInsets.left - cutOutInsets.left;
                int rightGap = barInsets.right - cutOutInsets.right;
                int topGap = statusHeight - cutOutInsets.top;
                int bottomGap = navigationHeight - cutOutInsets.bottom;
                // The larger horizontal gap is passed as the first and third values and the larger
                // vertical gap as the second and fourth, so opposite sides always get equal
                // values.
                return new SafeArea(
                        Math.max(Math.abs(leftGap), Math.abs(rightGap)),
                        Math.max(Math.abs(topGap), Math.abs(bottomGap)),
                        Math.max(Math.abs(leftGap), Math.abs(rightGap)),
                        Math.max(Math.abs(topGap), Math.abs(bottomGap))
                );
            } catch (Exception e) {
                ULog.e("getSafeArea exception: " + ThrowableExt.stackTraceToString(e));
                return null;
            }
        } else {
            try {
                int statusHeight = 0;
                int navigationHeight = 0;
                // This branch reads no cutout or side insets, so both horizontal values are 0.
                int resourceId = 0;
                if (ignoreStatusBar) {
                    resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
                    if (resourceId > 0) {
                        statusHeight = context.getResources().getDimensionPixelSize(resourceId);
                    }
                }
                if (ignoreNavigationBar) {
                    resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
                    if (resourceId > 0) {
                        navigationHeight = context.getResources().getDimensionPixelSize(resourceId);
                    }
                }
                // Status and navigation heights share one value, the larger of the two; for
                // example, 63 and 126 give 126 for both vertical values.
                int resultHeight = Math.max(statusHeight, navigationHeight);
                return new SafeArea(0, resultHeight, 0, resultHeight);
            } catch (Exception e) {
                ULog.e("getSafeArea exception: " + ThrowableExt.stackTraceToString(e));
                return null;
            }
        }
    }

    /**
     * Returns 0 if the lookup throws or, below API 30, if the system dimension is not found.
     */
    public static int getStatusBarHeight(Context context) {
        if (Build.VERSION.SDK_INT >= 30) {
            try {
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                WindowMetrics metrics = wm.getCurrentWindowMetrics();
                // getInsetsIgnoringVisibility gives the bar's size even while the bar is hidden.
                Insets barInsets = metrics.getWindowInsets().getInsetsIgnoringVisibility(
                        WindowInsets.Type.systemBars()
                );
                return barInsets.top;
            } catch (Exception e) {
                ULog.e("getStatusBarHeight exception: " + ThrowableExt.stackTraceToString(e));
                return 0;
            }
        } else {
            try {
                int statusBarHeight = 0;
                int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
                if (resourceId > 0) {
                    statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
                }
                return statusBarHeight;
            } catch (Exception e) {
                ULog.e("getStatusBarHeight exception: " + ThrowableExt.stackTraceToString(e));
                return 0;
            }
        }
    }

    /**
     * Portrait uses the width fraction and any other orientation uses the height fraction; for
     * example, 0.5 in portrait on a 1080-pixel usable width gives 540.
     */
    public static int getTargetMove(Context context, double percent) {
        int orientation = context.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            return getWidth(context, percent);
        } else {
            return getHeight(context, percent);
        }
    }

    /**
     * Expects a String tag of two comma-separated numbers, so "0.8,0.6" gives {0.8, 0.6}. A
     * missing or non-String tag, a single value or an unparsable number returns null, and any
     * values after the second are ignored.
     */
    public static double[] getViewSizeFromTag(View keyboardContainer) {
        try {
            String tag = (String) keyboardContainer.getTag();
            String[] sidePercent = tag.split(",");
            return new double[]{
                    Double.parseDouble(sidePercent[0]), Double.parseDouble(sidePercent[1])
            };
        } catch (Exception e) {
            ULog.e("getViewSizeFromTag exception: " + ThrowableExt.stackTraceToString(e));
            return null;
        }
    }

    public static int getWidth(Context context, double percent) {
        int[] screenSize = Android15Utils.getScreenSize(context);
        return (int) (screenSize[0] * percent);
    }

    /**
     * With enable true, it clears the fullscreen and no-limits flags and, when not immersive, also
     * asks to hide the navigation bar. With enable false, it first applies setWindowFullScreen and
     * then replaces that method's system UI flags with the set chosen by immersive.
     */
    public static void hideUi(Window window, boolean enable, boolean immersive) {
        if(enable) {
            if (!immersive) {
                window.getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            setWindowFullScreen(window);
            // setSystemUiVisibility replaces the whole flag value, so this set decides the final
            // state: immersive hides only the status bar, while non-immersive also hides the
            // navigation bar with sticky immersive mode.
            int showUiFlag = immersive ?
                    (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | // 隐藏状态栏
                            View.SYSTEM_UI_FLAG_FULLSCREEN) :
                    (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | // 隐藏导航和状态栏
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION); // 隐藏底部虚拟按键
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            window.getDecorView().setSystemUiVisibility(showUiFlag);
        }
    }

    /**
     * Truncates like dp2px: 100 px at density 2.75 is 36.36, returned as 36.
     */
    public static int px2dp(Context context, int px) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (px / density);
    }

    /**
     * Sets the fullscreen and hardware acceleration flags, lets the window extend into the cutout,
     * and hides both bars with sticky immersive mode.
     */
    public static void setWindowFullScreen(Window window) {
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        Android15Utils.setImmersiveDisplayCutoutMode(window);
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | //隐藏导航和状态栏
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        );
    }
}
