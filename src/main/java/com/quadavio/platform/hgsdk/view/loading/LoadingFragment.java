/*
 * Shows a transparent, non-cancelable loading dialog whose content is a LoadingLayoutView, and
 * closes it when a dismiss broadcast for this package arrives. onCreateView styles the dialog
 * window and builds the root layout. onResume registers the receiver again each time and onStop
 * unregisters it, so the receiver is live only from resume until stop. The fragment also dismisses
 * itself when the orientation stops matching SDKConst.mOrientation or when the activity enters
 * multi-window mode.
 */
package com.quadavio.platform.hgsdk.view.loading;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.quadavio.platform.hgsdk.base.BaseFragment;
import com.quadavio.platform.hgsdk.contants.SDKConst;

public class LoadingFragment extends BaseFragment{

    private RelativeLayout rlRoot;//总的根布局
    private RelativeLayout.LayoutParams rlpRoot;//总的根布局parent
    /**
     * Registered in onResume and set back to null in onStop; null means this fragment has no
     * receiver registered.
     */
    protected BroadcastReceiver loading_broadcast;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // XOR is zero only when both values are equal. For example, 2 ^ 2 = 0 keeps the dialog,
        // while 1 ^ 2 = 3 falls through to the dismiss, so any orientation other than
        // SDKConst.mOrientation closes the loading view.
        if ((newConfig.orientation ^ SDKConst.mOrientation) == 0) {
            return;
        }
        dismissAllowingStateLoss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Dialog dialog = getDialog();
        // When there is no dialog, the window styling is skipped and only the view is built.
        if(dialog != null){
            // An empty BitmapDrawable draws nothing, so the window background becomes transparent.
            dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
            dialog.setCanceledOnTouchOutside(false); // 外部不可点击
            dialog.setCancelable(false); //物理键不可返回
            //去除背景黑色 , 使之变透明
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams windowParams = window.getAttributes();
                // A dim amount of zero leaves the content behind the dialog undarkened.
                windowParams.dimAmount = 0.0f;
                window.setAttributes(windowParams);
            }
        }

        //根布局
        rlRoot = new RelativeLayout(getActivity());
        // MATCH_PARENT on both axes lets the loading view fill the dialog window.
        rlpRoot = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        rlRoot.setLayoutParams(rlpRoot);

        //加载view
        LoadingLayoutView loadingLayoutView = new LoadingLayoutView(getActivity());
        rlRoot.addView(loadingLayoutView);

        return rlRoot;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        // Only entering multi-window mode closes the dialog; leaving it does nothing here.
        if(isInMultiWindowMode){
            //当处于分屏时，关闭交互界面
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //消失广播
        //动画view退出的广播
        if (loading_broadcast != null && getActivity() != null) {
            // A receiver left over from an earlier resume is unregistered first, so only one is
            // registered at a time. unregisterReceiver throws IllegalArgumentException if it was
            // already removed, and the catch absorbs that.
            try {
                getActivity().unregisterReceiver(loading_broadcast);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        loading_broadcast = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (TextUtils.isEmpty(action))
                    return;
                // The action is rebuilt from the package name in the same way
                // LoadingDialog.dismiss builds it, so only this package's dismiss request matches.
                if (action.equals("dismiss_loading_"+context.getPackageName())) {
                    dismissAllowingStateLoss();
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        if (getActivity() != null){
            intentFilter.addAction("dismiss_loading_"+getActivity().getPackageName());
            // Android 13 and later accept RECEIVER_NOT_EXPORTED, which keeps other apps from
            // delivering this action; older versions use the overload without flags.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                getActivity().registerReceiver(loading_broadcast, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            }else{
                getActivity().registerReceiver(loading_broadcast, intentFilter);
            }
        }

        // hideUI runs on every resume, after the receiver is in place.
        hideUI();
    }

    @Override
    public void onStop() {
        super.onStop();
        //销毁广播
        if (getActivity() != null){
            try{
                if(loading_broadcast!=null){
                    getActivity().unregisterReceiver(loading_broadcast);
                    // Clearing the field stops onResume from unregistering it a second time. A
                    // dismiss broadcast sent between onStop and the next onResume finds no
                    // receiver.
                    loading_broadcast = null;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
