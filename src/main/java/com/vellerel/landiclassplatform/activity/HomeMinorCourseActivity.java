/*
 * Lays out a fixed-aspect content panel with web-test, enter-class and label images, all sized
 * from the device height. initView finds the views, attaches click listeners and then calls
 * resetLayout. resetLayout reads DeviceUtil's dimensions and derives each size, margin and offset
 * from one height-based unit per group, so the views keep their proportions at any screen height.
 */
package com.vellerel.landiclassplatform.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.base.BaseActivity;
import com.vellerel.landiclassplatform.utils.DeviceUtil;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

/**
 * 小课程界面
 */
public class HomeMinorCourseActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "HomeMinorCourseActivity";

    private double screenWidth;
    private double screenHeight;

    private ConstraintLayout clContentMinor;

    private RelativeLayout rlWebTestContainer;
    private ImageView ivWebTest;
    private ImageView ivWebTestNotice;//注意提示

    private RelativeLayout rlEnterClassContainer;
    private ImageView ivEnterClass;
    private ImageView ivEnterClassNotice;//注意提示

    private ConstraintLayout llPartClass;
    private ImageView ivLabelClass;

    private ConstraintLayout clPartMinor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fullScreen();
        setContentView(R.layout.activity_home_minor_course);
        initView();
    }

    private void initView() {
        clContentMinor = findViewById(R.id.cl_content_minor);

        rlWebTestContainer = findViewById(R.id.rl_web_test_container);
        ivWebTest =  findViewById(R.id.iv_web_test);
        ivWebTest.setOnClickListener(this);
        ivWebTestNotice = findViewById(R.id.iv_web_test_notice);

        rlEnterClassContainer = findViewById(R.id.rl_enter_class_container);
        ivEnterClass =  findViewById(R.id.iv_enter_class);
        ivEnterClass.setOnClickListener(this);
        ivEnterClassNotice = findViewById(R.id.iv_enter_class_notice);

        llPartClass =  findViewById(R.id.ll_part_class);
        llPartClass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.i(TAG, "className:HomeMinorCourseActivity methodName:onClick" + "\ttoast");
            }
        });
        ivLabelClass = findViewById(R.id.iv_label_class);

        clPartMinor =  findViewById(R.id.cl_part_minor);

        // Runs last, because it casts and edits the layout params of every view found above.
        resetLayout();
    }

    private void resetLayout() {
        screenWidth = DeviceUtil.getDeviceWidth();
        screenHeight = DeviceUtil.getDeviceHeight();
        LogUtil.i(TAG, "className:HomeMinorCourseActivity methodName:resetLayout" + "\tscreenWidth:" + screenWidth + "\tscreenHeight:" + screenHeight);
        // 宽高适配
        int realHeight = (int) (screenHeight * 420d / 768d);
        int realWidth = (int) (realHeight * 796d / 420d);
        LogUtil.i(TAG, "className:HomeMinorCourseActivity methodName:resetLayout" + "\trealWidth:" + realWidth + "\trealHeight:" + realHeight);
        ViewGroup.MarginLayoutParams marginLayoutParams1 = (ConstraintLayout.LayoutParams) clContentMinor.getLayoutParams();
        marginLayoutParams1.width = realWidth;
        marginLayoutParams1.height = realHeight;
        clContentMinor.setLayoutParams(marginLayoutParams1);

        ViewGroup.MarginLayoutParams marginLayoutParams2 = (ConstraintLayout.LayoutParams) rlWebTestContainer.getLayoutParams();
        // With height 768 this unit is 17. That gives a bottom margin of 17, a left margin of
        // about 20, a square 60 icon and a notice of about 140 by 28.
        double webTestUnit = 0.022135416666666668d * screenHeight;
        marginLayoutParams2.bottomMargin = (int) webTestUnit;
        marginLayoutParams2.leftMargin = (int) (1.1764705882352942d * webTestUnit);
        rlWebTestContainer.setLayoutParams(marginLayoutParams2);

        RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) ivWebTest.getLayoutParams();
        layoutParams3.width = (int)(3.5294117647058822d * webTestUnit);
        // Height copies the width, so the web-test icon is always square.
        layoutParams3.height = layoutParams3.width;

        RelativeLayout.LayoutParams layoutParams4 = (RelativeLayout.LayoutParams) ivWebTestNotice.getLayoutParams();
        layoutParams4.width = (int)(8.235294117647058d * webTestUnit);
        layoutParams4.height = (int) (1.6470588235294117d * webTestUnit);
        ivWebTestNotice.setLayoutParams(layoutParams4);

        ViewGroup.MarginLayoutParams marginLayoutParams5 = (ConstraintLayout.LayoutParams) rlEnterClassContainer.getLayoutParams();
        // With height 768 this unit is 12. That gives a right margin of 11, an enter-class image
        // of 140 by 109, and a notice 32 tall with a top margin of 12 and a right margin of -10.
        double enterClassUnit = 0.015625d * screenHeight;
        marginLayoutParams5.bottomMargin = (int) enterClassUnit;
        marginLayoutParams5.rightMargin = (int) (0.9166666666666666d * enterClassUnit);
        rlEnterClassContainer.setLayoutParams(marginLayoutParams5);

        RelativeLayout.LayoutParams layoutParams6 = (RelativeLayout.LayoutParams) ivEnterClass.getLayoutParams();
        layoutParams6.width = (int)(11.666666666666666d * enterClassUnit);
        layoutParams6.height = (int)(9.083333333333334d * enterClassUnit);
        ivEnterClass.setLayoutParams(layoutParams6);

        RelativeLayout.LayoutParams layoutParams7 = (RelativeLayout.LayoutParams) ivEnterClassNotice.getLayoutParams();
        // The notice matches the enter-class image width, so it spans the image exactly.
        layoutParams7.width = layoutParams6.width;
        layoutParams7.height = (int)(2.6666666666666665d * enterClassUnit);
        layoutParams7.topMargin = (int)(1d * enterClassUnit);
        layoutParams7.rightMargin = (int)(-0.8333333333333334d * enterClassUnit);
        ivEnterClassNotice.setLayoutParams(layoutParams7);

        FrameLayout.LayoutParams layoutParams8 = (FrameLayout.LayoutParams) ivLabelClass.getLayoutParams();
        // The unit is negative, for example -2 at height 768. The label is therefore 110 square
        // because of the -55 factor, and its top and left margins of -2 push it slightly past the
        // frame's corner.
        double labelUnit = -0.0026041666666666665d * screenHeight;
        layoutParams8.height = (int)(-55d * labelUnit);
        layoutParams8.width = layoutParams8.height;
        layoutParams8.topMargin = (int) labelUnit;
        layoutParams8.leftMargin = (int) labelUnit;
        ivLabelClass.setLayoutParams(layoutParams8);
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }
}
