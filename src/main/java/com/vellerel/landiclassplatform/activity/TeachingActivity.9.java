package com.vellerel.landiclassplatform.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.collection.ArraySet;

import com.google.gson.Gson;
import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.base.BaseActivity;
import com.vellerel.landiclassplatform.config.DirectoryConfig;
import com.vellerel.landiclassplatform.dialog.EvaluateDialog;
import com.vellerel.landiclassplatform.entity.BaseEntity;
import com.vellerel.landiclassplatform.entity.CommonResultEntity;
import com.vellerel.landiclassplatform.entity.CommonStudentsEntity;
import com.vellerel.landiclassplatform.entity.EventClassMaterialType;
import com.vellerel.landiclassplatform.event.EventClassCancel;
import com.vellerel.landiclassplatform.event.EventClassMode;
import com.vellerel.landiclassplatform.event.EventClassTeacherZoom;
import com.vellerel.landiclassplatform.event.EventForceExitClass;
import com.vellerel.landiclassplatform.event.EventRefreshApp;
import com.vellerel.landiclassplatform.event.EventSendSysMsg;
import com.vellerel.landiclassplatform.event.EventUpdate;
import com.vellerel.landiclassplatform.event.EventUploadVolume;
import com.vellerel.landiclassplatform.event.EventVerifyInClass;
import com.vellerel.landiclassplatform.flutter.entity.FlutterReEnterClassEntity;
import com.vellerel.landiclassplatform.http.Apis;
import com.vellerel.landiclassplatform.http.AsyncHttpClientUtil;
import com.vellerel.landiclassplatform.interfaces.JoinChannelFailListener;
import com.vellerel.landiclassplatform.message.MsgClassCancel;
import com.vellerel.landiclassplatform.message.MsgClassMode;
import com.vellerel.landiclassplatform.message.MsgClassTeacherZoom;
import com.vellerel.landiclassplatform.message.MsgVerifyInClass;
import com.vellerel.landiclassplatform.message.msgManager.RtcView;
import com.vellerel.landiclassplatform.utils.FileUtil;
import com.vellerel.landiclassplatform.utils.UserProfileManger;
import com.vellerel.landiclassplatform.utils.log.LogFileNameManager;
import com.vellerel.landiclassplatform.utils.log.LogUtil;
import com.vellerel.landiclassplatform.widgets.PenMenuView;
import com.vellerel.landiclassplatform.widgets.whiteboard.DrawLineView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

// This file shows part of the TeachingActivity class: its event handlers, class mode and
// material switching, volume log upload, network level mapping and dialog click helpers.
// Members used here but declared in other parts of the class:
//   private void setMaterialUI()
//   private void teacherZoomInCenter()
//   private void teacherZoomOutCenter()
//   private void realExist()
//   private void exit()
//   private void forceExitClass()
//   private void forceExitClass(boolean isNoAudio)
//   private void playCancelClassAudio()
//   private void cancelAllRollCall()
//   private void closeMuteLocalAudio()
public class TeachingActivity extends BaseActivity implements View.OnClickListener, PenMenuView.OnColorSelectedListener, JoinChannelFailListener {

    public static int currentClassMode;

    /**
     * Static, so the last material type persists across instances. It starts at "0".
     */
    public static String currentMaterialType = "0";

    public String classId;
    private CommonResultEntity classInfo;
    private DrawLineView h5DrawLineView;
    private boolean isRNToTeachingActivity;
    private boolean isShowContent;
    private boolean isTeacherCenter;
    private boolean isTeacherIn;
    private boolean isZoomIn;
    private String mCmc;
    private EvaluateDialog mEvaluateDialog;
    private FrameLayout mFlClassAlreadyCancel;
    private boolean mIsChangeClassMode;
    private boolean mIsComment;
    private ImageView mIvCancelClass;
    private ImageView mIvTeacherZoomIn;
    private long mRealBeginTimeL;
    private RelativeLayout mRlTeacherZoom;
    private TextView mTvTeacherHintZoom;
    private AlertDialog msgDialog;
    private CommonStudentsEntity myInfo;
    public String otherId;
    private CommonStudentsEntity otherInfo;
    private RelativeLayout rlMe;
    private RelativeLayout rlOther;
    private RelativeLayout rlTeacher;
    private RtcView surfaceViewMe;
    private RtcView surfaceViewOther;
    private RtcView surfaceViewTeacher;
    public String teacherId;
    private TextView tvTeacherHint;

