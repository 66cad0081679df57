/*
 * Connects one Flutter activity, run on a cached engine, to native app services, with all of its
 * state held in static fields. getMainFlutterIntent builds the launch intent with an interaction
 * handler that passes each activity callback to the private static methods here, and a method-call
 * handler that sends "inAndOutView" calls to a native handler. The handler's onCreate and
 * onContentChanged set mCurrentActivity, most of the later methods read it, and onDestroy clears
 * it in resetConfig together with the receivers, dialog, media player and isResume flag. onResume
 * uses isResume to tell the first resume after creation, which only resets stored class records,
 * from later resumes, which upload logs and act on records saved while the activity was away.
 */
package com.vellerel.landiclassplatform.entrance;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Choreographer;
import android.view.DisplayCutout;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.google.gson.Gson;
import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.activity.WebActivity;
import com.vellerel.landiclassplatform.adapter.MainListAdapter;
import com.vellerel.landiclassplatform.base.MyApplication;
import com.vellerel.landiclassplatform.config.DirectoryConfig;
import com.vellerel.landiclassplatform.dialog.RNEyeProtectionDialog;
import com.vellerel.landiclassplatform.entity.BaseEntity;
import com.vellerel.landiclassplatform.entity.CommonLessonStateEntity;
import com.vellerel.landiclassplatform.entity.LessonCloseLoopStateEntity;
import com.vellerel.landiclassplatform.entity.PushWebViewEntity;
import com.vellerel.landiclassplatform.event.EventEyeClose;
import com.vellerel.landiclassplatform.event.EventSaveEvent;
import com.vellerel.landiclassplatform.flutter.FlutterMessageCreate;
import com.vellerel.landiclassplatform.flutter.InteractionHandler.MyFlutterActivityInteractionHandler;
import com.vellerel.landiclassplatform.flutter.MYFlutterSplashScreen;
import com.vellerel.landiclassplatform.flutter.MyFlutterEngineManager;
import com.vellerel.landiclassplatform.flutter.deal.FlutterMethodCallInAndOutViewDeal;
import com.vellerel.landiclassplatform.flutter.entity.FlutterReEnterClassEntity;
import com.vellerel.landiclassplatform.flutter.entity.RNForceExitClassEntity;
import com.vellerel.landiclassplatform.flutter.event.RNCommonEvent;
import com.vellerel.landiclassplatform.flutter.event.RNHomeworkEvent;
import com.vellerel.landiclassplatform.flutter.module.CommonModule;
import com.vellerel.landiclassplatform.flutter.module.CourseModule;
import com.vellerel.landiclassplatform.flutter.module.MainModule;
import com.vellerel.landiclassplatform.rn.ChannelManager;
import com.vellerel.landiclassplatform.global.CountDownTimerManger;
import com.vellerel.landiclassplatform.global.UIFrameCallback;
import com.vellerel.landiclassplatform.global.h5.WebH5ClassManager;
import com.vellerel.landiclassplatform.http.Apis;
import com.vellerel.landiclassplatform.http.ApisInterface;
import com.vellerel.landiclassplatform.http.AsyncHttpClientUtil;
import com.vellerel.landiclassplatform.interfaces.HomeRecevier;
import com.vellerel.landiclassplatform.interfaces.NetWorkChangeReceiver;
import com.vellerel.landiclassplatform.message.msgManager.AgoraVideoManager;
import com.vellerel.landiclassplatform.service.VellerelServiceManager;
import com.vellerel.landiclassplatform.tool.PermissionStatusValidCheck;
import com.vellerel.landiclassplatform.tool.third.ThirdPartManager;
import com.vellerel.landiclassplatform.utils.ActivityValidateUtil;
import com.vellerel.landiclassplatform.utils.FileUtil;
import com.vellerel.landiclassplatform.utils.KeyboardUtils;
import com.vellerel.landiclassplatform.utils.MetaUtil;
import com.vellerel.landiclassplatform.utils.UserProfileManger;
import com.vellerel.landiclassplatform.utils.log.LogFileNameManager;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

import de.greenrobot.event.EventBus;

