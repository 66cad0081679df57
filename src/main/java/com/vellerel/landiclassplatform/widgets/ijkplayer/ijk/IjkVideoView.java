/*
 * Loads one path at a time into a new IjkMediaPlayer and forwards its events through wrappers to
 * listeners kept in fields, so those listeners can be set before or after the path. openVideo
 * always releases the old player first, and release clears the prepared flag, the queued start and
 * the video size together. The surface callbacks and openVideo both attach the display, so
 * whichever of surface creation and player creation happens second does it. The video size
 * reported by the player and the view's own size both feed fitSurface, which re-lays out the
 * SurfaceView.
 */
package com.vellerel.landiclassplatform.widgets.ijkplayer.ijk;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.vellerel.landiclassplatform.utils.log.LogUtil;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * 视频播放View
 * <p>
 * Plays one path at a time on an ijk player and draws it on a SurfaceView that keeps the video's
 * aspect ratio, centred in this view. Like the platform VideoView, a start() before the player is
 * prepared is remembered and carried out once it is; listeners may be set at any time.
 */
public class IjkVideoView extends FrameLayout {

    private static final String TAG = "IjkVideoView";

    /**
     * Null before a path is set, after an empty path and after stopPlayback; each public control
     * checks it first.
     */
    private IMediaPlayer mMediaPlayer;
    private SurfaceView mSurfaceView;
    /**
     * True between surfaceCreated and surfaceDestroyed; openVideo attaches the display only while
     * it is true.
     */
    private boolean mSurfaceReady;
    private String mPath;
    /**
     * True from onPrepared until release; it gates pause, seekTo, getCurrentPosition and
     * getDuration.
     */
    private boolean mPrepared;
    private boolean mStartWhenPrepared;
    /**
     * Reported in onVideoSizeChanged and reset to 0 in release; while either is 0, fitSurface
     * makes the surface fill the view.
     */
    private int mVideoWidth;
    private int mVideoHeight;

    /**
     * Held here instead of being set on the player, so a listener set at any time is reached by
     * the current player's wrappers.
     */
    private IMediaPlayer.OnPreparedListener mOnPreparedListener;
    private IMediaPlayer.OnCompletionListener mOnCompletionListener;
    private IMediaPlayer.OnErrorListener mOnErrorListener;
    private IMediaPlayer.OnSeekCompleteListener mOnSeekCompleteListener;
    private IMediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;

