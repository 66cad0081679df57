/*
 * Keeps up to three recorded streams (teacher, me and other) in step with one shared timeline,
 * counted in seconds in mProgress. setVideoView wires the players, reads each stream's begin and
 * end times from PlaybackDataManager and registers an IJKManager listener. Playback begins once
 * addSourceFinishData has supplied enough distinct marks for checkResourceFinishedStatus. A
 * one-second CountDownTimer advances mProgress and calls startPlay, which decides per stream
 * whether to start, seek, hide or stop it; per-stream flags stop that decision from repeating
 * every tick. setProgress seeks: it pauses, replays courseware, page-turn, whiteboard and
 * video-prop history up to the target second over EventBus, then re-runs startPlay.
 */
package com.vellerel.landiclassplatform.interfaces.playback;

import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.collection.ArraySet;
import androidx.collection.SimpleArrayMap;

import com.google.gson.Gson;
import com.vellerel.landiclassplatform.activity.PlaybackClassActivity;
import com.vellerel.landiclassplatform.entity.PlaybackDetailEntity;
import com.vellerel.landiclassplatform.event.EventMsgSendToH5;
import com.vellerel.landiclassplatform.event.EventPlaybackMaterialChange;
import com.vellerel.landiclassplatform.event.EventPlaybackVideo;
import com.vellerel.landiclassplatform.event.EventRoundProgressBar;
import com.vellerel.landiclassplatform.event.EventTurnPage;
import com.vellerel.landiclassplatform.message.MsgTurnPage;
import com.vellerel.landiclassplatform.utils.FileUtil;
import com.vellerel.landiclassplatform.utils.TimeUtil;
import com.vellerel.landiclassplatform.utils.log.LogUtil;
import com.vellerel.landiclassplatform.widgets.ijkplayer.IJKManager;
import com.vellerel.landiclassplatform.widgets.ijkplayer.VideoPlayerIJK;
import com.vellerel.landiclassplatform.widgets.whiteboard.WhiteboardManager;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 回放音视频协议
 */
public class VideoPlayManager {


    /**
     * Separate log tags for each stream, so the per-stream start, seek and end decisions can be
     * filtered apart.
     */
    private static final String OTHER_TAG = "PLAY_BACK_OTHER_TAG";
    private static final String ME_TAG = "PLAY_BACK_ME_TAG";
    private static final String TEACHER_TAG = "PLAY_BACK_TEACHER_TAG";
    /**
     * Shared source of the three streams' info, the per-second action map and the courseware
     * change map that history replay reads.
     */
    private final PlaybackDataManager mManager;
    private static final String TAG = "PLAY_BACK_VideoPlayManager";
    /**
     * Serialises the page-turn message that sendH5ToTurnPage forwards to the H5 page.
     */
    private final Gson mGson;

    /**
     * Stored for detectViewNull, where the value 2 means all three player views are required.
     */
    public void setStudentNum(int studentNum) {
        mStudentNum = studentNum;
    }

    private int mStudentNum;
    /**
     * 播放进度监听
     */
    private CountDownTimer mCountDownTimer;
    /**
     * Set true by any stream that starts or seeks inside startPlay; when it is still false after
     * those checks, startPlay starts the timer itself.
     */
    private boolean mIsPlay;
    private PeopleVideoInfoBean mTeachInfo;
    private PeopleVideoInfoBean mMeInfo;
    /**
     * Set from whether an "other" player was passed to setVideoView, but detectViewNull overwrites
     * it from mStudentNum.
     */
    private boolean mIsTwoStudents;
    private PeopleVideoInfoBean mOtherInfo;
    private SeekBar mSeekBarProgress;
    private TextView mTvTimeCurrent;
    /**
     * Per-stream "already handled" flags: startPlay is called on every tick and only evaluates a
     * stream while its flag is false, so a playing stream is not re-seeked each second;
     * setPlayStateFalse clears all three.
     */
    private boolean mIsOtherPlay;
    private boolean mIsMePlay;
    private boolean mIsTeacherPlay;
    /**
     * Begin times in timeline seconds, copied from beginTimeRelative and passed through
     * TimeUtil.verifyTime before use.
     */
    private int mTeacherTime;
    private int mMeTime;
    private int mOtherTime;
    private VideoPlayerIJK mTeacherVideo;
    private VideoPlayerIJK mMeVideo;
    private VideoPlayerIJK mOtherVideo;
    /**
     * 标识是否为seek播放
     */
    private boolean mIsSeek;
    /**
     * 三个视频的结束时间
     */
    private int mTeacherEndTime;
    private int mMeEndTime;
    private int mOtherEndTime;
    /**
     * 第一次播放startCountDown使用
     */
    private boolean mIsTeacherFirstSeekComplete;
    /**
     * Once set, later starts of that stream go through seekTo instead of a direct start().
     */
    private boolean mIsMeSeekFirstComplete;
    private boolean mIsOtherFirstSeekComplete;
    /**
     * 标识OK 是否播放到最后
     */
    private boolean mIsAllFinish = false;
    /**
     * Records the last seek target; releaseProgress resets it to 0.
     */
    private int mFinalSeekPosition;
    private boolean mIsRxStop;
    private DrawManager mDrawManager;
    /**
     * Results of TimeUtil.verifyTime on the begin times; a negative value makes the stream seek
     * |value| + mProgress seconds in, which getTeacherVerifyTime and its siblings subtract again.
     */
    private int mTeacherVerifyTime;
    private int mMeVerifyTime;
    private int mOtherVerifyTime;
    /**
     * Timeline second of the last video-prop start (play type 1), used to work out how far into
     * that video a seek lands.
     */
    private int currentVideoStartTime;
    /**
     * True while the replayed video prop is left playing (after types 1 or 3); decides whether
     * drawWhiteBoard resumes it.
     */
    private boolean isOnlyVideoStart;
    /**
     * Set by videoFind when replay meets any video operation; drawWhiteBoard reads and clears it.
     */
    private boolean isHasVideoOperation;
    /**
     * Current timeline position in seconds; multiplied by 1000 whenever it becomes a seek target
     * in milliseconds.
     */
    private int mProgress;
    /**
     * 保证界面初始化之后才能进行操作
     */
    private boolean mHasPrepared = false;
    private boolean isPrepare;
    private int mVideoCompleteNum;
    private int mVideoPrepareNum;


