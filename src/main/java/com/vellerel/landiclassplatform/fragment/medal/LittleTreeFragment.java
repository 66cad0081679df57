/*
 * Shows the little-tree medal: a trunk with leaves in a left and a right flexbox, the medal image
 * and the rule message. After binding views, onViewCreated scales the medal and leaves from
 * gainValue and the inherited height, then sets hasInitial and refreshes.
 * notifyMedalSystemDataChange reads the first rule's message, the medal style and finished_num.
 * The finished count becomes the number of coloured leaves, split between the two sides, and the
 * remaining leaves are shown grey. The medal itself is drawn at its dark level.
 */
package com.vellerel.landiclassplatform.fragment.medal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.google.android.flexbox.FlexboxLayout;
import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.entity.MedalsPickedEntity;
import com.vellerel.landiclassplatform.tool.medalsystem.MedalSystemResourceHelper;
import com.vellerel.landiclassplatform.utils.NumberUtil;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

import java.util.List;

/**
 * 小树苗fragment
 */
public class LittleTreeFragment extends MedalSystemCommonFragment {

    private static final String TAG = "LittleTreeFragment";
    private ImageView ivBg;
    private ImageView ivMedal;
    private FlexboxLayout flexBoxLayoutLeft;
    private FlexboxLayout flexBoxLayoutRight;
    private TextView tvBearNotice;
    private TextView tvTapeView;

    public LittleTreeFragment() {

    }

    public static LittleTreeFragment newInstance() {
        LittleTreeFragment fragment = new LittleTreeFragment();
        Bundle args = fragment.getArguments();

        if (args == null) {
            args = new Bundle();
        }
        args.putString("MEDAL_SYSTEM_TYPE", "MEDAL_SYSTEM_LITTLE_TREE_FRAGMENT");
        fragment.setArguments(args);
        return fragment;

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_medal_system_little_tree, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        // gainValue is read in resetLayout, so it must be set through setGainValue before the view
        // is created; at 0 the medal and leaves get zero size.
        resetLayout();
        hasInitial = true;

        notifyMedalSystemDataChange();
    }

    /**
     * 重新设置控件的大小
     */
    private void resetLayout() {
        // Sizes scale with the inherited height against a base of 768: with gainValue 1.0 and
        // height 768 the medal is 124 px square, and with height 1536 it is 248 px. The cast drops
        // any fraction.
        double imageWidth = gainValue * 124.0 / 768.0 * height;
        int imageWidthInt = (int) imageWidth;
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) ivMedal.getLayoutParams();
        layoutParams.width = imageWidthInt;
        layoutParams.height = imageWidthInt;
        ivMedal.setLayoutParams(layoutParams);

