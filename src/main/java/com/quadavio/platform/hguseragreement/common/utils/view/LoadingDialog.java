/*
 * Full-screen, non-cancelable modal that shows a LoadingLayoutView spinner and keeps the status
 * and navigation bars hidden. onCreate builds the view and sets up the window once. onStop cancels
 * the spinner's timer and drops the view, and onStart rebuilds it when missing, so showing the
 * same dialog after a dismiss gets a fresh, rotating spinner. Back presses are consumed, and the
 * immersive flags are reapplied on show and whenever the window regains focus.
 */
package com.quadavio.platform.hguseragreement.common.utils.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.quadavio.platform.hguseragreement.common.utils.Res;
import com.quadavio.platform.hguseragreement.common.utils.SkinResource;

public class LoadingDialog extends Dialog {

    /**
     * Kept to build a new LoadingLayoutView in onStart after onStop has dropped the previous one.
     */
    private final Context s_Context;
    private final SkinResource skin;
    /**
     * Null between onStop and the next onStart.
     */
    private LoadingLayoutView loadingLayoutView;

    public LoadingDialog(Context context, SkinResource skin) {
        super(context, Res.style.CUSTOM_DIALOG_TIPS);
        s_Context = context;
        this.skin = skin;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadingLayoutView = new LoadingLayoutView(s_Context, skin);
        setContentView(loadingLayoutView);
        setCanceledOnTouchOutside(false);
        // -1 is MATCH_PARENT for both sides, so the window covers the whole screen and the
        // spinner's centred box lands in the screen centre.
        getWindow().setLayout(-1, -1);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        final Window window = LoadingDialog.this.getWindow();
        if (window != null) {
            // An empty BitmapDrawable draws nothing, so it replaces the style's window background
            // and nothing is painted behind the spinner box.
            window.setBackgroundDrawable(new BitmapDrawable());
            setCanceledOnTouchOutside(false);
            setCancelable(false);
            //全面屏异形屏
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // Short-edges mode lets the window extend into display cutouts on the short edges,
                // so no strip beside a cutout is left uncovered.
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                window.setAttributes(lp);
            }

            window.getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_IMMERSIVE
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the spinner's timer once the dialog is gone.
        loadingLayoutView.clear();
        loadingLayoutView = null;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Null only after onStop; on the first show onCreate has already set the view, so nothing
        // is rebuilt then.
        if (loadingLayoutView == null) {
            loadingLayoutView = new LoadingLayoutView(s_Context, skin);
            setContentView(loadingLayoutView);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, so together with setCancelable(false) the dialog can be closed only
        // from code. Other keys return false without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return false;
    }

    @Override
    public void show() {
        // The window is added as not focusable so it takes no input focus while appearing. The
        // immersive flags are set before the flag is cleared, after which the dialog can take
        // focus and receive key events such as back.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();
        hideUi();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            //DecorView获取焦点时隐藏导航栏和系统状态栏
            hideUi();
        }
    }

    /**
     * With IMMERSIVE rather than the sticky variant, a swipe brings the bars back and clears these
     * flags, so they are set again on each show and each focus gain.
     */
    private void hideUi() {
        int flag = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE;
        getWindow().getDecorView().setSystemUiVisibility(flag);
    }
}
