/*
 * Exposes one JavaScript-callable method. It reads the app's UMENG_CHANNEL metadata, maps it to a
 * numeric channel id through ChannelManager and returns that id to JavaScript through a callback.
 */
package com.vellerel.landiclassplatform.rn.rnmodule;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.vellerel.landiclassplatform.rn.ChannelManager;
import com.vellerel.landiclassplatform.utils.MetaUtil;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

/**
 * 保存获取渠道号的类
 */
public class ChannelModule extends ReactContextBaseJavaModule {
    private static final String TAG = "ChannelModule";
    private ReactApplicationContext mReactContext;

    public ChannelModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.mReactContext = reactContext;
    }

    @Override
    public String getName() {
        // The log tag doubles as the name JavaScript uses to reach this module, so changing TAG
        // also changes the JS-side module name.
        return TAG;
    }

    @ReactMethod
    public void getChannelId(Callback channelCallback) {
        String umeng_channel = MetaUtil.getAppMetaData(mReactContext, "UMENG_CHANNEL");
        int channelId = ChannelManager.getInstance().getChannelId(umeng_channel);
        LogUtil.i(TAG, "onContentChanged\t" + "umeng_channel:" + umeng_channel + "\t" + "channelId:" + channelId);
        // The id is sent as a String, so JavaScript receives text such as "3" rather than a
        // number.
        channelCallback.invoke(String.valueOf(channelId));
    }
}
