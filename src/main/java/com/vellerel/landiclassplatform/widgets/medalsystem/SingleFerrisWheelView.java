/*
 * Shows one medal slot: a medal image, a second image and a looping glow frame animation layered
 * in one FrameLayout. The medal drawable comes from the drawableResource attribute in the app
 * namespace, or the normal medal icon when the attribute is absent, and can later be replaced with
 * a new resource and level. The glow animation is started once in init; the start and stop methods
 * only toggle the glow view's visibility and never restart or stop the AnimationDrawable.
 */
package com.vellerel.landiclassplatform.widgets.medalsystem;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vellerel.landiclassplatform.R;

/**
 * 单个摩天轮,可以直接改图片资源达到动画的效果
 */
public class SingleFerrisWheelView extends FrameLayout {
    private static final String NAMESPACE = "http://schemas.android.com/apk/res-auto";
    private int imageDrawableResource;
    //奖杯图片
    private ImageView ivMedal;
    //摩天轮
    private ImageView ivAnimation;
    private View view;
    //炫光背景
    private ImageView ivCircleAnimation;
    //炫光动画
    private AnimationDrawable animationDrawable;

    /**
     * This constructor leaves imageDrawableResource at 0, so init sets the medal image from
     * resource id 0 rather than the default medal icon.
     */
    public SingleFerrisWheelView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public SingleFerrisWheelView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        if (attrs != null) {
            imageDrawableResource = attrs.getAttributeResourceValue(NAMESPACE,
                    "drawableResource", R.drawable.icon_medal_system_medal_normal);
        }

        init(context);
    }


    private void init(Context context) {
        view = inflate(context, R.layout.layout_medal_single_ferris_wheel, this);
        ivMedal = view.findViewById(R.id.iv_medal);
        ivMedal.setImageResource(imageDrawableResource);
        ivAnimation = view.findViewById(R.id.iv_animation);
        ivCircleAnimation = view.findViewById(R.id.iv_circle_animation);
        setCircleAnimation();
    }

    /**
     * 设置炫光动画
     */
    private void setCircleAnimation() {
        ivCircleAnimation.setImageResource(R.drawable.ani_medal_system_medal_circle);
        // The cast needs ani_medal_system_medal_circle to be an animation-list, and start() runs
        // here during construction.
        animationDrawable = (AnimationDrawable) ivCircleAnimation.getDrawable();
        animationDrawable.start();
    }

    /**
     * The level is applied after the resource so it acts on the new drawable, picking an entry
     * when id refers to a level-list drawable.
     */
    public void setImageResourceAndLevel(int id, int level) {
        ivMedal.setImageResource(id);
        ivMedal.setImageLevel(level);
    }

    //开始光圈动画
    public void startCircleAnimation() {
        ivCircleAnimation.setVisibility(VISIBLE);
    }

    //结束光圈动画
    public void stopCircleAnimation() {
        ivCircleAnimation.setVisibility(GONE);
    }
}
