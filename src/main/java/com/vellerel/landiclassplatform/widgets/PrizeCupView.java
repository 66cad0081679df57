/*
 * A view showing the prize cup image as its background. Calling prize() makes it visible at its
 * current spot, waits 2 s, then over 1 s shrinks it to 20% around its centre while moving it by
 * the gap between the two points, and hides it at the end.
 */
package com.vellerel.landiclassplatform.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import androidx.annotation.Nullable;

import com.vellerel.landiclassplatform.R;

public class PrizeCupView extends View {

    public PrizeCupView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.drawable.img_prize_cup);
    }

    public void prize(Point source, Point target) {
        moveAnimation(source, target);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    class CaiDai {
        float x;
        float y;
        Bitmap bitmap;
        Path path;
    }

    private void moveAnimation(Point source, Point target) {
        setVisibility(VISIBLE);
        // ABSOLUTE deltas: with source (100,200) and target (400,50), the view moves 300 px right
        // and 150 px up.
        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, target.x - source.x,
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, target.y - source.y);

        // Pivots at the view's centre, so the cup shrinks towards its middle as it moves.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 0.2f, 1f, 0.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        // True makes both child animations share the set's interpolator; the 1000 ms duration set
        // below applies to both.
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(translateAnimation);
        animationSet.setDuration(1000);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // INVISIBLE keeps the view's layout space; the animation is not kept, so a later
                // prize() starts again from the laid-out position.
                setVisibility(INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // For the 2000 ms before the animation starts, the cup stays visible at its original
        // place.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                startAnimation(animationSet);
            }
        }, 2000);
    }

}
