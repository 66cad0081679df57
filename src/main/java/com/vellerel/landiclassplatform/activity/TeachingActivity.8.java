package com.vellerel.landiclassplatform.activity;

import android.content.Intent;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.base.BaseActivity;
import com.vellerel.landiclassplatform.entity.CommonStudentsEntity;
import com.vellerel.landiclassplatform.event.EventChangeRtc;
import com.vellerel.landiclassplatform.event.EventDrawLineMode;
import com.vellerel.landiclassplatform.event.EventFunctionControl;
import com.vellerel.landiclassplatform.event.EventHighLightPerson;
import com.vellerel.landiclassplatform.event.EventHomePress;
import com.vellerel.landiclassplatform.event.EventIncentiveMeasures;
import com.vellerel.landiclassplatform.event.EventMuteVideo;
import com.vellerel.landiclassplatform.event.EventVideoOpration;
import com.vellerel.landiclassplatform.http.Apis;
import com.vellerel.landiclassplatform.interfaces.JoinChannelFailListener;
import com.vellerel.landiclassplatform.message.MsgChangeRtc;
import com.vellerel.landiclassplatform.message.MsgFunctionControl;
import com.vellerel.landiclassplatform.message.MsgHighLightPerson;
import com.vellerel.landiclassplatform.message.MsgMuteVideo;
import com.vellerel.landiclassplatform.message.msgManager.RTCBaseVideoManger;
import com.vellerel.landiclassplatform.message.msgManager.RtcView;
import com.vellerel.landiclassplatform.message.msgManager.VideoAddressManager;
import com.vellerel.landiclassplatform.utils.ToastUtil;
import com.vellerel.landiclassplatform.utils.UserProfileManger;
import com.vellerel.landiclassplatform.utils.VideoPlayUtil;
import com.vellerel.landiclassplatform.utils.log.LogUtil;
import com.vellerel.landiclassplatform.widgets.PenMenuView;
import com.vellerel.landiclassplatform.widgets.PrizeCupView;
import com.vellerel.landiclassplatform.widgets.ScrollControlViewPager;
import com.vellerel.landiclassplatform.widgets.TouchableFrameLayout;

import de.greenrobot.event.EventBus;

/**
 * Classroom screen for a student. Each public onEvent overload receives one kind of class message
 * through greenrobot EventBus and updates pens, audio, video, paging, roll-call badges or likes.
 */
public class TeachingActivity extends BaseActivity implements View.OnClickListener, PenMenuView.OnColorSelectedListener, JoinChannelFailListener {
    public String teacherId;
    public String classId;
    public String otherId;

    public boolean isVideoMute = false;

    private ScrollControlViewPager viewpager;



    private MediaPlayer mediaPlayerVoteLocal;

    private boolean isTeacherCenter;
    private PenMenuView penMenuView;
    private PrizeCupView prizeCupView;
    private RelativeLayout rlOther;
    private TextView tvOtherHint;
    private RtcView surfaceViewOther;
    private RtcView surfaceViewMe;
    private TextView tvOtherLikeNum;
    private CommonStudentsEntity otherInfo;
    private RelativeLayout rlMe;
    private TextView tvMyLikeNum;
    private boolean isTeachActivityForeground;
    private CommonStudentsEntity myInfo;
    /**
     * 自己被点名的特效View
     */
    private ImageView ivCallMe;
    /**
     * 放大后自己被点名的特效View
     */
    private ImageView ivCallMeZoomIn;
    /**
     * 其他小朋友被点名的特效View
     */
    private ImageView ivCallOther;
    /**
     * 放大后其他小友伴被点名的特效View
     */
    private ImageView ivCallOtherZoomIn;
    private boolean isOneToOne;
    private boolean isMeRollCall;
    private boolean isOtherRollCall;
    private boolean isZoomIn;
    private TouchableFrameLayout flH5WebViewTouchableContainer;
    private ImageView ivDraw;
    private boolean rtcIsChanging = false;
    private String rtcChangedUUID;

