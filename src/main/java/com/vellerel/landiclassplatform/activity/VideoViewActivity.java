/*
 * Plays one video whose address and title arrive as Intent extras, showing a loading label until
 * the player is prepared and then starting playback on its own. Setup runs in a fixed order: the
 * extras are read, the views are bound, and then the URL is handed to the VideoView. The lifecycle
 * overrides pause, resume and finally stop that same player. The audio system service is taken
 * from the application context.
 */
package com.vellerel.landiclassplatform.activity;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.base.BaseExtendActivity;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

import de.greenrobot.event.EventBus;

/**
 * <pre>
 *     desc   : 视频播放页面
 * </pre>
 */
public class VideoViewActivity extends BaseExtendActivity implements View.OnClickListener {

    private String mVideoUrl;
    private String mVideoTitleName;
    private VideoView mVideoView;
    private TextView mTvVideoTitle;
    private FrameLayout mFlVideoContainer;
    private View mTvLoad;

    @Override
    protected void initView(Bundle savedInstanceState, View mRootView) {
        EventBus.getDefault().register(this);
        // The extras must be read first, because the title is shown while the views are bound and
        // the URL is parsed when the video is configured.
        getData();
        initView(mRootView);
        // 设置视频属性
        setVideoProfile();
    }

    private void getData() {
        Intent intentView = getIntent();
        //获取视频url路径
        mVideoUrl = intentView.getStringExtra("INTENT_VIDEO_VIEW_ADDRESS");
        //标题
        mVideoTitleName = intentView.getStringExtra("INTENT_VIDEO_TITLE_NAME");
        LogUtil.d("VideoViewActivity", "path url：" + mVideoUrl);
    }

    private void setVideoProfile() {
        // Uri.parse needs a non-null string, so a missing INTENT_VIDEO_VIEW_ADDRESS extra fails
        // here.
        Uri uri = Uri.parse(mVideoUrl);
        mVideoView.setVideoURI(uri);
        mVideoView.requestFocus();
        // 设置加载完成监听
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // 隐藏加载中文案
                mTvLoad.setVisibility(View.INVISIBLE);
                LogUtil.d("VideoViewActivity", "onPrepared");
                // Playback begins only after preparation completes, so the loading label stays on
                // screen for the whole buffering time.
                mVideoView.start();
            }
        });

    }

    private void initView(View mRootView) {
        findViewById(R.id.iv_back).setOnClickListener(this);
        mVideoView = mRootView.findViewById(R.id.video_view);
        mTvVideoTitle = mRootView.findViewById(R.id.tv_video_title);
        mFlVideoContainer = mRootView.findViewById(R.id.fl_container);
        mTvLoad = findViewById(R.id.tv_load);
        mTvVideoTitle.setText(mVideoTitleName);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_video_view;
    }

    @Override
    public void onClick(View view) {
        // 关闭
        finish();
    }

    /**
     * 装饰Context，音频服务改从ApplicationContext获取
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(new ContextWrapper(base) {
            @Override
            public Object getSystemService(String name) {
                // Only the audio service is redirected; every other service name falls through to
                // the wrapped base context.
                if (AUDIO_SERVICE.equals(name)) {
                    return getApplicationContext().getSystemService(name);
                }
                return super.getSystemService(name);
            }
        });
    }

    @Override
    protected void onResume() {
        mVideoView.resume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        // The pause is skipped when the VideoView reports that it cannot pause.
        if (mVideoView.canPause()) {
            mVideoView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The player is stopped and the container emptied before the field is cleared, so playback
        // ends while the activity still exists.
        mVideoView.stopPlayback();
        mFlVideoContainer.removeAllViews();
        mVideoView = null;
        super.onDestroy();
    }
}