        // Leaves use a base of 40 on the same scale, giving 40 px at gainValue 1.0 and height 768.
        double leafHeight = gainValue * 40.0 / 768.0 * height;
        setLeafHeight(flexBoxLayoutLeft, leafHeight);
        setLeafHeight(flexBoxLayoutRight, leafHeight);
    }

    /**
     * The height parameter shadows the inherited height field. Only ImageView children get the new
     * height; other children, and a null or empty layout, are left as they are.
     */
    private void setLeafHeight(FlexboxLayout flexboxLayout, double height) {
        if (flexboxLayout == null) {
            return;
        }
        int childCount = flexboxLayout.getChildCount();
        if (childCount == 0) {
            return;
        }

        for (int i = 0; i < childCount; i++) {
            View childAt = flexboxLayout.getChildAt(i);
            if (childAt instanceof ImageView) {
                ImageView imageView = (ImageView) childAt;
                FlexboxLayout.LayoutParams layoutParams = (FlexboxLayout.LayoutParams) imageView.getLayoutParams();
                layoutParams.height = (int) height;
                imageView.setLayoutParams(layoutParams);
            }
        }
    }

    private void initView(View view) {
        ImageView ivTreeTrunk = view.findViewById(R.id.iv_tree_trunk);
        ivBg = view.findViewById(R.id.iv_bg);
        ivMedal = view.findViewById(R.id.iv_medal);
        flexBoxLayoutLeft = view.findViewById(R.id.flex_box_layout_left);
        flexBoxLayoutRight = view.findViewById(R.id.flex_box_layout_right);
        tvBearNotice = view.findViewById(R.id.tv_bear_notice);

        Glide.with(mContext)
                .load(R.drawable.icon_medal_system_little_tree_trunk)
                .into(ivTreeTrunk);
        Glide.with(mContext)
                .load(R.drawable.icon_medal_system_dialog_content_fragment_bg)
                .into(ivBg);
    }

    /**
     * 根据进度，设置树苗
     *
     * @param progress 进度
     */
    private void setLittleTree(int progress) {
        LogUtil.i(TAG, "className:" + TAG + " methodName:setLittleTree\t" +
                "progress:" + progress);
        int sumLeft = flexBoxLayoutLeft.getChildCount();
        int sumRight = flexBoxLayoutRight.getChildCount();
        //左侧先进入数据
        int leftLeaveCount = progress % 2 + progress / 2;
        int leftNoLeaveCount = sumLeft - leftLeaveCount;
        int rightNoLeaveCount = sumRight - progress / 2;

        //先还原之前的树叶状态
        for (int i = 0; i < sumLeft; i++) {
            flexBoxLayoutLeft.getChildAt(i).setBackgroundResource(R.drawable.icon_medal_system_little_left_leaf);
        }

        for (int i = 0; i < sumRight; i++) {
            flexBoxLayoutRight.getChildAt(i).setBackgroundResource(R.drawable.icon_medal_system_little_right_leaf);
        }

        //加载灰色左树叶
        for (int i = 0; i < leftNoLeaveCount; i++) {
            flexBoxLayoutLeft.getChildAt(i).setBackgroundResource(R.drawable.icon_medal_system_little_left_leaf_gray);
        }

        //加载灰色右树叶
        for (int i = 0; i < rightNoLeaveCount; i++) {
            flexBoxLayoutRight.getChildAt(i).setBackgroundResource(R.drawable.icon_medal_system_little_right_leaf_gray);
        }
    }

    @Override
    public void setGainValue(double gainValue) {
        this.gainValue = gainValue;
    }

    @Override
    protected void notifyMedalSystemDataChange() {
        if (hasInitial) {

            MedalsPickedEntity.DetailListBean data = this.data;
            List<MedalsPickedEntity.RulesBeanX> rules = data.rules;
            String finished_num = data.finished_num;

            // With null or empty rules nothing is refreshed, including the leaves, and only an
            // error is logged.
            if (rules != null && rules.size() != 0) {
                MedalsPickedEntity.RulesBeanX rulesBeanX = rules.get(0);
                tvBearNotice.setText(rulesBeanX.msg);

                setMedalImage(this.data.medal_style);
                setLeafStatus(finished_num, rulesBeanX);

            }else {
                LogUtil.e(TAG,"className:"+TAG+" methodName:notifyMedalSystemDataChange\t" +
                        "rules is null");
            }
        }
    }

    private void setLeafStatus(String finishedNum, MedalsPickedEntity.RulesBeanX rulesBeanX) {
        // finished_num arrives as a string; NumberUtil.toInt turns it into the leaf progress.
        int level = NumberUtil.toInt(finishedNum);
        setLittleTree(level);
    }

    /**
     * 设置勋章图片
     */
    private void setMedalImage(String medalStyle) {
        MedalSystemResourceHelper.ResourceEntity resourceEntity = imageMap.get(medalStyle);
        if (resourceEntity == null) {
            LogUtil.e(TAG, "className:" + TAG + " methodName:setMedalImage\t" +
                    "resourceEntity is null");
            return;
        }

        int drawableResource = resourceEntity.drawableResource;
        int darkLevel = resourceEntity.darkLevel;

        ivMedal.setImageResource(drawableResource);
        // Only the dark level is used here, whatever the rule's owned state.
        ivMedal.setImageLevel(darkLevel);
    }

    /**
     * Keeps the given view and sets its text to the medal title, so data must already be set
     * through setMedalData before this call.
     */
    public void setTapeView(TextView tapeView) {
        this.tvTapeView = tapeView;
        tapeView.setText(data.title);
    }
}
