/*
 * Shows a subclass layout in a title-less dialog with a transparent window and sizes it for the
 * current screen. show adds the fragment through a transaction that tolerates state loss and runs
 * at once, and dismiss closes the dialog before it removes the fragment. During creation,
 * onCreateView sets up the window and inflates the layout. onViewCreated then measures the screen
 * and calls dialogSpecificConfig, defaultConfigData and initView in that order. onStart calls
 * resetDialogSize on every start.
 */
package com.vellerel.landiclassplatform.base;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.utils.DeviceUtil;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

import java.lang.reflect.Field;

public abstract class BaseDialogFragment extends DialogFragment {
    private static final String TAG = "BaseDialogFragment";
    protected Context context;
    protected Window window;
    protected int deviceWidth, deviceHeight;
    private double ratio, ratio43, ratio169, abs43, abs169;
    protected boolean isRatioFourToThree; // 4:3,16:9
    protected double gainValue;


    @Override
    public void onAttach(Context context) {
        // The context is kept for subclasses and is stored before super.onAttach runs.
        this.context = context;
        super.onAttach(context);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        LogUtil.i(TAG, "className:" + TAG + " methodName:show");
        // Uses reflection to clear mDismissed and mShownByMe on this DialogFragment.
        // Any failure, such as a missing field, is only logged, and the add below still runs.
        try {
            Class cl = Class.forName("androidx.fragment.app.DialogFragment");

            Object retFragment = this;
            Field dismissField = cl.getDeclaredField("mDismissed");
            dismissField.setAccessible(true);
            dismissField.set(retFragment, false);
            dismissField = cl.getDeclaredField("mShownByMe");
            dismissField.setAccessible(true);
            dismissField.set(retFragment, false);
        } catch (Exception exception) {
            exception.printStackTrace();
            LogUtil.e(TAG, "className:" + TAG + " methodName:show" + LogUtil.getStackTraceString(exception));
        }
        // The fragment is added only when it is not attached yet, so showing an attached fragment
        // again changes nothing beyond the reflection above. executePendingTransactions applies
        // the add before show returns instead of later. DialogFragment's own show is never called
        // on this path.
        if (!isAdded()) {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
            manager.executePendingTransactions();
        }
    }

    @Override
    public void dismiss() {
        // Every dismiss skips the state-loss check, so dismissing after onSaveInstanceState does
        // not throw.
        // DialogFragment drops the dialog's dismiss listener before it dismisses the dialog, so a
        // listener the host set on getDialog() (HomeActivity on the treasure chest) would not hear
        // it: the dialog is dismissed first.
        if (getDialog() != null) {
            getDialog().dismiss();
        }
        dismissAllowingStateLoss();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The dialog must already exist here; DialogFragment creates it before onCreateView when
        // it shows as a dialog. requestWindowFeature runs before any content is set, as Android
        // requires.
        window = getDialog().getWindow();
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // setAnimation reads the window field, so it must follow the assignment above.
        setAnimation();
        return inflater.inflate(getLayoutId(), container);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Dialog dialog = getDialog();
        // defaultConfig comes first so that the three subclass hooks after it can read the screen
        // size, isRatioFourToThree and gainValue.
        defaultConfig();
        dialogSpecificConfig(dialog);
        defaultConfigData();
        initView(view);
    }

    protected abstract int getLayoutId();

    protected abstract void initView(View view);

    private void setAnimation() {
        if (isSettingsDefaultDialogAnimation()) {
            window.getAttributes().windowAnimations = R.style.DialogAnimation;
        }
    }

    protected abstract void dialogSpecificConfig(Dialog dialog);


    private void defaultConfig() {
        deviceWidth = DeviceUtil.getDeviceWidth();
        deviceHeight = DeviceUtil.getDeviceHeight();
        ratio = deviceWidth / (double) deviceHeight;
        ratio43 = 4.0 / 3.0;
        ratio169 = 16.0 / 9.0;
        abs43 = Math.abs(ratio - ratio43);
        abs169 = Math.abs(ratio - ratio169);
        isRatioFourToThree = abs43 < abs169;
        // This uses the same nearest-ratio test as BaseDialog. For example, 2048x1536 gives 1.333,
        // which means 4:3 and a gainValue of 1. 2340x1080 gives 2.167, which is 0.389 from 16:9
        // and 0.833 from 4:3, so it counts as 16:9 and gainValue comes from
        // getRatio16To9GainValue, 1.1 by default.
        gainValue = isRatioFourToThree ? 1 : getRatio16To9GainValue();
    }

    @Override
    public void onStart() {
        // super.onStart shows the dialog, so resetDialogSize sets the window size after that. It
        // runs again each time the fragment starts, for example after returning from the
        // background.
        super.onStart();
        resetDialogSize();
    }

    protected abstract void defaultConfigData();


    /**
     * Whether to use the default display animation
     *
     * @return true
     */
    protected boolean isSettingsDefaultDialogAnimation() {
        return true;
    }


    protected abstract void resetDialogSize();


    /**
     * Override to change the 16:9 multiplier used in defaultConfig.
     */
    protected double getRatio16To9GainValue() {
        return 1.1;
    }


}
