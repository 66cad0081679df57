/*
 * Base activity for the app's screens: it shapes the window, measures the screen's aspect ratio,
 * logs each lifecycle step and handles shared behaviour. onCreate colours the status bar, computes
 * the ratio fields and, on Android P and later, keeps the layout out of the display cutout.
 * onStart registers with EventBus and closes leftover eye-protection dialogs; onResume posts a
 * frame callback and may open WebActivity for a saved push URL; onPause removes that callback;
 * onDestroy unregisters, dismisses dialogs and cancels HTTP requests for this activity. An
 * eye-protection countdown event shows a tablet or phone dialog whose dismissal restarts the
 * countdown, and permission callbacks are forwarded only when a subclass makes
 * isNeedPermissionRequest return true.
 */
package com.vellerel.landiclassplatform.base;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Choreographer;
import android.view.DisplayCutout;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.activity.AwardsActivity;
import com.vellerel.landiclassplatform.activity.TeachingActivity;
import com.vellerel.landiclassplatform.activity.WebActivity;
import com.vellerel.landiclassplatform.dialog.EyeProtectionDialog;
import com.vellerel.landiclassplatform.dialog.RNEyeProtectionDialog;
import com.vellerel.landiclassplatform.entity.PushWebViewEntity;
import com.vellerel.landiclassplatform.event.EventEyeClose;
import com.vellerel.landiclassplatform.event.EventEyeProtectionFinish;
import com.vellerel.landiclassplatform.global.CountDownTimerManger;
import com.vellerel.landiclassplatform.global.UIFrameCallback;
import com.vellerel.landiclassplatform.http.AsyncHttpClientUtil;
import com.vellerel.landiclassplatform.tool.PermissionStatusValidCheck;
import com.vellerel.landiclassplatform.utils.ActivityValidateUtil;
import com.vellerel.landiclassplatform.utils.FileUtil;
import com.vellerel.landiclassplatform.utils.KeyboardUtils;
import com.vellerel.landiclassplatform.utils.UserProfileManger;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Method;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class BaseActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {
    private static final String TAG = BaseActivity.class.getSimpleName();
    /**
     * Set by calcRatio during onCreate: true when the screen's width/height ratio is nearer to 4:3
     * than to 16:9.
     */
    public boolean isRatioFourToThree;
    /**
     * 当前屏幕的宽度
     */
    protected int width;
    /**
     * 当前屏幕的高度
     */
    protected int height;
    /**
     * The ratio fields below are filled by calcRatio: the measured width/height, the two reference
     * ratios, and the measured ratio's distance from each.
     */
    protected double ratio;
    protected double ratio43;
    protected double ratio169;
    protected double abs43;
    protected double abs169;
    /**
     * Runtime simple name of the concrete subclass; it tags the lifecycle logs and is matched in
     * checkJpush.
     */
    private String name = "" + getClass().getSimpleName();
    protected boolean destroyed;
    /**
     * Read once, when the activity is constructed. It picks the dialog variant and turns the
     * orientation and status-bar helpers into no-ops on tablets.
     */
    private boolean isPad = MyApplication.getInstance().isPad();
    private EyeProtectionDialog eyeProtectionDialog;
    private RNEyeProtectionDialog rnEyeProtectionDialog;
    protected int animDuration=2000;
    private UIFrameCallback mUIFrameCallback;
    /**
     * Must run before the content view is set, because requestWindowFeature throws once content
     * has been added.
     */
    protected void fullScreen(){
        // 去掉标题栏并全屏显示
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

    }

    /**
     * Decides the layout family by comparing distances. For example, 1920x1080 gives ratio 1.7778,
     * abs43 0.4444 and abs169 0, so the result is false; 1024x768 gives 1.3333 and true. At
     * exactly 14:9 both distances are equal, and the strict less-than picks false.
     */
    protected void calcRatio(){
        // getScreenPixels is called twice here, so the pixel sizes are logged twice. Both values
        // follow the current orientation's display metrics.
        width=getScreenPixels()[0];
        height=getScreenPixels()[1];
        ratio=width/(double)height;
        ratio43=1.3333333333333333d;
        ratio169=1.7777777777777777d;
        abs43=Math.abs(ratio-ratio43);
        abs169=Math.abs(ratio-ratio169);
        isRatioFourToThree=abs43<abs169;
    }


    /**
     * 兼容字体大小
     * 支持设置apk的字体大小不随系统字体大小改变
     */
    @Override
    public Resources getResources(){
        // Every resource lookup in the activity passes through here, getScreenPixels included. A
        // non-default system font scale is reset to 1 on the shared Resources object, so text
        // sizes ignore the user's font setting.
        Resources rs = super.getResources();
        if(rs != null){
            // Any exception during the update is swallowed, and the unchanged Resources are
            // returned.
            try{
                if(rs.getConfiguration().fontScale != 1){//非默认值
                    Configuration newConfig = rs.getConfiguration();
                    newConfig.fontScale = 1;//恢复默认大小
                    rs.updateConfiguration(newConfig, rs.getDisplayMetrics());
                }
            }catch(Exception e){
            }
        }
        return rs;
    }

    //---------获取当前的分辨率----------
    /**
     * * 功能:获得当前屏幕分辨率。.
     *
     * @return 包含屏幕UI分辨率的数组。
     */
    private int[] getScreenPixels() {
        // Goes through the overridden getResources, so the font scale is normalised before the
        // metrics are read.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // 屏幕宽度（像素）
        int width = dm.widthPixels;
        // 屏幕高度（像素）
        int height = dm.heightPixels;
        LogUtil.i(TAG,"BaseActivity getScreenPixels\t" +
                "widthPixels:" + width + "\t" +
                "heightPixels:" + height);
        return new int[]{width, height};
    }

    /**
     * 打印手机存储空间
     */
    protected void printMemoryStorageSize(){
        // Both values are logged before the check below, even when storage permission is missing.
        boolean memoryAvailable= FileUtil.externalMemoryAvailable();
        boolean localStorageGain= PermissionStatusValidCheck.getInstance().isLocalStoragePermissionGain();
        LogUtil.i(TAG,"className:BaseActivity methodName:printMemoryStorageSize\t" +
                "memoryAvailable:" + memoryAvailable + "\t" +
                "localStorageGain:" + localStorageGain);
        // Without local storage permission the storage sizes are not queried at all.
        if(!localStorageGain){
            return;
        }
        // Each size is formatted by FileUtil.formatFileSize and logged under the subclass name.
        // Any failure from the FileUtil calls is caught and logged with its stack trace instead of
        // being thrown.
        try{
            //存储信息-手机内部剩余存储空间
            long availableInternalMemorySize= FileUtil.getAvailableInternalMemorySize();
            //存储信息-手机内部总的存储空间
            long totalInternalMemorySize= FileUtil.getTotalInternalMemorySize();
            //存储信息-SDCARD剩余存储空间
            long availableExternalMemorySize= FileUtil.getAvailableExternalMemorySize();
            //存储信息-SDCARD总的存储空间
            long totalExternalMemorySize= FileUtil.getTotalExternalMemorySize();
            //存储信息-系统总内存
            long totalMemorySize= FileUtil.getTotalMemorySize(this);
            //存储信息-当前可用内存
            long availableMemory= FileUtil.getAvailableMemory(this);
            LogUtil.i(name,"存储信息-手机内部剩余存储空间:"+FileUtil.formatFileSize(availableInternalMemorySize,false));
            LogUtil.i(name,"存储信息-手机内部总的存储空间:"+FileUtil.formatFileSize(totalInternalMemorySize,false));
            LogUtil.i(name,"存储信息-SDCARD剩余存储空间:"+FileUtil.formatFileSize(availableExternalMemorySize,false));
            LogUtil.i(name,"存储信息-SDCARD总的存储空间:"+FileUtil.formatFileSize(totalExternalMemorySize,false));
            LogUtil.i(name,"存储信息-系统总内存:"+FileUtil.formatFileSize(totalMemorySize,false));
            LogUtil.i(name,"存储信息-当前可用内存:"+FileUtil.formatFileSize(availableMemory,false));
        }catch (Exception e){
            LogUtil.e(TAG,"className:BaseActivity methodName:printMemoryStorageSize\t"+LogUtil.getStackTraceString(e));
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only logs the new orientation. Other values, such as ORIENTATION_UNDEFINED, fall through
        // both branches without a log.
        if (newConfig == null) {
            LogUtil.d(TAG, "newConfig == null:" + (newConfig == null));
            return;
        }
        //检测屏幕的方向：纵向或横向
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //当前为横屏
            LogUtil.d("TAG_VELLEREL", "[屏幕方向]\t" + name + "\t屏幕发生的旋转，当前的屏幕方向是横屏");

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            //当前为竖屏
            LogUtil.d("TAG_VELLEREL", "[屏幕方向]\t" + name + "\t屏幕发生的旋转，当前的屏幕方向是竖屏");
        }

    }

    /**
     * 锁定当前用户屏幕为竖屏
     */
    protected void setPortraitScreen() {
        // On tablets the orientation is left unchanged.
        if (isPad) {
            //TODO 平板横竖屏待确定
            return;
        }
        // Below API 27 this call does nothing, so the activity keeps whatever orientation it
        // already had.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O_MR1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }
    /**
     * 锁定当前用户屏幕为横屏
     * android O 8.1版本
     */
    public void setLandscapeScreen27(){
        if (isPad) {
            //TODO 平板横竖屏待确定
            return;
        }
        // Same API 27 gate as setPortraitScreen; setLandscapeScreen below applies the lock on
        // every version.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O_MR1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }
    /**
     * 锁定当前用户屏幕为横屏
     */
    public void setLandscapeScreen() {
        if (isPad) {
            //TODO 平板横竖屏待确定
            return;
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void setStatusBar() {
        // Tablets keep the default status bar colour.
        if (isPad) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        }
    }

    /**
     * 设置状态栏的颜色
     * @param color 状态栏颜色
     */
    public void setStatusBarColor(int color) {
        // 设置窗口颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = getWindow();
            w.setStatusBarColor(color);
        }
    }

    /**
     * Unchecked cast to whatever type the caller assigns to. A mismatched view type surfaces as a
     * ClassCastException at the call site, and an unknown id returns null.
     */
    protected final <T extends View> T $(int viewId) {
        return (T) findViewById(viewId);
    }


    /**
     * 显示提示消息
     * @param msg msg
     */
    public void showMessage(String msg) {
        // Uses the application context, so the toast does not hold a reference to this activity.
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 显示提示消息
     * @param resId resId
     */
    public void showMessage(int resId) {
        Toast.makeText(getApplicationContext(), resId, Toast.LENGTH_SHORT).show();
    }



    @Override
    public void onAttachedToWindow() {
        LogUtil.d(TAG, name + "->onAttachedToWindow");
        super.onAttachedToWindow();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.d(TAG, name + "->onCreate savedInstanceState=" + savedInstanceState);
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate so the window exists. calcRatio runs here, before any subclass
        // layout work that reads width, height or isRatioFourToThree.
        setStatusBar();
        calcRatio();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            //适配刘海屏全面屏
            setSpecificScreen();
        }
    }

    private void setSpecificScreen() {
        // Only reached on API 28 and later, where layoutInDisplayCutoutMode and DisplayCutout
        // exist.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        /*适配刘海屏全面屏
         LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER 防止窗口延伸到显示剪切区域
*/
        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
        getWindow().setAttributes(lp);
        // The cutout details are logged asynchronously once the decor view is laid out.
        getNotchParams();
    }


    /**
     * 打印刘海屏的安全区域与刘海区域
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void getNotchParams() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decorView = getWindow().getDecorView();
        if (decorView != null) {
            // Posted to the decor view because getRootWindowInsets returns null until the view is
            // attached. The null check below covers that case anyway.
            decorView.post(new Runnable() {
                @Override
                public void run() {
                    final WindowInsets windowInsets = decorView.getRootWindowInsets();
                    if (windowInsets == null) return;
                    final DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                    if (displayCutout != null) {
                        LogUtil
                                .i(TAG, "安全区域距离屏幕左边的距离 SafeInsetLeft:" + displayCutout.getSafeInsetLeft());
                        LogUtil
                                .i(TAG, "安全区域距离屏幕右部的距离 SafeInsetRight:" + displayCutout.getSafeInsetRight());
                        LogUtil.i(TAG, "安全区域距离屏幕顶部的距离 SafeInsetTop:" + displayCutout.getSafeInsetTop());
                        LogUtil.i(TAG, "安全区域距离屏幕底部的距离 SafeInsetBottom:" + displayCutout.getSafeInsetBottom());
                        List<Rect> rects = displayCutout.getBoundingRects();
                        // An empty bounding-rect list means the display reports a cutout object
                        // but no notch area.
                        if (rects == null || rects.size() == 0) {
                            LogUtil.i(TAG, "不是刘海屏");
                        } else {
                            LogUtil.i(TAG, "刘海屏数量:" + rects.size());
                            for (Rect rect : rects) {
                                LogUtil.i(TAG, "刘海屏区域：" + rect);
                            }
                        }

                    }
                }
            });
        }
    }

    @Override
    protected void onRestart() {
        LogUtil.d(TAG, name + "->onRestart");
        super.onRestart();
    }

    @Override
    protected void onStart() {
        LogUtil.d(TAG, name + "->onStart");
        super.onStart();
        // onStart runs again after every restart, and the check prevents a second registration.
        // The registration is only undone in onDestroy, so a stopped activity still receives
        // events.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        closeUnActivateDialog();
    }
    private void closeUnActivateDialog(){
        // A showing dialog is dismissed only when ActivityValidateUtil.isValideta returns true.
        // Only the variant matching isPad is checked.
        boolean isValidate= ActivityValidateUtil.isValideta(this);
        if (isPad) {
            if (!(eyeProtectionDialog==null)&&eyeProtectionDialog.isShowing()) {
                if(isValidate){
                 eyeProtectionDialog.dismiss();
                }
            }
        }else {
            if (!(rnEyeProtectionDialog==null)&&rnEyeProtectionDialog.isShowing()) {
                if(isValidate){
                rnEyeProtectionDialog.dismiss();
                }
            }
        }
    }

    private void registerUIStuckListener (){
        // Each call replaces the field, so onPause removes only the most recently posted callback.
        mUIFrameCallback = new UIFrameCallback();
        Choreographer.getInstance().postFrameCallback(mUIFrameCallback);
    }
    @Override
    protected void onResume() {
        LogUtil.d(TAG, name + "->onResume");
        super.onResume();
        // A fresh callback is made on every resume, and onPause removes the current one.
        registerUIStuckListener();
        // Both calls run on every resume: the first only logs, and the second may launch
        // WebActivity.
        currentScreenOrientation();
        checkJpush();
    }
    private void checkJpush(){
        // 只处理非教学Activity
        if(!name.equalsIgnoreCase(TeachingActivity.class.getSimpleName())&&!name.equalsIgnoreCase(AwardsActivity.class.getSimpleName())){
            checkGoToWebView();
        }
    }


    /**
     * 启动NativeWebView
     */
    private void checkGoToWebView(){
        LogUtil.i(TAG,"className:BaseActivity methodName:checkGoToWebView\t");
        UserProfileManger instance= UserProfileManger.getInstance();
        // A null entity, or one whose isStartWebView flag is false, leaves the stored entity
        // untouched and opens nothing.
        PushWebViewEntity entity=instance.getSavePushToNativeWebViewActivity();
        if(entity==null){
            return;
        }
        boolean isStartWebView=entity.isStartWebView;
        LogUtil.i(TAG,"className:BaseActivity methodName:checkGoToWebView\t" +
                "isStartWebView:" + isStartWebView);

        if(!isStartWebView){
            return;
        }
        String url=entity.url;
        if (!TextUtils.isEmpty(url)) {
            // The saved entity is cleared before the launch, so a later resume does not open the
            // page again. With an empty URL the entity stays stored, and the error is logged on
            // every resume.
            instance.setSavePushToNativeWebViewActivity(null);
            LogUtil.i(TAG,"className:BaseActivity methodName:checkGoToWebView\t" +
                    "go To WebViewActivity");
            Intent intent=new Intent(this,WebActivity.class);
            intent.putExtra("WEB_URL",url);
            startActivity(intent);
        }else {
            LogUtil.e(TAG,"className:BaseActivity methodName:checkGoToWebView\t" +
                    "url is empty");
        }
    }

    private void currentScreenOrientation(){
        //监听手机屏幕方向
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // The rotation is relative to the device's natural orientation: 0 and 180 are logged as
        // portrait, and 90 and 270 as landscape.
        switch (windowManager.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_0:
                //当前的手机屏幕是竖屏
                LogUtil.d(TAG,"[屏幕方向]\t"+name+"\t"+"当前的手机屏幕是竖屏");
                break;
            case Surface.ROTATION_90:
                //当前的手机屏幕是横屏
                LogUtil.d(TAG,"[屏幕方向]\t"+name+"\t"+"当前的手机屏幕是横屏");
                break;
            case Surface.ROTATION_180:
                //当前的手机屏幕是竖屏
                LogUtil.d(TAG,"[屏幕方向]\t"+name+"\t"+"当前的手机屏幕是竖屏");
                break;
            case Surface.ROTATION_270:
                //当前的手机屏幕是横屏
                LogUtil.d(TAG,"[屏幕方向]\t"+name+"\t"+"当前的手机屏幕是横屏");
                break;
            default:
                LogUtil.e("TAG_VELLEREL","[屏幕方向]\t"+name+"\t"+"Unknown screen orientation");
                break;
        }

    }

    @Override
    protected void onPause() {
        LogUtil.d(TAG, name + "->onPause");
        super.onPause();
        // Stops the frame callback registered in onResume while the screen is not in front.
        Choreographer.getInstance().removeFrameCallback(mUIFrameCallback);
    }

    @Override
    protected void onStop() {
        LogUtil.d(TAG, name + "->onStop");
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        LogUtil.d(TAG, name + "->onDestroy");
        // Cleanup runs before super.onDestroy. Dismissing a showing dialog here triggers its
        // dismiss listener, which restarts the countdown.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (eyeProtectionDialog != null && eyeProtectionDialog.isShowing()) {
            eyeProtectionDialog.dismiss();
        }
        if (rnEyeProtectionDialog != null && rnEyeProtectionDialog.isShowing()) {
            rnEyeProtectionDialog.dismiss();
        }
        super.onDestroy();
        // Pending requests tagged with this activity are cancelled, and destroyed is set only
        // after all other cleanup has run.
        AsyncHttpClientUtil.cancelRequests(this);
        destroyed = true;
    }

    @Override
    public void onDetachedFromWindow() {
        LogUtil.d(TAG, name + "->onDetachedFromWindow");
        super.onDetachedFromWindow();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        LogUtil.d(TAG, name + "->onSaveInstanceState");
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        LogUtil.d(TAG, name + "->onRestoreInstanceState");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onTrimMemory(int level) {
        LogUtil.d(TAG, name + "->onTrimMemory");
        super.onTrimMemory(level);
        LogUtil.i(TAG,"className:BaseActivity methodName:onTrimMemory\t" +
                "level:" + level);
        // Each level is only logged; no memory is released here.
        switch (level){
            case ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE:
                LogUtil.i(name,"TRIM_MEMORY_RUNNING_MODERATE");
                break;
            case ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW:
                LogUtil.i(name,"TRIM_MEMORY_RUNNING_LOW");
                break;
            case ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL:
                LogUtil.i(name,"TRIM_MEMORY_RUNNING_CRITICAL");
                break;
            case ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN:
                LogUtil.i(name,"TRIM_MEMORY_UI_HIDDEN");
                break;
            case ComponentCallbacks2.TRIM_MEMORY_COMPLETE:
                LogUtil.i(name,"TRIM_MEMORY_COMPLETE");
                break;
            case ComponentCallbacks2.TRIM_MEMORY_MODERATE:
                LogUtil.i(name,"TRIM_MEMORY_MODERATE");
                break;
            case ComponentCallbacks2.TRIM_MEMORY_BACKGROUND:
                LogUtil.i(name,"TRIM_MEMORY_BACKGROUND");
                break;
        }
    }
    @Override
    public void onLowMemory() {
        LogUtil.d(TAG, name + "->onLowMemory");
        super.onLowMemory();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        //点击输入框以外的区域时隐藏键盘
        View v = getCurrentFocus();
        // ACTION_DOWN is ignored, so the keyboard is hidden only on the move or release part of a
        // gesture.
        if (v != null && (ev.getAction() == MotionEvent.ACTION_UP ||
                ev.getAction() == MotionEvent.ACTION_MOVE)) {
            if (v instanceof EditText) {
                // Edit fields whose class name starts with android.webkit. are passed straight
                // through, skipping the check.
                if (v .getClass().getName().startsWith("android.webkit.")) {
                    return super.dispatchTouchEvent(ev);
                }
                int[] l = new int[2];
                v.getLocationOnScreen(l);
                // rawX minus the view's screen x gives the offset inside the view, and adding
                // getLeft moves it into parent coordinates for the bounds test. Example: view at
                // screen x 100 with left 20 and right 220, touch at rawX 350, gives x = 270 > 220,
                // so the keyboard is hidden.
                float x = ev.getRawX() + v.getLeft() - l[0]; // 触点相对EditText的x坐标
                float y = ev.getRawY() + v.getTop() - l[1]; // 触点相对EditText的y坐标
                if (x < v.getLeft() || x > v.getRight() || y < v.getTop()
                        || y > v.getBottom()) {
                    KeyboardUtils.hideSoftInput( this);
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }
    /**
     * 护眼倒计时结束时显示护眼弹窗，弹窗关闭后重新开始计时
     */
    public void onEvent(EventEyeProtectionFinish event) {
        // EventBus calls this method because of its name, onEvent, on the thread that posted the
        // event. Any subscribed activity still alive, even a stopped one, can show its dialog.
        LogUtil.i(TAG,"className:BaseActivity methodName:EventEyeProtectionFinish->onEvent\t");
        if (event==null) {
            return;
        }
        // Tablets use EyeProtectionDialog and phones use RNEyeProtectionDialog. Each dialog is
        // created lazily once and reused for later events.
        if (isPad) {
            if(eyeProtectionDialog ==null) {
                eyeProtectionDialog = new EyeProtectionDialog(this);
            }
            if(!eyeProtectionDialog.isShowing()) {
                eyeProtectionDialog.show();
            }
            // The listener is set again on every event, replacing the previous one. Whenever the
            // dialog is dismissed, including by onDestroy, the countdown restarts.
            eyeProtectionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    LogUtil.i(TAG,"className:BaseActivity methodName:eyeProtectionDialog->onDismiss\t");
                    CountDownTimerManger.getInstance().start();
                }
            });
        }else {
            if(rnEyeProtectionDialog ==null) {
                rnEyeProtectionDialog = new RNEyeProtectionDialog(this);
            }
            if(!rnEyeProtectionDialog.isShowing()) {
                rnEyeProtectionDialog.show();
            }
            rnEyeProtectionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    LogUtil.i(TAG,"className:BaseActivity methodName:rrnEyeProtectionDialog->onDismiss\t");
                    CountDownTimerManger.getInstance().start();
                    // Only the phone variant also broadcasts EventEyeClose on dismissal.
                    EventBus.getDefault().post(new EventEyeClose());
                }
            });
        }


    }

    /**
     * 判断设备是否存在NavigationBar
     */
    protected  boolean checkDeviceHasNavigationBar() {
        boolean hasNavigationBar = false;
        Resources rs = getResources();
        // The framework bool resource gives the first answer. If the identifier is missing (id 0),
        // the answer stays false.
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id);
        }
        try {
            @SuppressLint("PrivateApi")
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            // The system property, read by reflection, overrides the resource: "1" means no
            // navigation bar and "0" means one is present. Any other value, or a failed reflective
            // call, keeps the resource answer.
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {

        }
        return hasNavigationBar;

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // EasyPermissions routes the result back to onPermissionsGranted or onPermissionsDenied on
        // this activity. With the default false, no forwarding happens.
        if (isNeedPermissionRequest()) {
            EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        if (isNeedPermissionRequest()) {
            // Every permission callback below forwards to the PermissionStatusValidCheck singleton
            // only when isNeedPermissionRequest returns true.
            PermissionStatusValidCheck.getInstance().onPermissionsGranted(this, requestCode, perms);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        if (isNeedPermissionRequest()) {
            PermissionStatusValidCheck.getInstance().onPermissionsDenied(this, requestCode, perms);
        }

    }

    @Override
    public void onRationaleAccepted(int requestCode) {
        if (isNeedPermissionRequest()) {
            PermissionStatusValidCheck.getInstance().onRationaleAccepted(this, requestCode);
        }
    }

    @Override
    public void onRationaleDenied(int requestCode) {
        if (isNeedPermissionRequest()) {
            PermissionStatusValidCheck.getInstance().onRationaleDenied(this, requestCode);
        }
    }

    public AlertDialog showDialog(String title,
                                  CharSequence message,
                                  DialogInterface.OnClickListener positiveListener,
                                  CharSequence positiveTitle,
                                  DialogInterface.OnClickListener negativeListener,
                                  CharSequence negativeTitle,
                                  boolean cancelable) {
        // A null title leaves the dialog untitled. A button is added only when its listener is
        // non-null, so a button title without a listener shows no button.
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(message).setCancelable(cancelable);
        if (title != null) {
            builder.setTitle(title);
        }
        if (positiveListener != null) {
            builder.setPositiveButton(positiveTitle, positiveListener);
        }
        if (negativeListener != null) {
            builder.setNegativeButton(negativeTitle, negativeListener);
        }
        AlertDialog dialog = builder.create();
        // The dialog is shown before it is returned, so callers get a visible dialog they can
        // dismiss later.
        dialog.show();
        return dialog;
    }

    public boolean isNeedPermissionRequest() {
        // The default is false, which turns every permission callback in this class into a no-op
        // until a subclass overrides this method.
        return false;
    }

}
