package com.vellerel.landiclassplatform.animation;

import android.view.animation.Animation;
import android.view.animation.AnimationSet;

import java.util.concurrent.TimeUnit;

/**
 * Animation Operation Interface
 */
public interface Anim {

    /**
     * Create animation for TranslateAnimation
     *
     * @param fromXDelta
     * @param toXDelta
     * @param fromYDelta
     * @param toYDelta
     * @param duration   in the given unit
     * @param fillAfter
     * @param unit
     * @return Animation
     */
    Animation createTranslateAnimation(float fromXDelta, float toXDelta, float fromYDelta, float toYDelta, long duration,
                                              boolean fillAfter, TimeUnit unit);

    /**
     * Create animation for TranslateAnimation
     *
     * @param fromXDelta
     * @param toXDelta
     * @param fromYDelta
     * @param toYDelta
     * @param duration   unit TimeUnit.MILLISECONDS
     * @param fillAfter
     * @return Animation
     */
    Animation createTranslateAnimation(float fromXDelta, float toXDelta, float fromYDelta, float toYDelta, long duration,
                                              boolean fillAfter);

    /**
     * Create animation for TranslateAnimation
     *
     * @param fromXDelta
     * @param toXDelta
     * @param fromYDelta
     * @param toYDelta
     * @param duration   unit TimeUnit.MILLISECONDS
     * @return Animation
     */
    Animation createTranslateAnimation(float fromXDelta, float toXDelta, float fromYDelta, float toYDelta, long duration);

    /**
     * Create animation for AlphaAnimation
     *
     * @param fromAlpha
     * @param toAlpha
     * @param duration
     * @param unit
     * @param repeatCount
     * @param fillAfter
     */
    Animation createAlphaAnimation(float fromAlpha, float toAlpha, long duration, TimeUnit unit, int repeatCount, boolean fillAfter);

    /**
     * Create animation for AlphaAnimation
     *
     * @param fromAlpha
     * @param toAlpha
     * @param duration
     * @param repeatCount
     */
    Animation createAlphaAnimation(float fromAlpha, float toAlpha, long duration, int repeatCount);

    /**
     * Create animation for ScaleAnimation
     *
     * @param fromX
     * @param toX
     * @param fromY
     * @param toY
     * @param pivotXType
     * @param pivotXValue
     * @param pivotYType
     * @param pivotYValue
     * @param duration
     * @param unit
     * @param fillAfter
     */
    Animation createScaleAnimation(float fromX, float toX, float fromY, float toY, int pivotXType, float pivotXValue, int pivotYType, float pivotYValue, long duration, TimeUnit unit, boolean fillAfter);

    /**
     * Create animation for ScaleAnimation
     *
     * @param fromX
     * @param toX
     * @param fromY
     * @param toY
     * @param pivotXType
     * @param pivotXValue
     * @param pivotYType
     * @param pivotYValue
     * @param duration
     */
    Animation createScaleAnimation(float fromX, float toX, float fromY, float toY, int pivotXType, float pivotXValue, int pivotYType, float pivotYValue, long duration);

    /**
     * Create animation for AnimationSet
     *
     * @param shareInterpolator
     * @param fillAfter
     */
    AnimationSet createAnimationSet(boolean shareInterpolator, boolean fillAfter);

    /**
     * Create animation for AnimationSet
     */
    AnimationSet createAnimationSet();

}
