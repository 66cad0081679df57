/*
 * A RelativeLayout that, on its first measure, scales the fixed sizes and margins of every
 * descendant by the horizontal and vertical factors ScreenManager gives for a 1024 by 768
 * reference. The factors are read once. setChildLayoutParams then walks the view tree recursively
 * before the normal measure runs, so children added after the first measure stay unscaled.
 */
package com.vellerel.landiclassplatform.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.vellerel.landiclassplatform.global.ScreenManager;

/**
 * 屏幕自适应
 */
public class AdapterConstraintLayout extends RelativeLayout {
    private static final String TAG = "AdapterRelativeLayout";

    /**
     * Guards against rescaling on later measure passes; params are multiplied in place, so a
     * second pass would compound the scaling.
     */
    private boolean isInitial;   //是否初始化过
    /**
     * 宽的放大倍数
     */
    private float mHorizontalScale;
    /**
     * 高的放大倍数
     */
    private float mVerticalScale;
    private ScreenManager mScreenManager;

    public AdapterConstraintLayout(Context context) {
        this(context, null);
    }

    public AdapterConstraintLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdapterConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        //初始化参考系
        mScreenManager = new ScreenManager();
        mScreenManager.setReferenceWidthHeight(1024, 768);  //参考设备的大小
    }

    //重写Layout的方法
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!isInitial) {
            isInitial = true;
            mHorizontalScale = mScreenManager.getHorizontalScale();
            mVerticalScale = mScreenManager.getVerticalScale();
            // Runs before super.onMeasure, so the scaled params already apply in this pass.
            setChildLayoutParams(this);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 根据手机屏幕大小，修改每个子View的LayoutParams
     *
     * @param viewGroup view
     */
    private void setChildLayoutParams(ViewGroup viewGroup) {
        int count = viewGroup.getChildCount();
        for (int index = 0; index < count; index++) {
            View child = viewGroup.getChildAt(index);
            ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
            // Only positive sizes are scaled, so MATCH_PARENT (-1), WRAP_CONTENT (-2) and 0 keep
            // their meaning. For example, a width of 200 with a factor of 1.5 becomes 300, and 201
            // × 1.25 = 251.25 is truncated to 251.
            if (layoutParams.width > 0) {
                layoutParams.width = (int) (layoutParams.width * mHorizontalScale);
            }
            if (layoutParams.height > 0) {
                layoutParams.height = (int) (layoutParams.height * mVerticalScale);
            }
            //修改Margin

            if (layoutParams instanceof RelativeLayout.LayoutParams
                    || layoutParams instanceof LinearLayout.LayoutParams
                    || layoutParams instanceof ConstraintLayout.LayoutParams) {
                // Margins are scaled only for these three param classes, horizontal ones by the
                // horizontal factor and vertical ones by the vertical factor; margins under other
                // param types stay as they are.
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
                marginLayoutParams.leftMargin = (int) (marginLayoutParams.leftMargin * mHorizontalScale);
                marginLayoutParams.rightMargin = (int) (marginLayoutParams.rightMargin * mHorizontalScale);
                marginLayoutParams.topMargin = (int) (marginLayoutParams.topMargin * mVerticalScale);
                marginLayoutParams.bottomMargin = (int) (marginLayoutParams.bottomMargin * mVerticalScale);
            }
            // Recursing into nested groups scales the whole subtree, not just the direct children.
            if (child instanceof ViewGroup) {
                setChildLayoutParams((ViewGroup) child);
            }
        }
    }
}
