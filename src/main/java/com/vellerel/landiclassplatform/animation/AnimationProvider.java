/*
 * Supplies ready-made composite tween animations for moving, fading and scaling views, as a
 * singleton that builds them through AnimationFactory. Durations, blink timing, repeat count and
 * alpha range sit in instance fields shared by the builder methods. Most methods combine several
 * factory animations into an AnimationSet with fill-after on and per-child interpolators, so the
 * children run in parallel from time zero and the view stays at the final transform. Each call
 * builds new animation objects.
 */
package com.vellerel.landiclassplatform.animation;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;

import androidx.collection.ArrayMap;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public class AnimationProvider {

    /**
     * Durations in milliseconds, passed to factory overloads that assume TimeUnit.MILLISECONDS.
     */
    private long mUpTime = 1000;
    private long mHorizontal = 1000;
    private long mDownTime = 1000;
    /**
     * One fade pass from mFromAlpha to mToAlpha; with mRepeatCount 5 it runs 6 times, 6 × 200 =
     * 1200 ms, outlasting the 1000 ms moves it accompanies.
     */
    private long mAlphaBlinkTime = 200;
    private int mRepeatCount = 5;
    private float mFromAlpha = 0.5f;
    private float mToAlpha = 1;

    public Map<String, Animation> mAnimationMap = new ArrayMap<>();

    private Anim mFactory;

    private static class Singleton {
        private static final AnimationProvider INSTANCE = new AnimationProvider();
    }

    public static AnimationProvider getInstance() {
        return Singleton.INSTANCE;
    }

    private AnimationProvider() {
        mFactory = AnimationFactory.getInstance();
    }

    /**
     * Translates by absolute pixels: a positive distance moves the view down, a negative one up,
     * over mUpTime while it blinks.
     */
    public Animation getUpTranslate(int distance) {
        Animation translateAnimation = mFactory.createTranslateAnimation(0, 0, 0, distance, mUpTime);
        Animation alphaAnimation = mFactory.createAlphaAnimation(mFromAlpha, mToAlpha, mAlphaBlinkTime, mRepeatCount);
        final AnimationSet animationSet = mFactory.createAnimationSet();
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(alphaAnimation);
        return animationSet;
    }

    /**
     * X and Y motions are separate children so each gets its own interpolator: X slows down while
     * Y speeds up, giving a curved path; both last 1000 ms and finish together.
     */
    public Animation getHorizontal(float fromX, float toX, float fromY, float toY) {
        Animation translateAnimation = mFactory.createTranslateAnimation(fromX, toX, 0, 0, mHorizontal);
        translateAnimation.setInterpolator(new DecelerateInterpolator());

        Animation downTranslate = mFactory.createTranslateAnimation(0, 0, fromY, toY, mDownTime);
        downTranslate.setInterpolator(new AccelerateInterpolator());

        final AnimationSet animationSet = mFactory.createAnimationSet();
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(downTranslate);
        return animationSet;
    }

    /**
     * Grows from nothing to full size around the view centre (pivot 0.5 of its own width and
     * height) while it moves by distance and blinks, all starting together.
     */
    public Animation getOneToOneUpTranslate(int distance) {
        Animation scale = mFactory.createScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f, mUpTime);
        Animation translateAnimation = mFactory.createTranslateAnimation(0, 0, 0, distance, mUpTime);
        Animation alphaAnimation = mFactory.createAlphaAnimation(mFromAlpha, mToAlpha, mAlphaBlinkTime, mRepeatCount);
        final AnimationSet animationSet = mFactory.createAnimationSet();
        animationSet.addAnimation(scale);
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(alphaAnimation);
        return animationSet;
    }

    /**
     * Shrinks to 70% around the centre while the passed animation, added as a child of the new
     * set, runs alongside it.
     */
    public Animation getScaleDownAnimation(Animation animation) {
        Animation scale = mFactory.createScaleAnimation(1, 0.7f, 1, 0.7f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f, mUpTime);
        final AnimationSet animationSet = mFactory.createAnimationSet();
        animationSet.addAnimation(scale);
        animationSet.addAnimation(animation);
        return animationSet;
    }

    /**
     * Returned alone rather than in a set; fill-after keeps the view at toY, and the accelerate
     * interpolator makes it speed up toward toY.
     */
    public Animation getOneToOneDownTranslate(int fromY, int toY) {
        Animation translateAnimation = mFactory.createTranslateAnimation(0, 0, fromY, toY, mDownTime, true);
        translateAnimation.setInterpolator(new AccelerateInterpolator());
        return translateAnimation;
    }

    /**
     * 获得奖牌时 系统 里的 动画
     */
    public Animation getMedalSystemScaleDownAnimation() {
        // Shrinks to zero around the centre over 1000 ms and stays at zero by fill-after;
        // AnimationFactory.getInstance() is the same object held in mFactory.
        return AnimationFactory.getInstance().createScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f, 1000,
                TimeUnit.MILLISECONDS, true);
    }

    /**
     * Mirror of the scale-down: grows from zero to full size around the centre and keeps full
     * size.
     */
    public Animation getMedalSystemScaleUpAnimation() {
        return AnimationFactory.getInstance().createScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f, 1000,
                TimeUnit.MILLISECONDS, true);
    }

}
