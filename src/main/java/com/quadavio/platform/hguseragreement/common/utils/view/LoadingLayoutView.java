/*
 * Builds a centred, translucent black rounded square holding an ImageView that a Timer turns 30
 * degrees every 67 ms, forming a spinner. The image comes from the skin's background resource when
 * a skin is given; with a null skin the view still rotates but shows nothing inside the box. The
 * timer starts when the view is built and runs until clear is called, which LoadingDialog does in
 * onStop.
 */
package com.quadavio.platform.hguseragreement.common.utils.view;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quadavio.platform.hguseragreement.common.utils.SkinResource;
import com.quadavio.platform.hguseragreement.common.utils.Util;

import java.util.Timer;
import java.util.TimerTask;

public class LoadingLayoutView extends RelativeLayout {
    private final SkinResource skin;
    private ImageView loading;
    /**
     * Created in getImageView and set to null by clear; a cancelled Timer cannot be restarted, so
     * spinning again needs a new view.
     */
    private Timer timer;

    public LoadingLayoutView(Context context, SkinResource skin) {
        super(context);
        this.skin = skin;
        _init(context);
    }

    private void _init(Context context) {
        RelativeLayout boxLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams lp;
        // Both branches take 9.5% of the screen's longer side, height in portrait and width in
        // landscape; on a 1080 x 1920 screen the box is 182 px square (1920 × 0.095 = 182.4).
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            lp = new RelativeLayout.LayoutParams(Util.getHeight(context, 0.095), Util.getHeight(context, 0.095));
        } else {
            lp = new RelativeLayout.LayoutParams(Util.getWidth(context, 0.095), Util.getWidth(context, 0.095));
        }
        boxLayout.setLayoutParams(lp);

        // The rule is added to the same params object already set on boxLayout, so it still takes
        // effect at layout.
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);

        // Reads the width just set, so the params must be attached first; the corner radius is 4%
        // of it, e.g. 182 × 0.04 gives 7 px.
        boxLayout.setBackground(Util.getButtonImg((int)(boxLayout.getLayoutParams().width * 0.04), "#000000"));
        // mutate gives the drawable its own state before the change; alpha 153 of 255 is 60%
        // opacity.
        boxLayout.getBackground().mutate().setAlpha(153);
        boxLayout.addView(getImageView(context, boxLayout));
        addView(boxLayout);
    }

    private void applySkinBackground(View view, String skinKey) {
        if (skin != null) {
            skin.applyBackgroundResource(view, skinKey);
        }
    }

    private ImageView getImageView(Context context, RelativeLayout boxLayout) {
        // The image is 62.5% of the box side, e.g. 182 gives 113 px, centred in the box.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int)(boxLayout.getLayoutParams().width * 0.625), (int)(boxLayout.getLayoutParams().width * 0.625));
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        loading = new ImageView(context);
        loading.setLayoutParams(lp);
        applySkinBackground(loading, "game_tos_agree_loading_black_gif");

        timer = new Timer();
        // The TimerTask runs on the timer's own thread, so each rotation is posted to the view's
        // UI thread. A 67 ms period is about 15 steps a second, so 12 steps of 30 degrees make a
        // turn in about 0.8 s.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (loading != null) {
                    loading.post(new Runnable() {
                        @Override
                        public void run() {
                            // The rotation wraps from 330 + 30 = 360 back to 0, so the value stays
                            // below 360.
                            int rotate = ((int) loading.getRotation()) + 30;
                            if (rotate >= 360) {
                                rotate = 0;
                            }
                            loading.setRotation(rotate);
                        }
                    });
                }
            }
        }, 0, 67);

        return loading;
    }


    /**
     * Cancels and drops the timer; a second call does nothing because the timer is already null.
     */
    void clear() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
