/*
 * Adapts an IjkVideoView to IVideoView, logging each control call before forwarding it. All player
 * listeners are registered once in the constructor, so callbacks are wired before any path is set.
 * Prepared, completion and seek-complete events are relayed to the VideoListener given through
 * setOnListener, when one is present. Errors and buffering updates are only logged.
 */
package com.vellerel.landiclassplatform.widgets.video.common;

import com.vellerel.landiclassplatform.utils.log.LogUtil;
import com.vellerel.landiclassplatform.widgets.ijkplayer.ijk.IjkVideoView;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 第三方的映射的视图 的包装
 */
public class ThirdIJkVideoView extends AbsVideoView implements IMediaPlayer.OnPreparedListener,
        IMediaPlayer.OnErrorListener, IMediaPlayer.OnSeekCompleteListener
        , IMediaPlayer.OnCompletionListener
        , IMediaPlayer.OnBufferingUpdateListener {

    private static final String TAG = "ThirdIJkVideoView";
    private IjkVideoView mIjkVideoView;

    //播放的状态监听
    private VideoListener mVideoListener;

    public ThirdIJkVideoView(IjkVideoView ijkVideoView) {
        super(ijkVideoView);

        // Listeners are attached once for the lifetime of the wrapper, because it is built only
        // once by its host.
        this.mIjkVideoView = ijkVideoView;

        //监听事件
        mIjkVideoView.setOnPreparedListener(this);
        mIjkVideoView.setOnSeekCompleteListener(this);
        mIjkVideoView.setOnErrorListener(this);
        mIjkVideoView.setOnCompletionListener(this);
        mIjkVideoView.setOnBufferUpdateListener(this);
    }

    @Override
    public void start() {
        LogUtil.i(TAG, "className:" + TAG
                + " methodName:start");
        mIjkVideoView.start();
    }

    @Override
    public void stop() {
        LogUtil.i(TAG, "className:" + TAG
                + " methodName:stop");
        // stopPlayback ends playback, so the host calls this when switching to the other player.
        mIjkVideoView.stopPlayback();
    }

    @Override
    public void setVideoPath(String url) {
        LogUtil.i(TAG, "className:" + TAG
                + " methodName:setVideoPath" + "\turl:" + url);
        // The path string goes straight to IjkVideoView without being parsed into a Uri.
        mIjkVideoView.setVideoPath(url);
    }

    @Override
    public void pause() {
        LogUtil.i(TAG, "className:" + TAG
                + " methodName:pause");
        mIjkVideoView.pause();
    }

    @Override
    public void seekTo(long millSecond) {
        LogUtil.i(TAG, "className:" + TAG
                + " methodName:seekTo"
                + "\tmillSecond:" + millSecond);
        // The long is narrowed to int, so values above Integer.MAX_VALUE milliseconds wrap.
        mIjkVideoView.seekTo((int) millSecond);
    }

    @Override
    public int getCurrentPosition() {
        // This logs on every call, including frequent progress polling.
        LogUtil.i(TAG, "className:" + TAG
                + " methodName:getCurrentPosition");
        return mIjkVideoView.getCurrentPosition();
    }

    @Override
    public void setOnListener(VideoListener listener) {
        this.mVideoListener = listener;
    }

    @Override
    public long getDuration() {
        return mIjkVideoView.getDuration();
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer mp, int progress) {
        LogUtil.i(TAG, "className:" + TAG
                + " methodName:onBufferingUpdate"
                + "\tprogress:" + progress);
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        LogUtil.i(TAG, "className:" + TAG
                + " methodName:onCompletion");
        if (mVideoListener != null) {
            mVideoListener.onComplete();
        }

    }

    @Override
    public boolean onError(IMediaPlayer mp, int i, int i1) {
        LogUtil.e(TAG, "className:" + TAG
                + " methodName:onError"
                + "\ti:" + i
                + "\ti1:" + i1);

        // The error is logged at error level and returned as unhandled.
        return false;
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        LogUtil.i(TAG, "className:" + TAG
                + " methodName:onPrepared");

        // Nothing is relayed until setOnListener has supplied a listener.
        if (mVideoListener != null) {
            mVideoListener.onPrepared();
        }
    }

    @Override
    public void onSeekComplete(IMediaPlayer mp) {
        LogUtil.i(TAG, "className:" + TAG
                + " methodName:onSeekComplete");
        if (mVideoListener != null) {
            mVideoListener.onSeekComplete();
        }
    }
}
