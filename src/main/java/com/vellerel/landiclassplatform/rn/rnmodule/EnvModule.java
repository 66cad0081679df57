/*
 * Publishes three values to JavaScript as module constants: the OS value from DeviceUtil, the app
 * version, and the API base URL from ApisInterface's current configuration.
 */
package com.vellerel.landiclassplatform.rn.rnmodule;

import android.support.v4.util.ArrayMap;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.vellerel.landiclassplatform.http.ApisInterface;
import com.vellerel.landiclassplatform.utils.AppInfosUtil;
import com.vellerel.landiclassplatform.utils.DeviceUtil;

import java.util.Map;

import javax.annotation.Nullable;

/**
 * 该模块传递当前开发环境
 */
public class EnvModule extends ReactContextBaseJavaModule {

    public EnvModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "EnvModule";
    }

    @Nullable
    @Override
    public Map<String, Object> getConstants() {
        // React Native collects constants when it sets up the module, so JavaScript sees a
        // snapshot; a later change to the base URL is not reflected until the bridge reloads.
        ArrayMap<String, Object> map = new ArrayMap<>();
        map.put("OS", DeviceUtil.getDeviceVersionCode());
        map.put("VERSION", AppInfosUtil.getAPPVersion());
        map.put("API_URL", ApisInterface.ApiBaseUrlConfig.getURL());
        return map;
    }
}