    public IjkVideoView(Context context) {
        super(context);
        init(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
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
                    // Detaches the display so the player stops drawing into a destroyed surface.
                    mMediaPlayer.setDisplay(null);
                }
            }
        });
        addView(mSurfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    /**
     * 设置播放地址（网络地址或本地路径）并开始准备
     */
    public void setVideoPath(String path) {
        LogUtil.i(TAG, "className:IjkVideoView methodName:setVideoPath\tpath:" + path);
        mPath = path;
        openVideo();
    }

    private void openVideo() {
        // Frees the previous player and clears the flags and video size, so no prepared state,
        // queued start or old size carries over to the new path.
        release();
        if (TextUtils.isEmpty(mPath)) {
            // An empty or null path leaves no player, so start, pause and seekTo do nothing until
            // another path is set.
            return;
        }
        IjkMediaPlayer player = new IjkMediaPlayer();
        mMediaPlayer = player;
        player.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                mPrepared = true;
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(mp);
                }
                // Starts only if mp is still the current player, so a callback from a player
                // replaced by a later setVideoPath cannot consume the queued start.
                if (mStartWhenPrepared && mMediaPlayer == mp) {
                    mStartWhenPrepared = false;
                    mp.start();
                }
            }
        });
        player.setOnVideoSizeChangedListener(new IMediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
                mVideoWidth = width;
                mVideoHeight = height;
                // Re-fits with the view's current size; onSizeChanged handles later changes to the
                // view itself.
                fitSurface(getWidth(), getHeight());
            }
        });
        player.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                if (mOnCompletionListener != null) {
                    mOnCompletionListener.onCompletion(mp);
                }
            }
        });
        player.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                LogUtil.e(TAG, "className:IjkVideoView methodName:onError\twhat:" + what + "\textra:" + extra);
                // A failed player will not be started, so any queued start is dropped.
                mStartWhenPrepared = false;
                // Returns false when no listener is set, otherwise whatever the listener returns.
                return mOnErrorListener != null && mOnErrorListener.onError(mp, what, extra);
            }
        });
        player.setOnSeekCompleteListener(new IMediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(IMediaPlayer mp) {
                if (mOnSeekCompleteListener != null) {
                    mOnSeekCompleteListener.onSeekComplete(mp);
                }
            }
        });
        player.setOnBufferingUpdateListener(new IMediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(IMediaPlayer mp, int percent) {
                if (mOnBufferingUpdateListener != null) {
                    mOnBufferingUpdateListener.onBufferingUpdate(mp, percent);
                }
            }
        });
        try {
            player.setDataSource(mPath);
            if (mSurfaceReady) {
                // Only when the surface already exists; otherwise surfaceCreated attaches the
                // display.
                player.setDisplay(mSurfaceView.getHolder());
            }
            player.setScreenOnWhilePlaying(true);
            player.prepareAsync();
        } catch (Exception e) {
            LogUtil.e(TAG, "className:IjkVideoView methodName:openVideo\t" + LogUtil.getStackTraceString(e));
            mStartWhenPrepared = false;
            if (mOnErrorListener != null) {
                // Reported as what 1, extra 0; the failed player stays current and never sets
                // mPrepared.
                mOnErrorListener.onError(player, 1, 0);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitSurface(w, h);
    }

    /**
     * Gives the surface the largest size with the video's aspect ratio that fits in w x h.
     */
    private void fitSurface(int w, int h) {
        // Skips the fit until the view has been measured and has a size.
        if (w <= 0 || h <= 0) {
            return;
        }
        int surfaceWidth = LayoutParams.MATCH_PARENT;
        int surfaceHeight = LayoutParams.MATCH_PARENT;
        if (mVideoWidth > 0 && mVideoHeight > 0) {
            // Compares the two aspect ratios by cross-multiplying in long, avoiding division and
            // int overflow. Example: a 1920x1080 video in a 1000x1000 view gives 1920000 >
            // 1080000, so the video is wider: width 1000, height 1000*1080/1920 = 562.
            if ((long) mVideoWidth * h > (long) w * mVideoHeight) {
                surfaceWidth = w;
                surfaceHeight = (int) ((long) w * mVideoHeight / mVideoWidth);
            } else {
                // The video is as tall or taller than the view in proportion, e.g. 1080x1920 in
                // 1000x1000 gives height 1000 and width 1000*1080/1920 = 562.
                surfaceHeight = h;
                surfaceWidth = (int) ((long) h * mVideoWidth / mVideoHeight);
            }
        }
        LayoutParams params = (LayoutParams) mSurfaceView.getLayoutParams();
        // The params change only when the size differs, so repeated calls with the same size do
        // not request another layout.
        if (params.width != surfaceWidth || params.height != surfaceHeight) {
            params.width = surfaceWidth;
            params.height = surfaceHeight;
            params.gravity = Gravity.CENTER;
            mSurfaceView.setLayoutParams(params);
        }
    }

    public void start() {
        if (mMediaPlayer == null) {
            return;
        }
        // Example: setVideoPath then start at once queues the start, and onPrepared carries it
        // out.
        if (!mPrepared) {
            mStartWhenPrepared = true;
            return;
        }
        try {
            mMediaPlayer.start();
        } catch (IllegalStateException e) {
            LogUtil.e(TAG, "className:IjkVideoView methodName:start\t" + LogUtil.getStackTraceString(e));
        }
    }

    public void pause() {
        // Clearing first also cancels a queued start while the player is not yet prepared.
        mStartWhenPrepared = false;
        if (mMediaPlayer == null || !mPrepared) {
            return;
        }
        try {
            mMediaPlayer.pause();
        } catch (IllegalStateException e) {
            LogUtil.e(TAG, "className:IjkVideoView methodName:pause\t" + LogUtil.getStackTraceString(e));
        }
    }

    /**
     * @param msec 毫秒
     */
    public void seekTo(int msec) {
        if (mMediaPlayer == null || !mPrepared) {
            return;
        }
        try {
            mMediaPlayer.seekTo(msec);
        } catch (IllegalStateException e) {
            LogUtil.e(TAG, "className:IjkVideoView methodName:seekTo\t" + LogUtil.getStackTraceString(e));
        }
    }

    /**
     * 当前播放位置（毫秒），没有准备好时为0
     */
    public int getCurrentPosition() {
        if (mMediaPlayer == null || !mPrepared) {
            return 0;
        }
        return (int) mMediaPlayer.getCurrentPosition();
    }

    /**
     * 视频时长（毫秒），没有准备好时为0
     */
    public int getDuration() {
        if (mMediaPlayer == null || !mPrepared) {
            return 0;
        }
        return (int) mMediaPlayer.getDuration();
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
                LogUtil.e(TAG, "className:IjkVideoView methodName:stopPlayback\t" + LogUtil.getStackTraceString(e));
            }
        }
        release();
    }

    private void release() {
        mPrepared = false;
        mStartWhenPrepared = false;
        mVideoWidth = 0;
        mVideoHeight = 0;
        if (mMediaPlayer != null) {
            // The display is detached before release so the freed player no longer holds the
            // surface.
            mMediaPlayer.setDisplay(null);
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * Only stored; the wrapper set up in openVideo reads the field when the event fires, so the
     * listener can change while a video is playing.
     */
    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
        mOnPreparedListener = l;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
        mOnCompletionListener = l;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
        mOnErrorListener = l;
    }

    public void setOnSeekCompleteListener(IMediaPlayer.OnSeekCompleteListener l) {
        mOnSeekCompleteListener = l;
    }

    public void setOnBufferUpdateListener(IMediaPlayer.OnBufferingUpdateListener l) {
        mOnBufferingUpdateListener = l;
    }
}
