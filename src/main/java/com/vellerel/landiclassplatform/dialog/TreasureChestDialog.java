/*
 * Shows a non-cancelable dialog fragment in which a treasure chest animation reveals a medal from
 * MedalsToBePicked data. initView binds the chest, medal, star and shine views, loads the shine
 * drawable with Glide and hands the views and a target view to TreasureChestAnimationHelper, which
 * starts the animation. acquireClick asks the server to pick the medal behind a reused loading
 * dialog and then starts the acquire animation. The helper's onFinish callback dismisses the
 * dialog.
 */
package com.vellerel.landiclassplatform.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.animation.medalsystem.TreasureChestAnimationHelper;
import com.vellerel.landiclassplatform.base.BaseDialogFragment;
import com.vellerel.landiclassplatform.entity.BaseEntity;
import com.vellerel.landiclassplatform.entity.MedalsToBePicked;
import com.vellerel.landiclassplatform.http.Apis;
import com.vellerel.landiclassplatform.http.AsyncHttpClientUtil;
import com.vellerel.landiclassplatform.tool.FrameAnimationDrawableHelper;
import com.vellerel.landiclassplatform.utils.log.LogUtil;
import com.vellerel.landiclassplatform.widgets.medalsystem.MedalSystemAcquireView;

/**
 * @Description:宝箱的对话框
 */
@SuppressLint("ValidFragment")
public class TreasureChestDialog extends BaseDialogFragment implements TreasureChestAnimationHelper.TreasureChestFinalAnimationFinishListener {

    private static final String TAG = "TreasureChestDialog";
    private ImageView ivTreasureChest;
    private MedalSystemAcquireView medalSystemAcquireView;
    private ImageView ivMedalSystemMedalOverStar;
    private ImageView ivShine;
    private TreasureChestAnimationHelper treasureChestAnimationHelper;
    private ImageView ivMedalSystemHomeTreasureHouse;
    private MedalsToBePicked.DataBean data;
    private CommonLoadingDialog loadingDialog;
    /**
     * 宝箱不开启的动画帮助类
     */
    private FrameAnimationDrawableHelper frameAnimationNotOpenHelper;
    /**
     * 宝箱开启的动画帮助类
     */
    private FrameAnimationDrawableHelper frameAnimationOpenHelper;


    /**
     * The data is read in initView and in acquireClick through data.reward_id, so a null argument
     * fails once the view is built.
     */
    public TreasureChestDialog(MedalsToBePicked.DataBean data) {
        this.data = data;
    }


