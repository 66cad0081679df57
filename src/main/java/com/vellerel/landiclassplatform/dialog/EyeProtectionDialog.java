/*
 * A full-screen-proportioned notice dialog with up to two text buttons and a close icon, sized
 * entirely from the screen height so its shape does not depend on screen width. onCreate sets up
 * the window, binds the views through initView and then calls resetDialog, which rewrites the
 * window and child layout params. The setters change text or the left button's visibility, and
 * setLeftShow also stores a flag. Each click dismisses the dialog first, then reports the left or
 * right button to the optional DialogClickListener, passing that stored flag on the right button.
 */
package com.vellerel.landiclassplatform.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.utils.DeviceUtil;

/**
 * 护眼模式弹窗
 */
public class EyeProtectionDialog extends Dialog implements View.OnClickListener {

    /**
     * Kept from onCreate so resetDialog can rewrite the same window's attributes.
     */
    private Window window;

    private ImageView ivBg;
    private LinearLayout llBottom;
    private ImageView ivClose;
    private TextView tvKnow;
    private TextView tvCancel;
    private TextView tvContent;

    private int deviceWid;
    private int deviceHeight;

    /**
     * Set only through setLeftShow and handed back unchanged in onRightButtonClick; it stays false
     * if setLeftShow is never called.
     */
    private boolean isShow;

    public EyeProtectionDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 去除系统顶部的标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        window = getWindow();
        // The animation style is set on the window attributes, so it applies to the show and
        // dismiss transitions of this dialog.
        window.getAttributes().windowAnimations = R.style.DialogAnimation;

        setContentView(R.layout.dialog_eye_protection_notice);
        // A transparent window background leaves only what the layout itself draws visible around
        // the content.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Touches outside do not close the dialog, so it closes through its buttons, the close
        // icon or the back key.
        setCanceledOnTouchOutside(false);

        initView();
        // resetDialog reads the window and the bound views, so it must run after both are set.
        resetDialog();
    }


    /**
     * The views are found in onCreate, which runs when the dialog is first created or shown; this
     * setter and the ones below need to be called after that point.
     */
    public void setContent(CharSequence content) {
        tvContent.setText(content);
    }

    public void setRightButtonContent(CharSequence str) {
        tvKnow.setText(str);
    }


    public void setLeftButtonContent(CharSequence str) {
        tvCancel.setText(str);
    }

    public void setLeftShow(boolean show) {
        // The flag is stored as well as applied, because the right button's callback reports it.
        isShow = show;
        tvCancel.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void initView() {
        ivBg = findViewById(R.id.iv_bg);
        llBottom = findViewById(R.id.ll_bottom);
        ivClose = findViewById(R.id.iv_close);
        tvKnow = findViewById(R.id.tv_know);
        tvCancel = findViewById(R.id.tv_cancel);
        tvContent = findViewById(R.id.tv_content);

        ivClose.setOnClickListener(this);
        tvKnow.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
    }

    /**
     * 按钮占比（相对屏幕高度）
     * 宽：0.171875
     * 高：0.052083333333333336
     * 距离底部：0.024739583333333332
     */

    private void resetDialog() {
        deviceWid = DeviceUtil.getDeviceWidth();
        deviceHeight = DeviceUtil.getDeviceHeight();

        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;

        // 宽高都按屏幕高度的比例计算
        int dialogHeight = deviceHeight;
        int windowHeight = dialogHeight;

        // 然后设置dialog的宽高
        wlp.width = (int) (dialogHeight * 0.734375);
        wlp.height = (int) (windowHeight * 0.34765625);

        window.setAttributes(wlp);


        // 设置按钮的大小
        LinearLayout.LayoutParams tvKnowLayoutParams
                = (LinearLayout.LayoutParams) tvKnow.getLayoutParams();
        LinearLayout.LayoutParams tvCancelLayoutParams = (LinearLayout.LayoutParams) tvCancel.getLayoutParams();
        ConstraintLayout.LayoutParams llBottomLayoutParams
                = (ConstraintLayout.LayoutParams) llBottom.getLayoutParams();


        // Both buttons share one size: for a height of 768 px they are 132 px wide and 40 px high.
        tvKnowLayoutParams.width = (int) (windowHeight * 0.171875);
        tvCancelLayoutParams.width = tvKnowLayoutParams.width;
        tvKnowLayoutParams.height = (int) (windowHeight * 0.052083333333333336);
        tvCancelLayoutParams.height = tvKnowLayoutParams.height;
        // The space between the buttons comes only from the cancel button's right margin, about
        // 134 px at a height of 768 px; the bottom row sits about 19 px above the window's bottom.
        tvCancelLayoutParams.rightMargin = (int) (dialogHeight * 0.17447916666666666);
        llBottomLayoutParams.bottomMargin = (int) (dialogHeight * 0.024739583333333332);

        tvKnow.setLayoutParams(tvKnowLayoutParams);
        tvCancel.setLayoutParams(tvCancelLayoutParams);
        llBottom.setLayoutParams(llBottomLayoutParams);


        // 设置内容位置
        ConstraintLayout.LayoutParams contentLayoutParams
                = (ConstraintLayout.LayoutParams) tvContent.getLayoutParams();

        // The content text keeps a bottom margin of 36 px at a height of 768 px.
        contentLayoutParams.bottomMargin = (int) (dialogHeight * 0.046875);

        tvContent.setLayoutParams(contentLayoutParams);

        // 设置ImageView关闭按钮的大小
        ConstraintLayout.LayoutParams closeLayoutParams
                = (ConstraintLayout.LayoutParams) ivClose.getLayoutParams();
        // The close icon is a square with the same side as the button height.
        closeLayoutParams.height = (int) (windowHeight * 0.052083333333333336);
        closeLayoutParams.width = closeLayoutParams.height;
        // These margins are a fixed 8 raw pixels and do not scale with the screen.
        closeLayoutParams.rightMargin = 8;
        closeLayoutParams.topMargin = 8;

        ivClose.setLayoutParams(closeLayoutParams);
    }


    @Override
    public void onClick(View v) {
        // Every handled branch dismisses before calling the listener, so the callback runs with
        // the dialog already closing.
        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.tv_know:
                dismiss();
                if (dialogClickListener != null) {
                    // Passes the value last given to setLeftShow, so the caller knows whether the
                    // left button was offered.
                    dialogClickListener.onRightButtonClick(isShow);
                }
                break;
            case R.id.tv_cancel:
                dismiss();
                if (dialogClickListener != null) {
                    dialogClickListener.onLeftButtonClick();
                }
                break;
            default:
                break;
        }
    }


    public interface DialogClickListener {
        void onLeftButtonClick();

        void onRightButtonClick(boolean isShow);
    }


    /**
     * A no-op implementation that lets a caller override just the one callback it needs.
     */
    public static class SimpleDialogClickListener implements DialogClickListener {

        @Override
        public void onLeftButtonClick() {

        }

        @Override
        public void onRightButtonClick(boolean isShow) {

        }
    }

    public void setDialogClickListener(DialogClickListener dialogClickListener) {
        this.dialogClickListener = dialogClickListener;
    }


    /**
     * May be null; each click checks it before calling.
     */
    public DialogClickListener dialogClickListener;
}
