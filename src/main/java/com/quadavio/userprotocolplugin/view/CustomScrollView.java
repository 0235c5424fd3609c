/*
 * A ScrollView that measures no taller than a pixel cap set through setMaxHeightPx, while still
 * respecting a smaller parent limit.
 */
package com.quadavio.userprotocolplugin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 自定义ScrollView，带scrollbars的scrollView也能限制最大高度
 */
public class CustomScrollView extends ScrollView {

    /**
     * Integer.MAX_VALUE means no cap, and onMeasure then passes the parent's height spec through
     * untouched.
     */
    private int maxHeightPx = Integer.MAX_VALUE;

    public CustomScrollView(Context context) {
        super(context);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (maxHeightPx != Integer.MAX_VALUE) {
            int parentMode = MeasureSpec.getMode(heightMeasureSpec);
            int parentSize = MeasureSpec.getSize(heightMeasureSpec);
            // With a 300px cap and an EXACTLY 500px parent, the cap stays 300 and the spec becomes
            // AT_MOST 300; under UNSPECIFIED the parent size is ignored.
            int cap = parentMode == MeasureSpec.UNSPECIFIED ? maxHeightPx : Math.min(maxHeightPx, parentSize);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(cap, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setMaxHeightPx(int maxHeightPx) {
        // Zero or negative clears the cap; requestLayout makes the new limit apply on the next
        // measure pass.
        this.maxHeightPx = maxHeightPx <= 0 ? Integer.MAX_VALUE : maxHeightPx;
        requestLayout();
    }
}
