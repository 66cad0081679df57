/*
 * Plays a video from a URL on this SurfaceView with one MediaPlayer, created lazily once the
 * surface exists. play() maps the URL through VideoPlayUtil.getRealUrl and passes it to openVideo,
 * which retries every 100 ms until the surface callbacks have stored the holder, then prepares the
 * player asynchronously. The prepared callback records the duration and forwards it to the
 * registered listener. Buffering events pause and resume playback, and the first rendered frame
 * clears the background. When the surface is destroyed, the player is released and the URI and
 * holder are forgotten, so start() has nothing to reopen until play() supplies a URL again.
 */
package com.vellerel.landiclassplatform.widgets.video;

import android.content.Context;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.vellerel.landiclassplatform.utils.VideoPlayUtil;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

import java.io.IOException;

/**
 * 视频播放View
 */
public class VideoPlayView extends SurfaceView implements SurfaceHolder.Callback {

    // 视频播放地址
    private Uri uri;
    // 播放器
    private MediaPlayer mediaPlayer;
    // surfaceHolder
    private SurfaceHolder surfaceHolder;
    // 当前播放进度
    private int currentPosition;
    // 总时长
    private int duration;
    // 准备监听
    private onPreparedListener preparedListener;

    /**
     * Registering this view as the holder callback lets the surface lifecycle set surfaceHolder
     * and trigger release(); the pixel format is requested before the surface is created.
     */
    public VideoPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().setFormat(PixelFormat.RGBA_8888);
        getHolder().addCallback(this);
        setFocusable(true);
        setFocusableInTouchMode(true);
        this.requestFocus();
    }

    /**
     * MediaPlayer初始化
     */
    private void init() {
        LogUtil.d("TAG_VELLEREL", "[视频播放]media 初始化");
        // The first call builds the player and wires its listeners once; a later openVideo on an
        // existing player only resets it so setDataSource can be called again.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            // The display is bound only at creation, using the holder that openVideo has already
            // checked to be non-null.
            mediaPlayer.setDisplay(surfaceHolder);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    // getDuration is in milliseconds and is stored before the listener is told.
                    duration = mediaPlayer.getDuration();
                    if (preparedListener != null) {
                        preparedListener.onPrepared(duration);
                    }
                }
            });

            mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mediaPlayer, int i, int i1) {
                    // Buffering start and end pause and restart playback. The method returns false
                    // for every event, reporting it as unhandled.
                    switch (i) {
                        //开始缓冲数据
                        case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                            LogUtil.d("TAG_VELLEREL", "[视频播放]数据开始缓冲开始");
                            pause();
                            break;
                        //缓冲数据结束
                        case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                            LogUtil.d("TAG_VELLEREL", "[视频播放]数据缓冲结束，开始播放");
                            start();
                            break;
                        //正在显示第一帧
                        case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                            LogUtil.d("TAG_VELLEREL", " [视频播放]渲染开始 rendering ");
                            //隐藏封面
                            setBackground(null);
                            break;
                        //视频和音频的数据不正确
                        case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                            LogUtil.d("TAG_VELLEREL", "[视频播放]音频和视频数据不正确");
                            break;
                    }
                    return false;
                }
            });
        } else {
            LogUtil.d("TAG_VELLEREL", "[视频播放]释放MediaPlayer");
            mediaPlayer.reset();
        }
    }

    /**
     * 打开并播放视频
     */
    public void start() {
        // Only an existing player that is not playing is started; with no player but a remembered
        // URI, the video is reopened, which only prepares it. An IllegalStateException, such as
        // from starting before preparation finishes, is logged rather than thrown.
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            LogUtil.d("TAG_VELLEREL", "[视频播放]视频还没有播放过，准备开始播放");
            try {
                mediaPlayer.start();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                LogUtil.e("TAG_VELLEREL", "[视频播放] start func:" + LogUtil.getStackTraceString(e));
            }
        } else if (mediaPlayer == null && uri != null) {
            openVideo(uri);
        }
    }

    /**
     * 暂停播放
     */
    public void pause() {
        LogUtil.d("TAG_VELLEREL", "[视频播放]暂停播放");
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    /**
     * 是否处于暂停播放状态
     */
    public boolean isPause() {
        // With no player, the view counts as paused.
        if (mediaPlayer != null) {
            return !mediaPlayer.isPlaying();
        }
        return true;
    }

    /**
     * 播放视频指定时长
     */
    public void seekTo(int millSecond) {
        if (mediaPlayer != null) {
            // Negative positions are clamped, so seekTo(-500) seeks to 0; without a player the
            // call is ignored.
            if (millSecond < 0) {
                millSecond = 0;
            }
            mediaPlayer.seekTo(millSecond);
        }
    }

    /**
     * 释放资源
     */
    private void release() {
        LogUtil.d("TAG_VELLEREL", "释放资源");
        // Clearing uri and surfaceHolder means start() cannot reopen anything, and a later
        // openVideo waits for a new surface.
        uri = null;
        surfaceHolder = null;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * 播放视频
     *
     * @param uri 地址
     */
    private void openVideo(Uri uri) {
        // A null uri with a ready surface returns at once. A missing holder or context schedules
        // the same call again after 100 ms, repeating until surfaceCreated has stored the holder.
        if (uri == null || surfaceHolder == null || getContext() == null) {
            if (surfaceHolder == null || getContext() == null) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.d("TAG_VELLEREL", "[视频播放]还未初始化完成");
                        openVideo(uri);
                    }
                }, 100);
            }
            return;
        }
        // The uri is stored only once the surface is ready, so start() can reopen it later if the
        // player is gone.
        this.uri = uri;
        try {
            init();
            LogUtil.d("TAG_VELLEREL", "[视频播放]设置数据源，并且开始播放");
            mediaPlayer.setDataSource(getContext(), this.uri);
            // prepareAsync returns at once; the duration and listener call arrive through the
            // onPrepared callback set in init().
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            LogUtil.e("TAG_VELLEREL", "[视频播放]Media播放失败:" + LogUtil.getStackTraceString(e));
        }
    }

    /**
     * 开始播放
     *
     * @param url
     */
    public void play(String url) {
        // Null or empty URLs are logged and ignored, so nothing is opened.
        if (TextUtils.isEmpty(url)) {
            LogUtil.e("TAG_VELLEREL", "[视频播放]视频播放地址为空");
            return;
        }
        openVideo(Uri.parse(VideoPlayUtil.getRealUrl(url)));
    }

    /**
     * 保存播放位置
     */
    public void restoreCurrentPosition() {
        // Copies the player's current position into currentPosition; nothing else assigns that
        // field.
        if (mediaPlayer != null) {
            currentPosition = mediaPlayer.getCurrentPosition();
        }
    }

    /**
     * 返回当前播放进度
     */
    public int getCurrentPosition() {
        // Reads the live position from the player, or 0 when no player exists yet.
        if (mediaPlayer != null) {
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // Storing the holder here is what lets a pending openVideo retry go ahead.
        this.surfaceHolder = surfaceHolder;
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
        this.surfaceHolder = surfaceHolder;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Tears down the player as soon as the surface goes away, since its display is gone.
        release();
    }

    // 设置准备监听
    public void setonPreparedListener(onPreparedListener preparedListener) {
        this.preparedListener = preparedListener;
    }

    /**
     * Receives the video duration in milliseconds once preparation finishes.
     */
    public interface onPreparedListener {
        void onPrepared(int duration);
    }
}
