/*
 * Shows one micro lesson: it fetches the lesson by `mid`, fills in the title and description,
 * loads the first video's poster and keeps that video's source URL for an IjkVideoView with a
 * custom controller. Nothing plays until the user taps play. The first tap sets the video path,
 * and `onPrepared` then starts playback and a once-per-second tick on a main-looper Handler; later
 * taps pause or resume the same player. The tick moves the seek bar and time text and hides the
 * controller after five ticks without a touch. Dragging the seek bar stops the tick, releasing it
 * seeks, and seek completion resumes play. The enlarge button swaps the video frame between the
 * full window and a width-scaled box, restoring the scroll offset kept by the scroll listener.
 */
package com.vellerel.landiclassplatform.activity;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.base.BaseMicroActivity;
import com.vellerel.landiclassplatform.entity.BaseEntity;
import com.vellerel.landiclassplatform.entity.MicroLessonEntity;
import com.vellerel.landiclassplatform.http.Apis;
import com.vellerel.landiclassplatform.http.AsyncHttpClientUtil;
import com.vellerel.landiclassplatform.utils.ActivityValidateUtil;
import com.vellerel.landiclassplatform.utils.GlideUtil;
import com.vellerel.landiclassplatform.utils.TimeUtil;
import com.vellerel.landiclassplatform.utils.ToastUtil;
import com.vellerel.landiclassplatform.utils.log.LogUtil;
import com.vellerel.landiclassplatform.widgets.NestScrollViewScrollListenerView;
import com.vellerel.landiclassplatform.widgets.ijkplayer.ijk.IjkVideoView;

