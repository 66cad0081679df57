package com.vellerel.landiclassplatform.activity;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.collection.ArraySet;
import androidx.recyclerview.widget.RecyclerView;
import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.base.BaseActivity;
import com.vellerel.landiclassplatform.chat.ChatAdapter;
import com.vellerel.landiclassplatform.chat.ChatMessage;
import com.vellerel.landiclassplatform.chat.SpeedyLinearLayoutManager;
import com.vellerel.landiclassplatform.event.EventAwardsJoin;
import com.vellerel.landiclassplatform.event.EventAwardsLeaved;
import com.vellerel.landiclassplatform.interfaces.JoinChannelFailListener;
import com.vellerel.landiclassplatform.message.msgManager.AgoraVideoManager;
import com.vellerel.landiclassplatform.message.msgManager.ClassMemberInfoManager;
import com.vellerel.landiclassplatform.message.msgManager.MsgFactory;
import com.vellerel.landiclassplatform.message.msgManager.MsgManager;
import com.vellerel.landiclassplatform.message.msgManager.RTCBaseVideoManger;
import com.vellerel.landiclassplatform.message.msgManager.RTCVideoMangerType;
import com.vellerel.landiclassplatform.message.msgManager.RtcView;
import com.vellerel.landiclassplatform.tool.FlexibleCountDownTimer;
import com.vellerel.landiclassplatform.utils.NumberUtil;
import com.vellerel.landiclassplatform.utils.TimeUtil;
import com.vellerel.landiclassplatform.utils.UserProfileManger;
import com.vellerel.landiclassplatform.utils.log.LogUtil;
import com.vellerel.landiclassplatform.utils.log.ali.AliFailureRequestCacheManager;
import com.vellerel.landiclassplatform.widgets.ClassMessageView;
import com.vellerel.landiclassplatform.widgets.PenMenuView;
import com.vellerel.landiclassplatform.widgets.TimeLayout;
import com.vellerel.landiclassplatform.widgets.TouchableFrameLayout;

