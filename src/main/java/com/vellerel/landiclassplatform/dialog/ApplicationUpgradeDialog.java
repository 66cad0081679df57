/*
 * Shows an app-update prompt built from an AppUpdateEntity, with the entity's update log and
 * version text, an "ignore" button, an "upgrade" button and a close icon. The window size and the
 * positions of the background image, scrolling log, buttons, close icon and title are all computed
 * as fixed fractions of the screen height when the dialog is created. Ignore and close only
 * dismiss the dialog. Upgrade dismisses it and then calls the OnUpgradeListener, if one was set.
 */
package com.vellerel.landiclassplatform.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import com.bumptech.glide.Glide;
import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.entity.AppUpdateEntity;
import com.vellerel.landiclassplatform.utils.DeviceUtil;

public class ApplicationUpgradeDialog extends Dialog implements View.OnClickListener {
    private static final String TAG = "ApplicationUpgradeDialog";
    private Context context;
    private TextView tvIgnore;
    private TextView tvUpgrade;
    private NestedScrollView nsv;
    private ImageView ivClose;
    private ImageView ivBg;
    private TextView tvContent;
    private TextView tvVersion;
    private TextView tvTitleNewVersion;

    private int deviceWidth;
    private int deviceHeight;

    private OnUpgradeListener onUpgradeListener;
    private Window window;
    private AppUpdateEntity appUpdateEntity;


    /**
     * The entity may be null; it is only read later in initView, and with null the text views keep
     * whatever the layout defines.
     */
    public ApplicationUpgradeDialog(@NonNull Context context, AppUpdateEntity appUpdateEntity) {
        super(context);
        this.context = context;
        this.appUpdateEntity = appUpdateEntity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Android framework requires window features to be requested before setContentView, so
        // this must stay ahead of the layout inflation below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        window = this.getWindow();
        window.getAttributes().windowAnimations = R.style.DialogAnimation;
        setContentView(R.layout.dialog_application_upgrade);
        // 设置对话框背景透明
        window.setBackgroundDrawable(new ColorDrawable(0));
        // initView must run first because resetDialogHeight reads the view fields it assigns and
        // would otherwise hit null views.
        initView();
        resetDialogHeight();

    }

    private void initView() {
        nsv = (NestedScrollView) this.findViewById(R.id.nsv);
        tvIgnore = (TextView) this.findViewById(R.id.tv_ignore);
        tvUpgrade = (TextView) this.findViewById(R.id.tv_upgrade);
        tvContent = this.findViewById(R.id.tv_content);
        ivBg = this.findViewById(R.id.iv_bg);
        ivClose = this.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(this);
        tvIgnore.setOnClickListener(this);
        tvUpgrade.setOnClickListener(this);
        tvVersion = this.findViewById(R.id.tv_version);
        tvTitleNewVersion = this.findViewById(R.id.tv_title_new_version);
        // Click listeners are already attached, so a dialog with no entity can still be closed;
        // only the log and version texts are skipped.
        if (null == appUpdateEntity) return;
        tvContent.setText(appUpdateEntity.data.UpdateLog);
        tvVersion.setText("版本号：" + appUpdateEntity.data.NoNeedVer);

    }

