package com.quadavio.platform.hgsdk.view.loading;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.quadavio.platform.hgsdk.utils.Utils;
import com.quadavio.platform.hgsdk.utils.log.ULog;

/**
 * Opens a LoadingFragment and closes it with a broadcast limited to this package. isShow tracks
 * only the calls made on this object.
 */
public class LoadingDialog {

    private static final String TAG = "LoadingDialog";
    private Context s_Context;
    private boolean isShow;
    private LoadingFragment fragment;

    public LoadingDialog(Context context) {
        this.s_Context = context;
    }

    /**
     * isShow is cleared even when no broadcast can go out. The context must be an Activity, or the
     * cast throws ClassCastException. The fragment this object added is also dismissed directly,
     * because before its onResume it has no receiver for the broadcast.
     */
    public void dismiss() {
        //通过广播通知LoadingFragment关闭
        isShow = false;
        if (fragment != null && fragment.getFragmentManager() != null) {
            fragment.dismissAllowingStateLoss();
        }
        if (s_Context != null) {
            Intent intent = new Intent();
            Activity activity = (Activity) s_Context;
            if (activity != null) {
                intent.setPackage(activity.getPackageName());
                // This action must equal the one LoadingFragment registers: "dismiss_loading_"
                // plus the package name.
                intent.setAction("dismiss_loading_" + activity.getPackageName());
                activity.sendBroadcast(intent);
            }
        }
    }

    public Context getContext() {
        return s_Context;
    }

    public boolean isShow() {
        return isShow;
    }

    /**
     * While isShow is true, further calls are ignored, so this object opens at most one fragment
     * until dismiss().
     */
    public void show() {
        if(isShow){
            ULog.d(TAG,"show(): LoadingDialog is already showing! ignore!");
            return;
        }
        isShow = true;
        fragment = new LoadingFragment();
        Utils.showAndroidPackageFragment(s_Context, fragment, "loading_fragment");
    }
}