    @Override
    protected void dialogSpecificConfig(Dialog dialog) {

        // Back presses and outside touches are both ignored, so the dialog closes only through
        // dismiss, normally from onFinish after the final animation.
        setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    @Override
    protected void defaultConfigData() {
    }

    @Override
    protected void initView(View v) {
        ivTreasureChest = v.findViewById(R.id.iv_treasure_chest);
        medalSystemAcquireView = v.findViewById(R.id.msav);
        medalSystemAcquireView.setData(data);
        ivMedalSystemMedalOverStar = v.findViewById(R.id.iv_medal_system_medal_over_star);
        ivShine = v.findViewById(R.id.iv_shine);
        Glide.with(context).load(R.drawable.icon_medal_system_medal_shine).into(ivShine);

        // The animation starts right after binding. ivMedalSystemHomeTreasureHouse is read at this
        // point, so setFinalTargetView has to be called before the view is created or the helper
        // gets null.
        startMeasureChestAnimation();
    }


    /**
     * 开始领宝箱的动画
     */
    private void startMeasureChestAnimation() {
        treasureChestAnimationHelper = new TreasureChestAnimationHelper(context);
        treasureChestAnimationHelper.setView(ivTreasureChest, medalSystemAcquireView, ivMedalSystemMedalOverStar, ivShine);
        treasureChestAnimationHelper.setFinalTargetView(ivMedalSystemHomeTreasureHouse);
        treasureChestAnimationHelper.setTreasureChestFinalAnimationFinishListener(this);
        treasureChestAnimationHelper.startAnimation(data);
    }

    @Override
    protected void resetDialogSize() {
        // Sizes are design pixels on a 768-high layout, scaled by gainValue and then by
        // deviceHeight. With gainValue 1.3 and deviceHeight 768, the chest width is 234 * 1.3 =
        // 304.2, truncated to 304.
        double v = 234 * gainValue / 768;
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) ivTreasureChest.getLayoutParams();
        layoutParams.width = (int) (v * deviceHeight);
        ivTreasureChest.setLayoutParams(layoutParams);

        double v1 = 468 * gainValue / 768 * deviceHeight;
        double v2 = 374 * gainValue / 768 * deviceHeight;
        LogUtil.i(TAG, "className:TreasureChestDialog methodName:resetDialogSize\t" + "deviceHeight:" + deviceHeight);

        ConstraintLayout.LayoutParams layoutParams1 = (ConstraintLayout.LayoutParams) medalSystemAcquireView.getLayoutParams();
        layoutParams1.width = (int) v1;
        layoutParams1.height = (int) v2;
        // The top margin shrinks as gainValue grows. Gain 1 gives 234/768 of the height; gain 1.3
        // gives (234 - 70.2) / 768 of it, which is 163 px on a 768 px screen.
        layoutParams1.topMargin = (int) ((234 - 234 * (gainValue - 1)) / 768 * deviceHeight);
        medalSystemAcquireView.setLayoutParams(layoutParams1);

        ConstraintLayout.LayoutParams layoutParams2 = (ConstraintLayout.LayoutParams) ivMedalSystemMedalOverStar.getLayoutParams();
        // The star is sized in proportion to the medal view. At gain 1 and height 768, v1 = 468
        // and v2 = 374, so the star is 468 * 70 / 390 = 84 by 374 * 70 / 374 = 70.
        layoutParams2.width = (int) (v1 * (70.0 / 390));
        layoutParams2.height = (int) (v2 * (70.0 / 374));
        ivMedalSystemMedalOverStar.setLayoutParams(layoutParams2);


        ConstraintLayout.LayoutParams layoutParams3 = (ConstraintLayout.LayoutParams) ivShine.getLayoutParams();
        // The shine follows the same pattern. At gain 1.3 and height 768, its margin is 99 - 29.7
        // = 69.3, truncated to 69, and its size is 624 by 629.
        layoutParams3.topMargin = (int) ((99 - 99 * (gainValue - 1)) / 768 * deviceHeight);
        layoutParams3.width = (int) (480 * gainValue / 768 * deviceHeight);
        layoutParams3.height = (int) (484 * gainValue / 768 * deviceHeight);
        ivShine.setLayoutParams(layoutParams3);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.dialog_medal_system_treasure_chest;
    }

    @Override
    protected double getRatio16To9GainValue() {
        return 1.3;
    }


    public void setFinalTargetView(ImageView ivMedalSystemHomeTreasureHouse) {
        this.ivMedalSystemHomeTreasureHouse = ivMedalSystemHomeTreasureHouse;
    }

    @Override
    public void onFinish() {
        dismiss();
    }

    @Override
    public void acquireClick() {

        String rewardId = data.reward_id;
        // Without a reward id the server call is skipped and the acquire animation plays at once,
        // so the dialog can still reach onFinish.
        if (TextUtils.isEmpty(rewardId)) {
            LogUtil.e(TAG, "className:TreasureChestDialog methodName:acquireClick\t" + "rewardId is null");
            treasureChestAnimationHelper.startAcquireAnimation();
            return;
        }

        // The loading dialog stays up while pickMedal runs, and the acquire animation waits until
        // the request finishes.
        showDialog();
        Apis.getInstance().pickMedal(context, rewardId, new AsyncHttpClientUtil.RestResponseHandler() {
            @Override
            public void onSuccess(BaseEntity data) {
                LogUtil.i(TAG, "className:TreasureChestDialog methodName:onSuccess\t立即领取成功");
            }

            @Override
            public void onFinish() {
                super.onFinish();


                // dismissDialog returns true when the loading dialog is missing or already hidden.
                // In that case the acquire animation is not started.
                if (dismissDialog()) return;

                treasureChestAnimationHelper.startAcquireAnimation();

            }

            @Override
            public void onFailed(BaseEntity data) {
                // A failure is only logged; this callback starts no animation.
                super.onFailed(data);
                LogUtil.e(TAG, "className:TreasureChestDialog methodName:onFailed\t" + "errorMsg:" + data.getErrorMsg() + "\t" + "errorCode:" + data.getErrorCode());
            }
        });
    }

    /**
     * Creates the loading dialog once and reuses it. It is shown only when not already visible,
     * which avoids a second show call on repeated clicks.
     */
    private void showDialog() {
        if (loadingDialog == null) {
            loadingDialog = new CommonLoadingDialog(context);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * Returns false after hiding a visible loading dialog and true when it was null or not
     * showing. This inverted sense lets onFinish return early on true.
     */
    private boolean dismissDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        } else {
            return true;
        }
        return false;
    }


    /**
     * 是否使用默认的对话框动画
     */
    @Override
    public boolean isSettingsDefaultDialogAnimation() {
        return false;
    }
}
