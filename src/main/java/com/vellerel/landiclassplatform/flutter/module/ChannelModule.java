/*
 * Turns the application's channel meta-data into a numeric channel id for the Flutter side. The
 * raw value is read from the manifest meta-data, mapped by ChannelManager, logged, and returned as
 * a string.
 */
package com.vellerel.landiclassplatform.flutter.module;

import com.vellerel.landiclassplatform.base.MyApplication;
import com.vellerel.landiclassplatform.rn.ChannelManager;
import com.vellerel.landiclassplatform.utils.MetaUtil;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

public class ChannelModule {

    private static final String TAG = "ChannelModule";

    // ===============================Flutter Method 方法=======================================

    public static String getChannelId() {
        String umeng_channel = MetaUtil.getAppMetaData(MyApplication.getInstance(), "UMENG_CHANNEL");
        int channelId = ChannelManager.getInstance().getChannelId(umeng_channel);
        LogUtil.i(TAG, "onContentChanged\tumeng_channel:" + umeng_channel + "\tchannelId:" + channelId);
        // The int id is returned as its decimal string, for example 12 becomes "12".
        return String.valueOf(channelId);
    }
}
