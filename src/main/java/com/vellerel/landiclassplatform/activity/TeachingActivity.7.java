package com.vellerel.landiclassplatform.activity;

import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.collection.ArraySet;
import androidx.recyclerview.widget.RecyclerView;
import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.base.BaseActivity;
import com.vellerel.landiclassplatform.chat.ChatAdapter;
import com.vellerel.landiclassplatform.chat.ChatMessage;
import com.vellerel.landiclassplatform.entity.CommonStudentsEntity;
import com.vellerel.landiclassplatform.event.EventDrawLineMode;
import com.vellerel.landiclassplatform.event.EventEnterClass;
import com.vellerel.landiclassplatform.event.EventExitClass;
import com.vellerel.landiclassplatform.event.EventJoinChannel;
import com.vellerel.landiclassplatform.event.EventLogout;
import com.vellerel.landiclassplatform.event.EventNetworkQuality;
import com.vellerel.landiclassplatform.event.EventNewClassMessage;
import com.vellerel.landiclassplatform.event.EventTurnPage;
import com.vellerel.landiclassplatform.interfaces.JoinChannelFailListener;
import com.vellerel.landiclassplatform.message.MsgJoinChannel;
import com.vellerel.landiclassplatform.message.MsgNewChatMessage;
import com.vellerel.landiclassplatform.message.msgManager.MsgFactory;
import com.vellerel.landiclassplatform.message.msgManager.MsgManager;
import com.vellerel.landiclassplatform.message.msgManager.RTCBaseVideoManger;
import com.vellerel.landiclassplatform.message.msgManager.RTCVideoMangerType;
import com.vellerel.landiclassplatform.message.msgManager.RtcView;
import com.vellerel.landiclassplatform.tool.teaching.NetWorkViewNotice;
import com.vellerel.landiclassplatform.utils.UserProfileManger;
import com.vellerel.landiclassplatform.utils.log.LogUtil;
import com.vellerel.landiclassplatform.widgets.PenMenuView;
import com.vellerel.landiclassplatform.widgets.ScrollControlViewPager;
import com.vellerel.landiclassplatform.widgets.whiteboard.DrawLineView;
import com.vellerel.landiclassplatform.widgets.whiteboard.WhiteboardManager;

import de.greenrobot.event.EventBus;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Classroom screen for a student. It reacts to EventBus events for people entering and leaving,
 * network quality, chat, page turns and logout. The teacher's id, the other student's id and the
 * local user are told apart by comparing ids as strings.
 */
