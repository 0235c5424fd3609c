/*
 * Asks the player to confirm leaving after declining the protocol, shown as a full-screen dialog
 * with hidden system bars. The layout's confirm button only closes the dialog, while its cancel
 * button first sets isConfirm. The overridden dismiss then reports the outcome to the listener:
 * onCancelClick for the leave choice and onConfirmClick for every other way of closing.
 */
package com.quadavio.userprotocolplugin;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.quadavio.userprotocolplugin.common.Res;
import com.quadavio.userprotocolplugin.view.UserConfirmLayout;

/**
 * 确认退出的弹窗
 */
public class UserProtocolConfirmExitDialog extends Dialog {

    public UserProtocolConfirmExitDialog(Context context) {
        // Styled through Res; the only caller in this code, UserProtocolActivity, creates it after
        // Res.initIfNot has run.
        super(context, Res.style.CUSTOM_DIALOG_BACKGROUND);
    }

    /**
     * 点击退出游戏：true；点击返回协议：false
     */
    private boolean isConfirm = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 退出确认弹窗
        UserConfirmLayout userProtocolNoticeLayout = new UserConfirmLayout(this.getContext());
        setContentView(userProtocolNoticeLayout);

        hideUI();

        // 占全屏，防止点击穿透
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // An outside touch does not close the dialog, but it stays cancelable by Back, and such a
        // close takes the same dismiss path and reports onConfirmClick.
        this.setCanceledOnTouchOutside(false);

        // 监听确认，回到用户协议弹窗
        userProtocolNoticeLayout.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // 监听退出游戏，退出用户协议弹窗
        userProtocolNoticeLayout.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before dismiss() so the overridden dismiss reports onCancelClick; every
                // other way of closing leaves it false.
                isConfirm = true;
                dismiss();
            }
        });
    }

    /**
     * 点击回调
     *
     * @param listener 回调
     * @return 退出协议的弹窗
     */
    public UserProtocolConfirmExitDialog setClickListener(OnClickListener listener) {
        this.s_onClickListener = listener;
        return this;
    }

    /**
     * Optional; when it is null, dismissal reports nothing.
     */
    private OnClickListener s_onClickListener;

    @Override
    public void show() {
        // 显示时暂不获取焦点，避免弹出系统栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        // FLAG_NOT_FOCUSABLE is set before the window is added, so the dialog appears without
        // taking focus and the system bars do not pop up. hideUI then reapplies the immersive
        // flags, and the flag is cleared so the dialog takes focus and key input again.
        super.show();

        hideUI();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    @Override
    public void dismiss() {
        // The listener runs only after the window has been removed, and isConfirm picks which of
        // its two callbacks fires.
        super.dismiss();

        // 需要处理回调之后的动作
        if (s_onClickListener != null) {
            if (isConfirm) {
                s_onClickListener.onCancelClick();
            } else {
                s_onClickListener.onConfirmClick();
            }
        }
    }

    /**
     * Called from onCreate and again from show. On API 28+ content may extend into the short-edge
     * cutout; on KitKat+ both bars become translucent and the immersive fullscreen flags are set;
     * on older versions only the status bar is hidden.
     */
    public void hideUI() {
        //全屏的时候让内容移动到刘海 挖孔的下面,避免挡住主要内容
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            final WindowManager.LayoutParams params = getWindow().getAttributes();
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(params);
        }

        // 透明导航栏和状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        // 这里使用SYSTEM_UI_FLAG_HIDE_NAVIGATION把底部导航栏隐藏，但是会被手指一滑出来，可能不需要隐藏
        int uiOption = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? View.SYSTEM_UI_FLAG_IMMERSIVE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION : View.SYSTEM_UI_FLAG_FULLSCREEN;
        getWindow().getDecorView().setSystemUiVisibility(uiOption);
    }

    /**
     * 点击确认或取消的回调
     */
    public interface OnClickListener {
        void onConfirmClick();

        void onCancelClick();
    }
}
