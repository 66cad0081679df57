/*
 * Wraps a FlutterEngine that, while it is constructed, sets its initial route from a message
 * object and can register three plugins by hand. It also opens the custom method channel
 * "com.dy.base.methodChannel". Each call on that channel is wrapped with its result in a
 * FlutterMethodCall and dispatched by method name to native modules; some cases reply
 * success(null) at once. After the switch, the same wrapper goes to every handler registered
 * through addHandler, such as the one MyFlutterActivity adds, and this also happens for names the
 * switch does not know. destroy detaches the channel handler before the engine is torn down.
 */
package com.vellerel.landiclassplatform.flutter;

import android.content.Context;

import androidx.annotation.NonNull;

import com.vellerel.landiclassplatform.base.MyApplication;
import com.vellerel.landiclassplatform.flutter.module.CommonModule;
import com.vellerel.landiclassplatform.flutter.module.CourseModule;
import com.vellerel.landiclassplatform.flutter.module.LoginModule;
import com.vellerel.landiclassplatform.flutter.module.MainModule;
import com.vellerel.landiclassplatform.flutter.module.MineModule;
import com.vellerel.landiclassplatform.flutter.module.VerificationModule;
import com.vellerel.landiclassplatform.http.abouthttp.CookieStore;
import com.vellerel.landiclassplatform.message.msgManager.AgoraVideoManager;
import com.vellerel.landiclassplatform.service.VellerelServiceManager;
import com.vellerel.landiclassplatform.tool.PermissionStatusValidCheck;
import com.vellerel.landiclassplatform.utils.LoginManager;
import com.vellerel.landiclassplatform.utils.UserProfileManger;
import com.vellerel.landiclassplatform.utils.log.LogUtil;
import com.tekartik.sqflite.SqflitePlugin;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.embedding.engine.systemchannels.NavigationChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.pathprovider.PathProviderPlugin;
import io.flutter.plugins.videoplayer.VideoPlayerPlugin;

import java.util.ArrayList;
import java.util.List;

/**
 * MyFlutterEngine:封装了Flutter引擎
 */
public class MyFlutterEngine extends FlutterEngine {


    private final String TAG = "MyFlutterEngine";

    /**
     * The channel name must match the one used on the Dart side, or no calls arrive here.
     */
    private MethodChannel customMethodChannel;

    private String id;

    /**
     * Handlers are called in the order they were added; duplicates are kept and would each be
     * called.
     */
    private List<FlutterCallHandler> handlers = new ArrayList<>();


    protected MyFlutterEngine(@NonNull Context context,
                              String id,
                              MYFlutterMessage flutterMessage,
                              boolean isPluginRegister) {
        // No Dart VM arguments are passed; the boolean selects whether the engine registers
        // plugins automatically.
        super(context, null, isPluginRegister);

        // 未自动注册插件时手动添加
        if (!isPluginRegister) {
            // Without automatic registration these three plugins are added by hand, so only they
            // are available on this engine.
            PluginRegistry registry = getPlugins();
            registry.add(new PathProviderPlugin());
            registry.add(new SqflitePlugin());
            registry.add(new VideoPlayerPlugin());
        }

        this.id = id;

        NavigationChannel navigationChannel = getNavigationChannel();
        // Set during construction, before any Dart entrypoint is run on this engine, because the
        // initial route is read when Dart starts.
        navigationChannel.setInitialRoute(flutterMessage.castedString());

        //设置自定义方法通道
        customMethodChannel = new MethodChannel(getDartExecutor(), "com.dy.base.methodChannel");

        // Installed at construction so that calls sent as soon as Dart starts, such as
        // "dartVMLaunched", find a handler.
        setCustomMethodChannel();
    }

    //----------getter---------

    protected String getId() {
        return id;
    }

    protected MethodChannel getCustomMethodChannel() {
        return customMethodChannel;
    }

    //----------getter---------


    //----------add&remove---------

    protected void addHandler(FlutterCallHandler handler) {
        // A null handler is ignored instead of being stored in the list.
        if (handler == null) {
            return;
        }
        handlers.add(handler);
    }

    protected void removeHandler(FlutterCallHandler handler) {
        if (handler == null) {
            return;
        }
        // Removes the first matching element; for a lambda this is the same instance only, and a
        // handler that is not in the list changes nothing.
        handlers.remove(handler);
    }

    //----------add&remove---------


    //--------setMethod-----

    private void setCustomMethodChannel() {
        customMethodChannel.setMethodCallHandler((methodCall, result) -> {
            processFlutterMethodCall(methodCall, result);
        });
    }

    //--------setMethod-----

    //----------method handle---------