    /**
     * Only fetches the data singleton and the Gson instance; players and views arrive later
     * through setVideoView and setProgressView.
     */
    public VideoPlayManager() {

        mManager = PlaybackDataManager.getInstance();
        mGson = new Gson();
    }

    /**
     * 设置视频播放
     */
    public void setVideoView(VideoPlayerIJK teacher, VideoPlayerIJK me, VideoPlayerIJK other) {
        LogUtil.v(TAG, "setVideoView");

        resetSource();

        mDrawManager = new DrawManager();

        mTeacherVideo = teacher;

        mMeVideo = me;

        mOtherVideo = other;

        mIsTwoStudents = mOtherVideo != null;

        mTeachInfo = mManager.getTeachInfo();

        mMeInfo = mManager.getMeInfo();

        mOtherInfo = mManager.getOtherInfo();

        setIJKListener();

        setVideoInfo();


    }

    /**
     * IJK 工具类相关
     */
    private void setIJKListener() {

        /**
         * 设置TAG
         */
        if (mTeacherVideo != null) {
            mTeacherVideo.setTag("teacher");

            mTeacherVideo.videoPath = mTeachInfo == null ? null : mTeachInfo.videoUrl;
        }
        if (mMeVideo != null) {

            mMeVideo.setTag("me");

            mMeVideo.videoPath = mMeInfo == null ? null : mMeInfo.videoUrl;
        }

        if (mOtherVideo != null) {
            mOtherVideo.setTag("other");

            mOtherVideo.videoPath = mOtherInfo == null ? null : mOtherInfo.videoUrl;

        }

        IJKManager.getInstance().setIJKVideoPlayer(new IJKManager.OnPrepareSeekCompleteListener() {
            @Override
            public void onPrepareAll() {
                // Preparation counts as the video resource mark (1); with H5 material a second,
                // different mark must also arrive before checkResourceFinishedStatus begins
                // playback.
                LogUtil.i(TAG, "onPrepareAll");

                mHasPrepared = true;

                addSourceFinishData(TOTAL_RESOURCE_VIDEO_FINISHED_NUM);

                checkResourceFinishedStatus();

            }

            @Override
            public void onSeekCompleteAll(boolean isTeacherSeekComplete, boolean isMeSeekComplete, boolean isOtherSeekComplete) {
                LogUtil.d(TAG, "isTeacherSeekComplete:" + isTeacherSeekComplete);
                LogUtil.d(TAG, "isMeSeekComplete:" + isMeSeekComplete);
                LogUtil.d(TAG, "isOtherSeekComplete:" + isOtherSeekComplete);

                LogUtil.i(TAG, "onSeekCompleteAll");
                // Every seekTo in the play methods is preceded by addSeekComplete; this callback
                // then starts the streams flagged as playing and restarts the timer from
                // mProgress, which the seek path set.
                mHasPrepared = false;
                EventBus.getDefault().post(new EventRoundProgressBar(false));

                startVideo();

                countDownTimer(mProgress);


            }
        }, mTeacherVideo, mMeVideo, mOtherVideo);
    }

    /**
     * Starts only the streams whose flags teacherPlay, mePlay or otherPlay set, so streams that
     * are hidden or past their end stay paused.
     */
    private void startVideo() {
        LogUtil.v(TAG, "startVideo");

        LogUtil.d(TAG, "mIsTeacherPlay:" + mIsTeacherPlay);

        LogUtil.d(TAG, "mIsMePlay:" + mIsMePlay);

        LogUtil.d(TAG, "mIsOtherPlay:" + mIsOtherPlay);

        if (mIsTeacherPlay && (mTeacherVideo != null)) {
            mTeacherVideo.start();
        }

        if (mIsMePlay && (mMeVideo != null)) {
            mMeVideo.start();
        }
        if (mIsOtherPlay && (mOtherVideo != null)) {
            mOtherVideo.start();
        }

    }

    /**
     * Number of distinct marks mSourceFinishSet must hold before playback begins: 2 when there is
     * H5 material, 1 for video only.
     */
    public static final int TOTAL_RESOURCE_FINISHED_NUM = 2;
    public static final int TOTAL_RESOURCE_VIDEO_FINISHED_NUM = 1;

