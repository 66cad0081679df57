package com.vellerel.landiclassplatform.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.collection.ArraySet;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.adapter.GalleryPagerAdapter;
import com.vellerel.landiclassplatform.base.BaseActivity;
import com.vellerel.landiclassplatform.chat.ChatAdapter;
import com.vellerel.landiclassplatform.chat.ChatMessage;
import com.vellerel.landiclassplatform.dialog.EvaluateDialog;
import com.vellerel.landiclassplatform.entity.CommonAnimationCourse;
import com.vellerel.landiclassplatform.entity.CommonResultEntity;
import com.vellerel.landiclassplatform.entity.CommonStudentsEntity;
import com.vellerel.landiclassplatform.global.CountDownTimerManger;
import com.vellerel.landiclassplatform.global.h5.SimpleWebViewLoadListener;
import com.vellerel.landiclassplatform.global.h5.WebH5ClassManager;
import com.vellerel.landiclassplatform.global.h5.WebViewExecutor;
import com.vellerel.landiclassplatform.interfaces.JoinChannelFailListener;
import com.vellerel.landiclassplatform.message.msgManager.ClassMemberInfoManager;
import com.vellerel.landiclassplatform.message.msgManager.RTCVideoMangerType;
import com.vellerel.landiclassplatform.message.msgManager.RtcView;
import com.vellerel.landiclassplatform.tool.FlexibleCountDownTimer;
import com.vellerel.landiclassplatform.tool.PermissionStatusValidCheck;
import com.vellerel.landiclassplatform.tool.WrappedDrawable;
import com.vellerel.landiclassplatform.tool.teaching.NetWorkViewNotice;
import com.vellerel.landiclassplatform.utils.ActivityValidateUtil;
import com.vellerel.landiclassplatform.utils.GsonUtil;
import com.vellerel.landiclassplatform.utils.PDFHelper;
import com.vellerel.landiclassplatform.utils.UserProfileManger;
import com.vellerel.landiclassplatform.utils.log.LogUtil;
import com.vellerel.landiclassplatform.widgets.ClassMessageView;
import com.vellerel.landiclassplatform.widgets.PenMenuView;
import com.vellerel.landiclassplatform.widgets.PrizeCupView;
import com.vellerel.landiclassplatform.widgets.ScrollControlViewPager;
import com.vellerel.landiclassplatform.widgets.TimeLayout;
import com.vellerel.landiclassplatform.widgets.TouchableFrameLayout;
import com.vellerel.landiclassplatform.widgets.whiteboard.DrawLineView;
import com.liulishuo.filedownloader.BaseDownloadTask;

import de.greenrobot.event.EventBus;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import wendu.webviewjavascriptbridge.WVJBWebView;

/**
 * Screen for a live class session. It shows the class material (paged PDF or an H5 page with a
 * drawing layer on top), the video seats, chat, pen tools, and receives pen colour and
 * channel-join failure callbacks.
 */
public class TeachingActivity extends BaseActivity implements View.OnClickListener, PenMenuView.OnColorSelectedListener, JoinChannelFailListener {


    private static final String TAG = "TeachingActivity";

    /**
     * Marks the class screen as running in the user profile and as foreground. onStop clears only
     * the foreground flag; the profile flag is not reset anywhere in this class.
     */
    @Override
    protected void onStart() {
        super.onStart();
        UserProfileManger.getInstance().setIsTeachingActivityRunning(true);
        isTeachActivityForeground = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isTeachActivityForeground = false;
    }

