/*
 * Holds one process-wide map from video id to playback address: put records an address, get looks
 * one up for playback, and clear empties the map. get returns an empty string when the id is
 * absent or its address is empty, so callers test for "" rather than null.
 */
package com.vellerel.landiclassplatform.message.msgManager;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.vellerel.landiclassplatform.utils.log.LogUtil;

import java.util.Map;

public class VideoAddressManager {
    private VideoAddressManager sInstance;
    private final Map<String, String> mVideoAddress = new ArrayMap<>();

    private VideoAddressManager() {
    }

    /**
     * Returns the holder-class instance, created on the first call.
     */
    public static VideoAddressManager getInstance() {
        return Singleton.INSTANCE;
    }


    private static class Singleton {
        private static final VideoAddressManager INSTANCE = new VideoAddressManager();
    }

    public void clear() {
        if (mVideoAddress != null) {
            mVideoAddress.clear();
        }
    }

    /**
     * Putting a repeated key replaces its earlier address.
     */
    public void put(String key, String value) {
        LogUtil.i("TAG_VELLEREL", "当前学生需要播放的视频的id和address" + "\tid\t" + key + "\taddress\t" + value);
        if (mVideoAddress != null) {
            mVideoAddress.put(key, value);
        } else {
            LogUtil.e("TAG_VELLEREL", "put\tmVideoAddress is null");
        }
    }

    public String get(String id) {
        LogUtil.i("TAG_VELLEREL", "老师端需要播放的video id:" + id);
        if (mVideoAddress != null) {
            String videoAddress = mVideoAddress.get(id);
            if (TextUtils.isEmpty(videoAddress)) {
                LogUtil.e("TAG_VELLEREL", "当前存储的id对应的视频地址不存在");
                return "";
            }
            return videoAddress;
        }
        LogUtil.e("TAG_VELLEREL", "get\tvideo address is null");
        return "";
    }

}
