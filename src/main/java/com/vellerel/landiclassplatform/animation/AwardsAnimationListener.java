/*
 * Chains tween animations: when the observed animation ends, a second animation is started on a
 * stored view. Only the (View, Animation) constructor sets that view; a listener built with the id
 * constructor does nothing on end, because mView stays null.
 */
package com.vellerel.landiclassplatform.animation;

import android.view.View;
import android.view.animation.Animation;

/**
 * 奖牌动画的listener
 */

public class AwardsAnimationListener implements Animation.AnimationListener {

    private View mView;
    private Animation mAnimation;
    private int mId;

    public AwardsAnimationListener(View view, Animation animation) {
        mView = view;
        mAnimation = animation;
    }

    public AwardsAnimationListener(int id) {
        mId = id;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (mView != null) {
            mView.startAnimation(mAnimation);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
