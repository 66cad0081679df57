/*
 * Shows a micro lesson on a phone. It fetches the lesson by mid, fills in the title, description
 * and cover, and plays the first video through a view that can swap between an IJK player and the
 * system VideoView. Playback is driven by the video listener callbacks: videoStart first only sets
 * the path, onPrepared starts playback and the one-second handler loop, and onComplete and
 * onSeekComplete stop or resume that loop. The loop, the seek bar and the time label share
 * totalTime in seconds, and isFirstPlay marks whether the current player already has the path. A
 * toggle switches between a 2:1 portrait frame and landscape full screen with the navigation bar
 * hidden.
 */
package com.vellerel.landiclassplatform.activity;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.base.BaseMicroActivity;
import com.vellerel.landiclassplatform.entity.BaseEntity;
import com.vellerel.landiclassplatform.entity.MicroLessonEntity;
import com.vellerel.landiclassplatform.http.Apis;
import com.vellerel.landiclassplatform.http.AsyncHttpClientUtil;
import com.vellerel.landiclassplatform.utils.GlideUtil;
import com.vellerel.landiclassplatform.utils.TimeUtil;
import com.vellerel.landiclassplatform.utils.ToastUtil;
import com.vellerel.landiclassplatform.utils.log.LogUtil;
import com.vellerel.landiclassplatform.widgets.video.common.IVideoView;
import com.vellerel.landiclassplatform.widgets.video.common.IjkVideoWithSystemView;
import com.vellerel.landiclassplatform.widgets.video.common.VideoListener;

import java.lang.reflect.Method;
import java.util.List;

