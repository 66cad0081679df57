/*
 * Plays one video full screen with IjkVideoView, using the URL and cover image passed in the
 * intent, and a custom controller made of a percent seek bar, a time label and two play buttons.
 * Playback starts on its own once the video view has been laid out. The first videoStart sets the
 * path, and onPrepared then starts the video and records its duration; later calls just resume.
 * While playing, a main-looper handler ticks every second to refresh the time and progress, and it
 * hides the controller after five ticks without a touch. Leaving by back returns RESULT_CODE with
 * the position received in the intent.
 */
package com.vellerel.landiclassplatform.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.base.BaseActivity;
import com.vellerel.landiclassplatform.base.MyApplication;
import com.vellerel.landiclassplatform.utils.GlideUtil;
import com.vellerel.landiclassplatform.utils.TimeUtil;
import com.vellerel.landiclassplatform.utils.log.LogUtil;
import com.vellerel.landiclassplatform.widgets.ijkplayer.ijk.IjkVideoView;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 视频预览
 */
public class PreviewVideoActivity extends BaseActivity implements View.OnTouchListener, IMediaPlayer.OnPreparedListener,
        IMediaPlayer.OnSeekCompleteListener, IMediaPlayer.OnErrorListener, IMediaPlayer.OnCompletionListener,
        IMediaPlayer.OnBufferingUpdateListener, SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    /**
     * Used both to read the position from the incoming intent and to return it in the result.
     */
    public final static String INTENT_VIDEO_POSITION = "INTENT_VIDEO_POSITION";
    public static final int RESULT_CODE = 1;
    private static final String TAG = "PreviewVideoActivity";
    private ImageView ivBack;
    private LinearLayout llVideoController;
    private FrameLayout flVideo;
    private IjkVideoView ijkVideoView;
    private ImageView ivCover;
    private ImageView ivPlayCenter;
    private ImageView ivPlaySmall;
    private ImageView ivLoading;
    private TextView tvTime;

    private SeekBar seekBar;
    /**
     * 是否在播放中
     */
    private boolean isPlaying;
    /**
     * 视频流是否准备完成
     * 加载视频流需要时间，视频流播放先拉去视频流，完成后 onPrepared()
     */
    private boolean isPrepare;
    /**
     * False until videoStart has set the video path; once true, videoStart resumes the loaded
     * stream instead of loading it again.
     */
    private boolean isFirstPlay;
    private ImageView ivEnlargeController;
    public static final String INTENT_VIDE_URL = "INTENT_VIDE_URL";
    public static final String INTENT_COVER_URL = "INTENT_COVER_URL";
    /**
     * 视频总时长
     */
    private int totalTime;
    /**
     * 视频总时长格式化
     * 例如：05:00
     */
    private String videoTotalTime;
    /**
     * 控制器隐藏
     */
    private int controllerCount;
    /**
     * 进出页面
     */
    private boolean isEnlarge;
    private int widthPixels;
    private String videoUrl;
    private String coverUrl;
    /**
     * 位置，返回为本页传递的位置
     */
    private int videoPosition;

    /**
     * Each message reposts message 0 one second later, so one chain keeps ticking until
     * stopCountDownTimer removes it. Touching the video resets controllerCount, so the controller
     * hides about five seconds after the last touch.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            //控制器隐藏数记录
            controllerCount++;
            if (controllerCount >= 5) {
                setVideoControllerUIVisible(false);
            }
            handler.sendEmptyMessageDelayed(0, 1000);
            setCurrentTime();
        }
    };
    private void setCurrentTime() {
        try {
            int currentPosition = ijkVideoView.getCurrentPosition();
            int time = currentPosition / 1000;
            // Progress is a percentage: at 30500 ms with totalTime 120, time is 30 and progress
            // 30*100/120 = 25. If totalTime is still 0 the division throws, and the catch logs it
            // without changing the bar.
            int width = time * 100 / totalTime;
            String s = TimeUtil.secToTime(time);
            seekBar.setProgress(width);
            tvTime.setText(String.format("%s/%s", s, videoTotalTime));
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "className:MicroClassActivity methodName:setCurrentTime" + "\t" + LogUtil.getStackTraceString(e));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fullScreen();
        setContentView(R.layout.activity_preview_video);
        getIntentData();
        initView();
        resetLayout();
    }

    private void getIntentData() {
        Intent intent = getIntent();
        videoUrl = intent.getStringExtra(INTENT_VIDE_URL);
        coverUrl = intent.getStringExtra(INTENT_COVER_URL);
        // Defaults to -1 when absent; it is never changed here and is only echoed back in
        // onBackPressed.
        videoPosition = intent.getIntExtra(INTENT_VIDEO_POSITION, -1);
    }

    private void resetLayout() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        widthPixels = dm.widthPixels;
        FrameLayout.LayoutParams playCenterLayoutParams = (FrameLayout.LayoutParams) ivPlayCenter.getLayoutParams();
        // The big play button becomes a square sized as a fixed fraction of the screen width, for
        // example 1080 px gives (int)104.89 = 104 px.
        playCenterLayoutParams.width = (int) (widthPixels * 0.09712230215827339);
        playCenterLayoutParams.height = (int) (widthPixels * 0.09712230215827339);
        ivPlayCenter.setLayoutParams(playCenterLayoutParams);

        // Loaded without disk caching and center-cropped into the resized square.
        Glide.with(PreviewVideoActivity.this)
                .load(R.drawable.ic_micro_class_play_big)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .centerCrop()
                .into(ivPlayCenter);
    }

    private void initView() {
        ivBack = findViewById(R.id.iv_back);
        Glide.with(this).load(MyApplication.getInstance().isPad() ? R.drawable.selector_preview_back : R.drawable.ic_arrow_white_left).into(ivBack);
        llVideoController = findViewById(R.id.ll_video_controller);
        flVideo = findViewById(R.id.fl_video);
        ijkVideoView = findViewById(R.id.ijk_video_view);
        ivCover = findViewById(R.id.iv_cover);
        Glide.with(this).load(coverUrl).placeholder(R.drawable.icon_preview_pad_video_cover_placeholder).error(R.drawable.icon_preview_pad_video_cover_placeholder).into(ivCover);
        ivPlayCenter = findViewById(R.id.iv_play_center);
        ivPlaySmall = findViewById(R.id.iv_play_small);
        ivLoading = findViewById(R.id.iv_loading);
        // The loading animation runs from here until onPrepared hides the view.
        ivLoading.setImageResource(R.drawable.ani_loading);
        AnimationDrawable ad = (AnimationDrawable) ivLoading.getDrawable();
        ad.start();
        ivEnlargeController = findViewById(R.id.iv_enlarge_controller);
        ivEnlargeController.setOnClickListener(this);
        ivEnlargeController.setImageLevel(1);
        seekBar = findViewById(R.id.seek_bar);
        tvTime = findViewById(R.id.tv_time);
        // All play buttons, the back button and the enlarge control share onClick, which switches
        // on the view id.
        ivPlaySmall.setOnClickListener(this);
        ivPlayCenter.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);
        ijkVideoView.setOnPreparedListener(this);
        ijkVideoView.setOnSeekCompleteListener(this);
        ijkVideoView.setOnErrorListener(this);
        ijkVideoView.setOnCompletionListener(this);
        ijkVideoView.setOnBufferUpdateListener(this);
        // Returns false so the touch still reaches the video view after the controller is shown
        // and the hide counter reset.
        ijkVideoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v == ijkVideoView) {
                    controllerCount = 0;
                    setVideoControllerUIVisible(true);
                }
                return false;
            }
        });

        // Posting defers the first videoStart until the view is attached and laid out.
        ijkVideoView.post(new Runnable() {
            @Override
            public void run() {
                videoStart();
            }
        });
    }
    /**
     * 视频控制器隐藏显示
     *
     * @param show
     */
    private void setVideoControllerUIVisible(boolean show) {
        llVideoController.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPrepared(IMediaPlayer iMediaPlayer) {
        ijkVideoView.start();
        isPlaying = true;
        // Duration arrives in milliseconds and is stored in whole seconds, e.g. 125400 becomes
        // 125.
        totalTime = (int) (iMediaPlayer.getDuration() / 1000);//总时长,单位:秒
        ivPlaySmall.setImageLevel(1);
        // Removing pending ticks before sending a new one keeps a single tick chain running, so a
        // repeated prepare cannot double the update rate.
        stopCountDownTimer();
        startCountDownTimer();
        videoTotalTime = TimeUtil.secToTime(totalTime);
        tvTime.setText(String.format("00:00/%s", videoTotalTime));
        ivLoading.setVisibility(View.GONE);
    }
    /**
     * 开始倒计时 sendEmptyMessage
     * 结束播放计时removeCallbacksAndMessages
     */
    private void startCountDownTimer() {
        handler.sendEmptyMessage(0);
    }
    @Override
    public void onSeekComplete(IMediaPlayer iMediaPlayer) {
        LogUtil.i(TAG, "className:" + this.getClass().getSimpleName() + " methodName:onSeekComplete" + "\t");
        ijkVideoView.start();
        isPlaying = true;
        ivPlayCenter.setVisibility(View.GONE);
        ivPlaySmall.setImageLevel(1);
        // Seeking stops the ticks in onStartTrackingTouch; they resume here once the player has
        // moved.
        startCountDownTimer();

    }

    @Override
    public boolean onError(IMediaPlayer iMediaPlayer, int i, int i1) {
        LogUtil.e(TAG, "className:" + this.getClass().getSimpleName() + " methodName:onError" + "\t" + "i:" + i + "\t" + "i1:" + i1);
        // Only logs the two error codes.
        return false;
    }

    @Override
    public void onCompletion(IMediaPlayer iMediaPlayer) {
        LogUtil.i(TAG, "className:MicroClassActivity methodName:onCompletion" + "\t");
        isPlaying = false;
        onPlayFinish();
    }

    /**
     * 播放完毕
     * 需要归零
     */
    private void onPlayFinish() {
        // The bar is pinned to 100 and the ticks stop, so it stays full until play is pressed
        // again.
        if (seekBar != null) {
            seekBar.setProgress(100);
        }
        ivPlaySmall.setImageLevel(0);
        //大播放键是可见显示的
        ivPlayCenter.setVisibility(View.VISIBLE);
        stopCountDownTimer();
    }
    /**
     * 结束倒计时
     */
    private void stopCountDownTimer() {
        handler.removeMessages(0);
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int i) {
        LogUtil.i(TAG, "className:" + this.getClass().getSimpleName() + " methodName:onBufferingUpdate" + "\t" + "i:" + i);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            // While the user drags, only the label changes, as a preview: with totalTime 200 and
            // progress 40 it shows 80 s. The player seeks when the drag ends.
            int seekTime = totalTime * progress / 100;
            String s = TimeUtil.secToTime(seekTime);
            tvTime.setText(String.format("%s/%s", s, videoTotalTime));
        }
    }

    /**
     * 开始拖动时暂停播放
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        ijkVideoView.pause();
        stopCountDownTimer();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int progress = seekBar.getProgress();
        int seekTime = totalTime * progress / 100;
        // Seconds are converted to milliseconds for the player; playback restarts in
        // onSeekComplete.
        ijkVideoView.seekTo(seekTime * 1000);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.iv_enlarge_controller:
                // The enlarge control also leaves the screen through onBackPressed, so the caller
                // gets the same result as with the back button.
                onBackPressed();
                isEnlarge = !isEnlarge;
                break;
            case R.id.iv_play_center:
            case R.id.iv_play_small:
                // Both play buttons toggle on isPlaying: pause when it is true, otherwise start or
                // resume.
                if (isPlaying) {
                    videoPause();
                } else {
                    videoStart();
                }
                break;
        }
    }
    /**
     * 视频播放
     * 第一次播放需要加载视频流
     * 暂停后不需要重新加载视频流,只需要从当前标记开始播放
     */
    private void videoStart() {
        if (TextUtils.isEmpty(videoUrl)) {
            LogUtil.e(TAG, "className:MicroClassActivity methodName:videoStart" + "\t" + "videoUrl is empty");
            return;
        }
        // The first call hides the cover, shows the loading view and hands the URL to the player,
        // which answers with onPrepared; later calls resume at the current position and restart
        // the ticks.
        if (!isFirstPlay) {
            ivCover.setVisibility(View.GONE);
            if (GlideUtil.isValidContextForGlide(this)) {
                ivLoading.setVisibility(View.VISIBLE);
            }
            ivPlaySmall.setImageLevel(1);
            isPrepare = true;
            ivPlayCenter.setVisibility(View.GONE);
            isFirstPlay = true;
            ijkVideoView.setVideoPath(videoUrl);
        } else {
            isPlaying = true;
            ivPlayCenter.setVisibility(View.GONE);
            ivPlaySmall.setImageLevel(1);
            startCountDownTimer();
            ijkVideoView.start();
        }

    }

    private void videoPause() {
        // Also stops the ticks, so the controller neither auto-hides nor refreshes while paused.
        isPlaying = false;
        ivPlayCenter.setVisibility(View.VISIBLE);
        stopCountDownTimer();
        ijkVideoView.pause();
        ivPlaySmall.setImageLevel(0);
    }

    /**
     * 切换页面或者切换pad横竖屏
     * 需要暂停播放
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Pausing on stop also stops the ticks, so nothing updates the controller while the screen
        // is not visible.
        videoPause();
    }

    @Override
    public void onBackPressed() {
        LogUtil.i(TAG, "className:" + this.getClass().getSimpleName() + " methodName:onBackPressed" + "\t");
        Intent intent = new Intent();
        // The caller gets RESULT_CODE with the same position it passed in, so it can tell which
        // item was previewed.
        intent.putExtra(INTENT_VIDEO_POSITION, videoPosition);
        setResult(RESULT_CODE,intent);
        super.onBackPressed();

    }
    /**
     * 释放视频资源
     */
    private void releaseData() {
        if (ijkVideoView != null) {
            ijkVideoView.stopPlayback();
        }
    }

    @Override
    protected void onDestroy() {
        // All pending ticks are dropped before the player stops, so no tick reads the position
        // after playback is released.
        handler.removeCallbacksAndMessages(null);
        releaseData();
        super.onDestroy();
    }


}
