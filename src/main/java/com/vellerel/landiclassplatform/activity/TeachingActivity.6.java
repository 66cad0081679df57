package com.vellerel.landiclassplatform.activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.collection.ArraySet;
import androidx.collection.SimpleArrayMap;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.base.BaseActivity;
import com.vellerel.landiclassplatform.dialog.EvaluateDialog;
import com.vellerel.landiclassplatform.entity.AwardsMapEntity;
import com.vellerel.landiclassplatform.entity.BaseEntity;
import com.vellerel.landiclassplatform.entity.CommonLastAwardsInfoEntity;
import com.vellerel.landiclassplatform.entity.CommonResultEntity;
import com.vellerel.landiclassplatform.entity.CommonStudentsEntity;
import com.vellerel.landiclassplatform.event.EventMessageRev;
import com.vellerel.landiclassplatform.event.EventNetChanged;
import com.vellerel.landiclassplatform.flutter.entity.RNForceExitClassEntity;
import com.vellerel.landiclassplatform.flutter.event.RNRefreshClassEvent;
import com.vellerel.landiclassplatform.flutter.module.CourseModule;
import com.vellerel.landiclassplatform.fragment.PDFBitmapFactory;
import com.vellerel.landiclassplatform.global.CountDownTimerManger;
import com.vellerel.landiclassplatform.http.Apis;
import com.vellerel.landiclassplatform.http.AsyncHttpClientUtil;
import com.vellerel.landiclassplatform.interfaces.JoinChannelFailListener;
import com.vellerel.landiclassplatform.message.msgManager.AgoraVideoManager;
import com.vellerel.landiclassplatform.message.msgManager.DealMsgManager;
import com.vellerel.landiclassplatform.message.msgManager.MsgFactory;
import com.vellerel.landiclassplatform.message.msgManager.MsgManager;
import com.vellerel.landiclassplatform.message.msgManager.RTCBaseVideoManger;
import com.vellerel.landiclassplatform.message.msgManager.RTCVideoMangerType;
import com.vellerel.landiclassplatform.message.msgManager.RtcView;
import com.vellerel.landiclassplatform.tool.FlexibleCountDownTimer;
import com.vellerel.landiclassplatform.tool.IntervalHandler;
import com.vellerel.landiclassplatform.tool.StudentKVGenerate;
import com.vellerel.landiclassplatform.utils.UserProfileManger;
import com.vellerel.landiclassplatform.utils.log.LogUtil;
import com.vellerel.landiclassplatform.widgets.PenMenuView;
import com.vellerel.landiclassplatform.widgets.ScrollControlViewPager;
import com.vellerel.landiclassplatform.widgets.whiteboard.DrawLineView;
import com.vellerel.landiclassplatform.widgets.whiteboard.WhiteboardManager;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;

import de.greenrobot.event.EventBus;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

