/*
 * Runs the medal-reward sequence on caller-supplied views: an optional treasure chest opening, a
 * medal card reveal with a spinning shine and sound, then a closing shrink and a star flying to a
 * target view. Each stage starts the next from an animation end callback, so stages run strictly
 * in order. The acquire button reports its tap through the listener, and startAcquireAnimation
 * runs the closing part. setView must be called before startAnimation, and the target view and
 * finish listener before the flight step. The current data, the shine AnimatorSet and the frame
 * helper live in fields used across stages.
 */
package com.vellerel.landiclassplatform.animation.medalsystem;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.animation.AnimationFactory;
import com.vellerel.landiclassplatform.animation.TweenAnimationListener;
import com.vellerel.landiclassplatform.entity.MedalsToBePicked;
import com.vellerel.landiclassplatform.tool.FrameAnimationDrawableHelper;
import com.vellerel.landiclassplatform.tool.medalsystem.MedalSystemResourceHelper;
import com.vellerel.landiclassplatform.tool.music.VoicePlayerHandler;
import com.vellerel.landiclassplatform.tool.music.VoicePlayerUtil;
import com.vellerel.landiclassplatform.utils.log.LogUtil;
import com.vellerel.landiclassplatform.widgets.medalsystem.MedalSystemAcquireView;

import java.util.concurrent.TimeUnit;

public class TreasureChestAnimationHelper implements View.OnClickListener {

    private static final String TAG = "TreasureChestAnimationHelper";

    /**
     * Milliseconds, used for the acquire button pop-in and the medal card shrink.
     */
    private static final int ANIMATION_DURATION = 500;

    private Context context;
    private ImageView ivTreasureChest;
    private MedalSystemAcquireView medalSystemAcquireView;
    private ImageView ivShine;
    private TextView tvAcquireNow;
    private ConstraintLayout clMedalRoot;
    /**
     * Star image shown in place of the medal card once the card has shrunk, then flown to the
     * target view.
     */
    private ImageView ivMedalSystemMedalOverStar;
    // 最终动画结束的目标view
    private ImageView ivMedalSystemHomeTreasureHouse;

    private MedalsToBePicked.DataBean data;

    private FrameAnimationDrawableHelper frameAnimationOpenHelper;

    private final MedalSystemResourceHelper helper;

    private Animation ivShineAnimation;

    /**
     * Kept so startAcquireAnimation can cancel the endlessly repeating shine; null until the
     * runnable posted in startShineAnimation has run.
     */
    private AnimatorSet shineAnimatorSet;

    private TreasureChestFinalAnimationFinishListener treasureChestFinalAnimationFinishListener;

    public TreasureChestAnimationHelper(Context context) {
        this.context = context;
        helper = MedalSystemResourceHelper.getInstance();
    }

    /**
     * Must run before startAnimation: it caches the acquire button and medal root from inside
     * medalSystemAcquireView and registers this object as the button's click listener; if
     * tv_acquire_now is absent, setOnClickListener throws NullPointerException.
     */
    public void setView(ImageView ivTreasureChest, MedalSystemAcquireView medalSystemAcquireView, ImageView ivMedalSystemMedalOverStar, ImageView ivShine) {
        this.ivTreasureChest = ivTreasureChest;
        this.medalSystemAcquireView = medalSystemAcquireView;
        this.ivShine = ivShine;
        tvAcquireNow = (TextView) this.medalSystemAcquireView.findViewById(R.id.tv_acquire_now);
        tvAcquireNow.setOnClickListener(this);
        clMedalRoot = (ConstraintLayout) this.medalSystemAcquireView.findViewById(R.id.cl_medal_root);
        this.ivMedalSystemMedalOverStar = ivMedalSystemMedalOverStar;
    }

    /**
     * Stores data for playMusic later; a first medal goes through the closed-chest tap, any other
     * skips straight to the medal reveal. Null data throws on the is_first_medal read.
     */
    public void startAnimation(MedalsToBePicked.DataBean data) {
        this.data = data;
        if (this.data.is_first_medal) {
            // 首次获得勋章
            startNotOpenAnimation();
        } else {
            // 勋章带开启动画 跳过宝箱未打开状态
            startMedalAcquireScaleUpAnimation();
        }
    }

