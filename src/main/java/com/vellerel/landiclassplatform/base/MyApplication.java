/*
 * Application class that sets up the app's libraries and tracks whether it is in the foreground.
 * onCreate marks a cold start in the main process, sets the singleton, registers itself for
 * activity lifecycle callbacks and initializes the logging, hot-fix, push, analytics, download and
 * storage libraries in order. It counts started activities: the move from 0 to 1 is treated as
 * coming to the foreground and the move from 1 to 0 as going to the background. These moves start
 * or cancel the countdown timer, write logs, post EventBus events and reset the badge. They may
 * also kill the process once a hot-fix patch needs a restart. getResources forces a font scale of
 * 1, and isPad classifies the device by screen size.
 */
package com.vellerel.landiclassplatform.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.multidex.MultiDex;

import cn.dreamtobe.filedownloader.OkHttp3Connection;
import cn.jiguang.analytics.android.api.JAnalyticsInterface;
import cn.jpush.android.api.JPushInterface;

import com.vellerel.landiclassplatform.event.EventApplicationBackground;
import com.vellerel.landiclassplatform.event.EventHomePress;
import com.vellerel.landiclassplatform.global.CountDownTimerManger;
import com.vellerel.landiclassplatform.global.badge.ShortcutBadgerManager;
import com.vellerel.landiclassplatform.receiver.JPushUserReceiver;
import com.vellerel.landiclassplatform.receiver.TimeTickReceiver;
import com.vellerel.landiclassplatform.service.VellerelServiceManager;
import com.vellerel.landiclassplatform.utils.AppInfosUtil;
import com.vellerel.landiclassplatform.utils.DeviceUtil;
import com.vellerel.landiclassplatform.utils.HttpsVerifyUtil;
import com.vellerel.landiclassplatform.utils.LoginManager;
import com.vellerel.landiclassplatform.utils.ProcessUtil;
import com.vellerel.landiclassplatform.utils.SharedPreferencesUtil;
import com.vellerel.landiclassplatform.utils.log.LogUnCaughtHandler;
import com.vellerel.landiclassplatform.utils.log.LogUtil;
import com.liulishuo.filedownloader.FileDownloader;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.taobao.sophix.SophixManager;
import com.taobao.sophix.listener.PatchLoadStatusListener;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mmkv.MMKV;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import de.greenrobot.event.EventBus;

import io.flutter.app.FlutterApplication;

import okhttp3.OkHttpClient;

public class MyApplication extends FlutterApplication implements Application.ActivityLifecycleCallbacks {

    /**
     * getInstance returns null until onCreate assigns this.
     */
    private static MyApplication instance;

    //是否需要重启
    private boolean isNeedRelaunch;

    /**
     * 当前的Activity是否在前台
     */
    private boolean isForeground;

    /**
     * activity的统计数，通过onStart和onStop回调做加减操作
     * 目的是为了方便判断当前activity所属应用，从前台切换到后台
     */
    private int mCount;

    /**
     * Class of the activity most recently started or stopped.
     */
    private Class<?> cls;

