/*
 * Wraps an IjkMediaPlayer in a view so callers can load a path, then start, pause, seek and stop,
 * while the SurfaceView's lifecycle and the player's preparation each run on their own timing. Two
 * flags tie these together: mSurfaceReady lets load and the surface callbacks attach the display
 * in whichever order they happen, and mPrepared gates each call that needs a prepared player.
 * Every load, and stopPlayback, goes through release first, so at most one player is held and both
 * flags start clear for it.
 */
package com.vellerel.landiclassplatform.widgets.ijkplayer;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.vellerel.landiclassplatform.utils.log.LogUtil;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * 基于ijkplayer的视频播放控件
 * <p>
 * A FrameLayout holding the SurfaceView the video is drawn on. setVideoURI creates a fresh player
 * for the path and prepares it; events go to the {@link VideoPlayerListener} set with
 * setListener, which may be set before or after the path. A start before the player is prepared
 * is carried out once it is.
 */
public class VideoPlayerIJK extends FrameLayout {

    private static final String TAG = "VideoPlayerIJK";

    /**
     * 视频地址（由使用者设置，IJKManager 据此判断是否有视频）
     */
    public String videoPath;

    /**
     * The current player; null before the first path, after an empty path and after stopPlayback,
     * and each public control checks for that before touching it.
     */
    private IMediaPlayer mMediaPlayer;
    private VideoPlayerListener mListener;
    private SurfaceView mSurfaceView;
    /**
     * True between surfaceCreated and surfaceDestroyed; a player built while it is false gets its
     * display from surfaceCreated instead of from load.
     */
    private boolean mSurfaceReady;

    /**
     * 正在播放的地址
     */
    private String mPath;
    /**
     * True from onPrepared until the next release; pause, seekTo and getCurrentPosition do
     * nothing, or return 0, while it is false.
     */
    private boolean mPrepared;
    /**
     * Set by a start that arrives before preparation; cleared by pause, by release, and once
     * onPrepared acts on it.
     */
    private boolean mStartWhenPrepared;

    public VideoPlayerIJK(Context context) {
        super(context);
        init(context);
    }

    public VideoPlayerIJK(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VideoPlayerIJK(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setFocusable(true);
        mSurfaceView = new SurfaceView(context);
        mSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                mSurfaceReady = true;
                if (mMediaPlayer != null) {
                    // The surface came after the player, so the display is attached here.
                    mMediaPlayer.setDisplay(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                mSurfaceReady = false;
                if (mMediaPlayer != null) {
                    // Detaches the display so the player does not keep drawing into a surface that
                    // no longer exists.
                    mMediaPlayer.setDisplay(null);
                }
            }
        });
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        addView(mSurfaceView, layoutParams);
    }

    /**
     * 设置视频地址（网络地址或本地文件路径）并开始准备
     */
    public void setVideoURI(String path) {
        LogUtil.i(TAG, "setVideoURI\tpath:" + path);
        mPath = path;
        load();
    }

    private void load() {
        // Frees any earlier player and clears both flags, so a prepared state or a queued start
        // never carries over to the new path.
        release();
        if (TextUtils.isEmpty(mPath)) {
            LogUtil.e(TAG, "video path is empty");
            return;
        }
        IjkMediaPlayer player = new IjkMediaPlayer();
        mMediaPlayer = player;
        // Prepared is handled here rather than through attachListener, so the flag is set and a
        // queued start honoured whatever listener is in place, including none.
        player.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                mPrepared = true;
                if (mListener != null) {
                    mListener.onPrepared(mp);
                }
                if (mStartWhenPrepared) {
                    mStartWhenPrepared = false;
                    mp.start();
                }
            }
        });
        // Wires the current mListener, which may still be null; setListener wires it again if it
        // arrives later.
        attachListener();
        try {
            player.setDataSource(mPath);
            // Only when the surface already exists; otherwise surfaceCreated attaches it.
            if (mSurfaceReady) {
                player.setDisplay(mSurfaceView.getHolder());
            }
            player.setScreenOnWhilePlaying(true);
            player.prepareAsync();
        } catch (Exception e) {
            LogUtil.e(TAG, "load\t" + LogUtil.getStackTraceString(e));
            if (mListener != null) {
                // Failures while setting the source or preparing are reported as what 1, extra 0;
                // this player stays current but never becomes prepared, so start only queues.
                mListener.onError(player, 1, 0);
            }
        }
    }

    /**
     * Passes the player's events (other than prepared, handled above) to the listener.
     */
    private void attachListener() {
        if (mMediaPlayer == null) {
            return;
        }
        // Each call replaces the player's listener of that kind, so a later setListener with null
        // removes them all.
        mMediaPlayer.setOnBufferingUpdateListener(mListener);
        mMediaPlayer.setOnCompletionListener(mListener);
        mMediaPlayer.setOnInfoListener(mListener);
        mMediaPlayer.setOnVideoSizeChangedListener(mListener);
        mMediaPlayer.setOnErrorListener(mListener);
        mMediaPlayer.setOnSeekCompleteListener(mListener);
        mMediaPlayer.setOnTimedTextListener(mListener);
    }

    public void setListener(VideoPlayerListener listener) {
        mListener = listener;
        attachListener();
    }

    public void start() {
        if (mMediaPlayer == null) {
            return;
        }
        // Example: setVideoURI followed at once by start; prepareAsync has not finished, so the
        // start is queued here and onPrepared starts the player.
        if (!mPrepared) {
            mStartWhenPrepared = true;
            return;
        }
        try {
            mMediaPlayer.start();
        } catch (IllegalStateException e) {
            LogUtil.e(TAG, "start\t" + LogUtil.getStackTraceString(e));
        }
    }

    public void pause() {
        // Cleared first, so a pause that comes before preparation also cancels a queued start.
        mStartWhenPrepared = false;
        if (mMediaPlayer == null || !mPrepared) {
            return;
        }
        try {
            mMediaPlayer.pause();
        } catch (IllegalStateException e) {
            LogUtil.e(TAG, "pause\t" + LogUtil.getStackTraceString(e));
        }
    }

    /**
     * @param msec 毫秒
     */
    public void seekTo(long msec) {
        if (mMediaPlayer == null || !mPrepared) {
            return;
        }
        try {
            mMediaPlayer.seekTo(msec);
        } catch (IllegalStateException e) {
            LogUtil.e(TAG, "seekTo\t" + LogUtil.getStackTraceString(e));
        }
    }

    /**
     * 当前播放位置（毫秒），没有准备好时为0
     */
    public long getCurrentPosition() {
        if (mMediaPlayer == null || !mPrepared) {
            return 0;
        }
        return mMediaPlayer.getCurrentPosition();
    }

    /**
     * 停止播放并释放播放器
     */
    public void stopPlayback() {
        if (mMediaPlayer != null) {
            try {
                // stop can throw in a player state that does not allow it; the error is logged and
                // release still runs.
                mMediaPlayer.stop();
            } catch (IllegalStateException e) {
                LogUtil.e(TAG, "stopPlayback\t" + LogUtil.getStackTraceString(e));
            }
        }
        release();
    }

    private void release() {
        mPrepared = false;
        mStartWhenPrepared = false;
        if (mMediaPlayer != null) {
            // The display is detached before release so the freed player no longer holds the
            // surface.
            mMediaPlayer.setDisplay(null);
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }
}
