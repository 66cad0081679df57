/*
 * Row in the medal condition list: a star icon sized from the gain value, next to text that
 * setContent sets. Constructors store the gain before calling init, because resetLayout reads it
 * when sizing the star.
 */
package com.vellerel.landiclassplatform.widgets.medalsystem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.utils.DeviceUtil;

/**
 * 勋章获取条件的内容自定义View
 *
 */
public class MedalSystemIntroduceItemContentView extends LinearLayout {
    private ImageView ivStar;
    private TextView tvContent;
    /**
     * Scale factor given at construction and used once by resetLayout.
     */
    private double gainValue;

    public MedalSystemIntroduceItemContentView(Context context, double gainValue) {
        super(context);
        this.gainValue = gainValue;
        init(context);
    }

    public MedalSystemIntroduceItemContentView(Context context, @Nullable AttributeSet attrs, double gainValue) {
        super(context, attrs);
        this.gainValue = gainValue;
        init(context);
    }

    private void init(Context context) {
        View view = inflate(context, R.layout.layout_medal_system_introduce_item_content, this);
        ivStar = view.findViewById(R.id.iv_star);
        tvContent = view.findViewById(R.id.tv_content);
        resetLayout();
    }

    private void resetLayout() {
        int height = DeviceUtil.getDeviceHeight();
        DeviceUtil.getDeviceWidth();
        float starWidth = 16;
        // Star side is 16 units scaled to device height: gain 1.0 on a 768 px height gives 16 px,
        // and on 1536 px gives 32 px.
        double starSize = starWidth * gainValue / 768 * height;
        // The cast needs the star's parent in the inflated layout to be a FrameLayout.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) ivStar.getLayoutParams();
        layoutParams.width = layoutParams.height = (int) starSize;
        ivStar.setLayoutParams(layoutParams);
    }

    public void setContent(CharSequence content) {
        tvContent.setText(content);
    }
}
