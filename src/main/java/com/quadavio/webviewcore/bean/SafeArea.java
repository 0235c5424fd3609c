package com.quadavio.webviewcore.bean;

import android.content.Context;

import com.quadavio.webviewcore.utils.DisplayUtils;

/**
 * Insets of the screen's safe area. toString gives the JS object the page reads from
 * window.WVSDK.ENV.safearea, e.g. {"left":0,"top":24,"right":0,"bottom":24}.
 */
public class SafeArea {
    public int left;
    public int top;
    public int right;
    public int bottom;

    public SafeArea(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /**
     * Converts the px values to dp in place.
     */
    public void toDpUnit(Context context) {
        left = DisplayUtils.px2dp(context, left);
        top = DisplayUtils.px2dp(context, top);
        right = DisplayUtils.px2dp(context, right);
        bottom = DisplayUtils.px2dp(context, bottom);
    }

    @Override
    public String toString() {
        return "{\"left\":" + left + ",\"top\":" + top + ",\"right\":" + right + ",\"bottom\":" + bottom + "}";
    }
}
