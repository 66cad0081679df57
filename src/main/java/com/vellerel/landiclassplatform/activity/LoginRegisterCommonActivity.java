package com.vellerel.landiclassplatform.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.bumptech.glide.Glide;
import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.base.BaseActivity;
import com.vellerel.landiclassplatform.event.EventTimeTick;
import com.vellerel.landiclassplatform.utils.TimeUtil;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

import de.greenrobot.event.EventBus;

/**
 * @类名： LoginRegisterCommonActivity
 * @描述：      登录注册界面抽象类
 */
public abstract class LoginRegisterCommonActivity extends BaseActivity {

    private static final String TAG = "LoginRegisterCommonActivity";
    protected ImageView ivPHDayTime;
    protected ImageView ivPHDayNight;

    // 当前是否为白天
    protected static boolean isDayTime;
    // 本界面当前显示的时段
    private boolean mShownDayTime;
    public RelativeLayout loginRegisterBorderView;
    protected TextView mRemindText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 注册EventBus
        EventBus.getDefault().register(this);
        // isDayTime is static, so every subclass instance shares it; onEvent compares against the
        // per-instance mShownDayTime to detect a period change.
        isDayTime = TimeUtil.isDayTime();
        mShownDayTime = isDayTime;
        fullScreen();
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
    }

    /**
     * 设置背景色
     */
    protected void setBg() {
        // 通过时间来判断是否切换日间模式以及是否切换图片
        detectDayTime();
    }



    /**
     * 检测白天和夜晚的不同显示切换
     */
    private void detectDayTime() {
        setDefaultBackgroundTheme();
    }

    /**
     * 设置默认的背景信息
     */
    private void setDefaultBackgroundTheme() {
        mShownDayTime = isDayTime;
        // Subclasses restyle first, then the background image and border follow.
        onChangeTheme();
        // isRatioFourToThree and animDuration come from BaseActivity. Day images load into
        // ivPHDayTime and night images into ivPHDayNight, so both views must be bound first. The
        // night view lies over the day view, so it is cleared for the day.
        if (isDayTime) {
            Glide.clear(ivPHDayNight);
        }
        if(isRatioFourToThree){
            if (isDayTime) {
                Glide.with(this).load(R.drawable.bg_login_register_daytime_ratio_4to3).crossFade(animDuration).into(ivPHDayTime);
            } else {
                Glide.with(this).load(R.drawable.bg_login_register_daynight_ratio_4to3).crossFade(animDuration).into(ivPHDayNight);
            }
        }else{
            if (isDayTime) {
                Glide.with(this).load(R.drawable.bg_login_register_daytime_ratio_16to9).crossFade(animDuration).into(ivPHDayTime);
            } else {
                Glide.with(this).load(R.drawable.bg_login_register_daynight_ratio_16to9).crossFade(animDuration).into(ivPHDayNight);
            }
        }


        if (isDayTime) {
            // 白天改变主题
            changeDayTime();
        } else {
            // 夜晚改变主题
            changeDayNight();
        }
    }

    /**
     * 时间变更回调
     *
     * @param event event
     */
    public void onEvent(EventTimeTick event) {
        LogUtil.i(TAG, "className:LoginRegisterCommonActivity methodName:onEvent\t");
        boolean isCurrentDayTime = TimeUtil.isDayTime();
        // Ticks within the same period do nothing. A change restyles the theme and border and
        // reloads the Glide background images.
        if (mShownDayTime != isCurrentDayTime) {
            // 不一样就更改时段和背景UI
            isDayTime = isCurrentDayTime;
            if (isCurrentDayTime) {
                LogUtil.i(TAG, "className:HomeActivity methodName:onEvent\t" + "changeDayTime");
            } else {
                LogUtil.i(TAG, "className:HomeActivity methodName:onEvent\t" + "changeDayNight");
            }
            // 通过事件来进行改变图片
            setDefaultBackgroundTheme();
        }


    }

    // 根据不同的UI 进行改变
    public abstract void onChangeTheme();

    private void changeDayNight() {

        changeDayNightTheme();
    }

    private void changeDayTime() {

        changeDayTimeTheme();
    }



    /**
     * 边框切换为夜间样式
     */

    private void changeDayNightTheme() {
        // loginRegisterBorderView must be assigned before setBg() or a time tick runs.
        loginRegisterBorderView.setBackgroundResource(R.drawable.shape_login_daynight_border);
    }

    /**
     * 边框切换为白天样式
     */

    private void changeDayTimeTheme() {
        // Same precondition: loginRegisterBorderView must already be assigned.
        loginRegisterBorderView.setBackgroundResource(R.drawable.shape_login_daytime_border);
    }



    /**
     * 改变分割线的主题颜色
     *
     * @param line
     */
    protected void changeDivideTheme(View line) {
        if (isDayTime) {
            line.setBackgroundResource(R.drawable.shape_dash_daytime_line);
        } else {
            line.setBackgroundResource(R.drawable.shape_dash_daynight_line);
        }
    }

    /**
     * remindText 设备显示隐藏以及显示的内容
     *
     * @param visible 是否显示
     * @param res  显示文字内容
     */
    protected void remindTextVisible(boolean visible, @StringRes int res){
        // Resolves the string resource and delegates to the CharSequence overload.
        remindTextVisible(visible,getResources().getText(res));
    }

    /**
     * remindText 设备显示隐藏以及显示的内容
     *
     * @param visible 是否显示
     * @param text  显示文字内容
     */
    protected void remindTextVisible(boolean visible, CharSequence text) {
        // Without a bound remind view this only logs and changes nothing.
        if (mRemindText == null) {
            LogUtil.e(TAG, TAG + " Method remindTextVisible remind text is null");
            return;
        }
        // The text is set even when the view is hidden, so showing it later displays the last
        // text.
        mRemindText.setVisibility(visible ? View.VISIBLE : View.GONE);
        mRemindText.setText(text);
    }

    @Override
    protected void onDestroy() {
        // 这里反注册EventBus
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
