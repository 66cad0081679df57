/*
 * All four callbacks are no-ops, so an instance reacts only to those its subclass overrides; a
 * cancelled animation still reaches onAnimationEnd after onAnimationCancel, as Animator does.
 */
package com.vellerel.landiclassplatform.animation;

import android.animation.Animator;

/**
 * Animator.AnimatorListener 的空实现，只重写需要的回调
 */
public abstract class SimpleAnimatorListener implements Animator.AnimatorListener {

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {

    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
