/*
 * Plays a classroom video full screen, driven by video operation messages. onCreate keeps the
 * screen on, registers with EventBus, and reads the operation message and class id from the
 * intent. It then looks up the video address by the message's video id and loads it. When the
 * player is prepared, it sends a video-ready message back through MsgManager. Later start, pause,
 * continue and end operations arrive through onEvent, which drives the player, mutes or unmutes
 * the local RTC audio stream, and records a playback data entry. The end operation or a confirmed
 * exit releases the player and finishes, and onDestroy then unmutes and unregisters.
 */
package com.vellerel.landiclassplatform.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.base.BaseActivity;
import com.vellerel.landiclassplatform.event.EventVideoOpration;
import com.vellerel.landiclassplatform.message.MsgVideoOperation;
import com.vellerel.landiclassplatform.message.msgManager.MsgFactory;
import com.vellerel.landiclassplatform.message.msgManager.MsgManager;
import com.vellerel.landiclassplatform.message.msgManager.RTCBaseVideoManger;
import com.vellerel.landiclassplatform.message.msgManager.VideoAddressManager;
import com.vellerel.landiclassplatform.utils.AudioUtil;
import com.vellerel.landiclassplatform.utils.UserProfileManger;
import com.vellerel.landiclassplatform.utils.VideoPlayUtil;
import com.vellerel.landiclassplatform.utils.log.LogUtil;
import com.vellerel.landiclassplatform.widgets.ijkplayer.IJKManager;
import com.vellerel.landiclassplatform.widgets.ijkplayer.VideoPlayerIJK;
import com.vellerel.landiclassplatform.widgets.ijkplayer.VideoPlayerListener;
import com.vellerel.landiclassplatform.widgets.video.VideoPlayView;

import de.greenrobot.event.EventBus;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * description:视频播放页面
 */
public class VideoPlayActivity extends BaseActivity implements VideoPlayView.onPreparedListener {

    private static final String TAG = "IJKVideoPlayActivity";