    /**
     * 课堂文件地址
     */
    public static final String TAG_PDF_URL = "pdfurl";
    /*
    * 课堂文件地址
    * */
    public static final String TAG_BACKUP_PDF_URL = "backupPdfUrl";
    /**
     * 课堂ID
     */
    public static final String TAG_CLASS_ID = "classid";
    /**
     * 课堂信息
     */
    public static final String TAG_CLASS_INFO = "class_info";
    /**
     * 课堂信息JSON格式
     */
    public static final String TAG_CLASS_INFO_STR = "classInfoStr";
    /**
     * 老师ID
     */
    public static final String TAG_TEA_ID = "teacher_id";
    /**
     * 其他学生ID，1v1时不用
     */
    public static final String TAG_OTHER_ID = "other_id";
    /**
     * 重新开始上课
     */
    public static final String TAG_RE_ENTER_CLASS = "reEnterClass";
    /**
     * 能不能销课
     */
    public static final String TAG_IS_COMMENT = "TAG_IS_COMMENT";
    /**
     * RN跳转到主界面
     */
    public static final String TAG_IS_RN = "is_RN";
    public static final String TAG_REAL_BEGIN_TIME = "TAG_REAL_BEGIN_TIME";
    public static final String TAG_MY_LIKE_NUM = "TAG_MY_LIKE_NUM";
    public static final String TAG_OTHER_LIKE_NUM = "TAG_OTHER_LIKE_NUM";
    public static final String TAG_WHO_IS_ON_CLASS = "TAG_WHO_IS_ON_CLASS";
    private static final String PDF_DOWN_TAG = "PDF_DOWN_TAG";
    //0 PDF 1 H5
    public static final String CLASS_MATERIAL_TYPE_PDF = "0";
    public static final String CLASS_MATERIAL_TYPE_H5 = "1";
    /**
     * Static, so it is shared by every instance and outlives the activity. It starts as PDF and is
     * overwritten only by materialNotH5.
     */
    public static String currentMaterialType = CLASS_MATERIAL_TYPE_PDF;

    public String classId;
    public String teacherId;
    public String otherId;
    /**
     * 当前课堂模式
     */
    public static int currentClassMode;
    /**
     * 网络桥梁
     */
    private WebViewExecutor mWebViewExecutor;
    /**
     * 本地{@link CommonResultEntity}
     */
    private CommonResultEntity classInfo;
    /**
     * 是否可以评价
     */
    private boolean mIsComment;
    /**
     * 是不是一对一
     */
    private boolean isOneToOne;

    /**
     * RTC视频管理类型
     */
    public static final String TAG_APPLY_SDK = "TAG_APPLY_SDK";
    /***
     * rtc sdk 标识
     */
    private int apply_sdk;
    /**
     * 是不是RN跳转到主界面
     */
    private boolean isRNToTeachingActivity;

    /**
     * PDF的地址
     */
    private String pdfUrl;
    /*
     * PDF的备份地址
     */
    private String backupPdfUrl;

    private PDFHelper pdfHelper;
    private BaseDownloadTask mPdfTask;
    private ScrollControlViewPager viewpager;
    private GalleryPagerAdapter pagerAdapter;
    private RtcView surfaceViewMe;
    private ImageView ivCallMe;
    private RelativeLayout rlMe;
    private TextView tvMyName;
    private RtcView surfaceViewTeacher;
    private ImageView ivCallOther;
    private RelativeLayout rlOther;
    private TextView tvTeacherName;
    private RtcView surfaceViewOther;
    private RelativeLayout rlTeacher;
    private TextView tvOtherName;
    private ImageView ivCallOtherZoomIn;
    private ImageView ivCallMeZoomIn;
    private EditText edtMsg;
    private RelativeLayout relMsg;
    private TextView tvSend;
    private ImageView ivChat;
    private ImageView ivMuteRemoteOthers;

    private ImageView ivErase;
    private ImageView ivDraw;
    private ImageView ivDrawUndo;
    private RecyclerView rvChat;
    private PenMenuView penMenuView;

    private Drawable mDrawBaseDrawable;

    private ChatAdapter adapter;
    private CommonStudentsEntity myInfo, otherInfo;
    public boolean isVideoMute = false;
    private Set mIdSet = new ArraySet<Integer>();

    private int pdfPage = 0;
    private boolean isChatOpen;
    private List<ChatMessage> chatMessageList = new ArrayList<>();
    private double mLastProgress = -1f;
    private int mRvChatHeight = 0;

    private long lastChatClickInterval = 0;

    private ImageView ivNetworkMe;
    private ImageView ivNetworkTeacher;
    private ImageView ivNetworkTeacherZoom;
    private ImageView ivNetworkOther;

    private boolean rtcIsChanging = false;

    private ImageView ivBack;
    public TextView tvNoNet;
    private TextView tvNetWorkNotice;
    private TextView tvHelpDesk;

    private TextView tvPercent;
    private LinearLayout rlProgress;


    private boolean isClassContentDismissByOutSide;

    private int lastNetworkLevelTeacher = -1;
    private int lastNetworkLevelMe = -1;
    private int lastNetworkLevelOther = -1;

    private int lastTencentNetworkLevelTeacher = -1;
    private int lastTencentNetworkLevelMe = -1;
    private int lastTencentNetworkLevelOther = -1;