import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class MicroClassActivity extends BaseMicroActivity implements View.OnTouchListener,
        IMediaPlayer.OnPreparedListener, IMediaPlayer.OnErrorListener, IMediaPlayer.OnSeekCompleteListener, IMediaPlayer.OnCompletionListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener, IMediaPlayer.OnBufferingUpdateListener, NestScrollViewScrollListenerView.OnScrollChangeListener {

    private static final String TAG = "MicroClassActivity";

    private IjkVideoView ijkVideoView;
    private FrameLayout flVideo;
    private ImageView ivBack;
    private TextView tvTitle;
    private SeekBar seekBar;
    private ImageView ivEnlargeController;
    private ImageView ivCover;
    private ImageView ivLoading;
    private ImageView ivBg;
    private ImageView ivPlaySmall;
    private ImageView ivPlayCenter;
    private LinearLayout llVideoController;
    /**
     * Ticks since the last touch on the video; the anonymous touch listener resets it to 0 and the
     * controller is hidden once it reaches 5.
     */
    private int controllerCount;
    private TextView tvTime;
    /**
     * Drives the play/pause toggle in onClick; set true on prepare, resume and seek completion,
     * false on pause, completion and onStop.
     */
    private boolean isPlaying;
    /**
     * False until a source path has been handed to the player; while true, videoStart resumes the
     * existing player instead of loading again. onStop sets it back to false.
     */
    private boolean isFirstPlay;
    /**
     * Video length in whole seconds, set in onPrepared; it is 0 until then and is the divisor for
     * the seek bar percentage.
     */
    private int totalTime;
    private String videoTotalTime;
    private boolean isPrepare;
    private boolean isEnlarge;
    private String mp4Url;
    private TextView tvContent;
    private RelativeLayout rlTop;
    private NestScrollViewScrollListenerView scrollView;
    /**
     * Scroll offset restored when leaving full screen, so the page returns to where the user was.
     */
    private int lastTop;
    private int marginContent;
    /**
     * Top and bottom margins of the video frame are read from the layout in calcWidth, because
     * full screen zeroes them and the windowed mode puts these values back.
     */
    private int flVideoBottomMargin;
    private int flVideoTopMargin;
    private int widthPixels;
    private int margin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.i(TAG, "className:MicroClassActivity methodName:onCreate");
        fullScreen();
        setContentView(R.layout.activity_micro_class);
        // Views must be bound before getData, since the response callback writes into them.
        initView();
        getData();
    }

    private void getData() {
        LogUtil.i(TAG, "className:MicroClassActivity methodName:getData");
        // The response arrives asynchronously and can land after the user has left, so the
        // callback first checks that the activity is still valid before touching any view.
        Apis.getInstance().getMicroLesson(this, mid, new AsyncHttpClientUtil.RestResponseHandler<MicroLessonEntity>() {
            @Override
            public void onSuccess(MicroLessonEntity microLessonEntity) {
                if (!ActivityValidateUtil.isValideta(MicroClassActivity.this)) {
                    LogUtil.i(TAG, "className:MicroClassActivity methodName:onSuccess activity is invalidate");
                    return;
                }

                if (microLessonEntity == null) {
                    LogUtil.e(TAG, "className:MicroClassActivity methodName:onSuccess\tmicroLessonEntity is null");
                    return;
                }
                MicroLessonEntity.Data data = microLessonEntity.data;

                if (data == null) {
                    LogUtil.e(TAG, "className:MicroClassActivity methodName:onSuccess\tdata is null");
                    return;
                }

                tvTitle.setText(data.mid_name);
                tvContent.setText(data.description);

                List<MicroLessonEntity.VideoListBean> video_list = data.video_list;
                // With no videos, the whole video frame is hidden and mp4Url stays empty, so
                // videoStart returns early on any later play tap.
                if (video_list == null || video_list.size() == 0) {
                    flVideo.setVisibility(View.GONE);
                    LogUtil.e(TAG, "className:MicroClassActivity methodName:onSuccess\tvideo is empty");
                    return;
                }

                // Only the first entry of the list is played; any further videos are ignored.
                MicroLessonEntity.VideoListBean videoListBean = video_list.get(0);
                if (videoListBean == null) {
                    LogUtil.e(TAG, "className:MicroClassActivity methodName:onSuccess\t videoListBean is null");
                    return;
                }
                String poster = videoListBean.poster;
                Glide.with(MicroClassActivity.this).load(poster).into(ivCover);

                // Storing the URL does not start playback; the player is given it only on the
                // first play tap.
                mp4Url = videoListBean.source_url;

                LogUtil.i(TAG, "className:MicroClassActivity methodName:onSuccess\tmp4Url:" + mp4Url);
            }

            @Override
            public void onFailed(BaseEntity baseEntity) {
                super.onFailed(baseEntity);
                ToastUtil.showShort("获取数据失败");
                LogUtil.e(TAG, "className:MicroClassActivity methodName:onFailed\t" + baseEntity.getErrorMsg());
            }
        });
    }

    /**
     * Each message is one tick: handleMessage re-posts itself one second later, so a single
     * message keeps a loop going until stopCountDownTimer removes it. All messages use what 0,
     * which is what removeMessages(0) targets.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            controllerCount++;
            // The count keeps rising past 5, so the controller is hidden again on every later tick
            // until a touch resets it.
            if (controllerCount >= 5) {    //5秒
                setVideoControllerUIVisible(false);
            }

            sendEmptyMessageDelayed(0, 1000);

            setCurrentTime();
        }
    };

    private void setCurrentTime() {
        try {
            int currentPosition = ijkVideoView.getCurrentPosition();
            String s = TimeUtil.secToTime(currentPosition / 1000);
            //更新SeekBar
            seekBar.setProgress((currentPosition / 1000) * 100 / totalTime);
            tvTime.setText(String.format("%s/%s", s, videoTotalTime));
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "className:MicroClassActivity methodName:setCurrentTime\t" + LogUtil.getStackTraceString(e));
        }
    }

    private void setVideoControllerUIVisible(boolean b) {
        llVideoController.setVisibility(b ? View.VISIBLE : View.GONE);
    }

    private void initView() {
        llVideoController = (LinearLayout) findViewById(R.id.ll_video_controller);
        tvContent = (TextView) findViewById(R.id.tv_content);
        scrollView = (NestScrollViewScrollListenerView) findViewById(R.id.scroll_view);
        scrollView.setOnScrollChangeListener(this);
        ivLoading = (ImageView) findViewById(R.id.iv_loading);
        // The loading animation runs from the start; later code only toggles the view's
        // visibility.
        ivLoading.setImageResource(R.drawable.ani_loading);
        AnimationDrawable animationDrawable = (AnimationDrawable) ivLoading.getDrawable();
        animationDrawable.start();
        ijkVideoView = (IjkVideoView) findViewById(R.id.ijk_video_view);
        flVideo = (FrameLayout) findViewById(R.id.fl_video);
        rlTop = (RelativeLayout) findViewById(R.id.rl_top);
        ivBg = (ImageView) findViewById(R.id.iv_bg);
        ivPlaySmall = (ImageView) findViewById(R.id.iv_play_small);
        ivPlayCenter = (ImageView) findViewById(R.id.iv_play_center);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivCover = (ImageView) findViewById(R.id.iv_cover);
        ivEnlargeController = (ImageView) findViewById(R.id.iv_enlarge_controller);
        tvTime = (TextView) findViewById(R.id.tv_time);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        seekBar = (SeekBar) findViewById(R.id.seek_bar);

        ivPlayCenter.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);
        seekBar.setMax(100);
        ivEnlargeController.setOnClickListener(this);
        ivPlaySmall.setOnClickListener(this);
        Glide.with(this).load(R.drawable.bg_micro_class).centerCrop().into(ivBg);
        ijkVideoView.setOnTouchListener(this);
        ijkVideoView.setOnPreparedListener(this);
        ijkVideoView.setOnSeekCompleteListener(this);
        ijkVideoView.setOnErrorListener(this);
        ijkVideoView.setOnCompletionListener(this);
        ijkVideoView.setOnBufferUpdateListener(this);
        // The listener returns false so the touch is not consumed; its only effect is to reset the
        // hide countdown and show the controller.
        ijkVideoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (view == ijkVideoView) {
                    controllerCount = 0;
                    setVideoControllerUIVisible(true);
                }
                return false;
            }
        });

        calcWidth();
        // Posted so that it runs after the first layout pass, which makes the page open scrolled
        // to the top.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, 0);
            }
        });
    }

    /**
     * 根据屏幕分辨率计算左右边距
     */
    private void calcWidth() {
        widthPixels = getResources().getDisplayMetrics().widthPixels;
        // Sizes are fractions of a 1112-pixel reference width, so at 1112 px the content margins
        // are 181 and the video box is 920 x 460, while at 2224 px they double to 362 and 1840 x
        // 920.
        double v = (double) widthPixels * 96 / 1112;
        margin = (int) v;

        double v1 = (double) widthPixels * 181 / 1112;
        marginContent = (int) v1;
        RelativeLayout.LayoutParams tvContentLayoutParams = (RelativeLayout.LayoutParams) tvContent.getLayoutParams();
        tvContentLayoutParams.leftMargin = marginContent;
        tvContentLayoutParams.rightMargin = marginContent;
        tvContent.setLayoutParams(tvContentLayoutParams);

        LinearLayout.LayoutParams flVideoLayoutParams = (LinearLayout.LayoutParams) flVideo.getLayoutParams();
        flVideoLayoutParams.height = (int) ((double) widthPixels * 460 / 1112);
        flVideoLayoutParams.width = (int) ((double) widthPixels * 920 / 1112);
        flVideoTopMargin = flVideoLayoutParams.topMargin;
        flVideoBottomMargin = flVideoLayoutParams.bottomMargin;

        FrameLayout.LayoutParams ivPlayCenterLayoutParams = (FrameLayout.LayoutParams) ivPlayCenter.getLayoutParams();
        // The big play icon is a square whose side scales with the screen width; e.g. 2000 px
        // gives about 194 px.
        ivPlayCenterLayoutParams.height = ivPlayCenterLayoutParams.width = (int) (0.09712230215827339 * widthPixels);
        ivPlayCenter.setLayoutParams(ivPlayCenterLayoutParams);
        Glide.with(this).load(R.drawable.ic_micro_class_play_big).diskCacheStrategy(DiskCacheStrategy.NONE).centerCrop().into(ivPlayCenter);
    }

    @Override
    public void onPrepared(IMediaPlayer iMediaPlayer) {
        ijkVideoView.start();
        isPlaying = true;
        // The duration in milliseconds is truncated to whole seconds; e.g. 185,400 ms becomes 185.
        totalTime = (int) (iMediaPlayer.getDuration() / 1000);//毫秒转秒
        ivPlaySmall.setImageLevel(1);
        // Stopping before starting makes sure that only one tick loop is running.
        stopCountDownTimer();
        startCountDownTimer();
        videoTotalTime = TimeUtil.secToTime(totalTime);
        tvTime.setText(String.format("00:00/%s", videoTotalTime));
        ivLoading.setVisibility(View.GONE);
    }


    /**
     * 开启Timer，定时更新进度条与时间
     */
    private void startCountDownTimer() {
        handler.sendEmptyMessage(0);
    }

    @Override
    public boolean onError(IMediaPlayer iMediaPlayer, int i, int i1) {
        // Only the two error codes are logged; playback state and icons are left as they were.
        LogUtil.e(TAG, "className:MicroClassActivity methodName:onError\ti:" + i + "\ti1:" + i1);
        return false;
    }

    @Override
    public void onCompletion(IMediaPlayer iMediaPlayer) {
        LogUtil.i(TAG, "className:MicroClassActivity methodName:onCompletion\t");
        isPlaying = false;
        onPlayFinish();
    }

    /**
     * Completion fills the bar to 100 and shows the play icons. isFirstPlay stays true, so the
     * next tap goes down videoStart's resume branch and calls start on the same player without
     * reloading.
     */
    private void onPlayFinish() {
        if (seekBar != null) {
            seekBar.setProgress(100);
        }
        ivPlaySmall.setImageLevel(0);
        ivPlayCenter.setVisibility(View.VISIBLE);
        stopCountDownTimer();
    }

    @Override
    public void onSeekComplete(IMediaPlayer iMediaPlayer) {
        LogUtil.i(TAG, "className:MicroClassActivity methodName:onSeekComplete\t");
        ijkVideoView.start();
        isPlaying = true;
        ivPlayCenter.setVisibility(View.GONE);
        ivPlaySmall.setImageLevel(1);
        startCountDownTimer();
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int i) {
        LogUtil.i(TAG, "className:MicroClassActivity methodName:onBufferingUpdate\tpercent:" + i);
    }

    @Override
    protected void onStop() {
        LogUtil.i(TAG, "className:MicroClassActivity methodName:onStop");
        // Playback is not kept across onStop; a later tap loads the source again.
        ijkVideoView.stopPlayback();
        stopCountDownTimer();
        isPlaying = false;
        isFirstPlay = false;
        ivPlaySmall.setImageLevel(0);
        ivPlayCenter.setVisibility(View.VISIBLE);
        if (GlideUtil.isValidContextForGlide(this)) {
            ivLoading.setVisibility(View.GONE);
        }
        super.onStop();
    }


    @Override
    protected void onDestroy() {
        LogUtil.i(TAG, "className:MicroClassActivity methodName:onDestroy");
        if (handler != null) {
            // Clears any pending tick so the main-looper handler stops posting after the activity
            // is gone.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }


    /**
     * Hides the top bar and lets the video frame fill its parent with no margins; the icon level
     * marks the enlarged state.
     */
    private void setVideoFullScreen() {
        ivEnlargeController.setImageLevel(1);
        rlTop.setVisibility(View.GONE);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) flVideo.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.leftMargin = 0;
        layoutParams.topMargin = 0;
        layoutParams.rightMargin = 0;
        layoutParams.bottomMargin = 0;
        flVideo.setLayoutParams(layoutParams);
        flVideo.requestLayout();
    }


    /**
     * Recomputes the same width-based size as calcWidth and restores the saved top and bottom
     * margins.
     */
    private void setVideoNotFullScrenn() {
        rlTop.setVisibility(View.VISIBLE);
        ivEnlargeController.setImageLevel(0);

        LinearLayout.LayoutParams flVideoLayoutParams = (LinearLayout.LayoutParams) flVideo.getLayoutParams();
        flVideoLayoutParams.height = (int) ((double) widthPixels * 460 / 1112);
        flVideoLayoutParams.width = (int) ((double) widthPixels * 920 / 1112);
        flVideoLayoutParams.topMargin = flVideoTopMargin;
        flVideoLayoutParams.bottomMargin = flVideoBottomMargin;
        flVideo.setLayoutParams(flVideoLayoutParams);
        flVideo.requestLayout();

        // Posted so the scroll is applied after the resized frame has been laid out; scrolling
        // earlier would clamp against the full-screen content height.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, lastTop);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.iv_play_center:
            case R.id.iv_play_small:
                if (isPlaying) {
                    videoPause();
                } else {
                    videoStart();
                }
                break;
            case R.id.iv_enlarge_controller:
                if (isEnlarge) {
                    setVideoNotFullScrenn();
                } else {
                    setVideoFullScreen();
                }
                // Flipped after the layout change, so isEnlarge always describes the mode now on
                // screen.
                isEnlarge = !isEnlarge;
                break;
        }
    }

    @Override
    public void onBackPressed() {
        LogUtil.i(TAG, "className:MicroClassActivity methodName:onBackPressed\t" + "classId:" + classId);
        super.onBackPressed();
    }

    private void videoStart() {
        LogUtil.i(TAG, "className:MicroClassActivity methodName:videoStart");

        if (TextUtils.isEmpty(mp4Url)) {
            LogUtil.e(TAG, "className:MicroClassActivity methodName:videoStart\tmp4Url is empty");
            return;
        }

        // First play: the cover is hidden, the loading view shown and the path set. Actual start,
        // the tick and the total time all come later in onPrepared.
        if (!isFirstPlay) {
            ivCover.setVisibility(View.GONE);
            if (GlideUtil.isValidContextForGlide(this)) {
                ivLoading.setVisibility(View.VISIBLE);
            }
            ivPlaySmall.setImageLevel(1);
            isPrepare = true;
            ivPlayCenter.setVisibility(View.GONE);
            isFirstPlay = true;

            ijkVideoView.setVideoPath(mp4Url);

        } else {
            isPlaying = true;
            ivPlayCenter.setVisibility(View.GONE);
            ivPlaySmall.setImageLevel(1);
            startCountDownTimer();
            ijkVideoView.start();
        }
    }

    private void videoPause() {
        LogUtil.i(TAG, "className:MicroClassActivity methodName:videoPause");

        // Stopping the tick also freezes the controller-hide countdown, so the controller stays as
        // it is while paused.
        isPlaying = false;
        ivPlayCenter.setVisibility(View.VISIBLE);
        stopCountDownTimer();
        ijkVideoView.pause();
        ivPlaySmall.setImageLevel(0);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        // Only drags by the user update the label; setProgress calls from the tick pass false and
        // leave it alone. E.g. totalTime 180 with progress 50 shows 90 seconds.
        if (b) {
            int sec = totalTime * i / 100;
            String time = TimeUtil.secToTime(sec);
            tvTime.setText(String.format("%s/%s", time, videoTotalTime));
        }
    }


    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // The tick is stopped during the drag so it cannot overwrite the thumb position the user
        // is moving.
        ijkVideoView.pause();
        stopCountDownTimer();
    }


    /**
     * 停止Timer
     */
    private void stopCountDownTimer() {
        LogUtil.i(TAG, "className:MicroClassActivity methodName:stopCountDownTimer");
        handler.removeMessages(0);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        LogUtil.i(TAG, "className:MicroClassActivity methodName:onStopTrackingTouch");
        int progress = seekBar.getProgress();
        // Percentage back to seconds, then milliseconds for seekTo; e.g. totalTime 180 with
        // progress 25 seeks to 45 s, that is 45,000 ms. Before preparation totalTime is 0, so any
        // drag seeks to 0.
        int sec = totalTime * progress / 100;
        ijkVideoView.seekTo(sec * 1000);
    }

    @Override
    public void onScroll(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // The previous offset is kept rather than the new one; setVideoNotFullScrenn scrolls back
        // to it.
        lastTop = oldScrollY;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return false;
    }
}
