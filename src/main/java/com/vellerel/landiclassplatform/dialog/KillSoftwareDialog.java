/*
 * Shows a dialog from the dialog_kill_app layout that cannot be cancelled; its sure button closes
 * it and then notifies the listener set with setOnSureClickListener.
 */
package com.vellerel.landiclassplatform.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;

import com.vellerel.landiclassplatform.R;

//自定义显示对话框
public class KillSoftwareDialog extends Dialog implements View.OnClickListener {
    private OnSureClickListener mOnSureClickListener;

    public interface OnSureClickListener {
        void onSureClick();
    }

    public KillSoftwareDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去除原有窗体的标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //设置显示的页面布局
        setContentView(R.layout.dialog_kill_app);
        //设置窗口背景为透明
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        findViewById(R.id.sure).setOnClickListener(this);
        //点击外边和按下返回键的时候都不会销毁对话框
        setCancelable(false);
    }

    @Override
    public void onClick(View v) {
        // Without a listener a click does nothing, and because the dialog cannot be cancelled it
        // then stays open.
        if (mOnSureClickListener != null) {
            dismiss();
            mOnSureClickListener.onSureClick();
        }
    }

    /**
     * The listener is read on each click, so replacing it only changes who is notified next.
     */
    public void setOnSureClickListener(OnSureClickListener onSureClickListener) {
        mOnSureClickListener = onSureClickListener;
    }
}