import de.greenrobot.event.EventBus;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class TeachingActivity extends BaseActivity implements View.OnClickListener, PenMenuView.OnColorSelectedListener, JoinChannelFailListener {
    private final Set mIdSet = new ArraySet<>();
    private final List<ChatMessage> chatMessageList = new ArrayList<>();
    public String classId;
    public String teacherId;
    public String otherId;
    private ChatAdapter adapter;
    private FrameLayout flH5WebViewContainer;
    private TouchableFrameLayout flH5WebViewTouchableContainer;
    private FrameLayout flH5OverlayContainer;
    private TextView tvOtherHint;
    private TextView tvTeacherHint;

    private RtcView surfaceViewMe;
    private RtcView surfaceViewTeacher;

    private RelativeLayout rlMe;
    private RelativeLayout rlTeacher;

    private LinearLayout rlProgress;
    private ProgressBar animationCourseProgressBar;
    private TextView tvPercent;

    private ImageView ivChat;
    private ImageView ivMuteRemoteOthers;
    private boolean isChatOpen;
    private RecyclerView rvChat;
    private int rvChatItemHeight;

    private ClassMessageView mCmvMessageContent;
    private OnTouchOutsideViewListener mOnTouchOutsideViewListener;

    private boolean shouldSndToServer;

    private boolean rtcIsChanging = false;

    private FrameLayout mFlGrayNotice;
    private boolean isZoomIn;

    private TimeLayout mTimeLayout;
    private TextView mTvTeacherHintZoom;
    private FrameLayout mFlTeacherTime;
    private RelativeLayout mRlTeacherZoom;

    private boolean isTeacherAlreadyIn;
    private boolean isClassContentDismissByOutSide;
    private boolean isMuteTeacherVideo;
    private boolean isShowContent;
    private long mBeginTime;

    private FlexibleCountDownTimer mFlexibleCountDownTimer;
    private String rtcChangedUUID;
    private boolean isOneToOne;

    private void classAnimationView() {
        flH5WebViewContainer = (FrameLayout) findViewById(R.id.fl_h5_web_view_container);
        flH5WebViewTouchableContainer = (TouchableFrameLayout) findViewById(R.id.fl_h5_web_view_touchable_container);
        flH5OverlayContainer = (FrameLayout) findViewById(R.id.fl_h5_overlay_container);
        // The web content container starts out not accepting touches.
        flH5WebViewTouchableContainer.setCanTouchable(false);

        rlProgress = (LinearLayout) findViewById(R.id.rl_progress);
        animationCourseProgressBar = (ProgressBar) findViewById(R.id.pb);
        tvPercent = (TextView) findViewById(R.id.tv_percent);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void chatViewSet() {
        rvChat = (RecyclerView) findViewById(R.id.rv_chat);

        rvChatItemHeight = (int) getResources().getDimension(R.dimen.chat_item_height);
        RecyclerView.LayoutManager mLayoutManager = new SpeedyLinearLayoutManager(this);
        rvChat.setLayoutManager(mLayoutManager);
        mLayoutManager.setAutoMeasureEnabled(true);
        adapter = new ChatAdapter(this, chatMessageList);
        rvChat.setAdapter(adapter);
        // The chat starts collapsed to one item height, which matches isChatOpen starting false.
        setRvChatBottom();
        adapter.setOnTextClickListener(new ChatAdapter.OnTextClickListener() {
            @Override
            public void onClick() {
                if (isChatOpen) {
                    setRvChatBottom();
                } else {
                    setFullRvChat();
                }
                // The flag is flipped after resizing, so it always describes the state just
                // applied.
                isChatOpen = !isChatOpen;
            }
        });
    }

    private void setFullRvChat() {
        LogUtil.i("TeachingActivity", "TeachingActivity Method setFullRvChat");
        // The cast requires rvChat's parent to be a FrameLayout.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) rvChat.getLayoutParams();
        // Gravity is not reset here, so the expanded list keeps the BOTTOM gravity set by
        // setRvChatBottom.
        layoutParams.height = (int) (getResources().getDimension(R.dimen.chat_height));
        rvChat.setLayoutParams(layoutParams);
    }

    private void setRvChatBottom() {
        LogUtil.i("TeachingActivity", "TeachingActivity setRvChatBottom"
                + "\trvChatItemHeight:" + rvChatItemHeight);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) rvChat.getLayoutParams();
        layoutParams.height = rvChatItemHeight;
        layoutParams.gravity = Gravity.BOTTOM;
        rvChat.setLayoutParams(layoutParams);
        refreshChatUI();
    }

    private void classMessageContentView() {
        mCmvMessageContent = (ClassMessageView) findViewById(R.id.cmv_message_content);
        mCmvMessageContent.setAdapter(adapter);
        setOnTouchOutsideViewListener(
                new TeachingActivity.OnTouchOutsideViewListener() {
                    @Override
                    public void onTouchOutside(MotionEvent event) {
                        // The flag is set only when the panel was actually visible and was hidden
                        // by this touch.
                        if (mCmvMessageContent.getVisibility() == View.VISIBLE) {
                            isClassContentDismissByOutSide = true;
                            mCmvMessageContent.setVisibility(View.GONE);
                        }
                    }
                }
        );
    }

    public void setOnTouchOutsideViewListener(
            TeachingActivity.OnTouchOutsideViewListener mOnTouchOutsideViewListener,
            View... views) {
        this.mOnTouchOutsideViewListener = mOnTouchOutsideViewListener;
    }

    public TeachingActivity.OnTouchOutsideViewListener getOnTouchOutsideViewListener() {
        return mOnTouchOutsideViewListener;
    }

    public interface OnTouchOutsideViewListener {
        void onTouchOutside(MotionEvent event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is checked, so a single gesture reports an outside touch at most once.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (mOnTouchOutsideViewListener != null) {
                // Raw screen coordinates are used because getGlobalVisibleRect also reports screen
                // coordinates.
                int x = (int) event.getRawX();
                int y = (int) event.getRawY();
                Rect rectClassContent = new Rect();
                Rect rectIvChat = new Rect();
                mCmvMessageContent.getGlobalVisibleRect(rectClassContent);
                ivChat.getGlobalVisibleRect(rectIvChat);
                // A tap on the chat icon is not counted as outside, so it is left to the icon's
                // own click handling. Both views must already be bound once a listener is set.
                if (!rectClassContent.contains(x, y) && !rectIvChat.contains(x, y)) {
                    mOnTouchOutsideViewListener.onTouchOutside(event);
                }
            }
        }
        // The event is always passed on, so outside touches still reach their target views.
        return super.dispatchTouchEvent(event);
    }

    private void setZoomInPopupNotice() {
        isZoomIn = false;
        mFlGrayNotice = (FrameLayout) findViewById(R.id.fl_gray_notice);
        ImageView ivZoomNotive = (ImageView) findViewById(R.id.iv_zoom_notice);

        boolean classZoomNoticeShowed = UserProfileManger.getInstance().isClassZoomNoticeShowed();
        LogUtil.i("TeachingActivity", "setZoomIn{\n" +
                "            ivZoomNotive.setVisibility(View.VISIBLE);\n" +
                "            mFlGrayNotice.setVisibility(View.VISIBLE);\n" +
                "            mFlGrayNotice.setOnClickListener(new View.OnClickListener() {\n" +
                "                @Override\n" +
                "                public void onClick(final View v) {\n" +
                "                    mFlGrayNotice.setVisibility(View.GONE);\n" +
                "                    ivZoomNotive.setVisibility(View.GONE);\n" +
                "                    UserProfileManger.getInstance().setIsClassZoomNoticeShow(true);\n" +
                "                }\n" +
                "            });\n" +
                "        }" + "PopupNotice"
                + "\tclassZoomNoticeShowed:" + classZoomNoticeShowed);
        // The teacher notice state is only applied while the zoom notice has not been shown yet.
        if (!classZoomNoticeShowed) {
            setTeacherNoticeStatus();
        }
    }

    private void setTeacherNoticeStatus() {
        mTimeLayout.setShowTeacherTime(isTeacherAlreadyIn);
    }

    private void shouldShowCountDown() {
        boolean cancelClassShow = UserProfileManger.getInstance().getCDClassShow();
        LogUtil.i("TeachingActivity", "shouldShowCountDown"
                + "\tcancelClassShow:" + cancelClassShow);
        mTimeLayout.setShowTeacherLately(cancelClassShow);
    }

    private void teacherViewStatus() {
        LogUtil.i("TeachingActivity", "Method teacherViewStatus");
        String time = MsgFactory.timestampVerify();
        LogUtil.i("TeachingActivity", "teacherViewStatus\ttime:" + time);
        long timeVerify = NumberUtil.toLong(time);
        // mBeginTime is in seconds and the verified timestamp is compared as milliseconds. For
        // example, a begin time of 1000 s and a timestamp of 990000 ms give 10000 ms before class,
        // so this is positive.
        long beforeTime = mBeginTime * 1000 - timeVerify;
        LogUtil.i("TeachingActivity", "teacherViewStatus\ttimeDiff:" + beforeTime);
        // The late limit is scaled from seconds to milliseconds. A limit of 600 gives a window of
        // 600000 ms.
        long timeRange = UserProfileManger.getInstance().getLateTimeLimit() * 1000;
        LogUtil.i("TeachingActivity", "teacherViewStatus\ttimeRange:" + timeRange);
        // A difference of exactly zero falls to the else branch, with afterTime 0 and the full
        // late window remaining.
        if (beforeTime > 0) {
            shouldSndToServer = false;
            LogUtil.i("TeachingActivity", "teacherViewStatus"
                    + "\tnotReadyForClass:" + beforeTime);
            // Before class starts, the timer first counts down to the begin time (phase one) and
            // then counts down the full late window (phase two). The panel already shows the full
            // window because phase one does not update the text.
            notReadyForClass(beforeTime, timeRange, true);
            setProgressText(timeRange);
        } else {
            // How long class has been running. For example, 120000 ms late with a 600000 ms window
            // leaves time1 = 480000 ms.
            long afterTime = Math.abs(beforeTime);
            long time1 = timeRange - afterTime;
            if (afterTime <= timeRange) {
                shouldSndToServer = true;
                // 剩余时长为还可迟到时间
                LogUtil.i("TeachingActivity", "teacherViewStatus"
                        + "\tin class not lately:" + afterTime);
                LogUtil.i("TeachingActivity", "teacherViewStatus"
                        + "\tremainTime:" + time1);
                // Only the phase-two countdown runs here, over whatever is left of the late
                // window.
                notReadyForClass(time1, timeRange, false);
            } else {
                // Past the late window no timer is started.
                shouldSndToServer = false;
            }
        }
    }

    private void notReadyForClass(long remainTime, final long timeRange, boolean isCountDownTimer) {
        // A one-element array because the anonymous timer must change this flag, and a captured
        // local has to be effectively final. True means phase one is still running.
        final boolean[] isDoubleCountDownTimer = {isCountDownTimer};
        LogUtil.i("TeachingActivity", "notReadyForClass\tisDoubleCountDownTimer:" + isCountDownTimer);
        acquireTeacherEverInClass();

        mFlexibleCountDownTimer = new FlexibleCountDownTimer(remainTime, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                super.onTick(millisUntilFinished);
                // During phase one ticks do nothing. The text is only updated during the
                // late-window phase.
                if (!isDoubleCountDownTimer[0]) {
                    // 备课
                    LogUtil.i("TeachingActivity"
                            , "onTick\tready millisUntilFinished:" + millisUntilFinished);
                    LogUtil.i("TeachingActivity", "onTick"
                            + "\tshouldSndToServer:" + shouldSndToServer
                            + "\tisTeacherAlreadyIn:" + isTeacherAlreadyIn);
                    // shouldSndToServer is only set in teacherViewStatus. When reached through the
                    // pre-class branch it is still false, so this phase keeps updating the text.
                    if (!shouldSndToServer) {
                        // 还不可用进服
                        setProgressText(millisUntilFinished);
                    } else {
                        // 可用进服，但尚未进教室
                        if (!isTeacherAlreadyIn) {
                            setProgressText(millisUntilFinished);
                        } else {
                            // 已进服
                            cancel();
                        }
                    }
                }
            }

            @Override
            public void onFinish() {
                // Phase two ending means the late window is used up, so the panel shows its
                // zero-time string.
                if (!isDoubleCountDownTimer[0]) {
                    LogUtil.i("TeachingActivity", "onFinish\tCountDownTimer finish");
                    mTimeLayout.setClassCountDownTime(getString(R.string.string_class_0_time));
                    cancel();
                } else {
                    // The same timer object is reused for phase two, restarting with the late
                    // window as its duration.
                    setMillisInFuture(timeRange);
                    start();
                    // Clearing the flag makes later ticks and the next onFinish behave as phase
                    // two.
                    isDoubleCountDownTimer[0] = false;
                    mFlTeacherTime.setVisibility(View.VISIBLE);
                }
            }
        };
        mFlexibleCountDownTimer.start();
    }

    private void setProgressText(long millis) {
        // The countdown panel is made visible on the first text update.
        if (mFlTeacherTime.getVisibility() == View.GONE) {
            mFlTeacherTime.setVisibility(View.VISIBLE);
        }
        mTimeLayout.setClassCountDownTime(TimeUtil.getHourMinuteString(millis));
    }

    private void initRtcSdk(int rtcType) {
        // The static type is set before getInstance is called and before the type checks below.
        RTCBaseVideoManger.type = rtcType;
        LogUtil.i("TeachingActivity", "className:TeachingActivity methodName:\tSDK type:" + rtcType);
        final int uid = getUid();
        startMsg();
        surfaceViewMe = RTCBaseVideoManger.getInstance().createRendererView(this);
        RTCBaseVideoManger mRTCBaseVideoManger = RTCBaseVideoManger.getInstance();
        mRTCBaseVideoManger.setClassId(classId);
        mRTCBaseVideoManger.setJoinChannelFailListener(this);
        if (RTCBaseVideoManger.type == RTCVideoMangerType.AGORA
                || RTCBaseVideoManger.type == RTCVideoMangerType.LIVE) {
            // This cast assumes that getInstance returns an AgoraVideoManager for both AGORA and
            // LIVE.
            AgoraVideoManager mAgoraVideoManager = (AgoraVideoManager) mRTCBaseVideoManger;
            mAgoraVideoManager.setIntervalHandler(isOneToOne);
            mAgoraVideoManager.getIntervalHandler().setId(classId, teacherId, otherId);
            mAgoraVideoManager.setId(classId, teacherId, otherId);
            mAgoraVideoManager.isOneToOne(isOneToOne);

            mAgoraVideoManager.startOneSecondHandler();

            // AGORA uses channel profile 0 and LIVE uses profile 1.
            if (RTCBaseVideoManger.type == RTCVideoMangerType.AGORA) {
                mAgoraVideoManager.setChannelProfile(0);
            } else {
                mAgoraVideoManager.setChannelProfile(1);
            }
        }
        // The listener is registered before previewLocal and joinChannel, so callbacks caused by
        // the join already have a receiver.
        mRTCBaseVideoManger.setEngineListener(new RTCBaseVideoManger.EngineListener() {
            @Override
            public void onUserStreamJoin(final int uid,
                                         @SuppressWarnings("unused") final int elapsed) {
                // Engine callbacks are moved onto the UI thread because the handlers below touch
                // views.
                TeachingActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.i("TeachingActivity"
                                , "className:TeachingActivity methodName:onUserStreamJoin\tuid:" + uid);
                        MsgManager.getInstance().sendMsg(MsgFactory.getInstance().enterClassMsg());
                        setRemoteVideo(uid);
                        EventBus.getDefault().post(new EventAwardsJoin(uid));
                        // mIdSet is a Set, so a uid that joins twice is stored once.
                        mIdSet.add(uid);
                        sendTeacherInClass(uid);
                    }
                });
            }

            @Override
            public void onJoinedChannelSuccess() {
                TeachingActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AliFailureRequestCacheManager.getInstance().startFailureRequest(true);
                        LogUtil.i("TeachingActivity",
                                "TeachingActivity Method run \u6211\u52a0\u5165\u623f\u95f4\u6210\u529f");
                        teacherViewStatus();
                        // The RTC switch result is sent once and then cleared, so a later
                        // successful rejoin does not send it again.
                        if (rtcChangedUUID != null) {
                            String msg = MsgFactory.getInstance().rtcChangedResult(rtcChangedUUID, classId,
                                    RTCBaseVideoManger.type);
                            MsgManager.getInstance().sendMsg(msg);
                            rtcChangedUUID = null;
                        }
                    }
                });
            }

            @Override
            public void onUserMuteVideo(final int uid, final boolean muted) {
                // muteVideo switches to the UI thread itself.
                muteVideo("" + uid, muted);
            }

            @Override
            public void onUserLeaved(final int uid,
                                     @SuppressWarnings("unused") final int reason) {
                LogUtil.i("TeachingActivity"
                        , "className:TeachingActivity methodName:onUserLeaved\t");
                TeachingActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ClassMemberInfoManager.getInstance().removeId(String.valueOf(uid));
                        rtcExitClass(uid);
                    }
                });

                // This event is posted from the callback thread and is not ordered after the
                // removal queued above.
                EventBus.getDefault().post(new EventAwardsLeaved(uid));
            }

            @Override
            public void onUserJoinRoom(final int uid,
                                       @SuppressWarnings("unused") final int elapsed) {
                TeachingActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ClassMemberInfoManager.getInstance().addId(String.valueOf(uid));
                        String time = String.valueOf(uid);
                        // The uid is compared as a string with the stored ids. A user who has
                        // joined the room but has no stream yet is shown the camera-not-open hint.
                        if (time.equals(otherId)) {
                            tvOtherHint.setText(R.string.string_camera_not_open);
                            tvOtherHint.setVisibility(View.VISIBLE);
                        } else if (time.equals(teacherId)) {
                            // The hint goes into whichever teacher container matches the current
                            // zoom state.
                            mTimeLayout.setVisibility(View.GONE);
                            if (isZoomIn) {
                                mTvTeacherHintZoom.setVisibility(View.VISIBLE);
                                mTvTeacherHintZoom.setText(R.string.string_camera_not_open);
                            } else {
                                tvTeacherHint.setVisibility(View.VISIBLE);
                                tvTeacherHint.setText(R.string.string_camera_not_open);
                            }
                        }
                    }
                });
            }

            @Override
            public void onConnectionLost() {
                LogUtil.getAliLogDataUtil().uploadSDKDeviceReport(TeachingActivity.this,
                        classId, 10000, "");
            }

            @Override
            public void onConnectionRecovery() {
                AliFailureRequestCacheManager.getInstance().startFailureRequest();
            }
        });
        mRTCBaseVideoManger.previewLocal(surfaceViewMe, uid);
        mRTCBaseVideoManger.joinChannel(classId, uid);
        if (RTCBaseVideoManger.type == RTCVideoMangerType.AGORA) {
            LogUtil.getDataUtil().dataClientInfo();
        }
        LogUtil.i("TAG_VELLEREL", "\u6211\u51c6\u5907\u52a0\u5165\u9891\u9053");
        // Index 0 places the local video beneath the other children of rlMe.
        rlMe.addView(surfaceViewMe.getView(), 0);
        // rtcIsChanging is cleared only after the new engine has been set up and the channel join
        // requested.
        rtcIsChanging = false;
        closeMuteLocalAudio();
        hideMyNetworkQuality();
        hideTeacherNetworkQuality();
        hideOtherNetworkQuality();
        hideRemoteUserAudioStatus();
    }

    private void startMsg() {
        String myId = UserProfileManger.getInstance().getId();
        MsgManager.getInstance().init(this, classId, teacherId, otherId, myId);
    }

    private void hideRemoteUserAudioStatus() {
        // This view may not be bound yet, so a null value is skipped.
        if (ivMuteRemoteOthers == null) {
            return;
        }
        ivMuteRemoteOthers.setVisibility(View.GONE);
    }

    private void muteVideo(final String id, final boolean muted) {
        // Only the teacher's video state is handled here. If teacherId is null, every id passes
        // this check.
        if (teacherId != null && !teacherId.equals(id)) {
            return;
        }
        // This field is written on the callback thread before the UI work runs.
        isMuteTeacherVideo = muted;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (muted) {
                    isShowContent = true;
                    if (isZoomIn) {
                        mTvTeacherHintZoom.setVisibility(View.VISIBLE);
                        mTvTeacherHintZoom.setText(R.string.string_camera_not_open);
                        if (surfaceViewTeacher != null) {
                            mRlTeacherZoom.removeView(surfaceViewTeacher.getView());
                        }
                    } else {
                        tvTeacherHint.setVisibility(View.VISIBLE);
                        tvTeacherHint.setText(R.string.string_camera_not_open);
                        if (surfaceViewTeacher != null) {
                            rlTeacher.removeView(surfaceViewTeacher.getView());
                        }
                    }
                } else {
                    // The view is re-added only when it has no parent, because adding a view that
                    // already has a parent throws. This also prevents a second add on a repeated
                    // unmute.
                    if (surfaceViewTeacher != null && surfaceViewTeacher.getView().getParent() == null) {
                        if (isZoomIn) {
                            mTvTeacherHintZoom.setVisibility(View.GONE);
                            mTvTeacherHintZoom.setText("");
                            // Index 0 keeps the video beneath the hint text in the container.
                            mRlTeacherZoom.addView(surfaceViewTeacher.getView(), 0);
                        } else {
                            tvTeacherHint.setVisibility(View.GONE);
                            tvTeacherHint.setText("");
                            rlTeacher.addView(surfaceViewTeacher.getView(), 0);
                        }
                    }
                }
            }
        });
    }

}
