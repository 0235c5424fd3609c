package com.quadavio.platform.hgsdk.view;

import android.view.View;

/**
 * A click listener that drops a click coming within 500 ms of the one before it.
 */
public abstract class NoDoubleClick implements View.OnClickListener {
    private static final long MIN_CLICK_DELAY_TIME = 500;
    private long mLastClickTime = 0L;

    public abstract void onNoDoubleClick(View v);

    @Override
    public void onClick(View v) {
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - mLastClickTime > MIN_CLICK_DELAY_TIME) {
            onNoDoubleClick(v);
        }
        mLastClickTime = currentTimeMillis;
    }
}
