package com.vellerel.landiclassplatform.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.base.BaseActivity;
import com.vellerel.landiclassplatform.chat.ChatAdapter;
import com.vellerel.landiclassplatform.chat.ChatMessage;
import com.vellerel.landiclassplatform.dialog.EvaluateDialog;
import com.vellerel.landiclassplatform.entity.CommonResultEntity;
import com.vellerel.landiclassplatform.entity.CommonStudentsEntity;
import com.vellerel.landiclassplatform.entity.CommonTeacherEntity;
import com.vellerel.landiclassplatform.interfaces.JoinChannelFailListener;
import com.vellerel.landiclassplatform.message.msgManager.RTCVideoMangerType;
import com.vellerel.landiclassplatform.tool.teaching.NetWorkViewNotice;
import com.vellerel.landiclassplatform.utils.AudioUtil;
import com.vellerel.landiclassplatform.utils.GsonUtil;
import com.vellerel.landiclassplatform.utils.KeyboardUtils;
import com.vellerel.landiclassplatform.utils.NumberUtil;
import com.vellerel.landiclassplatform.utils.UserProfileManger;
import com.vellerel.landiclassplatform.utils.log.LogUtil;
import com.vellerel.landiclassplatform.widgets.PenMenuView;
import com.vellerel.landiclassplatform.widgets.PrizeCupView;
import com.vellerel.landiclassplatform.widgets.ScrollControlViewPager;
import com.vellerel.landiclassplatform.widgets.TimeLayout;
import com.vellerel.landiclassplatform.widgets.TouchableFrameLayout;
import java.util.ArrayList;
import java.util.List;

/**
 * Classroom screen. It reads the lesson setup from the launching intent, lays out the teacher, me
 * and the classmate, and runs chat and drawing controls over the lesson material pager.
 */
public class TeachingActivity extends BaseActivity implements View.OnClickListener, PenMenuView.OnColorSelectedListener, JoinChannelFailListener {
    private ChatAdapter adapter;
    private int apply_sdk;
    private String backupPdfUrl;
    public String classId;
    private CommonResultEntity classInfo; //课程的信息
    private EditText edtMsg;
    private FrameLayout flPdfLoadingStatus;
    private boolean isRNToTeachingActivity;
    private boolean isTeacherAlreadyIn;
    private ImageView ivBack;
    private ImageView ivCallMe;
    private ImageView ivCallMeZoomIn;
    private ImageView ivCallOther;
    private ImageView ivCallOtherZoomIn;
    private ImageView ivChat;
    private ImageView ivDraw;
    private ImageView ivDrawUndo;
    private ImageView ivErase;
    private ImageView ivMuteRemoteOthers;
    private ImageView ivNetworkMe;
    private ImageView ivNetworkOther;
    private ImageView ivNetworkTeacher;
    private ImageView ivNetworkTeacherZoom;
    private long mBeginTime;//表示开始上课的时间
    private String mClassInfoStr;
    private String mCmc;
    private EvaluateDialog mEvaluateDialog;
    private FrameLayout mFlClassAlreadyCancel;
    private FrameLayout mFlMessage;
    private FrameLayout mFlMessageZoomOut;
    private FrameLayout mFlTeacherTime;
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener;
    private boolean mIsComment;
    private boolean mIsWebTest;
    private ImageView mIvCancelClass;
    private ImageView mIvTeacherZoomIn;
    private ImageView mIvTeacherZoomOut;
    private ConstraintLayout mLayoutContent;
    private LinearLayout mLlOriginal;
    private LinearLayout mLlOriginalZoomIn;
    private String mMePic;
    private NetWorkViewNotice mNetWorkViewNotice;
    private String mPaletteType;
    private long mRealBeginTimeL;
    private RelativeLayout mRlTeacherZoom;
    private RelativeLayout mRlTeachrZoomInCenter;
    private String mTeacherPic;
    private TimeLayout mTimeLayout;
    private TextView mTvTeacherHintZoom;//老师放大之后的提示视图
    private TextView mTvTeacherNameZoom;
    private MediaPlayer mediaParantalLock;
    private MediaPlayer mediaPlayerTeacherDelay;
    private MediaPlayer mediaPlayerVoteLocal;
    private TouchableFrameLayout mflMaterialTouchable;
    private AlertDialog msgDialog;
    private CommonStudentsEntity myInfo;
    public String otherId;
    private CommonStudentsEntity otherInfo;
    private String pdfUrl;
    private PenMenuView penMenuView;
    private PrizeCupView prizeCupView;
    /**
     * 上课的聊天框
     */
    private RelativeLayout relMsg;
    private RelativeLayout rlMe;
    private RelativeLayout rlOther;
    private RelativeLayout rlTeacher;
    private RecyclerView rvChat;
    public String teacherId;
    private TextView tvGoOutConfirmNotice;
    private TextView tvHelpDesk;
    private TextView tvMyLikeNum;
    private TextView tvMyName;
    private TextView tvNetWorkNotice;
    public TextView tvNoNet;
    private TextView tvOtherHint;
    private TextView tvOtherLikeNum;
    private TextView tvOtherName;
    private TextView tvPdfLoadMsg;
    private TextView tvSend;
    private TextView tvTeacherHint;
    private TextView tvTeacherName;
    private ScrollControlViewPager viewpager;
    /**
     * The same list instance is handed to ChatAdapter, so messages are added through this field.
     */
    private List<ChatMessage> chatMessageList = new ArrayList<>();
    private Handler handler;

