/*
 * Builds the toast's view tree in code. The outer layout holds one box, and the box holds one
 * TextView. The box is centred in the outer layout and sizes itself to the text plus the text's
 * margins. It is tinted and rounded through a GradientDrawable.
 */
package com.quadavio.platform.hgsdk.view.toast;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadavio.platform.hgsdk.module.HGResource;
import com.quadavio.platform.hgsdk.utils.Utils;

/**
 * A centred dark rounded box with the message in white.
 */
public class ToastLayoutView extends RelativeLayout {

    public ToastLayoutView(Context context, String msg) {
        super(context);
        RelativeLayout box = new RelativeLayout(context);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        box.setLayoutParams(lp);
        GradientDrawable background = new GradientDrawable();
        // Corner radius and colour come from HGResource by name and size, so the look follows
        // those resources rather than values fixed here.
        background.setCornerRadius(HGResource.getDisplaySize(context, 10));
        background.setColor(HGResource.getColor(context, "color_99000000"));
        box.setBackground(background);

        TextView text = new TextView(context);
        RelativeLayout.LayoutParams textLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        int margin = HGResource.getDisplaySize(context, 30);
        // Side margins are the full value and top and bottom margins half of it, by integer
        // division: 30 gives 15 and 45 gives 22.
        textLp.setMargins(margin, margin / 2, margin, margin / 2);
        text.setLayoutParams(textLp);
        text.setText(msg);
        text.setTextColor(HGResource.getColor(context, "color_FFFFFF"));
        // Utils.sp2Pixel already returns pixels, so the size is passed as COMPLEX_UNIT_PX to avoid
        // a second scaling.
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2Pixel(context, 14));
        box.addView(text);
        addView(box);
    }
}