    /**
     * 宝箱未打开状态
     */
    private void startNotOpenAnimation() {
        // The cast requires the resource to be an AnimationDrawable; it plays the idle chest until
        // tapped.
        AnimationDrawable notOpenAnimationDrawable = (AnimationDrawable) ContextCompat.getDrawable(context, R.drawable.ani_medal_system_treasure_chest_not_open);
        ivTreasureChest.setImageDrawable(notOpenAnimationDrawable);
        notOpenAnimationDrawable.start();
        ivTreasureChest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is removed first so repeated taps cannot start the opening more
                // than once.
                ivTreasureChest.setOnClickListener(null);
                startOpenAnimation();
            }
        });
    }

    /**
     * 开启动画
     */
    private void startOpenAnimation() {
        AnimationDrawable openAnimationDrawable = (AnimationDrawable) ContextCompat.getDrawable(context, R.drawable.ani_medal_system_treasure_chest_open);
        // When the opening frames report finish, the helper is stopped and the chest shrink
        // begins; the helper itself is set as the chest drawable so its frames show.
        frameAnimationOpenHelper = new FrameAnimationDrawableHelper(openAnimationDrawable, 1) {
            @Override
            public void onAnimationFinish() {
                frameAnimationOpenHelper.stop();
                startScaleDownAnimation();
            }
        };
        frameAnimationOpenHelper.setPercent(0.9f);
        ivTreasureChest.setImageDrawable(frameAnimationOpenHelper);
        frameAnimationOpenHelper.start();
    }

    /**
     * 启动缩小动画
     */
    private void startScaleDownAnimation() {
        // Shrinks the chest to 20% around its centre in 200 ms and holds that size; the medal card
        // then grows from the same 20%, so the two read as one motion.
        Animation scaleDownAnimation = AnimationFactory.getInstance().createScaleAnimation(1, 0.2f, 1, 0.2f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                200,
                TimeUnit.MILLISECONDS,
                true);
        ivTreasureChest.startAnimation(scaleDownAnimation);
        // Attaching the listener after startAnimation still works because the tween only begins on
        // the next drawn frame.
        scaleDownAnimation.setAnimationListener(new TweenAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                startMedalAcquireScaleUpAnimation();
            }
        });
    }

    /**
     * 勋章显示扩放动画 同时开始播放声音
     */
    private void startMedalAcquireScaleUpAnimation() {
        // Made visible before its animation starts, since a tween on a hidden view is not drawn.
        medalSystemAcquireView.setVisibility(View.VISIBLE);
        // Scales up from 20% to full size around the centre in 200 ms and holds full size.
        Animation scaleDownAnimation = AnimationFactory.getInstance().createScaleAnimation(0.2f, 1, 0.2f, 1,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                200,
                TimeUnit.MILLISECONDS,
                true);
        medalSystemAcquireView.startAnimation(scaleDownAnimation);
        scaleDownAnimation.setAnimationListener(new TweenAnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                super.onAnimationStart(animation);
                LogUtil.i(TAG, "onAnimationStart:" + "scaleAnimation");
                // These effects fire at the tween start: the shine appears and spins, the chest
                // image is cleared so only the medal shows, and the medal sound plays.
                ivShine.setVisibility(View.VISIBLE);
                startShineAnimation();
                ivTreasureChest.setImageDrawable(null);
                playMusic();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                startMedalSystemAcquireNowAnimation();
            }
        });
    }

    private void playMusic() {
        // Sound is looked up by data.medal_style; a style with no entry, or an entry whose
        // musicResource is -1, plays nothing.
        MedalSystemResourceHelper.ResourceEntity resourceEntity = helper.getDataMap().get(data.medal_style);
        if (resourceEntity == null) {
            return;
        }
        int medalSound = resourceEntity.musicResource;
        if (medalSound == -1) {
            return;
        }
        VoicePlayerUtil.getInstance().play(medalSound, new VoicePlayerHandler() {
            @Override
            public boolean onError(int what, String msg) {
                LogUtil.e(TAG, "className:TreasureChestAnimationHelper methodName:onError\t"
                        + "what" + ":" + what + "\t"
                        + "msg" + ":" + msg);
                // Logs the player error, then returns the base handler's result.
                return super.onError(what, msg);
            }
        });
    }

    /**
     * 启动奖牌上的光环动画
     */
    private void startShineAnimation() {
        // Posted to the view's queue, so the animators start after the current callback returns
        // and shineAnimatorSet stays null until then.
        ivShine.post(new Runnable() {
            @Override
            public void run() {
                ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(ivShine, View.ALPHA, 0.5f, 1);
                // -1 repeats forever; with REVERSE the alpha goes 0.5 to 1 and back every 6 s,
                // while the rotation, without REVERSE, restarts at 0 after each 3 s turn.
                alphaAnimator.setRepeatCount(-1);
                alphaAnimator.setRepeatMode(ObjectAnimator.REVERSE);

                ObjectAnimator rotationAnimator = ObjectAnimator.ofFloat(ivShine, View.ROTATION, 0, 360);
                rotationAnimator.setRepeatCount(-1);

                AnimatorSet animatorSet = new AnimatorSet();
                shineAnimatorSet = animatorSet;
                animatorSet.setDuration(3000);
                // Linear timing keeps the spin at a steady 120 degrees per second (360 over 3000
                // ms).
                animatorSet.setInterpolator(new LinearInterpolator());
                animatorSet.playTogether(alphaAnimator, rotationAnimator);

                animatorSet.start();
            }
        });
    }

    /**
     * Medal System Acquire Now Animation
     */
    private void startMedalSystemAcquireNowAnimation() {
        Animation animation = AnimationFactory.getInstance().createScaleAnimation(0, 1, 0, 1,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                ANIMATION_DURATION,
                TimeUnit.MILLISECONDS,
                true);
        // Made visible before the pop-in so the grow from zero to full size over 500 ms is drawn;
        // fill-after keeps it at full size.
        tvAcquireNow.setVisibility(View.VISIBLE);
        tvAcquireNow.startAnimation(animation);
    }

    @Override
    public void onClick(View v) {
        // Only the acquire button is handled; it forwards to the listener if one is set and does
        // not start the closing animation itself.
        switch (v.getId()) {
            case R.id.tv_acquire_now:
                if (treasureChestFinalAnimationFinishListener != null) {
                    treasureChestFinalAnimationFinishListener.acquireClick();
                }
                break;
        }
    }

    /**
     * Callbacks to the owner: acquireClick on the button tap, onFinish after the star reaches the
     * target.
     */
    public interface TreasureChestFinalAnimationFinishListener {
        void acquireClick();

        void onFinish();
    }

    /**
     * Closing stage: the shine is cleared as a tween and its animator set cancelled and dropped so
     * it stops running while hidden, then the medal card shrinks.
     */
    public void startAcquireAnimation() {
        ivShine.clearAnimation();
        if (shineAnimatorSet != null) {
            shineAnimatorSet.cancel();
            shineAnimatorSet = null;
        }
        ivShine.setVisibility(View.GONE);
        startMedalAcquireScaleDownAnimation();
    }

    private void startMedalAcquireScaleDownAnimation() {
        // Shrinks the medal card to nothing in 500 ms without fill-after, so it would snap back to
        // full size on end; hiding clMedalRoot in onAnimationEnd covers that snap.
        Animation animation = AnimationFactory.getInstance().createScaleAnimation(1, 0, 1, 0,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                ANIMATION_DURATION,
                TimeUnit.MILLISECONDS,
                false);
        medalSystemAcquireView.startAnimation(animation);
        animation.setAnimationListener(new TweenAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                clMedalRoot.setVisibility(View.INVISIBLE);
                ivMedalSystemMedalOverStar.setVisibility(View.VISIBLE);
                startMoveOverStarAnimation();
            }
        });
    }

    /**
     * 启动圆形 星星 飞逝动画
     */
    private void startMoveOverStarAnimation() {
        // Without a target set through setFinalTargetView the sequence stops here: the star stays
        // visible and onFinish is never called.
        if (ivMedalSystemHomeTreasureHouse == null) {
            return;
        }
        // Posted so sizes and screen positions are read after the views have been laid out.
        ivMedalSystemHomeTreasureHouse.post(new Runnable() {
            @Override
            public void run() {
                // 最终目标控件的 x y w h
                int[] targetXY = new int[2];
                ivMedalSystemHomeTreasureHouse.getLocationOnScreen(targetXY);
                int targetX = targetXY[0];
                int targetW = ivMedalSystemHomeTreasureHouse.getWidth();
                int targetY = targetXY[1];
                int targetH = ivMedalSystemHomeTreasureHouse.getHeight();
                // 起始控件的 坐标
                int[] starXY = new int[2];
                ivMedalSystemMedalOverStar.getLocationOnScreen(starXY);
                int starLeft = starXY[0];
                int starTop = starXY[1];
                // 起始控件的 w h
                int starW = ivMedalSystemMedalOverStar.getWidth();
                int starH = ivMedalSystemMedalOverStar.getHeight();

                LogUtil.i(TAG, "className:TreasureChestAnimationHelper methodName:startMoveOverStarAnimation\t"
                        + "starLeft" + ":" + starLeft + "\t"
                        + "starWidth" + ":" + starW + "\t"
                        + "starTop" + ":" + starTop + "\t"
                        + "starHeight" + ":" + starH);
                // 起始点的X，Y坐标
                int startX = starLeft + (starW / 2);
                // 目标的x，y坐标
                int endX = targetX + (targetW / 2);
                // Both points are view centres in screen coordinates, with odd sizes truncated: a
                // 100×100 star at (200, 800) has centre (250, 850), a 60×60 target at (40, 40) has
                // centre (70, 70), so the star is translated by (-180, -780).
                int startY = starTop + (starH / 2);
                int endY = targetY + (targetH / 2);

                LogUtil.i(TAG, "className:TreasureChestAnimationHelper methodName:startMoveOverStarAnimation\t"
                        + "startX" + ":" + startX + "\t"
                        + "endX" + ":" + endX + "\t"
                        + "startY" + ":" + startY + "\t"
                        + "endY" + ":" + endY);
                // 终点坐标减去初始点坐标
                Animation animation = AnimationFactory.getInstance().createTranslateAnimation(0, endX - startX,
                        0, endY - startY,
                        500,
                        true,
                        TimeUnit.MILLISECONDS);
                // Moves the star over 500 ms and holds it at the target by fill-after until it is
                // hidden on end.
                ivMedalSystemMedalOverStar.startAnimation(animation);
                animation.setAnimationListener(new TweenAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        ivMedalSystemMedalOverStar.setVisibility(View.GONE);
                        // The voice player is stopped only when a finish listener exists; without
                        // one the star hides but the sound keeps playing.
                        if (treasureChestFinalAnimationFinishListener != null) {
                            treasureChestFinalAnimationFinishListener.onFinish();
                            VoicePlayerUtil.getInstance().stop();
                        }
                    }
                });
            }
        });
    }

    /**
     * Target for the star flight; needed before startAcquireAnimation reaches the flight step.
     */
    public void setFinalTargetView(ImageView ivMedalSystemHomeTreasureHouse) {
        this.ivMedalSystemHomeTreasureHouse = ivMedalSystemHomeTreasureHouse;
    }

    public void setTreasureChestFinalAnimationFinishListener(TreasureChestFinalAnimationFinishListener treasureChestFinalAnimationFinishListener) {
        this.treasureChestFinalAnimationFinishListener = treasureChestFinalAnimationFinishListener;
    }
}
