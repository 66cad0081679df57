/*
 * Chooses what to play for a video URL: a non-empty cached file found by DownloadUtil wins over
 * the remote URL, and an empty URL yields "".
 */
package com.vellerel.landiclassplatform.utils;

import android.text.TextUtils;

import com.vellerel.landiclassplatform.utils.log.LogUtil;

import java.io.File;

public class VideoPlayUtil {

    public static String getRealUrl(String videoUrl){
        if (TextUtils.isEmpty(videoUrl)) {
            LogUtil.e("TAG_VELLEREL","[视频播放] url is null");
            return "";
        }
        File cacheFile = DownloadUtil.getFileByUrl(videoUrl);

        if (cacheFile != null && cacheFile.exists()) {
            if (cacheFile.length() > 0) {
                videoUrl = cacheFile.getAbsolutePath();
            } else {
                LogUtil.d("TAG_VELLEREL","[视频播放]本地下载的文件是0删除掉");
                // deleteOnExit only marks the empty file for removal when the VM exits, so this
                // call still returns the remote URL.
                cacheFile.deleteOnExit();
            }
        }
        LogUtil.d("TAG_VELLEREL","[视频播放]当前需要播放的视频的地址是：" + videoUrl);
        return videoUrl;
    }
}
