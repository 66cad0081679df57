/*
 * Base for splash screens; it decides whether the privacy notice must appear before the subclass
 * continues. On a pad whose first-show flag is still set, it shows PolicyDialog. Confirming clears
 * the flag and continues, while cancelling finishes the activity. Every other case calls the
 * subclass's splashRealFinish at once.
 */
package com.vellerel.landiclassplatform.base;

import com.vellerel.landiclassplatform.dialog.PolicyDialog;
import com.vellerel.landiclassplatform.utils.UserProfileManger;

/**
 * 闪屏页面的基类
 */
public abstract class BaseSplashActivity extends BaseActivity implements PolicyDialog.OnDialogStatusChangeListener {

    /**
     * 闪屏页面完成后做的操作
     */
    public abstract void splashRealFinish();

    /**
     * 用户隐私告知的弹窗
     */
    private PolicyDialog mPolicyDialog;

    /**
     * 检查finish闪屏页
     */
    protected void checkRealFinish() {
        //判断pad并且是否是第一进入APP
        if (MyApplication.getInstance().isPad() && UserProfileManger.getInstance().getIsFirstShowPolicyDialog()) {
            // Phones skip the dialog regardless of the flag and always go straight to
            // splashRealFinish.
            doShowPolicyDialog();
        } else {
            splashRealFinish();
        }
    }

    /**
     * 显示用户隐私告知的弹窗
     */
    private void doShowPolicyDialog() {
        if (UserProfileManger.getInstance().getIsFirstShowPolicyDialog()) {
            // Created once and reused, with this activity as its listener, on repeated calls.
            if (mPolicyDialog == null) {
                mPolicyDialog = new PolicyDialog(this);
                mPolicyDialog.setOnDialogStatusChangeListener(this);
            }
            // Guards against stacking a second show when checkRealFinish runs again while the
            // dialog is open.
            if (!mPolicyDialog.isShowing()) {
                mPolicyDialog.show();
            }
        }
    }

    @Override
    public void onCancel() {
        //用户隐私告知弹窗的取消
        finish();
    }

    @Override
    public void onConfirm() {
        //用户隐私告知弹窗的确认
        UserProfileManger.getInstance().setIsFirstShowPolicyDialog(false);
        //做页面跳转
        splashRealFinish();
    }
}