    private Set<Integer> mIdSet = new ArraySet<>();

    private Handler handler;

    public void onEvent(EventClassTeacherZoom eventClassTeacherZoom) {
        LogUtil.i("TeachingActivity", "Method onEvent:EventClassTeacherZoom");

        if (eventClassTeacherZoom == null) {
            LogUtil.e("TeachingActivity", "onEvent\teventClassTeacherZoom is null");
            return;
        }

        MsgClassTeacherZoom msgClassTeacherZoom = eventClassTeacherZoom.mMsgClassTeacherZoom;
        if (msgClassTeacherZoom == null) {
            LogUtil.e("TeachingActivity", "onEvent\tmsgClassTeacherZoom is null");
            return;
        }

        MsgClassTeacherZoom.DataBean data = msgClassTeacherZoom.data;
        if (data == null) {
            LogUtil.e("TeachingActivity", "onEvent\tmsgClassTeacherZoom.dat is null");
            return;
        }

        int zoomIn = data.zoom_in;
        String receiveClassId = data.class_id;
        LogUtil.i("TeachingActivity", "onEvent\tzoomIn:" + zoomIn + "\treceive classId:" + receiveClassId + "\tcurrent classId:" + classId);
        // TextUtils.equals treats two nulls as equal, so a message without class_id matches when
        // classId is also null.
        if (TextUtils.equals(receiveClassId, classId)) {
            if (zoomIn == 0) {
                // 0不是在镜头中心,1在镜头中心
                isTeacherCenter = false;
                // When the teacher leaves the center, content is shown only if the teacher is not
                // in class. The hints are cleared only when the teacher is in.
                isShowContent = !isTeacherIn;

                if (isTeacherIn) {
                    tvTeacherHint.setText("");
                    mTvTeacherHintZoom.setText("");
                }
                teacherZoomOutCenter();
            } else if (zoomIn == 1) {
                isTeacherCenter = true;
                // When the teacher is centered, content is shown only if the teacher is in class.
                isShowContent = isTeacherIn;

                mIvTeacherZoomIn.setVisibility(View.GONE);
                tvTeacherHint.setText(R.string.string_camera_in_center);

                teacherZoomInCenter();
            } else {
                LogUtil.i("TeachingActivity", "onEvent\tzoomIn value abnormal:" + zoomIn);
            }
        }
    }


