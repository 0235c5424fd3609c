/*
 * Shows a spinning loading icon. A drawable looked up by name becomes the view background, and a
 * background Timer requests a redraw about every 67 ms. Each redraw turns the whole view 30
 * degrees. The timer starts in every constructor and runs until clearAnimation cancels it.
 */
package com.quadavio.webviewcore.miniwebview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.quadavio.webviewcore.utils.ResourceUtils;

import java.util.Timer;
import java.util.TimerTask;

public class MiniLoadingView extends ImageView {
    /**
     * Created in initView and set to null once cancelled, so a second clearAnimation call does
     * nothing.
     */
    private Timer animTimer;

    public MiniLoadingView(Context context) {
        super(context);
        initView();
    }

    public MiniLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MiniLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public MiniLoadingView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {
        setBackground(ResourceUtils.getInstance().getDrawable(getContext(), "mini_web_icon_loading"));
        animTimer = new Timer();
        animTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer thread, so it uses postInvalidate rather than invalidate,
                // which must be called on the UI thread.
                postInvalidate();
            }
        }, 0, 67);
    }

    @Override
    public void clearAnimation() {
        super.clearAnimation();
        if(animTimer != null) {
            animTimer.cancel();
            animTimer = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Twelve 30-degree steps make one turn; for example, a rotation of 330 becomes 360 and is
        // reset to 0.
        int degree = (int)getRotation();
        degree += 30;
        setRotation(degree >= 360 ? 0 : degree);
    }
}
