/*
 * Hosts a Flutter screen whose behaviour is extended by a per-launch handler object, looked up in
 * static maps by the intent extra "kHandlersId". Lifecycle, permission, activity-result and touch
 * callbacks are passed to that handler after or before the superclass, and the handler also
 * decides on the splash screen and the native loading dialog. A progress dialog is shown in
 * onCreate and removed when the first Flutter frame is displayed. Method calls from the engine
 * reach this activity through a handler registered on MyFlutterEngine. Those calls keep
 * currentRoute up to date, and onBackPressed uses currentRoute to pop a Flutter route instead of
 * finishing.
 */
package com.vellerel.landiclassplatform.flutter;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vellerel.landiclassplatform.flutter.InteractionHandler.MyFlutterActivityInteractionHandler;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.android.RenderMode;
import io.flutter.embedding.android.SplashScreen;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.systemchannels.NavigationChannel;
import io.flutter.plugin.common.MethodCall;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * MyFlutterActivity:负责路由跳转接管
 */
public class MyFlutterActivity extends FlutterActivity implements EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {

    private static final String TAG = "MyFlutterActivity";

    /**
     * Shared by every instance and keyed by the "kHandlersId" intent extra; getOutHandlers reads
     * the entry for this launch and onDestroy removes it under the same key.
     */
    protected static Map<String, MyFlutterActivityInteractionHandler> interactionHandlers = new HashMap<>();
    /**
     * Uses the same key scheme as interactionHandlers, for handlers that receive each engine
     * method call after this activity's own handle has run.
     */
    protected static Map<String, FlutterCallHandler> flutterCallHandlers = new HashMap<>();

    /**
     * Holds the same object as otherMyFlutterActivityInteractionHandler, but only until onCreate
     * has passed it the saved state; it is then cleared, so the handler's onCreate runs once per
     * activity instance.
     */
    private MyFlutterActivityInteractionHandler lifeCycleHandler;
    private MyFlutterActivityInteractionHandler otherMyFlutterActivityInteractionHandler;
    private FlutterCallHandler outFlutterCallHandler;
    /**
     * Kept so that onDestroy can remove this exact lambda from the engine's list; a newly built
     * lambda would not match it.
     */
    private FlutterCallHandler engineFlutterCallHandler;

    private ProgressDialog progressDialog;
    private String initialRoute;

    /**
     * 当前 widget
     * 这个参数是通过 dart widget 发送多来的
     * 最终维护在这里的
     */
    private String currentRoute = "";


    //----------FlutterActivity 生命周期---------
    /**
     * 重写父类的 onCreate 方法
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        //获取外部事件处理器和回调处理器
        getOutHandlers();

        // Handlers are fetched before super.onCreate because the superclass sets up its engine and
        // asks provideSplashScreen during its own onCreate, and both steps depend on the handler
        // being known.
        if (otherMyFlutterActivityInteractionHandler != null) {
            //重新注入engine
            otherMyFlutterActivityInteractionHandler.replenishEngine();
        }

        //执行父类onCreate
        super.onCreate(savedInstanceState);

        //添加初始化路由（为了判断是否是根路由）
        tagInitialRoute();

        //利用原生展示 loading
        showLoading();

        // Runs after the loading dialog is shown and the initial route is read, so the handler
        // sees a fully created activity.
        if (lifeCycleHandler != null) {
            lifeCycleHandler.onCreate(savedInstanceState, this);
            lifeCycleHandler = null;
        }
    }

    /**
     * splash 界面交个外部来控制
     */
    @Nullable
    @Override
    public SplashScreen provideSplashScreen() {
        // With no handler, null is returned and no splash screen is supplied.
        if (otherMyFlutterActivityInteractionHandler != null) {
            return otherMyFlutterActivityInteractionHandler.provideSplashScreen();
        } else {
            return null;
        }
    }


