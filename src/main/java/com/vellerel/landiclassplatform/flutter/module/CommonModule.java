/*
 * Static handlers that take a FlutterMethodCall, which bundles the channel's MethodCall and its
 * Result. Several handlers parse the call's String argument as JSON into MYFlutterMessage, read
 * its custom map, and reply with castedString() through the Result. They cover routing, opening a
 * web page, screen brightness (0–100 on the caller's side, 0–255 in system settings), an
 * eye-protection duration chosen by a key string, the home image, launching another app, and page
 * statistics. rnCommonEvent works in the other direction and turns a native event into a call on
 * the global Flutter engine. The shared static state is a lazily built key-to-duration map and the
 * timestamp behind the 500 ms brightness gate.
 */
package com.vellerel.landiclassplatform.flutter.module;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vellerel.landiclassplatform.activity.WebActivity;
import com.vellerel.landiclassplatform.base.MyApplication;
import com.vellerel.landiclassplatform.flutter.FlutterMethodCall;
import com.vellerel.landiclassplatform.flutter.MYFlutterMessage;
import com.vellerel.landiclassplatform.flutter.MyFlutterEngineManager;
import com.vellerel.landiclassplatform.flutter.deal.FlutterMethodCallRunRouteDeal;
import com.vellerel.landiclassplatform.flutter.event.RNCommonEvent;
import com.vellerel.landiclassplatform.global.CountDownTimerManger;
import com.vellerel.landiclassplatform.tool.HomeImageChangeManagerImpl;
import com.vellerel.landiclassplatform.tool.third.IStatisticsEvent;
import com.vellerel.landiclassplatform.tool.third.JiGuangStatistics;
import com.vellerel.landiclassplatform.utils.AppInfosUtil;
import com.vellerel.landiclassplatform.utils.DeviceUtil;
import com.vellerel.landiclassplatform.utils.NumberUtil;
import com.vellerel.landiclassplatform.utils.ToastUtil;
import com.vellerel.landiclassplatform.utils.UserProfileManger;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class CommonModule {

    // ------------------------------通用暴露的静态工具方法---------------------------------
    public static final CommonModule singleton() {
        //java的内部类基础
        return CommonModule.SingletonHolder.INSTANCE;
    }

    /**
     * One shared Gson parses all the JSON argument strings in this class.
     */
    private final static Gson gson = new Gson();

    private static final String TAG = "CommonModule";

    /**
     * Statistics sink, used only by hybridJiGuangPageStatistics.
     */
    private final static IStatisticsEvent mStatistics = new JiGuangStatistics();

    /**
     * Top of the caller's brightness scale; setBrightness and getBrightness convert between this
     * value and APP_MAX_BRIGHTNESS.
     */
    private static final int RN_MAX_BRIGHTNESS = 100;
    /**
     * Top of the Settings.System.SCREEN_BRIGHTNESS range that saveBrightness writes.
     */
    private static final int APP_MAX_BRIGHTNESS = 255;

    public static final String EVENT_CUSTOMER_VOICE = "customer_voice";

    /**
     * Keys looked up in rnCommonEvent's map. page is checked before url, so a map that holds both
     * produces only the page event.
     */
    public static final String EVENT_PARAMS_PAGE = "page";
    public static final String EVENT_PARAMS_URL = "url";

    /**
     * A new FlutterMethodCallRunRouteDeal is built on each call and receives whatever activity is
     * current, which can be null.
     */
    public static void runRoute(FlutterMethodCall flutterMethodCall) {
        FlutterMethodCallRunRouteDeal methodCallDeal = new FlutterMethodCallRunRouteDeal();
        methodCallDeal.deal(flutterMethodCall, MyApplication.getInstance().getCurrentActivity());
    }

    public static void rnCommonEvent(RNCommonEvent event) {

        LogUtil.i(TAG, "className:CommonModule methodName:rnCommonEvent");

        String extra = event.extra;
        // A null or empty extra sends nothing to Flutter.
        if (TextUtils.isEmpty(extra)) {
            LogUtil.e(TAG, "className:CommonModule methodName:rnCommonEvent\textra is null");
            return;
        }
        // The anonymous TypeToken subclass keeps the generic Map<String, String> type, so Gson
        // builds a string map. Malformed JSON throws from fromJson and never reaches the null
        // check below.
        Type type = new TypeToken<Map<String, String>>() {
        }.getType();
        Map<String, String> map = gson.fromJson(extra, type);
        // Gson returns null for input such as the JSON literal null.
        if (map == null) {
            LogUtil.e(TAG, "className:CommonModule methodName:rnCommonEvent\tmap is null");
            return;
        }

        for (Map.Entry<String, String> entry : map.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
        }

        // customMap carries only the chosen key, so no other entry is forwarded. Example:
        // {"page":"home","url":"x"} sends KJSTurnToPage with custom {page: home}.
        Map<String, String> customMap = new HashMap<>();
        if (map.containsKey(EVENT_PARAMS_PAGE)) {
            customMap.put(EVENT_PARAMS_PAGE, map.get(EVENT_PARAMS_PAGE));
            MYFlutterMessage mYFlutterMessage = new MYFlutterMessage();
            mYFlutterMessage.custom = customMap;
            sendEvent("KJSTurnToPage", mYFlutterMessage.castedString());
            return;
        } else if (map.containsKey(EVENT_PARAMS_URL)) {
            customMap.put(EVENT_PARAMS_URL, map.get(EVENT_PARAMS_URL));
            MYFlutterMessage mYFlutterMessage = new MYFlutterMessage();
            mYFlutterMessage.custom = customMap;
            sendEvent("kJSOpenURL", mYFlutterMessage.castedString());
            return;
        }
        // Reached when the map has neither page nor url, including an empty object. The fallback
        // sends JSAutoLogin with null params.
        LogUtil.e(TAG, "className:CommonModule methodName:rnCommonEvent\tNot Appropriately key");
        sendEvent("JSAutoLogin", null);
    }

    private static void sendEvent(String eventName, @Nullable String params) {
        // All outgoing events from this class go to the engine registered under com.global.engine.
        MyFlutterEngineManager.invoke(eventName, params, "com.global.engine", null);
    }

    // ===============================Flutter Method 方法=======================================
    // 在 WebActivity 中打开链接
    public static void openURL(FlutterMethodCall flutterMethodCall) {

        MethodCall methodCall = flutterMethodCall.mMethodCall;
        MethodChannel.Result result = flutterMethodCall.mResult;
        // The argument must be a JSON String whose custom object holds url and, optionally, title
        // and color.
        MYFlutterMessage myFlutterMessage = gson.fromJson((String) methodCall.arguments, MYFlutterMessage.class);
        Map<String, String> map = (Map<String, String>) myFlutterMessage.custom;

        Activity currentActivity = MyApplication.getInstance().getCurrentActivity();
        // With no current activity the request is dropped, and only a log entry records it.
        if (currentActivity == null) {
            LogUtil.e(TAG, "className:CommonModule methodName:openURL\tcurrentActivity is null");
            return;
        }
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Without a url key nothing opens, and no error is reported.
                if (map.containsKey("url")) {
                    String url = map.get("url");
                    Intent intent = new Intent(MyApplication.getInstance(), WebActivity.class);
                    intent.putExtra("WEB_URL", url);

                    if (map.containsKey("title")) {
                        intent.putExtra("WEB_URL_TITLE", map.get("title"));
                    } else {
                        // When no title is given it falls back to two spaces, not an empty string.
                        intent.putExtra("WEB_URL_TITLE", "  ");
                    }

                    if (map.containsKey("color")) {
                        intent.putExtra("WEB_TITLE_BAR_COLOR", map.get("color"));
                    }

                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    currentActivity.startActivity(intent);
                }
            }
        });
    }


    /**
     * Uptime in ms of the last brightness request that passed the 500 ms gate. It is shared by all
     * callers and never reset.
     */
    private static long lastTime;


    /**
     * 500ms 内只处理一次：有系统设置写权限时保存亮度，否则跳转申请写权限
     */
    private static void checkPermissionOrShowEyeProtectSet(final int appBrightness) {
        // Only accepted calls move lastTime, so a dropped call does not extend the window. Calls
        // at 1000, 1300 and 1600 ms accept the first and the third, because 1600 − 1000 = 600 >
        // 500.
        if (SystemClock.uptimeMillis() - lastTime > 500) {
            lastTime = SystemClock.uptimeMillis();
        } else {
            return;
        }

        final Activity currentActivity = MyApplication.getInstance().getCurrentActivity();
        if (currentActivity == null) {
            LogUtil.e(TAG, "className:CommonModule methodName:checkPermissionOrShowEyeProtectSet\tcurrentActivity is null");
            return;
        }

        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // From API 23, writing system settings needs the user-granted WRITE_SETTINGS
                // access, which Settings.System.canWrite checks. Earlier versions write directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    boolean writeable = Settings.System.canWrite(MyApplication.getInstance().getCurrentActivity());
                    if (!writeable) {
                        LogUtil.i(TAG, "className:SetDialog methodName:checkPermissionOrShowEyeProtectSet\tset writing permission");
                        Intent writSettingsIntent = AppInfosUtil.getWritSettingsIntent();
                        // When access is missing, the settings screen opens with request code 4
                        // and the requested brightness is not stored. The caller has to send it
                        // again once access is granted.
                        currentActivity.startActivityForResult(writSettingsIntent, 4);
                        return;
                    } else {
                        saveBrightness(currentActivity, appBrightness);
                    }
                } else {
                    saveBrightness(currentActivity, appBrightness);
                }
            }
        });
    }

    private static void saveBrightness(Activity currentActivity, int brightness) {
        LogUtil.i(TAG, "className:CommonModule methodName:saveBrightness\tbrightness:" + brightness);
        int autoBrightness = DeviceUtil.getScreenMode(currentActivity);
        LogUtil.i(TAG, "className:CommonModule methodName:saveBrightness\tmode:" + autoBrightness);
        // Automatic brightness is switched off first, so the manual level written below takes
        // effect.
        if (autoBrightness == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
            DeviceUtil.stopAutoBrightness(currentActivity);
        }
        // The URI is that of SCREEN_BRIGHTNESS, so observers of the brightness value receive the
        // change notification.
        final Uri BRIGHTNESS_MODE_URI = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS);
        Settings.System.putInt(currentActivity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);
        currentActivity.getContentResolver().notifyChange(BRIGHTNESS_MODE_URI, null);
    }

    // setBrightness
    public static void setBrightness(FlutterMethodCall flutterMethodCall) {
        MethodCall methodCall = flutterMethodCall.mMethodCall;
        MethodChannel.Result result = flutterMethodCall.mResult;

        MYFlutterMessage myFlutterMessage = gson.fromJson((String) methodCall.arguments, MYFlutterMessage.class);
        // The custom map is read as holding a number under brightness on the 0–100 scale. A
        // missing key makes the unboxing to double throw NullPointerException.
        Map<String, Double> map = (Map<String, Double>) myFlutterMessage.custom;
        double brightness = map.get("brightness");

        // Multiplies before dividing, and the cast truncates. So 50 gives 127 and 100 gives 255.
        int appBrightness = (int) (brightness * APP_MAX_BRIGHTNESS / RN_MAX_BRIGHTNESS);

        LogUtil.i(TAG, "className:CommonModule methodName:setBrightness\tappBrightness:" + appBrightness);

        // The converted value is applied only if it passes the 500 ms gate and the write-access
        // check.
        checkPermissionOrShowEyeProtectSet(appBrightness);
    }

    // 返回换算到 0-100 的屏幕亮度
    public static void getBrightness(FlutterMethodCall flutterMethodCall) {
        MethodChannel.Result result = flutterMethodCall.mResult;

        // Reads the system value, using 0 when it is unset, and scales it to 0–100: 255 gives
        // about 100 and 128 about 50.2. The factor is computed in float, so the reply carries
        // float rounding.
        int screenBrightness = Settings.System.getInt(MyApplication.getInstance().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0);
        double a = (screenBrightness * (RN_MAX_BRIGHTNESS * 1.0f / APP_MAX_BRIGHTNESS));
        MYFlutterMessage messageTemp = new MYFlutterMessage("brightness", a);
        result.success(messageTemp.castedString());
    }

    /**
     * 返回当前设备是否不支持交互式教材 true/false
     */
    public static void notSupportInteractivePreview(FlutterMethodCall flutterMethodCall) {
        MethodChannel.Result result = flutterMethodCall.mResult;
        // Replies with the result under the key isNotSupported.
        MYFlutterMessage messageTemp = new MYFlutterMessage("isNotSupported", notSupportForInteractivePreview());
        result.success(messageTemp.castedString());
    }

    /**
     * 保存护眼时长，并重新开始倒计时
     */
    public static void setProtectionTime(FlutterMethodCall flutterMethodCall) {
        // Builds the shared key map on first use. getProtectionTime does the same, so either
        // handler can run first.
        if (null == eyeProtectionTimeMap) {
            initProtectTimeMap();
        }
        MethodCall methodCall = flutterMethodCall.mMethodCall;
        MYFlutterMessage mYFlutterMessage = gson.fromJson((String) methodCall.arguments, MYFlutterMessage.class);
        Map<String, Object> map = (Map<String, Object>) mYFlutterMessage.custom;
        // String.valueOf turns a missing key into "null", which matches no entry and takes the
        // default below.
        String defaultTimeKey = String.valueOf(map.get("defaultTimeKey"));

        // A known key stores its mapped value, so "1002" stores 45 and "1000" stores -1. Any other
        // key stores 60.
        if (eyeProtectionTimeMap.containsKey(defaultTimeKey)) {
            Integer time = eyeProtectionTimeMap.get(defaultTimeKey);
            UserProfileManger.getInstance().setEyeProtectionTime(time);
        } else {
            UserProfileManger.getInstance().setEyeProtectionTime(60);
        }
        // The countdown restarts after every save, including the fallback one.
        CountDownTimerManger.getInstance().start();
    }

    /**
     * 返回当前护眼时长对应的 key
     */
    public static void getProtectionTime(FlutterMethodCall flutterMethodCall) {
        if (null == eyeProtectionTimeMap) {
            initProtectTimeMap();
        }
        MethodChannel.Result result = flutterMethodCall.mResult;
        // This is the stored duration, not a key, and it is mapped back to its key. Example: 45
        // gives "1002" and then 1002. A value with no key, such as 75, gives the default "1001".
        int defaultTimeKey = UserProfileManger.getInstance().getEyeProtectionTime();
        int time = NumberUtil.toInt(getKeyByValue(defaultTimeKey));
        MYFlutterMessage messageTemp = new MYFlutterMessage("time", time);
        result.success(messageTemp.castedString());
    }

    // 在主线程从服务器获取首页图片配置
    public static void getAppRouteConfig(FlutterMethodCall flutterMethodCall) {
        MethodChannel.Result result = flutterMethodCall.mResult;

        // This method sends no reply itself; the Result is handed to the image manager, and the
        // request starts on the main looper.
        new Handler(Looper.getMainLooper()).post(() -> {
            HomeImageChangeManagerImpl.getInstance().getImageFromServer(MyApplication.getInstance(), result);
        });
    }

    /**
     * Replies with a custom map holding the locally stored base64 image under base64ImageFromLocal
     * and the stored home page content under homePageImageContent.
     */
    public static void setLocalImage(MethodChannel.Result result) {
        String base64 = HomeImageChangeManagerImpl.getInstance().getBase64ImageFromLocal(MyApplication.getInstance());
        String url = UserProfileManger.getInstance().getHomePageImageContent();
        LogUtil.i(TAG, "className:CommonModule methodName:getAppRouteConfig\thomePageImageContent:" + url);
        // Only the length of the base64 string is logged, or an empty string when there is none.
        LogUtil.i(TAG, "className:CommonModule methodName:getAppRouteConfig\tbase64ImageFromLocal:" + (TextUtils.isEmpty(base64) ? "" : base64.length()));

        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("base64ImageFromLocal", base64);
        paramsMap.put("homePageImageContent", url);

        MYFlutterMessage mYFlutterMessage = new MYFlutterMessage();
        mYFlutterMessage.custom = paramsMap;
        result.success(mYFlutterMessage.castedString());
    }

    /**
     * Holder idiom: INSTANCE is created when SingletonHolder is first initialised, which happens
     * on the first singleton() call. The JVM runs class initialisation once, even when calls
     * arrive at the same time.
     */
    private static class SingletonHolder {
        private static final CommonModule INSTANCE = new CommonModule();
    }


    /**
     * Maps key strings to durations. It stays null until initProtectTimeMap runs, and
     * setProtectionTime, getProtectionTime and getKeyByValue read it.
     */
    private static ArrayMap<String, Integer> eyeProtectionTimeMap;

    /**
     * Public, and it rebuilds the map from scratch on each call with five fixed entries, where
     * "1000" maps to -1.
     */
    public static void initProtectTimeMap() {
        eyeProtectionTimeMap = new ArrayMap<>();
        eyeProtectionTimeMap.put("1000", -1);
        eyeProtectionTimeMap.put("1001", 30);
        eyeProtectionTimeMap.put("1002", 45);
        eyeProtectionTimeMap.put("1003", 60);
        eyeProtectionTimeMap.put("1004", 90);
    }


    private static boolean notSupportForInteractivePreview() {
        // True when DeviceUtil reports the device as under Lollipop or as noncompliant for H5.
        // notSupportInteractivePreview returns this value.
        return DeviceUtil.isUnderLollipop() || DeviceUtil.nonCompliantDeviceForH5();
    }

    /**
     * A linear scan returns the first key whose value equals value, and the Integer is unboxed for
     * the == comparison. When nothing matches it returns "1001". The map must already be built,
     * which getProtectionTime makes sure of.
     */
    public static String getKeyByValue(int value) {
        String key = "";
        for (Map.Entry<String, Integer> entry : eyeProtectionTimeMap.entrySet()) {
            if (entry.getValue() == value) {
                key = entry.getKey();
                return key;
            }
        }
        return "1001";
    }


    public static void openDaZao() {
        LogUtil.i(TAG, "className:CommonModule methodName:openDaZao");
        // Launches another installed app by package name from the current activity, and returns
        // silently when no activity is current.
        Activity currentActivity = MyApplication.getInstance().getCurrentActivity();
        if (currentActivity == null) {
            return;
        }
        boolean suc = AppInfosUtil.openAppViaPackageName(currentActivity, "com.dazao.pelian.dazao_land");
        // When the launch reports failure, a long toast tells the user that the app is not
        // installed.
        if (!suc) {
            ToastUtil.showLong("您还没有安装大枣口语应用哦~");
        }
    }


    public static void hybridJiGuangPageStatistics(String pageName, boolean pageStart) {
        LogUtil.i(TAG, "className:CommonModule methodName:hybridJiGuangPageStatistics\tpageName:" + pageName + "\tpageStart:" + pageStart);

        // Page start and end are forwarded with the current activity, and nothing is recorded when
        // no activity is current.
        Activity currentActivity = MyApplication.getInstance().getCurrentActivity();
        if (currentActivity == null) {
            return;
        }

        if (mStatistics != null) {
            mStatistics.hybridPageStatistics(currentActivity, pageName, pageStart);
        }
    }
}