public class MicroClassMobileActivity extends BaseMicroActivity implements View.OnTouchListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener, VideoListener {
    private static final String TAG = "MicroClassMobileActivity";
    private View viewGradient;
    private LinearLayout llVideoController;
    private TextView tvTitle;
    private TextView tvContent;
    private ImageView ivCover;
    private ImageView ivLoading;
    private IjkVideoWithSystemView ijkVideoWithSystemView;
    private IVideoView mCurrentVideoView;
    private FrameLayout flVideo;
    private ImageView ivPlaySmall;
    private ImageView ivBack;
    private ImageView ivEnlargeController;
    private TextView tvTime;
    private SeekBar seekBar;
    private LinearLayout llBottom;
    /**
     * Portrait height of the video frame in pixels, set to half the screen width by calWidth.
     */
    private int videoHeight;
    private int widthPixels;
    private int marginContent;
    private int flVideoTopMargin;
    /**
     * Counts the seconds since the last touch on the video; the handler hides the controller once
     * it reaches 5.
     */
    private int controllerCount;
    private int flVideoBottomMargin;
    private View decorView;
    private int margin;
    /**
     * Formatted duration shown after the slash in tvTime; it is set in onPrepared.
     */
    private String videoTotalTime;
    /**
     * Video duration in whole seconds; it is 0 until onPrepared and is the divisor for seek bar
     * progress.
     */
    private int totalTime;
    /**
     * URL of the first lesson video; it is null until getData succeeds, and videoStart does
     * nothing while it is empty.
     */
    private String mp4Url;
    private ImageView ivVideoSet;
    private LinearLayout llPlay;
    private TextView tvPlayOne;
    private TextView tvPlayTwo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fullScreen();
        setContentView(R.layout.activity_micro_class_mobile);
        // initView binds flVideo, which calWidth then resizes, so this order matters; getData only
        // stores the URL asynchronously, so nothing plays until the user presses play.
        initView();
        getData();
        calWidth();
        // decorView is used only by hideNavigationBar, which runs later on a click.
        decorView = getWindow().getDecorView();
    }

    private void calWidth() {

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        widthPixels = displayMetrics.widthPixels;
        // The frame keeps a 2:1 ratio; for example, a 1080-pixel-wide screen gives a
        // 540-pixel-high video.
        videoHeight = widthPixels / 2;

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) flVideo.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = videoHeight;
        flVideo.setLayoutParams(layoutParams);
    }


    private void getData() {
        LogUtil.i(TAG, "className:MicroClassMobileActivity methodName:getData");

        // The callback runs after onCreate has returned; each early return leaves the URL unset,
        // so play presses do nothing.
        Apis.getInstance().getMicroLesson(this, mid, new AsyncHttpClientUtil.RestResponseHandler<MicroLessonEntity>() {
            @Override
            public void onSuccess(MicroLessonEntity microLessonEntity) {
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
                if (video_list == null || video_list.size() == 0) {
                    // With no videos the whole player frame is hidden and only the text stays.
                    flVideo.setVisibility(View.GONE);
                    LogUtil.e(TAG, "className:MicroClassActivity methodName:onSuccess\tvideo is empty");
                    return;
                }

                // Only the first entry of the list is used.
                MicroLessonEntity.VideoListBean videoListBean = video_list.get(0);
                if (videoListBean == null) {
                    LogUtil.e(TAG, "className:MicroClassActivity methodName:onSuccess\t videoListBean is null");
                    return;
                }

                String poster = videoListBean.poster; // 海报
                Glide.with(MicroClassMobileActivity.this).load(poster).centerCrop().into(ivCover);

                // Storing the URL does not start playback; the next videoStart call picks it up.
                mp4Url = videoListBean.source_url;
                LogUtil.i(TAG, "className:MicroClassMobileActivity methodName:onSuccess\tmp4Url:" + mp4Url);
            }

            @Override
            public void onFailed(BaseEntity baseEntity) {
                super.onFailed(baseEntity);
                ToastUtil.showShort("获取数据失败");
                LogUtil.e(TAG, "className:MicroClassActivity methodName:onFailed\t" + baseEntity.getErrorMsg());
            }
        });
    }

    private void setCurrentTime() {
        // Position in milliseconds becomes whole seconds and then a 0-100 percentage: 45000 ms of
        // a 180 s video gives 45 and progress 25. Any exception here, such as a totalTime of 0
        // before onPrepared, is caught and logged, and the next tick is already scheduled.
        try {
            int currentPostion = mCurrentVideoView.getCurrentPosition(); // 毫秒为单位
            int value = currentPostion / 1000; // 秒为单位

            String currentTime = TimeUtil.secToTime(value);
            seekBar.setProgress(value * 100 / totalTime);
            tvTime.setText(String.format("%s/%s", currentTime, videoTotalTime));
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "className:MicroClassMobileActivity methodName:setCurrentTime\t" + LogUtil.getStackTraceString(e));
        }
    }

    private void setVideoControllerUIVisible(boolean visible) {
        llVideoController.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initView() {

        viewGradient = findViewById(R.id.view_gradient);
        llVideoController = (LinearLayout) findViewById(R.id.ll_video_controller);

        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvContent = (TextView) findViewById(R.id.tv_content);
        ivCover = (ImageView) findViewById(R.id.iv_cover);
        ivLoading = (ImageView) findViewById(R.id.iv_loading);
        // The loading spinner is a frame animation started once here; later code only changes its
        // visibility.
        ivLoading.setImageResource(R.drawable.ani_loading);
        AnimationDrawable frameAnimation = (AnimationDrawable) ivLoading.getDrawable();
        frameAnimation.start();//启动动画

        ijkVideoWithSystemView = findViewById(R.id.ijk_video_with_system_view);

        // resetVideoStatus runs before ivPlaySmall, ivCover and flVideo are bound, so it relies on
        // videoStart returning early while mp4Url is still empty.
        resetVideoStatus();

        flVideo = (FrameLayout) findViewById(R.id.fl_video);
        ivPlaySmall = (ImageView) findViewById(R.id.iv_play_small);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivEnlargeController = (ImageView) findViewById(R.id.iv_enlarge_controller);
        tvTime = (TextView) findViewById(R.id.tv_time);
        seekBar = (SeekBar) findViewById(R.id.seek_bar);
        llBottom = (LinearLayout) findViewById(R.id.ll_bottom);

        ivBack.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);
        // Progress is kept as a percentage, so the maximum is 100.
        seekBar.setMax(100);
        ivEnlargeController.setOnClickListener(this);
        ivPlaySmall.setOnClickListener(this);

        ivVideoSet = findViewById(R.id.iv_video_set);
        llPlay = findViewById(R.id.ll_play);
        tvPlayOne = findViewById(R.id.tv_play_one);
        tvPlayTwo = findViewById(R.id.tv_play_two);

        // The settings icon toggles llPlay, whose two entries pick the player engine.
        ivVideoSet.setOnClickListener(this);
        llPlay.setOnClickListener(this);
        tvPlayOne.setOnClickListener(this);
        tvPlayTwo.setOnClickListener(this);

    }

    private void resetVideoStatus() {
        if (isFirstPlay) showWaitingLoading(View.VISIBLE);

        // The wrapper's active player is fetched again on each call, so after switchVideo the
        // listener and touch handler attach to the new engine.
        mCurrentVideoView = ijkVideoWithSystemView.getCurrentVideoView();
        mCurrentVideoView.setOnListener(this);
        mCurrentVideoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (view == mCurrentVideoView.getVideoView()) {
                    // A touch on the video restarts the five-second hide countdown and shows the
                    // controller; returning false lets the touch carry on to the view.
                    controllerCount = 0;
                    // 显示视频控制栏UI
                    setVideoControllerUIVisible(true);
                }

                return false;
            }
        });



        // When this runs after a switch, it reloads mp4Url into the new player, because the
        // callers cleared isFirstPlay first.
        videoStart();
    }

    private void showWaitingLoading(int visibility) {
        // The visibility change is skipped when GlideUtil reports the activity context as not
        // usable.
        if (GlideUtil.isValidContextForGlide(MicroClassMobileActivity.this)) {
            ivLoading.setVisibility(visibility);
        }
    }

    private void startCountDownTimer() {
        // Each call starts a new tick chain, so onPrepared removes pending ticks first to keep
        // only one.
        handler.sendEmptyMessage(0);
    }


    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each tick counts one second without a touch, hides the controller from the fifth
            // tick on, schedules the next tick and refreshes the seek bar and time label.
            controllerCount++;
            if (controllerCount >= 5) {
                setVideoControllerUIVisible(false);
            }
            sendEmptyMessageDelayed(0, 1000);
            setCurrentTime();
        }
    };

    private void onPlayFinish() {
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        // Progress and elapsed time go back to zero while the total stays shown; icon level 0 is
        // the paused look.
        tvTime.setText(String.format("%s/%s", "00:00", videoTotalTime));
        ivPlaySmall.setImageLevel(0);
        stopCountDownTimer();
    }

    @Override
    protected void onStop() {
        LogUtil.i(TAG, "className:MicroClassMobileActivity methodName:onStop");
        // Clearing isFirstPlay below makes the next videoStart set the path again and wait for
        // onPrepared instead of resuming.
        mCurrentVideoView.stop();
        stopCountDownTimer();
        isPlaying = false;
        isFirstPlay = false;
        ivPlaySmall.setImageLevel(0);
        showWaitingLoading(View.GONE);
        super.onStop();
    }

    // 视频全屏显示
    private void setVideoFullScreen() {
        // 隐藏虚拟按键

        hideNavigationBar();
        // The gradient, back button and bottom text are hidden so the frame can fill the screen,
        // and the toggle icon switches to level 1.
        viewGradient.setVisibility(View.GONE);
        ivEnlargeController.setImageLevel(1);
        ivBack.setVisibility(View.GONE);
        llBottom.setVisibility(View.GONE);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) flVideo.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;

        flVideo.setLayoutParams(layoutParams);
        flVideo.requestLayout();
        // The landscape orientation follows the sensor, so either landscape side is accepted.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    private void hideNavigationBar() {
        // The immersive sticky flags need API 19; below that, or when checkDeviceHasNavigationBar
        // reports no bar, the system UI is left unchanged.
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            if (checkDeviceHasNavigationBar()) {
                int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                decorView.setSystemUiVisibility(uiOptions);
            }
        }
    }


    // 视频退出全屏显示
    private void setVideoNotFullScrenn() {
        // 显示虚拟按键
        getWindow().getDecorView().setSystemUiVisibility(View.VISIBLE);

        // The system UI flags were cleared just above (View.VISIBLE is 0); this restores the
        // portrait chrome and the 2:1 height from calWidth.
        viewGradient.setVisibility(View.VISIBLE);
        ivEnlargeController.setImageLevel(0);
        ivBack.setVisibility(View.VISIBLE);
        llBottom.setVisibility(View.VISIBLE);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) flVideo.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = videoHeight;
        flVideo.setLayoutParams(layoutParams);
        flVideo.requestLayout();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    private boolean isEnlarge;
    private boolean isFirstPlay;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back: // 返回
                onBackPressed();
                break;
            case R.id.iv_enlarge_controller: // 视频全屏切换
                if (isEnlarge) {
                    setVideoNotFullScrenn();
                } else {
                    setVideoFullScreen();
                }
                // isEnlarge tracks full-screen mode and flips only after the layout has changed.
                isEnlarge = !isEnlarge;
                break;
            case R.id.iv_play_small: // 播放、暂停
            case R.id.iv_play_center:
                LogUtil.i(TAG, "className:MicroClassMobileActivity methodName:play or pause onClick\tisPlaying:" + isPlaying);
                // isPlaying decides whether this button pauses or starts playback.
                if (isPlaying) {
                    videoPause();
                } else {
                    videoStart();
                }
                break;
            case R.id.iv_video_set:
                int visible = llPlay.getVisibility();

                // The engine panel opens when it is gone and closes otherwise.
                llPlay.setVisibility(visible == View.GONE ? View.VISIBLE : View.GONE);

                break;
            case R.id.tv_play_one:
                // Switching engines loads the video from the start in the chosen player, and the
                // panel then closes.
                switchToIjkVideoView();
                llPlay.setVisibility(View.GONE);
                break;
            case R.id.tv_play_two:
                switchToSystemVideoView();
                llPlay.setVisibility(View.GONE);
                break;
        }
    }

    private void videoStart() {
        if (TextUtils.isEmpty(mp4Url)) {
            LogUtil.e(TAG, "className:MicroClassMobileActivity methodName:videoStart\tmp4Url is empty");
            return;
        }
        // Without a path on the current player, this only loads the path and shows the spinner,
        // and playback begins in onPrepared; otherwise it resumes in place and restarts the tick
        // loop.
        if (!isFirstPlay) {
            showWaitingLoading(View.VISIBLE);
            ivPlaySmall.setImageLevel(1);
            ivCover.setVisibility(View.GONE);
            isFirstPlay = true;
            mCurrentVideoView.setVideoPath(mp4Url);
        } else {
            isPlaying = true;
            ivPlaySmall.setImageLevel(1);
            startCountDownTimer();
            mCurrentVideoView.start();
        }
    }

    private boolean isPlaying;

    private void videoPause() {
        isPlaying = false;
        stopCountDownTimer();
        mCurrentVideoView.pause();
        ivPlaySmall.setImageLevel(0);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        if (b) {
            // Only user drags update the label, converting the percentage back to seconds:
            // progress 25 of a 180 s video shows 45 s.
            int value = totalTime * i / 100;
            tvTime.setText(String.format("%s/%s", TimeUtil.secToTime(value), videoTotalTime));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Playback and ticks stop while the user drags, so the loop does not overwrite the thumb
        // position.
        mCurrentVideoView.pause();
        stopCountDownTimer();
    }

    private void stopCountDownTimer() {
        handler.removeMessages(0);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // 拖动进度条释放之后
        int progress = seekBar.getProgress();
        // The percentage is converted to seconds and then to milliseconds for seekTo: 25 of 180 s
        // seeks to 45000 ms, and onSeekComplete resumes playback.
        int value = totalTime * progress / 100;
        mCurrentVideoView.seekTo(value * 1000);
    }

    @Override
    public boolean checkDeviceHasNavigationBar() {
        boolean hasNavigationBar = false;
        Resources rs = getResources();
        // The framework resource config_showNavigationBar gives the starting value, and the
        // qemu.hw.mainkeys system property can override it: "1" means no bar and "0" means a bar.
        // If reflection fails, the resource value stands.
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id);
        }
        try {
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {

        }
        return hasNavigationBar;

    }

    @Override
    protected void onDestroy() {
        // Removing all pending ticks stops the loop from updating views after the activity is
        // destroyed.
        if (handler != null) handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return false;
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }


    @Override
    public void onPrepared() {
        LogUtil.i(TAG, "className:MicroClassMobileActivity methodName:onPrepared");
        mCurrentVideoView.start();
        isPlaying = true;
        // The duration is in milliseconds, and the whole seconds feed the percentage math, so a
        // 179500 ms video counts as 179 s.
        totalTime = (int) (mCurrentVideoView.getDuration() / 1000);
        ivPlaySmall.setImageLevel(1);
        // Removing pending ticks before starting keeps exactly one tick chain, even if an earlier
        // chain was still running.
        stopCountDownTimer();
        startCountDownTimer();
        videoTotalTime = TimeUtil.secToTime(totalTime);
        tvTime.setText(String.format("00:00/%s", videoTotalTime));
        ivLoading.setVisibility(View.GONE);

    }

    @Override
    public void onComplete() {
        LogUtil.i(TAG, "className:MicroClassMobileActivity methodName:onCompletion\t");
        // With isPlaying false, the next press of the play button goes through videoStart.
        isPlaying = false;
        onPlayFinish();
    }

    @Override
    public void onSeekComplete() {
        LogUtil.i(TAG, "className:MicroClassMobileActivity methodName:onSeekComplete\t");
        // Dragging paused playback in onStartTrackingTouch, so playback and ticks resume here.
        mCurrentVideoView.start();
        isPlaying = true;
        ivPlaySmall.setImageLevel(1);
        startCountDownTimer();
    }

    public void switchToIjkVideoView() {
        // Clearing isFirstPlay before resetVideoStatus makes videoStart load mp4Url into the newly
        // selected engine.
        isFirstPlay = false;
        stopCountDownTimer();
        ijkVideoWithSystemView.switchVideo(IjkVideoWithSystemView.TYPE.TYPE_VIDEO_IJK);
        resetVideoStatus();
    }

    public void switchToSystemVideoView() {
        // Works like switchToIjkVideoView, but selects the system VideoView engine.
        isFirstPlay = false;
        stopCountDownTimer();
        ijkVideoWithSystemView.switchVideo(IjkVideoWithSystemView.TYPE.TYPE_VIDEO_VIEW);
        resetVideoStatus();
    }


}