public class TeachingActivity extends BaseActivity implements View.OnClickListener,
        PenMenuView.OnColorSelectedListener,
        JoinChannelFailListener {

    //==========    上课参数   ==========
    public String classId;
    private CommonResultEntity classInfo;
    private EvaluateDialog mEvaluateDialog;

    //==========    rtc   ==========
    private RtcView surfaceViewMe;
    private RtcView surfaceViewTeacher;
    private RtcView surfaceViewOther;

    public String teacherId;
    public String otherId;
    private boolean isZoomIn;
    private Set mIdSet = new ArraySet<>();

    //==========    网络状态  ==========
    private int lastNetworkLevelTeacher = -1;
    private int lastNetworkLevelMe = -1;
    private int lastNetworkLevelOther = -1;

    private int lastZegoNetworkLevelTeacher = -1;
    private int lastZegoNetworkLevelMe = -1;
    private int lastZegoNetworkLevelOther = -1;

    //==========    h5功能参数   ==========
    private DrawLineView h5DrawLineView;

    private BaseDownloadTask mPdfTask;

    //==========    UI   ==========
    private RelativeLayout rlTeacher;
    private ImageView ivNetworkTeacher;
    private RelativeLayout rlOther;
    private ImageView ivNetworkOther;
    private RelativeLayout rlMe;
    private RelativeLayout mRlTeacherZoom;
    private TextView tvTeacherHint, tvOtherHint;
    private ImageView ivNetworkTeacherZoom;
    public TextView tvNoNet;
    private LinearLayout rlProgress;
    private TextView tvPercent;
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener;
    private ScrollControlViewPager viewpager;

    private FlexibleCountDownTimer mFlexibleCountDownTimer;

    private MediaPlayer mediaPlayerTeacherDelay;

    private MediaPlayer mediaPlayerVoteLocal;

    private boolean isRNToTeachingActivity;
    private MediaPlayer mediaParantalLock;

    /**
     * Both cancelling and a successful commit dismiss the dialog and then leave through
     * realExist().
     */
    private void showEvaluateDialog() {
        LogUtil.d("TEACHING_DIALOG", "showEvaluateDialog");
        mEvaluateDialog = new EvaluateDialog(this, classId);
        mEvaluateDialog.setOnDialogListener(new EvaluateDialog.OnDialogListener() {
            @Override
            public void onCancelClick(View view) {
                LogUtil.d("TAG_VELLEREL", "[上课界面]点击了关掉评价框的按钮，准备退出课堂");
                mEvaluateDialog.dismiss();
                realExist();
            }

            @Override
            public void onCommitSuccess() {
                LogUtil.d("TAG_VELLEREL", "[上课界面]评论成功了，准备退出课堂");
                LogUtil.d("TeachingActivity", "commit Success");
                mEvaluateDialog.dismiss();
                realExist();
            }
        });

        mEvaluateDialog.show();
        LogUtil.d("TEACHING_DIALOG", "mEvaluateDialog is show");
    }

    /*退出课堂时发通知并释放资源*/
    private void exit() {
        //发送上课退出
        Map<String, String> studentKVData = StudentKVGenerate.getJsonGenerate().generateClassExit(classId);
        ArrayList<Map<String, String>> list = new ArrayList<>();
        list.add(studentKVData);
        Apis.getInstance().studentKV(this, new Gson().toJson(list), new AsyncHttpClientUtil.RestResponseHandler() {
            @Override
            public void onSuccess(BaseEntity entity) {
                LogUtil.i("TeachingActivity", "onSuccess\tgenerateClassExit");
            }

            @Override
            public void onFailed(BaseEntity entity) {
                super.onFailed(entity);
                LogUtil.i("TeachingActivity", "onFailed generateClassExit " +
                        "\tentity.getErrorMsg:" + entity.getErrorMsg());
            }
        });
        // The exit report is asynchronous, so release() runs at once without waiting for its
        // response.
        release();
    }

    /**
     * Views are detached from their parents, but unlike release() the fields keep their
     * references.
     */
    private void deInitRtc() {

        if (null != surfaceViewMe) {
            rlMe.removeView(surfaceViewMe.getView());
        }

        if (null != surfaceViewTeacher) {
            rlTeacher.removeView(surfaceViewTeacher.getView());
        }

        if (null != surfaceViewOther) {
            rlOther.removeView(surfaceViewOther.getView());
        }
        MsgManager.getInstance().reset();
        cancelCountDownTimer();
        cancelHeartBeatHandler();
        RTCBaseVideoManger.getInstance().leaveChannel(classId);

    }

    //退出课堂时释放资源
    private void release() {
        sendMsgToRN();
        //重置课件页码
        PDFBitmapFactory.currentPage = 0;
        //释放视频视图
        surfaceViewMe = null;
        surfaceViewOther = null;
        surfaceViewTeacher = null;

        removeKeyboardConfig();

        //清除涂鸦
        WhiteboardManager.getInstance().clear();

        if (null != viewpager) {
            viewpager.clearOnPageChangeListeners();
        }

        // The exit message is sent before reset() is called on the same MsgManager below.
        MsgManager.getInstance().sendMsg(MsgFactory.getInstance().exitClassMsg());
        RTCBaseVideoManger.getInstance().leaveChannel(classId);
        // After this no onEvent handler of this activity receives further events.
        EventBus.getDefault().unregister(this);
        MsgManager.getInstance().reset();

        if (mediaPlayerVoteLocal != null) {
            mediaPlayerVoteLocal.reset();
        }

        if (mediaPlayerTeacherDelay != null) {
            mediaPlayerTeacherDelay.reset();
        }

        if (mediaParantalLock != null) {
            mediaParantalLock.reset();
        }
        closeMuteLocalAudio();
        unRegisterFromDealMsg();
        cancelCountDownTimer();
        // The interval handler and the one-second handler both come from AgoraVideoManager and are
        // stopped only when the RTC type is not ZEGO.
        if (RTCBaseVideoManger.type != RTCVideoMangerType.ZEGO) {
            cancelIntervalHandler();
        }
        cancelHeartBeatHandler();
        CountDownTimerManger.getInstance().resume();

        if (h5DrawLineView != null) {
            h5DrawLineView.recycle();
        }

        if (mPdfTask != null) {
            // The PDF download is paused by task id, not removed.
            FileDownloader.getImpl().pause(mPdfTask.getId());
        }
    }

    private void sendMsgToRN() {
        RNRefreshClassEvent refreshClassEvent = new RNRefreshClassEvent();
        CourseModule.rnRefreshClassEvent(refreshClassEvent);
    }


    private void cancelHeartBeatHandler() {
        LogUtil.i("TeachingActivity", "cancelHeartBeatHandler");
        Handler heartBeatHandler = RTCBaseVideoManger.getInstance().getMqttHBIntervalHandler();
        if (heartBeatHandler != null) {
            // A null token removes every pending callback and message on the heartbeat handler.
            heartBeatHandler.removeCallbacksAndMessages(null);
        }
        if (RTCBaseVideoManger.type != RTCVideoMangerType.ZEGO) {
            cancelOneSecondHandler();
        }
    }

    private void cancelOneSecondHandler() {
        Handler oneSecondHandler = AgoraVideoManager.getInstance().getOneSecondHandler();
        if (oneSecondHandler == null) {
            return;
        }
        oneSecondHandler.removeCallbacksAndMessages(null);
    }

    private void cancelIntervalHandler() {
        IntervalHandler intervalHandler = AgoraVideoManager.getInstance().getIntervalHandler();
        if (intervalHandler == null) {
            return;
        }
        intervalHandler.stop();
    }

    private void cancelCountDownTimer() {
        RTCBaseVideoManger rtcBaseVideoManger = RTCBaseVideoManger.getInstance();
        if (null != mFlexibleCountDownTimer) {
            mFlexibleCountDownTimer.cancel();
        }
        CountDownTimer countDownTimer = rtcBaseVideoManger.getCountDownTimer();
        if (countDownTimer == null) {
            return;
        }
        countDownTimer.cancel();
    }


    private void unRegisterFromDealMsg() {
        if (DealMsgManager.mHandler != null) {
            // mHandler is static on DealMsgManager, so all of its pending messages are dropped,
            // whichever instance posted them.
            DealMsgManager.mHandler.removeCallbacksAndMessages(null);
        }
    }

    private void removeKeyboardConfig() {
        if (mGlobalLayoutListener != null) {
            Window window = this.getWindow();
            // Without a window there is no decor view to detach the listener from.
            if (window == null) {
                return;
            }
            View decorView = window.getDecorView();
            if (decorView != null) {
                decorView.getViewTreeObserver().removeGlobalOnLayoutListener(mGlobalLayoutListener);
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only requestCode 3 is handled. Result 1 exits and finishes, 2 restores awards and
        // rebuilds the videos, 3 goes back to the main activity, and 4 forces an exit. Any other
        // code is ignored.
        if (requestCode == 3 && resultCode == 1) {
            LogUtil.d("TeachingActivity", "onActivityResult finish class ");
            exit();
            finish();
        } else if (requestCode == 3 && resultCode == 2) {
            LogUtil.d("TeachingActivity", "onActivityResult turn class ");
            if (null != data) {
                saveAwardsGift(data);
            }
            if (null != mIdSet) {
                // mIdSet is a raw set read back as Integer uids. Each uid is matched by its
                // decimal string against teacherId and otherId; a uid that matches neither gets no
                // view.
                for (Integer elem : (Iterable<Integer>) mIdSet) {
                    if (String.valueOf(elem).equals(teacherId)) {
                        openTeachSurfaceView(elem);
                    } else if (String.valueOf(elem).equals(otherId)) {
                        openOtherView(elem);
                    }
                }
            }
            // This runs after the remote views so the local renderer is recreated too. It only has
            // an effect while surfaceViewMe is non-null.
            openMySurfaceView();
        } else if (requestCode == 3 && resultCode == 3) {
            LogUtil.d("TeachingActivity", "onActivityResult reEnterClass");
            exitToMainActivity();
        } else if (requestCode == 3 && resultCode == 4) {
            LogUtil.i("TeachingActivity", "TeachingActivity Method onActivityResult force exit ");
            forceExitClass();
        }
    }

    private void forceExitClass() {
        forceExitClass(false);
    }

    private void forceExitClass(boolean isNoAudio) {
        LogUtil.i("TeachingActivity", "className:TeachingActivity methodName:forceExitClass" +
                "\tisNoAudio:" + isNoAudio);
        // Resources are released before the result is set and the activity finishes.
        exit();
        Intent intent = new Intent();
        intent.putExtra("force_exit", true);
        intent.putExtra("force_exit_without_audio", isNoAudio);
        // Result code 4 carries force_exit=true and whether the exit should happen without audio.
        setResult(4, intent);
        // When entered from RN, the same flags are also stored as JSON in the user profile.
        if (isRNToTeachingActivity) {
            RNForceExitClassEntity rnForceExitClassEntity = new RNForceExitClassEntity();
            rnForceExitClassEntity.isForceExit = true;
            rnForceExitClassEntity.isRN = true;
            rnForceExitClassEntity.isNoAudio = isNoAudio;
            Gson gson = new Gson();
            String json = gson.toJson(rnForceExitClassEntity);
            UserProfileManger.getInstance().setRNForceExitClass(json);
        }
        finish();
    }

    private void saveAwardsGift(Intent data) {
        LogUtil.d("TeachingActivity", "保存学生的视频信息");
        Parcelable extra = data.getParcelableExtra("AWARDS_RESULT_CODE");
        // instanceof is already false for null. Only an AwardsMapEntity is used.
        if (null != extra && extra instanceof AwardsMapEntity) {
            AwardsMapEntity awardsMapEntity = (AwardsMapEntity) extra;
            SimpleArrayMap map = awardsMapEntity.getMap();
            for (CommonStudentsEntity student : classInfo.students) {
                // The map is keyed by student sid. Students whose sid is absent keep their
                // previous lastAwardsInfo.
                if (map.containsKey(student.sid)) {
                    student.lastAwardsInfo = (CommonLastAwardsInfoEntity) map.get(student.sid);
                }
            }
        }

    }

    //打开自己的视频
    private void openMySurfaceView() {
        LogUtil.d("TAG_VELLEREL", "[上课界面]打开自己的视频");
        // The local view is rebuilt only if one already exists. After release() has set
        // surfaceViewMe to null this does nothing.
        if (surfaceViewMe != null) {
            rlMe.removeView(surfaceViewMe.getView());
            surfaceViewMe = null;

            surfaceViewMe = RTCBaseVideoManger.getInstance().createRendererView(this);
            RTCBaseVideoManger instance = RTCBaseVideoManger.getInstance();
            String id = UserProfileManger.getInstance().getId();
            try {
                // The user id must parse as an int to start the local preview. If it does not,
                // only a warning is logged and the renderer is still added without a preview.
                int uid = Integer.parseInt(id);
                instance.previewLocal(surfaceViewMe, uid);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.w("TeachingActivity", "user id 是不为数字型的字符串");
            }
            // Index 0 places the video beneath the container's other children.
            rlMe.addView(surfaceViewMe.getView(), 0);
        }
    }


    //打开另一个学生的视频
    private void openOtherView(Integer integer) {

        LogUtil.d("TAG_VELLEREL", "[上课界面]打开另一个小朋友的视频");
        // The old renderer is removed before a new one is made, so the container never holds two.
        if (surfaceViewOther != null) {
            rlOther.removeView(surfaceViewOther.getView());
        }
        surfaceViewOther = RTCBaseVideoManger.getInstance().createRendererView(this);
        RTCBaseVideoManger.getInstance().previewRemote(surfaceViewOther, integer);
        rlOther.addView(surfaceViewOther.getView(), 0);
        tvOtherHint.setVisibility(View.GONE);
    }

    //打开老师的视频
    private void openTeachSurfaceView(Integer integer) {
        LogUtil.d("TAG_VELLEREL", "[上课界面]打开老师的视频");
        if (surfaceViewTeacher != null) {
            // The teacher view sits in the zoom container or in rlTeacher, depending on isZoomIn,
            // so it is removed from the container that matches isZoomIn.
            if (isZoomIn) {
                mRlTeacherZoom.removeView(surfaceViewTeacher.getView());
            } else {
                rlTeacher.removeView(surfaceViewTeacher.getView());
            }
        }
        surfaceViewTeacher = RTCBaseVideoManger.getInstance().createRendererView(this);
        RTCBaseVideoManger.getInstance().previewRemote(surfaceViewTeacher, integer);
        if (isZoomIn) {
            mRlTeacherZoom.setVisibility(View.VISIBLE);
            mRlTeacherZoom.addView(surfaceViewTeacher.getView(), 0);
            tvTeacherHint.setVisibility(View.GONE);
        } else {

            rlTeacher.setVisibility(View.VISIBLE);
            rlTeacher.addView(surfaceViewTeacher.getView(), 0);
            tvTeacherHint.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // The running flag is cleared before the superclass teardown.
        UserProfileManger.getInstance().setIsTeachingActivityRunning(false);
        super.onDestroy();
    }

    @Override
    public void joinChannelFail(String channelId) {
        LogUtil.d("TAG_VELLEREL", "[上课界面]进入频道失败");
        LogUtil.getDataUtil().dataAgoraRtcJoinFailure(channelId, -1001);
        // The dialog is built on the UI thread because this callback may come from another thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(TeachingActivity.this)
                        .setTitle(getString(R.string.join_notice))
                        .setMessage(getString(R.string.join_channel_fail))
                        .setCancelable(true)
                        .setPositiveButton(getString(R.string.dialog_confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
            }
        });
    }

    private void playCancelClassAudio() {
        // Nothing plays if the player was never created.
        if (mediaPlayerTeacherDelay != null) {
            mediaPlayerTeacherDelay.start();
        }
    }

    /*H5课件展示进度条*/
    public void showH5Notice(CharSequence chars) {
        LogUtil.i("TeachingActivity", "className:TeachingActivity methodName:showH5Notice");
        rlProgress.setVisibility(View.VISIBLE);
        tvPercent.setText(chars);
    }

    public void dismissH5Notice() {
        LogUtil.i("TeachingActivity", "className:TeachingActivity methodName:dismissH5Notice");
        rlProgress.setVisibility(View.GONE);
        tvPercent.setText("");
    }

    /**
     * EventBus handler. The no-network banner follows the connection flag in the event.
     */
    public void onEvent(EventNetChanged event) {
        LogUtil.d("TAG_VELLEREL", "[上课界面]收到网络改变的消息");
        if (event.isNetworkConnected) {
            LogUtil.d("TAG_VELLEREL", "[上课界面]收到网络恢复正常的消息");
            tvNoNet.setVisibility(View.GONE);
        } else {
            LogUtil.d("TAG_VELLEREL", "[上课界面]收到网络异常的消息");
            tvNoNet.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Only indicators that are currently visible are set to level 3. After that all recorded
     * levels go back to -1.
     */
    private void setNoNetworkQuality() {
        if (ivNetworkTeacherZoom != null && ivNetworkTeacherZoom.getVisibility() == View.VISIBLE) {
            ivNetworkTeacherZoom.setImageLevel(3);
        }
        if (ivNetworkTeacher != null && ivNetworkTeacher.getVisibility() == View.VISIBLE) {
            ivNetworkTeacher.setImageLevel(3);
        }
        if (null != ivNetworkOther && ivNetworkOther.getVisibility() == View.VISIBLE) {
            ivNetworkOther.setImageLevel(3);
        }
        resetNetworkQualityStatus();
    }

    private void resetNetworkQualityStatus() {
        lastNetworkLevelTeacher = -1;
        lastNetworkLevelMe = -1;
        lastNetworkLevelOther = -1;

        lastZegoNetworkLevelTeacher = -1;
        lastZegoNetworkLevelMe = -1;
        lastZegoNetworkLevelOther = -1;
    }

    /**
     * Received only for logging. The event is not used.
     */
    public void onEvent(EventMessageRev event) {
        LogUtil.d("TAG_VELLEREL", "[上课界面]收到旧发送的文本消息");
    }
}
