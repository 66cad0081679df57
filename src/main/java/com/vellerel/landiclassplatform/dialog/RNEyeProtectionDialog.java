/*
 * Shows a centered notice dialog with no title bar, a transparent window background and a custom
 * window animation. Taps outside do not cancel it; it closes through its tv_know view. onCreate
 * sets up the window, inflates the layout, wires the dismiss button and then sizes the window, in
 * that order.
 */
package com.vellerel.landiclassplatform.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.vellerel.landiclassplatform.R;

public class RNEyeProtectionDialog extends Dialog {

    private TextView tvKnow;
    private Window window;

    public RNEyeProtectionDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        window = getWindow();
        window.getAttributes().windowAnimations = R.style.DialogAnimation;
        setContentView(R.layout.dialog_rn_eye_protection_notice);
        window.setBackgroundDrawable(new ColorDrawable(0));
        setCanceledOnTouchOutside(false);
        initView();
        setDialogSize();
    }

    private void setDialogSize() {
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        lp.gravity = Gravity.CENTER;

        DisplayMetrics d = getContext().getResources().getDisplayMetrics();
        int width = d.widthPixels;
        int height = d.heightPixels;
        // Width is 80% of the shorter screen side in either orientation; on a 1080 by 1920 display
        // that is 864 pixels.
        float baseSize = width <= height ? width : height;
        lp.width = (int) (baseSize * 0.8F);

        dialogWindow.setAttributes(lp);
    }

    private void initView() {
        tvKnow = findViewById(R.id.tv_know);

        tvKnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