    private void resetDialogHeight() {
        deviceWidth = DeviceUtil.getDeviceWidth();  // 设备屏幕宽度
        deviceHeight = DeviceUtil.getDeviceHeight(); // 设备屏幕高度

        // 设置dialog窗口大小
        WindowManager.LayoutParams layoutParams = window.getAttributes();

        // 显示在正中间
        layoutParams.gravity = Gravity.CENTER;
        // Both window dimensions scale from screen height, so the box keeps the same proportions
        // on any screen; for a height of 1000 px the window is 734 x 484.
        layoutParams.width = (int) (deviceHeight * 0.734375);
        layoutParams.height = (int) (deviceHeight * 0.484375);
        window.setAttributes(layoutParams);

        // 调整背景图片大小
        ConstraintLayout.LayoutParams bgLayoutParams = (ConstraintLayout.LayoutParams) ivBg.getLayoutParams();
        // The background image is sized to exactly match the window, and fitCenter then scales the
        // drawable to fit inside those bounds.
        bgLayoutParams.width = layoutParams.width;
        bgLayoutParams.height = layoutParams.height;
        ivBg.setLayoutParams(bgLayoutParams);
        Glide.with(context).load(R.drawable.icon_dialog_application_upgrade_bg).fitCenter().into(ivBg);


        // 调整提示内容的大小和边距
        double nsvWidth = deviceHeight * 0.5221354166666666;
        double nsvHeight = deviceHeight * 0.18229166666666666;

        double leftMargin = deviceHeight * 0.046875;
        double rightMargin = deviceHeight * 0.046875;
        double topMargin = deviceHeight * 0.015625;
        double bottomMargin = deviceHeight * 0.10416666666666667;

        ConstraintLayout.LayoutParams nsvLayoutParams = (ConstraintLayout.LayoutParams) nsv.getLayoutParams();
        nsvLayoutParams.leftMargin = (int) (leftMargin);
        nsvLayoutParams.rightMargin = (int) (rightMargin);
        nsvLayoutParams.topMargin = (int) (topMargin);
        nsvLayoutParams.bottomMargin = (int) (bottomMargin);

        nsvLayoutParams.width = (int) (nsvWidth);
        nsvLayoutParams.height = (int) (nsvHeight);
        nsv.setLayoutParams(nsvLayoutParams);


        // 调整按钮
        double toggleBottomMargin = deviceHeight * 0.01953125;
        double toggleMargin = deviceHeight * 0.08072916666666667;

        // The two buttons get the same bottom margin but opposite side margins, ignore from the
        // left and upgrade from the right, pushing them inward symmetrically; at 1000 px that is
        // 19 bottom and 80 at the side.
        ConstraintLayout.LayoutParams toggleLayoutParams = (ConstraintLayout.LayoutParams) tvIgnore.getLayoutParams();
        ConstraintLayout.LayoutParams toggleLayoutParams2 = (ConstraintLayout.LayoutParams) tvUpgrade.getLayoutParams();


        toggleLayoutParams.bottomMargin = (int) (toggleBottomMargin);
        toggleLayoutParams2.bottomMargin = (int) (toggleBottomMargin);

        toggleLayoutParams.leftMargin = (int) (toggleMargin);
        toggleLayoutParams2.rightMargin = (int) (toggleMargin);

        tvIgnore.setLayoutParams(toggleLayoutParams);
        tvUpgrade.setLayoutParams(toggleLayoutParams2);


        // 关闭按钮
        double closeWidth = deviceHeight * 0.03125;
        double closeHeight = deviceHeight * 0.03125;
        double closeMargin = deviceHeight * 0.018229166666666668;

        // The close icon is a square of the same fraction in both dimensions, 31 x 31 at 1000 px,
        // inset 18 from the top and right.
        ConstraintLayout.LayoutParams closeLayoutParams = (ConstraintLayout.LayoutParams) ivClose.getLayoutParams();
        closeLayoutParams.width = (int) closeWidth;
        closeLayoutParams.height = (int) closeHeight;

        closeLayoutParams.topMargin = (int) closeMargin;
        closeLayoutParams.rightMargin = (int) closeMargin;

        ivClose.setLayoutParams(closeLayoutParams);

        // 新版本标题
        double titleTopRatio = deviceHeight * 0.032552083333333336;
        // Only the title's top margin changes (32 at 1000 px); its other constraints come from the
        // layout.
        ConstraintLayout.LayoutParams titleLayoutParams = (ConstraintLayout.LayoutParams) tvTitleNewVersion.getLayoutParams();

        titleLayoutParams.topMargin = (int) titleTopRatio;
        tvTitleNewVersion.setLayoutParams(titleLayoutParams);
    }

    @Override
    public void onClick(View v) {

        // The ignore button and the close icon share one branch, so both only dismiss and never
        // notify the listener.
        switch (v.getId()) {
            case R.id.tv_ignore:
            case R.id.iv_close: // 点击"忽略"按钮或者关闭
                dismiss();
                break;
            case R.id.tv_upgrade: // 点击“升级”按钮
                // The dialog is dismissed before the callback runs, so the listener works with the
                // dialog already closing.
                dismiss();
                if (null != onUpgradeListener)
                    onUpgradeListener.onUpgradeClick();
                break;
        }
    }


    /**
     * With no listener set, the upgrade button behaves like ignore and just closes the dialog.
     */
    public void setOnUpgradeListener(OnUpgradeListener onUpgradeListener) {
        this.onUpgradeListener = onUpgradeListener;
    }

    public interface OnUpgradeListener {
        void onUpgradeClick();
    }
}
