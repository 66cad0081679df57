/*
 * Heading block in the medal condition list: a small tips label and a padded content text, all
 * sized from the gain value against a 768-unit reference height. Constructors store the gain
 * before init, which inflates the layout and scales the margins, label size and padding once.
 * setContent only replaces the text.
 */
package com.vellerel.landiclassplatform.widgets.medalsystem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.utils.DeviceUtil;

/**
 * 勋章获取条件的小字标题
 *
 */
public class MedalSystemIntroduceItemTipsView extends RelativeLayout {

    private RelativeLayout rlRoot;

    private TextView tvTips;
    private TextView tvContent;

    private View view;

    /**
     * Scale factor given at construction; only resetLayout reads it.
     */
    private double gainValue;

    public MedalSystemIntroduceItemTipsView(Context context, double gainValue) {
        super(context);
        this.gainValue = gainValue;
        init(context);
    }

    public MedalSystemIntroduceItemTipsView(Context context, AttributeSet attrs, double gainValue) {
        super(context, attrs);
        this.gainValue = gainValue;
        init(context);
    }

    private void init(Context context) {
        view = inflate(context, R.layout.layout_medal_system_introduce_item_tips, this);
        rlRoot = view.findViewById(R.id.rl_root);
        tvTips = view.findViewById(R.id.tv_tips);
        tvContent = view.findViewById(R.id.tv_content);
        resetLayout();
    }

    private void resetLayout() {
        int height = DeviceUtil.getDeviceHeight();
        DeviceUtil.getDeviceWidth();
        float marginTop = 20;
        float originalWidth = 768;
        {
            float tipWidth = 108;
            float tipHeight = 27;
            // These casts need rl_root, tv_tips and tv_content to sit in RelativeLayout parents.
            RelativeLayout.LayoutParams layoutParams = (LayoutParams) rlRoot.getLayoutParams();
            // Each size is units * gain / 768 * device height; with gain 1.0 on 1536 px, the root
            // top margin is 20 / 768 * 1536 = 40 px.
            layoutParams.topMargin = (int) (marginTop * gainValue / originalWidth * height);
            rlRoot.setLayoutParams(layoutParams);

            layoutParams = (LayoutParams) tvTips.getLayoutParams();
            // Label is 108 by 27 units, which is 216 by 54 px in the same example.
            layoutParams.width = (int) (tipWidth * gainValue / originalWidth * height);
            layoutParams.height = (int) (tipHeight * gainValue / originalWidth * height);
            tvTips.setLayoutParams(layoutParams);

            layoutParams = (LayoutParams) tvContent.getLayoutParams();
            // Content top margin is half the label height, 27 / 768 * 1536 / 2 = 27 px in the
            // example.
            layoutParams.topMargin = (int) (tipHeight * gainValue / 768 * height / 2);
            tvContent.setLayoutParams(layoutParams);

            // Padding on all four sides equals the root top margin, 40 px in the example.
            int padding = (int) (marginTop * gainValue / 768 * height);
            tvContent.setPadding(padding, padding, padding, padding);
        }
    }

    public void setContent(CharSequence content) {
        tvContent.setText(content);
    }
}
