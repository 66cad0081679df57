/*
 * Builds a dialog whose content comes from a subclass layout and whose size can follow the
 * screen's shape. The final onCreate runs its steps in a fixed order: the windowConfig hook, the
 * optional default animation, inflating and setting the layout, measuring the screen, and then the
 * subclass hooks dialogSpecificConfig, initView and resetDialogSize. Because of that order, each
 * of those three hooks can already read deviceWidth, deviceHeight, isRatioFourToThree and
 * gainValue. show and dismiss go through only when ActivityValidateUtil.isValideta accepts the
 * stored context.
 */
package com.vellerel.landiclassplatform.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.utils.ActivityValidateUtil;
import com.vellerel.landiclassplatform.utils.DeviceUtil;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

public abstract class BaseDialog extends Dialog {

    private static final String TAG = "BaseDialog";
    protected Context context;
    protected Window window;
    protected int deviceWidth, deviceHeight;
    private double ratio, ratio43, ratio169, abs43, abs169;
    /**
     * True when the screen ratio is nearer 4:3 than 16:9; it is set in defaultConfig before any
     * subclass hook that follows it runs.
     */
    protected boolean isRatioFourToThree; //4:3,16:9
    /**
     * Size multiplier for subclasses: 1 on 4:3 screens, otherwise the value of
     * getRatio16To9GainValue.
     */
    protected double gainValue;

    public BaseDialog(Context context) {
        super(context);
        this.context = context;
    }


    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        window = getWindow();
        // windowConfig runs before the content is set, so a subclass can change window features
        // that must be chosen before setContentView.
        windowConfig();
        setAnimation();
        int layoutId = getLayoutId();
        View contentView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutId, null);
        setContentView(contentView);
        // defaultConfig must come before the three subclass hooks below, because they read the
        // screen fields it fills.
        defaultConfig();
        dialogSpecificConfig();
        initView(contentView);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        resetDialogSize();
    }


    private void defaultConfig() {
        deviceWidth = DeviceUtil.getDeviceWidth();
        deviceHeight = DeviceUtil.getDeviceHeight();
        // Width over height, compared with both target ratios: 1920x1080 gives 1.778, so abs169 is
        // about 0 and abs43 about 0.444, which means 16:9 and a gainValue of 1.1. 1024x768 gives
        // 1.333, which means 4:3 and a gainValue of 1. Equal distances count as 16:9 because the
        // test is strict.
        ratio = deviceWidth / (double) deviceHeight;
        ratio43 = 4.0 / 3.0;
        ratio169 = 16.0 / 9.0;
        abs43 = Math.abs(ratio - ratio43);
        abs169 = Math.abs(ratio - ratio169);
        isRatioFourToThree = abs43 < abs169;
        gainValue = isRatioFourToThree ? 1 : getRatio16To9GainValue();
    }


    public void windowConfig() {
        //empty impl
    }


    private void setAnimation() {
        if (isSettingDefaultDialogAnimation()) {
            window.getAttributes().windowAnimations = R.style.DialogAnimation;
        }
    }


    public void dismiss() {
        if (ActivityValidateUtil.isValideta(context)) {
            super.dismiss();
        }
    }

    public void show() {
        // With a non-Activity context, show does nothing and logs nothing.
        if (context instanceof Activity) {
            if (ActivityValidateUtil.isValideta(context)) {
                LogUtil.i(TAG, "className:" + TAG + " methodName:show" + "\t:" + this.getClass().getSimpleName());
                super.show();
            }
        }

    }

    protected abstract int getLayoutId();

    protected abstract void initView(View root);

    protected abstract void dialogSpecificConfig();

    protected abstract void resetDialogSize();


    /**
     * The default animation display
     *
     * @return true Enable the default animation
     */
    protected boolean isSettingDefaultDialogAnimation() {
        return true;
    }


    /**
     * Override to change the 16:9 multiplier; it is read only in defaultConfig.
     */
    protected double getRatio16To9GainValue() {
        return 1.1;
    }


}
