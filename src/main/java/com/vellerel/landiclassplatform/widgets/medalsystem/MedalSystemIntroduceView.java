/*
 * Inflates the medal-system introduction layout into this FrameLayout, has Glide load its
 * background image, and hands out the tv_go_to_treasure_house text view so a caller can add its
 * own click handling. On attachment to a window it logs and then notifies an optional attach
 * listener, which must be set before attachment to be called for it. A gain value can be stored
 * through the IMedalSystemGainValue interface.
 */
package com.vellerel.landiclassplatform.widgets.medalsystem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

/**
 * 勋章系统简介dialog内容,勋章金币收益
 */
public class MedalSystemIntroduceView extends FrameLayout implements IMedalSystemGainValue {
    private static final String TAG = "MedalSystemIntroduceView";
    private View view;
    private ImageView ivBg;
    private TextView tvGoToTreasureHouse;
    private double gainValue;
    private onMedalSystemIntroduceAttachViewListener onMedalSystemIntroduceAttachViewListener;


    public MedalSystemIntroduceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Inflating with this as root attaches the layout as a child, so view is this FrameLayout
        // itself and the lookups below search its children.
        view = inflate(context, R.layout.layout_medal_system_introduce, this);
        ivBg = view.findViewById(R.id.iv_bg);
        tvGoToTreasureHouse = view.findViewById(R.id.tv_go_to_treasure_house);

        // The image is loaded by Glide rather than set directly, so it may appear after the
        // constructor returns.
        Glide.with(context)
                .load(R.drawable.icon_medal_system_dialog_introduce)
                .into(ivBg);


    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        LogUtil.i(TAG, "className:MedalSystemIntroduceView methodName:onAttachedToWindow" + "\t");
        // The listener is optional; one set after the view is already attached is not called for
        // that attachment.
        if (onMedalSystemIntroduceAttachViewListener != null) {
            onMedalSystemIntroduceAttachViewListener.onMedalSystemIntroduceAttachView();
        }
    }

    @Override
    public void setGainValue(double value) {
        gainValue = value;
    }

    public interface OnGoToMeasureHouseClickListener {
        void onclick();
    }

    /**
     * Callers add click handling on this view, since this class sets no listener on it.
     */
    public TextView getTvGoToTreasureHouse() {
        return tvGoToTreasureHouse;
    }

    public void setOnAttachViewListener(onMedalSystemIntroduceAttachViewListener onMedalSystemIntroduceAttachViewListener) {
        this.onMedalSystemIntroduceAttachViewListener = onMedalSystemIntroduceAttachViewListener;
    }

    public interface onMedalSystemIntroduceAttachViewListener {
        void onMedalSystemIntroduceAttachView();
    }
}