    public void onEvent(EventClassMode eventClassMode) {
        LogUtil.d("TAG_VELLEREL", "[上课界面]收到了上课模式切换的消息");

        MsgClassMode msgClassMode = eventClassMode.mMsgClassMode;
        if (msgClassMode == null || msgClassMode.data == null) {
            return;
        }

        MsgClassMode.DataBean dataBean = msgClassMode.data;
        int type = dataBean.type;
        if (type == 0) {
            return;
        }

        LogUtil.i("TeachingActivity", "className:TeachingActivity methodName:EventClassMode onEvent\tcurrentClassMode:" + currentClassMode);
        // currentClassMode is static, so it is shared by every instance of this activity. While it
        // stays 1, further mode messages return here and AwardsActivity is not started again.
        if (currentClassMode == 1) {
            LogUtil.i("TeachingActivity", "className:TeachingActivity methodName:EventClassMode onEvent当前已经是颁奖模式了");
            return;
        }
        // This is set for any nonzero type, before the type == 1 check below. A nonzero type other
        // than 1 still marks the mode without leaving the page.
        currentClassMode = 1;
        mIsChangeClassMode = true;

        LogUtil.d("TAG_VELLEREL", "[上课界面]收到了上课模式切到颁奖模式的消息");

        if (type == 1) {
            mIsChangeClassMode = true;
            LogUtil.getDataUtil().dataSwitchClassMode(classId, 1);
            cancelAllRollCall();
            // 静音本地音频
            closeMuteLocalAudio();

            if (surfaceViewMe != null) {
                rlMe.removeView(surfaceViewMe.getView());
            }
            if (surfaceViewOther != null) {
                rlOther.removeView(surfaceViewOther.getView());
            }
            // The teacher view sits in mRlTeacherZoom while zoomed in and in rlTeacher otherwise.
            // isZoomIn picks the container that actually holds it.
            if (surfaceViewTeacher != null) {
                if (isZoomIn) {
                    mRlTeacherZoom.removeView(surfaceViewTeacher.getView());
                } else {
                    rlTeacher.removeView(surfaceViewTeacher.getView());
                }
            }

            Intent intent = new Intent(this, AwardsActivity.class);
            intent.putExtra("classid", classId);
            intent.putExtra("teacher_id", teacherId);
            intent.putExtra("other_id", otherId);
            String content = new Gson().toJson(classInfo, CommonResultEntity.class);
            intent.putExtra("class_info", content);
            intent.putExtra("TAG_IS_COMMENT", mIsComment);

            // The ArraySet is copied into an ArrayList so the ids can travel in the Intent as a
            // Serializable. Iteration order follows the set.
            Iterator<Integer> iterator = mIdSet.iterator();
            List<Integer> idList = new ArrayList<>();
            while (iterator.hasNext()) {
                idList.add(iterator.next());
            }
            intent.putExtra("TAG_WHO_IS_ON_CLASS", (ArrayList) idList);
            // Like counts are only added when the profile is loaded. Otherwise AwardsActivity sees
            // the extra as absent.
            if (myInfo != null) {
                intent.putExtra("TAG_MY_LIKE_NUM", myInfo.like_num);
            }

            if (otherInfo != null) {
                intent.putExtra("TAG_OTHER_LIKE_NUM", otherInfo.like_num);
            }

            if (mEvaluateDialog != null && mEvaluateDialog.isShowing()) {
                mEvaluateDialog.dismiss();
            }

            LogUtil.d("TAG_VELLEREL", "[上课界面]准备进入颁奖模式");
            // Request code 3 identifies this launch when the result comes back.
            startActivityForResult(intent, 3);
        }
    }

