/*
 * Base dialog fragment that turns its dialog into a full-screen, immersive window that cannot be
 * cancelled. The window is set up in onCreateView, the system-bar flags are applied again in
 * onResume and after each layout pass through hideStatus, and onStart stretches the window to fill
 * the screen. onAttach caches display metrics, which the dip and sp conversions and the screen
 * size fields depend on, so those must not be used before attach. Clicks are debounced through a
 * shared timestamp, and hide and show toggle the visibility of the decor view together with the
 * isShow flag.
 */
package com.quadavio.platform.sharesdk.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;

public class BaseFragment extends DialogFragment implements View.OnClickListener, DialogInterface.OnKeyListener {

    private DisplayMetrics mDisplayMetrics;
    /**
     * Minimum gap in milliseconds between accepted clicks; onClick and clickShare both compare
     * against it.
     */
    private final long MIN_CLICK_DELAY_TIME = 500;
    /**
     * Starts at 0, so the first click always passes, because the current time minus 0 far exceeds
     * 500.
     */
    private long mLastClickTime = 0;
    public int mScreenHeight;
    public int mScreenWidth;
    /**
     * Changed only by hide and show when a dialog exists; isHide returns its negation.
     */
    public boolean isShow = true;
    /**
     * Reset to false by show, even when no dialog exists.
     */
    public boolean isAutoOneLogin = false;
    private boolean isClose = false;


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The not-focusable flag added here is cleared again by hideStatus, hideUI and onResume.
        // Because hideStatus runs after each layout pass, the window soon becomes focusable.
        super.onViewCreated(view, savedInstanceState);
        // 暂不获取焦点
        getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE); 
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // getDialog returns null when the fragment is not shown as a dialog; all window setup is
        // then skipped and only the superclass view is returned.
        Dialog dialog = getDialog();
        if (dialog != null) {
        	 
	        // 窗口背景
	        dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
	        // 窗口快捷键监听
	        dialog.setOnKeyListener(this);
	        // 无标题
	        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        // 不可触碰外围
	        dialog.setCanceledOnTouchOutside(false);
	        // 不可取消
	        dialog.setCancelable(false);
	        // On Android P and later, content may extend into the display cutout on the short
	        // edges.
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
	            WindowManager.LayoutParams   lp = dialog.getWindow().getAttributes();
	            lp.layoutInDisplayCutoutMode  = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
	            dialog.getWindow().setAttributes(lp);
	        }
	        // Keeps this instance across configuration changes instead of recreating it.
	        setRetainInstance(true);

	        int systemUI ;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

                dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // IMMERSIVE keeps the hidden bars hidden until the user swipes, and the LAYOUT
                // flags let content draw behind the bars.
                systemUI =             View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_IMMERSIVE;
            } else {
                // Before KitKat only the plain fullscreen flag is applied.
                systemUI =             View.SYSTEM_UI_FLAG_FULLSCREEN;
            }
            dialog.getWindow().getDecorView().setSystemUiVisibility(systemUI);
            // Fires on every layout pass of the decor view, so hideStatus applies its flags again
            // after any layout change, for example when the system bars reappear.
            dialog.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    hideStatus();
                }
            });
	        
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }



    /**
     * Uses a smaller flag set than onCreateView, without LAYOUT_STABLE and LAYOUT_FULLSCREEN, plus
     * the window's FLAG_FULLSCREEN. Because it runs after each layout, its flags are the ones in
     * force most of the time.
     */
    public void hideStatus() {
        Dialog dialog = getDialog();
        if (dialog != null) {
            getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            int systemUI = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE;
            dialog.getWindow().getDecorView().setSystemUiVisibility(systemUI);
        }
    }

    /**
     * Repeats the window setup from onCreateView, except the background, the key listener and the
     * layout listener, for callers that need to restore immersive mode on demand.
     */
    public void hideUI() {
        Dialog dialog = getDialog();
        if (dialog != null) {

            getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams   lp = dialog.getWindow().getAttributes();
                lp.layoutInDisplayCutoutMode  = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                dialog.getWindow().setAttributes(lp);
            }
            setRetainInstance(true);

            int systemUI;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

                dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                systemUI =             View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_IMMERSIVE;
            } else {
                systemUI =             View.SYSTEM_UI_FLAG_FULLSCREEN;
            }
            dialog.getWindow().getDecorView().setSystemUiVisibility(systemUI);

        }
    }

    /**
     * Applies the immersive flags again when the fragment returns to the foreground, because the
     * system may have shown the bars while it was away.
     */
    @Override
    public void onResume() {
        super.onResume();
        Dialog dialog = getDialog();
        if (dialog != null) {
            getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

            int systemUI;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

                dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                systemUI =             View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_IMMERSIVE;
            } else {
                systemUI =             View.SYSTEM_UI_FLAG_FULLSCREEN;
            }
            dialog.getWindow().getDecorView().setSystemUiVisibility(systemUI);
        }
    }


    /**
     * Allowing state loss lets this be called after the host has saved its state; the dismissal is
     * then not recorded in saved state.
     */
    public void close() {
        dismissAllowingStateLoss();
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null) {



            // 去掉padding
            dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
            // 设置窗口位置，大小
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            // MATCH_PARENT in both dimensions with zero decor padding makes the dialog cover the
            // whole screen.
            lp.gravity = Gravity.CENTER;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setAttributes(lp);
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams   lp2 = dialog.getWindow().getAttributes();
                lp2.layoutInDisplayCutoutMode  = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                dialog.getWindow().setAttributes(lp2);
            }

        }
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // getMetrics fills this metrics object with the default display's values, which are then
        // copied into the screen size fields. Those fields are read once here and are not
        // refreshed on rotation.
        mDisplayMetrics = activity.getResources().getDisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        // Changes the host activity's window, not the dialog's, so the activity pans for the soft
        // keyboard instead of resizing.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        mScreenHeight = mDisplayMetrics.heightPixels;
        mScreenWidth = mDisplayMetrics.widthPixels;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Removes leaking the childFragmentManager field for DialogFragments.
     */
    @Override 
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // Any reflection failure is ignored, so a platform without this field simply keeps
            // the reference.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            // field not available on this platform
        } catch (IllegalAccessException e) {
            // field not accessible on this platform
        } catch (RuntimeException e) {
            // reflective access refused on this platform
        }
    }
    
    @Override
    public void onClick(View view) {
        // Example: clicks at 1000 ms and 1300 ms give a gap of 300, which is not above 500, so the
        // second is ignored. Because mLastClickTime is updated even for ignored clicks, taps 400
        // ms apart are all ignored after the first.
        long currentTime = System.currentTimeMillis();
        if (currentTime - mLastClickTime > MIN_CLICK_DELAY_TIME) {
            onNoDoubleClick(view);
        }
        mLastClickTime = currentTime;
    }
    
    /**
     * Hook for subclasses that receives only debounced clicks; it does nothing here.
     */
    public void onNoDoubleClick(View view) {
        
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Consuming the back key, together with setCancelable(false), keeps the dialog from being
        // closed by back.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            return true;
        }
        return false;
    }

    public int dip2Pixel(float dipValue) {
        // Example: density 2.75 and 10 dp give 27.5, which Math.round turns into 28.
        return Math.round(mDisplayMetrics.density * dipValue);
    }
    
    public int sp2Pixel(float spValue) {
        final float fontScale = mDisplayMetrics.scaledDensity;
        // Adds 0.5 and truncates. Example: scaledDensity 2.75 and 10 sp give 27.5 + 0.5 = 28.0, so
        // 28.
        return (int) (spValue * fontScale + 0.5f);
    }

    public void hide() {
        Dialog dialog = getDialog();
        if (dialog != null) {
            isShow = false;
            // INVISIBLE hides the content but keeps the window, so the hidden dialog still covers
            // the screen.
            dialog.getWindow().getDecorView().setVisibility(View.INVISIBLE);
        }
    }

    public void show() {
        isAutoOneLogin = false;
        Dialog dialog = getDialog();
        if (dialog != null) {
            isShow = true;
            dialog.getWindow().getDecorView().setVisibility(View.VISIBLE);
        }
    }

    public boolean isHide() {
        return !isShow;
    }
    /**
     * Advances the shared timestamp only when more than 500 ms have passed, so an onClick within
     * the next 500 ms is ignored.
     */
    public void clickShare(int type,int channelIndex) {
        long currentTime = System.currentTimeMillis();
        if (currentTime - mLastClickTime > MIN_CLICK_DELAY_TIME) {
            mLastClickTime = currentTime;
        }
    }

}
