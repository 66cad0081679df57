/*
 * Lazily created singleton that drives playback by starting VoicePlayService with an integer
 * command code. Play passes 1, both pause overloads pass -1, stop passes 0 and release passes
 * -100. The application context is captured the first time the instance is built, so MyApplication
 * must already be initialised before getInstance is called. Status is read back from static
 * VoicePlayService queries rather than kept here.
 */
package com.vellerel.landiclassplatform.tool.music;

import android.content.ContentResolver;
import android.content.Context;

import com.vellerel.landiclassplatform.base.MyApplication;
import com.vellerel.landiclassplatform.service.VoicePlayService;

/**
 * 声音播放工具类
 */
public class VoicePlayerUtil {

    private static final String TAG = "VoicePlayerUtil";

    public static int ERROR_SOURCE = -1;//音频错误
    public static int ERROR_SOURCE_EMPTY = -2;//音频错误,音源为空
    public static int ERROR_OTHER = -3;//未知错误
    public static int ERROR_PLAYER_NULL = -4;//播放器对象为空

    /**
     * Status values: COMPLETE 0, INTERRUPT 1, STOP 1 << 1 = 2, and PAUSE 2 | 1 = 3.
     */
    public static int COMPLETE = 0;//完整播放完成
    public static int INTERRUPT = 1;//中断
    public static int STOP = 1 << 1;//停止
    public static int PAUSE = 1 << 1 | 1 << 0;//暂停 3

    private static VoicePlayerUtil instance;
    private Context mContext;

    public static VoicePlayerUtil getInstance() {
        if (instance == null) {
            instance = new VoicePlayerUtil();
            instance.mContext = MyApplication.getInstance().getApplicationContext();
        }
        return instance;
    }

    private VoicePlayerUtil() {

    }

    /**
     * Service 状态
     * 0:空闲
     * 1:正在准备
     * 2:正在播放
     * -1:未启动
     */
    public int getPlayerStatus() {
        // The checks run in order, so a service that is preparing reports 1 even while it also
        // counts as running. -1 means none of the three checks passed.
        if (VoicePlayService.isPreparing()) {
            return 1;
        } else if (VoicePlayService.isPlaying()) {
            return 2;
        } else if (VoicePlayService.isRunning()) {
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * 播放声音
     *
     * @param path    路径
     * @param handler 回调
     */
    public void play(String path, VoicePlayerHandler handler) {
        // Path-based playback does not loop.
        play(path, handler, false);
    }

    /**
     * 播放声音
     *
     * @param path    路径
     * @param handler 回调
     * @param loop    循环播放
     */
    private void play(String path, VoicePlayerHandler handler, boolean loop) {
        VoicePlayService.startService(mContext, path, 1, handler,loop);
    }

    /**
     * 播放声音
     * @param resId R资源 id
     * @param handler 回调
     */
    public void play(int resId, VoicePlayerHandler handler) {
        String  uri = ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +
                MyApplication.getInstance().getPackageName() + "/" + resId;

        play(uri, handler, true);
    }

    /**
     * 暂停播放
     *
     * @param path    路径
     * @param handler 回调
     */
    public void pause(String path, VoicePlayerHandler handler) {
        VoicePlayService.startService(mContext, path, -1, handler);
    }

    /**
     * 停止播放
     */
    public void stop() {
        // Stop, release and the no-argument pause send no path or handler, only the command code.
        VoicePlayService.startService(mContext, null, 0, null);
    }

    /**
     * 释放资源
     */
    public void release() {
        VoicePlayService.startService(mContext, null, -100, null);
    }

    /**
     * 暂停播放
     */
    public void pause() {
        VoicePlayService.startService(mContext, null, -1, null);
    }
}