    //音量
    private AudioManager audio;
    //视频播放控件
    private VideoPlayerIJK videoPlayView;
    //消息处理
    private MsgVideoOperation msgVideoOperation;
    /**
     * Raw address taken from VideoAddressManager. Each data entry converts it with
     * VideoPlayUtil.getRealUrl when it is logged.
     */
    private String mVideoOnLineAddress;
    /**
     * Class id from the classid extra, empty when that key is absent; it is attached to every
     * playback data entry.
     */
    private String classId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);
        LogUtil.d(TAG, "[上课界面-视频]进入了视频播放的界面");
        // Keeps the display from sleeping while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // 注册监听
        EventBus.getDefault().register(this);
        IJKManager.getInstance().init();
        audio = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        videoPlayView = (VideoPlayerIJK) findViewById(R.id.videoPlayView);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLeftWindow();
            }
        });

        msgVideoOperation = (MsgVideoOperation) getIntent().getSerializableExtra("msgContent");
        classId = getIntent().getExtras().getString("classid", "");
        // Without an operation message nothing is loaded, but the exit and volume handling still
        // work.
        if (msgVideoOperation != null) {
            String videoId = String.valueOf(msgVideoOperation.data.videoid);
            mVideoOnLineAddress = VideoAddressManager.getInstance().get(videoId);
            play(VideoAddressManager.getInstance().get(videoId));
        }
        //初始化媒体音量
        initMediaVolume();
    }

    private void play(String videoUrl) {
        // A video id with no known address yields an empty string or null here, so playback is
        // skipped and only an error is logged.
        if (TextUtils.isEmpty(videoUrl)) {
            LogUtil.e(TAG, "[视频播放]视频播放地址为空");
            return;
        }
        videoUrl = VideoPlayUtil.getRealUrl(videoUrl);
        LogUtil.i(TAG, "play\tvideoUrl:" + videoUrl);
        // 设置视频地址
        videoPlayView.setVideoURI(videoUrl);
        // Once the stream is prepared, the listener reports readiness for the received operation
        // message and records a data entry with code 6.
        videoPlayView.setListener(new VideoPlayerListener(videoPlayView) {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                super.onPrepared(mp);
                LogUtil.i(TAG, "media prepared");
                //视频推流准备通知
                MsgManager.getInstance().sendMsg(MsgFactory.getInstance().videoReadyMsg(msgVideoOperation));
                String realurl = VideoPlayUtil.getRealUrl(mVideoOnLineAddress);
                //记录一个视频准备就绪的日志
                LogUtil.getDataUtil().dataPlayVideo(classId, 6, realurl);
            }
        });
    }

    /**
     * 初始化媒体音量
     */
    private void initMediaVolume() {
        LogUtil.d(TAG, "isFirstInVideoPlay:" + UserProfileManger.getInstance().isFirstInVideoPlay());
        // The flag is cleared right after the first adjustment, so later visits keep whatever
        // media volume the user has chosen.
        if (UserProfileManger.getInstance().isFirstInVideoPlay()) {
            LogUtil.d(TAG, "给用户设置一个合适媒体音量");
            AudioUtil.setAppropriateVolume(AudioManager.STREAM_MUSIC);
            UserProfileManger.getInstance().setIsFirstInVideoPlay(false);
        }
    }

    private void showLeftWindow() {
        LogUtil.i(TAG, "[上课界面-视频]学生点击了退出播放按钮");
        // Both the back icon and the system back key lead here, so a user exit goes through this
        // confirmation. Cancel only closes the dialog, and confirm releases the player and
        // finishes.
        new AlertDialog.Builder(this).setTitle(getString(R.string.dialog_title_warn)).setMessage(getString(R.string.are_you_sure_to_exist)).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LogUtil.d(TAG, "[上课界面-视频]学生点击了取消的按钮");
                dialog.dismiss();
            }
        }).setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LogUtil.d(TAG, "[上课界面-视频]学生点击了确定按钮");
                dialog.dismiss();
                IJKManager.getInstance().release();
                finishAndRelease();
            }
        }).create().show();
    }

    /**
     * Volume keys are consumed on both press and release, so the system does not also act on them.
     * Only the press changes the music stream, by one step, showing the volume panel and playing a
     * feedback sound. Other keys get the default handling.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        LogUtil.i(TAG, "VideoPlayActivity Method dispatchKeyEvent");
        // 调节音量
        switch (event.getKeyCode()) {
            case android.view.KeyEvent.KEYCODE_VOLUME_DOWN:
                if (event.getAction() == android.view.KeyEvent.ACTION_DOWN) {
                    audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                            AudioManager.ADJUST_LOWER,
                            AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                }
                return true;
            case android.view.KeyEvent.KEYCODE_VOLUME_UP:
                if (event.getAction() == android.view.KeyEvent.ACTION_DOWN) {
                    audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                            AudioManager.ADJUST_RAISE,
                            AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                }
                return true;
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onBackPressed() {
        showLeftWindow();
    }

    /**
     * Takes the same steps as the prepared listener set in play: it sends the ready message and
     * records a data entry with code 6. The duration is not used.
     */
    @Override
    public void onPrepared(int duration) {
        LogUtil.d(TAG, "media prepared");
        //视频推流准备通知
        MsgManager.getInstance().sendMsg(MsgFactory.getInstance().videoReadyMsg(msgVideoOperation));
        String realurl = VideoPlayUtil.getRealUrl(mVideoOnLineAddress);
        //记录一个视频准备就绪的日志
        LogUtil.getDataUtil().dataPlayVideo(classId, 6, realurl);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 播放视频事件处理类
     * @param operation
     */
    public void onEvent(EventVideoOpration operation) {
        // The address is converted once per event for the data entries below.
        String realurl = VideoPlayUtil.getRealUrl(mVideoOnLineAddress);
        LogUtil.i(TAG, "path receive operation,and type is" + operation.msg.data.type);
        // After finishAndRelease clears the view, later operations are only logged and otherwise
        // ignored.
        if (videoPlayView == null) {
            LogUtil.i(TAG, "VideoPlayActivity onEvent\tvideoPlayView is null");
        } else {
            // Start and continue both resume the player and mute the local RTC audio. Pause
            // unmutes it, and end unmutes before closing. Each case records a data entry with its
            // own code from 1 to 4, and unknown types do nothing.
            switch (operation.msg.data.type) {
                // 开始播放
                case MsgVideoOperation.TYPE_START:
                    LogUtil.i(TAG, "[上课界面-视频]学生端收到了开始播放视频的消息");
                    videoPlayView.start();
                    muteLocalAudio();
                    LogUtil.getDataUtil().dataPlayVideo(classId, 1, realurl);
                    break;
                // 暂停播放
                case MsgVideoOperation.TYPE_PAUSE:
                    LogUtil.i(TAG, "[上课界面-视频]学生端收到了暂停播放视频的消息");
                    videoPlayView.pause();
                    closeMuteLocalAudio();
                    LogUtil.getDataUtil().dataPlayVideo(classId, 2, realurl);
                    break;
                // 继续播放
                case MsgVideoOperation.TYPE_CONTINUE:
                    LogUtil.i(TAG, "[上课界面-视频]学生端收到了继续播放视频的消息");
                    videoPlayView.start();
                    LogUtil.getDataUtil().dataPlayVideo(classId, 3, realurl);
                    muteLocalAudio();
                    break;
                // 结束播放
                case MsgVideoOperation.TYPE_END:
                    LogUtil.i(TAG, "[上课界面-视频]学生端收到了结束播放视频的消息");
                    LogUtil.getDataUtil().dataPlayVideo(classId, 4, realurl);
                    //关闭静音
                    closeMuteLocalAudio();
                    //关闭视频并释放资源
                    finishAndRelease();
            }
        }
    }

    /**
     * 关闭视频并释放资源
     */
    private void finishAndRelease() {
        //释放IJK播放器
        IJKManager.getInstance().release();
        // The logged value is true when the view is already null.
        LogUtil.i(TAG, "VideoPlayActivity finishAndRelease\tvideoPlayView:" + (videoPlayView == null));
        //IJK内部资源释放
        if (videoPlayView != null) {
            // Nulling the view after stopping it means a repeated call, or a later event, does not
            // reach the stopped player.
            videoPlayView.stopPlayback();
            videoPlayView = null;
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unmuting here keeps the local audio stream from staying muted after a start or continue,
        // whichever way the screen is left.
        closeMuteLocalAudio();
        // 结束监听
        EventBus.getDefault().unregister(this);
    }

    private void closeMuteLocalAudio() {
        LogUtil.d(TAG, "closeMuteLocalAudio");
        // Passing false restores the local audio stream that muteLocalAudio silences by passing
        // true.
        RTCBaseVideoManger.getInstance().muteLocalAudioStream(false);
    }

    private void muteLocalAudio() {
        LogUtil.d(TAG, "muteLocalAudio");
        RTCBaseVideoManger.getInstance().muteLocalAudioStream(true);
    }
}