public class TeachingActivity extends BaseActivity
        implements View.OnClickListener, PenMenuView.OnColorSelectedListener, JoinChannelFailListener {

    private boolean isTeacherIn;
    private int pdfPage = 0;
    private boolean isShowContent;
    private boolean isOneToOne;
    private boolean isMeRollCall;
    private boolean isOtherRollCall;
    private boolean isZoomIn;
    /**
     * Static, so the value is shared by every instance and outlives this activity.
     * setPdfMaterialUI sets it to "0".
     */
    public static String currentMaterialType = "0";
    private Handler handler;

    private DrawLineView h5DrawLineView;
    private ImageView ivCallMe;
    private ImageView ivCallMeZoomIn;
    private ImageView ivCallOther;
    private ImageView ivCallOtherZoomIn;
    private ImageView ivNetworkMe;
    private ImageView ivNetworkOther;
    private ImageView ivNetworkTeacher;
    private ImageView ivNetworkTeacherZoom;
    private NetWorkViewNotice mNetWorkViewNotice;
    private RelativeLayout mRlTeacherZoom;
    private TextView mTvTeacherHintZoom;
    public String otherId;
    private CommonStudentsEntity otherInfo;
    private PenMenuView penMenuView;
    private RelativeLayout rlOther;
    private RelativeLayout rlTeacher;
    private RtcView surfaceViewMe;
    private RtcView surfaceViewOther;
    private RtcView surfaceViewTeacher;
    public String teacherId;
    private TextView tvOtherHint;
    private TextView tvTeacherHint;
    private ScrollControlViewPager viewpager;
    public boolean isVideoMute = false;

    private ImageView ivDraw;
    /**
     * Raw set of RTC uids as Integer. Removing with an int autoboxes to Integer, so it only
     * matches Integer elements.
     */
    private Set mIdSet = new ArraySet<>();
    private List<ChatMessage> chatMessageList = new ArrayList<>();

    public void onEvent(EventNewClassMessage eventNewClassMessage) {
        LogUtil.e("TeachingActivity", "TeachingActivity Method onEvent EventNewClassMessage");
        // A null event is logged and ignored. Otherwise the chat message goes to the adapter.
        if (eventNewClassMessage == null) {
            LogUtil.e("TeachingActivity", "TeachingActivity Method onEvent eventNewClassMessage is null");
            return;
        }

        MsgNewChatMessage mNewChatMessage = eventNewClassMessage.mNewChatMessage;
        adapter.addContent(mNewChatMessage);
    }

    public void onEvent(EventEnterClass eventEnterClass) {
        if (eventEnterClass == null) {
            LogUtil.e("TAG_VELLEREL", "[上课界面]进入课堂的Event为空");
        }
        if (eventEnterClass.msgEnterClass.sender.equals(otherId)) {
            LogUtil.i("TAG_VELLEREL", "[上课界面]收到另一个学生进入的消息");
        }
        if (eventEnterClass.msgEnterClass.sender.equals(teacherId)) {
            LogUtil.i("TAG_VELLEREL", "[上课界面]收到老师进入的消息");
            // When the teacher enters, this client replies with its own enter-class message.
            MsgManager.getInstance().sendMsg(MsgFactory.getInstance().enterClassMsg());
            // supportAnimation 0 switches the material UI to PDF.
            if (eventEnterClass.msgEnterClass.data.supportAnimation == 0) {
                setPdfMaterialUI();
            }
        }
    }

    public void setPdfMaterialUI() {
        LogUtil.i("TeachingActivity", "className:TeachingActivity methodName:setPdfMaterialUI");
        currentMaterialType = "0";
        setMaterialUI();
    }


    public void onEvent(final EventJoinChannel event) {
        LogUtil.i("TAG_VELLEREL", "[上课界面]收到进入频道的消息");
        // The enter-class message is sent for every join event, before the sender is checked.
        MsgManager.getInstance().sendMsg(MsgFactory.getInstance().enterClassMsg());
        // greenrobot onEvent runs on the posting thread, so view work is moved to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MsgJoinChannel msgJoinChannel = event.msgJoinChannel;
                if (msgJoinChannel == null) {
                    LogUtil.e("TeachingActivity", "EventJoinChannel event is null");
                    return;
                }
                String sender = msgJoinChannel.sender;
                if (TextUtils.isEmpty(sender)) {
                    LogUtil.e("TeachingActivity", "sender is null");
                    return;
                }
                if (sender.equals(otherId)) {
                    String otherEnterChannel = getString(R.string.student_enter, otherInfo == null ? "" : otherInfo.nickname);
                    LogUtil.i("TeachingActivity", "TeachingActivity run\totherEnterChannel:" + otherEnterChannel);
                } else if (sender.equals(teacherId)) {
                    String teacherEnterChannel = getString(R.string.teacher_enter);
                    LogUtil.i("TeachingActivity", "TeachingActivity run\tteacherEnterChannel:" + teacherEnterChannel);
                    MsgJoinChannel.Data data = msgJoinChannel.data;
                    if (data == null) {
                        LogUtil.w("TeachingActivity", "className:TeachingActivity methodName:run msgJoinChannel.data is null");
                        return;
                    }
                    if (data.supportAnimation == 0) {
                        setPdfMaterialUI();
                    }
                } else {
                    String content = "className:TeachingActivity methodName:EventJoinChannel run\t: 当前的用户不属于房间 用户id:" + sender;
                    LogUtil.i("TeachingActivity", content);
                }


            }
        });


    }

    public void refreshChatUI() {
        LogUtil.i("TeachingActivity", "TeachingActivity Method refreshChatUI");
        // Returns on an empty list, where size() - 1 would be -1.
        if (chatMessageList.size() == 0) {
            LogUtil.w("TeachingActivity", "TeachingActivity Method refreshChatUI");
            return;
        }
        // Posted so the scroll runs after the RecyclerView has laid out the new item.
        rvChat.post(new Runnable() {
            @Override
            public void run() {
                rvChat.smoothScrollToPosition(chatMessageList.size() - 1);
            }
        });

    }


    private RecyclerView rvChat;
    private ChatAdapter adapter;

    /**
     * Handles a uid leaving at the RTC level. The teacher branch also resets network and video
     * state, which onEvent(EventExitClass) does not.
     */
    private void rtcExitClass(int uid) {
        LogUtil.i("TeachingActivity", "className:TeachingActivity methodName:rtcExitClass\tuid:" + uid);
        try {
            mIdSet.remove(uid);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("TeachingActivity", "className:TeachingActivity methodName:rtcExitClass\t" + LogUtil.getStackTraceString(e));
        }

        String uidStr = String.valueOf(uid);
        if (uidStr.equals(teacherId)) {
            LogUtil.d("TAG_VELLEREL", "[上课界面]收到老师退出的消息");
            isTeacherIn = false;
            tvTeacherHint.setVisibility(View.VISIBLE);
            tvTeacherHint.setText(getString(R.string.has_left));
            mTvTeacherHintZoom.setVisibility(View.VISIBLE);
            mTvTeacherHintZoom.setText(getString(R.string.has_left));

            isShowContent = true;
            if (surfaceViewTeacher != null) {
                // The teacher's view lives in the zoom container or the normal one, depending on
                // isZoomIn, and must be removed from the one it is in.
                if (isZoomIn) {
                    mRlTeacherZoom.removeView(surfaceViewTeacher.getView());
                } else {
                    rlTeacher.removeView(surfaceViewTeacher.getView());

                }
            }

            EventDrawLineMode eventDrawLineMode = new EventDrawLineMode();
            eventDrawLineMode.colorString = penMenuView.getSelectedColorString();
            // A null pen color means drawing mode is off. The pager's child touch, the draw button
            // and the posted event all follow the current pen choice.
            eventDrawLineMode.isDrawLineMode = eventDrawLineMode.colorString != null;
            viewpager.setChildCanTouch(eventDrawLineMode.isDrawLineMode, false);
            ivDraw.setEnabled(true);
            ivDraw.setAlpha(1f);
            EventBus.getDefault().post(eventDrawLineMode);
            cancelAllRollCall();
            closeMuteLocalAudio();
            teacherZoomOutCenter();
            LogUtil.i("TeachingActivity", "className:TeachingActivity methodName:rtcExitClass\tisVideoMute:" + isVideoMute);
            // If local video was muted, the local stream is pushed again.
            if (isVideoMute) {
                RTCBaseVideoManger.getInstance().resumePushLocalStream(surfaceViewMe, getUid());
            }
            LogUtil.i("TeachingActivity", "className:TeachingActivity methodName:rtcExitClass\tisOneToOne:" + isOneToOne);
            if (!isOneToOne) {
                if (surfaceViewOther != null) {
                    // The old view is only removed when it is still attached to rlOther.
                    if (surfaceViewOther.getView().getParent() == rlOther) {
                        rlOther.removeView(surfaceViewOther.getView());
                    }
                }

                // In a group class the other student's renderer is rebuilt after the teacher
                // leaves. It is inserted at index 0 so it sits under the sibling views of rlOther,
                // such as the hint text.
                surfaceViewOther = RTCBaseVideoManger.getInstance().createRendererView(this);
                // otherId must be a numeric string, or parseInt throws here.
                RTCBaseVideoManger.getInstance().previewRemote(surfaceViewOther, Integer.parseInt(otherId));
                rlOther.addView(surfaceViewOther.getView(), 0);
            }
            hideTeacherNetworkQuality();

        } else if (uidStr.equals(otherId)) {
            LogUtil.d("TAG_VELLEREL", "[上课界面]收到另一个学生退出的消息");
            tvOtherHint.setVisibility(View.VISIBLE);
            tvOtherHint.setText(getString(R.string.has_left));
            if (surfaceViewOther != null) {
                rlOther.removeView(surfaceViewOther.getView());
            }
            closeMuteLocalAudio();
            hideOtherNetworkQuality();
            hideRemoteUserAudioStatus();
        }
    }

    private void hideOtherNetworkQuality() {
        lastNetworkLevelOther = -1;
        lastZegoNetworkLevelOther = -1;
        if (ivNetworkOther == null) {
            return;
        }
        ivNetworkOther.setVisibility(View.GONE);
    }

    private void hideTeacherNetworkQuality() {
        lastNetworkLevelTeacher = -1;
        lastZegoNetworkLevelTeacher = -1;
        ivNetworkTeacher.setVisibility(View.GONE);

        ivNetworkTeacherZoom.setVisibility(View.GONE);
    }

    private void hideMyNetworkQuality() {
        lastNetworkLevelMe = -1;
        lastZegoNetworkLevelMe = -1;
        ivNetworkMe.setVisibility(View.GONE);
    }


    /**
     * Last level shown for each person. -1 means hidden or none yet.
     */
    private int lastNetworkLevelTeacher = -1;
    private int lastNetworkLevelMe = -1;
    private int lastNetworkLevelOther = -1;
    private int lastZegoNetworkLevelTeacher = -1;
    private int lastZegoNetworkLevelMe = -1;
    private int lastZegoNetworkLevelOther = -1;


    public void onEvent(EventNetworkQuality event) {
        if (event == null) {
            return;
        }
        final int sdkType = event.sdkType;
        final int uid = event.uid;
        final int rxQuality = event.rxQuality;
        final int txQuality = event.txQuality;
        final int quality = event.quality;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setNetworkUI(sdkType, uid, rxQuality, txQuality, quality);
            }
        });
    }

    private void setNetworkUI(int sdkType, int uid, int rxQuality, int txQuality, int quality){
        boolean isMe;
        String uidStr = String.valueOf(uid);
        // uid 0 counts as the local user, the same as the logged-in user's own id.
        if (uid == 0 || uidStr.equals(UserProfileManger.getInstance().getId())) {
            isMe = true;
        } else {
            isMe = false;
        }
        int networkLevel = getNetworkQuality(sdkType, isMe, quality, txQuality, rxQuality);
        // Level 4 is logged as unknown and dropped, so the icon keeps its last level.
        if (networkLevel == 4) {
            LogUtil.i("TeachingActivity", "className:TeachingActivity methodName:setNetworkUI network unknow");
            return;
        }

        //sdk展示
        if (isMe) {
            mNetWorkViewNotice.setContent(networkLevel);
            // -1 means no level is shown yet. The image is only redrawn when the level changes.
            // The hide methods reset to -1 so that the next report shows the icon again.
            if (lastNetworkLevelMe == -1 || lastNetworkLevelMe != networkLevel) {
                if (ivNetworkMe.getVisibility() == View.GONE) {
                    ivNetworkMe.setVisibility(View.VISIBLE);
                }
                lastNetworkLevelMe = networkLevel;
                ivNetworkMe.setImageLevel(networkLevel);
            }
        } else {
            if (uidStr.equals(teacherId)) {
                if (lastNetworkLevelTeacher == -1 || lastNetworkLevelTeacher != networkLevel) {
                    if (ivNetworkTeacher.getVisibility() == View.GONE) {
                        ivNetworkTeacher.setVisibility(View.VISIBLE);
                    }

                    if (ivNetworkTeacherZoom.getVisibility() == View.GONE) {
                        ivNetworkTeacherZoom.setVisibility(View.VISIBLE);
                    }
                    lastNetworkLevelTeacher = networkLevel;
                    ivNetworkTeacher.setImageLevel(networkLevel);
                    ivNetworkTeacherZoom.setImageLevel(networkLevel);

                }
            } else if (uidStr.equals(otherId)) {
                // ivNetworkOther may be null. In that case updates for the other student are
                // ignored.
                if (ivNetworkOther == null) {
                    return;
                }
                if (lastNetworkLevelOther == -1 || lastNetworkLevelOther != networkLevel) {
                    if (ivNetworkOther.getVisibility() == View.GONE) {
                        ivNetworkOther.setVisibility(View.VISIBLE);
                    }
                    lastNetworkLevelOther = networkLevel;
                    ivNetworkOther.setImageLevel(networkLevel);
                }
            }

        }
    }


    private int getNetworkQuality(int sdkType, boolean isMe, int quality, int txQuality, int rxQuality) {
        int networkQuality;
        if (sdkType == RTCVideoMangerType.AGORA || sdkType == RTCVideoMangerType.LIVE) {
            // For these SDKs the local user is rated by send quality and remote users by receive
            // quality. TRTC gives one overall quality. Any other type is mapped from the overall
            // quality with the Agora scale.
            networkQuality = getAgoraNetworkLevel(isMe ? txQuality : rxQuality);
        } else if (sdkType == RTCVideoMangerType.TRTC) {
            networkQuality = getTencentNetworkLevel(quality);//腾讯云只有 quality
        } else {
            networkQuality = getAgoraNetworkLevel(quality);
        }
        return networkQuality;
    }

    private boolean isTeachActivityForeground;

    public void onEvent(EventExitClass eventExitClass) {
        LogUtil.d("TAG_VELLEREL", "[上课界面]收到退出房间的消息");
        if (eventExitClass == null) {
            return;
        }
        String id = eventExitClass.msgExitClass.sender;

        // A sender id that is not numeric makes parseInt throw. The catch lets the rest of the
        // exit handling go on.
        try {
            mIdSet.remove(Integer.parseInt(id));
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (id.equals(teacherId)) {
            LogUtil.d("TAG_VELLEREL", "[上课界面]收到老师退出的消息");
            isTeacherIn = false;
            tvTeacherHint.setVisibility(View.VISIBLE);
            tvTeacherHint.setText(getString(R.string.has_left));
            mTvTeacherHintZoom.setVisibility(View.VISIBLE);
            mTvTeacherHintZoom.setText(getString(R.string.has_left));

            isShowContent = true;
            if (surfaceViewTeacher != null) {
                if (isZoomIn) {
                    mRlTeacherZoom.removeView(surfaceViewTeacher.getView());
                } else {
                    rlTeacher.removeView(surfaceViewTeacher.getView());

                }
            }

            EventDrawLineMode eventDrawLineMode = new EventDrawLineMode();
            eventDrawLineMode.colorString = penMenuView.getSelectedColorString();
            eventDrawLineMode.isDrawLineMode = eventDrawLineMode.colorString != null;
            viewpager.setChildCanTouch(eventDrawLineMode.isDrawLineMode, false);
            ivDraw.setEnabled(true);
            ivDraw.setAlpha(1f);
            EventBus.getDefault().post(eventDrawLineMode);
            cancelAllRollCall();
            closeMuteLocalAudio();
            teacherZoomOutCenter();
        } else if (id.equals(otherId)) {
            LogUtil.d("TAG_VELLEREL", "[上课界面]收到另一个学生退出的消息");
            tvOtherHint.setVisibility(View.VISIBLE);
            tvOtherHint.setText(getString(R.string.has_left));
            if (surfaceViewOther != null) {
                rlOther.removeView(surfaceViewOther.getView());
            }
            closeMuteLocalAudio();

        }
    }

    private void cancelAllRollCall() {
        // ivCallMe is used without a null check. The other roll-call views are checked first.
        ivCallMe.clearAnimation();
        ivCallMe.setVisibility(View.GONE);
        if(ivCallMeZoomIn != null){
            ivCallMeZoomIn.clearAnimation();
            ivCallMeZoomIn.setVisibility(View.GONE);
        }
        if(ivCallOtherZoomIn != null){
            ivCallOtherZoomIn.clearAnimation();
            ivCallOtherZoomIn.setVisibility(View.GONE);
        }
        if (ivCallOther != null) {
            ivCallOther.clearAnimation();
            ivCallOther.setVisibility(View.GONE);
        }
        isMeRollCall = false;
        isOtherRollCall = false;
    }


    public void onEvent(EventLogout event) {
        LogUtil.d("TAG_VELLEREL", "[上课界面]自己在别的地方被登出了");
        String teachActivity = "被登出了 onEvent";
        LogUtil.d("TeachingActivity", teachActivity);
        // When the screen is not in the foreground, only the whiteboard is cleared and no dialog
        // is shown.
        if (!isTeachActivityForeground) {
            WhiteboardManager.getInstance().clear();
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                exit();
                // The dialog cannot be cancelled. Only the confirm button clears the whiteboard
                // and calls realExist().
                new AlertDialog.Builder(TeachingActivity.this)
                        .setTitle(getString(R.string.eorror))
                        .setMessage(getString(R.string.you_has_login_other_place))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.dialog_confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                WhiteboardManager.getInstance().clear();
                                realExist();
                            }
                        }).create().show();
            }
        });

    }

    public void onEvent(EventTurnPage eventTurnPage) {
        LogUtil.d("TAG_VELLEREL", "[上课界面]翻页的消息收到了");
        setCurrentMaterialType(eventTurnPage.pageNum);

    }

    public void setCurrentMaterialType(int pageNum) {
        // Material type "1" sends the page number straight to the H5 draw view and skips the
        // delayed PDF path.
        if ("1".equals(currentMaterialType)) {
            h5DrawLineView.setPageNum(pageNum);
            h5DrawLineView.invalidate();
            return;
        }
        pdfPage = pageNum;
        handler.removeMessages(3);
        // Page turns are debounced. Any pending message 3 is dropped before a new one is queued,
        // so only the last page of a quick burst is handled. For example, turns to pages 4, 5 and
        // 6 within 400 ms leave pdfPage at 6 and fire once.
        handler.sendEmptyMessageDelayed(3, 400);
        String content = "className:TeachingActivity methodName:setCurrentMaterialType\tpdfPage:" + pdfPage;
        LogUtil.i("TeachingActivity", content);
    }

}
