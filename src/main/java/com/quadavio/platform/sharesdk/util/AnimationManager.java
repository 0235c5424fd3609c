/*
 * Builds fresh view animation sets that fade and slide content in, or fade it out. Each call
 * returns a new AnimationSet with the given duration, an accelerate-decelerate curve and
 * fill-after, so the view keeps its end state.
 */
package com.quadavio.platform.sharesdk.util;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

public class AnimationManager {
    /**
     * Eagerly created single instance; the class keeps no state, so the instance only groups the
     * builders.
     */
    private static final AnimationManager s_Instance = new AnimationManager();
    public static synchronized AnimationManager getInstance() { return s_Instance; }

    /**
     * Fades from transparent to opaque while moving up from 100 pixels below its place to its
     * place; the set shares its interpolator with both children.
     */
    public AnimationSet getViewEnterAnimation(long duration) {
        AnimationSet newAnim = new AnimationSet(true);
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 100, 0);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        newAnim.addAnimation(alphaAnimation);
        newAnim.addAnimation(translateAnimation);
        newAnim.setDuration(duration);
        newAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        newAnim.setFillAfter(true);

        return newAnim;
    }

    /**
     * Fade-out only, with no translation, so it is not an exact reverse of the enter animation.
     */
    public AnimationSet getViewOutAnimation(long duration) {
        AnimationSet newAnim = new AnimationSet(true);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        newAnim.addAnimation(alphaAnimation);
        newAnim.setDuration(duration);
        newAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        newAnim.setFillAfter(true);

        return newAnim;
    }

    public AnimationSet getAlphaAnimation(long duration) {
        AnimationSet newAnim = new AnimationSet(true);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        newAnim.addAnimation(alphaAnimation);
        newAnim.setDuration(duration);
        newAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        newAnim.setFillAfter(true);

        return newAnim;
    }

    public AnimationSet getTranslateAnimation(long duration) {
        AnimationSet newAnim = new AnimationSet(true);
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 100, 0);
        newAnim.addAnimation(translateAnimation);
        newAnim.setDuration(duration);
        newAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        newAnim.setFillAfter(true);

        return newAnim;
    }
}
