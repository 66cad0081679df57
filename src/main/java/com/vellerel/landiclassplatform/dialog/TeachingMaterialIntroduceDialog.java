/*
 * Shows a centered, cancelable dialog with a teaching material introduction and a confirm view
 * that dismisses it. The text view is bound in initView, so setMaterialIntroduce works only after
 * the view has been initialized. resetDialogSize sets the window width to 72% of the device width.
 */
package com.vellerel.landiclassplatform.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.base.BaseDialog;
import com.vellerel.landiclassplatform.utils.DeviceUtil;

/**
 * @Description:教材介绍对话框
 */
public class TeachingMaterialIntroduceDialog extends BaseDialog {

    private TextView tvMaterialIntroduce;
    private TextView tvConfirm;

    public TeachingMaterialIntroduceDialog(Context context) {
        super(context);
    }

    @Override
    protected void dialogSpecificConfig() {
        // Back presses and outside touches both close this dialog, unlike the treasure chest
        // dialog, which ignores both.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void initView(View v) {
        tvMaterialIntroduce = findViewById(R.id.tv_material_introduce);
        tvConfirm = findViewById(R.id.tv_confirm);
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    public void setMaterialIntroduce(CharSequence materialIntroduce) {
        // tvMaterialIntroduce stays null until initView runs, so calling this any earlier throws a
        // NullPointerException.
        tvMaterialIntroduce.setText(materialIntroduce);
    }

    @Override
    protected void resetDialogSize() {
        //dialog窗口大小
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        // Width is 72% of the device width, truncated to int: a 2048 px wide screen gives 1474 px.
        // The height is left as it is.
        lp.width = (int) (DeviceUtil.getDeviceWidth() * 0.72);
        window.setAttributes(lp);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_teaching_material_introduce;
    }
}