    private int lastZegoNetworkLevelTeacher = -1;
    private int lastZegoNetworkLevelMe = -1;
    private int lastZegoNetworkLevelOther = -1;
    private boolean mIsWebTest;

    //h5
    private boolean hasH5 = false;
    private WVJBWebView h5WebView;
    private DrawLineView h5DrawLineView;
    private TouchableFrameLayout flH5WebViewTouchableContainer;
    private FrameLayout flH5OverlayContainer;
    private FrameLayout flH5WebViewContainer;
    private FrameLayout flPdfLoadingStatus;
    private TouchableFrameLayout mflMaterialTouchable;

    public static final String TAG_HAS_OTHER_SHOW_VIDEO = "TAG_HAS_OTHER_SHOW_VIDEO";
    public static final String INTENT_FORCE_EXIT = "force_exit";
    public static final String INTENT_FORCE_EXIT_WITHOUT_AUDIO = "force_exit_without_audio";

    public static final int TEACHING_BACK_REQUEST_CODE = 3;
    public static final int TEACHING_BACK_FORCE_EXIT_RESULT_CODE = 4;

    /*
    * 画笔状态List2个状态
    * normal 普通状态
    * draw 画笔状态
    * */
    private String mPaletteType;
    /*
     * 上传日志的时候携带参数，过去时间，传过来的是毫秒，转化为秒
     * */
    private long mRealBeginTimeL;
    /*
     * 课程即将结束，取消课程
     * */
    private FrameLayout mFlClassAlreadyCancel;
    private ImageView mIvCancelClass;

    /*
     * 网络监听，shou和告诉toast
     * */
    private NetWorkViewNotice mNetWorkViewNotice;
    private boolean isTeacherAlreadyIn;
    private FlexibleCountDownTimer mFlexibleCountDownTimer;
    private TextView tvGoOutConfirmNotice;
    private MediaPlayer mediaParantalLock;

    private static final String DIALOG_TAG = "TEACHING_DIALOG";
    private EvaluateDialog mEvaluateDialog;
    private boolean isFirstResume;
    private boolean isTeachActivityForeground;
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener;

    private TextView tvMyLikeNum;
    private TextView tvOtherLikeNum;
    /*
     * 是不是显示课堂内容：注意是课堂的内容动画
     * */
    private boolean isShowContent;
    private ClassMessageView mCmvMessageContent;
    private FrameLayout mFlGrayNotice;

    private PrizeCupView prizeCupView;

    private FrameLayout mFlTeacherTime;
    private TimeLayout mTimeLayout;

    private MediaPlayer mediaPlayerTeacherDelay;
    private ProgressBar animationCourseProgressBar;
    private RelativeLayout mRlTeacherZoom;
    private RelativeLayout mRlTeachrZoomInCenter;// 这个是老师不是中心的时候，老师变成放大状态之后，同学放大，然后旋转全屏，然后老师缩小，显示在小播放窗口区
    private LinearLayout mLlOriginalZoomIn;
    private LinearLayout mLlOriginal;
    private TextView mTvCameraCenterZoom;//用户自己显示在中间的时候显示
    private TextView tvOtherHint;
    private TextView tvTeacherHint;
    private TextView mTvTeacherHintZoom;
    private ImageView mIvTeacherZoomIn;
    private ImageView mIvTeacherZoomOut;
    private TextView mTvTeacherNameZoom;
    /*
     * 思路是:因为老师叫同学的时候,我们的策略是不上麦,然后同学上麦.我们就把同学拉到中间大窗口.然后5秒之后,同学主动下麦,老师
     * 从中间窗口显示到右边窗口区
     * */
    private boolean isTeacherIn;

    private TextView tvPdfLoadMsg;
    private FrameLayout mFlMessage;
    private boolean isCloseOver = false;
    private FrameLayout mFlMessageZoomOut;
    private boolean mIsChangeClassMode;
    private AlertDialog msgDialog;
    private WrappedDrawable mIvDrawWrappedDrawable;
    private MediaPlayer mediaPlayerVoteLocal;

    private RecyclerView mRVClassMessage;
    public interface OnTouchOutsideViewListener {
        void onTouchOutside(MotionEvent event);
    }

    private OnTouchOutsideViewListener mOnTouchOutsideViewListener;
    private int rvChatItemHeight;
    private ConstraintLayout mLayoutContent;