    /**
     * 第一次进入课堂时设置合适的通话音量
     */
    private void initVolume() {
        LogUtil.i("TeachingActivity", "initVolume first in classl:" + UserProfileManger.getInstance().isFirstInClass());
        // The volume-file flag is reset on every entry. The volume itself is adjusted only on the
        // first entry.
        UserProfileManger.getInstance().setIsVolumeFileWrite(false);
        if (UserProfileManger.getInstance().isFirstInClass()) {
            LogUtil.i("TAG_VELLEREL", "给用户设置一个合适通话的音量");
            // The first-in flag is cleared before the volume is set, so later entries skip the
            // adjustment.
            UserProfileManger.getInstance().setIsFirstInClass(false);
            AudioUtil.setAppropriateVolume(0);
        }
    }

    /**
     * 处理软键盘的弹出
     */
    private void keyboardConfig() {
        KeyboardUtils.OnSoftKeyWordShowListener listener = new KeyboardUtils.OnSoftKeyWordShowListener() {
            @Override
            public void hasShow(boolean isShow) {
                if (mEvaluateDialog != null) {
                    // Touching outside the evaluation dialog dismisses it only while the soft
                    // keyboard is hidden.
                    mEvaluateDialog.setCanceledOnTouchOutside(!isShow);
                }
            }
        };
        mGlobalLayoutListener = KeyboardUtils.doMonitorSoftKeyWord(getWindow().getDecorView(), listener);
    }

