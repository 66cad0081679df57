/*
 * Hosts a Flutter view in a fragment and links it to native code. Callers register a lifecycle
 * handler and an optional call handler in the static maps under the id passed as the kHandlersId
 * argument. onAttach looks both up and onDestroy removes them. When the engine is configured, one
 * call handler is registered on the MyFlutterEngine; it gives each call an orientation callback,
 * tracks the Flutter route for back navigation, and then forwards the call outward. A progress
 * dialog covers the time from onCreate until the first Flutter frame.
 */
package com.vellerel.landiclassplatform.flutter;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vellerel.landiclassplatform.flutter.InteractionHandler.MyFlutterFragmentInteractionHandler;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

import io.flutter.embedding.android.FlutterFragment;
import io.flutter.embedding.android.FlutterTextureView;
import io.flutter.embedding.android.RenderMode;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.systemchannels.NavigationChannel;
import io.flutter.plugin.common.MethodCall;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class MyFlutterFragment extends FlutterFragment {

    private static final String TAG = "MyFlutterFragment";

    // 管理处理器的容器的一个唯一标识
    protected static Map<String, MyFlutterFragmentInteractionHandler> interactionHandlers = new HashMap<String, MyFlutterFragmentInteractionHandler>();
    /**
     * Both maps are static and shared by every instance, keyed by the kHandlersId argument; an
     * entry stays until the fragment with that id is destroyed.
     */
    protected static Map<String, FlutterCallHandler> flutterCallHandlers = new HashMap<String, FlutterCallHandler>();

    // 页面创建时的路由，tag住是为了记住被push进来时的页面
    private String initialRoute;
    // 还原路由，从二级页面或者三级页面返回到被push的页面时，设置的route
    private String currentRoute = "";
    // 初始化阶段的处理器，初始化完成回调，初始化异常回调等
    private MyFlutterFragmentInteractionHandler lifeCycleHandler;
    // 外界客户可实现，处理flutter方法调用
    private FlutterCallHandler outFlutterCallHandler;
    // 实现处理，flutter方法调用
    private FlutterCallHandler engineFlutterCallHandler;

    // 视图加载提示框，在底部导航栏页面切换采用flutter承载，在第一次加载页面时，flutter加载需要一段时间，时间较长的情况下，加个加载的窗口提示用户
    private ProgressDialog progressDialog;

    /**
     * Set in onAttach before anything else, so that showLoading in onCreate has a context for the
     * dialog.
     */
    private Context mContext;

    @Override
    public void onAttach(@NonNull Context context) {
        this.mContext = context;
        super.onAttach(context);

        // Handlers and the initial route are read from the fragment arguments, so the arguments
        // must be set before the fragment is attached.
        getOutHandlers();
        tagInitialRoute();
        // Exceptions from the handler's onAttached are logged and swallowed, so attach still
        // completes.
        try {
            lifeCycleHandler.onAttached();
        } catch (Exception e) {
            LogUtil.e(TAG, "className:MyFlutterFragment methodName:onAttach:" + LogUtil.getStackTraceString(e));
            e.printStackTrace();
        }
    }

    // This lifecycle method is invoked after onAttach()
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 显示加载
        showLoading();
        // Loading is already showing when the handler's onCreate runs; the null check covers an id
        // with no registered handler.
        if (lifeCycleHandler != null) {
            lifeCycleHandler.onCreate(savedInstanceState, mContext);
        }
    }

    @Override
    public void onFlutterTextureViewCreated(@NonNull FlutterTextureView flutterTextureView) {
        super.onFlutterTextureViewCreated(flutterTextureView);
    }

    // Registers the method call handler on the engine.
    @Override
    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
        LogUtil.i(TAG, "className:MyFlutterFragment methodName:configureFlutterEngine");
        // super is not called here; addHandler casts the engine to MyFlutterEngine, so the engine
        // in use must be one.
        addHandler();
    }

    // This lifecycle method is invoked when the Flutter UI is drawn and displayed
    // to the user.
    @Override
    public void onFlutterUiDisplayed() {
        LogUtil.i(TAG, "className:MyFlutterFragment methodName:onFlutterUiDisplayed");
        super.onFlutterUiDisplayed();

        if (lifeCycleHandler != null) {
            lifeCycleHandler.onFlutterUiDisplayed();
            // Cleared after the first notification, so later onFlutterUiDisplayed calls do not
            // notify the handler again.
            lifeCycleHandler = null;
        }

        dismissLoading();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.i(TAG, "className:MyFlutterFragment methodName:onDestroy");
        // Dismissing here covers a fragment destroyed before its first frame, while the dialog is
        // still open.
        dismissLoading();
        String id = getArguments().getString("kHandlersId");
        // Removing the entries frees the id and drops the static maps' references to this
        // fragment's handlers.
        interactionHandlers.remove(id);
        flutterCallHandlers.remove(id);

        MyFlutterEngine myFlutterEngine = (MyFlutterEngine) getFlutterEngine();
        if (myFlutterEngine != null) {
            // Unregisters the same lambda instance that addHandler added, so the engine stops
            // routing calls to this destroyed fragment.
            myFlutterEngine.removeHandler(engineFlutterCallHandler);
        }
    }

    // Flutter页面为底部导航栏子页面，从二级页面或者三级页面返回到根页面时
    @Override
    public void onBackPressed() {
        NavigationChannel navigationChannel = ((MyFlutterEngine) getFlutterEngine()).getNavigationChannel();
        // Pops a Flutter route only when the tracked route is set and differs from the route the
        // page opened with. For example, initialRoute "/home" with currentRoute "/detail" pops,
        // while "" or "/home" falls back to the fragment's own back handling.
        if (!TextUtils.isEmpty(currentRoute) && !currentRoute.equals(initialRoute) && navigationChannel != null) {
            navigationChannel.popRoute();
        } else {
            super.onBackPressed();
        }
    }

    // New Engine Override start
    public static MyNewEngineFragmentBuilder withNewEngine() {
        // The builders are created with this class, so the fragments they build are
        // MyFlutterFragment instances.
        return new MyNewEngineFragmentBuilder(MyFlutterFragment.class);
    }

    protected static class MyNewEngineFragmentBuilder extends FlutterFragment.NewEngineFragmentBuilder {

        public MyNewEngineFragmentBuilder(Class<? extends FlutterFragment> subclass) {
            super(subclass);
        }
    }

    protected static class MyCachedEngineFragmentBuilder extends FlutterFragment.CachedEngineFragmentBuilder {
        protected MyCachedEngineFragmentBuilder(@NonNull Class<? extends FlutterFragment> subclass, @NonNull String engineId) {
            super(subclass, engineId);
        }
    }

    public static MyCachedEngineFragmentBuilder withCachedEngine(@NonNull String engineId) {
        return new MyCachedEngineFragmentBuilder(MyFlutterFragment.class, engineId);
    }
    // New Engine Override end

    private void handle(FlutterMethodCall flutterCall) {
        LogUtil.i(TAG, "className:MyFlutterFragment methodName:handle");
        MethodCall call = flutterCall.mMethodCall;
        // inAndOutView carries a JSON string such as {"custom":{"route":"/detail"}}, which sets
        // currentRoute to "/detail"; non-string arguments or a missing custom object leave the
        // route unchanged.
        if ("inAndOutView".equals(call.method)) {
            Object jsonObj = call.arguments;

            if (jsonObj instanceof String) {
                Gson gson = new Gson();
                String jsonStr = (String) jsonObj;
                Type type = new TypeToken<Map<String, Map<String, Object>>>() {
                }.getType();
                Map<String, Map<String, Object>> maps = gson.fromJson(jsonStr, type);
                Map<String, Object> custom = maps.get("custom");
                if (custom != null) {
                    // A custom object without a route sets currentRoute to null, which
                    // onBackPressed treats the same as empty.
                    currentRoute = (String) custom.get("route");
                }
            }
        } else if ("popToNative".equals(call.method)) {
            // popToNative goes through onBackPressed, so it pops a Flutter route instead when the
            // tracked route differs from initialRoute.
            onBackPressed();
        }
    }

    private void addHandler() {
        LogUtil.i(TAG, "className:MyFlutterFragment methodName:addHandler");
        MyFlutterEngine mEngine = (MyFlutterEngine) getFlutterEngine();

        // Order matters: the native callback is attached first so the outside handler receives it,
        // the route is tracked next, and the outside handler runs last.
        engineFlutterCallHandler = (call -> {
            addNativeListenerFor(call);
            handle(call);
            if (outFlutterCallHandler != null) {
                outFlutterCallHandler.handler(call);
            }
        });

        mEngine.addHandler(engineFlutterCallHandler);
    }

    private void addNativeListenerFor(FlutterMethodCall flutterCall) {
        // Each call gets a fresh callback that sends orientation requests back to this fragment's
        // activity.
        flutterCall.mNativeCallHandler = new NativeCallHandler() {
            @Override
            public void setOrientationLandscape(boolean isLandscape) {
                MyFlutterFragment.this.setOrientationLandscape(isLandscape);
            }
        };
    }

    @SuppressLint("SourceLockedOrientationActivity")
    private void setOrientationLandscape(boolean isLandscape) {
        if (isLandscape) {
            // The sensor variants allow either landscape direction, or either portrait direction,
            // as the device turns.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    // Flutter页面为底部导航栏子页面，在页面创建的时候，tag住被push入的页面，返回时可能配到的为子页面

    private void tagInitialRoute() {
        initialRoute = getArguments().getString("initialRoute");
        LogUtil.i(TAG, "className:MyFlutterFragment methodName:tagInitialRoute:" + initialRoute);
    }

    private void showLoading() {
        LogUtil.i(TAG, "className:MyFlutterFragment methodName:showLoading");
        // A new dialog is created on each onCreate and replaces any earlier reference.
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage("加载中...");
        progressDialog.show();
    }

    private void dismissLoading() {
        LogUtil.i(TAG, "className:MyFlutterFragment methodName:dismissLoading");
        if (progressDialog == null) {
            return;
        }
        progressDialog.dismiss();
        progressDialog = null;
    }

    private void getOutHandlers() {
        //获取Flutter处理器
        String id = getArguments().getString("kHandlersId");
        // Either lookup returns null when nothing was registered under the id.
        lifeCycleHandler = interactionHandlers.get(id);
        outFlutterCallHandler = flutterCallHandlers.get(id);
    }

    @Override
    @NonNull
    public RenderMode getRenderMode() {
        // Texture rendering makes the engine draw into a FlutterTextureView, which is the view
        // reported to onFlutterTextureViewCreated.
        return RenderMode.texture;
    }
}