    /**
     * 当前是不是我被叫到上课
     */
    private boolean isMeRollCall;
    /**
     * 同一时间是有另外一个同学在上麦
     */
    private boolean isOtherRollCall;
    private TextView mTvMessageCancel;
    private TextView mTvMessageSend;
    private int mUid;
    private String mMePic;
    private String mTeacherPic;
    private String mCmc;
    private LinearLayout mLlClassMessage;

    //-----------开始上课-----------------
    private String rtcChangedUUID;
    private boolean isZoomIn;
    private boolean shouldSndToServer;

    /**
     * 静音别人
     */
    private boolean isMuteRemoteUser;

    private String mClassInfoStr;

    private boolean isTeacherCenter;
    private long mBeginTime;
    private boolean isMuteTeacherVideo;

    private final int WHAT_OPEN = 1;
    private final int WHAT_CLOSE = 2;
    private final int WHAT_TURN_PAGE = 3;
    private final int WHAT_SYS_MESSAGE = 4;
    /**
     * The field initializer runs while the activity is constructed on the main thread, so this
     * looper-less Handler binds to the main looper and all cases below run on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            if (what == WHAT_OPEN) {
                // Drops any still-queued open requests so that several posts in a row open the
                // chat list once.
                handler.removeMessages(WHAT_OPEN);
                openChatListView();
            } else if (what == WHAT_CLOSE) {
                closeChatListView();
            } else if (what == WHAT_TURN_PAGE) {
                // pdfPage is read when the message is handled, not when it was posted, so the
                // latest page set before delivery wins.
                viewpager.setCurrentItem(pdfPage);
            } else if (what == WHAT_SYS_MESSAGE && ActivityValidateUtil.isValideta(TeachingActivity.this)
                    && msgDialog.isShowing()) {
                msgDialog.dismiss();
            }
        }
    };

    /**
     * Builds the launch intent from classInfo. materials, teacher and students must be non-null,
     * and each student's sid must be non-null because equals is called on it.
     */
    public static Intent getStartIntent(Context context, CommonResultEntity classInfo) {
        Intent i = new Intent(context, TeachingActivity.class);
        i.putExtra(TAG_PDF_URL, classInfo.materials.mdl);
        i.putExtra(TAG_BACKUP_PDF_URL, classInfo.materials.bdl);
        i.putExtra(TAG_CLASS_ID, classInfo.id);
        i.putExtra(TAG_TEA_ID, classInfo.teacher.tid);
        i.putExtra(TAG_CLASS_INFO, GsonUtil.toJson(classInfo));
        i.putExtra(TAG_IS_COMMENT, classInfo.is_commented);
        i.putExtra(TAG_REAL_BEGIN_TIME, classInfo.real_begin_time);
        // Every caller that is not a HomeActivity gets FLAG_ACTIVITY_NEW_TASK. Android requires
        // that flag when starting from a non-activity context.
        if (!(context instanceof HomeActivity)) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        CommonResultEntity.RtcSdkInfo rtcSdkInfo = classInfo.rtc_sdk_info;
        if (rtcSdkInfo != null) {
            i.putExtra(TAG_APPLY_SDK, rtcSdkInfo.rtc_sdk_type);
        } else {
            // With no rtc_sdk_info the class falls back to the Agora type string.
            i.putExtra(TAG_APPLY_SDK, RTCVideoMangerType.AGORA_STR);
            LogUtil.i("TeachingActivity", "className:TeachingActivity methodName:getStartIntent rtcSdkInfo is null");
        }

        // The last student whose sid differs from the current user wins. If no such student
        // exists, TAG_OTHER_ID is never put, and onCreate then picks the one-to-one layout.
        for (CommonStudentsEntity entity : classInfo.students) {
            if (!entity.sid.equals(UserProfileManger.getInstance().getId())) {
                i.putExtra(TAG_OTHER_ID, entity.sid);
            }
        }
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPortraitScreen();
        //上课停止倒计时
        CountDownTimerManger.getInstance().pause();
        EventBus.getDefault().register(this);
        setLandscapeScreen();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        if (getIntent().hasExtra(TAG_OTHER_ID)) {
            this.isOneToOne = false;
            setContentView(R.layout.activity_teach3);
        } else {
            this.isOneToOne = true;
            setContentView(R.layout.activity_teach2);
        }
        init();
        checkPermission();
    }