    /**
     * 获取intent传递过来的相关数据
     */
    private void getIntents() {
        Intent intent = getIntent();
        if (intent.hasExtra("pdfurl")) {
            pdfUrl = intent.getStringExtra("pdfurl");
            LogUtil.d("TeachingActivity", "上课的pdf URL 地址：" + pdfUrl);
        }
        if (intent.hasExtra("backupPdfUrl")) {
            backupPdfUrl = intent.getStringExtra("backupPdfUrl");
            LogUtil.i("TeachingActivity", "className:TeachingActivity methodName:getIntents\tbackupPdfUrl:" + backupPdfUrl);
        }
        if (intent.hasExtra("classid")) {
            classId = intent.getStringExtra("classid");
            LogUtil.d("TeachingActivity", "上课的课程的id:" + classId);
        }
        // This runs whether or not the classid extra was present, so classId can still be null
        // here.
        LogUtil.getDataUtil().dataUserJoinRoomSuccess(classId);
        if (intent.hasExtra("teacher_id")) {
            teacherId = intent.getStringExtra("teacher_id");
            LogUtil.i("TeachingActivity", "上课的老师的id:" + teacherId);
        }
        if (intent.hasExtra("other_id")) {
            otherId = intent.getStringExtra("other_id");
            LogUtil.i("TeachingActivity", "上课的学生的id:" + otherId);
        }
        if (intent.hasExtra("TAG_IS_COMMENT")) {
            //表示这节课是否评价过
            mIsComment = intent.getBooleanExtra("TAG_IS_COMMENT", false);
            LogUtil.i("TeachingActivity", "这节课是否评论过：" + mIsComment);
        }
        if (intent.hasExtra("TAG_REAL_BEGIN_TIME")) {
            String beginTime = intent.getStringExtra("TAG_REAL_BEGIN_TIME");

            mRealBeginTimeL = NumberUtil.toLong(beginTime);
            // Any non-zero start time counts as the teacher already being in class; zero leaves
            // isTeacherAlreadyIn false.
            isTeacherAlreadyIn = mRealBeginTimeL != 0;
            LogUtil.i("TeachingActivity", "getIntents\tmRealBeginTimeL:" + mRealBeginTimeL);
        }
        if (intent.hasExtra("TAG_APPLY_SDK")) {
            String sdkType = intent.getStringExtra("TAG_APPLY_SDK");
            LogUtil.i("TeachingActivity", "className:TeachingActivity methodName:getIntents\tsdktype:" + sdkType);
            //默认是声网的
            apply_sdk = RTCVideoMangerType.AGORA;
            if (RTCVideoMangerType.AGORA_STR.equals(sdkType)) {
                apply_sdk = RTCVideoMangerType.AGORA;
            } else if (RTCVideoMangerType.TRTC_STR.equals(sdkType)) {
                apply_sdk = RTCVideoMangerType.TRTC;
            }
        }

        if (intent.hasExtra("class_info")) {
            mClassInfoStr = intent.getStringExtra("class_info");
            // The parsed class info is read straight away for cmc, web-test flag, start time and
            // students.
            classInfo = GsonUtil.fromJson(mClassInfoStr, CommonResultEntity.class);

            mCmc = classInfo.cmc;
            LogUtil.i("TeachingActivity", "className:TeachingActivity methodName:getIntents\tmCmc:" + mCmc);
            mIsWebTest = classInfo.is_web_test;
            LogUtil.i("TeachingActivity", "getIntents\tmIsWebTest:" + mIsWebTest);
            // begin_time arrives as text and is turned into a long for the class timer.
            mBeginTime = NumberUtil.toLong(classInfo.begin_time);
            LogUtil.i("TeachingActivity", "getIntents\tmBeginTime:" + mBeginTime);
            List<CommonStudentsEntity> students = classInfo.students;
            // The student whose sid matches the current user becomes myInfo. Every other student
            // overwrites otherInfo, so with several classmates the last one wins, and with none
            // otherInfo stays null.
            for (CommonStudentsEntity student : students) {
                if (student.sid.equals(UserProfileManger.getInstance().getId())) {
                    myInfo = student;
                    mMePic = student.pic;
                } else {
                    otherInfo = student;
                }
            }

        }

        //RN端传过来的值
        if (intent.hasExtra("is_RN")) {
            // The is_RN extra marks an entry launched from the RN side.
            isRNToTeachingActivity = intent.getBooleanExtra("is_RN", false);
        }
        // This has to run after class_info is parsed, because setPaletteColor returns early while
        // classInfo is null.
        setPaletteColor();


    }

