/*
 * Shows a small, centered, non-cancellable loading box that plays a frame animation and can
 * optionally make its background partly see-through. It plugs into BaseDialog by supplying the
 * layout id, the window config, view setup and sizing. It uses the deviceHeight and window fields
 * that BaseDialog provides.
 */
package com.vellerel.landiclassplatform.dialog;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.base.BaseDialog;

/**
 * 通用加载dialog
 */

public class CommonLoadingDialog extends BaseDialog {
    private ConstraintLayout constraintLayoutBackground;
    private ImageView ivLoading;
    private float backgroundAlpha = 1.0f;


    /**
     * backgroundAlpha is applied to the background layout in initView, where 1.0 is fully opaque
     * and 0 fully transparent; the one-argument constructor uses 1.0.
     */
    public CommonLoadingDialog(Context context, float backgroundAlpha) {
        super(context);
        this.backgroundAlpha = backgroundAlpha;
    }

    public CommonLoadingDialog(Context context) {
        this(context, 1.0f);
    }

    /**
     * Neither the back key nor a touch outside closes this dialog, so the code that shows it must
     * dismiss it itself. Clearing FLAG_DIM_BEHIND leaves the screen behind it undimmed.
     */
    @Override
    protected void dialogSpecificConfig() {
        // 不可取消，点击外部不消失
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // 去掉背景变暗
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    @Override
    protected void initView(View view) {
        constraintLayoutBackground = view.findViewById(R.id.constraint_layout_background);
        constraintLayoutBackground.setAlpha(backgroundAlpha);
        ivLoading = view.findViewById(R.id.iv_loading);
        // 设置加载动画
        ivLoading.setImageResource(R.drawable.ani_loading);
        // The cast only works if ani_loading is a frame-animation drawable; the animation is
        // started here, at view setup.
        AnimationDrawable animationDrawable = (AnimationDrawable) ivLoading.getDrawable();
        animationDrawable.start();
    }

    @Override
    protected void resetDialogSize() {
        // 设置dialog窗口大小
        double originWidth = deviceHeight;
        double originHeight = deviceHeight;
        // The window is a square whose side is a fixed share of screen height, for example 156 x
        // 156 at a height of 1000 px.
        originWidth *= 0.15625;
        originHeight *= 0.15625;
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = (int) (originWidth);
        layoutParams.height = (int) (originHeight);
        window.setAttributes(layoutParams);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_common_loading;
    }
}
