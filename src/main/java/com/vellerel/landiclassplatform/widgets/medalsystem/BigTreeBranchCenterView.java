/*
 * The center branch of the medal tree: a ConstraintLayout that inflates its own layout and shows
 * one medal with its title, time, a star animation and a bear. setContentData fills the static
 * state. showSelectMedalStarAndBear drives the award sequence: it shows the bear and, only when
 * the shared MedalSystemStatusHelper flag says a medal was just earned, plays the medal animation,
 * clears the flag and starts the star frames. When the medal's scale-up ends, it calls
 * closeStarAnimation, so the stars run for the length of the two medal animations.
 */
package com.vellerel.landiclassplatform.widgets.medalsystem;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.animation.AnimationProvider;
import com.vellerel.landiclassplatform.animation.TweenAnimationListener;
import com.vellerel.landiclassplatform.tool.medalsystem.MedalSystemResourceHelper;
import com.vellerel.landiclassplatform.tool.medalsystem.MedalSystemStatusHelper;

/**
 * desc   : 获得过专属奖章的树枝区域
 */
public class BigTreeBranchCenterView extends ConstraintLayout implements ITreeBranchStar {
    private Context context;
    private View view;

    private ImageView ivStar; //大树枝上的星星
    private ImageView ivMedal; //大树枝上的专属勋章
    private TextView tvTime; //大树枝上专属勋章获取的时间
    private TextView tvTitle; //大树枝上专属勋章的展示文字
    private ImageView ivBear; //小黑熊
    private AnimationDrawable ivStarDrawable;

    private MedalSystemStatusHelper medalSystemStatusHelper;

    private MedalSystemResourceHelper.ResourceEntity resourceEntity;

    public BigTreeBranchCenterView(Context context) {
        super(context);
        init(context);
    }

    public BigTreeBranchCenterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        medalSystemStatusHelper = MedalSystemStatusHelper.getInstance();
        view = View.inflate(context, R.layout.layout_medal_system_big_tree_branch_center, this);
        ivStar = (ImageView) findViewById(R.id.iv_star);
        ivMedal = (ImageView) findViewById(R.id.iv_medal);
        tvTime = (TextView) findViewById(R.id.tv_time);
        tvTitle = (TextView) findViewById(R.id.tv_title);

        ivBear = (ImageView) findViewById(R.id.iv_bear);
        Glide.with(context).load(R.drawable.icon_medal_system_big_tree_left_bear).into(ivBear);
        // Gives the medal a starting image level of 2 until setContentData or the award animation
        // replaces it.
        ivMedal.setImageLevel(2);
    }

    @Override
    public void showBear(MedalSystemResourceHelper.ResourceEntity resourceEntity) {
        ivBear.setVisibility(VISIBLE);
    }

    /**
     * 显示勋章获取动画
     *
     * @param resourceEntity 勋章的资源信息Entity
     */
    @Override
    public void showMedalAnimation(MedalSystemResourceHelper.ResourceEntity resourceEntity) {
        final Animation scaleDownAnimation = AnimationProvider.getInstance().getMedalSystemScaleDownAnimation();
        final Animation scaleUpAnimation = AnimationProvider.getInstance().getMedalSystemScaleUpAnimation();

        // The dark level is set before the scale-down, so the medal shrinks dark and returns in
        // colour once the scale-down ends.
        ivMedal.setImageResource(resourceEntity.drawableResource);
        ivMedal.setImageLevel(resourceEntity.darkLevel); //先显示黑色的
        ivMedal.startAnimation(scaleDownAnimation);

        // The listeners chain the steps: when the scale-down ends it switches to lightLevel and
        // starts the scale-up, and when the scale-up ends it stops the stars.
        scaleDownAnimation.setAnimationListener(new TweenAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                ivMedal.setImageLevel(resourceEntity.lightLevel); //显示彩色的
                ivMedal.startAnimation(scaleUpAnimation); //执行放大动画
            }
        });

        scaleUpAnimation.setAnimationListener(new TweenAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                //勋章获取动画执行完毕，关闭星星动画
                closeStarAnimation();
            }
        });
    }

    @Override
    public void closeStarAnimation() {
        //关闭星星动画
        if (ivStarDrawable != null) {
            // The drawable is null until showStarAnimation has run; clearing the image also
            // removes the last frame from the view.
            ivStarDrawable.stop();
            ivStar.setImageDrawable(null);
        }
    }

    /**
     * 显示星星动画
     */
    @Override
    public void showStarAnimation() {
        //显示星星动画开始
        ivStar.setImageResource(R.drawable.ani_medal_system_big_tree_branch_star);
        // The resource must inflate to an AnimationDrawable, otherwise this cast throws
        // ClassCastException.
        ivStarDrawable = (AnimationDrawable) ivStar.getDrawable();
        ivStarDrawable.start();

    }

    @Override
    public void showSelectMedalStarAndBear(MedalSystemResourceHelper.ResourceEntity resourceEntity) {
        this.resourceEntity = resourceEntity;
        showBear(resourceEntity);
        if (medalSystemStatusHelper.isHasGetMedal()) {
            showMedalAnimation(resourceEntity);
            // The flag lives in a shared singleton, so clearing it at once keeps the award
            // animation from replaying on a later call or in another branch view that reads the
            // same flag.
            medalSystemStatusHelper.setHasGetMedal(false);
            showStarAnimation();
        }
    }

    /**
     * 设置勋章的展示数据
     *
     * @param title          勋章的标题
     * @param lightTitle     勋章的高亮标题
     * @param time           勋章获得的时间
     * @param resourceEntity 勋章的资源显示实体类
     * @param isLight        勋章是否已获得
     */
    @Override
    public void setContentData(String title, String lightTitle, String time, MedalSystemResourceHelper.ResourceEntity resourceEntity, boolean isLight) {
        tvTitle.setText(isLight ? lightTitle : title);
        // A null or empty time shows 未获得 in red; otherwise 获得 is appended to the time and the text
        // turns white.
        if (TextUtils.isEmpty(time)) {
            tvTime.setText("未获得");
            tvTime.setTextColor(ContextCompat.getColor(context, R.color.color_medal_system_medal_tree_red));
        } else {
            tvTime.setText(String.format("%s获得",time));
            tvTime.setTextColor(ContextCompat.getColor(context, R.color.color_medal_system_medal_tree_white));
        }
        ivMedal.setImageResource(resourceEntity.drawableResource);
        ivMedal.setImageLevel(isLight ? resourceEntity.lightLevel : resourceEntity.darkLevel);
    }
}