    /**
     * 重写父类 onStart 方法
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (otherMyFlutterActivityInteractionHandler != null) {
            otherMyFlutterActivityInteractionHandler.onStart(this);
        }
    }

    /**
     * 重写父类 onRestart 方法
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (otherMyFlutterActivityInteractionHandler != null) {
            otherMyFlutterActivityInteractionHandler.onRestart(this);
        }
    }

    /**
     * 重写父类 onResume 方法
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (otherMyFlutterActivityInteractionHandler != null) {
            otherMyFlutterActivityInteractionHandler.onResume(this);
        }
    }

    /**
     * 重写父类 onContentChanged 方法
     */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        if (otherMyFlutterActivityInteractionHandler != null) {
            otherMyFlutterActivityInteractionHandler.onContentChanged(this);
        }
    }

    /**
     * 父类 onWindowFocusChanged 方法
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (otherMyFlutterActivityInteractionHandler != null) {
            otherMyFlutterActivityInteractionHandler.onWindowFocusChanged(hasFocus);
        }
    }

    /**
     * 父类 onRequestPermissionsResult 方法
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The handler sees the permission result before super passes it on to the engine's
        // plugins.
        if (otherMyFlutterActivityInteractionHandler != null) {
            otherMyFlutterActivityInteractionHandler.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 父类 onConfigurationChanged 方法
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (otherMyFlutterActivityInteractionHandler != null) {
            otherMyFlutterActivityInteractionHandler.onConfigurationChanged(newConfig);
        }
    }

    /**
     * 父类 onAttachedToWindow 方法
     * 当windows附加到activity时调用，在onCreate()之后
     */
    @Override
    public void onAttachedToWindow() {
        LogUtil.d(TAG, "->onAttachedToWindow");
        super.onAttachedToWindow();
    }

    /**
     * 父类 onUserLeaveHint 方法
     * 此方法优于onPause被调用
     */
    @Override
    public void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

    /**
     * 父类 getRenderMode 方法
     */
    @NonNull
    @Override
    public RenderMode getRenderMode() {
        return super.getRenderMode();
    }

    /**
     * 父类 getResources 方法
     * 重写该方法使字体大小不随系统设置改变
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        if (res != null) {
            // Every call resets fontScale to 1, so a system text size of 1.3 is overwritten and
            // text keeps its designed size; any exception leaves the resources as returned by
            // super.
            try {
                //设置字体不随系统字体设置而改变
                if (res.getConfiguration().fontScale != 1) {
                    Configuration config = res.getConfiguration();
                    config.fontScale = 1;
                    res.updateConfiguration(config, res.getDisplayMetrics());
                }
            } catch (Exception e) {
            }
        }
        return res;
    }

    /**
     * 父类 onLowMemory 方法
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (otherMyFlutterActivityInteractionHandler != null) {
            otherMyFlutterActivityInteractionHandler.onLowMemory();
        }
    }

    /**
     * 父类 onPause 方法
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (otherMyFlutterActivityInteractionHandler != null) {
            otherMyFlutterActivityInteractionHandler.onPause();
        }
    }

    /**
     * engine 创建完成后会回调到这个方法
     */
    @Override
    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
        // Called once the engine is attached; addHandler casts it, so this activity requires the
        // engine to be a MyFlutterEngine.
        addHandler();
    }

    @Override
    public void onFlutterUiDisplayed() {
        super.onFlutterUiDisplayed();

        // The first Flutter frame has been drawn, so the native dialog from showLoading is no
        // longer needed.
        dismissLoading();

        if (otherMyFlutterActivityInteractionHandler != null) {
            otherMyFlutterActivityInteractionHandler.onFlutterUiDisplayed();
        }
    }


    /**
     * 拦截触摸事件
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (otherMyFlutterActivityInteractionHandler != null) {
            otherMyFlutterActivityInteractionHandler.dispatchTouchEvent(this, ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDestroy() {

        // reset
        String handlerId = getIntent().getStringExtra("kHandlersId");
        // Removes this launch's entries so the static maps do not keep handlers after the activity
        // is gone; a missing extra gives null, which only removes an entry stored under the null
        // key.
        interactionHandlers.remove(handlerId);
        flutterCallHandlers.remove(handlerId);

        try {
            // Unregistering stops the engine, which can outlive this activity, from calling handle
            // on a destroyed activity; a failed cast or lookup is only logged.
            MyFlutterEngine engine = (MyFlutterEngine) getFlutterEngine();
            if (engine != null) {
                engine.removeHandler(engineFlutterCallHandler);
            }
        } catch (Exception e) {
            Log.e(TAG, "engine.removeHandler");
        }
        if (otherMyFlutterActivityInteractionHandler != null) {
            otherMyFlutterActivityInteractionHandler.onDestroy(this);
        }
        // Covers the case where the UI was never displayed, so the dialog is not left attached to
        // a destroyed window.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        Log.d(TAG, "MyFlutterActivity destroyed");
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (otherMyFlutterActivityInteractionHandler != null) {
            otherMyFlutterActivityInteractionHandler.onActivityResult(requestCode, resultCode, data);
        }
    }

    // easyPermission 将所有的回调 预留给上层
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        if (otherMyFlutterActivityInteractionHandler != null) {
            otherMyFlutterActivityInteractionHandler.onPermissionsGranted(requestCode, perms);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        if (otherMyFlutterActivityInteractionHandler != null) {
            otherMyFlutterActivityInteractionHandler.onPermissionsDenied(requestCode, perms);
        }
    }

    @Override
    public void onRationaleAccepted(int requestCode) {
        if (otherMyFlutterActivityInteractionHandler != null) {
            otherMyFlutterActivityInteractionHandler.onRationaleAccepted(requestCode);
        }
    }

    @Override
    public void onRationaleDenied(int requestCode) {
        if (otherMyFlutterActivityInteractionHandler != null) {
            otherMyFlutterActivityInteractionHandler.onRationaleDenied(requestCode);
        }
    }

    @Override
    public void finish() {
        super.finish();

        if (otherMyFlutterActivityInteractionHandler != null) {
            otherMyFlutterActivityInteractionHandler.finish();
        }
    }

    @Override
    public void onBackPressed() {
        MyFlutterEngine engine = (MyFlutterEngine) getFlutterEngine();
        NavigationChannel navigationChannel = engine.getNavigationChannel();
        // Example: with initialRoute "/home" and currentRoute "/detail", the Flutter route is
        // popped; currentRoute "/home", empty or null falls through to super.
        if (!TextUtils.isEmpty(currentRoute) && !currentRoute.equals(initialRoute) && navigationChannel != null) {
            //如果当前路由不是初始化路由 pop
            navigationChannel.popRoute();
            // 这里直接 return，不去调用 super，因为 super 会调用到finish 方法。如果直接return，会保持安卓 back 不会影响到 flutter 的方式
        } else {
            // At the initial route or with no route reported, super handles back, which finishes
            // the activity.
            super.onBackPressed();
        }
    }

    //----------FlutterActivity 生命周期---------


    // 重点修改 NewEngineIntentBuilder 和 CachedEngineIntentBuilder，设置属于自己的 intent
    public static MyNewEngineIntentBuilder withNewEngine() {
        return new MyNewEngineIntentBuilder(MyFlutterActivity.class);
    }

    public static MyCachedEngineIntentBuilder withCachedEngine(@NonNull String engineId) {
        return new MyCachedEngineIntentBuilder(MyFlutterActivity.class, engineId);
    }

    /**
     * MyNewEngineIntentBuilder：使用新引擎启动时的 intent 构建器
     */
    public static class MyNewEngineIntentBuilder extends FlutterActivity.NewEngineIntentBuilder {
        public MyNewEngineIntentBuilder(Class<? extends FlutterActivity> activityClass) {
            super(activityClass);
        }
    }

    /**
     * MyCachedEngineIntentBuilder：使用缓存引擎启动时的 intent 构建器
     */
    public static class MyCachedEngineIntentBuilder extends FlutterActivity.CachedEngineIntentBuilder {
        public MyCachedEngineIntentBuilder(Class<? extends FlutterActivity> activityClass, String engineId) {
            super(activityClass, engineId);
        }
    }

    //----------方法处理---------
    private void handle(FlutterMethodCall call) {

        // "inAndOutView" expects a JSON string such as {"custom":{"route":"/detail"}}, which sets
        // currentRoute to "/detail". Arguments that are not strings, or without a "custom" object,
        // are ignored.
        MethodCall mMethodCall = call.mMethodCall;

        // Reached through the lambda from addHandler, after the engine's own switch has run for
        // the same call.
        if ("inAndOutView".equals(mMethodCall.method)) {
            Object arguments = mMethodCall.arguments;
            if (arguments instanceof String) {
                String argument = (String) arguments;
                Map objMap = (Map<String, Object>) new Gson().fromJson(argument, new TypeToken<Map<String, Map<String, Object>>>() {
                }.getType());
                Map custom = (Map<String, Object>) objMap.get("custom");
                if (custom != null) {
                    // A "custom" object without "route" sets currentRoute to null, which
                    // onBackPressed treats like an empty route.
                    currentRoute = ((String) custom.get("route"));
                }
            }
        } else if ("popToNative".equals(mMethodCall.method)) {
            // Closes this Flutter screen and returns to the native screen beneath it.
            finish();
        }
    }


    //----------方法处理---------

    private void addHandler() {
        MyFlutterEngine engine = (MyFlutterEngine) getFlutterEngine();
        // Own handling runs first, so currentRoute is already updated when the outer handler
        // receives the same call.
        engineFlutterCallHandler = call -> {
            //先处理自己的逻辑
            handle(call);

            // 再提交外部处理
            if (outFlutterCallHandler != null) {
                outFlutterCallHandler.handler(call);
            }
        };
        // Appended to the engine's handler list; the engine calls it for every method call on its
        // custom channel.
        engine.addHandler(engineFlutterCallHandler);
    }


    private void getOutHandlers() {
        //这里获取自己外部设置的处理器，包括生命周期的处理器和engine回调处理器
        String handlerId = getIntent().getStringExtra("kHandlersId");
        // Both fields come from the same key: one is used only for onCreate, the other for all
        // later callbacks.
        lifeCycleHandler = interactionHandlers.get(handlerId);
        otherMyFlutterActivityInteractionHandler = interactionHandlers.get(handlerId);
        outFlutterCallHandler = flutterCallHandlers.get(handlerId);
    }

    private void tagInitialRoute() {
        // If the extra is absent, initialRoute is null and any non-empty currentRoute counts as
        // non-initial, so back always pops.
        initialRoute = getIntent().getStringExtra("initialRoute");
    }


    private void showLoading() {
        // 外部处理器不需要 loading 时不展示
        if (otherMyFlutterActivityInteractionHandler != null && !otherMyFlutterActivityInteractionHandler.isNeedLoading()) {
            return;
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("加载中...");
        progressDialog.show();
    }

    private void dismissLoading() {
        // Uses the same opt-out check as showLoading; the null check covers a second call after
        // the dialog was already dismissed here or in onDestroy.
        if (otherMyFlutterActivityInteractionHandler != null && !otherMyFlutterActivityInteractionHandler.isNeedLoading()) {
            return;
        }

        if (progressDialog == null) {
            return;
        }

        progressDialog.dismiss();
        progressDialog = null;
    }
}
