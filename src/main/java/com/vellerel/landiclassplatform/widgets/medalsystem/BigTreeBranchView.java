/*
 * One side branch of the medal tree, built for either the left or the right position. The same
 * inflated layout holds a medal, a star and a bear for both sides, and the isRight flag decides
 * which set is visible and used. Construction stores the side before init, because init's
 * resetLayout and setRight read it to mirror the text margins and pick the branch image level.
 * setContentData fills the title, the time and this side's medal. showSelectMedalStarAndBear shows
 * this side's bear and, when the shared MedalSystemStatusHelper flag is set, runs the medal
 * animation, clears the flag and starts the stars; the end of the medal's scale-up stops them
 * again.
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
import com.vellerel.landiclassplatform.utils.ConvertUtils;

/**
 * desc   : 勋章大树上左右两个树枝View
 */
public class BigTreeBranchView extends ConstraintLayout implements ITreeBranchStar {
    private static final String TAG = "BigTreeBranchView";

    private Context context;
    private View view;

    private ImageView ivBranch; //大树枝的背景
    private ImageView ivLeftBear; //大树枝上的左侧小黑熊
    private ImageView ivRightBear; //大树枝上的右侧小黑熊
    private ImageView ivStarLeft; //大树枝上左侧的星星
    private ImageView ivStarRight; //大树枝上右侧的星星
    private ImageView ivMedalLeft; //大树枝上左侧的专属勋章
    private ImageView ivMedalRight; //大树枝上右侧的专属勋章
    private TextView tvTitle; //大树枝上专属勋章的展示文字
    private TextView tvTime; //大树枝上专属勋章获取的时间

    private AnimationDrawable ivStarLeftAnimationDrawable;
    private AnimationDrawable ivStarRightAnimationDrawable;

    private MedalSystemStatusHelper medalSystemStatusHelper;
    /**
     * The side of the tree this branch sits on; methods that act on one side read it when they are
     * called.
     */
    private boolean isRight;

    public BigTreeBranchView(Context context, boolean isRight) {
        super(context);
        // Must be assigned before init, which reads it through resetLayout and setRight.
        this.isRight = isRight;
        init(context);
    }

    public BigTreeBranchView(Context context, AttributeSet attrs, boolean isRight) {
        super(context, attrs);
        this.isRight = isRight;
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        medalSystemStatusHelper = MedalSystemStatusHelper.getInstance();
        view = View.inflate(context, R.layout.layout_medal_system_big_tree_branch, this);
        ivLeftBear = (ImageView) view.findViewById(R.id.iv_left_bear);
        ivRightBear = (ImageView) view.findViewById(R.id.iv_right_bear);
        Glide.with(context).load(R.drawable.icon_medal_system_big_tree_left_bear).into(ivLeftBear);
        Glide.with(context).load(R.drawable.icon_medal_system_big_tree_right_bear).into(ivRightBear);

        ivMedalLeft = (ImageView) view.findViewById(R.id.iv_medal_left);
        ivMedalRight = (ImageView) view.findViewById(R.id.iv_medal_right);

        ivBranch = (ImageView) view.findViewById(R.id.iv_branch);

        ivStarLeft = (ImageView) view.findViewById(R.id.iv_star_left);
        ivStarRight = (ImageView) view.findViewById(R.id.iv_star_right);

        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvTime = (TextView) view.findViewById(R.id.tv_time);
        // Margins are set only here, so a later setRight call changes visibility and the branch
        // image but keeps the text margins of the side chosen at construction.
        resetLayout();
        setRight(isRight);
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
        if (TextUtils.isEmpty(time)) {
            tvTime.setText("未获得");
            tvTime.setTextColor(ContextCompat.getColor(context, R.color.color_medal_system_medal_tree_red));
        } else {
            tvTime.setText(String.format("%s获得",time));
            tvTime.setTextColor(ContextCompat.getColor(context, R.color.color_medal_system_medal_tree_white));
        }
        // Only the medal on the current side gets the resource and level; the hidden medal keeps
        // whatever it had.
        if (isRight) {
            ivMedalRight.setImageResource(resourceEntity.drawableResource);
            ivMedalRight.setImageLevel(isLight ? resourceEntity.lightLevel : resourceEntity.darkLevel);
        } else {
            ivMedalLeft.setImageResource(resourceEntity.drawableResource);
            ivMedalLeft.setImageLevel(isLight ? resourceEntity.lightLevel : resourceEntity.darkLevel);
        }
    }

    /***
     * 根据左右位置重置文字区域的边距
     */
    private void resetLayout() {
        LayoutParams titleParams = (LayoutParams) tvTitle.getLayoutParams();
        LayoutParams timeParams = (LayoutParams) tvTime.getLayoutParams();
        // Margins mirror by side, each value passed through ConvertUtils.dp2px: a right branch
        // gets 26dp on the left and 8dp on the right, and a left branch the reverse.
        titleParams.leftMargin = isRight ? ConvertUtils.dp2px(26.0F) : ConvertUtils.dp2px(8.0F);
        titleParams.rightMargin = isRight ? ConvertUtils.dp2px(8.0F) : ConvertUtils.dp2px(26.0F);
        timeParams.leftMargin = isRight ? ConvertUtils.dp2px(26.0F) : ConvertUtils.dp2px(8.0F);
        timeParams.rightMargin = isRight ? ConvertUtils.dp2px(8.0F) : ConvertUtils.dp2px(26.0F);
        // The changed params are set back, and setLayoutParams requests a new layout with the new
        // margins.
        tvTitle.setLayoutParams(titleParams);
        tvTime.setLayoutParams(timeParams);
    }