    /**
     * 获取初始化组件
     */
    private void initView() {
        // mute remote others
        ivMuteRemoteOthers = findViewById(R.id.iv_mute_remote_others);
        // The mute button is wired only when the layout contains it.
        if(ivMuteRemoteOthers != null){
            ivMuteRemoteOthers.setOnClickListener(this);
        }

        ivNetworkTeacher = findViewById(R.id.iv_network_teacher);
        ivNetworkMe = findViewById(R.id.iv_network_me);
        ivNetworkOther = findViewById(R.id.iv_network_other);
        ivNetworkTeacherZoom = findViewById(R.id.iv_network_teacher_zoom);
        tvHelpDesk = findViewById(R.id.tv_help_desk);
        tvGoOutConfirmNotice = findViewById(R.id.tv_go_out_confirm_notice);
        // An empty or absent mCmc shows the help-desk text and hides the notice. Any other value
        // shows the go-out confirmation text and the notice.
        tvHelpDesk.setText(TextUtils.isEmpty(mCmc) ? getString(R.string.string_help_desk) : getString(R.string.string_go_out_confirm));
        tvGoOutConfirmNotice.setVisibility(TextUtils.isEmpty(mCmc) ? View.GONE : View.VISIBLE);
        KeyboardUtils.hideSoftInput(this);
        mTimeLayout = findViewById(R.id.time_layout);
        mIvCancelClass = findViewById(R.id.iv_cancel_Class);
        mFlClassAlreadyCancel = findViewById(R.id.fl_class_already_cancel);
        mFlTeacherTime = findViewById(R.id.fl_teacher_time);
        tvPdfLoadMsg = findViewById(R.id.tv_load_pdf);
        flPdfLoadingStatus = findViewById(R.id.fl_pdf_loading_status);
        viewpager = findViewById(R.id.viewpager);
        ivBack = findViewById(R.id.back);
        ivDrawUndo = findViewById(R.id.iv_draw_undo);
        ivChat = findViewById(R.id.iv_chat);
        ivDraw = findViewById(R.id.iv_draw);
        ivErase = findViewById(R.id.iv_erase);
        penMenuView = findViewById(R.id.penMenuView);
        penMenuView.setOperate(ivDraw, ivChat, ivErase);
        penMenuView.setPaletteType();
        edtMsg = findViewById(R.id.edt_msg);
        tvSend = findViewById(R.id.tv_send);
        relMsg = findViewById(R.id.rel_msg);
        rvChat = findViewById(R.id.rv_chat);
        // Chat messages are stacked in a vertical list.
        rvChat.setLayoutManager(new LinearLayoutManager(this));

        adapter = new ChatAdapter(this, chatMessageList);
        rvChat.setAdapter(adapter);
        rvChat.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the chat list posts message 1. Returning false leaves the event
                // unconsumed, so the list still scrolls.
                handler.sendEmptyMessage(1);
                return false;
            }
        });

        ivBack.setOnClickListener(this);
        ivChat.setOnClickListener(this);
        ivDraw.setOnClickListener(this);
        ivErase.setOnClickListener(this);
        tvSend.setOnClickListener(this);
        ivDrawUndo.setOnClickListener(this);
        tvHelpDesk.setOnClickListener(this);
        penMenuView.setOnColorSelectedListener(this);
        mLayoutContent = findViewById(R.id.layout_content);
        mLayoutContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the content area leaves input mode. Returning false lets the touch
                // carry on to the views underneath.
                switchToNoInput();
                return false;
            }
        });
        mflMaterialTouchable = findViewById(R.id.touchable_frame_layout);
        viewpager.setMyOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The pager still receives the touch for paging because false is returned.
                switchToNoInput();
                return false;
            }
        });

        rlTeacher = findViewById(R.id.rl_teacher);
        // An empty click listener makes the teacher tile clickable, so taps on it are consumed
        // there and never reach views behind it.
        rlTeacher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });


        // This relies on getIntents having run. Without class_info, mBeginTime is 0.
        mTimeLayout.setShowClassTime(mBeginTime);
        rlMe = findViewById(R.id.rl_me);
        rlOther = findViewById(R.id.rl_other);
        tvTeacherHint = findViewById(R.id.textView2);
        tvOtherHint = findViewById(R.id.textView1);
        tvMyName = findViewById(R.id.tv_my_name);
        tvTeacherName = findViewById(R.id.tv_teacher_name);
        tvOtherName = findViewById(R.id.tv_other_name);
        tvOtherLikeNum = findViewById(R.id.tv_like_num_other);
        tvMyLikeNum = findViewById(R.id.tv_like_num_my);
        ivCallMe = findViewById(R.id.iv_call_me);
        ivCallOther = findViewById(R.id.iv_call_other);
        prizeCupView = findViewById(R.id.prizeView);
        tvNoNet = findViewById(R.id.tv_no_net);
        tvNetWorkNotice = findViewById(R.id.tv_net_work_notice);
        mNetWorkViewNotice = new NetWorkViewNotice(tvNetWorkNotice, tvNoNet);
        // The network notice must be built before the countdown check.
        shouldShowCountDown();
        LogUtil.d("TeachingActivity", "detect my information is null:" + (myInfo == null));
        if (myInfo != null) {
            tvMyName.setText(myInfo.nickname);
            // The like count is shown with an "x" prefix, so 3 likes reads as "x3".
            tvMyLikeNum.setText("x" + myInfo.like_num);
            LogUtil.d("TeachingActivity", "我的点赞数量:" + myInfo.like_num);
        }
        // With no second student the classmate tile is removed from the layout.
        if (otherInfo == null) {
            rlOther.setVisibility(View.GONE);
        } else {
            tvOtherName.setText(otherInfo.nickname);
            tvOtherLikeNum.setText("x" + otherInfo.like_num);
            LogUtil.d("TeachingActivity", "另一个小朋友的点赞数量:" + otherInfo.like_num);
        }
        mediaPlayerVoteLocal = MediaPlayer.create(this, R.raw.votelocalmusic);
        mediaPlayerTeacherDelay = MediaPlayer.create(this, R.raw.teacher_delay);
        mediaParantalLock = MediaPlayer.create(this, R.raw.music_parantal_lock);
        msgDialog = new AlertDialog.Builder(this).setTitle(getString(R.string.dialog_title_warn))
                .setPositiveButton(getString(R.string.dialog_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        msgDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Dismissing the warning dialog drops any pending message 4 still queued on the
                // handler.
                handler.removeMessages(4);
            }
        });
        mRlTeacherZoom = findViewById(R.id.rl_teacher_zoom);
        mTvTeacherNameZoom = findViewById(R.id.tv_teacher_name_zoom);
        mIvTeacherZoomIn = findViewById(R.id.iv_teacher_zoom_in);
        mIvTeacherZoomOut = findViewById(R.id.iv_teacher_zoom_out);
        mTvTeacherHintZoom = findViewById(R.id.textView2_zoom);
        mIvTeacherZoomIn.setOnClickListener(this);
        mIvTeacherZoomOut.setOnClickListener(this);
        mRlTeachrZoomInCenter = findViewById(R.id.rl_teacher_zoom_center);
        mLlOriginalZoomIn = findViewById(R.id.ll_original_zoom_in);
        mLlOriginal = findViewById(R.id.ll_original);
        mFlMessage = findViewById(R.id.fl_message);
        mFlMessageZoomOut = findViewById(R.id.fl_message_zoom_out);
        ivCallMeZoomIn = findViewById(R.id.iv_call_me_zoom_in);
        ivCallOtherZoomIn = findViewById(R.id.iv_call_other_zoom_in);
        chatViewSet();
        // Teacher name and avatar are filled in only when both class info and its teacher are
        // present. Otherwise the name views keep their layout text.
        if (classInfo != null) {
            //获取老师的头像和姓名
            CommonTeacherEntity teacherInfo = classInfo.teacher;
            if (teacherInfo != null) {
                mTeacherPic = teacherInfo.pic;
                tvTeacherName.setText(teacherInfo.nickname);
                mTvTeacherNameZoom.setText(teacherInfo.nickname);
            }

        }


        // Either avatar can be null here: the teacher's when class_info or its teacher is missing,
        // and mine when no student matched the current user.
        adapter.setPic(mTeacherPic, mMePic);
        setZoomInPopupNotice();
        classMessageContentView();
        classAnimationView();

    }

    /**
     * 获取当前学生的画板类型
     */
    private void setPaletteColor() {
        LogUtil.i("TeachingActivity", "className:TeachingActivity methodName:setPaletteColor");
        // Without class info or students, mPaletteType is left unchanged.
        if (classInfo == null) {
            return;
        }
        List<CommonStudentsEntity> studentsList = classInfo.students;
        if (studentsList == null || studentsList.size() == 0) {
            return;
        }
        for (CommonStudentsEntity stu : studentsList) {
            // The last student whose sid matches the current user decides the palette type. With
            // no match, mPaletteType keeps its earlier value, which is null on the first pass.
            if (UserProfileManger.getInstance().getId().equals(stu.sid)) {
                mPaletteType = stu.palette_type;
            }
        }
    }

    /**
     * 获取课件画板
     */
    public String getPaletteType() {
        // This may return null when class_info was absent or the user is not among its students.
        return mPaletteType;
    }
}
