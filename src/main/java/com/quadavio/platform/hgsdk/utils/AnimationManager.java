/*
 * Builds fresh view animation sets for dialog and view transitions and for button taps, reached
 * through one shared instance. Each getter creates a new AnimationSet on every call, so callers
 * never share running state. Scale animations pivot on the view's center, and most sets keep their
 * end state once they finish.
 */
package com.quadavio.platform.hgsdk.utils;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

public class AnimationManager {
    /**
     * Created eagerly when the class loads, so getInstance only returns it and the synchronized
     * keyword does no lazy setup.
     */
    private static AnimationManager s_Instance = new AnimationManager();

    public static synchronized AnimationManager getInstance() {
        return s_Instance;
    }

    public AnimationSet getLoadInAnimation() {
        AnimationSet mset = new AnimationSet(true);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.6f, 1.0f);
        // Pivot type 1 is Animation.RELATIVE_TO_SELF, so the 0.5f pivots put the scale origin at
        // the view's center. The view grows from 90% to full size on both axes.
        ScaleAnimation scalingAnim = new ScaleAnimation(0.9f, 1.0f, 0.9f, 1.0f, 1, 0.5f, 1, 0.5f);
        mset.addAnimation(alphaAnimation);
        mset.addAnimation(scalingAnim);
        // Setting the duration on the set applies it to both child animations, so fade and scale
        // end together after 280 ms.
        mset.setDuration(280);
        alphaAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        // Fill-after keeps the final alpha and scale applied once the set ends, instead of
        // snapping back.
        mset.setFillAfter(true);
        return mset;
    }

    public AnimationSet getOutAnimation() {
        AnimationSet mset = new AnimationSet(true);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.6f);
        // Mirrors the load-in set, shrinking to 90% and fading to 0.6 alpha, but over 3000 ms
        // rather than 280.
        ScaleAnimation scalingAnim = new ScaleAnimation(1.0f, 0.9f, 1.0f, 0.9f, 1, 0.5f, 1, 0.5f);
        mset.addAnimation(alphaAnimation);
        mset.addAnimation(scalingAnim);
        mset.setDuration(3000);
        alphaAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        mset.setFillAfter(true);
        return mset;
    }

    public AnimationSet getViewEnterAnimation(long duration) {
        AnimationSet mset = new AnimationSet(true);
        mset.addAnimation(new AlphaAnimation(0.6f, 1.0f));
        mset.setDuration(duration);
        mset.setInterpolator(new AccelerateDecelerateInterpolator());
        mset.setFillAfter(true);
        return mset;
    }

    public AnimationSet getViewOutAnimation(long duration) {
        AnimationSet mset = new AnimationSet(true);
        // Fades fully to 0 alpha with no interpolator set; fill-after keeps the view invisible
        // after it ends.
        mset.addAnimation(new AlphaAnimation(1.0f, 0.0f));
        mset.setDuration(duration);
        mset.setFillAfter(true);
        return mset;
    }

    public AnimationSet getViewScaleAnimation() {
        AnimationSet mset = new AnimationSet(true);
        // Only the Y axis changes, from 1.2 down to 1.0, while X stays at 1.0, giving a vertical
        // settle around the center.
        mset.addAnimation(new ScaleAnimation(1.0f, 1.0f, 1.2f, 1.0f, 1, 0.5f, 1, 0.5f));
        mset.setDuration(240);
        mset.setInterpolator(new AccelerateDecelerateInterpolator());
        mset.setFillAfter(true);
        return mset;
    }

    public AnimationSet getViewScaleEXAnimation() {
        AnimationSet mset = new AnimationSet(true);
        // Same as getViewScaleAnimation, but Y grows from 0.8 up to 1.0.
        mset.addAnimation(new ScaleAnimation(1.0f, 1.0f, 0.8f, 1.0f, 1, 0.5f, 1, 0.5f));
        mset.setDuration(240);
        mset.setInterpolator(new AccelerateDecelerateInterpolator());
        mset.setFillAfter(true);
        return mset;
    }

    public AnimationSet getButtonClickAnimation() {
        AnimationSet mset = new AnimationSet(true);
        ScaleAnimation scalingAnim = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f, 1, 0.5f, 1, 0.5f);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.2f, 0.0f);
        mset.addAnimation(scalingAnim);
        mset.addAnimation(alphaAnimation);
        mset.setDuration(280);
        // Fill-after is off, so after growing to 120% while fading from 0.2 to 0 alpha, the view
        // returns to its normal look.
        mset.setFillAfter(false);
        mset.setInterpolator(new AccelerateDecelerateInterpolator());
        return mset;
    }
}