    public void onEvent(EventRefreshApp event) {
        LogUtil.d("TAG_VELLEREL", "[上课界面]收到了刷新应用程序的消息");

        Toast.makeText(this, event.msgRefreshApp.data.alertMsg, Toast.LENGTH_LONG).show();

        // The toast is shown at once. Exiting is posted 4000 ms later on the main looper, so the
        // alert stays visible before the page closes and the exit runs on the UI thread.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                String message = String.valueOf(event.msgRefreshApp.type);
                LogUtil.getDataUtil().dataItMonitor(classId, 1, message, UserProfileManger.getInstance().getId());
                LogUtil.getDataUtil().dataUserExitRoom(classId);

                exitToMainActivity();
            }
        }, 4000L);
    }

    private void exitToMainActivity() {
        LogUtil.d("TAG_VELLEREL", "[上课界面]准备退出到主界面了");

        // exit() runs before finish(), so it still has the live activity.
        exit();
        finish();

        // When isRNToTeachingActivity is set, only a re-enter flag with this class id is stored in
        // UserProfileManger. Otherwise HomeActivity is started with the original class_info extra
        // so the class can be re-entered.
        if (isRNToTeachingActivity) {
            FlutterReEnterClassEntity flutterReEnterClassEntity = new FlutterReEnterClassEntity();
            flutterReEnterClassEntity.shouldReEnter = true;
            flutterReEnterClassEntity.classId = classId;
            UserProfileManger.getInstance().setFlutterReEnterClass(flutterReEnterClassEntity);
        } else {
            String classInfoStr = getIntent().getStringExtra("class_info");

            Intent intent = new Intent(this, HomeActivity.class);
            intent.putExtra("classInfoStr", classInfoStr);
            intent.putExtra("reEnterClass", true);
            // The begin time is passed as a String, not a long.
            intent.putExtra("TAG_REAL_BEGIN_TIME", String.valueOf(mRealBeginTimeL));
            intent.putExtra("TAG_IS_COMMENT", mIsComment);
            startActivity(intent);
        }
    }

    public void onEvent(EventSendSysMsg event) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.d("TAG_VELLEREL", "[上课界面]监课端发过来消息了");
                boolean isActivityRunning = UserProfileManger.getInstance().getIsTeachingActivityRunning();
                LogUtil.d("TeachingActivity", "isTeachingActivityRunning:" + isActivityRunning);
                // The dialog is only shown while the teaching page is flagged as running in
                // UserProfileManger.
                if (!isActivityRunning) {
                    return;
                }
                String content = event.msgSendSysMsg.data.content;
                LogUtil.getDataUtil().dataItMonitor(classId, 3, content, UserProfileManger.getInstance().getId());
                msgDialog.setMessage(event.msgSendSysMsg.data.content);
                msgDialog.show();
                // Message 4 is queued on handler 10 s after the dialog is shown.
                handler.sendEmptyMessageDelayed(4, 10000L);
            }
        });
    }

    public void onEvent(EventClassCancel eventClassCancel) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MsgClassCancel msgClassCancel = eventClassCancel.mMsgClassCancel;
                if (msgClassCancel == null) {
                    LogUtil.e("TeachingActivity", "msgClassCancel is null");
                    return;
                }

                MsgClassCancel.Data data = msgClassCancel.data;
                if (data == null) {
                    LogUtil.e("TeachingActivity", "msgClassCancel data is null");
                    return;
                }

                String cid = data.class_id;
                String str = data.content_cn;

                showCancelEffect();
            }
        });
    }

    public void onEvent(EventForceExitClass eventForceExitClass) {
        LogUtil.i("TeachingActivity", "force exit TeachingActivity Method onEvent");

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.i("TeachingActivity", "force exit TeachingActivity Method run");

                // Only a non-null force-exit message triggers the exit.
                if (eventForceExitClass.msgForceExitClass == null) {
                    LogUtil.e("TeachingActivity", "TeachingActivity Method run is null");
                    return;
                }
                forceExitClass();
            }
        });
    }

    public void onEvent(EventVerifyInClass eventVerifyInClass) {
        LogUtil.i("TeachingActivity", "className:TeachingActivity methodName:onEvent\t");

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MsgVerifyInClass msgVerifyInClass = eventVerifyInClass.msgVerifyInClass;
                if (msgVerifyInClass == null) {
                    LogUtil.e("TeachingActivity", "className:TeachingActivity methodName:onEvent->EventVerifyInClass run\tmsgVerifyInClass is null");
                    return;
                }

                MsgVerifyInClass.Data data = msgVerifyInClass.data;
                if (data == null) {
                    LogUtil.e("TeachingActivity", "className:TeachingActivity methodName:onEvent->EventVerifyInClass run\tdata is null");
                    return;
                }

                String cid = data.class_id;
                LogUtil.i("TeachingActivity", "className:TeachingActivity methodName:onEvent->EventVerifyInClass run\tclassId:" + cid);
                if (TextUtils.isEmpty(cid)) {
                    LogUtil.e("TeachingActivity", "className:TeachingActivity methodName:onEvent->EventVerifyInClass run\tclassId is empty");
                    return;
                }

                // The class id must match exactly. Empty or differing ids are ignored.
                if (!cid.equals(classId)) {
                    LogUtil.e("TeachingActivity", "className:TeachingActivity methodName:onEvent->EventVerifyInClass run\tclass not correct");
                    return;
                }

                List<String> sids = data.sids;
                // A missing or empty list is only logged. The student stays in class.
                if (sids == null || sids.size() == 0) {
                    LogUtil.w("TeachingActivity", "className:TeachingActivity methodName:onEvent->EventVerifyInClass run\tsid list is empty");
                } else {
                    if (!sids.contains(UserProfileManger.getInstance().getId())) {
                        // 当前学生不在名单中就强制退出，isNoAudio=true
                        forceExitClass(true);
                        return;
                    }
                }
            }
        });
    }

    private void showCancelEffect() {
        mIvCancelClass.setVisibility(View.VISIBLE);
        mFlClassAlreadyCancel.setVisibility(View.VISIBLE);
        playCancelClassAudio();
    }

    public void onEvent(EventUploadVolume eventUploadVolume) {
        LogUtil.i("TeachingActivity", "onEvent EventUploadVolume");
        File logFile = new File(DirectoryConfig.DIR_LOGS);
        if (!logFile.exists()) {
            return;
        }

        // An empty directory returns early. A non-empty one falls through to the listing below.
        if (logFile.isDirectory()) {
            File[] files = logFile.listFiles();
            if (files == null || files.length == 0) {
                return;
            }
        }
        File[] files = logFile.listFiles();
        for (File file : files) {
            String fileName = file.getName();
            LogUtil.i("TeachingActivity", "onEvent\tEventUploadVolume\tfileName:" + fileName);

            String currentFileName = LogFileNameManager.getInstance().getVolumeLogFileName();
            // Every volume log file is uploaded and deleted except the one whose name matches the
            // current volume log file name, which is left in place.
            if (fileName.startsWith(getString(R.string.string_vellerel_volume_log)) && !TextUtils.equals(currentFileName, fileName)) {
                doUploadVolumeData(file);
            }
        }
    }


    public void onEvent(EventUpdate eventUpdate) {
        // The whiteboard is redrawn only while the material type is "1".
        if ("1".equals(currentMaterialType)) {
            h5DrawLineView.invalidate();
        }
    }

    public void onEvent(EventClassMaterialType classMaterialType) {
        if (classMaterialType == null) {
            return;
        }

        // Any null along the message chain is caught here, leaving currentMaterialType unchanged.
        // setMaterialUI still runs with the previous type.
        try {
            currentMaterialType = classMaterialType.mMsgClassMaterialType.data.type;
            LogUtil.i("TeachingActivity", "className:TeachingActivity methodName:EventClassMaterialType onEvent\tcurrentMaterialType:" + currentMaterialType);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("TeachingActivity", "className:TeachingActivity methodName:onEvent:" + LogUtil.getStackTraceString(e));
        }

        setMaterialUI();
    }

    private void doUploadVolumeData(File file) {
        LogUtil.i("TeachingActivity", "doUploadVolumeData");
        if (file == null || !file.exists()) {
            LogUtil.e("TeachingActivity", "file not exist");
        } else {
            try {
                FileInputStream fileInputStream = new FileInputStream(file);
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fileInputStream));
                // Only the first line of the file is sent. An empty first line skips the request,
                // but the file is still deleted.
                String info = bufferedReader.readLine();
                if (!TextUtils.isEmpty(info)) {
                    Apis.getInstance().openMouthUpload(this, info, new AsyncHttpClientUtil.RestResponseHandler<BaseEntity>() {
                        @Override
                        public void onSuccess(BaseEntity response) {
                            LogUtil.i("TeachingActivity", "onSuccess\tdoUploadVolumeData\tfilename:" + file.getName());
                        }
                    });
                }

                // Deletion happens right after the request is issued. It does not wait for
                // onSuccess, which only logs.
                FileUtil.deleteFile(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                LogUtil.e("TeachingActivity", "doUploadVolumeData\tFileNotFoundException: " + LogUtil.getStackTraceString(e));
            } catch (IOException e) {
                e.printStackTrace();
                LogUtil.e("TeachingActivity", "doUploadVolumeData\tIOException: " + LogUtil.getStackTraceString(e));
            }
        }
    }

    public class MyDialogCancelClick implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The logged label depends on mCmc: an empty value logs the exit-class wording,
            // anything else the go-out wording.
            LogUtil.i("TeachingActivity", "className:MyDialogCancelClick methodName:onClick "
                    + "学生点击了" + (TextUtils.isEmpty(mCmc) ? "退出课堂" : "出门闯关") + "取消按钮");
            dialog.dismiss();
        }
    }

    public class MyDialogConfirmClick implements DialogInterface.OnClickListener {
        /**
         * This defaults to false, so confirming opens HomeworkActivity unless the setter was
         * called with true.
         */
        private boolean justExitClassed;

        public void setJustExitClassed(boolean justExitClassed) {
            this.justExitClassed = justExitClassed;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            LogUtil.i("TeachingActivity", "className:TeachingActivity#MyDialogConfirmClick methodName:onClick "
                    + "离开课堂");
            dialog.dismiss();

            // realExist() runs before the homework page is started. mCmc is passed as the homework
            // URL.
            realExist();

            if (!justExitClassed) {
                Intent intent = new Intent(TeachingActivity.this, HomeworkActivity.class);
                intent.putExtra("INTENT_TAG_HOMEWORK_URL", mCmc);
                intent.putExtra("INTENT_TAG_CLASS_ID", classId);
                intent.putExtra("INTENT_TAG_TYPE", "2");
                intent.putExtra("INTENT_TAG_SOURCE", "3");
                startActivity(intent);
            }
        }
    }

    private void closeChatListView() {
    }

    private void openChatListView() {
    }

    /**
     * 将声网的网络状态值映射成我们的网络状态值
     */
    private int getAgoraNetworkLevel(int downLevel) {
        // Every input is remapped below, so this starting 3 is never returned as is. Result by
        // input: 0 → 4, 1 or 2 → 0, 3 → 1, 4 → 2, and anything else (5, 6, negative) → 3.
        int netWorkLevel = 3;
        if (downLevel == 0) {
            netWorkLevel = 4;
        } else if (downLevel >= 1 && downLevel <= 2) {
            netWorkLevel = 0;
        } else if (downLevel == 3) {
            netWorkLevel = 1;
        } else if (downLevel == 4) {
            netWorkLevel = 2;
        } else {
            netWorkLevel = 3;
        }
        return netWorkLevel;
    }

    /**
     * 将即构的网络状态值映射成我们的网络状态值
     */
    private int getZegoNetworkLevel(int state) {
        // Result by input: 1 → 0, 2 → 1, 3 → 2, and anything else, including 0, → 3. Unlike the
        // Agora mapping, no input here yields 4.
        int netWorkLevel = 3;
        if (state == 1) {
            netWorkLevel = 0;
        } else if (state == 2) {
            netWorkLevel = 1;
        } else if (state == 3) {
            netWorkLevel = 2;
        } else {
            netWorkLevel = 3;
        }
        return netWorkLevel;
    }

    /**
     * 将腾讯的网络状态值映射成我们的网络状态值
     */
    private int getTencentNetworkLevel(int quality) {
        // Result by input: 0 → 4, 6 → 3, 1 or 2 → 0, 3 → 1, and anything else (4, 5, negative) →
        // 2. Value 6 is tested before the ranges, so it never falls into the final branch.
        int netWorkLevel = 2;

        if (quality == 0) {
            netWorkLevel = 4;
        } else if (quality == 6) {
            netWorkLevel = 3;
        } else if (quality == 1 || quality == 2) {
            netWorkLevel = 0;
        } else if (quality == 3) {
            netWorkLevel = 1;
        } else {
            netWorkLevel = 2;
        }

        return netWorkLevel;
    }

    private void acquireTeacherEverInClass() {
    }

    public interface OnTouchOutsideViewListener {
        void onTouchOutside(MotionEvent ev);
    }
}
