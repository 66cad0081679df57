package com.vellerel.landiclassplatform.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * 作业加载进度
 * <p>
 * Drives three pictures of the homework loading screen: the empty bar (background), the filled
 * bar, whose width follows the progress, and the running animation, which rides on the end of the
 * filled bar. setProgress takes 0 to 100 and moves there smoothly; going back (e.g. to 0 when a
 * page starts) jumps at once.
 */
public class HomeworkProgressView extends FrameLayout {

    private static final long ANIMATION_DURATION = 300;

    private ImageView ivProgressBg;
    private ImageView ivProgress;
    private ImageView ivGif;

    /**
     * Shown progress, 0 to 100; it trails the requested one while animating.
     */
    private float shownProgress;
    private ValueAnimator animator;

    private final int[] bgLocation = new int[2];
    private final int[] gifLocation = new int[2];

    public HomeworkProgressView(Context context) {
        super(context);
    }

    public HomeworkProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomeworkProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @param ivProgressBg 进度条背景
     * @param ivProgress   进度条
     * @param ivGif        跟随进度移动的动画
     */
    public void setView(ImageView ivProgressBg, ImageView ivProgress, ImageView ivGif) {
        this.ivProgressBg = ivProgressBg;
        this.ivProgress = ivProgress;
        this.ivGif = ivGif;
        applyProgress(shownProgress);
    }

    public void setProgress(int progress) {
        final float target = Math.max(0, Math.min(100, progress));
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (target <= shownProgress) {
            applyProgress(target);
            return;
        }
        animator = ValueAnimator.ofFloat(shownProgress, target);
        animator.setDuration(ANIMATION_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                applyProgress((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    private void applyProgress(float progress) {
        shownProgress = progress;
        if (ivProgressBg == null || ivProgress == null) {
            return;
        }
        int totalWidth = ivProgressBg.getWidth();
        if (totalWidth == 0) {
            // Not laid out yet: try again once it is.
            final float pending = progress;
            ivProgressBg.post(new Runnable() {
                @Override
                public void run() {
                    if (ivProgressBg.getWidth() > 0 && shownProgress == pending) {
                        applyProgress(pending);
                    }
                }
            });
            return;
        }
        int progressWidth = (int) (totalWidth * progress / 100f);
        // A width of 0 means "match constraints" in a ConstraintLayout, so an empty bar is kept 1 px
        // wide and hidden.
        ivProgress.setVisibility(progressWidth > 0 ? VISIBLE : INVISIBLE);
        ViewGroup.LayoutParams params = ivProgress.getLayoutParams();
        int width = Math.max(1, progressWidth);
        if (params != null && params.width != width) {
            params.width = width;
            ivProgress.setLayoutParams(params);
        }
        if (ivGif != null && ivGif.getWidth() > 0) {
            ivProgressBg.getLocationOnScreen(bgLocation);
            ivGif.getLocationOnScreen(gifLocation);
            float gifLeftWithoutTranslation = gifLocation[0] - ivGif.getTranslationX();
            float head = bgLocation[0] + progressWidth;
            ivGif.setTranslationX(head - ivGif.getWidth() / 2f - gifLeftWithoutTranslation);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        super.onDetachedFromWindow();
    }
}