    /**
     * 设置播放数据源
     */
    private void setVideoInfo() {

        if (mTeachInfo == null) {
            LogUtil.w(TAG, "teacher info is null");
        } else {

            /**
             *  seek开始时间
             */
            mTeacherTime = mTeachInfo.beginTimeRelative;

            /**
             * 教师结束时间(秒)
             */
            mTeacherEndTime = mTeachInfo.endTimeRelative;

            /**
             * 设置数据源
             */
            if (mTeacherVideo == null) {
                LogUtil.e(TAG, "mTeacherVideo is null");
            } else {
                mTeacherVideo.setVideoURI(getUri(mTeachInfo.videoUrl));
            }

            LogUtil.d(TAG, "getUri(teachInfo.videoUrl):" + getUri(mTeachInfo.videoUrl));

            LogUtil.d(TAG, "mTeacherTime:" + mTeacherTime);
        }

        if (mMeInfo == null) {
            LogUtil.w(TAG, "me info is null");
        } else {

            /**
             * seek开始时间
             */
            mMeTime = mMeInfo.beginTimeRelative;

            /**
             * 本人结束时间(秒)
             */
            mMeEndTime = mMeInfo.endTimeRelative;

            /**
             * 本人
             */
            if (mMeVideo == null) {
                LogUtil.e(TAG, "me video is null");
            } else {
                mMeVideo.setVideoURI(getUri(mMeInfo.videoUrl));
            }
            LogUtil.d(TAG, "getUri(meInfo.videoUrl):" + getUri(mMeInfo.videoUrl));

        }

        if (mIsTwoStudents) {
            if (mOtherInfo == null) {
                LogUtil.w(TAG, "mOtherInfo == null");
                return;
            }
            LogUtil.d(TAG, "getUri(otherInfo.videoUrl):" + getUri(mOtherInfo.videoUrl));

            /**
             * 其他学生
             */
            if (mOtherVideo == null) {
                LogUtil.e(TAG, "other video is null");
            } else {
                mOtherVideo.setVideoURI(getUri(mOtherInfo.videoUrl));
            }
            /**
             * seek开始时间
             */
            mOtherTime = mOtherInfo.beginTimeRelative;
            /**
             * 其他结束时间(秒)
             */
            mOtherEndTime = mOtherInfo.endTimeRelative;

            LogUtil.d(TAG, "mOtherTime:" + mOtherTime);

        }


    }


    /**
     * 判断素材是否下载完成
     */
    public void checkResourceFinishedStatus() {

        boolean hasH5Material = mManager.isHasH5Material();

        LogUtil.i(TAG, "className:VideoPlayManager methodName:checkResourceFinishedStatus"
                + "\thasH5Material:" + hasH5Material);

        // Matched with ==, so playback starts only when the count is exactly the target. With H5
        // material and only the video mark present, size 1 ≠ 2 and nothing happens until the
        // second mark arrives.
        int size = mSourceFinishSet.size();

        if (hasH5Material) {

            LogUtil.i(TAG, "className:VideoPlayManager methodName:checkResourceFinishedStatus"
                    + "\tmSourceFinishSet size:" + size);


            /**
             * source包括视频和H5（含有H5素材）
             */
            if (size == TOTAL_RESOURCE_FINISHED_NUM) {

                /**
                 * video
                 */
                videoPreAndPlay();
            }

        } else {

            LogUtil.i(TAG, "className:VideoPlayManager methodName:checkResourceFinishedStatus"
                    + " no h5 material");

            /**
             * 只有视频资源
             */
            if (size == TOTAL_RESOURCE_VIDEO_FINISHED_NUM) {

                videoPreAndPlay();
            }

        }

    }


    /**
     * Created lazily by addSourceFinishData; resetSource empties it but keeps the instance.
     */
    private Set<Integer> mSourceFinishSet;

    /**
     * 资源准备完成后开始播放
     */
    private void videoPreAndPlay() {

        LogUtil.d(TAG, "videoPreAndPlay");


        // Resumes at mProgress, which is 0 on first entry or after releaseProgress.
        startCountdown(mProgress);

    }

    /**
     * 根据url获取本地文件路径
     */
    private String getUri(String videoUrl) {

        if (TextUtils.isEmpty(videoUrl)) {
            LogUtil.e(TAG, "videoUrl is null");

            return "";
        }

        LogUtil.d(TAG, "getUri");
        File file = FileUtil.getDownloadFileName(videoUrl);

        String localPath = null;

        if (!TextUtils.isEmpty(videoUrl) && file != null && file.exists()) {
            //直接播放video
            localPath = file.getAbsolutePath();
        }

        return localPath;


    }

    private void startCountdown(int currentProgress) {
        LogUtil.d(TAG, "startCountdown");
        // Clearing the per-stream flags first lets startPlay judge every stream again at the new
        // position.
        setPlayStateFalse();

        LogUtil.d(TAG, "currentProgress:" + currentProgress);

        // Later seek targets and timer restarts are computed from this stored value.
        mProgress = currentProgress;

        startPlay();
    }