    /**
     * 处理Flutter方法回调
     *
     * @param methodCall
     * @param result
     */
    private void processFlutterMethodCall(MethodCall methodCall, MethodChannel.Result
            result) {
        // The wrapper carries both the call and its result, so modules and later handlers can read
        // the arguments and reply.
        FlutterMethodCall call = new FlutterMethodCall();
        call.mMethodCall = methodCall;
        call.mResult = result;
        final String method = methodCall.method;
        // Cases that call result.success here reply with null at once; the others reply only
        // through the wrapper passed to the module, or not at all in this method.
        switch (method) {
            case "dartVMLaunched":
                // This is only an acknowledgement; no native work is done for it.
                result.success(null);
                break;
            case "kSetCookie":
                LoginModule.setCookie(call);
                result.success(null);
                break;
            case "kClearCookie":
                CookieStore.clear();
                result.success(null);
                break;
            case "kClearHeaders":
                result.success(null);
                break;
            case "kClearUserData":
                UserProfileManger.getInstance().reset();
                result.success(null);
                break;
            case "kLogin":
                LoginModule.login(call);
                result.success(null);
                break;
            case "kLogout":
                LoginManager.instance().setReLogin(null);
                result.success(null);
                break;
            // No reply is sent here; the result reaches the module only through the wrapper.
            case "clearCache":
                MineModule.clearCache(call);
                break;
            case "getProtectionTime":
                CommonModule.getProtectionTime(call);
                break;
            case "setProtectionTime":
                CommonModule.setProtectionTime(call);
                result.success(null);
                break;
            case "getBrightness":
                CommonModule.getBrightness(call);
                break;
            case "setBrightness":
                CommonModule.setBrightness(call);
                result.success(null);
                break;
            case "gotoBookCourse":
                CourseModule.gotoBookCourse();
                result.success(null);
                break;
            case "gotoClass":
                CourseModule.gotoClass(call);
                result.success(null);
                break;
            case "openDaZao":
                CommonModule.openDaZao();
                result.success(null);
                break;
            case "checkAudioPermission":
                result.success(null);
                break;
            case "checkCameraPermission":
                result.success(null);
                break;
            case "getUserConfig":
                result.success(null);
                break;
            case "gotoPreviewWithVideos":
                CourseModule.gotoPreviewWithVideos(call);
                result.success(null);
                break;
            case "gotoWebPreview":
                CourseModule.gotoWebPreview(call);
                result.success(null);
                break;
            case "gotoMicroClass":
                CourseModule.gotoMicroClass(call);
                result.success(null);
                break;
            case "goToHomework":
                CourseModule.goToHomework(call);
                result.success(null);
                break;
            case "goToCMC":
                CourseModule.goToCMC(call);
                result.success(null);
                break;
            case "replayBtnPress":
                CourseModule.replayBtnPress(call);
                result.success(null);
                break;
            case "getReplayLoadCacheStatus":
                CourseModule.loadCacheStatus(call);
                break;
            // notSupportInteractivePreview answers the result itself, so it must not fall
            // through to the "kDDLogInfo" branch: a second answer is refused by the engine.
            case "notSupportInteractivePreview":
                CommonModule.notSupportInteractivePreview(call);
                break;
            case "kDDLogInfo":
                result.success(null);
                break;
            case "runRoute":
                CommonModule.runRoute(call);
                break;
            case "kDownloadMaterialInWifi":
                CourseModule.downloadMaterialInWifi(call);
                result.success(null);
                break;

            case "kGt3VerificationInit":
                VerificationModule.verificationInit(call);
                result.success(null);
                break;
            case "kGt3Verification":
                VerificationModule.verification(call);
                break;
            case "getAppRouteConfig":
                CommonModule.getAppRouteConfig(call);
                break;
            case "kCheckUpdate":
                MainModule.checkUpdate();
                break;
            case "kMainConfig":
                LogUtil.i(TAG, "className:" + TAG + " methodName:processFlutterMethodCall kMainConfig");
                MainModule.mainConfig();
                break;
            case "getCacheSize":
                MineModule.cacheSize(call);
                break;
            case "kNativeLog":
                logFlutterLog(call);
                break;
            case "kNativeUploadLog":
                // The log file is set before the upload, so the upload includes it.
                AgoraVideoManager.getInstance().setLogFile();
                VellerelServiceManager.getInstance().uploadLogFile();
                result.success(null);
                break;
            case "kRequestStoragePermission":
                // Uses the application's current activity as the host for the permission request.
                PermissionStatusValidCheck.getInstance().requestLocalStorage(MyApplication.getInstance().getCurrentActivity());
                result.success(null);
                break;
            // Names not listed here are still passed to the handlers below, for example
            // "inAndOutView" and "popToNative", which MyFlutterActivity handles.
            default:
                break;
        }

        // 提交给外部处理
        for (FlutterCallHandler handler : handlers) {
            handler.handler(call);
        }
    }

    //接收flutter日志
    private void logFlutterLog(FlutterMethodCall call) {
        // A null call or null arguments is skipped; no reply is sent in either case, and otherwise
        // the text is logged at error level.
        if (call == null || call.mMethodCall.arguments == null) return;
        LogUtil.e(MyFlutterEngine.class.getName(), call.mMethodCall.arguments.toString());
    }

    //----------method handle---------

    @Override
    public void destroy() {
        // Clearing the handler first means no method call is dispatched into this engine while or
        // after it is destroyed.
        customMethodChannel.setMethodCallHandler(null);
        super.destroy();
    }
}
