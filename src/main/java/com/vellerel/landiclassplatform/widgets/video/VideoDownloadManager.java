/*
 * Asks for a video to be downloaded only when DownloadUtil finds no local file for its URL. A
 * lazily created shared instance comes from getInstance(), and its addPath passes the context and
 * URL to a private check-then-download step.
 */
package com.vellerel.landiclassplatform.widgets.video;

import android.content.Context;

import com.vellerel.landiclassplatform.utils.DownloadUtil;

/**
 * 视频下载管理类
 */
public class VideoDownloadManager {
    // 单例
    private static VideoDownloadManager instance = null;

    // 上下文
    private Context context;

    // 构造函数
    private VideoDownloadManager() {
    }

    public static VideoDownloadManager getInstance() {
        if (instance == null) {
            instance = new VideoDownloadManager();
        }
        return instance;
    }

    /**
     * push视频url路径到下载服务
     * 业务逻辑：如果本地已存在下载好的视频，则不下载了，直接使用本地已存在视频
     *
     * @param url
     */
    public void addPath(Context context, String url) {
        downloadVideo(context, url);
    }

    /**
     * 下载视频
     *
     * @param url
     */
    private void downloadVideo(Context context, String url) {
        // A null result from getFileByUrl means no local copy, so only then is DownloadUtil.get
        // called; an existing file skips the download.
        if (DownloadUtil.getFileByUrl(url) == null) {
            DownloadUtil.get(context, url);
        }
    }
}
