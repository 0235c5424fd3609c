package com.quadavio.platform.hgsdk.view.toast;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.quadavio.platform.hgsdk.utils.Utils;
import com.quadavio.platform.hgsdk.utils.log.ULog;

/**
 * Shows a message for two seconds over the current page, as a ToastFragment.
 */
public class ToastManager {
    private static final String TAG = "ToastManager";

    public static void show(Context context, String msg) {
        // An empty message has nothing to show; without an Activity there is no page to show it on.
        if (TextUtils.isEmpty(msg) || !(context instanceof Activity)) {
            ULog.i(TAG, "toast not shown:" + msg);
            return;
        }
        ToastFragment fragment = new ToastFragment();
        Bundle bundle = new Bundle();
        bundle.putString("msg", msg);
        fragment.setArguments(bundle);
        Utils.showAndroidPackageFragment(context, fragment, "toast_fragment");
    }
}
