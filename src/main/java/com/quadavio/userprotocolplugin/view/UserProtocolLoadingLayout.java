/*
 * Builds a loading indicator entirely in code: a 76dp dark box with rounded corners, centred in
 * this layout, holding a 56dp image that spins. The constructor calls initView, which creates the
 * views and starts the rotation at once. startLoading and stopLoading restart or clear that same
 * RotateAnimation on the image. The getters expose the box and the image so callers can restyle
 * them.
 */
package com.quadavio.userprotocolplugin.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quadavio.userprotocolplugin.common.Res;

public class UserProtocolLoadingLayout extends RelativeLayout {
    private FrameLayout containerView;
    private ImageView loadingView;
    private RotateAnimation loadingAnimation;

    public UserProtocolLoadingLayout(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Scales dp by the display density and truncates to whole pixels; for example, 76dp at density
     * 2.0 gives 152px.
     */
    private int dp2px(Context context, float dpValue) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dpValue,
                context.getResources().getDisplayMetrics());
    }

    private void initView(Context context) {
        // Runs before Res.draw is read for the image below.
        Res.initIfNot(context);
        // 创建容器视图
        containerView = new FrameLayout(context);
        GradientDrawable containerBg = new GradientDrawable();
        containerBg.setColor(Color.parseColor("#262626"));
        containerBg.setCornerRadius(dp2px(context, 4));
        containerView.setBackground(containerBg);

        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(
                dp2px(context, 76),
                dp2px(context, 76)
        );
        // Keeps the box in the centre of this layout whatever size the layout gets.
        containerParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        // 创建加载图片视图
        loadingView = new ImageView(context);
        loadingView.setId(View.generateViewId());
        loadingView.setImageResource(Res.draw.U8_SPLASH_PROTOCOL_LOADING_GIF_DARK);
        loadingView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // 设置图片视图的布局参数
        FrameLayout.LayoutParams loadingParams = new FrameLayout.LayoutParams(
                dp2px(context, 56),
                dp2px(context, 56)
        );
        loadingParams.gravity = Gravity.CENTER;

        containerView.addView(loadingView, loadingParams);
        addView(containerView, containerParams);

        // The pivot is at half the image's own width and height, so the image turns about its
        // centre.
        loadingAnimation = new RotateAnimation(
                0f,
                360f,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f);
        loadingAnimation.setInterpolator(new LinearInterpolator());
        loadingAnimation.setDuration(1000);
        // One full turn every 1000 ms at a steady speed, repeating until stopLoading clears it.
        loadingAnimation.setRepeatCount(Animation.INFINITE);
        loadingView.startAnimation(loadingAnimation);
    }

    public FrameLayout getContainerView() {
        return containerView;
    }

    public ImageView getLoadingView() {
        return loadingView;
    }

    public void startLoading() {
        // Reuses the animation built in initView instead of creating a new one.
        if (loadingView != null && loadingAnimation != null) {
            loadingView.startAnimation(loadingAnimation);
        }
    }

    public void stopLoading() {
        if (loadingView != null) {
            // Stops the spin; startLoading can start the same animation again later.
            loadingView.clearAnimation();
        }
    }
}
