/*
 * Adapts an android.widget.VideoView to IVideoView, logging each control call before forwarding
 * it. setVideoPath sets the URI and registers this object for prepared, error, completion and info
 * events. onPrepared then adds seek and buffering listeners on the underlying MediaPlayer.
 * Prepared, completion and seek-complete events are relayed to the VideoListener given through
 * setOnListener, while errors, info and buffering are only logged.
 */
package com.vellerel.landiclassplatform.widgets.video.common;

import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.VideoView;

import com.vellerel.landiclassplatform.utils.log.LogUtil;

/**
 * 映射成为统一的规范的
 */
public class SystemVideoView extends AbsVideoView implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnBufferingUpdateListener {
    private static final String TAG = "SystemVideoView";
    private VideoView mVideoView;
    //播放的状态监听
    private VideoListener mVideoListener;

    public SystemVideoView(VideoView videoView) {
        super(videoView);

        this.mVideoView = videoView;
    }

    @Override
    public void start() {
        LogUtil.i(TAG, "className:" + TAG
                + " methodName:start");
        mVideoView.start();
    }

    @Override
    public void stop() {
        LogUtil.i(TAG, "className:" + TAG
                + " methodName:stop");
        // stopPlayback stops the video, so a later start needs setVideoPath again.
        mVideoView.stopPlayback();
    }

    @Override
    public void setVideoPath(String url) {
        LogUtil.i(TAG, "className:" + TAG
                + " methodName:setVideoPath" + "\turl:" + url);
        // The listeners are registered after the URI on every call, so no callback reaches the
        // VideoListener before the first setVideoPath.
        mVideoView.setVideoURI(Uri.parse(url));
        mVideoView.setOnPreparedListener(this);
        mVideoView.setOnErrorListener(this);
        mVideoView.setOnCompletionListener(this);
        mVideoView.setOnInfoListener(this);
    }

    @Override
    public void pause() {
        LogUtil.i(TAG, "className:" + TAG
                + " methodName:pause");
        mVideoView.pause();
    }

    @Override
    public void seekTo(long millSecond) {
        LogUtil.i(TAG, "className:" + TAG
                + " methodName:seekTo"
                + "\tmillSecond:" + millSecond);
        // The long is narrowed to int for VideoView; a value above Integer.MAX_VALUE milliseconds
        // wraps to a different number.
        mVideoView.seekTo((int) millSecond);
    }

    @Override
    public int getCurrentPosition() {
        return mVideoView.getCurrentPosition();
    }

    @Override
    public void setOnListener(VideoListener listener) {
        this.mVideoListener = listener;
    }

    @Override
    public long getDuration() {
        // The int duration from VideoView is widened to match the interface.
        return mVideoView.getDuration();
    }


    @Override
    public void onPrepared(MediaPlayer mp) {
        LogUtil.i(TAG, "className:" + TAG
                + " methodName:onPrepared");

        // The seek and buffering listeners can only be set on the MediaPlayer, so they are
        // attached once it is prepared; seeks made earlier give no onSeekComplete through this
        // wrapper.
        if (mp != null) {
            mp.setOnSeekCompleteListener(this);
            mp.setOnBufferingUpdateListener(this);
        }

        // Without a VideoListener set, the event is only logged.
        if (mVideoListener != null) {
            mVideoListener.onPrepared();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        LogUtil.i(TAG, "className:" + TAG
                + " methodName:onError"
                + "\twhat:" + what
                + "\textra:" + extra);

        // Returning false reports the error as unhandled, leaving VideoView's own error handling
        // to run.
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        LogUtil.i(TAG, "className:" + TAG
                + " methodName:onCompletion");

        if (mVideoListener != null) {
            mVideoListener.onComplete();
        }
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        LogUtil.i(TAG, "className:" + TAG
                + " methodName:onInfo"
                + "\twhat:" + what
                + "\textra:" + extra);
        // Info events are logged and reported as unhandled.
        return false;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        LogUtil.i(TAG, "className:" + TAG
                + " methodName:onSeekComplete");

        if (mVideoListener != null) {
            mVideoListener.onSeekComplete();
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        LogUtil.i(TAG, "className:" + TAG
                + " methodName:onBufferingUpdate"
                + "\tpercent:" + percent);
    }
}