    /**
     * Only type 5 (initialise video) is acted on. Other types are just logged.
     */
    public void onEvent(EventVideoOpration eventvideo) {
        LogUtil.i("TeachingActivity", "TeachingActivity onEvent\tEventVideoOpration:" + eventvideo.msg.data.type);
        if (eventvideo.msg.data.type == 5) {
            LogUtil.d("TAG_VELLEREL", "[上课界面]学生端收到了初始化视频的消息");
            //开始播放视频
            printDataInitialize(eventvideo);
            // The whole message and the class id go to the player screen, which takes over
            // playback.
            Intent intent = new Intent(TeachingActivity.this, VideoPlayActivity.class);
            intent.putExtra("msgContent", eventvideo.msg);
            intent.putExtra("classid", classId);
            LogUtil.d("TAG_VELLEREL", "[[上课界面]]teacher voice Id" + eventvideo.msg.data.videoid);
            LogUtil.d("TAG_VELLEREL", "[上课界面]准备进入视频播放的界面");
            startActivity(intent);
        }
    }

    /**
     * While a switch is pending (rtcIsChanging is true), any further change request is dropped.
     */
    public void onEvent(EventChangeRtc event) {
        if (rtcIsChanging) {
            return;
        }
        MsgChangeRtc mMsgChangeRtc = event.mMsgChangeRtc;
        final int sdk_type = mMsgChangeRtc.data.sdk_type;
        // A type of 0, or the type already in use, is ignored so the running SDK is not torn down
        // for nothing.
        if (sdk_type == 0 || sdk_type == RTCBaseVideoManger.type) {
            return;
        }
        // The old SDK is released first, and the new one starts 3 * 1000 = 3000 ms later. The flag
        // and uuid are set before the delay so requests arriving in that gap are rejected.
        deInitRtc();

        rtcIsChanging = true;
        rtcChangedUUID = mMsgChangeRtc.data.uuid;
        LogUtil.i("TeachingActivity", "开始切换sdk, type =" + sdk_type);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initRtcSdk(sdk_type);
            }
        }, 3 * 1000);
    }


    public void onEvent(EventMuteVideo event) {
        MsgMuteVideo mMsgMuteVideo = event.mMsgMuteVideo;
        String mute = mMsgMuteVideo.data.mute;
        // Only the exact string "0" means unmute. Any other value, null included, mutes the
        // sender's video.
        muteVideo(mMsgMuteVideo.sender, !"0".equals(mute));
    }

    /**
     * 打印数据产品的点位，学生播放视频链接
     */
    private void printDataInitialize(
            EventVideoOpration eventvideo) {
        // videoid is turned into a string key for the address lookup. The resolved URL is logged
        // with the same type 5.
        String videoAddressFromMp = VideoAddressManager.getInstance().get(String.valueOf(eventvideo.msg.data.videoid));
        String realUrl = VideoPlayUtil.getRealUrl(videoAddressFromMp);
        LogUtil.getDataUtil().dataPlayVideo(classId, 5, realUrl);

    }


    public void onEvent(EventFunctionControl eventFunctionControl) {
        MsgFunctionControl msgFunctionControl = eventFunctionControl.msgFunctionControl;
        MsgFunctionControl.Data data = msgFunctionControl.data;
        String uid = data.uid;
        int type = data.type;
        switch (type) {
            case 1:

                EventDrawLineMode eventDrawLineMode = new EventDrawLineMode();

                eventDrawLineMode.colorString = penMenuView.getSelectedColorString();

                if (data.enabled == 0) {
                    // The last argument is the inverse of data.enabled: 1 when disabled, 0 when
                    // enabled.
                    LogUtil.getDataUtil().dataMuteUser(classId, 3, UserProfileManger.getInstance().getId(), 1);
                    LogUtil.d("TAG_VELLEREL", "[上课界面]收到关闭画笔功能的消息");
                    //说明设置了禁用态度
                    eventDrawLineMode.isDrawLineMode = false;
                    ivDraw.setEnabled(false);
                    ivDraw.setAlpha(0.4f);
                    penMenuView.close();
                } else {
                    LogUtil.getDataUtil().dataMuteUser(classId, 3, UserProfileManger.getInstance().getId(), 0);
                    LogUtil.d("TAG_VELLEREL", "[上课界面]收到打开画笔功能的消息");
                    //说明设置了可用状态
                    eventDrawLineMode.isDrawLineMode = eventDrawLineMode.colorString != null;
                    ivDraw.setEnabled(true);
                    ivDraw.setAlpha(1.0f);
                }

                // Pager children take touches only while drawing is on. The posted event passes
                // the same mode and colour to the drawing surface.
                viewpager.setChildCanTouch(eventDrawLineMode.isDrawLineMode);
                EventBus.getDefault().post(eventDrawLineMode);
                break;
            case 8:
                if (data.enabled == 0) {
                    LogUtil.getDataUtil().dataMuteUser(classId, 1, UserProfileManger.getInstance().getId(), 1);
                    LogUtil.d("TAG_VELLEREL", "[上课界面]收到关闭音频功能的消息");
                    muteLocalAudio();
                } else {
                    LogUtil.getDataUtil().dataMuteUser(classId, 1, UserProfileManger.getInstance().getId(), 0);
                    LogUtil.d("TAG_VELLEREL", "[上课界面]收到打开音频功能的消息");
                    closeMuteLocalAudio();//打开麦克风

                }

                break;
            case 32:
                LogUtil.i("TeachingActivity", "className:TeachingActivit methodName:MsgFunctionControl.TYPE_PAGE_CONTROL onEvent:" + "data.enabled:" + (data.enabled != 0));
                // Paging is locked to the teacher when enabled is 0.
                viewpager.setTeacherControl(data.enabled == 0);
                if (data.enabled == 0) {
                    ToastUtil.showLong(getString(R.string.string_student_cannot_turn_page));
                } else {
                    ToastUtil.showLong(getString(R.string.string_student_can_turn_page));
                }
                break;
            case 16:
                if (data.enabled == 0) {
                    //关闭视频
                    String myUid = String.valueOf(getUid());
                    // getUid() is numeric, so it is turned into a string before comparing with the
                    // message uid.
                    if (myUid.equals(uid)) {
                        isVideoMute = true;
                        LogUtil.i("TeachingActivity", "className:TeachingActivity methodName:onEvent\t自己关闭关闭本地视频推流");
                        RTCBaseVideoManger.getInstance().stopPushLocalStream(surfaceViewMe, getUid());
                    } else {
                        LogUtil.i("TeachingActivity", "className:TeachingActivity methodName:onEvent\tremove other view");
                        //移除另一个小朋友的视频view
                        if (surfaceViewOther != null) {
                            LogUtil.i("TeachingActivity", "className:TeachingActivity methodName:onEvent\tremove Other View");
                            rlOther.removeView(surfaceViewOther.getView());
                        }
                        tvOtherHint.setVisibility(View.VISIBLE);
                        tvOtherHint.setText(getString(R.string.string_camera_not_open));

                    }
                } else {
                    //打开视频
                    String myUid = String.valueOf(getUid());
                    if (myUid.equals(uid)) {
                        isVideoMute = false;
                        LogUtil.i("TeachingActivity", "className:TeachingActivity methodName:onEvent\t打开自己本地视频推流");
                        RTCBaseVideoManger.getInstance().resumePushLocalStream(surfaceViewMe, getUid());

                    } else {
                        //打开另外一个学生的视频拉流
                        LogUtil.i("TeachingActivity", "className:TeachingActivity methodName:onEvent\t打开另一个学生视频拉流");
                        // uid must be a decimal integer string here, or Integer.valueOf throws.
                        openOtherView(Integer.valueOf(uid));
                    }
                }
                break;
            case 64:
                // Only a change aimed at this student alters touch on the H5 container. For the
                // other student it is just logged.
                if (String.valueOf(getUid()).equals(uid)) {
                    LogUtil.i("TeachingActivity", "className:TeachingActivity methodName:onEvent "
                            + ((data.enabled != 0) ? "允许" : "关闭") + "我自己控制h5动画课程");
                    flH5WebViewTouchableContainer.setCanTouchable(data.enabled != 0);
                } else {
                    LogUtil.i("TeachingActivity", "className:TeachingActivity methodName:onEvent "
                            + ((data.enabled != 0) ? "允许" : "关闭") + " 另外一个学生的h5控制动画课程");
                }

                break;
        }

    }

    private void closeMuteLocalAudio() {
        LogUtil.d("TeachingActivity", "closeMuteLocalAudio");
        RTCBaseVideoManger.getInstance().muteLocalAudioStream(false);
    }

    private void muteLocalAudio() {
        LogUtil.d("TeachingActivity", "muteLocalAudio");
        RTCBaseVideoManger.getInstance().muteLocalAudioStream(true);
    }

    public void onEvent(EventHomePress eventHomePress) {
        LogUtil.i("TeachingActivity", "className:TeachingActivity methodName:EventHomePress onEvent");
        // A home press exits the class only while this screen is in the foreground.
        if (isTeachActivityForeground) {
            LogUtil.d("TAG_VELLEREL", "上课界面，按了home键");
            realExist();
        }
    }


    public void onEvent(EventHighLightPerson eventHighLightPerson) {
        LogUtil.d("TAG_VELLEREL", "[上课界面]收到了点名的消息");
        MsgHighLightPerson msgHighLightPerson = eventHighLightPerson.msgHighLightPerson;
        String uid = msgHighLightPerson.data.uid;
        if (uid == null) {
            return;
        }
        LogUtil.getDataUtil().dataHighLightUser(classId, uid, msgHighLightPerson.data.highlight);
        // A non-null uid that is not otherId is treated as this student. No further id check is
        // made.
        if (uid.equals(otherId)) {
            LogUtil.d("TAG_VELLEREL", "[上课界面]收到了另一个小朋友点名的消息");
            if (msgHighLightPerson.data.highlight == 0) {
                isOtherRollCall = false;
                otherCancelRollCall();
                //取消点名音频
                closeMuteLocalAudio();
            } else {
                isOtherRollCall = true;
                otherRollCall();
                //点名音频
                muteLocalAudio();
            }

        } else {
            LogUtil.d("TAG_VELLEREL", "[上课界面]收到了自己被点名的消息");
            if (msgHighLightPerson.data.highlight == 0) {
                //取消
                isMeRollCall = false;
                meCancelRollCall();
            } else {
                isMeRollCall = true;
                meRollCall();
            }
            // Any roll-call message about this student unmutes the microphone, whether highlight
            // is 0 or not.
            closeMuteLocalAudio();

        }
    }


    private void otherCancelRollCall() {
        if (ivCallOther == null || ivCallOtherZoomIn == null) {
            return;
        }

        ivCallOther.clearAnimation();
        ivCallOther.setVisibility(View.GONE);

        ivCallOtherZoomIn.clearAnimation();
        ivCallOtherZoomIn.setVisibility(View.GONE);
    }

    private void otherRollCall() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_select);
        // In the zoomed layout with the teacher in the centre, the small badge is used. Otherwise
        // the enlarged badge is used.
        if (isZoomIn) {
            if (isTeacherCenter) {//执行缩小
                otherZoomOutRollCall(animation);
            } else {
                otherZoomInRollCall(animation);
            }
        } else {
            if (ivCallMe == null || ivCallOther == null) {
                return;
            }
            otherZoomOutRollCall(animation);
        }
    }

    /**
     * ivCallMe and ivCallMeZoomIn are used before the null check, so both must exist by this
     * point.
     */
    private void otherZoomInRollCall(Animation animation) {
        ivCallMe.clearAnimation();
        ivCallMe.setVisibility(View.GONE);

        ivCallMeZoomIn.clearAnimation();
        ivCallMeZoomIn.setVisibility(View.GONE);

        if (ivCallOther == null || ivCallOtherZoomIn == null) {
            return;
        }

        ivCallOther.clearAnimation();
        ivCallOther.setVisibility(View.GONE);
        ivCallOtherZoomIn.setVisibility(View.VISIBLE);
        ivCallOtherZoomIn.startAnimation(animation);
    }

    /**
     * ivCallMe is cleared before the null check and must be non-null.
     */
    private void otherZoomOutRollCall(Animation animation) {
        ivCallMe.clearAnimation();
        ivCallMe.setVisibility(View.GONE);

        if (ivCallOther == null || ivCallOtherZoomIn == null) {
            return;
        }

        ivCallOther.setVisibility(View.VISIBLE);
        ivCallOther.setAnimation(animation);


        ivCallOtherZoomIn.setVisibility(View.GONE);
        ivCallOtherZoomIn.clearAnimation();
    }


    /**
     * If ivCallMeZoomIn exists, ivCallOtherZoomIn must exist too, because it is used without a
     * check.
     */
    private void meCancelRollCall() {
        //不为null说明处于放大view状态
        if (!(ivCallMeZoomIn == null)) {
            //取消另一个放大点名
            ivCallOtherZoomIn.setVisibility(View.GONE);
            ivCallOtherZoomIn.clearAnimation();
        }

        ivCallMe.clearAnimation();
        ivCallMe.setVisibility(View.GONE);
    }

    private void meRollCall() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_select);
        // In one-to-one class, the small self badge is always used, whatever the zoom state.
        if (isOneToOne) {
            // Brought to front so the badge draws above the video views in the same parent.
            ivCallMe.bringToFront();
            ivCallMe.clearAnimation();
            ivCallMe.setVisibility(View.VISIBLE);
            ivCallMe.startAnimation(animation);

        } else {
            if (isZoomIn) {
                if (isTeacherCenter) {//需要缩小
                    meZoomOutRollCall(animation);
                } else {
                    meZoonInRollCall(animation);
                }
            } else {
                meZoomOutRollCall(animation);
            }


        }


    }

    /**
     * Hides every other roll-call badge so only the enlarged self badge animates.
     */
    private void meZoonInRollCall(Animation animation) {
        // The non-short-circuit & gives the same result as && here, because both sides are plain
        // null tests.
        if ((ivCallOther != null) & (null != ivCallOtherZoomIn)) {
            //取消另一个放大点名
            ivCallOtherZoomIn.clearAnimation();
            ivCallOtherZoomIn.setVisibility(View.GONE);

            ivCallOther.clearAnimation();
            ivCallOther.setVisibility(View.GONE);
        }

        ivCallMe.setVisibility(View.GONE);
        ivCallMe.clearAnimation();

        ivCallMeZoomIn.clearAnimation();
        ivCallMeZoomIn.setVisibility(View.VISIBLE);
        ivCallMeZoomIn.startAnimation(animation);
    }

    /**
     * Hides the other student's badges and the enlarged self badge, then animates the small self
     * badge.
     */
    private void meZoomOutRollCall(Animation animation) {
        if ((ivCallOther != null) & (ivCallOtherZoomIn != null)) {
            //取消另一个放大点名
            ivCallOtherZoomIn.clearAnimation();
            ivCallOtherZoomIn.setVisibility(View.GONE);

            ivCallOther.clearAnimation();
            ivCallOther.setVisibility(View.GONE);
        }

        ivCallMeZoomIn.clearAnimation();
        ivCallMeZoomIn.setVisibility(View.GONE);
        ivCallMe.bringToFront();
        ivCallMe.clearAnimation();
        ivCallMe.setVisibility(View.VISIBLE);
        ivCallMe.startAnimation(animation);
    }

    public void onEvent(EventIncentiveMeasures eventIncentiveMeasures) {
        LogUtil.d("TAG_VELLEREL", "[上课界面]收到了点赞的功能");
        String uid = eventIncentiveMeasures.msgIncentiveMeasures.data.uid;
        if (uid == null) {
            return;
        }
        // The like sound plays for any non-null uid, before deciding whose like it is.
        mediaPlayerVoteLocal.start();
        //点赞的点位
        LogUtil.getDataUtil().dataEncourageUser(classId, uid);
        if (uid.equals(otherId)) {
            LogUtil.d("TAG_VELLEREL", "[上课界面]收到了另一个小伙伴被点赞的功能");
            int[] otherLocation = new int[2];
            rlOther.getLocationInWindow(otherLocation);

            // The flight starts at the cup centre. For example, left 100 and width 200 give x =
            // 200.
            Point start = new Point(prizeCupView.getLeft() + prizeCupView.getWidth() / 2,
                    prizeCupView.getTop() + prizeCupView.getHeight() / 2);
            // The flight ends at the centre of the other student's pane in window coordinates. For
            // example, location (300, 50) and size 400x300 give (500, 200).
            Point end = new Point(otherLocation[0] + rlOther.getWidth() / 2,
                    otherLocation[1] + rlOther.getHeight() / 2);
            prizeCupView.prize(start, end);
            // otherInfo is dereferenced without a check and must be set before a like for otherId
            // arrives.
            otherInfo.like_num++;
            tvOtherLikeNum.setText("x" + otherInfo.like_num);
        } else {
            LogUtil.d("TAG_VELLEREL", "[上课界面]收到了自己被点赞的功能");
            int[] myLocation = new int[2];
            rlMe.getLocationInWindow(myLocation);

            Point start = new Point(prizeCupView.getLeft() + prizeCupView.getWidth() / 2,
                    prizeCupView.getTop() + prizeCupView.getHeight() / 2);
            Point end = new Point(myLocation[0] + rlMe.getWidth() / 2,
                    myLocation[1] + rlMe.getHeight() / 2);
            prizeCupView.prize(start, end);
            // Only a like for this student is reported to the server. The null argument passes no
            // callback.
            Apis.getInstance().clickLike(this, classId, teacherId, null);
            // The local count is shown as "x" plus the number, e.g. "x3". It is updated only when
            // myInfo is loaded.
            if (myInfo != null) {
                myInfo.like_num++;
                tvMyLikeNum.setText("x" + myInfo.like_num);
            }
        }
        // Raised after the animation starts so the cup draws over the video panes.
        prizeCupView.bringToFront();
    }


}
