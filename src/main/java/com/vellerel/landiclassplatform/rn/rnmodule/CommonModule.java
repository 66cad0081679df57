/*
 * Bridges JavaScript and native Android for navigation requests, screen brightness and
 * eye-protection timing. Native code posts RNCommonEvent through EventBus; onEvent parses the
 * event's JSON and re-emits it to JavaScript as JSTurnToPage or JSOpenURL. JavaScript calls the
 * @ReactMethod methods directly: openURL starts WebActivity, setBrightness and getBrightness
 * convert between a 0–100 scale and the 0–255 system setting, and setProtectionTime and
 * getProtectionTime translate string keys to minutes held by UserProfileManger. The constructor
 * subscribes to EventBus and to activity results, and onCatalystInstanceDestroy releases both, so
 * the two must stay paired.
 */
package com.vellerel.landiclassplatform.rn.rnmodule;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.SystemClock;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vellerel.landiclassplatform.activity.WebActivity;
import com.vellerel.landiclassplatform.global.CountDownTimerManger;
import com.vellerel.landiclassplatform.rn.rnevent.RNCommonEvent;
import com.vellerel.landiclassplatform.utils.AppInfosUtil;
import com.vellerel.landiclassplatform.utils.DeviceUtil;
import com.vellerel.landiclassplatform.utils.NumberUtil;
import com.vellerel.landiclassplatform.utils.UserProfileManger;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class CommonModule extends ReactContextBaseJavaModule {
    private static final String TAG = "CommonModule";

    //------------------------------JS监听Native事件开始------------------------------------------

    private static final String EVENT_NAME_PAGE = "JSTurnToPage";
    private static final String EVENT_NAME_URL = "JSOpenURL";
    private static final String EVENT_PARAMS_PAGE = "page";
    private static final String EVENT_PARAMS_URL = "url";
    /**
     * One Gson instance is reused for every incoming event instead of being built per call.
     */
    private final Gson gson;
    private ReactApplicationContext reactContext;
    //最大的RN屏幕亮度
    private static final int RN_MAX_BRIGHTNESS = 100;
    //最大的app屏幕亮度
    private static final int APP_MAX_BRIGHTNESS = 255;
    /**
     * This field is static, so the 500 ms debounce is shared by every instance of the module,
     * including one created after a React context reload.
     */
    private static long lastTime = 0;
    /**
     * Keys are the strings JavaScript sends and values are minutes. The values are distinct, which
     * lets getKeyByValue find at most one key per minute count.
     */
    private ArrayMap<String, Integer> eyeProtectionTimeMap;
    //------------------------------JS监听Native事件结束------------------------------------------
    private final ActivityEventListener mActivityEventListener = new BaseActivityEventListener() {
        @Override
        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
            //对于返回数据的处理，暂不需要
            LogUtil.i(TAG, "className:" + TAG + " methodName:onActivityResult\t");
        }
    };

    public CommonModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
        EventBus eventBus = EventBus.getDefault();
        reactContext.addActivityEventListener(mActivityEventListener);
        // EventBus throws when a subscriber is registered twice, so registration happens only when
        // this instance is not already subscribed.
        boolean registered = eventBus.isRegistered(this);
        if (!registered) {
            EventBus.getDefault().register(this);
        }
        gson = new Gson();
        initRnProtectTimeMap();

    }

    /**
     * RN护眼时长键与分钟数的对应关系，-1 表示关闭
     */
    private void initRnProtectTimeMap() {
        eyeProtectionTimeMap = new ArrayMap<>();
        eyeProtectionTimeMap.put("1000", -1);
        eyeProtectionTimeMap.put("1001", 30);
        eyeProtectionTimeMap.put("1002", 45);
        eyeProtectionTimeMap.put("1003", 60);
        eyeProtectionTimeMap.put("1004", 90);
    }


    @Override
    public String getName() {
        return TAG;
    }

    @Override
    public void onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy();
        // Without this, EventBus would keep delivering events to a module whose React context is
        // gone.
        EventBus.getDefault().unregister(this);
        reactContext.removeActivityEventListener(mActivityEventListener);
    }


    /**
     * 处理两个点击事件：
     * 1、打开指定url
     * 2、跳转椎栈内指定页面
     */
    public void onEvent(RNCommonEvent rnCommonEvent) {
        // EventBus 2 finds this handler by its onEvent name and RNCommonEvent parameter type, so
        // renaming it or changing the parameter stops delivery.
        LogUtil.i(TAG, "className:" + TAG + " methodName:onEvent");
        String json = rnCommonEvent.extra;
        if (TextUtils.isEmpty(json)) {
            LogUtil.e(TAG, "className:" + TAG + " methodName:onEvent\t" + "extra is null");
        } else {
            Map<String, String> map = gson.fromJson(json, new TypeToken<Map<String, String>>() {
            }.getType());
            if (map == null) {
                LogUtil.e(TAG, "className:" + TAG + " methodName:onEvent\t" + "map is null");
            } else {
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    LogUtil.i(TAG, "className:" + TAG + " methodName:onEvent\t" + "key:" + key + "\t" + "value" + value);
                }
                WritableMap writableMap = Arguments.createMap();
                // page is checked before url, so {"page":"home","url":"x"} emits only JSTurnToPage
                // with page "home". A map with neither key emits nothing.
                if (map.containsKey(EVENT_PARAMS_PAGE)) {
                    String page = map.get(EVENT_PARAMS_PAGE);
                    writableMap.putString(EVENT_PARAMS_PAGE, page);
                    sendEvent(reactContext, EVENT_NAME_PAGE, writableMap);
                } else if (map.containsKey(EVENT_PARAMS_URL)) {
                    String url = map.get(EVENT_PARAMS_URL);
                    writableMap.putString(EVENT_PARAMS_URL, url);
                    sendEvent(reactContext, EVENT_NAME_URL, writableMap);
                } else {
                    LogUtil.e(TAG, "className:" + TAG + " methodName:onEvent\t" + "Not Appropriately key");
                }
            }
        }
    }

    /**
     * 通过该方法发送事件到 Js
     *
     * @param reactContext
     * @param eventName
     * @param params
     */
    private void sendEvent(ReactContext reactContext, String eventName, @Nullable WritableMap params) {
        // JavaScript receives this only if it subscribes to the same event name through
        // DeviceEventEmitter; otherwise the emit has no visible effect.
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
    }


    @ReactMethod
    public void openURL(final ReadableMap readableMap) {
        if (readableMap == null) {
            LogUtil.e(TAG, "className:" + TAG + " methodName:openURL\t" + "readableMap is null");
        } else {
            final HashMap<String, Object> map = readableMap.toHashMap();
            if (map == null) {
                LogUtil.e(TAG, "className:" + TAG + " methodName:openURL\t" + "map is null");
            } else {
                final Activity currentActivity = reactContext.getCurrentActivity();
                if (currentActivity == null) {
                    LogUtil.e(TAG, "className:" + TAG + " methodName:openURL\t" + "currentActivity is null");
                } else {
                    // React methods run on the native-modules thread, so starting the activity is
                    // posted to the UI thread. The map is final so the Runnable can capture it.
                    currentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Both keys are required and both values must be strings for the
                            // casts; if either key is missing, nothing opens and nothing is
                            // logged.
                            if (map.containsKey("url") && map.containsKey("title")) {
                                String url = (String) map.get("url");
                                String title = (String) map.get("title");
                                Intent intent = new Intent(reactContext, WebActivity.class);
                                intent.putExtra("WEB_URL", url);
                                intent.putExtra("WEB_URL_TITLE", title);
                                currentActivity.startActivity(intent);
                            }
                        }
                    });

                }
            }
        }
    }


    /**
     * 设置屏幕亮度(RN值)
     *
     * @param rnBrightness 传递进来的RN值
     */
    @ReactMethod
    public void setBrightness(final String rnBrightness) {
        LogUtil.i(TAG, "className:" + TAG + " methodName:setBrightness\t" + "brightness:" + rnBrightness);
        // RN值(0~100)换算为app亮度(0~255)
        int appBrightness = NumberUtil.toInt(rnBrightness) * 255 / 100;
        LogUtil.i(TAG, "className:" + TAG + " methodName:setBrightness\t" + "appBrightness:" + appBrightness);
        //显示设置Dialog
        checkPermissionOrShowEyeProtectSet(appBrightness);
    }

    private void checkPermissionOrShowEyeProtectSet(final int appBrightness) {
        //在速度比较快的情况下会调用多次，此处处理为间隔两次点击事件为500ms
        if (SystemClock.uptimeMillis() - lastTime > 500) {
            lastTime = SystemClock.uptimeMillis();
            if (reactContext == null) {
                LogUtil.e(TAG, "className:" + TAG + " methodName:checkPermissionOrShowEyeProtectSet\t" + " is null");
            } else {
                final Activity currentActivity = reactContext.getCurrentActivity();
                if (currentActivity == null) {
                    LogUtil.e(TAG, "className:" + TAG + " methodName:checkPermissionOrShowEyeProtectSet\t" + "currentActivity is null");
                } else {
                    currentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // From API 23 on, writing system settings needs the user's grant.
                            // Without it the settings screen opens instead, this brightness value
                            // is dropped, and JavaScript must call again after the grant.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                if (!Settings.System.canWrite(getCurrentActivity())) {
                                    LogUtil.i(TAG, "className:" + "SetDialog" + " methodName:checkPermissionOrShowEyeProtectSet\t" + "set writing permission");
                                    Intent writSettingsIntent = AppInfosUtil.getWritSettingsIntent();
                                    currentActivity.startActivityForResult(writSettingsIntent, 4);
                                } else {
                                    saveBrightness(currentActivity, appBrightness);
                                }
                            } else {
                                saveBrightness(currentActivity, appBrightness);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * 保存屏幕亮度到系统设置
     *
     * @param appBrightness
     */
    public void saveBrightness(Activity activity, int appBrightness) {
        LogUtil.i(TAG, "className:" + TAG + " methodName:saveBrightness\t" + "brightness:" + appBrightness);
        int mode = DeviceUtil.getScreenMode(activity);
        LogUtil.i(TAG, "className:" + TAG + " methodName:saveBrightness\t" + "mode:" + mode);
        // When the mode reads 1, automatic brightness is stopped before the manual value is
        // written.
        if (mode == 1) {
            DeviceUtil.stopAutoBrightness(activity);
        }

        Uri uri = android.provider.Settings.System.getUriFor("screen_brightness");
        // 调节亮度
        android.provider.Settings.System.putInt(activity.getContentResolver(), "screen_brightness", appBrightness);
        // 保存并通知系统
        activity.getContentResolver().notifyChange(uri, null);
    }

    /**
     * 获取当前屏幕亮度(RN值)
     *
     * @param callback 回调RN值
     */
    @ReactMethod
    public void getBrightness(Callback callback) {
        // On either null path the callback is never invoked, so JavaScript gets no reply at all.
        if (reactContext == null) {
            LogUtil.e(TAG, "className:" + TAG + " methodName:getBrightness\t" + "reactContext is null");
        } else {
            Activity currentActivity = reactContext.getCurrentActivity();
            if (currentActivity == null) {
                LogUtil.e(TAG, "className:" + TAG + " methodName:getBrightness\t" + "currentActivity is null");
            } else {
                int appBrightness = DeviceUtil.getScreenBrightness(currentActivity);
                // app亮度(0~255)换算为RN值(0~100)
                int rnBrightness = (int) (appBrightness * 0.39215687F);
                callback.invoke(rnBrightness);
            }
        }
    }

    /**
     * 当前无需进行所议操作
     */
    @ReactMethod
    public void openUrl() {
    }

    /**
     * 保存选中的护眼时长
     *
     * @param rnTime
     */
    @ReactMethod
    public void setProtectionTime(final String rnTime) {
        LogUtil.i(TAG, "className:" + TAG + " methodName:setProtectionTime\t" + "time:" + rnTime);
        // Rebuilds the map if it is missing, so lookups below never hit a null map.
        if (eyeProtectionTimeMap == null) {
            initRnProtectTimeMap();
        }
        if (eyeProtectionTimeMap.containsKey(rnTime)) {
            Integer time = eyeProtectionTimeMap.get(rnTime);
            UserProfileManger.getInstance().setEyeProtectionTime(time);
        } else {
            // An unknown key stores 60 minutes, which reads back as "1003", so
            // setProtectionTime("1005") followed by getProtectionTime returns "1003".
            UserProfileManger.getInstance().setEyeProtectionTime(60);
        }
        // 通知进行设置定时器
        CountDownTimerManger.getInstance().start();
    }


    /**
     * 获取选中的护眼时长
     *
     * @param callback - 回调参数
     */
    @ReactMethod
    public void getProtectionTime(Callback callback) {
        int time = UserProfileManger.getInstance().getEyeProtectionTime();
        String timeForRn = getKeyByValue(time);
        LogUtil.i(TAG, "className:" + TAG + " methodName:getProtectionTime\t" + "timeForRn:" + timeForRn);
        callback.invoke(timeForRn);
    }

    /**
     * 通过HashMap的值查找对应的键
     * @param value -分钟数
     * @return -对应的RN键，未找到时为30min对应的键
     */
    public String getKeyByValue(int value) {
        String keyRnTime;
        // This is a linear scan over five entries. A stored value with no matching entry, such as
        // 20, falls through to "1001", the 30-minute key.
        for (Map.Entry<String, Integer> entry : eyeProtectionTimeMap.entrySet()) {
            keyRnTime = entry.getKey();
            Integer time = entry.getValue();
            if (time.intValue() == value) {
                return keyRnTime;
            }
        }
        keyRnTime = "1001";
        return keyRnTime;
    }
}