    public void setRight(boolean isRight) {
        this.isRight = isRight;
        // Stars and medals of the other side become GONE; the bears are not touched here.
        ivStarLeft.setVisibility(isRight ? GONE : VISIBLE);
        ivMedalLeft.setVisibility(isRight ? GONE : VISIBLE);
        ivMedalRight.setVisibility(isRight ? VISIBLE : GONE);
        ivStarRight.setVisibility(isRight ? VISIBLE : GONE);
        // Selects the branch image by side: level 1 for right, level 0 for left.
        ivBranch.setImageLevel(isRight ? 1 : 0);
    }

    @Override
    public void showSelectMedalStarAndBear(MedalSystemResourceHelper.ResourceEntity resourceEntity) {
        showBear(resourceEntity);
        // The shared singleton flag is cleared right after the medal animation starts, so the
        // award sequence plays once and does not repeat on a later call.
        if (medalSystemStatusHelper.isHasGetMedal()) {
            showMedalAnimation(resourceEntity);
            medalSystemStatusHelper.setHasGetMedal(false);
            showStarAnimation();
        }
    }

    /**
     * 显示星星动画
     */
    @Override
    public void showStarAnimation() {
        //显示星星动画开始
        ivStarLeft.setImageResource(R.drawable.ani_medal_system_big_tree_branch_star);
        // Both star views get the frame animation so closeStarAnimation can stop either one, but
        // only the current side's drawable is started; the other view is GONE. Each resource must
        // inflate to an AnimationDrawable for these casts to succeed.
        ivStarLeftAnimationDrawable = (AnimationDrawable) ivStarLeft.getDrawable();

        ivStarRight.setImageResource(R.drawable.ani_medal_system_big_tree_branch_star);
        ivStarRightAnimationDrawable = (AnimationDrawable) ivStarRight.getDrawable();
        if (isRight) {
            ivStarRightAnimationDrawable.start();
        } else {
            ivStarLeftAnimationDrawable.start();
        }
    }

    /**
     * 关闭星星的动画执行
     */
    @Override
    public void closeStarAnimation() {
        //关闭星星动画
        if (ivStarRightAnimationDrawable != null) {
            // Both sides are stopped and cleared whatever isRight is; each drawable stays null
            // until showStarAnimation has run once.
            ivStarRightAnimationDrawable.stop();
            ivStarRight.setImageDrawable(null);
        }

        if (ivStarLeftAnimationDrawable != null) {
            ivStarLeftAnimationDrawable.stop();
            ivStarLeft.setImageDrawable(null);
        }
    }

    /**
     * 显示勋章获取动画
     *
     * @param resourceEntity 勋章的资源信息Entity
     */
    @Override
    public void showMedalAnimation(MedalSystemResourceHelper.ResourceEntity resourceEntity) {

        // Both medals take the new resource at the dark level, while only the current side's medal
        // is animated.
        ivMedalLeft.setImageResource(resourceEntity.drawableResource);
        ivMedalRight.setImageResource(resourceEntity.drawableResource);

        ivMedalLeft.setImageLevel(resourceEntity.darkLevel);
        ivMedalRight.setImageLevel(resourceEntity.darkLevel);

        final Animation scaleDownAnimation = AnimationProvider.getInstance().getMedalSystemScaleDownAnimation();
        final Animation scaleUpAnimation = AnimationProvider.getInstance().getMedalSystemScaleUpAnimation();

        if (isRight) {
            ivMedalRight.startAnimation(scaleDownAnimation);
        } else {
            ivMedalLeft.startAnimation(scaleDownAnimation);
        }

        // When the scale-down ends, the animated medal is lit and the scale-up starts; when the
        // scale-up ends, the stars that showSelectMedalStarAndBear started right after this method
        // are stopped.
        scaleDownAnimation.setAnimationListener(new TweenAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // isRight is read when the animation ends, so a setRight call in between moves the
                // colour change and the scale-up to the other medal.
                if (isRight) {
                    ivMedalRight.setImageLevel(resourceEntity.lightLevel);
                    ivMedalRight.startAnimation(scaleUpAnimation);

                } else {
                    ivMedalLeft.setImageLevel(resourceEntity.lightLevel);
                    ivMedalLeft.startAnimation(scaleUpAnimation);
                }
            }
        });

        scaleUpAnimation.setAnimationListener(new TweenAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                closeStarAnimation();
            }
        });
    }

    /**
     * 显示小黑熊
     */
    @Override
    public void showBear(MedalSystemResourceHelper.ResourceEntity resourceEntity) {
        // Shows only the current side's bear; the entity argument is not read.
        if (isRight) {
            ivRightBear.setVisibility(VISIBLE);
        } else {
            ivLeftBear.setVisibility(VISIBLE);
        }
    }

    /**
     * Hides both bears, whatever the side.
     */
    public void hiddenBear() {
        ivRightBear.setVisibility(GONE);
        ivLeftBear.setVisibility(GONE);
    }
}