    /**
     * 创建倒计时
     */
    private void countDownTimer(final int currentProgress) {


        cancelCountDownTime();

        // Runs for 1,800,000 ms (30 minutes), ticking every 1000 ms. That matches the 1800-second
        // cap in cappedTimeText, and onFinish pauses everything when it ends.
        mCountDownTimer = new CountDownTimer(30 * 60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

                mProgress = currentProgress + (int) ((30 * 60 * 1000 - millisUntilFinished) / 1000) + 1;

                startPlay();

                setMediaControllerStatus(mProgress);

                mDrawManager.drawProgress(mProgress);
            }

            @Override
            public void onFinish() {

                pause();
            }
        };

        mCountDownTimer.start();

    }

    /**
     * Cancels without clearing the field, so a later call with a stale timer is harmless.
     */
    private void cancelCountDownTime() {
        if (mCountDownTimer == null) {
            return;
        }
        mCountDownTimer.cancel();
    }

    /**
     * Requires setProgressView to have been called, since both views are used without a null
     * check. The label text is capped at 1800 seconds while the bar takes the raw value.
     */
    public void setMediaControllerStatus(Integer currentProgress) {
        /**
         * 设置拖动条前进
         */
        mSeekBarProgress.setProgress(currentProgress);

        mTvTimeCurrent.setText(cappedTimeText(currentProgress));


    }

    private void pauseVideo() {
        // Pauses only from 3000 seconds on, the same threshold isFinishPlay uses.
        if (mProgress >= 3000) {

            LogUtil.d(TAG, "pauseVideo");
            pause();
        }

    }


    /**
     * Must run before the first timer tick, which updates these views.
     */
    public void setProgressView(SeekBar seekBarProgress, TextView tvTimeCurrent) {
        mSeekBarProgress = seekBarProgress;

        mTvTimeCurrent = tvTimeCurrent;

    }

    /**
     * Order matters: mIsSeek makes the play methods seek instead of start, pause cancels the old
     * timer and clears the flags, IJKManager's seek-complete tracking is reset before new seeks
     * are added, and history is redrawn before startCountdown resumes the streams.
     */
    public void setProgress(int seekTime, boolean isUserSeek) {

        LogUtil.d(TAG, "setProgress");

        mFinalSeekPosition = seekTime;

        mIsSeek = true;

        pause();

        IJKManager.getInstance().resetSeekComplete();

        loadHistory(seekTime);

        startCountdown(seekTime);

    }

    /**
     * 加载历史道具
     */
    private void loadHistory(int seekTime) {

        ArrayMap<Long, List<PlaybackDetailEntity.ActionBean>> actionMap = mManager.getActionMap();

        if (actionMap == null || actionMap.size() == 0) {
            LogUtil.e(TAG, "action map is null");
            return;
        }


        /**
         * 清空画板
         */
        WhiteboardManager.getInstance().clear();

        /**
         * 查找换课件动作
         */
        getLastMaterialType(seekTime);

        /**
         * 查找turn
         */
        int[] pageAndProgress = getPageAndProgress(seekTime, actionMap);

        int toPage = pageAndProgress[0] - 1;

        /**
         * 进行翻页
         */
        EventTurnPage eventTurnPage = new EventTurnPage(toPage);

        EventBus.getDefault().post(eventTurnPage);

        sendH5ToTurnPage(toPage + 1);

        /**
         * 画白板
         */
        drawWhiteBoard(pageAndProgress[1], seekTime);


    }

    /**
     * Scans seconds seekTime down to 1 (second 0 is never checked) and posts the type of the
     * nearest earlier courseware change. If none is found it posts the default event with true and
     * "5002".
     */
    private void getLastMaterialType(int seekTime) {

        boolean hasChangeMaterial = mManager.isHasChangeMaterial();

        if (!hasChangeMaterial) {
            return;
        }


        Map<Long, String> courseWareChangeMap = mManager.getCourseWareChangeMap();

        if (courseWareChangeMap == null || courseWareChangeMap.size() == 0) {
            return;
        }

        for (int i = seekTime; i > 0; i--) {
            if (courseWareChangeMap.containsKey((long) i)) {

                String type = courseWareChangeMap.get((long) i);

                EventPlaybackMaterialChange event = new EventPlaybackMaterialChange(false, type);

                EventBus.getDefault().post(event);

                return;
            }
        }

        /**
         * 默认流程
         */
        EventPlaybackMaterialChange event = new EventPlaybackMaterialChange(true, "5002");

        EventBus.getDefault().post(event);

    }

    /**
     * Sends the 1-based page only while PlaybackClassActivity's current material type equals its
     * H5 constant; otherwise the EventTurnPage posted before it is the only page change.
     */
    private void sendH5ToTurnPage(int toPage) {

        /**
         * 如果副课件是H5，则发送翻页消息
         */
        if (PlaybackClassActivity.PB_MATERIAL_TYPE_H5.equals(PlaybackClassActivity.currentMaterialType)) {

            MsgTurnPage msgTurnPage = new MsgTurnPage();

            msgTurnPage.data.toPage = toPage;

            String toJson = mGson.toJson(msgTurnPage);

            EventBus.getDefault().post(new EventMsgSendToH5(toJson));


        }


    }

    /**
     * Replays every second from startProgress to progress inclusive, drawing its actions and
     * feeding any action list to videoFind. Afterwards a video prop left running is resumed at the
     * right offset; if no video operation was seen, a stop is posted. When startProgress is
     * greater than progress it returns before posting either.
     */
    private void drawWhiteBoard(int startProgress, int progress) {

        LogUtil.d(TAG, "drawWhiteBoard startProgress:" + startProgress);

        LogUtil.d(TAG, "drawWhiteBoard progress:" + progress);

        if (mDrawManager == null) {
            LogUtil.e(TAG, "mDrawManager==null");
            return;
        }

        if (startProgress > progress) {
            LogUtil.i(TAG, "startProgress>=progress");
            return;
        }

        SimpleArrayMap<Long, List<PlaybackDetailEntity.ActionBean>> actionMap = mManager.getActionMap();

        if (actionMap == null) {

            LogUtil.e(TAG, "actionMap==null");
            return;
        }

        while (startProgress <= progress) {

            mDrawManager.drawProgress(startProgress);

            List<PlaybackDetailEntity.ActionBean> actionBeanList = actionMap.get((long) (startProgress));

            if (actionBeanList != null) {

                videoFind(actionBeanList, startProgress, progress);

            }

            startProgress++;
        }

        if (isHasVideoOperation) {
            isHasVideoOperation = false;

            if (isOnlyVideoStart) {
                continuePlayVideo(progress);
            }

        } else {
            stopPlayVideo();
        }


    }

    /**
     * Posts a made-up action with data type 4, the value videoFind treats as ending the video, so
     * a prop from before the seek is closed.
     */
    private void stopPlayVideo() {

        EventPlaybackVideo eventPlaybackVideo = new EventPlaybackVideo();

        PlaybackDetailEntity.DataBean dataBean = new PlaybackDetailEntity.DataBean();

        dataBean.type = 4;

        eventPlaybackVideo.mDataBean = dataBean;

        EventBus.getDefault().post(eventPlaybackVideo);


    }

    /**
     * Offset is the distance from the prop's start: started at second 50 and sought to 90 gives
     * 40. Sent as data type 7, and isOnlyVideoStart is cleared so a later replay does not resume
     * it again.
     */
    private void continuePlayVideo(int seekTime) {

        EventPlaybackVideo eventPlaybackVideo = new EventPlaybackVideo();

        eventPlaybackVideo.isOnlyPlay = isOnlyVideoStart;

        eventPlaybackVideo.videoOffsetTime = seekTime - currentVideoStartTime;

        LogUtil.d(TAG, "seekTime:" + (seekTime - currentVideoStartTime));

        PlaybackDetailEntity.DataBean dataBean = new PlaybackDetailEntity.DataBean();

        dataBean.type = 7;

        eventPlaybackVideo.mDataBean = dataBean;

        isOnlyVideoStart = false;

        EventBus.getDefault().post(eventPlaybackVideo);


    }

    /**
     * 播放视频道具
     */
    private void videoFind(List<PlaybackDetailEntity.ActionBean> actionBeanList, int seekTime, int progress) {

        LogUtil.d(TAG, "videoFind:" + "videoFind");


        for (PlaybackDetailEntity.ActionBean actionBean : actionBeanList) {

            int type = actionBean.action_content.type;

            LogUtil.d(TAG, "videoFind type:" + type);

            if (type == 501) {

                LogUtil.d(TAG, "videoFind type == TYPE_VIDEO_OPERATION");

                /**
                 * 视频操作道具
                 */
                isHasVideoOperation = true;

                EventPlaybackVideo eventPlaybackVideo = new EventPlaybackVideo();

                int playType = actionBean.action_content.data.type;

                LogUtil.d(TAG, "videoFind playType:" + playType);

                eventPlaybackVideo.mDataBean = actionBean.action_content.data;

                switch (playType) {
                    case 1:

                        isOnlyVideoStart = true;

                        currentVideoStartTime = seekTime;

                        break;
                    case 2:

                        /**
                         * 获取需要seek需要的时间
                         */
                        eventPlaybackVideo.videoOffsetTime = seekTime - currentVideoStartTime;

                        isOnlyVideoStart = false;

                        break;
                    case 3:

                        /**
                         * 获取需要seek需要的时间
                         */
                        eventPlaybackVideo.videoOffsetTime = seekTime - currentVideoStartTime;

                        isOnlyVideoStart = true;

                        break;
                    case 4:

                        isOnlyVideoStart = false;


                        break;
                }

                /**
                 * 发送视频事件
                 */
                EventBus.getDefault().post(eventPlaybackVideo);

            }
        }
    }

    /**
     * 获取turn页数
     */
    private int[] getPageAndProgress(int seekTime, ArrayMap<Long, List<PlaybackDetailEntity.ActionBean>> actionMap) {

        LogUtil.d(TAG, "getPageAndProgress progress:" + seekTime);

        /**
         * 最后翻到的页数
         */
        int finalTurnPage = 1;

        int progress = 0;

        for (int i = seekTime; i > 0; i--) {

            LogUtil.d(TAG, "progress:" + i);

            List<PlaybackDetailEntity.ActionBean> actionBeen = actionMap.get((long) i);

            if (actionBeen == null) {
                continue;
            }

            boolean flag = false;

            for (PlaybackDetailEntity.ActionBean actionBean : actionBeen) {

                int type = actionBean.action_content.type;

                LogUtil.v(TAG, "type:" + type);
                switch (type) {
                    case 301:

                        int toPage = actionBean.action_content.data.toPage;

                        finalTurnPage = toPage;

                        flag = true;
                        break;
                }

                if (flag) {

                    progress = i;

                    LogUtil.d(TAG, "lastProgress:" + progress);

                    return new int[]{finalTurnPage, progress};
                }
            }


        }

        return new int[]{finalTurnPage, progress};
    }

    /**
     * 秒数转时间文本，最大1800秒
     */
    private String cappedTimeText(int seconds) {

        if (seconds > 1800) {

            return TimeUtil.secToTime(1800);
        } else {
            return TimeUtil.secToTime(seconds);
        }


    }

    /**
     * Resuming reuses the seek path at the current position, so every stream is re-seeked and
     * history is redrawn before play continues.
     */
    public void play() {
        LogUtil.d(TAG, "play:progress:" + mProgress);
        setProgress(mProgress, false);
    }

    /**
     * 开始播放音视频
     */
    public void startPlay() {

        if (mTeacherVideo != null) {
            teacherPlay();
        }
        if (mMeVideo != null) {
            mePlay();
        }
        if (mIsTwoStudents && mOtherVideo != null) {
            otherPlay();
        }
        if (!mIsPlay) {
            LogUtil.i(TAG, "all video not play");

            EventBus.getDefault().post(new EventRoundProgressBar(false));

            if (mHasPrepared) {
                LogUtil.i(TAG, "has Prepared");

                mHasPrepared = false;

                LogUtil.i(TAG, "mProgress:" + mProgress);

                countDownTimer(mProgress);

            } else if (mIsAllFinish) {

                mIsAllFinish = false;

                if (mIsSeek) {
                    mIsSeek = false;

                    LogUtil.i(TAG, "mProgress:" + mProgress);
                    countDownTimer(mProgress);
                }
            } else if (!mHasPrepared && mIsSeek) {

                mIsSeek = false;

                LogUtil.i(TAG, "mProgress" + mProgress);

                countDownTimer(mProgress);
            }
        }


    }

    /**
     * Example: a verified begin of -5 at progress 10 seeks to 15000 ms. A begin of 20 at progress
     * 30 starts directly on a first plain run, or otherwise seeks to 10000 ms. A begin of 20 at
     * progress 10 hides the view and leaves the flag false, so later ticks check again. Past the
     * end time it returns before setting the flag.
     */
    private void teacherPlay() {

        if (!mIsTeacherPlay) {
            mTeacherVerifyTime = TimeUtil.verifyTime(mTeacherTime);
            int verifyTime = TimeUtil.verifyTime(mTeacherEndTime);

            LogUtil.i(TEACHER_TAG, "mEndTime:" + verifyTime);


            if (mTeacherVerifyTime < 0) { // 需要seek的操作

                int needSeekTo = (-mTeacherVerifyTime + mProgress) * 1000;

                LogUtil.i(TEACHER_TAG, "verifyTime<0 verifyTime:" +

                        mTeacherVerifyTime + "\t" +

                        "needSeekTo:" + needSeekTo);

                boolean isEndPlay = teacherEndPlay(verifyTime);

                if (isEndPlay) {
                    return;
                }

                LogUtil.i(TEACHER_TAG, "teacher play");

                LogUtil.d(TAG, "teacher seek to");

                IJKManager.getInstance().addSeekComplete();

                mTeacherVideo.seekTo(needSeekTo);

                mTeacherVideo.setVisibility(View.VISIBLE);

                mIsTeacherPlay = true;

                mIsPlay = true;


            } else if (mProgress >= mTeacherVerifyTime) {

                boolean isEndPlay = teacherEndPlay(verifyTime);

                if (isEndPlay) {
                    return;
                }

                LogUtil.i(TEACHER_TAG, "teacher continue");
                mIsTeacherPlay = true;
                mIsPlay = true;
                /**
                 * 第一次播放
                 */
                if (!mIsTeacherFirstSeekComplete && !mIsSeek && !mHasPrepared) {
                    LogUtil.d(TAG, "teacher start");
                    mTeacherVideo.start();
                    mIsTeacherFirstSeekComplete = true;
                    /**
                     * seek播放
                     */
                } else {
                    LogUtil.d(TAG, "teacher seek to ");
                    IJKManager.getInstance().addSeekComplete();

                    mTeacherVideo.seekTo((mProgress - mTeacherVerifyTime) * 1000);
                }

                mTeacherVideo.setVisibility(View.VISIBLE);

            } else {
                mTeacherVideo.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Uses a strict >, so at exactly the end second the stream still counts as playing; past it
     * the stream is paused and hidden, and mIsAllFinish is set for startPlay.
     */
    private boolean teacherEndPlay(int verifyEndTime) {

        LogUtil.d(TEACHER_TAG, "" + "mProgress > mEndTime:" + (mProgress > verifyEndTime));

        if (mProgress > verifyEndTime) {
            mTeacherVideo.pause();

            mTeacherVideo.setVisibility(View.GONE);

            mIsAllFinish = true;
            EventBus.getDefault().post(new EventRoundProgressBar(false));
            return true;
        } else {
            mIsAllFinish = false;
            return false;
        }


    }

    /**
     * Follows the same three cases and end check as teacherPlay, with a seek of (-begin +
     * progress) seconds when the begin is negative.
     */
    private void mePlay() {
        if (!mIsMePlay) {
            mMeVerifyTime = TimeUtil.verifyTime(mMeTime);
            int verifyTime = TimeUtil.verifyTime(mMeEndTime);

            LogUtil.i(ME_TAG, "verifyTimeSecond:" + mMeVerifyTime);

            if (mMeVerifyTime < 0) { // 需要seek操作

                int needSeekTo = (-mMeVerifyTime + mProgress) * 1000;


                boolean isEndPlay = mePlayEnd(verifyTime);

                if (isEndPlay) {
                    return;
                }


                LogUtil.i(ME_TAG, "verifyTime<0" + " " +
                        "verifyTime:" + mMeVerifyTime + "\t" +
                        "needSeekTo:" + needSeekTo);

                LogUtil.d(TAG, "me seek");

                IJKManager.getInstance().addSeekComplete();


                mMeVideo.setVisibility(View.VISIBLE);

                mMeVideo.seekTo(needSeekTo);

                LogUtil.i(ME_TAG, "me play");

                mIsMePlay = true;
                mIsPlay = true;

            } else if (mProgress >= mMeVerifyTime) {

                boolean isEndPlay = mePlayEnd(verifyTime);

                if (isEndPlay) {
                    return;
                }


                LogUtil.i(ME_TAG, "me continue");
                mMeVideo.setVisibility(View.VISIBLE);

                mIsPlay = true;
                /**
                 * 第一次播放直接start，否则seekTo
                 */
                if (!mIsMeSeekFirstComplete && !mIsSeek && !mHasPrepared) {
                    LogUtil.d(ME_TAG, "me start");

                    mMeVideo.start();

                    mIsMeSeekFirstComplete = true;

                } else {
                    LogUtil.d(ME_TAG, "me seek");

                    IJKManager.getInstance().addSeekComplete();

                    mMeVideo.seekTo((mProgress - mMeVerifyTime) * 1000);
                }
                mIsMePlay = true;
                mMeVideo.setVisibility(View.VISIBLE);
            } else {
                mMeVideo.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same rule as teacherEndPlay for the "me" stream: strictly past the verified end it pauses,
     * hides and reports true.
     */
    private boolean mePlayEnd(int verifyEndTime) {
        if (mProgress > verifyEndTime) {


            LogUtil.i(ME_TAG, "mProgress > meVerifyEndTime");

            mMeVideo.pause();

            mMeVideo.setVisibility(View.GONE);

            mIsAllFinish = true;
            EventBus.getDefault().post(new EventRoundProgressBar(false));

            return true;
        } else {
            mIsAllFinish = false;

            return false;
        }

    }

    /**
     * Reached only with two students. Follows teacherPlay's three cases, plus a null check on the
     * player in the second case.
     */
    private void otherPlay() {
        if (!mIsOtherPlay) {

            mOtherVerifyTime = TimeUtil.verifyTime(mOtherTime);

            int verifyEndTime = TimeUtil.verifyTime(mOtherEndTime);

            LogUtil.i(OTHER_TAG, "verifyTimeSecond:" + mOtherVerifyTime);

            if (mOtherVerifyTime < 0) {


                boolean isEndPlay = otherPlayEnd(verifyEndTime);

                if (isEndPlay) {

                    return;
                }

                mOtherVideo.setVisibility(View.VISIBLE);

                int needSeekTo = (-mOtherVerifyTime + mProgress) * 1000;
                LogUtil.i(OTHER_TAG, "verifyTime<0 verifyTime:" +

                        mOtherVerifyTime + "\t" +

                        "needSeekTo:" + needSeekTo);

                LogUtil.d(OTHER_TAG, "other seek");

                IJKManager.getInstance().addSeekComplete();

                mOtherVideo.seekTo(needSeekTo);

                LogUtil.i(OTHER_TAG, "other student play");

                mIsOtherPlay = true;
                mIsPlay = true;
            } else if (mProgress >= mOtherVerifyTime) {
                LogUtil.i(OTHER_TAG, "verifyTimeSecond:" + mOtherVerifyTime);
                if (mOtherVideo == null) {
                    return;
                }

                boolean isEndPlay = otherPlayEnd(verifyEndTime);

                if (isEndPlay) {
                    return;
                }


                LogUtil.i(TAG, "other continue");
                /**
                 * 第一次播放直接start，否则seekTo
                 */
                if (!mIsOtherFirstSeekComplete && !mIsSeek && !mHasPrepared) {

                    LogUtil.d(OTHER_TAG, "other start");

                    mOtherVideo.start();

                    mIsOtherFirstSeekComplete = true;
                } else {

                    LogUtil.d(OTHER_TAG, "other start");

                    IJKManager.getInstance().addSeekComplete();

                    mOtherVideo.seekTo((mProgress - mOtherVerifyTime) * 1000);

                }

                LogUtil.i(TAG, "other student play");
                mIsOtherPlay = true;
                mIsPlay = true;
                mOtherVideo.setVisibility(View.VISIBLE);
            } else {
                mOtherVideo.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same end rule as the other streams; it overwrites mIsAllFinish, so it decides that flag
     * whenever it runs last.
     */
    private boolean otherPlayEnd(int verifyEndTime) {
        if (mProgress > verifyEndTime) {

            mOtherVideo.setVisibility(View.GONE);


            mOtherVideo.pause();
            EventBus.getDefault().post(new EventRoundProgressBar(false));

            mIsAllFinish = true;
            return true;
        }

        mIsAllFinish = false;

        return false;
    }

    /**
     * 暂停
     */
    public void pause() {
        LogUtil.d(TAG, "pause");
        setFullPlayFalse();

        cancelCountDownTime();

        if (mMeVideo != null) {
            mMeVideo.pause();
        }


        if (mTeacherVideo != null) {
            mTeacherVideo.pause();
        }

        if (mOtherVideo != null) {
            mOtherVideo.pause();
        }


    }

    /**
     * 检查视频控件是否都已设置
     */
    public boolean detectViewNull() {

        if (mStudentNum == 2) {

            mIsTwoStudents = true;
            return detectNull(mTeacherVideo, mMeVideo, mOtherVideo);
        } else {
            mIsTwoStudents = false;
            return detectNull(mTeacherVideo, mMeVideo);
        }

    }

    /**
     * Returns true for an empty argument list.
     */
    private boolean detectNull(Object... args) {

        for (Object object : args) {
            if (object == null) {
                return false;
            }
        }

        return true;
    }


    /**
     * 解除订阅
     */
    public void unSubscribe() {

        LogUtil.d(TAG, "unSubscribe");

        /**
         * 取消订阅
         */
        setFullPlayFalse();

        resetSource();

    }

    /**
     * 设置完全暂停
     */
    private void setFullPlayFalse() {
        LogUtil.d(TAG, "setFullPlayFalse");
        /**
         * 将每个视频播放的状态关闭
         */
        setPlayStateFalse();
        /**
         * 设置完全不播放的状态
         */
        mIsPlay = false;

        mIsAllFinish = false;

    }

    private void resetSource() {
        if (mSourceFinishSet != null) {
            mSourceFinishSet.clear();
        }
    }

    private void setPlayStateFalse() {

        LogUtil.d(TAG, "setPlayStateFalse");

        mIsTeacherPlay = false;

        mIsMePlay = false;

        mIsOtherPlay = false;
    }

    /**
     * @return 是否播放状态
     */
    public boolean isPlay() {
        return mIsPlay;
    }

    /**
     * 完全播放完成
     */
    public boolean isFinishPlay() {
        LogUtil.d(TAG, "mProgress:" + mProgress);


        if (mProgress >= 3000) {
            return true;
        } else {
            return false;
        }


    }

    public void cancelCountDownTimer() {
        LogUtil.d(TAG, "cancelCountDownTimer");
        /**
         * 取消监听
         */

        if (mCountDownTimer == null) {
            LogUtil.i(TAG, "mCountDownTimer==null");
            return;
        }
        mCountDownTimer.cancel();

    }

    /**
     * Player position in ms minus the seek offset applied when the teacher stream began before the
     * timeline. Example: stored -5 at progress 10 gives 15000, so a position of 16000 returns
     * 1000. A non-negative value subtracts nothing. Requires the teacher player to be set.
     */
    public long getTeacherVerifyTime() {
        int verifyTime = verifyTime(mTeacherVerifyTime);

        long teacherTime = mTeacherVideo.getCurrentPosition() - verifyTime;

        LogUtil.d(TAG, "teacherTime:" + teacherTime);
        return teacherTime;
    }

    public long getMeVerifyTime() {

        int verifyTime = verifyTime(mMeVerifyTime);

        long meTime = mMeVideo.getCurrentPosition() - verifyTime;

        LogUtil.d(TAG, "meTime:" + meTime);

        return meTime;
    }

    /**
     * Returns 0 when there is no "other" player; otherwise it works like getTeacherVerifyTime.
     */
    public long getOtherVerifyTime() {

        if (mOtherVideo == null) {
            return 0;
        }

        int verifyTime = verifyTime(mOtherVerifyTime);

        long otherTime = mOtherVideo.getCurrentPosition() - verifyTime;

        LogUtil.d(TAG, "otherTime:" + otherTime);

        return otherTime;
    }

    /**
     * Same formula as the needSeekTo values in the play methods, recomputed with the current
     * mProgress.
     */
    private int verifyTime(int time) {
        if (time < 0) {


            return (-time + mProgress) * 1000;
        } else {
            return 0;
        }
    }

    /**
     * Rewinds to second 0 and clears the play flags so the next start begins at the beginning; the
     * timer is not cancelled here.
     */
    public void releaseProgress() {
        mProgress = 0;
        mFinalSeekPosition = 0;
        setFullPlayFalse();

    }

    /**
     * Marks go into a set, so repeated reports of the same mark, such as onPrepareAll firing
     * twice, still count once toward the total.
     */
    public void addSourceFinishData(int mark) {

        if (mSourceFinishSet == null) {
            mSourceFinishSet = new ArraySet<>();
        }

        mSourceFinishSet.add(mark);
    }

}
