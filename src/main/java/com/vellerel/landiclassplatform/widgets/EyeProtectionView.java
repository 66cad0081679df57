/*
 * A panel with eye-protection time options (unlimited, 30, 45, 60 and 90 minutes) and a brightness
 * slider. The time stored in UserProfileManger is highlighted at construction. Each new tap stores
 * the new time and restarts the CountDownTimerManger countdown. The slider is set up only when
 * setActivity supplies an activity, and it writes the system brightness only after
 * setWritingSetting(true). lastLinearTimeId links the startup highlight with later taps.
 */
package com.vellerel.landiclassplatform.widgets;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import com.google.android.flexbox.FlexboxLayout;
import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.global.CountDownTimerManger;
import com.vellerel.landiclassplatform.utils.DeviceUtil;
import com.vellerel.landiclassplatform.utils.UserProfileManger;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

public class EyeProtectionView extends LinearLayout implements View.OnClickListener, MySeekBar.OnProgressChangeListener {
    private static final String TAG = "EyeProtectionView";
    private static final int SYSTEM_MIN_BRIGHTNESS_VALUE = 0;  //系统的最小亮度
    private static final int SYSTEM_MAX_BRIGHTNESS_VALUE = 255;//系统的最大亮度
    private int screenWidth;
    private int screenHeight;
    private FlexboxLayout flexboxLayout;  //整个布局
    private LinearLayout llTimeNever;  //不限时
    private LinearLayout llTime30;  //30分钟
    private LinearLayout llTime45;  //45分钟
    private LinearLayout llTime60;  //60分钟
    private LinearLayout llTime90;  //90分钟
    /**
     * Maps stored minutes to the option's position among the flexbox children: -1 (unlimited) to
     * 0, 30 to 1, 45 to 2, 60 to 3 and 90 to 4. These positions must follow the child order in the
     * layout.
     */
    private ArrayMap<Integer, Integer> timeMap;
    private UserProfileManger userProfileManger;
    private MySeekBar mySeekBar;
    private View view;
    /**
     * Id of the highlighted option, or -1 when none is highlighted. onClick uses it to ignore
     * repeat taps and to find the option to unhighlight.
     */
    private int lastLinearTimeId = -1;
    private Context context;
    private Activity activity;
    /**
     * Set through setWritingSetting; while false, moving the slider changes nothing.
     */
    private boolean hasPermission;


    public EyeProtectionView(Context context) {
        super(context);
        initTimeMap();
        init(context);
    }

