/*
 * Builds a toast-like message box in code: a centred black rounded box at alpha 200 of 255
 * wrapping white text with 20 px margins on each side. Text size comes from Util.sp2Pixel, which
 * scales with the screen's longer side. The one-argument constructor leaves the layout empty.
 */
package com.quadavio.platform.hguseragreement.common.utils.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadavio.platform.hguseragreement.common.utils.Util;

public class ToastLayoutView extends RelativeLayout {

    public ToastLayoutView(Context context) {
        super(context);
    }

    public ToastLayoutView(Context context, String text) {
        super(context);
        _init(context, text);
    }


    private void _init(Context context, String msg) {
        RelativeLayout boxLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        boxLayout.setLayoutParams(lp);

        // The corner radius is a fixed 10 px and does not scale with the screen.
        boxLayout.setBackground(Util.getButtonImg(10, "#000000"));
        boxLayout.getBackground().mutate().setAlpha(200);

        TextView messageTextView = new TextView(context);
        RelativeLayout.LayoutParams messageLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        messageLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Margins are raw pixels, so the space around the text has the same pixel size on every
        // screen density.
        messageLayoutParams.setMargins(20, 20, 20, 20);
        messageTextView.setLayoutParams(messageLayoutParams);
        messageTextView.setText(msg);
        messageTextView.setTextColor(Color.parseColor("#FFFFFF"));
        // COMPLEX_UNIT_PX takes the value as raw pixels, so sp2Pixel's result is not scaled again;
        // 16 on a 1920 px longer side gives 36 px.
        messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Util.sp2Pixel(context, 16));
        boxLayout.addView(messageTextView);
        addView(boxLayout);
    }

}
