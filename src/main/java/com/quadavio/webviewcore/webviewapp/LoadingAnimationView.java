/*
 * A RelativeLayout that inflates the loading layout, sizes its two images from dimensions read off
 * their tags (converted by DisplayUtils) and centers them. It then animates the larger image in
 * one of two ways. The rotate style steps its rotation by 90 degrees on each redraw, driven by a
 * 200 ms timer. The scale style runs an endless grow-and-fade pulse. clearAnimation() also stops
 * the timer.
 */
package com.quadavio.webviewcore.webviewapp;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quadavio.nativebridge.utils.ULog;
import com.quadavio.webviewcore.Constants;
import com.quadavio.webviewcore.utils.DisplayUtils;
import com.quadavio.webviewcore.utils.ResourceUtils;

import java.util.Timer;
import java.util.TimerTask;

public class LoadingAnimationView extends RelativeLayout {

    ImageView imBasic;
    ImageView imMax;

    /**
     * Only ROTATE and SCALE start an animation; any other value leaves the images still.
     */
    private int loadingAnimType;
    private Timer animTimer;

    public LoadingAnimationView(Context context, int loadingAnimType) {
        super(context);
        this.loadingAnimType = loadingAnimType;
        initView(context);
    }

    private void initView(Context context) {

        // Passing this as root attaches the layout to this view and returns this view itself.
        View rootView = LayoutInflater.from(context).inflate(ResourceUtils.getInstance().getLayoutId(context, "hg_wv_loading_layout_ef"), this);
        if (rootView != null) {
            int basicId = ResourceUtils.getInstance().getResourceId(context, "hg_wv_load_ak_base");
            int maxId = ResourceUtils.getInstance().getResourceId(context, "hg_wv_load_ak_max");
            // Sizing is skipped when either resource id comes back as 0.
            if (basicId != 0 && maxId != 0) {
                imBasic = rootView.findViewById(basicId);
                // A null size keeps the layout's own dimensions; otherwise index 0 is width and
                // index 1 is height.
                double[] basicSize = DisplayUtils.getViewSizeFromTag(imBasic);
                if (basicSize != null) {
                    int baseWidth = DisplayUtils.getTargetMove(context, basicSize[0]);
                    int baseHeight = DisplayUtils.getTargetMove(context, basicSize[1]);
                    LayoutParams rl = new LayoutParams(baseWidth, baseHeight);
                    rl.addRule(RelativeLayout.CENTER_IN_PARENT);
                    ULog.d("basic: " + rl.width + ", " + rl.height);
                    imBasic.setLayoutParams(rl);
                }


                imMax = rootView.findViewById(maxId);
                double[] maxSize = DisplayUtils.getViewSizeFromTag(imMax);
                if (maxSize != null) {
                    int maxWidth = DisplayUtils.getTargetMove(context, maxSize[0]);
                    int maxHeight = DisplayUtils.getTargetMove(context, maxSize[1]);
                    LayoutParams rl = new LayoutParams(maxWidth, maxHeight);
                    rl.addRule(RelativeLayout.CENTER_IN_PARENT);
                    ULog.d("max: " + rl.width + ", " + rl.height);
                    imMax.setLayoutParams(rl);
                }
            }
        }

        switch (loadingAnimType) {

            case Constants.WebViewAppLoadingType.ROTATE://旋转
                setRotateAnim();
                break;
            case Constants.WebViewAppLoadingType.SCALE://呼吸
                setScaleAnim();
                break;
        }
    }

    private void setRotateAnim() {
        this.setWillNotDraw(false);//开启onDraw回调
        animTimer = new Timer();
        // The Timer runs on its own thread, so it uses postInvalidate(), which may be called off
        // the UI thread; it fires at once and then every 200 ms until clearAnimation().
        animTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                LoadingAnimationView.this.postInvalidate();
            }
        }, 0, 200);
    }

    private void setScaleAnim() {
        ScaleAnimation scaleAnimation = null;

        // The set shares one interpolator, and its duration applies to both children, so each
        // cycle grows the image from 1x to 3.5x about its center while fading it out.
        AnimationSet set = new AnimationSet(true);
        //放大动画
        scaleAnimation = new ScaleAnimation(
                1.0f, 3.5f,
                1.0f, 3.5f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setRepeatCount(ScaleAnimation.INFINITE);//循环
        //透明度变化
        AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
        alpha.setRepeatCount(ScaleAnimation.INFINITE);//循环
        //动画合集

        set.addAnimation(scaleAnimation);
        set.addAnimation(alpha);
        set.setDuration(667);//一次动画播放时间
        imMax.startAnimation(set);
    }

    @Override
    public void clearAnimation() {
        super.clearAnimation();
        if (null != animTimer) {
            // Cancelling stops further ticks, and nulling lets repeated calls skip this block.
            animTimer.cancel();
            animTimer = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each redraw adds 90 degrees: 0, 90, 180, 270, then 360 resets to 0, which is a full turn
        // every 800 ms at the timer's pace.
        int rotateDegree = (int) imMax.getRotation() + 90;
        if (rotateDegree >= 360) {
            rotateDegree = 0;
        }
        imMax.setRotation(rotateDegree);
    }
}