    public EyeProtectionView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initTimeMap();
        init(context);
    }

    private void initTimeMap() {
        //初始化保护眼睛时间与实体布局对应的map，方便获取div
        timeMap = new ArrayMap<>();
        timeMap.put(-1, 0);
        timeMap.put(30, 1);
        timeMap.put(45, 2);
        timeMap.put(60, 3);
        timeMap.put(90, 4);
    }

    private void init(Context context) {
        this.context = context;
        //单例，管理用户个人信息
        userProfileManger = UserProfileManger.getInstance();
        //将布局view的子控件全部包含到此LinearLayout
        view = inflate(context, R.layout.layout_eye_protection, this);
        flexboxLayout = view.findViewById(R.id.flex_box_layout);  //整个时间布局
        //各布局初始化
        llTimeNever = findViewById(R.id.ll_time_never);
        llTime30 = findViewById(R.id.ll_time_30);
        llTime45 = findViewById(R.id.ll_time_45);
        llTime60 = findViewById(R.id.ll_time_60);
        llTime90 = findViewById(R.id.ll_time_90);
        //设置点击事件
        llTimeNever.setOnClickListener(this);
        llTime30.setOnClickListener(this);
        llTime45.setOnClickListener(this);
        llTime60.setOnClickListener(this);
        llTime90.setOnClickListener(this);
        //为默认设置对应的保护眼睛时间
        setDefaultEyeProtectionTime();
        resetLayout();
    }

    /**
     * 为默认设置对应的保护眼睛时间
     */
    private void setDefaultEyeProtectionTime() {
        int childCount = flexboxLayout.getChildCount();
        //获取时间
        int eyeProtectionTime = userProfileManger.getEyeProtectionTime();
        //根据时间判断timeMap中有没有此key
        boolean isExist = timeMap.containsKey(eyeProtectionTime);
        LogUtil.i(TAG, "className:EyeProtectionView methodName:setDefaultEyeProtectionTime\tchildCount:" + childCount + "\teyeProtectionTime:" + eyeProtectionTime + "\tisExist:" + isExist);
        // A stored time missing from timeMap leaves every option with its layout background and
        // keeps lastLinearTimeId at -1.
        if (isExist) {  //map存在该时间的key
            Integer index = timeMap.get(eyeProtectionTime);  //根据key获取对应的value
            for (int i = 0; i < childCount; i++) {
                View layout = flexboxLayout.getChildAt(i);  //获取对用的时间div
                // Children that are not LinearLayouts are skipped but still take up positions,
                // which shifts the mapping.
                if (layout instanceof LinearLayout) {
                    LinearLayout linearLayout = (LinearLayout) layout;
                    // The match is by child position, not by view id. A stored 45 gives index 2,
                    // so the third child is highlighted and its id recorded, and every other
                    // LinearLayout child gets the unselected background.
                    if (index == i) {  //如果i为value，则设置背景为按中的背景
                        //记录最后一个按中的id
                        lastLinearTimeId = linearLayout.getId();
                        //背景设置为按中的背景
                        linearLayout.setBackgroundResource(R.drawable.shape_eye_protection_time_select);
                        //获取第一个孩子
                        View view = linearLayout.getChildAt(0);
                        // Level 1 puts the option's icon in its selected state; onClick puts it
                        // back to 0 on deselection.
                        if (view instanceof ImageView) {
                            ((ImageView) view).setImageLevel(1);  //选中状态
                        }
                    } else {  //否则设置成不按中的背景
                        linearLayout.setBackgroundResource(R.drawable.shape_eye_protection_time_unselect);
                    }
                }
            }
        } else {
            LogUtil.i(TAG, "className:EyeProtectionView methodName:setDefaultEyeProtectionTime\teyeProtectionTime:" + eyeProtectionTime);
        }
    }

    /**
     * 设置滚动条数据
     */
    private void setSeekBar() {
        // Looked up here rather than in init, so the slider is wired only after setActivity.
        mySeekBar = view.findViewById(R.id.my_seek_bar);
        mySeekBar.setOnProgressChangeListener(this);
        int screenBrightness = DeviceUtil.getScreenBrightness(activity);
        //根据系统亮度设置seekbar的初始值
        int eyeProtectionMinBrightness = getEyeProtectionMinBrightness();
        int eyeProtectionMaxBrightness = getEyeProtectionMaxBrightness();
        // The current brightness is clamped to the slider's range. The bounds are (int)(0.2 × 255)
        // = 51 and (int)(0.8 × 255) = 204, so 30 becomes 51 and 240 becomes 204.
        if (screenBrightness <= eyeProtectionMinBrightness) {
            screenBrightness = eyeProtectionMinBrightness;
        } else if (screenBrightness >= eyeProtectionMaxBrightness) {
            screenBrightness = eyeProtectionMaxBrightness;
        }
        mySeekBar.setMinValue(0.2f);  //最小值设置为0.2
        mySeekBar.setMaxValue(0.8f);  //最大值设置为0.8
        // Converts to the slider's 0 to 1 scale: 204 / 255 = 0.8 and 51 / 255 = 0.2, matching the
        // limits set above.
        float progress = (screenBrightness * 1f) / SYSTEM_MAX_BRIGHTNESS_VALUE;
        mySeekBar.setProgress(progress);
    }

    /**
     * 保护眼睛最大亮度
     *
     * @return
     */
    private int getEyeProtectionMaxBrightness() {
        int result = (int) (0.8f * (float) SYSTEM_MAX_BRIGHTNESS_VALUE);
        return result;
    }

    /**
     * 保护眼睛最小亮度
     *
     * @return
     */
    private int getEyeProtectionMinBrightness() {
        int value = (int) (0.2f * (float) SYSTEM_MAX_BRIGHTNESS_VALUE);
        return value;
    }

    /**
     * 修改屏幕内容布局
     */
    private void resetLayout() {
        // Both option dimensions come from the screen height. On a 768 px tall screen, each option
        // becomes 112 by 50 after truncation.
        screenWidth = DeviceUtil.getDeviceWidth();
        screenHeight = DeviceUtil.getDeviceHeight();
        //这里保存适合的高宽，默认为一个div的高宽 最好适应比例
        double width = 0.14583333333333334 * screenHeight;
        double height = 0.06510416666666667 * screenHeight;
        //修改各个div的高宽
        int count = flexboxLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            View layout = flexboxLayout.getChildAt(i);
            if (layout instanceof LinearLayout) {
                LinearLayout linearLayout = (LinearLayout) layout;
                // The cast requires the options to be direct FlexboxLayout children; setting the
                // params again requests a new layout.
                FlexboxLayout.LayoutParams layoutParams = (FlexboxLayout.LayoutParams) linearLayout.getLayoutParams();
                layoutParams.width = (int) width;
                layoutParams.height = (int) height;
                linearLayout.setLayoutParams(layoutParams);
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();  //获取控件的id
        //如果是重复的
        if (id == lastLinearTimeId) {
            return;
        }
        // A view without an id reports View.NO_ID (-1) and is ignored.
        if (id != -1) {
            //找到上一次点击的之前的需要变回原始背景
            View lastView = flexboxLayout.findViewById(lastLinearTimeId);
            if (lastView instanceof LinearLayout) {
                lastView.setBackgroundResource(R.drawable.shape_eye_protection_time_unselect);
                LinearLayout linearLayout = (LinearLayout) lastView;
                ImageView imageView = (ImageView) linearLayout.getChildAt(0);
                imageView.setImageLevel(0);  //未被选中
            }
            //按中的背景
            switch (id) {
                case R.id.ll_time_never:  //不限时
                    llTimeNever.setBackgroundResource(R.drawable.shape_eye_protection_time_select);
                    ImageView ivTimeNever = (ImageView) llTimeNever.getChildAt(0);
                    ivTimeNever.setImageLevel(1);  //被选中
                    userProfileManger.setEyeProtectionTime(-1);
                    break;
                case R.id.ll_time_30:  //30分钟
                    llTime30.setBackgroundResource(R.drawable.shape_eye_protection_time_select);
                    ImageView ivTime30 = (ImageView) llTime30.getChildAt(0);
                    ivTime30.setImageLevel(1);  //被选中
                    userProfileManger.setEyeProtectionTime(30);
                    break;
                case R.id.ll_time_45:  //45分钟
                    llTime45.setBackgroundResource(R.drawable.shape_eye_protection_time_select);
                    ImageView ivTime45 = (ImageView) llTime45.getChildAt(0);
                    ivTime45.setImageLevel(1);  //被选中
                    userProfileManger.setEyeProtectionTime(45);
                    break;
                case R.id.ll_time_60:  //60分钟
                    llTime60.setBackgroundResource(R.drawable.shape_eye_protection_time_select);
                    ImageView ivTime60 = (ImageView) llTime60.getChildAt(0);
                    ivTime60.setImageLevel(1);  //被选中
                    userProfileManger.setEyeProtectionTime(60);
                    break;
                case R.id.ll_time_90:  //90分钟
                    llTime90.setBackgroundResource(R.drawable.shape_eye_protection_time_select);
                    ImageView ivTime90 = (ImageView) llTime90.getChildAt(0);
                    ivTime90.setImageLevel(1);  //被选中
                    userProfileManger.setEyeProtectionTime(90);
                    break;
            }
            //修改时间之后，重新计时
            CountDownTimerManger.getInstance().start();
            // Recorded last, so the next tap can unhighlight this option.
            this.lastLinearTimeId = id;
        }
    }

    @Override
    public void onProgressChange(float progressPercent) {
        LogUtil.i(TAG, "className:EyeProtectionView methodName:onProgressChange\tprogressPercent:" + progressPercent);
        getContext();
        // Until setActivity has run, there is no activity to write through, so slider moves are
        // only logged.
        if (activity == null) {
            return;
        }
        //设置系统屏幕亮度
        LogUtil.i(TAG, "className:EyeProtectionView methodName:onProgressChange\thasPermission:" + hasPermission);
        if (hasPermission) {
            // Maps the slider fraction back to 0 to 255; for example, 0.5 gives (int)127.5 = 127.
            saveBrightness(activity, (int) (progressPercent * 255));
        }
    }

    /**
     * 保存屏幕亮度，自动调节模式下先关闭自动调节
     * SCREEN_BRIGHTNESS_MODE_AUTOMATIC=1 为自动调节屏幕亮度
     * SCREEN_BRIGHTNESS_MODE_MANUAL=0 为手动调节屏幕亮度
     *
     * @param activity
     * @param brightness
     */
    public void saveBrightness(Activity activity, int brightness) {
        LogUtil.i(TAG, "className:EyeProtectionView methodName:saveBrightness\tbrightness:" + brightness);
        int mode = DeviceUtil.getScreenMode(activity);
        LogUtil.i(TAG, "className:EyeProtectionView methodName:saveBrightness\tmode:" + mode);
        if (mode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
            DeviceUtil.stopAutoBrightness(activity);
        }
        // Settings.System.putInt needs the app to hold write-settings permission; notifyChange
        // then tells observers of screen_brightness about the new value.
        Uri uri = Settings.System.getUriFor("screen_brightness");
        Settings.System.putInt(activity.getContentResolver(), "screen_brightness", brightness);
        activity.getContentResolver().notifyChange(uri, null);
    }

    /**
     * Besides storing the activity, this sets up the slider, so the slider shows no brightness
     * until it is called.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
        setSeekBar();
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * 是否有写系统设置的权限
     *
     * @param hasPermission
     */
    public void setWritingSetting(boolean hasPermission) {
        this.hasPermission = hasPermission;
    }
}