    /**
     * Only shows a dialog when camera or audio permission is missing. It does not stop init, which
     * has already run by this point.
     */
    private void checkPermission() {
        boolean cameraAndAudioPermissionGain = PermissionStatusValidCheck.getInstance().isCameraAndAudioPermissionGain();
        LogUtil.i(TAG, "className:TeachingActivity methodName:checkPermission\tcameraAndAudioPermissionGain:" + cameraAndAudioPermissionGain);
        //camera and audio
        if (!cameraAndAudioPermissionGain) {
            PermissionStatusValidCheck.getInstance().showMissingPermissionDialog(this,
                    "\u76f8\u673a\u548c\u9ea6\u514b\u98ce");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!mIsChangeClassMode) {
            setPortraitScreen();
            mIsChangeClassMode = false;

        }
    }

    /**
     * Order matters here. Member info is cleared before the new class is read. getIntents fills
     * apply_sdk before initRtcSdk reads it. The material setup runs last because it needs
     * classInfo and the views from initView.
     */
    private void init() {
        ClassMemberInfoManager.getInstance().clear();
        initVolume();
        getIntents();
        initView();
        initRtcSdk(apply_sdk);
        getPDF();
        keyboardConfig();
        initVolume();
        penStats();
        initClassAnimationCourseInit();
    }


    private void getH5Material() {
        WebH5ClassManager.getInstance().checkAndDownloadMaterialFile(this, classInfo);
    }

    /**
     * The web executor, web view and drawing view are created only when hasH5 is true. Otherwise
     * they stay null.
     */
    private void initClassAnimationCourseInit() {
        LogUtil.i(TeachingActivity.TAG, "className:TeachingActivity methodName:initClassAnimationCourseInit");
        checkHasH5Material();
        if (hasH5) {
            //web view 交互事项
            mWebViewExecutor = new WebViewExecutor(this, classInfo.materials.mid);
            //webview 展示
            h5WebView = mWebViewExecutor.createJsBridgeWebViewInFrameLayout();
            //创建画线view
            h5DrawLineView = mWebViewExecutor.createDrawLineViewInFrameLayout();
            h5DrawLineView.setPageNum(0);
            getH5Material();
        }
        setMaterialUI();

    }


    /**
     * 检测物料是不是H5
     */
    private void checkHasH5Material() {
        if (classInfo == null) {
            LogUtil.e(TAG, "className:TeachingActivity methodName:checkHasH5Material");
            return;
        }
        try {
            CommonAnimationCourse animationCourse = classInfo.material.animation_course;
            // No animation course means PDF material.
            if (animationCourse == null) {
                //非h5的网址
                materialNotH5(false, CLASS_MATERIAL_TYPE_PDF);
                return;
            }
            if (TextUtils.isEmpty(animationCourse.backup_url) && TextUtils.isEmpty(animationCourse.backup_url)) {
                materialNotH5(false, CLASS_MATERIAL_TYPE_PDF);
            } else {
                materialNotH5(true, CLASS_MATERIAL_TYPE_H5);
            }
        } catch (Exception e) {
            materialNotH5(false, CLASS_MATERIAL_TYPE_H5);
            e.printStackTrace();
            LogUtil.e(TAG, "className:TeachingActivity methodName:checkHasH5Material" + LogUtil.getStackTraceString(e));
        }
    }

    /**
     * Writes both the instance flag and the shared static type together.
     */
    private void materialNotH5(boolean hasH5, String currentMaterialType) {
        this.hasH5 = hasH5;
        TeachingActivity.currentMaterialType = currentMaterialType;
        LogUtil.i(TAG, "className:TeachingActivity methodName:materialNotH5\thasH5:" + hasH5 + "\tcurrentMaterialType:" + TeachingActivity.currentMaterialType);
    }

