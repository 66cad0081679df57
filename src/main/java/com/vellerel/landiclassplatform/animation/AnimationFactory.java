/*
 * Builds Android view tween animations (translate, alpha, scale) and animation sets, handed out as
 * a lazily created process-wide singleton behind the Anim interface. Each shorter overload fills
 * in defaults and delegates to the fullest overload of the same kind, which constructs the
 * animation, converts the duration to milliseconds through TimeUnit and sets fill-after. The
 * factory keeps no state, so every call returns a new, independent animation object.
 */
package com.vellerel.landiclassplatform.animation;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import java.util.concurrent.TimeUnit;

/**
 * 动画factory，里面的参数都支持外部设置
 */

public class AnimationFactory implements Anim {

    /**
     * Holder class: INSTANCE is created when Singleton is first touched, on the first getInstance
     * call, and Java class initialization guarantees that happens once even across threads.
     */
    private static class Singleton {
        private static final Anim INSTANCE = new AnimationFactory();
    }

    /**
     * Private, so instances come only from the holder.
     */
    private AnimationFactory() {
    }

    public static Anim getInstance() {
        return Singleton.INSTANCE;
    }

    @Override
    public Animation createTranslateAnimation(float fromXDelta, float toXDelta, float fromYDelta, float toYDelta, long duration, boolean fillAfter, TimeUnit unit) {
        TranslateAnimation translateAnimation = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);
        translateAnimation.setFillAfter(fillAfter);
        // setDuration takes milliseconds, so the caller's unit is converted; for example duration
        // 2 with TimeUnit.SECONDS becomes 2000 ms.
        translateAnimation.setDuration(unit.toMillis(duration));
        return translateAnimation;
    }

    @Override
    public Animation createTranslateAnimation(float fromXDelta, float toXDelta, float fromYDelta, float toYDelta, long duration, boolean fillAfter) {
        return createTranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta, duration, fillAfter, TimeUnit.MILLISECONDS);
    }

    @Override
    public Animation createTranslateAnimation(float fromXDelta, float toXDelta, float fromYDelta, float toYDelta, long duration) {
        // Defaults fillAfter to false, so the view returns to its untranslated position when the
        // animation ends.
        return createTranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta, duration, false);
    }

    @Override
    public Animation createAlphaAnimation(float fromAlpha, float toAlpha, long duration, TimeUnit unit, int repeatCount, boolean fillAfter) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(fromAlpha, toAlpha);
        alphaAnimation.setDuration(unit.toMillis(duration));
        // The repeat count is extra runs after the first; Animation.INFINITE (-1) repeats forever.
        alphaAnimation.setRepeatCount(repeatCount);
        alphaAnimation.setFillAfter(fillAfter);
        return alphaAnimation;
    }

    @Override
    public Animation createAlphaAnimation(float fromAlpha, float toAlpha, long duration, int repeatCount) {
        // Milliseconds and no fill-after; with repeatCount 5 the fade plays six times in total.
        return createAlphaAnimation(fromAlpha, toAlpha, duration, TimeUnit.MILLISECONDS, repeatCount, false);
    }

    @Override
    public Animation createScaleAnimation(float fromX, float toX, float fromY, float toY, int pivotXType, float pivotXValue, int pivotYType, float pivotYValue, long duration, TimeUnit unit, boolean fillAfter) {
        ScaleAnimation scaleAnimation = new ScaleAnimation(fromX, toX,
                fromY, toY,
                pivotXType, pivotXValue, pivotYType, pivotYValue);
        scaleAnimation.setDuration(unit.toMillis(duration));
        scaleAnimation.setFillAfter(fillAfter);
        return scaleAnimation;
    }

    @Override
    public Animation createScaleAnimation(float fromX, float toX, float fromY, float toY, int pivotXType, float pivotXValue, int pivotYType, float pivotYValue, long duration) {
        return createScaleAnimation(fromX, toX, fromY, toY, pivotXType, pivotXValue, pivotYType, pivotYValue, duration, TimeUnit.MILLISECONDS, false);
    }

    @Override
    public AnimationSet createAnimationSet(boolean shareInterpolator, boolean fillAfter) {
        AnimationSet animationSet = new AnimationSet(shareInterpolator);
        animationSet.setFillAfter(fillAfter);
        return animationSet;
    }

    @Override
    public AnimationSet createAnimationSet() {
        // Unlike the other short overloads this one defaults fillAfter to true, and
        // shareInterpolator false lets each child keep its own interpolator.
        return createAnimationSet(false, true);
    }

}
