package com.quadavio.platform.hguseragreement.common.utils.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadavio.platform.hguseragreement.common.utils.Util;

/**
 * Centred black rounded box at alpha 200 (about 78% opacity) with white text.
 */
public class ToastLayoutView extends RelativeLayout {

    /**
     * This constructor adds no children, so the view stays empty.
     */
    public ToastLayoutView(Context context) {
        super(context);
    }

    public ToastLayoutView(Context context, String text) {
        super(context);
        _init(context, text);
    }


    private void _init(Context context, String msg) {
        RelativeLayout layout1 = new RelativeLayout(context);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        layout1.setLayoutParams(lp);

        layout1.setBackground(Util.getButtonImg(10, "#000000"));
        layout1.getBackground().mutate().setAlpha(200);

        TextView loading = new TextView(context);
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp2.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The 20 px margins are raw pixels, not scaled by density.
        lp2.setMargins(20, 20, 20, 20);
        loading.setLayoutParams(lp2);
        loading.setText(msg);
        loading.setTextColor(Color.parseColor("#FFFFFF"));
        // The text size is in pixels from sp2Pixel, so it follows the screen's long side and
        // ignores the user's font scale.
        loading.setTextSize(TypedValue.COMPLEX_UNIT_PX, Util.sp2Pixel(context, 16));
        layout1.addView(loading);
        addView(layout1);
    }

}
