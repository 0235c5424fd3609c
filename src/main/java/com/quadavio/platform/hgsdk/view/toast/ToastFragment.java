/*
 * Shows a message as a short-lived, undimmed dialog that closes itself after two seconds, when the
 * orientation changes, or when the app enters multi-window mode. onCreateView reads the "msg"
 * argument, wraps a ToastLayoutView in a full-size RelativeLayout and starts the countdown that
 * triggers the dismissal. onDestroy cancels that timer and notifies the callback given to
 * setCallBack, so the callback must be set before the fragment is destroyed to be notified.
 */
package com.quadavio.platform.hgsdk.view.toast;

import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.quadavio.platform.hgsdk.base.BaseFragment;
import com.quadavio.platform.hgsdk.callback.HGSDKFragmentResultCallback;
import com.quadavio.platform.hgsdk.contants.SDKConst;

/**
 * Toast
 */

public class ToastFragment extends BaseFragment {

    private static final long SHORT_DURATION_TIMEOUT = 2000;

    private HGSDKFragmentResultCallback fragmentResultCallback;
    private CountDownTimer mTimer;
    private RelativeLayout rlRoot;
    private RelativeLayout.LayoutParams rlpRoot;
    private String msg = "";

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // XOR of the two orientations is nonzero exactly when they differ. For example, portrait
        // (1) against a stored landscape (2) gives 1 ^ 2 = 3, so the toast closes instead of being
        // laid out again in the new orientation.
        if ((newConfig.orientation ^ SDKConst.mOrientation) != 0) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // If the bundle lacks the "msg" key, getString yields null and replaces the empty
            // default.
            msg = bundle.getString("msg");
        }
        Dialog dialog = getDialog();
        if(dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams windowParams = window.getAttributes();
                // A dim amount of zero keeps the screen behind the toast at full brightness.
                windowParams.dimAmount = 0f;
                window.setAttributes(windowParams);
            }
        }


        rlRoot = new RelativeLayout(getActivity());
        rlpRoot = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rlRoot.setLayoutParams(rlpRoot);

        ToastLayoutView mView = new ToastLayoutView(getActivity(), msg);
        rlRoot.addView(mView);
        // The 10 ms tick does nothing; only onFinish matters, and it fires once after 2000 ms.
        mTimer = new CountDownTimer(SHORT_DURATION_TIMEOUT, 10) {
            @Override
            public void onTick(long millisUntilFinished) {
            }
            @Override
            public void onFinish() {
                dismissAllowingStateLoss();
            }
        };
        mTimer.start();


        return rlRoot;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timer is still null if the fragment is destroyed before onCreateView ran.
        if (mTimer != null) {
            mTimer.cancel();
        }
        if(fragmentResultCallback != null){

            // The callback always receives code 0 and null data, whichever path closed the toast.
            fragmentResultCallback.onFragmentResult(0, null);
        }
    }

    /**
     * 进入多窗口模式时关闭提示
     */
    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        if (isInMultiWindowMode) {
            dismissAllowingStateLoss();
        }
    }

    public void setCallBack(HGSDKFragmentResultCallback resultCallback){
        this.fragmentResultCallback = resultCallback;
    }
}