import io.flutter.embedding.android.SplashScreen;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class FlutterEnterManager {

    private static final String TAG = "FlutterEnterManager";

    /**
     * Shared serializer; restRnStatus is the only method here that uses it, to write the cleared
     * force-exit record.
     */
    private static final Gson gson = new Gson();

    /**
     * False until the first onResume after creation, and set back to false by resetConfig on
     * destroy, so each new activity gets one first-resume pass that skips the upload and re-enter
     * work.
     */
    private static boolean isResume = false;

    //用于定时结束使用APP
    private static RNEyeProtectionDialog eyeProtectionDialog = null;

    //在网络切换时，处理相应事件
    private static NetWorkChangeReceiver networkChangeReceiver = null;

    //在Home键时，处理相应事件
    private static HomeRecevier homeRecevier = null;

    //class停止的音乐
    private static MediaPlayer mediaPlayerForceExitClass = null;

    /**
     * Replaced on every onResume and removed by the handler's onPause, so it always points at the
     * callback posted most recently.
     */
    private static UIFrameCallback mUIFrameCallback = null;

    /**
     * Set by the handler before the matching static onCreate and onContentChanged run, and set to
     * null in resetConfig. The methods that call through it, such as receiver registration,
     * navigation, requests and sound playback, expect it to be set when they run.
     */
    public static Activity mCurrentActivity;

    /**
     * The caller's handler only receives onFlutterUiDisplayed, and it may be null. Every other
     * lifecycle callback goes to the static methods below. The intent is built by
     * MyFlutterEngineManager for the cached engine "com.global.engine" and entry "main", with the
     * application as context and a default message for the "/homePage" route.
     */
    public static Intent getMainFlutterIntent(MyFlutterActivityInteractionHandler handler) {
        return MyFlutterEngineManager.getIntentWithCachedEngine("com.global.engine", "main", FlutterMessageCreate.createDefaultMyFlutterMessage("/homePage"), MyApplication.getInstance(), new MyFlutterActivityInteractionHandler() {
            @Override
            public void onCreate(@Nullable Bundle savedInstanceState, Activity activity) {
                // The activity is stored first so that any later callback that reads the static
                // field sees this instance.
                mCurrentActivity = activity;
                FlutterEnterManager.onCreate(activity);
            }

            @Override
            public void onContentChanged(Activity activity) {
                // registerBroadCast and printMemoryStorageSize, both reached from the static
                // onContentChanged, call through mCurrentActivity, so it has to be assigned before
                // the call below.
                mCurrentActivity = activity;
                FlutterEnterManager.onContentChanged(activity);
            }

            @Override
            public void onFlutterUiDisplayed() {
                // A null handler means nobody outside is told that the Flutter UI is showing.
                if (handler != null) {
                    handler.onFlutterUiDisplayed();
                }
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                //安装未知来源应用的权限请求返回
                if (requestCode == 3) {
                    // Runs MainModule's check again with the APK file it saved earlier, now that
                    // the user is back from the settings screen. Other request codes are ignored
                    // here.
                    MainModule.checkUnknownInstallPermission(MainModule.installAPKFile);
                }
            }

            @Override
            public void onStart(Context mContext) {
                FlutterEnterManager.onStart(mContext);
            }

            @Override
            public void onRestart(Activity mContext) {
                FlutterEnterManager.onRestart(mContext);
            }

            @Override
            public void onResume(Activity mContext) {
                FlutterEnterManager.onResume(mContext);
            }

            @Override
            public void onWindowFocusChanged(boolean hasFocus) {
                FlutterEnterManager.onWindowFocusChanged(hasFocus);
            }

            @Override
            public void onRequestPermissionsResult(int requestCode,
                                                   @NonNull String[] permissions,
                                                   @NonNull int[] grantResults) {
                FlutterEnterManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }

            @Override
            public boolean isNeedLoading() {
                return false;
            }

            @Override
            public void onDestroy(Context context) {
                FlutterEnterManager.onDestroy(context);
            }

            @Override
            public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
                FlutterEnterManager.onPermissionsGranted(requestCode,perms);
            }

            @Override
            public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
                FlutterEnterManager.onPermissionsDenied(requestCode,perms);
            }

            @Override
            public void onRationaleAccepted(int requestCode) {
                FlutterEnterManager.onRationaleAccepted(requestCode);
            }

            @Override
            public void onRationaleDenied(int requestCode) {
                FlutterEnterManager.onRationaleDenied(requestCode);
            }

            @Override
            public void finish() {
                FlutterEnterManager.finish();
            }

            /**
             * 提供闪屏
             */
            @Override
            public SplashScreen provideSplashScreen() {
                return new MYFlutterSplashScreen();
            }

            @Override
            public void onUserLeaveHint() {

            }

            @Override
            public void replenishEngine() {

            }

            @Override
            public void onConfigurationChanged(Configuration newConfig) {
                FlutterEnterManager.onConfigurationChanged(newConfig);
            }

            @Override
            public void onPause() {
                // Removes the UIFrameCallback posted by the latest onResume. Each onResume replaces
                // mUIFrameCallback with a new instance.
                Choreographer.getInstance().removeFrameCallback(mUIFrameCallback);
            }

            // Hides the soft keyboard when a touch that is lifting or moving lands outside the
            // focused EditText. Edit fields whose class name starts with "android.webkit." are
            // skipped by their class name. The event is only observed here and is not consumed.
            @Override
            public void dispatchTouchEvent(Activity activity, MotionEvent ev) {
                // 1. 获取当前界面中拥有焦点的控件
                final View v = activity.getCurrentFocus();

                // 2. 判断当前控件是否满足要求
                if (v != null
                        && (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_MOVE)
                        && v instanceof EditText && !v.getClass().getName().startsWith("android.webkit.")) {

                    // 3. 获取当前控件的视图坐标
                    int[] location = new int[2];
                    v.getLocationOnScreen(location);

                    // 4. 判断用户触摸位置是否在这个控件的范围之内
                    float x = ev.getRawX() + v.getLeft() - location[0];
                    // rawX minus location[0] is the touch position relative to the view's own left
                    // edge on screen, and adding getLeft turns that into the parent's coordinates
                    // so it can be compared with getLeft..getRight. For example, with left=100,
                    // screen x=150 and rawX=160, x = 160 + 100 - 150 = 110, which lies inside.
                    float y = ev.getRawY() + v.getTop() - location[1];
                    // The edges count as inside, so a touch exactly on the border keeps the
                    // keyboard open.
                    if (x < v.getLeft() || x > v.getRight() || y < v.getTop() || y > v.getBottom()) {
                        KeyboardUtils.hideSoftInput(activity);
                    }
                }
            }
            @Override
            public void onLowMemory() {

            }

            @Override
            public void onTrimMemory(int level) {
                // The method only logs; no trim level releases any resource in this code.
                LogUtil.d(TAG,"FlutterEnterManager->onTrimMemory");
                LogUtil.i(TAG,"methodName:onTrimMemory\tlevel:" + level);
                // Levels that are not listed, including any newer constants, fall through the
                // switch with only the log line above.
                switch(level){
                    case ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE:
                        //表示应用程序正常运行，并且不会被杀掉,但是目前手机内存已经有点低，系统可能会开始根据LRU缓存规则来去杀死进程了
                        LogUtil.i(TAG,"TRIM_MEMORY_RUNNING_MODERATE");
                        break;
                    case ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW:
                        //表示应用程序正常运行，并且不会被杀掉,但是目前手机内存已经有点低了，系统可能会开始根据LRU缓存规则来去杀死进程了,得释放点不必要的资源才行
                        LogUtil.i(TAG,"TRIM_MEMORY_RUNNING_LOW");
                        break;
                    case ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL:
                        //表示应用程序正常运行，但是系统已经有点濒临杀死，必须杀死么大部分缓存进程了，已经处于比较危险的状态了
                        LogUtil.i(TAG,"TRIM_MEMORY_RUNNING_CRITICAL");
                        break;
                    case ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN:
                        //一般如果onTrimMemory()参数是TRIM_MEMORY_UI_HIDDEN的话，就需要考虑释放UI资源了
                        LogUtil.i(TAG,"TRIM_MEMORY_UI_HIDDEN");
                        break;
                    case ComponentCallbacks2.TRIM_MEMORY_COMPLETE:
                        //表示应用程序已经被放入缓存进程列表中,很有可能很快就会被杀死了
                        LogUtil.i(TAG,"TRIM_MEMORY_COMPLETE");
                        break;
                    case ComponentCallbacks2.TRIM_MEMORY_BACKGROUND:
                        //表示应用程序已经从普通后台进程升级到后台缓存进程了,系统可以根据LRU 随意杀死进程了
                        LogUtil.i(TAG,"TRIM_MEMORY_BACKGROUND");
                        break;
                    case ComponentCallbacks2.TRIM_MEMORY_MODERATE:
                        //系统资源开始紧张，使用一些内存控制操作同时发出此信号
                        LogUtil.i(TAG,"TRIM_MEMORY_MODERATE");
                        break;
                }
            }
        }, methodCall -> {
            // The wrapper carries the Flutter MethodCall and its Result. Only "inAndOutView" is
            // handled: the whole wrapper and the current activity go to a new
            // FlutterMethodCallInAndOutViewDeal, and any other method name takes the empty default
            // branch.
            MethodCall  call = methodCall.mMethodCall;
            MethodChannel.Result result = methodCall.mResult;
            switch (call.method) {
                case "inAndOutView":
                    new FlutterMethodCallInAndOutViewDeal().deal(methodCall,mCurrentActivity);
                    break;
                default:
            }
        });
    }

    /**
     * Steps in order: status bar colour, cutout handling, the shared HTTP client set up with this
     * activity, log and third-party login setup, and then the eye-protection countdown.
     */
    private static void onCreate(Activity activity) {
        setStatusBar(activity);

        setSpecificScreen(activity);

        //网络请求单利初始化
        AsyncHttpClientUtil.init(activity);

        //日志及第三方登录初始化
        loginInit();

        //眼睛保护计时
        startApplicationUseCountDown();
    }

    private static void setSpecificScreen(Activity activity) {
        // Only on Android P (API 28) and above is the window told never to lay content into the
        // cutout area, after which the cutout insets are logged.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            //需要手动设置的刘海屏
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
            activity.getWindow().setAttributes(lp);

            //获取刘海屏的参数
            getNotchParams(activity);
        }
    }

    /**
     * Only logs the safe-area insets and the cutout rectangles; nothing is stored or applied to
     * the layout.
     */
    public static void getNotchParams(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final View decorView = activity.getWindow().getDecorView();
            if (decorView != null) {
                // Posting to the decor view delays the read until the view is attached, because
                // getRootWindowInsets returns null before then.
                decorView.post(new Runnable() {
                    @Override
                    @RequiresApi(api = Build.VERSION_CODES.P)
                    public void run() {
                        WindowInsets windowInsets = decorView.getRootWindowInsets();
                        if (windowInsets != null) {
                            DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                            if (displayCutout != null) {
                                int safeInsetLeft = displayCutout.getSafeInsetLeft();
                                LogUtil.i(TAG, "安全区域距离屏幕左边的距离 SafeInsetLeft:" + safeInsetLeft);
                                int safeInsetRight = displayCutout.getSafeInsetRight();
                                LogUtil.i(TAG, "安全区域距离屏幕右部的距离 SafeInsetRight:" + safeInsetRight);
                                int safeInsetTop = displayCutout.getSafeInsetTop();
                                LogUtil.i(TAG, "安全区域距离屏幕顶部的距离 SafeInsetTop:" + safeInsetTop);
                                int safeInsetBottom = displayCutout.getSafeInsetBottom();
                                LogUtil.i(TAG, "安全区域距离屏幕底部的距离 SafeInsetBottom:" + safeInsetBottom);
                                //getBoundingRects()方法只在Android P上才有,
                                //区域就是刘海屏的边界矩形,可以有多个刘海屏(实际上较少)，所以是个list
                                List<Rect> rects = displayCutout.getBoundingRects();
                                // A null or empty list of bounding rects is logged as a screen
                                // with no notch.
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
                    }
                });
            }
        }
    }

    /**
     * Each call posts a new UIFrameCallback for the next frame and overwrites the field. Whether
     * it keeps posting itself after that depends on UIFrameCallback.
     */
    private static void registerUIStuckListener() {
        mUIFrameCallback = new UIFrameCallback();
        Choreographer.getInstance().postFrameCallback(mUIFrameCallback);
    }

    /**
     * Only logs the new orientation. A null configuration is logged and ends the method early.
     */
    private static void onConfigurationChanged(Configuration newConfig) {
        if(newConfig == null) {
            LogUtil.d(TAG,"newConfig == null:" + (newConfig == null));
            return;
        }
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT: //竖屏
                LogUtil.d("TAG_VELLEREL","[屏幕方向]\t屏幕发生的旋转，当前的屏幕方向是竖屏");

                break;
            case Configuration.ORIENTATION_LANDSCAPE: //横屏
                LogUtil.d("TAG_VELLEREL","[屏幕方向]\t屏幕发生的旋转，当前的屏幕方向是横屏");
                break;
            default:
                break;
        }
    }

    /**
     * On each start, the eye-protection dialog from an earlier cycle is closed if the activity is
     * still valid.
     */
    private static void onStart(Context context) {
        closeUnActivateDialog();
    }

    /**
     * On each restart, local storage permission is requested again through
     * PermissionStatusValidCheck for this activity.
     */
    private static void onRestart(Activity context) {
        PermissionStatusValidCheck.getInstance().requestLocalStorage(context);
    }

    /**
     * HTTP requests tied to this context are cancelled before resetConfig, which needs
     * mCurrentActivity to unregister the receivers and then sets it to null.
     */
    private static void onDestroy(Context mContext) {
        AsyncHttpClientUtil.cancelRequests(mContext);
        resetConfig();
    }


    /**
     * Every resume posts the frame callback, logs the rotation, and checks the saved homework
     * event, the push web page and the H5 class data. The first resume stops after resetting the
     * stored records. Later resumes also upload logs, may open a class again, upload volume logs
     * and may play the force-exit sound.
     */
    private static void onResume(Activity context) {
        LogUtil.i(TAG, "MyFlutterActivity onResume\tisResume:" + isResume);
        registerUIStuckListener();
        currentScreenOrientation(context);
        checkRNHomeworkEvent();
        checkJpush();
        checkH5Status();
        if (!isResume) {
            isResume = true;
            // Both records are cleared here, so a later resume only acts on records written after
            // this point.
            restRnStatus();
            resetFlutterStatus();
            return;
        }
        createLogFileAndUpload();
        checkFlutterReEnterClass(context);
        uploadVolumeLog();
        // 当前是否是RN页面，是否是正常退出
        RNForceExitClassEntity entity = UserProfileManger.getInstance().getRNForceExitClass();
        // A missing record is logged as an error and ends the resume work.
        if (null == entity) {
            LogUtil.e(TAG, "MyFlutterActivity Method onResume rn force exit class is null");
            return;
        }
        boolean isRN = entity.isRN;
        boolean isForceExit = entity.isForceExit;
        boolean isNoAudio = entity.isNoAudio;
        LogUtil.i(TAG, "MyFlutterActivity onResume\tisRN:" + isRN + "\tisForceExit:" + isForceExit);
        LogUtil.i(TAG, "className:MyFlutterActivity methodName:onResume\tisRN:" + isRN + "\tisForceExit:" + isForceExit + "\tisNoAudio:" + isNoAudio);
        // The sound plays only when all three flags agree: isRN true, isForceExit true, isNoAudio
        // false. If isNoAudio is true the record is left unchanged, so the next resume checks the
        // same record again.
        if (isRN && isForceExit && !isNoAudio) {
            //弹出提示
            LogUtil.i(TAG, "MainModule Method onActivityResult forceExit");
            // The earlier player is released before the field is replaced, so the replaced
            // instance does not keep its native resources.
            if (mediaPlayerForceExitClass != null) {
                mediaPlayerForceExitClass.release();
            }
            mediaPlayerForceExitClass = MediaPlayer.create(mCurrentActivity, R.raw.force_exit_class);
            mediaPlayerForceExitClass.start();
            // Clearing the record after playback means one stored force exit plays the sound on
            // one resume only.
            restRnStatus();
        }
    }

    /**
     * When shouldReEnter is true, the record is cleared before the class is opened through
     * MainListAdapter.doGoToClass. A failure there is only logged and is not retried on the next
     * resume. A null record or a false flag does nothing.
     */
    private static void checkFlutterReEnterClass(Activity context) {
        FlutterReEnterClassEntity entity = UserProfileManger.getInstance().getFlutterReEnterClass();
        if (entity == null) {
            return;
        }
        boolean shouldReEnter = entity.shouldReEnter;
        if (shouldReEnter) {
            resetFlutterStatus();
            try {
                String id = entity.classId;
                LogUtil.i(TAG, "className:FlutterEnterManager methodName:checkFlutterReEnterClass\tid:" + id);
                MainListAdapter mainListAdapter = new MainListAdapter(context);
                mainListAdapter.doGoToClass(id, context);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e(TAG, "className:FlutterEnterManager methodName:checkFlutterReEnterClass :" + LogUtil.getStackTraceString(e));
            }
        }
    }

    /**
     * Logs the UMENG_CHANNEL meta value and the channel id that ChannelManager maps it to, logs
     * memory and storage sizes, and then registers the network and Home receivers. The same steps
     * run again whenever the content changes.
     */
    private static void onContentChanged(Activity activity) {
        //获取当前手机的内存和存储空间大小
        final String umeng_channel = MetaUtil.getAppMetaData(activity, "UMENG_CHANNEL");
        LogUtil.i(TAG, "onContentChanged\tumeng_channel:" + umeng_channel + "\tchannelId:" + ChannelManager.getInstance().getChannelId(umeng_channel));
        printMemoryStorageSize();

        //注册网络，它所需要的一些服务
        registerBroadCast();

    }

    /**
     * Runs on every focus change, whether focus was gained or lost, because hasFocus is not
     * checked.
     */
    private static void onWindowFocusChanged(boolean hasFocus) {
        //进行flutter、Native交互，APP跟随系统回收后再启动
        getMessageIfAppDied();
    }


    /**
     * Logs the API base URL and sets up LogUtil. When the stored profile is logged in, the
     * third-party login id and the JPush alias are set with the application context; otherwise
     * only a log line is written.
     */
    private static void loginInit() {
        LogUtil.i(TAG, "loginInit: url" + ApisInterface.ApiBaseUrlConfig.getBaseUrl().ROOT);
        LogUtil.init();
        boolean logined = UserProfileManger.getInstance().getLogined();
        if (logined) {
            ThirdPartManager.getInstance().setThirdPartLoginWithId();
            //初始化jPush
            ThirdPartManager.getInstance().setJPushAlias(MyApplication.getInstance());
        } else {
            LogUtil.i(TAG, "loginInit\tuser name is null");
        }
    }

    private static void startApplicationUseCountDown() {
        int eyeProtectionTime = UserProfileManger.getInstance().getEyeProtectionTime();
        LogUtil.i(TAG, "className:FlutterSplashActivity methodName:startApplicationUseCountDown\teyeProtectionTime:" + eyeProtectionTime);
        // The stored value is scaled by CountDownTimerManger.timeForMinute; a stored 30, for
        // example, starts the timer at 30 times that unit.
        CountDownTimerManger.getInstance().start(eyeProtectionTime * CountDownTimerManger.timeForMinute);
    }

    /**
     * Both receivers are registered on mCurrentActivity and are unregistered in resetConfig. An
     * exception from either registration is logged and skips the steps after it.
     */
    private static void registerBroadCast() {
        LogUtil.i(TAG, "Method registerBroadCast");
        try {
            //网络切换广播注册
            networkChangeReceiver = new NetWorkChangeReceiver();
            IntentFilter filter = new IntentFilter();
            // Connectivity changes are received through this plain action string.
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            mCurrentActivity.registerReceiver(networkChangeReceiver, filter);

            //Home健广播注册
            homeRecevier = new HomeRecevier();
            // The system sends ACTION_CLOSE_SYSTEM_DIALOGS when the Home key is pressed, among
            // other cases.
            IntentFilter mHomeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            mCurrentActivity.registerReceiver(homeRecevier, mHomeFilter);
        } catch (Exception e) {
            LogUtil.e(TAG, "MyFlutterActivity registerBroadCast\tLogUtil.getStackTraceString:" + LogUtil.getStackTraceString(e));
        }
    }

    /**
     * Only sets MyApplication.isColdStart; the static state here is released in onDestroy, not on
     * finish.
     */
    private static void finish() {
        LogUtil.i(TAG, "className:MyFlutterActivity methodName:finish");
        MyApplication.isColdStart = true;
    }

    /**
     * Shows the eye-protection dialog on the current activity and does nothing when none is set.
     * The dialog is kept in a static field and reused, and the dismiss listener is set again on
     * each call, replacing the previous one. On dismiss the countdown starts again through its
     * no-argument start and EventEyeClose is posted.
     */
    public static void eventEyeProtectionFinish() {
        LogUtil.i(TAG, "methodName:EventEyeProtectionFinish->onEvent\t");
        Activity activity = mCurrentActivity;
        if (activity == null) {
            LogUtil.i(TAG, "className:FlutterEnterManager methodName:eventEyeProtectionFinish current is null");
            return;
        }
        // resetConfig sets the field to null on destroy, so the next activity builds its own
        // dialog here.
        if (eyeProtectionDialog == null) {
            eyeProtectionDialog = new RNEyeProtectionDialog(activity);
        }
        if (!eyeProtectionDialog.isShowing()) {
            eyeProtectionDialog.show();
        }
        eyeProtectionDialog.setOnDismissListener(dialog -> {
            LogUtil.i(TAG, "methodName:eyeProtectionDialog->onDismiss\t");
            CountDownTimerManger.getInstance().start();
            EventBus.getDefault().post(new EventEyeClose());
        });
    }

    /**
     * Logs whether external storage is present and whether storage permission is granted. Without
     * the permission it returns before reading any sizes. Any exception while reading sizes is
     * logged and stops the rest of the output.
     */
    private static void printMemoryStorageSize() {
        //获取是否有外部存储
        boolean memoryAvailable = FileUtil.externalMemoryAvailable();

        boolean localStorageGain = PermissionStatusValidCheck.getInstance().isLocalStoragePermissionGain();
        LogUtil.i(TAG, "methodName:printMemoryStorageSize\tmemoryAvailable:" + memoryAvailable + "\tlocalStorageGain:" + localStorageGain);
        if (!localStorageGain) {
            return;
        }
        try {
            long internalMemorySize = FileUtil.getAvailableInternalMemorySize();
            long internalMemorySize2 = FileUtil.getTotalInternalMemorySize();
            long externalMemorySize = FileUtil.getAvailableExternalMemorySize();
            long externalMemorySize2 = FileUtil.getTotalExternalMemorySize();
            long internalMemorySize3 = FileUtil.getTotalMemorySize(mCurrentActivity);
            long internalMemorySize4 = FileUtil.getAvailableMemory(mCurrentActivity);

            LogUtil.i(TAG, "存储信息-手机内部剩余存储空间:" + FileUtil.formatFileSize(internalMemorySize, false));
            LogUtil.i(TAG, "存储信息-手机内部总的存储空间:" + FileUtil.formatFileSize(internalMemorySize2, false));
            LogUtil.i(TAG, "存储信息-SDCARD剩余存储空间:" + FileUtil.formatFileSize(externalMemorySize, false));
            LogUtil.i(TAG, "存储信息-SDCARD总的存储空间:" + FileUtil.formatFileSize(externalMemorySize2, false));
            LogUtil.i(TAG, "存储信息-系统总内存:" + FileUtil.formatFileSize(internalMemorySize3, false));
            LogUtil.i(TAG, "存储信息-当前可用内存:" + FileUtil.formatFileSize(internalMemorySize4, false));
        } catch (Exception e) {
            LogUtil.e(TAG, "className:MyFlutterActivity methodName:printMemoryStorageSize\t" + LogUtil.getStackTraceString(e));
        }
    }

    /**
     * 应用是在后台是被系统杀死的，此方法用于进入应用后接受到的信息-解决了flutter、Native的交互问题
     */
    private static void getMessageIfAppDied() {
        // A non-empty saved push message is sent to Flutter after 2000 ms through CommonModule.
        // This method does not clear it, so it is sent again on every focus change while it stays
        // stored.
        String savePushMessage = UserProfileManger.getInstance().getSavePushMessage();
        if (TextUtils.isEmpty(savePushMessage)) {
            return;
        }
        LogUtil.i(TAG, "className:MyFlutterActivity methodName:getMessageIfAppDied\tsavePushMessage:" + savePushMessage);
        // new Handler() uses the looper of the calling thread, which here is the activity callback
        // thread.
        new Handler().postDelayed(() -> {
            RNCommonEvent commonEvent = new RNCommonEvent(savePushMessage);
            CommonModule.rnCommonEvent(commonEvent);
        }, 2 * 1000);
    }

    /**
     * Runs on every resume: WebH5ClassManager is set up first and then asked to check its class
     * page data.
     */
    private static void checkH5Status() {
        WebH5ClassManager.getInstance().init();
        WebH5ClassManager.getInstance().checkClassHtmlData();
    }

    /**
     * A saved homework event is used once. The lesson-state request starts and the record is
     * cleared at once, without waiting for the reply, so a failed request is not tried again.
     */
    private static void checkRNHomeworkEvent() {
        RNHomeworkEvent saveRnHomeworkEventContent = UserProfileManger.getInstance().getSaveRnHomeworkEventContent();
        if (saveRnHomeworkEventContent == null) {
            LogUtil.e(TAG, "className:MyFlutterActivity methodName:checkRNHomeworkEvent\tsaveRnHomeworkEventContent is null");
            return;
        }
        requestLessonCLoseLoopState(saveRnHomeworkEventContent.classId
                , saveRnHomeworkEventContent.position
                , saveRnHomeworkEventContent.itemPosition
                , saveRnHomeworkEventContent.source
                , saveRnHomeworkEventContent.type);
        UserProfileManger.getInstance().setSaveRnHomeworkEventContent(null);
    }

    /**
     * 闭环
     */
    private static void requestLessonCLoseLoopState(final String classCode, final int position, final int itemPosition, final String source, final String type) {
        LogUtil.i(TAG, "className:NewClassFragment methodName:requestLessonCLoseLoopState\tclassId:" + classCode + "\tlayoutPosition:" + position + "\titemPosition:" + itemPosition + "\tsource:" + source);
        // Source "2" is sent as "1" and any other value as "0"; a null source also gives "0",
        // because "2".equals(null) is false.
        Apis.getInstance().getLessonCloseLoopState(mCurrentActivity, classCode, "2".equals(source) ? "1" : "0", new AsyncHttpClientUtil.RestResponseHandler<LessonCloseLoopStateEntity>() {
            @Override
            public void onSuccess(LessonCloseLoopStateEntity result) {
                LogUtil.i(TAG, "className:NewClassFragment methodName:onSuccess\t");
                LessonCloseLoopStateEntity.Data data = result.data;
                // A reply with no data, or with no lesson_state inside it, is dropped with nothing
                // sent on.
                if (data == null) {
                    return;
                }
                CommonLessonStateEntity data1 = data.lesson_state;
                if (data1 == null) {
                    LogUtil.e(TAG, "className:MyFlutterActivity methodName:onSuccess\tlessonState is null");
                    return;
                }
                boolean homeworkFinishStatus = data1.homework_finish_status;
                LogUtil.i(TAG, "className:MyFlutterActivity methodName:onSuccess\thomeworkFinishStatus:" + homeworkFinishStatus);
                // The save event is posted, and sent to Flutter as kCourseStatusChange, only when
                // the homework is finished. Otherwise the response is dropped.
                if (homeworkFinishStatus) {
                    EventSaveEvent eventSaveEvent = new EventSaveEvent(source, classCode, position, itemPosition, type, data.lesson_final_state);
                    EventBus.getDefault().post(eventSaveEvent);
                    CourseModule.eventSaveEvent(eventSaveEvent);
                }

            }

            @Override
            public void onFailed(BaseEntity error) {
                // The failure is only logged after the base handling; the cleared homework record
                // stays cleared.
                super.onFailed(error);
                LogUtil.e(TAG, "className:NewClassFragment methodName:onFailed\t" + error.getErrorMsg());
            }
        });
    }

    /**
     * Only logs and delegates to checkGoToWebView.
     */
    private static void checkJpush() {
        LogUtil.i(TAG, "className:MyFlutterActivity methodName:checkJpush\t");
        checkGoToWebView();
    }

    /**
     * Only logs the display rotation: 0 and 180 are logged as portrait, 90 and 270 as landscape,
     * and any other value as unknown.
     */
    private static void currentScreenOrientation(Activity context) {
        // 判断当前手机屏幕的方向
        WindowManager w = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int rotation = w.getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_0:
                LogUtil.d(TAG,"[屏幕方向]\tFlutterEnterManager\t当前的手机屏幕是竖屏");
                break;
            case Surface.ROTATION_90: //1
                LogUtil.d(TAG,"[屏幕方向]\tFlutterEnterManager\t当前的手机屏幕是横屏");
                break;
            case Surface.ROTATION_180:
                LogUtil.d(TAG,"[屏幕方向]\tFlutterEnterManager\t当前的手机屏幕是竖屏");
                break;
            case Surface.ROTATION_270: //3
                LogUtil.d(TAG,"[屏幕方向]\tFlutterEnterManager\t当前的手机屏幕是横屏");
                break;
            default:
                LogUtil.e("TAG_VELLEREL","[屏幕方向]\tFlutterEnterManager\tUnknown screen orientation");
                break;
        }
    }

    private static void setStatusBar(Activity context) {
        //设置顶部状态栏  全局沉浸式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = context.getWindow();
            // API 21 (Lollipop) and above only; the colour comes from R.color.colorPrimary.
            window.setStatusBarColor(context.getResources().getColor(R.color.colorPrimary));
        }
    }

    /**
     * Opens WebActivity with the saved URL as the "WEB_URL" extra only if a record exists, its
     * isStartWebView flag is set and its URL is not empty. The record is cleared just before the
     * activity starts, so it opens once. A record with an empty URL is kept and logged.
     */
    private static void checkGoToWebView() {
        LogUtil.i(TAG, "className:MyFlutterActivity methodName:checkGoToWebView\t");
        PushWebViewEntity entity = UserProfileManger.getInstance().getSavePushToNativeWebViewActivity();
        if (entity == null) {
            return;
        }
        boolean isStartWebView = entity.isStartWebView;
        LogUtil.i(TAG, "className:MyFlutterActivity methodName:checkGoToWebView\tisStartWebView:" + isStartWebView);
        if (!isStartWebView) {
            return;
        }
        String url = entity.url;
        if (TextUtils.isEmpty(url)) {
            LogUtil.e(TAG, "className:MyFlutterActivity methodName:checkGoToWebView\turl is empty");
            return;
        }
        UserProfileManger.getInstance().setSavePushToNativeWebViewActivity(null);
        LogUtil.i(TAG, "className:MyFlutterActivity methodName:checkGoToWebView\tgo To WebViewActivity");
        Intent intent = new Intent(mCurrentActivity, WebActivity.class);
        intent.putExtra("WEB_URL", url);
        mCurrentActivity.startActivity(intent);
    }

    /**
     * Writes a record with all three flags false instead of clearing it, so later reads get a
     * non-null entity that passes onResume's null check and then skips the sound.
     */
    private static void restRnStatus() {
        RNForceExitClassEntity entity = new RNForceExitClassEntity();
        entity.isForceExit = false;
        entity.isRN = false;
        entity.isNoAudio = false;
        String json = gson.toJson(entity);
        UserProfileManger.getInstance().setRNForceExitClass(json);
    }

    private static void resetFlutterStatus() {
        // Storing null makes the next checkFlutterReEnterClass return at its null check.
        UserProfileManger.getInstance().setFlutterReEnterClass(null);
    }

    /**
     * After LogUtil.makeVolumeNewLog runs, every file in DIR_LOGS whose name starts with the
     * volume-log prefix string is uploaded, apart from the file named by LogFileNameManager as the
     * current volume log. A missing directory ends the method.
     */
    private static void uploadVolumeLog() {
        LogUtil.i(TAG, "uploadVolumeLog");
        LogUtil.makeVolumeNewLog();
        File file = new File(DirectoryConfig.DIR_LOGS);
        if (!file.exists()) {
            return;
        }
        // listFiles returns null when the directory cannot be read, and that case ends here before
        // the loop.
        if (file.isDirectory() && file.listFiles() == null) {
            return;
        }
        for (File file1 : file.listFiles()) {//遍历目录下面的所有文件
            String fileName = file1.getName();
            LogUtil.i(TAG, "onEvent\tEventUploadVolume\tfileName:" + fileName);
            String logName = LogFileNameManager.getInstance().getVolumeLogFileName();
            // Skipping the current log name keeps the file that is still being written from being
            // uploaded and deleted.
            if (!fileName.startsWith(MyApplication.getInstance().getString(R.string.string_vellerel_volume_log)) || TextUtils.equals(logName, fileName)) {
                continue;
            }
            doUploadVolumeData(file1);
        }
    }

    /**
     * The upload is asynchronous, and the reader is closed as soon as the try block ends, before
     * the reply arrives. No failure callback is given, so a failed upload leaves the file in place
     * for the next uploadVolumeLog pass.
     */
    private static void doUploadVolumeData(File file) {
        LogUtil.i(TAG, "doUploadVolumeData");


        if (file != null && file.exists()) {

            try (FileInputStream fos = new FileInputStream(file);
                 BufferedReader br = new BufferedReader(new InputStreamReader(fos))) {

                // Only the first line is sent. The file is deleted once the upload succeeds, or at
                // once when the first line is empty.
                String line = br.readLine();

                // A file with no lines gives null from readLine and, like a file with an empty
                // first line, is deleted without an upload.
                if (line != null && !TextUtils.isEmpty(line)) {

                    Apis.getInstance().openMouthUpload(mCurrentActivity, line, new AsyncHttpClientUtil.RestResponseHandler() {

                        @Override
                        public void onSuccess(BaseEntity result) {
                            LogUtil.i(TAG, "onSuccess\tdoUploadVolumeData\tfilename:" + file.getName());
                            FileUtil.deleteFile(file);
                        }
                    });

                } else {
                    FileUtil.deleteFile(file);
                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();
                LogUtil.e(TAG, "doUploadVolumeData\tFileNotFoundException: " + LogUtil.getStackTraceString(e));
            } catch (IOException e) {
                e.printStackTrace();
                LogUtil.e(TAG, "doUploadVolumeData\tIOException: " + LogUtil.getStackTraceString(e));
            }

        } else {

            LogUtil.e(TAG, "file not exist");

        }
    }

    /**
     * Steps in order: the Agora log file is set, LogUtil.makeNewLog runs, and then
     * VellerelServiceManager uploads the log file.
     */
    private static void createLogFileAndUpload() {
        AgoraVideoManager.getInstance().setLogFile();

        //将不符合要求的log文件的性名字
        LogUtil.makeNewLog();

        VellerelServiceManager.getInstance().uploadLogFile();
    }


    /**
     * The dialog is dismissed only if it is showing and ActivityValidateUtil reports the current
     * activity as valid; otherwise it is left as it is.
     */
    private static void closeUnActivateDialog() {
        boolean valideta = ActivityValidateUtil.isValideta(mCurrentActivity);
        if (eyeProtectionDialog != null && eyeProtectionDialog.isShowing()) {
            if (valideta) {
                eyeProtectionDialog.dismiss();
            }
        }
    }

    /**
     * The receivers are unregistered through mCurrentActivity before it is set to null, so this
     * order has to stay. The player is released, the dialog dismissed, and every field is set to
     * null, so the next activity starts from a clean state with isResume false.
     */
    private static void resetConfig() {
        isResume = false;
        if (mediaPlayerForceExitClass != null) {
            mediaPlayerForceExitClass.release();
            mediaPlayerForceExitClass = null;
        }
        if (eyeProtectionDialog != null) {
            eyeProtectionDialog.dismiss();
            eyeProtectionDialog = null;
        }
        if (networkChangeReceiver != null) {
            mCurrentActivity.unregisterReceiver(networkChangeReceiver);
            networkChangeReceiver = null;
        }
        if (homeRecevier != null) {
            mCurrentActivity.unregisterReceiver(homeRecevier);
            homeRecevier = null;
        }
        mCurrentActivity = null;
    }

    private static void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // The permission callbacks below all pass mCurrentActivity, so they behave correctly only
        // between create and destroy.
        PermissionStatusValidCheck.getInstance().onPermissionsGranted(mCurrentActivity,  requestCode, perms);
    }

    private static void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        PermissionStatusValidCheck.getInstance().onPermissionsDenied(mCurrentActivity, requestCode, perms);
    }

    private static void onRationaleAccepted(int requestCode) {
        PermissionStatusValidCheck.getInstance().onRationaleAccepted(mCurrentActivity, requestCode);
    }

    private static void onRationaleDenied(int requestCode) {
        PermissionStatusValidCheck.getInstance().onRationaleDenied(mCurrentActivity, requestCode);
    }
    private static void onRequestPermissionsResult(int requestCode,
                                                   @NonNull String[] permissions,
                                                   @NonNull int[] grantResults) {
        // EasyPermissions receives the current activity as the receiver and reports the granted
        // and denied lists to it through its callbacks.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, mCurrentActivity);
    }
}