    /**
     * Static and shared across the process; cleared on the first foreground start after launch.
     */
    public static boolean isColdStart;


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs MultiDex right after the base context is attached, before onCreate loads other
        // classes.
        MultiDex.install(base);
    }

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs in every process, but only the main process sets isColdStart. The first activity
        // start clears it again.
        checkApplicationStart();
        // Assigned after checkApplicationStart, so getInstance is already usable for all the
        // initialization that follows.
        instance = this;
        //捕获log内存中
        LogUnCaughtHandler.getInstance().init();
        // Registered before any activity starts, so mCount sees the first onActivityStarted.
        registerActivityLifecycleCallbacks(this);
        initHotFix();
        AppInfosUtil.init(this);
        DeviceUtil.init(this);
        LoginManager.init(this);
        HttpsVerifyUtil.init(this);
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);


        VellerelServiceManager.getInstance().init(this);
        //极光初始化
        initJpush();
        //修改老刷新底部加载完成
        ClassicsFooter.REFRESH_FOOTER_NOTHING = "────────── 别拉了，我是有底线的 ──────────";
        //注册时间广播
        registerTimeBroadCast();
        //初始化社会化友盟
        initUmeng();

        initJAnalytics();

        configDownload();

        //采用 MMKV 存储下载进度信息
        initMMKV();
        SharedPreferencesUtil.init(this);
    }

    private void checkApplicationStart() {
        boolean isMainProcess = ProcessUtil.isMainProcess(this);
        if (isMainProcess) {
            isColdStart = true;
        }
    }

    private void initMMKV() {
        MMKV.initialize(this);
    }


    /**
     * 初始化 FileDownloader，使用 OkHttp 连接
     */
    private void configDownload() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Makes FileDownloader open its connections with an OkHttp client from a default builder.
        FileDownloader.setupOnApplicationOnCreate(this)
                .connectionCreator(new OkHttp3Connection.Creator(builder));
    }

    private void initJAnalytics() {
        JAnalyticsInterface.init(this);
        JAnalyticsInterface.setDebugMode(true);
    }

    /**
     * 社会化友盟初始化
     */
    private void initUmeng() {
        // Registers the Umeng SDK as a phone-type device with no push secret.
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, null);
        UMConfigure.setLogEnabled(true);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
    }

    /**
     * 注册时间广播
     */
    private void registerTimeBroadCast() {
        IntentFilter intentFilter = new IntentFilter();
        // ACTION_TIME_TICK reaches only receivers registered at runtime, so it is registered here
        // on the application for the life of the process.
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        TimeTickReceiver timeTickReceiver = new TimeTickReceiver();
        registerReceiver(timeTickReceiver, intentFilter);
    }

    @Override
    public Resources getResources() {
        // Resets any non-default font scale to 1 so the system font-size setting does not resize
        // text; any exception is swallowed and the resources are still returned.
        Resources resources = super.getResources();
        try {
            if (null != resources) {
                if (resources.getConfiguration().fontScale != 1) {//非默认值
                    Configuration newConfig = resources.getConfiguration();
                    newConfig.fontScale = 1;
                    resources.updateConfiguration(newConfig, resources.getDisplayMetrics());
                }
            }
        } catch (Exception e) {
        }

        return resources;
    }


    /**
     * 初始化
     */
    private void initJpush() {
        // On pads JPush is never initialized, only logged.
        if (isPad()) {
            LogUtil.i("Application", "className:MyApplication methodName:initJpush" +
                    "\tis pad not support");
        } else {
            //初始化 JPush
            JPushInterface.setDebugMode(false);
            JPushInterface.init(this);
        }
    }

    /**
     * 热更新第一次初始化，在onCreate方法执行在一次即可。
     */
    private void initHotFix() {
        // Configures Sophix with the app version name and a load callback, then initializes it;
        // the patch query below must follow initialize.
        SophixManager.getInstance().setContext(this)
                .setAppVersion(appVersion())
                .setAesKey(null)
                .setEnableDebug(false)
                .setPatchLoadStatusStub(new PatchLoadStatusListener() {
                    @Override
                    public void onLoad(final int mode, final int code, final String info, final int handlePatchVersion) {
                        // 补丁加载回调通知
                        LogUtil.w("hotfix", "hotfix\t---------------------------------->" + code);
                        if (code == 1) {
                            // 表明补丁加载成功
                            LogUtil.d("MyApplication", "load new patch success.");

                        } else if (code == 12) {
                            // 需要重启应用才能加载新补丁
                            isNeedRelaunch = true;
                            LogUtil.d("MyApplication", "please relaunch app to load new patch.");

                        }
                    }
                }).initialize();
        SophixManager.getInstance().queryAndLoadNewPatch();
    }

    public boolean isPad() {
        // True for the LARGE and XLARGE size classes; NORMAL and SMALL count as phones. Each call
        // also goes through the font-scale reset in getResources.
        return (getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public String getSource() {
        String mSource;
        // Returns "19" on pads and "18" on all other devices.
        if (isPad()) {
            mSource = "19";
        } else {
            mSource = "18";
        }
        return mSource;
    }

    /**
     * 修复包版本
     */
    private String appVersion() {
        String appVersion;
        try {
            appVersion = this.getApplicationContext().getPackageManager()
                    .getPackageInfo(this.getApplicationContext().getPackageName(), 0).versionName;
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Falls back to an empty version string when the package lookup fails.
            appVersion = "";
        }
        return appVersion;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Incremented for every start, including an activity that restarts after a configuration
        // change.
        mCount++;
        cls = activity.getClass();
        LogUtil.d("MyApplication", String.valueOf(mCount));
        // Reaching 1 means no activity was started just before, so the app is treated as coming to
        // the foreground.
        if (mCount == 1) {
            isColdStart = false;
            //说明从后台回到了前台
            if (!CountDownTimerManger.getInstance().isHasStart()) {
                CountDownTimerManger.getInstance().start();
            }
            // app 启动 日志
            LogUtil.getDataUtil().dataAppForeground();

            JPushInterface.clearAllNotifications(MyApplication.this);

            isForeground = true;
            LogUtil.d("TAG_VELLEREL", "[应用]学生回到了app的主界面");

            // 清空应用角标数量
            JPushUserReceiver.BADGER_NUM = 0;
            ShortcutBadgerManager.setBadgeNumber(JPushUserReceiver.BADGER_NUM);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Passes each resumed activity to FlutterApplication's current-activity slot.
        setCurrentActivity(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        mCount--;
        cls = activity.getClass();
        LogUtil.d("MyApplication", String.valueOf(mCount));
        // Reaching 0 means the last started activity has stopped, so the app is treated as going
        // to the background.
        if (mCount == 0) {
            activity.isTaskRoot();
            /** 说明从前台到后台，所以做后台数据统计 */
            EventBus.getDefault().post(new EventApplicationBackground(true));

            isForeground = false;

            // app后台日志
            LogUtil.getDataUtil().dataAppBackground();

            LogUtil.d("TAG_VELLEREL", "app从前台到了后台，可能是学生按了返回键，可能是电话进来了，又有可能是相机开了");
            EventBus.getDefault().post(new EventHomePress());

            // Cancels the timer only if it is running, mirroring the check on the way to the
            // foreground.
            if (CountDownTimerManger.getInstance().isHasStart()) {
                CountDownTimerManger.getInstance().cancel();
            }
            // 如果热修复有更新，在后台（用户无感知），杀死当前进程
            if (isNeedRelaunch) {
                MobclickAgent.onKillProcess(this);
                SophixManager.getInstance().killProcessSafely();
            }
        }
    }


    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }


    public boolean isForeground() {
        return isForeground;
    }

    public Class<?> getCls() {
        return cls;
    }
}
