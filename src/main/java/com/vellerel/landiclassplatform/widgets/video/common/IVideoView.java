package com.vellerel.landiclassplatform.widgets.video.common;

import android.view.View;

/**
 * 对videoview播放的定义的抽象
 * 方便后期播放视频的定制化的封装与接口的统一
 */
public interface IVideoView {

    //开始 播放
    void start();

    //停止
    void stop();

    //播放
    void setVideoPath(String url);

    //暂停
    void pause();

    //将seek到指定的位置 播放
    void seekTo(long millSecond);

    /**
     * 获取当前播放到的位置
     *
     * @return
     */
    int getCurrentPosition();

    //监听

    /**
     * 设置监听
     *
     * @param listener
     */
    void setOnListener(VideoListener listener);

    /**
     * 获取时长
     */
    long getDuration();

    /**
     * 获取videoview
     *
     * @return
     */
    View getVideoView();

    /**
     * 设置事件的监听
     */
    void setOnTouchListener(View.OnTouchListener listener);

}