    /**
     * H5 is shown only when the static type is H5 and hasH5 is true. Type H5 with hasH5 false
     * still shows the PDF pager.
     */
    private void setMaterialUI() {
        if (checkIsH5MaterialType() && hasH5) {
            LogUtil.i(TAG, "className:TeachingActivity methodName:setMaterialUI showH5 material");
            viewpager.setVisibility(View.GONE);
            flH5WebViewContainer.setVisibility(View.VISIBLE);
            flPdfLoadingStatus.setVisibility(View.GONE);

            addH5WebView();
            addH5DrawLineView();
        } else {
            LogUtil.i(TAG, "className:TeachingActivity methodName:setMaterialUI showPdf material");
            viewpager.setVisibility(View.VISIBLE);
            flH5WebViewContainer.setVisibility(View.GONE);
            flPdfLoadingStatus.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A view that still has a parent makes addView throw IllegalStateException, so it is detached
     * first. This keeps the same drawing view reusable when this runs again.
     */
    private void addH5DrawLineView() {
        //绘画图层,和背景图层一样,所以这里设置生命周期为整个activity
        ViewParent v = h5DrawLineView.getParent();
        if (v != null) {
            ViewGroup vg = (ViewGroup) v;
            vg.removeView(h5DrawLineView);
        }
        flH5OverlayContainer.addView(h5DrawLineView);
        //因为需要按照比例设置大小,所以才有这一段
        setH5OverlaySize(h5DrawLineView);
    }

    /**
     * 因为需要按照比例设置大小,所以才有这一段
     *
     * @param h5DrawLineView 画线view
     */
    public void setH5OverlaySize(DrawLineView h5DrawLineView) {
        // Posting defers the sizing until the container has been laid out. Before layout, getWidth
        // and getHeight return 0.
        flH5OverlayContainer.post(new Runnable() {
            @Override
            public void run() {
                int width = flH5OverlayContainer.getWidth();
                int height = flH5OverlayContainer.getHeight();
                double w = width;
                double h = height;
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) h5DrawLineView.getLayoutParams();
                // The drawing layer is fitted inside the container at this fixed width-to-height
                // ratio. A 2000x900 container gives 2.22 > 1.93, so height stays 900 and width
                // becomes 900 × 1.93099 = 1737. A 1000x800 container gives 1.25, so width stays
                // 1000 and height becomes 1000 / 1.93099 = 517.
                double realRatio = 1.9309895833333333;
                // With a zero height, w/h is Infinity (or NaN when both are 0). Either way the
                // result is a 0-sized layer.
                if (w / h > realRatio) {
                    params.height = height;
                    double newWidth = h * realRatio;
                    // The cast truncates, so the layer can be up to one pixel smaller than the
                    // exact ratio.
                    params.width = (int) newWidth;
                } else {
                    params.width = width;
                    double newHeight = w / realRatio;
                    params.height = (int) newHeight;
                }
                h5DrawLineView.setLayoutParams(params);

            }
        });

    }

    /**
     * Detached from any previous parent for the same reason as the drawing view.
     */
    private void addH5WebView() {
        ViewParent v = h5WebView.getParent();
        if (v != null) {
            ViewGroup vg = (ViewGroup) v;
            vg.removeView(h5WebView);
        }
        flH5WebViewTouchableContainer.addView(h5WebView);
    }

    public boolean hasH5() {
        return hasH5;
    }

    /**
     * 判断是不是H5物料
     * 当某种情况,虽然有h5物料,比如说文件下载失败的时候,直接切换成PDF
     */
    public boolean checkIsH5MaterialType() {
        String materialType = TeachingActivity.currentMaterialType;
        if (TextUtils.isEmpty(materialType)) {
            return false;
        }
        if (CLASS_MATERIAL_TYPE_PDF.equals(materialType)) {
            return false;
        } else if (CLASS_MATERIAL_TYPE_H5.equals(materialType)) {
            return true;
        }
        return false;
    }


    /**
     * Requires mWebViewExecutor, which exists only when hasH5 is true. The listener is set before
     * loading so that the first progress callbacks are not missed.
     */
    public void loadH5() {
        mWebViewExecutor.setOnWebViewLoadListener(new SimpleWebViewLoadListener() {
            @Override
            public void onLoadProgress(double progress, CharSequence title) {
                //加载进度小于100需要被通知
                if (progress != 100) {
                    TeachingActivity.this.showH5Notice(title);
                } else {
                    onH5PageFinish();
                }
            }

            @Override
            public void onH5PageFinish() {
                TeachingActivity.this.dismissH5Notice();
            }
        });
        mWebViewExecutor.loadH5();
    }

    /**
     * These are static fields on DrawLineView, so they are reset here to keep a previous session's
     * pen state from carrying over. Each class starts out of draw mode with a red pen.
     */
    private void penStats() {
        DrawLineView.isDrawLineMode = false;
        DrawLineView.colorString = "#ff0000";
    }

    private void sendTeacherInClass(int uid) {
        LogUtil.i(TAG, "sendInClass\tuid:" + uid);
        TextUtils.equals(teacherId, String.valueOf(uid));
    }


}
