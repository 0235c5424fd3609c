/*
 * Reports the destruction of BaseActivity and its subclasses to one listener held in a static
 * field, so a single listener hears the onDestroy of every instance; setLifeCycleListener replaces
 * it, and null stops the calls.
 */
package com.quadavio.webviewcore.engine;

import android.app.Activity;

public class BaseActivity extends Activity {

    private static WebViewLifeCycleListener lifeCycleListener;

    @Override
    protected void onDestroy() {
        // The listener runs before super.onDestroy, so it sees the activity before the platform's
        // own teardown.
        if (lifeCycleListener != null) {
            lifeCycleListener.onDestroy();
        }
        super.onDestroy();
    }

    public static void setLifeCycleListener(WebViewLifeCycleListener listener) {
        lifeCycleListener = listener;
    }
}
