/*
 * Dialog fragment that notifies an optional lifecycle listener of its destruction before running
 * the platform's own onDestroy.
 */
package com.quadavio.webviewcore.engine;

import android.app.DialogFragment;

public class BaseDialogFragment extends DialogFragment {

    private WebViewLifeCycleListener lifeCycleListener;

    @Override
    public void onDestroy() {
        if (lifeCycleListener != null) {
            lifeCycleListener.onDestroy();
        }
        super.onDestroy();
    }

    public void setLifeCycleListener(WebViewLifeCycleListener listener) {
        this.lifeCycleListener = listener;
    }
}
