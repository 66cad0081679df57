/*
 * Card shown for a medal that can be gained now. It shows the medal image at its light level, the
 * sub medal name, a congratulation line with the user's nickname and message, and how many people
 * got the medal. init inflates the layout into this view, loads the background with Glide and
 * starts the star frame animation. setData then fills the content from one item, finding the
 * drawable by medal_style in the shared resource map.
 */
package com.vellerel.landiclassplatform.widgets.medalsystem;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.entity.MedalsToBePicked;
import com.vellerel.landiclassplatform.entity.UserBean;
import com.vellerel.landiclassplatform.tool.medalsystem.MedalSystemResourceHelper;
import com.vellerel.landiclassplatform.utils.UserProfileManger;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

import java.text.MessageFormat;

/**
 * 立即获取当前的发射勋章
 *
 */
public class MedalSystemAcquireView extends ConstraintLayout {
    private static final String TAG = "MedalSystemAcquireView";
    private TextView tvMedalTitle;
    private TextView tvMeContent;
    private TextView tvPeopleAcquireNumber;
    private ImageView ivBg;
    private ImageView ivMedal;
    private ImageView ivStar;

    /**
     * Singleton resource helper, fetched once in init.
     */
    private MedalSystemResourceHelper resourceHelper;
    private View view;
    /**
     * Supplies the current user's nickname for the congratulation text.
     */
    private UserProfileManger manger;

    public MedalSystemAcquireView(Context context) {
        super(context);
        init(context);
    }

    public MedalSystemAcquireView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        resourceHelper = MedalSystemResourceHelper.getInstance();
        manger = UserProfileManger.getInstance();
        view = ViewGroup.inflate(context, R.layout.layout_medal_system_acquire, this);
        tvMedalTitle = view.findViewById(R.id.tv_medal_title);
        tvMeContent = view.findViewById(R.id.tv_me_content);
        tvPeopleAcquireNumber = view.findViewById(R.id.tv_people_acquire_number);
        ivBg = view.findViewById(R.id.iv_bg);
        Glide.with(context).load(R.drawable.icon_medal_system_medal_acquire_now_bg).into(ivBg);
        ivMedal = view.findViewById(R.id.iv_medal);

        ivStar = view.findViewById(R.id.iv_start);
        // The drawable set here is cast to AnimationDrawable and started at once, so the stars
        // animate as soon as the view is built.
        ivStar.setImageResource(R.drawable.ani_medal_system_big_tree_branch_star);
        ((AnimationDrawable) ivStar.getDrawable()).start();
    }

    /**
     * 设置勋章获取数据
     *
     * @param item
     */
    public void setData(MedalsToBePicked.DataBean item) {
        String medalStyle = item.medal_style;
        LogUtil.i(TAG, "className:MedalSystemAcquireView methodName:setData\t" +
                "medalStyle:" + medalStyle);

        // An unknown medal_style logs and returns, leaving any earlier content on screen.
        MedalSystemResourceHelper.ResourceEntity resourceEntity = resourceHelper.getDataMap().get(medalStyle);
        if (resourceEntity == null) {
            LogUtil.e(TAG, "className:MedalSystemAcquireView methodName:setData\t" +
                    "resourceEntity is null");
            return;
        }
        ivMedal.setImageResource(resourceEntity.drawableResource);
        // Always uses the light level, unlike the dark level FerrisWheelView uses for unlit
        // medals.
        ivMedal.setImageLevel(resourceEntity.lightLevel);
        tvMedalTitle.setText(item.sub_medal_name);
        UserBean userBean = manger.getUserBean();
        // MessageFormat puts nickname in {0} and msg in {1}, separated by a line break.
        tvMeContent.setText(MessageFormat.format("恭喜{0}\n{1}", userBean.nickname, item.msg));
        // If people_total is numeric, MessageFormat formats it with the default locale's number
        // grouping.
        tvPeopleAcquireNumber.setText(MessageFormat.format("有{0}人获得此勋章", item.people_total));
    }
}
