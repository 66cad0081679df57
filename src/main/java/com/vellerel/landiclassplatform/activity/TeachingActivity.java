/*
 * Runs a student's live class screen. Intent extras built by getStartIntent supply the class, and
 * the presence of other_id picks the group layout. It joins an RTC channel through the
 * RTCBaseVideoManger singleton, places renderer views for the student, teacher and another
 * student, and shows material as a PDF in a ViewPager or as H5 content, per the static
 * currentMaterialType. Class messages arrive as EventBus onEvent calls that turn pages, move the
 * teacher view between normal, zoomed and centred containers, toggle tools or open AwardsActivity.
 * Leaving runs exit(), whose release() leaves the channel and unregisters from EventBus.
 */
package com.vellerel.landiclassplatform.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.collection.ArraySet;
import androidx.collection.SimpleArrayMap;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.google.gson.Gson;
import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.adapter.GalleryPagerAdapter;
import com.vellerel.landiclassplatform.base.BaseActivity;
import com.vellerel.landiclassplatform.chat.ChatAdapter;
import com.vellerel.landiclassplatform.chat.ChatMessage;
import com.vellerel.landiclassplatform.chat.SpeedyLinearLayoutManager;
import com.vellerel.landiclassplatform.config.DirectoryConfig;
import com.vellerel.landiclassplatform.dialog.EvaluateDialog;
import com.vellerel.landiclassplatform.dialog.ParentalLockDialog;
import com.vellerel.landiclassplatform.entity.AwardsMapEntity;
import com.vellerel.landiclassplatform.entity.BaseEntity;
import com.vellerel.landiclassplatform.entity.CommonAnimationCourse;
import com.vellerel.landiclassplatform.entity.CommonLastAwardsInfoEntity;
import com.vellerel.landiclassplatform.entity.CommonResultEntity;
import com.vellerel.landiclassplatform.entity.CommonStudentsEntity;
import com.vellerel.landiclassplatform.entity.CommonTeacherEntity;
import com.vellerel.landiclassplatform.entity.EventClassMaterialType;
import com.vellerel.landiclassplatform.entity.UserBean;
import com.vellerel.landiclassplatform.event.EventAwardsJoin;
import com.vellerel.landiclassplatform.event.EventAwardsLeaved;
import com.vellerel.landiclassplatform.event.EventChangeRtc;
import com.vellerel.landiclassplatform.event.EventClassCancel;
import com.vellerel.landiclassplatform.event.EventClassMode;
import com.vellerel.landiclassplatform.event.EventClassTeacherZoom;
import com.vellerel.landiclassplatform.event.EventDrawLineMode;
import com.vellerel.landiclassplatform.event.EventEnterClass;
import com.vellerel.landiclassplatform.event.EventExitClass;
import com.vellerel.landiclassplatform.event.EventForceExitClass;
import com.vellerel.landiclassplatform.event.EventFunctionControl;
import com.vellerel.landiclassplatform.event.EventHighLightPerson;
import com.vellerel.landiclassplatform.event.EventHomePress;
import com.vellerel.landiclassplatform.event.EventIncentiveMeasures;
import com.vellerel.landiclassplatform.event.EventJoinChannel;
import com.vellerel.landiclassplatform.event.EventLogout;
import com.vellerel.landiclassplatform.event.EventMessageRev;
import com.vellerel.landiclassplatform.event.EventMuteVideo;
import com.vellerel.landiclassplatform.event.EventNetChanged;
import com.vellerel.landiclassplatform.event.EventNetworkQuality;
import com.vellerel.landiclassplatform.event.EventNewClassMessage;
import com.vellerel.landiclassplatform.event.EventRefreshApp;
import com.vellerel.landiclassplatform.event.EventSendSysMsg;
import com.vellerel.landiclassplatform.event.EventTurnPage;
import com.vellerel.landiclassplatform.event.EventUpdate;
import com.vellerel.landiclassplatform.event.EventUploadVolume;
import com.vellerel.landiclassplatform.event.EventVerifyInClass;
import com.vellerel.landiclassplatform.event.EventVideoOpration;
import com.vellerel.landiclassplatform.flutter.entity.FlutterReEnterClassEntity;
import com.vellerel.landiclassplatform.flutter.entity.RNForceExitClassEntity;
import com.vellerel.landiclassplatform.flutter.event.RNRefreshClassEvent;
import com.vellerel.landiclassplatform.flutter.module.CourseModule;
import com.vellerel.landiclassplatform.fragment.PDFBitmapFactory;
import com.vellerel.landiclassplatform.global.CountDownTimerManger;
import com.vellerel.landiclassplatform.global.h5.SimpleWebViewLoadListener;
import com.vellerel.landiclassplatform.global.h5.WebH5ClassManager;
import com.vellerel.landiclassplatform.global.h5.WebViewExecutor;
import com.vellerel.landiclassplatform.http.Apis;
import com.vellerel.landiclassplatform.http.AsyncHttpClientUtil;
import com.vellerel.landiclassplatform.interfaces.JoinChannelFailListener;
import com.vellerel.landiclassplatform.interfaces.viewpager.OnUserMovePageChangeListener;
import com.vellerel.landiclassplatform.message.MsgChangeRtc;
import com.vellerel.landiclassplatform.message.MsgClassCancel;
import com.vellerel.landiclassplatform.message.MsgClassMode;
import com.vellerel.landiclassplatform.message.MsgClassTeacherZoom;
import com.vellerel.landiclassplatform.message.MsgFunctionControl;
import com.vellerel.landiclassplatform.message.MsgHead;
import com.vellerel.landiclassplatform.message.MsgHighLightPerson;
import com.vellerel.landiclassplatform.message.MsgJoinChannel;
import com.vellerel.landiclassplatform.message.MsgMuteVideo;
import com.vellerel.landiclassplatform.message.MsgNewChatMessage;
import com.vellerel.landiclassplatform.message.MsgVerifyInClass;
import com.vellerel.landiclassplatform.message.MsgVideoOperation;
import com.vellerel.landiclassplatform.message.MsgWhiteboardDrawUndo;
import com.vellerel.landiclassplatform.message.MsgWhiteboardErasure;
import com.vellerel.landiclassplatform.message.msgManager.AgoraVideoManager;
import com.vellerel.landiclassplatform.message.msgManager.ClassMemberInfoManager;
import com.vellerel.landiclassplatform.message.msgManager.DealMsgManager;
import com.vellerel.landiclassplatform.message.msgManager.MQTTMsgManager;
import com.vellerel.landiclassplatform.message.msgManager.MsgFactory;
import com.vellerel.landiclassplatform.message.msgManager.MsgManager;
import com.vellerel.landiclassplatform.message.msgManager.RTCBaseVideoManger;
import com.vellerel.landiclassplatform.message.msgManager.RTCVideoMangerType;
import com.vellerel.landiclassplatform.message.msgManager.RtcView;
import com.vellerel.landiclassplatform.message.msgManager.VideoAddressManager;
import com.vellerel.landiclassplatform.tool.FlexibleCountDownTimer;
import com.vellerel.landiclassplatform.tool.IntervalHandler;
import com.vellerel.landiclassplatform.tool.PermissionStatusValidCheck;
import com.vellerel.landiclassplatform.tool.StudentKVGenerate;
import com.vellerel.landiclassplatform.tool.WrappedDrawable;
import com.vellerel.landiclassplatform.tool.teaching.NetWorkViewNotice;
import com.vellerel.landiclassplatform.utils.ActivityValidateUtil;
import com.vellerel.landiclassplatform.utils.AudioUtil;
import com.vellerel.landiclassplatform.utils.DeviceUtil;
import com.vellerel.landiclassplatform.utils.DownloadUtil;
import com.vellerel.landiclassplatform.utils.FileUtil;
import com.vellerel.landiclassplatform.utils.GsonUtil;
import com.vellerel.landiclassplatform.utils.KeyboardUtils;
import com.vellerel.landiclassplatform.utils.NumberUtil;
import com.vellerel.landiclassplatform.utils.PDFHelper;
import com.vellerel.landiclassplatform.utils.PDFHelperManager;
import com.vellerel.landiclassplatform.utils.TimeUtil;
import com.vellerel.landiclassplatform.utils.ToastUtil;
import com.vellerel.landiclassplatform.utils.UserProfileManger;
import com.vellerel.landiclassplatform.utils.VideoPlayUtil;
import com.vellerel.landiclassplatform.utils.log.LogFileNameManager;
import com.vellerel.landiclassplatform.utils.log.LogUtil;
import com.vellerel.landiclassplatform.utils.log.ali.AliFailureRequestCacheManager;
import com.vellerel.landiclassplatform.widgets.ClassMessageView;
import com.vellerel.landiclassplatform.widgets.PenMenuView;
import com.vellerel.landiclassplatform.widgets.PrizeCupView;
import com.vellerel.landiclassplatform.widgets.ScrollControlViewPager;
import com.vellerel.landiclassplatform.widgets.TimeLayout;
import com.vellerel.landiclassplatform.widgets.TouchableFrameLayout;
import com.vellerel.landiclassplatform.widgets.whiteboard.DrawLineView;
import com.vellerel.landiclassplatform.widgets.whiteboard.WhiteboardManager;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;

import de.greenrobot.event.EventBus;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import wendu.webviewjavascriptbridge.WVJBWebView;

/**
 * Button taps all come through onClick and are told apart by view id. Pen colour picks arrive
 * through onColorSelected. RTCBaseVideoManger reports a failed channel join through
 * joinChannelFail.
 */
public class TeachingActivity extends BaseActivity implements View.OnClickListener, PenMenuView.OnColorSelectedListener, JoinChannelFailListener {


    private static final String TAG = "TeachingActivity";

    @Override
    protected void onStart() {
        super.onStart();
        // Sets the process-wide running flag that onEvent(EventSendSysMsg) checks before showing
        // its dialog; onDestroy clears it. The foreground flag set next is read by the logout and
        // home-press handlers.
        UserProfileManger.getInstance().setIsTeachingActivityRunning(true);
        isTeachActivityForeground = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Once this is false, onEvent(EventHomePress) ignores the press. onEvent(EventLogout) then
        // only clears the whiteboard instead of leaving the class and showing its dialog.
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
    /**
     * getIntents, onEvent(EventClassMode) and exitToMainActivity read and write these keys through
     * matching string literals rather than through these constants. A changed value must therefore
     * also be changed at those literals, or the extras stop being found.
     */
    public static final String TAG_REAL_BEGIN_TIME = "TAG_REAL_BEGIN_TIME";
    public static final String TAG_MY_LIKE_NUM = "TAG_MY_LIKE_NUM";
    public static final String TAG_OTHER_LIKE_NUM = "TAG_OTHER_LIKE_NUM";
    public static final String TAG_WHO_IS_ON_CLASS = "TAG_WHO_IS_ON_CLASS";
    private static final String PDF_DOWN_TAG = "PDF_DOWN_TAG";
    //0 PDF 1 H5
    public static final String CLASS_MATERIAL_TYPE_PDF = "0";
    /**
     * getCurrentMaterialPage, setPdfMaterialUI, setCurrentMaterialType and onEvent(EventUpdate)
     * compare against the literals "0" and "1" instead of these constants, so the values must stay
     * in step with them.
     */
    public static final String CLASS_MATERIAL_TYPE_H5 = "1";
    /**
     * Static, so it is shared by every TeachingActivity instance and keeps its value after one is
     * gone. checkHasH5Material, setPdfMaterialUI and onEvent(EventClassMaterialType) write it; the
     * last can store any string the class message carries.
     */
    public static String currentMaterialType = CLASS_MATERIAL_TYPE_PDF;

    /**
     * These ids are strings while RTC callbacks give int uids, so matches against a uid go through
     * String.valueOf(uid). otherId stays null in a one-to-one class, because the layout is chosen
     * by the same missing other_id extra.
     */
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

    /**
     * Set only when PDFHelperManager.get succeeds in initPdf; the pager adapter is built only in
     * that case.
     */
    private PDFHelper pdfHelper;
    /**
     * Kept so release() can pause a download that is still running when the class is left.
     */
    private BaseDownloadTask mPdfTask;
    private ScrollControlViewPager viewpager;
    private GalleryPagerAdapter pagerAdapter;
    /**
     * Renderer views are recreated each time a stream starts again and must first be taken out of
     * their old container, since an Android view can have only one parent. The teacher renderer
     * moves among rlTeacher, mRlTeacherZoom and mRlTeachrZoomInCenter.
     */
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
    /**
     * Chosen in getIntents by comparing each student's sid with the logged-in id; with more than
     * one other student, otherInfo is the last one in the list.
     */
    private CommonStudentsEntity myInfo, otherInfo;
    /**
     * True while a TYPE_VIDEO function-control message has stopped this student's video push;
     * rtcExitClass resumes the push when the teacher leaves.
     */
    public boolean isVideoMute = false;
    /**
     * Raw set of Integer uids whose video stream has joined. onUserStreamJoin adds to it;
     * rtcExitClass and onEvent(EventExitClass) remove from it. onEvent(EventClassMode) copies it
     * into the AwardsActivity intent, and onActivityResult walks it to reopen renderers. ArraySet
     * ignores duplicates, so a rejoining stream keeps one entry.
     */
    private Set mIdSet = new ArraySet<Integer>();

    /**
     * Current PDF page index. Page-turn messages store their target here even before the pager
     * exists, and WHAT_TURN_PAGE moves the pager to it.
     */
    private int pdfPage = 0;
    private boolean isChatOpen;
    private List<ChatMessage> chatMessageList = new ArrayList<>();
    /**
     * Last logged download percentage, kept only so the same value is not logged twice in a row.
     */
    private double mLastProgress = -1f;
    private int mRvChatHeight = 0;

    private long lastChatClickInterval = 0;

    private ImageView ivNetworkMe;
    private ImageView ivNetworkTeacher;
    private ImageView ivNetworkTeacherZoom;
    private ImageView ivNetworkOther;

    /**
     * Set while an RTC SDK switch is in progress; onEvent(EventChangeRtc) ignores further switches
     * until initRtcSdk clears it at its end.
     */
    private boolean rtcIsChanging = false;

    private ImageView ivBack;
    public TextView tvNoNet;
    private TextView tvNetWorkNotice;
    private TextView tvHelpDesk;

    private TextView tvPercent;
    private LinearLayout rlProgress;


    /**
     * Set when a touch outside the message panel hid it; onClick only logs it.
     */
    private boolean isClassContentDismissByOutSide;

    /**
     * Last network level drawn for each person, with -1 meaning none yet. setNetworkUI redraws an
     * icon only when the level differs. The hide and reset methods put these back to -1, so the
     * next report shows the icon again.
     */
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
    /**
     * The H5 web view and its drawing overlay are created only when checkHasH5Material found H5
     * material. The code that touches them either checks hasH5 first or runs from setMaterialUI's
     * H5 branch.
     */
    private WVJBWebView h5WebView;
    private DrawLineView h5DrawLineView;
    private TouchableFrameLayout flH5WebViewTouchableContainer;
    private FrameLayout flH5OverlayContainer;
    private FrameLayout flH5WebViewContainer;
    private FrameLayout flPdfLoadingStatus;
    private TouchableFrameLayout mflMaterialTouchable;

    public static final String TAG_HAS_OTHER_SHOW_VIDEO = "TAG_HAS_OTHER_SHOW_VIDEO";
    /**
     * forceExitClass writes both flags with the literals "force_exit" and
     * "force_exit_without_audio", which must match these values.
     */
    public static final String INTENT_FORCE_EXIT = "force_exit";
    public static final String INTENT_FORCE_EXIT_WITHOUT_AUDIO = "force_exit_without_audio";

    /**
     * Request code 3 and result code 4 appear as literals in onEvent(EventClassMode),
     * onActivityResult and forceExitClass; they must stay equal to these constants.
     */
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
    /**
     * True when the intent carried a non-zero real begin time. setTeacherNoticeStatus passes it to
     * the time layout, and the allowance countdown in notReadyForClass stops once it and
     * shouldSndToServer are both true.
     */
    private boolean isTeacherAlreadyIn;
    /**
     * Class-start countdown built by notReadyForClass; cancelCountDownTimer cancels it both when
     * the SDK is switched and when the class is left.
     */
    private FlexibleCountDownTimer mFlexibleCountDownTimer;
    private TextView tvGoOutConfirmNotice;
    /**
     * Sound for the help-desk press; release() frees it and sets it to null.
     */
    private MediaPlayer mediaParantalLock;

    private static final String DIALOG_TAG = "TEACHING_DIALOG";
    private EvaluateDialog mEvaluateDialog;
    private boolean isFirstResume;
    /**
     * Written by onStart, onStop and onResume; read by onEvent(EventLogout) and
     * onEvent(EventHomePress).
     */
    private boolean isTeachActivityForeground;
    /**
     * Kept so removeKeyboardConfig can take the keyboard listener off the decor view's
     * ViewTreeObserver when the class is left.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener;

    private TextView tvMyLikeNum;
    private TextView tvOtherLikeNum;
    /*
     * 是不是显示课堂内容：注意是课堂的内容动画
     * */
    private boolean isShowContent;
    /**
     * Message panel that the chat button toggles. A touch outside it hides it through
     * dispatchTouchEvent and the listener set in classMessageContentView.
     */
    private ClassMessageView mCmvMessageContent;
    private FrameLayout mFlGrayNotice;

    /**
     * Animates a cup from its own centre to the liked student's tile in
     * onEvent(EventIncentiveMeasures).
     */
    private PrizeCupView prizeCupView;

    private FrameLayout mFlTeacherTime;
    private TimeLayout mTimeLayout;

    /**
     * Played by showCancelEffect when a class-cancel message arrives.
     */
    private MediaPlayer mediaPlayerTeacherDelay;
    private ProgressBar animationCourseProgressBar;
    /**
     * Enlarged teacher area. The teacher renderer sits in rlTeacher, this view or
     * mRlTeachrZoomInCenter, as isZoomIn and isTeacherCenter decide. The zoom methods move the
     * renderer and the time layout between these containers.
     */
    private RelativeLayout mRlTeacherZoom;
    private RelativeLayout mRlTeachrZoomInCenter;// 这个是老师不是中心的时候，老师变成放大状态之后，同学放大，然后旋转全屏，然后老师缩小，显示在小播放窗口区
    /**
     * Rows that hold rlMe and rlOther in a group class: mLlOriginal normally, and
     * mLlOriginalZoomIn while the teacher is enlarged.
     */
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

    /**
     * Shows download progress and errors. Once both the main and the backup URL have failed, it
     * becomes the retry button handled as tv_load_pdf in onClick.
     */
    private TextView tvPdfLoadMsg;
    private FrameLayout mFlMessage;
    private boolean isCloseOver = false;
    private FrameLayout mFlMessageZoomOut;
    /**
     * Set while an awards-mode message is handled; while it is true, onPause leaves the screen
     * orientation alone. onResume clears it.
     */
    private boolean mIsChangeClassMode;
    /**
     * One dialog reused for every system message from onEvent(EventSendSysMsg); its positive
     * button only dismisses it.
     */
    private AlertDialog msgDialog;
    private WrappedDrawable mIvDrawWrappedDrawable;
    /**
     * Like sound, started for each like message with a non-null uid.
     */
    private MediaPlayer mediaPlayerVoteLocal;

    private RecyclerView mRVClassMessage;
    /**
     * Called by dispatchTouchEvent for an ACTION_DOWN that lands outside both the message panel
     * and the chat button.
     */
    public interface OnTouchOutsideViewListener {
        void onTouchOutside(MotionEvent event);
    }

    private OnTouchOutsideViewListener mOnTouchOutsideViewListener;
    /**
     * Height of one chat row; the collapsed chat list is exactly this tall.
     */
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
    /**
     * Avatar URLs handed to the chat adapter through setPic at the end of initView.
     */
    private String mMePic;
    private String mTeacherPic;
    /**
     * Value read from the class info. When empty, the help-desk button plays a sound and opens the
     * parental lock dialog. When set, the button offers to leave the class, and
     * MyDialogConfirmClick passes the value to HomeworkActivity as its URL.
     */
    private String mCmc;
    private LinearLayout mLlClassMessage;

    //-----------开始上课-----------------
    private String rtcChangedUUID;
    /**
     * True while the teacher view is enlarged in mRlTeacherZoom. The video, hint and roll-call
     * methods read it to pick the container and icons to use.
     */
    private boolean isZoomIn;
    /**
     * Set by teacherViewStatus. It is true only when class time has begun and the late allowance
     * has not yet run out. The allowance countdown stops once this and isTeacherAlreadyIn are both
     * true.
     */
    private boolean shouldSndToServer;

    /**
     * 静音别人
     */
    private boolean isMuteRemoteUser;

    /**
     * The class-info JSON exactly as received; classInfo is parsed from it.
     */
    private String mClassInfoStr;

    /**
     * True while the teacher's video is shown in the centre container, as set by
     * onEvent(EventClassTeacherZoom).
     */
    private boolean isTeacherCenter;
    /**
     * Scheduled start in seconds; teacherViewStatus multiplies it by 1000 to compare it with a
     * millisecond timestamp.
     */
    private long mBeginTime;
    /**
     * Mirrors the teacher's video mute state. While it is true, teacherZoomIn and teacherZoomOut
     * leave the teacher renderer detached and only rearrange the layout.
     */
    private boolean isMuteTeacherVideo;

    /**
     * Message codes for handler: chat open, chat close, the delayed page turn and the
     * auto-dismissal of the system-message dialog.
     */
    private final int WHAT_OPEN = 1;
    private final int WHAT_CLOSE = 2;
    private final int WHAT_TURN_PAGE = 3;
    private final int WHAT_SYS_MESSAGE = 4;
    /**
     * Built with the no-argument Handler constructor during field setup. It is therefore bound to
     * the Looper of the thread that constructs the activity, which for Android activities is the
     * main thread. The delayed page turn and the dialog dismissal thus touch views on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            if (what == WHAT_OPEN) {
                // Removing any further queued WHAT_OPEN keeps a burst of touches on the chat list
                // from running openChatListView several times.
                handler.removeMessages(WHAT_OPEN);
                openChatListView();
            } else if (what == WHAT_CLOSE) {
                closeChatListView();
            } else if (what == WHAT_TURN_PAGE) {
                // Moves to whatever pdfPage holds when the message runs. That is the last page a
                // turn message asked for, or 0.
                viewpager.setCurrentItem(pdfPage);
            } else if (what == WHAT_SYS_MESSAGE && ActivityValidateUtil.isValideta(TeachingActivity.this)
                    && msgDialog.isShowing()) {
                // Dismisses only if the activity still passes ActivityValidateUtil.isValideta and
                // the dialog is still showing, since the user may already have closed it.
                msgDialog.dismiss();
            }
        }
    };

    /**
     * Builds the launch intent for a class. It copies the main and backup PDF URLs, the ids, the
     * whole class as JSON, the comment flag and the real begin time into extras.
     * FLAG_ACTIVITY_NEW_TASK is added whenever the caller is not HomeActivity; Android requires it
     * when starting from a non-Activity context.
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
        if (!(context instanceof HomeActivity)) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        CommonResultEntity.RtcSdkInfo rtcSdkInfo = classInfo.rtc_sdk_info;
        // Without rtc_sdk_info the SDK extra defaults to AGORA_STR; getIntents also maps any
        // unrecognised string to AGORA.
        if (rtcSdkInfo != null) {
            i.putExtra(TAG_APPLY_SDK, rtcSdkInfo.rtc_sdk_type);
        } else {
            i.putExtra(TAG_APPLY_SDK, RTCVideoMangerType.AGORA_STR);
            LogUtil.i("TeachingActivity", "className:TeachingActivity methodName:getStartIntent rtcSdkInfo is null");
        }

        // Each student whose sid differs from the logged-in id overwrites other_id, so only the
        // last one is kept. A class with only this student adds none, and onCreate then picks the
        // one-to-one layout.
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
        // Registration happens before init, so events posted while init joins the channel and
        // loads material reach the onEvent methods. release() unregisters, and release() also
        // resumes the countdown paused just above.
        EventBus.getDefault().register(this);
        setLandscapeScreen();
        // Keeps the screen on for the whole class.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // The layout depends only on whether other_id is present: activity_teach3 for a group
        // class and activity_teach2 for one-to-one. isOneToOne records the choice for the later
        // layout moves.
        if (getIntent().hasExtra(TAG_OTHER_ID)) {
            this.isOneToOne = false;
            setContentView(R.layout.activity_teach3);
        } else {
            this.isOneToOne = true;
            setContentView(R.layout.activity_teach2);
        }
        init();
        // Runs after init, so a missing camera or microphone permission only shows a dialog; class
        // setup has already started.
        checkPermission();
    }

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
        // Unless an awards-mode switch has set mIsChangeClassMode, pausing puts the screen back to
        // portrait.
        if (!mIsChangeClassMode) {
            setPortraitScreen();
            mIsChangeClassMode = false;

        }
    }

    private void init() {
        // Order matters. The previous class's members are cleared first. getIntents fills the ids,
        // classInfo and flags that initView and initRtcSdk read. initView finds the containers
        // that initRtcSdk, getPDF and initClassAnimationCourseInit fill. penStats resets the
        // shared pen state before material is shown.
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
        // Hands classInfo to WebH5ClassManager, which checks for the H5 material files and
        // downloads them.
        WebH5ClassManager.getInstance().checkAndDownloadMaterialFile(this, classInfo);
    }

    private void initClassAnimationCourseInit() {
        LogUtil.i(TeachingActivity.TAG, "className:TeachingActivity methodName:initClassAnimationCourseInit");
        // checkHasH5Material sets hasH5 and currentMaterialType first. Only when H5 is found are
        // the executor, the web view and the drawing overlay created and the material download
        // started. setMaterialUI then lays out whichever material was chosen.
        checkHasH5Material();
        if (hasH5) {
            //web view 交互事项
            mWebViewExecutor = new WebViewExecutor(this, classInfo.materials.mid);
            //webview 展示
            h5WebView = mWebViewExecutor.createJsBridgeWebViewInFrameLayout();
            //创建画线view
            h5DrawLineView = mWebViewExecutor.createDrawLineViewInFrameLayout();
            // The overlay starts on page 0; page-turn messages later move it through
            // setCurrentMaterialType.
            h5DrawLineView.setPageNum(0);
            getH5Material();
        }
        setMaterialUI();

    }


    /**
     * 检测物料是不是H5
     */
    private void checkHasH5Material() {
        // With no classInfo, hasH5 keeps its initial false and currentMaterialType keeps whatever
        // value it already holds.
        if (classInfo == null) {
            LogUtil.e(TAG, "className:TeachingActivity methodName:checkHasH5Material");
            return;
        }
        try {
            // H5 is chosen when animation_course exists and at least one of main_url and
            // backup_url is non-empty. For example, an empty main_url with a backup URL still
            // selects H5. Any exception, such as a missing material object, falls back to PDF.
            CommonAnimationCourse animationCourse = classInfo.material.animation_course;
            if (animationCourse == null) {
                //非h5的网址
                materialNotH5(false, CLASS_MATERIAL_TYPE_PDF);
                return;
            }
            if (TextUtils.isEmpty(animationCourse.main_url) && TextUtils.isEmpty(animationCourse.backup_url)) {
                materialNotH5(false, CLASS_MATERIAL_TYPE_PDF);
            } else {
                materialNotH5(true, CLASS_MATERIAL_TYPE_H5);
            }
        } catch (Exception e) {
            materialNotH5(false, CLASS_MATERIAL_TYPE_PDF);
            e.printStackTrace();
            LogUtil.e(TAG, "className:TeachingActivity methodName:checkHasH5Material" + LogUtil.getStackTraceString(e));
        }
    }

    private void materialNotH5(boolean hasH5, String currentMaterialType) {
        // Stores both arguments as given, so passing true with "1" selects H5 despite the method's
        // name.
        this.hasH5 = hasH5;
        TeachingActivity.currentMaterialType = currentMaterialType;
        LogUtil.i(TAG, "className:TeachingActivity methodName:materialNotH5\thasH5:" + hasH5 + "\tcurrentMaterialType:" + TeachingActivity.currentMaterialType);
    }

    private void setMaterialUI() {
        // H5 is shown only when the type is "1" and the H5 views exist. Any other combination
        // falls back to the pager, including a "1" received for a class without H5 views.
        if (checkIsH5MaterialType() && hasH5) {
            LogUtil.i(TAG, "className:TeachingActivity methodName:setMaterialUI showH5 material");
            viewpager.setVisibility(View.GONE);
            flH5WebViewContainer.setVisibility(View.VISIBLE);
            flPdfLoadingStatus.setVisibility(View.GONE);

            // The web view and the overlay are removed from any previous parent before being
            // added. setMaterialUI can therefore run again when the material type changes without
            // Android rejecting a view that already has a parent.
            addH5WebView();
            addH5DrawLineView();
        } else {
            LogUtil.i(TAG, "className:TeachingActivity methodName:setMaterialUI showPdf material");
            viewpager.setVisibility(View.VISIBLE);
            flH5WebViewContainer.setVisibility(View.GONE);
            flPdfLoadingStatus.setVisibility(View.VISIBLE);
        }
    }

    private void addH5DrawLineView() {
        //绘画图层,和背景图层一样,所以这里设置生命周期为整个activity
        ViewParent v = h5DrawLineView.getParent();
        if (v != null) {
            ViewGroup vg = (ViewGroup) v;
            vg.removeView(h5DrawLineView);
        }
        // The overlay must already be in flH5OverlayContainer before setH5OverlaySize runs,
        // because that method casts its layout params to FrameLayout.LayoutParams.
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
        // Posted so it runs after flH5OverlayContainer has been laid out and has a real size. The
        // overlay is fitted inside the container at a fixed width-to-height ratio. A 2400x1080
        // container is wider than the ratio, so the overlay gets height 1080 and width 2085. A
        // 1920x1080 container is narrower, so it gets width 1920 and height 994.
        flH5OverlayContainer.post(new Runnable() {
            @Override
            public void run() {
                int width = flH5OverlayContainer.getWidth();
                int height = flH5OverlayContainer.getHeight();
                double w = width;
                double h = height;
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) h5DrawLineView.getLayoutParams();
                double realRatio = 1.9309895833333333;
                if (w / h > realRatio) {
                    params.height = height;
                    double newWidth = h * realRatio;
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

    private void addH5WebView() {
        ViewParent v = h5WebView.getParent();
        if (v != null) {
            ViewGroup vg = (ViewGroup) v;
            vg.removeView(h5WebView);
        }
        // Added to the touchable container, whose touch handling stays off until a
        // TYPE_FORBIDDEN_H5_ANIMATION_GESTURE message for this student turns it on.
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
        // Only the exact string "1" counts as H5; null, empty, "0" and any unknown value mean PDF.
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


    public void loadH5() {
        // Needs mWebViewExecutor, which exists only when initClassAnimationCourseInit found H5
        // material. Any progress other than exactly 100 shows the page title in the progress row.
        // Exactly 100 hides the row, just as the page-finished callback does.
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
     * pen state from carrying over. Each class starts out of draw mode with a red pen, and leaving
     * one (release()) ends draw mode, so that no other board, as the replay's, takes a finger.
     */
    private void penStats() {
        DrawLineView.isDrawLineMode = false;
        DrawLineView.colorString = "#ff0000";
    }

    private void sendTeacherInClass(int uid) {
        // Only a stream from the teacher's uid sends the teacher-in-class message; other uids just
        // log.
        LogUtil.i(TAG, "sendInClass\tuid:" + uid);
        if (TextUtils.equals(teacherId, String.valueOf(uid))) {
            MQTTMsgManager.getInstance().sendInClass(MsgFactory.getInstance().teacherInClassMsg());
        }
    }

    /**
     * 第一次进入课堂时设置合适的通话音量
     */
    private void initVolume() {
        // The volume-file flag is reset on every call. The volume adjustment runs only on the
        // first class ever entered, after which the first-in-class flag stays false.
        LogUtil.i("TeachingActivity", "initVolume first in classl:" + UserProfileManger.getInstance().isFirstInClass());
        UserProfileManger.getInstance().setIsVolumeFileWrite(false);
        if (UserProfileManger.getInstance().isFirstInClass()) {
            LogUtil.i("TAG_VELLEREL", "给用户设置一个合适通话的音量");
            UserProfileManger.getInstance().setIsFirstInClass(false);
            AudioUtil.setAppropriateVolume(0);
        }
    }

    /**
     * 处理软键盘的弹出
     */
    private void keyboardConfig() {
        // While the soft keyboard is up, the evaluation dialog cannot be closed by touching
        // outside it. It becomes closable that way again when the keyboard hides.
        KeyboardUtils.OnSoftKeyWordShowListener listener = new KeyboardUtils.OnSoftKeyWordShowListener() {
            @Override
            public void hasShow(boolean isShow) {
                if (mEvaluateDialog != null) {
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
        // Reads extras by literal key. A missing key leaves its field at the default: no
        // TAG_APPLY_SDK leaves apply_sdk at 0, and no class_info leaves classInfo null.
        // setPaletteColor runs last because it needs classInfo.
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

            // A real begin time of 0 leaves isTeacherAlreadyIn false, and any other parsed value
            // sets it; for example "0" gives false and a non-zero timestamp gives true.
            mRealBeginTimeL = NumberUtil.toLong(beginTime);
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
                // Only the TRTC string selects TRTC; an unrecognised string keeps the AGORA value
                // set above.
                apply_sdk = RTCVideoMangerType.TRTC;
            }
        }

        if (intent.hasExtra("class_info")) {
            mClassInfoStr = intent.getStringExtra("class_info");
            classInfo = GsonUtil.fromJson(mClassInfoStr, CommonResultEntity.class);

            mCmc = classInfo.cmc;
            LogUtil.i("TeachingActivity", "className:TeachingActivity methodName:getIntents\tmCmc:" + mCmc);
            mIsWebTest = classInfo.is_web_test;
            LogUtil.i("TeachingActivity", "getIntents\tmIsWebTest:" + mIsWebTest);
            // begin_time is in seconds; teacherViewStatus multiplies it by 1000, and initView
            // passes it to the time layout.
            mBeginTime = NumberUtil.toLong(classInfo.begin_time);
            LogUtil.i("TeachingActivity", "getIntents\tmBeginTime:" + mBeginTime);
            List<CommonStudentsEntity> students = classInfo.students;
            // The student whose sid matches the logged-in id becomes myInfo and supplies mMePic;
            // every other student overwrites otherInfo.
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
            // Marks a launch from the RN side. forceExitClass then also stores its flags in
            // UserProfileManger, and exitToMainActivity stores a re-enter entity instead of
            // starting HomeActivity.
            isRNToTeachingActivity = intent.getBooleanExtra("is_RN", false);
        }
        setPaletteColor();


    }

    /**
     * 获取初始化组件
     */
    private void initView() {
        // mute remote others
        ivMuteRemoteOthers = findViewById(R.id.iv_mute_remote_others);
        // The mute-others button is null-checked here and at each later use, so a layout without
        // it still works.
        if(ivMuteRemoteOthers != null){
            ivMuteRemoteOthers.setOnClickListener(this);
        }

        ivNetworkTeacher = findViewById(R.id.iv_network_teacher);
        ivNetworkMe = findViewById(R.id.iv_network_me);
        ivNetworkOther = findViewById(R.id.iv_network_other);
        ivNetworkTeacherZoom = findViewById(R.id.iv_network_teacher_zoom);
        tvHelpDesk = findViewById(R.id.tv_help_desk);
        tvGoOutConfirmNotice = findViewById(R.id.tv_go_out_confirm_notice);
        // mCmc must already be set by getIntents. An empty value keeps the help-desk label and
        // hides the go-out notice; a non-empty one switches to the go-out confirm label and shows
        // the notice.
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
        // Gives the pen menu the draw, chat and erase buttons it works with.
        penMenuView.setOperate(ivDraw, ivChat, ivErase);
        penMenuView.setPaletteType();
        edtMsg = findViewById(R.id.edt_msg);
        tvSend = findViewById(R.id.tv_send);
        relMsg = findViewById(R.id.rel_msg);
        rvChat = findViewById(R.id.rv_chat);
        rvChat.setLayoutManager(new LinearLayoutManager(this));

        // chatViewSet, called later in initView, replaces this layout manager and adapter. It uses
        // a SpeedyLinearLayoutManager and a new ChatAdapter over the same chatMessageList, so
        // adapter ends up pointing at that second instance.
        adapter = new ChatAdapter(this, chatMessageList);
        rvChat.setAdapter(adapter);
        rvChat.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the chat list posts WHAT_OPEN. Returning false leaves the event
                // unconsumed, so the list still scrolls.
                handler.sendEmptyMessage(WHAT_OPEN);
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
        // A touch anywhere on the content area hides the text input and the keyboard. Returning
        // false lets the view's normal touch handling continue.
        mLayoutContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switchToNoInput();
                return false;
            }
        });
        mflMaterialTouchable = findViewById(R.id.touchable_frame_layout);
        // Touches on the material pager do the same, through the pager's own setMyOnTouchListener
        // hook.
        viewpager.setMyOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switchToNoInput();
                return false;
            }
        });

        rlTeacher = findViewById(R.id.rl_teacher);
        // An empty click listener makes rlTeacher clickable, so taps on the teacher tile are
        // consumed there instead of reaching views behind it.
        rlTeacher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });


        // mBeginTime was filled by getIntents, which init runs before initView.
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
        // Wraps the two network text views; setNetworkUI feeds it the local network level on each
        // known report.
        mNetWorkViewNotice = new NetWorkViewNotice(tvNetWorkNotice, tvNoNet);
        // Whether the time layout shows the teacher-late notice comes from a flag stored in
        // UserProfileManger.
        shouldShowCountDown();
        LogUtil.d("TeachingActivity", "detect my information is null:" + (myInfo == null));
        if (myInfo != null) {
            tvMyName.setText(myInfo.nickname);
            tvMyLikeNum.setText("x" + myInfo.like_num);
            LogUtil.d("TeachingActivity", "我的点赞数量:" + myInfo.like_num);
        }
        // rlOther is hidden when getIntents found no other student in the class info.
        if (otherInfo == null) {
            rlOther.setVisibility(View.GONE);
        } else {
            tvOtherName.setText(otherInfo.nickname);
            tvOtherLikeNum.setText("x" + otherInfo.like_num);
            LogUtil.d("TeachingActivity", "另一个小朋友的点赞数量:" + otherInfo.like_num);
        }
        // MediaPlayer.create returns null when it cannot build a player, so each use of these
        // three players checks for null.
        mediaPlayerVoteLocal = MediaPlayer.create(this, R.raw.votelocalmusic);
        mediaPlayerTeacherDelay = MediaPlayer.create(this, R.raw.teacher_delay);
        mediaParantalLock = MediaPlayer.create(this, R.raw.music_parantal_lock);
        // Built once and reused for every system message; only its message text changes between
        // uses.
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
                // Dismissing the warning dialog drops any pending WHAT_SYS_MESSAGE still queued on the
                // handler.
                handler.removeMessages(WHAT_SYS_MESSAGE);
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
        // Must run before adapter.setPic and classMessageContentView, which both use the
        // ChatAdapter it creates.
        chatViewSet();
        // The teacher's name fills both the normal and the zoomed name label, and mTeacherPic goes
        // to the chat adapter below.
        if (classInfo != null) {
            //获取老师的头像和姓名
            CommonTeacherEntity teacherInfo = classInfo.teacher;
            if (teacherInfo != null) {
                mTeacherPic = teacherInfo.pic;
                tvTeacherName.setText(teacherInfo.nickname);
                mTvTeacherNameZoom.setText(teacherInfo.nickname);
            }

        }


        adapter.setPic(mTeacherPic, mMePic);
        setZoomInPopupNotice();
        classMessageContentView();
        // Finds the H5 containers and progress views that initClassAnimationCourseInit and
        // setMaterialUI use later in init.
        classAnimationView();

    }

    /**
     * 获取当前学生的画板类型
     */
    private void setPaletteColor() {
        // mPaletteType stays null when there is no classInfo, no students or no student matching
        // the logged-in id; with duplicates, the last match wins.
        LogUtil.i("TeachingActivity", "className:TeachingActivity methodName:setPaletteColor");
        if (classInfo == null) {
            return;
        }
        List<CommonStudentsEntity> studentsList = classInfo.students;
        if (studentsList == null || studentsList.size() == 0) {
            return;
        }
        for (CommonStudentsEntity stu : studentsList) {
            if (UserProfileManger.getInstance().getId().equals(stu.sid)) {
                mPaletteType = stu.palette_type;
            }
        }
    }

    /**
     * 获取课件画板
     */
    public String getPaletteType() {
        // Returns the palette type found by setPaletteColor, which may be null.
        return mPaletteType;
    }

    private void classAnimationView() {
        flH5WebViewContainer = (FrameLayout) findViewById(R.id.fl_h5_web_view_container);
        flH5WebViewTouchableContainer = (TouchableFrameLayout) findViewById(R.id.fl_h5_web_view_touchable_container);
        flH5OverlayContainer = (FrameLayout) findViewById(R.id.fl_h5_overlay_container);
        // Touch on the H5 web view stays off until a TYPE_FORBIDDEN_H5_ANIMATION_GESTURE message
        // for this student turns it on.
        flH5WebViewTouchableContainer.setCanTouchable(false);

        rlProgress = (LinearLayout) findViewById(R.id.rl_progress);
        animationCourseProgressBar = (ProgressBar) findViewById(R.id.pb);
        tvPercent = (TextView) findViewById(R.id.tv_percent);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void chatViewSet() {
        // When collapsed, the chat list is one row tall at the bottom. Tapping a message text
        // switches between that and the full chat_height, and isChatOpen records which is shown.
        rvChat = (RecyclerView) findViewById(R.id.rv_chat);

        rvChatItemHeight = (int) getResources().getDimension(R.dimen.chat_item_height);
        RecyclerView.LayoutManager mLayoutManager = new SpeedyLinearLayoutManager(this);
        rvChat.setLayoutManager(mLayoutManager);
        mLayoutManager.setAutoMeasureEnabled(true);
        adapter = new ChatAdapter(this, chatMessageList);
        rvChat.setAdapter(adapter);
        // The list starts collapsed.
        setRvChatBottom();
        adapter.setOnTextClickListener(new ChatAdapter.OnTextClickListener() {
            @Override
            public void onClick() {
                if (isChatOpen) {
                    setRvChatBottom();
                } else {
                    setFullRvChat();
                }
                isChatOpen = !isChatOpen;
            }
        });
    }

    private void setFullRvChat() {
        LogUtil.i("TeachingActivity", "TeachingActivity Method setFullRvChat");
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) rvChat.getLayoutParams();
        // The gravity set by setRvChatBottom is kept, so the expanded list stays anchored at the
        // bottom.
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
        // refreshChatUI scrolls to the newest message so that the single visible row shows it.
        refreshChatUI();
    }

    private void classMessageContentView() {
        mCmvMessageContent = (ClassMessageView) findViewById(R.id.cmv_message_content);
        // Shares the chat adapter, so the panel and the chat list show the same messages.
        mCmvMessageContent.setAdapter(adapter);
        setOnTouchOutsideViewListener(
                new TeachingActivity.OnTouchOutsideViewListener() {
                    @Override
                    public void onTouchOutside(MotionEvent event) {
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

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Runs for every touch before any child sees it. On ACTION_DOWN with a listener set, the
        // raw screen point is tested against the on-screen rectangles of the message panel and the
        // chat button; a point outside both lets the listener hide the panel. Without the
        // chat-button exclusion, its ACTION_DOWN would hide the panel and its click would then
        // show it again. The event always continues to super.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (mOnTouchOutsideViewListener != null) {
                int x = (int) event.getRawX();
                int y = (int) event.getRawY();
                Rect rectClassContent = new Rect();
                Rect rectIvChat = new Rect();
                mCmvMessageContent.getGlobalVisibleRect(rectClassContent);
                ivChat.getGlobalVisibleRect(rectIvChat);
                if (!rectClassContent.contains(x, y) && !rectIvChat.contains(x, y)) {
                    mOnTouchOutsideViewListener.onTouchOutside(event);
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }

    private void setZoomInPopupNotice() {
        isZoomIn = false;
        mFlGrayNotice = (FrameLayout) findViewById(R.id.fl_gray_notice);
        ImageView ivZoomNotive = (ImageView) findViewById(R.id.iv_zoom_notice);

        // setTeacherNoticeStatus runs only while the stored zoom-notice flag is false; isZoomIn
        // starts false here.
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
        if (!classZoomNoticeShowed) {
            setTeacherNoticeStatus();
        }
    }

    private void setTeacherNoticeStatus() {
        // Passes isTeacherAlreadyIn, so getIntents must already have read the real begin time.
        mTimeLayout.setShowTeacherTime(isTeacherAlreadyIn);
    }

    private void shouldShowCountDown() {
        boolean cancelClassShow = UserProfileManger.getInstance().getCDClassShow();
        LogUtil.i("TeachingActivity", "shouldShowCountDown"
                + "\tcancelClassShow:" + cancelClassShow);
        mTimeLayout.setShowTeacherLately(cancelClassShow);
    }

    private void teacherViewStatus() {
        // Runs once the channel is joined. beforeTime is the start in ms minus the timestamp from
        // MsgFactory.timestampVerify, and the allowance is getLateTimeLimit seconds converted to
        // ms. With a 300 s allowance: at 60000 ms before start, a 60 s countdown runs and then the
        // allowance. At 120000 ms after start, shouldSndToServer is true and 180000 ms remain. At
        // 400000 ms after start, no countdown runs.
        LogUtil.i("TeachingActivity", "Method teacherViewStatus");
        String time = MsgFactory.timestampVerify();
        LogUtil.i("TeachingActivity", "teacherViewStatus\ttime:" + time);
        long timeVerify = NumberUtil.toLong(time);
        long beforeTime = mBeginTime * 1000 - timeVerify;
        LogUtil.i("TeachingActivity", "teacherViewStatus\ttimeDiff:" + beforeTime);
        long timeRange = UserProfileManger.getInstance().getLateTimeLimit() * 1000;
        LogUtil.i("TeachingActivity", "teacherViewStatus\ttimeRange:" + timeRange);
        if (beforeTime > 0) {
            shouldSndToServer = false;
            LogUtil.i("TeachingActivity", "teacherViewStatus"
                    + "\tnotReadyForClass:" + beforeTime);
            notReadyForClass(beforeTime, timeRange, true);
            setProgressText(timeRange);
        } else {
            long afterTime = Math.abs(beforeTime);
            long time1 = timeRange - afterTime;
            if (afterTime <= timeRange) {
                shouldSndToServer = true;
                // 剩余时长为还可迟到时间
                LogUtil.i("TeachingActivity", "teacherViewStatus"
                        + "\tin class not lately:" + afterTime);
                LogUtil.i("TeachingActivity", "teacherViewStatus"
                        + "\tremainTime:" + time1);
                notReadyForClass(time1, timeRange, false);
            } else {
                shouldSndToServer = false;
            }
        }
    }

    private void notReadyForClass(long remainTime, final long timeRange, boolean isCountDownTimer) {
        // Java inner classes can only capture effectively final locals, so the phase flag lives in
        // a one-element array that the timer can flip. true is the pre-start phase: ticks do
        // nothing, and onFinish restarts the same timer for timeRange and shows the time area.
        // false is the allowance phase, which shows the remaining time.
        final boolean[] isDoubleCountDownTimer = {isCountDownTimer};
        LogUtil.i("TeachingActivity", "notReadyForClass\tisDoubleCountDownTimer:" + isCountDownTimer);
        acquireTeacherEverInClass();

        mFlexibleCountDownTimer = new FlexibleCountDownTimer(remainTime, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                super.onTick(millisUntilFinished);
                if (!isDoubleCountDownTimer[0]) {
                    // 备课
                    LogUtil.i("TeachingActivity"
                            , "onTick\tready millisUntilFinished:" + millisUntilFinished);
                    LogUtil.i("TeachingActivity", "onTick"
                            + "\tshouldSndToServer:" + shouldSndToServer
                            + "\tisTeacherAlreadyIn:" + isTeacherAlreadyIn);
                    // In the allowance phase the text keeps updating until the allowance applies
                    // and the teacher is in, and then the timer stops. After a pre-start phase
                    // shouldSndToServer is false, so the phase only updates the text.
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
                if (!isDoubleCountDownTimer[0]) {
                    LogUtil.i("TeachingActivity", "onFinish\tCountDownTimer finish");
                    // Allowance over: the time text is set to the zero string.
                    mTimeLayout.setClassCountDownTime(getString(R.string.string_class_0_time));
                    cancel();
                } else {
                    // The same timer object runs the allowance, so cancelCountDownTimer still
                    // reaches it through mFlexibleCountDownTimer.
                    setMillisInFuture(timeRange);
                    start();
                    isDoubleCountDownTimer[0] = false;
                    mFlTeacherTime.setVisibility(View.VISIBLE);
                }
            }
        };
        mFlexibleCountDownTimer.start();
    }

    private void setProgressText(long millis) {
        // Shows the time area on first use and formats millis with TimeUtil.getHourMinuteString.
        if (mFlTeacherTime.getVisibility() == View.GONE) {
            mFlTeacherTime.setVisibility(View.VISIBLE);
        }
        mTimeLayout.setClassCountDownTime(TimeUtil.getHourMinuteString(millis));
    }

    private void initRtcSdk(int rtcType) {
        // The static type is set before getInstance is called. The AgoraVideoManager cast below
        // relies on getInstance returning an AgoraVideoManager for the AGORA and LIVE types.
        // startMsg runs before the RTC work, so the message layer has the ids when the first
        // callbacks arrive.
        RTCBaseVideoManger.type = rtcType;
        LogUtil.i("TeachingActivity", "className:TeachingActivity methodName:\tSDK type:" + rtcType);
        final int uid = getUid();
        startMsg();
        surfaceViewMe = RTCBaseVideoManger.getInstance().createRendererView(this);
        RTCBaseVideoManger mRTCBaseVideoManger = RTCBaseVideoManger.getInstance();
        mRTCBaseVideoManger.setClassId(classId);
        mRTCBaseVideoManger.setJoinChannelFailListener(this);
        // Only AGORA and LIVE get the interval and one-second handlers and a channel profile, 0
        // for AGORA and 1 for LIVE. release() and cancelHeartBeatHandler skip the matching cleanup
        // for ZEGO only.
        if (RTCBaseVideoManger.type == RTCVideoMangerType.AGORA
                || RTCBaseVideoManger.type == RTCVideoMangerType.LIVE) {
            AgoraVideoManager mAgoraVideoManager = (AgoraVideoManager) mRTCBaseVideoManger;
            mAgoraVideoManager.setIntervalHandler(isOneToOne);
            mAgoraVideoManager.getIntervalHandler().setId(classId, teacherId, otherId);
            mAgoraVideoManager.setId(classId, teacherId, otherId);
            mAgoraVideoManager.isOneToOne(isOneToOne);

            mAgoraVideoManager.startOneSecondHandler();

            if (RTCBaseVideoManger.type == RTCVideoMangerType.AGORA) {
                mAgoraVideoManager.setChannelProfile(0);
            } else {
                mAgoraVideoManager.setChannelProfile(1);
            }
        }
        // View updates in these callbacks are posted with runOnUiThread, so they run on the main
        // thread whichever thread calls them. onUserMuteVideo relies on muteVideo to post its own
        // work.
        mRTCBaseVideoManger.setEngineListener(new RTCBaseVideoManger.EngineListener() {
            @Override
            public void onUserStreamJoin(final int uid,
                                         @SuppressWarnings("unused") final int elapsed) {
                TeachingActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.i("TeachingActivity"
                                , "className:TeachingActivity methodName:onUserStreamJoin\tuid:" + uid);
                        // A remote stream starting triggers an enter-class message, a renderer for
                        // that uid, an awards-join event and the uid's entry in mIdSet. Only the
                        // teacher's uid also sends teacher-in-class.
                        MsgManager.getInstance().sendMsg(MsgFactory.getInstance().enterClassMsg());
                        setRemoteVideo(uid);
                        EventBus.getDefault().post(new EventAwardsJoin(uid));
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
                        // A successful join retries cached failed log requests and starts the
                        // class countdown. After an SDK switch, rtcChangedUUID holds the switch
                        // id; the result is reported once and the id cleared, so a later rejoin
                        // reports nothing.
                        AliFailureRequestCacheManager.getInstance().startFailureRequest(true);
                        LogUtil.i("TeachingActivity",
                                "TeachingActivity Method run \u6211\u52a0\u5165\u623f\u95f4\u6210\u529f");
                        teacherViewStatus();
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
                        // The member list and the leave handling run on the main thread, while the
                        // awards-leave event below is posted from the callback's thread right
                        // away.
                        ClassMemberInfoManager.getInstance().removeId(String.valueOf(uid));
                        rtcExitClass(uid);
                    }
                });

                EventBus.getDefault().post(new EventAwardsLeaved(uid));
            }

            @Override
            public void onUserJoinRoom(final int uid,
                                       @SuppressWarnings("unused") final int elapsed) {
                TeachingActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A user in the room whose video has not started gets a camera-not-open
                        // hint on their tile. The teacher's arrival also hides the time layout and
                        // uses the zoomed hint while enlarged.
                        ClassMemberInfoManager.getInstance().addId(String.valueOf(uid));
                        String time = String.valueOf(uid);
                        if (time.equals(otherId)) {
                            tvOtherHint.setText(R.string.string_camera_not_open);
                            tvOtherHint.setVisibility(View.VISIBLE);
                        } else if (time.equals(teacherId)) {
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
                // A lost connection is reported as a device event; recovery below retries the
                // cached failed requests.
                LogUtil.getAliLogDataUtil().uploadSDKDeviceReport(TeachingActivity.this,
                        classId, 10000, "");
            }

            @Override
            public void onConnectionRecovery() {
                AliFailureRequestCacheManager.getInstance().startFailureRequest();
            }
        });
        // Local preview and the join both use the uid from getUid, which is 0 when the id cannot
        // be parsed. The renderer is inserted at index 0 of rlMe so it draws beneath the tile's
        // other children.
        mRTCBaseVideoManger.previewLocal(surfaceViewMe, uid);
        mRTCBaseVideoManger.joinChannel(classId, uid);
        if (RTCBaseVideoManger.type == RTCVideoMangerType.AGORA) {
            LogUtil.getDataUtil().dataClientInfo();
        }
        LogUtil.i("TAG_VELLEREL", "\u6211\u51c6\u5907\u52a0\u5165\u9891\u9053");
        rlMe.addView(surfaceViewMe.getView(), 0);
        // Clears the switch guard set by onEvent(EventChangeRtc) and unmutes the microphone. Every
        // network and remote-audio icon is hidden, with its cached level reset, until new reports
        // arrive.
        rtcIsChanging = false;
        closeMuteLocalAudio();
        hideMyNetworkQuality();
        hideTeacherNetworkQuality();
        hideOtherNetworkQuality();
        hideRemoteUserAudioStatus();
    }

    private void startMsg() {
        String myId = UserProfileManger.getInstance().getId();
        // Sets up MsgManager with this class's ids; otherId is null for one-to-one.
        MsgManager.getInstance().init(this, classId, teacherId, otherId, myId);
    }

    private void hideRemoteUserAudioStatus() {
        if (ivMuteRemoteOthers == null) {
            return;
        }
        ivMuteRemoteOthers.setVisibility(View.GONE);
    }

    private void muteVideo(final String id, final boolean muted) {
        // Only the teacher's video mute is handled. Another id returns early, but with a null
        // teacherId every id passes. isMuteTeacherVideo is written before the UI post, so zoom
        // methods called afterwards see the new state. Muting detaches the teacher renderer from
        // the active container and shows the camera-off hint. Unmuting reattaches the renderer
        // only when it is currently detached.
        if (teacherId != null && !teacherId.equals(id)) {
            return;
        }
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
                    if (surfaceViewTeacher != null && surfaceViewTeacher.getView().getParent() == null) {
                        if (isZoomIn) {
                            mTvTeacherHintZoom.setVisibility(View.GONE);
                            mTvTeacherHintZoom.setText("");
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

    public class MyDialogCancelClick implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            LogUtil.i("TeachingActivity", "className:MyDialogCancelClick methodName:onClick 学生点击了" + (TextUtils.isEmpty(mCmc) ? "退出课堂" : "出门闯关") + "取消按钮");
            dialog.dismiss();
        }
    }

    // 当前用户id，解析失败时返回0
    private int getUid() {
        // A missing user and an id that does not fit in an int, such as one with letters or one
        // above 2147483647, both end at the 0 below.
        UserBean userBean = UserProfileManger.getInstance().getUserBean();
        if (userBean != null) {
            try {
                return Integer.parseInt(userBean.id);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e("TeachingActivity", e.getMessage());
            }
        }
        return 0;
    }

    private void setRemoteVideo(int uid) {
        LogUtil.i("TeachingActivity", "Method run");
        // For the teacher, the old renderer leaves the container chosen by isZoomIn, and a new one
        // is made with stream type 0. When the teacher is not centred, it is added at index 0 of
        // the zoomed or the normal tile. When centred, it goes to the centre container and the
        // normal tile shows the in-centre hint.
        if (String.valueOf(uid).equals(teacherId)) {
            LogUtil.i("TeachingActivity", "Method run" + " surfaceViewTeacher " + (surfaceViewTeacher == null));
            isTeacherIn=true;
            if (surfaceViewTeacher != null) {
                LogUtil.i("TeachingActivity", "run\tisZoomIn:"+isZoomIn);
                if (isZoomIn) {
                    mRlTeacherZoom.removeView(surfaceViewTeacher.getView());
                } else {
                    rlTeacher.removeView(surfaceViewTeacher.getView());
                }
            }
            isShowContent = false;
            RTCBaseVideoManger.getInstance().setRemoteVideoStreamType(uid, 0);
            surfaceViewTeacher = RTCBaseVideoManger.getInstance().createRendererView(this);
            RTCBaseVideoManger.getInstance().previewRemote(surfaceViewTeacher, uid);
            LogUtil.i("TeachingActivity", "run\tisTeacherCenter:"+isTeacherCenter);
            if(!isTeacherCenter){
                LogUtil.i("TeachingActivity", "run\tisZoomIn:"+isZoomIn);
                if(isZoomIn) {
                    mTvTeacherHintZoom.setVisibility(View.GONE);
                    mRlTeacherZoom.addView(surfaceViewTeacher.getView(), 0);
                } else {
                    tvTeacherHint.setText("");
                    tvTeacherHint.setVisibility(View.GONE);
                    mRlTeacherZoom.setVisibility(View.GONE);
                    rlTeacher.addView(surfaceViewTeacher.getView(), 0);
                }
            }else {
                if (isZoomIn) {
                    mRlTeacherZoom.removeView(surfaceViewTeacher.getView());
                } else {
                    rlTeacher.removeView(surfaceViewTeacher.getView());
                }
                mRlTeachrZoomInCenter.addView(surfaceViewTeacher.getView(),0);
                tvTeacherHint.setVisibility(View.VISIBLE);
                tvTeacherHint.setText(R.string.string_camera_in_center);
            }

            mTimeLayout.setVisibility(View.GONE);

        } else if (String.valueOf(uid).equals(otherId)) { //其他用户
            // For the other student, the renderer is replaced in rlOther and the mute-others
            // button appears; any uid matching neither id is ignored.
            if (surfaceViewOther != null) {
                rlOther.removeView(surfaceViewOther.getView());
            }
            RTCBaseVideoManger.getInstance().setRemoteVideoStreamType(uid, 0);

            surfaceViewOther = RTCBaseVideoManger.getInstance().createRendererView(this);
            RTCBaseVideoManger.getInstance().previewRemote(surfaceViewOther, uid);
            rlOther.addView(surfaceViewOther.getView(), 0);
            tvOtherHint.setVisibility(View.GONE);
            if (ivMuteRemoteOthers != null) {
                ivMuteRemoteOthers.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            LogUtil.d("TeachingActivity", "onSaveInstanceState" + savedInstanceState.toString());
        }
        LogUtil.d("TeachingActivity", "onSaveInstanceState");
        super.onSaveInstanceState(savedInstanceState);
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        LogUtil.d("TeachingActivity", "onRestoreInstanceState");
        super.onRestoreInstanceState(savedInstanceState);
    }

    private void getPDF() {
        LogUtil.i("TeachingActivity", "loadPdf" + "  pdf_url=" + pdfUrl);
        // Uses the stored local file for the URL when it exists and otherwise downloads it; the
        // tv_load_pdf retry also comes through here.
        File file = DownloadUtil.getFileByUrl(pdfUrl);
        if (file != null && file.exists()) {
            //如果本地文件存在
            LogUtil.i("TeachingActivity", "file exists,init pdf");
            initPdf(file.getAbsolutePath());
        } else {
            //本地文件不存在
            LogUtil.d("TeachingActivity", "file null,download pdf");
            try {
                downloadPdf(pdfUrl);
            } catch (Exception e) {
                LogUtil.e("TeachingActivity", "className:TeachingActivity methodName:getPDF" + LogUtil.getStackTraceString(e));
                e.printStackTrace();
            }

        }
    }

    private void downloadPdf(final String pdfUrl) {
        LogUtil.d("TeachingActivity", "downloadPdf:" + pdfUrl);
        // The retry listener is removed while a download runs, and the text starts at 0%.
        tvPdfLoadMsg.setOnClickListener(null);
        final String loadPdfPrefix = getResources().getString(R.string.loading_material);
        tvPdfLoadMsg.setText(MessageFormat.format("{0}({1}%)", loadPdfPrefix, 0));
        // Saved under DIR_DOWNLOAD with the URL's file name, so another attempt with the same URL
        // writes to the same path.
        final String pdfPath = new File(DirectoryConfig.DIR_DOWNLOAD).getAbsolutePath() + File.separator + FileUtil.getFileNameByUrlWithExtension(pdfUrl);
        mPdfTask = FileDownloader.getImpl().create(pdfUrl)
                .setPath(pdfPath)
                .setListener(new FileDownloadSampleListener() {

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        // 总大小未知时不计算进度
                        if (totalBytes <= 0) return;
                        // Example: 512000 of 2048000 bytes gives 25.0, shown through
                        // NumberUtil.keepTwoDecimalPlaces; the log line is written only when the
                        // value changed.
                        double progress = soFarBytes * 100.0 / totalBytes;
                        if (progress != mLastProgress) {
                            LogUtil.i("TeachingActivity", "pdf onProgress:" + progress);
                            mLastProgress = progress;
                        }
                        tvPdfLoadMsg.setText(MessageFormat.format("{0}({1}%)", loadPdfPrefix, NumberUtil.keepTwoDecimalPlaces(progress)));
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        LogUtil.i("TeachingActivity", "className:TeachingActivity methodName:completed:pdf教材下载成功");
                        tvPdfLoadMsg.setText("");
                        // initPdf builds the pager, and WHAT_TURN_PAGE then moves it to pdfPage,
                        // so a page turn received during the download is still applied.
                        initPdf(pdfPath);

                        // pdf下载成功
                        handler.sendEmptyMessage(WHAT_TURN_PAGE);
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        LogUtil.e("TeachingActivity", "className:TeachingActivity methodName:pdf error" + LogUtil.getStackTraceString(e));
                        // Inside this listener pdfUrl is the parameter of this call, not the
                        // field. A failed main URL retries once with backupPdfUrl. When that also
                        // fails, the parameter equals backupPdfUrl, so the failure text and the
                        // retry tap are shown instead of another attempt.
                        if(TextUtils.isEmpty(backupPdfUrl) || backupPdfUrl.equals(pdfUrl)){
                            // 这里显示失败
                            tvPdfLoadMsg.setText(getResources().getString(R.string.mtl_load_fail_click2reload));
                            tvPdfLoadMsg.setOnClickListener(TeachingActivity.this);
                        }else {
                            downloadPdf(backupPdfUrl);
                        }
                    }
                });
        mPdfTask.start();
    }
    private void initPdf(String filePathName) {
        LogUtil.d("TeachingActivity", "initPdf" + "  pdfPath=" + filePathName);
        try {
            // PDFHelperManager.get may throw; the error text is shown, and pdfHelper keeps the
            // value it had before.
            pdfHelper = PDFHelperManager.get(filePathName);
        } catch (Exception e) {
            LogUtil.e("TeachingActivity", "init pdf error: PDFHelper create errors:" + LogUtil.getStackTraceString(e));
            tvPdfLoadMsg.setText(getResources().getString(R.string.mtl_load_fail));
        }
        LogUtil.d("TeachingActivity", "pdfHelper==null:" + (pdfHelper == null));
        if (pdfHelper != null) {
            LogUtil.d("TeachingActivity", "pdfHelper");
            // The adapter gets the file, the class id and the page count. An offscreen limit of 2
            // keeps two pages on each side of the current one built.
            pagerAdapter = new GalleryPagerAdapter(getSupportFragmentManager(), filePathName, classId, pdfHelper.getPageCount(), viewpager);
            viewpager.setOffscreenPageLimit(2);
            viewpager.setAdapter(pagerAdapter);
            tvPdfLoadMsg.setText("");
        }
        // 监听翻页
        viewpager.addOnPageChangeListener(new OnUserMovePageChangeListener() {
            @Override
            public void onPageChangeListener(int position, boolean isUserScroll) {
                if (isUserScroll) {
                    LogUtil.d("TeachingActivity", "Teaching Material Student is moving to " + position+"page");
                } else {
                    LogUtil.d("TeachingActivity", "Teaching Material Teacher is moving to " + position+"page");
                }
                LogUtil.getDataUtil().dataTurnPage(classId, position);
                // Every change, whether a student scroll or a teacher turn, is reported first.
                // While the old pdfPage is within the page count, the current fragment's page is
                // reset before pdfPage and PDFBitmapFactory take the new position.
                if (pdfPage >= 0 && pdfPage < pagerAdapter.getCount()) {
                    // 在这里可以做PDF的翻页
                    if (pagerAdapter.getCurrentFragment() != null) {
                        pagerAdapter.getCurrentFragment().resetPage();
                    }
                    pdfPage = position;
                    PDFBitmapFactory.getInstance(filePathName).setCurrentPage(position);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        // currentClassMode goes back to 0 here, so after returning from AwardsActivity the next
        // awards message is accepted again. setLandscapeScreen27 runs both before and after
        // super.onResume, and mIsChangeClassMode is cleared for onPause.
        volume();
        isTeachActivityForeground = true;

        if (isFirstResume) {
            if (pagerAdapter != null) {
                pagerAdapter.notifyDataSetChanged();
            }
        }
        currentClassMode = 0;
        isFirstResume = false;
        setLandscapeScreen27();
        mIsChangeClassMode = false;
        super.onResume();
        setLandscapeScreen27();
        mIsChangeClassMode = false;
        printMemoryStorageSize();
    }

    private void volume() {
        LogUtil.d("TeachingActivity", "volume" + "\tcurrentMusicVolume:" + AudioUtil.getCurrentVolume(AudioManager.STREAM_MUSIC) + "\tcurrentVoiceCallVolume:" + AudioUtil.getCurrentVolume(AudioManager.STREAM_VOICE_CALL) + "\tmaxMusicVolume:" + AudioUtil.getMaxVolume(AudioManager.STREAM_MUSIC) + "\tmaxVoiceCallVolume:" + AudioUtil.getMaxVolume(AudioManager.STREAM_VOICE_CALL));
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.iv_chat:
                // The chat button first closes an open pen menu, then toggles the message panel.
                if (penMenuView.isOpen()) {
                    penMenuView.menu();
                }
                LogUtil.i("TeachingActivity", "TeachingActivity onClick\tisClassContentDismissByOutSide:" + isClassContentDismissByOutSide);
                if (mCmvMessageContent.getVisibility() == View.VISIBLE) {
                    mCmvMessageContent.setVisibility(View.GONE);
                } else {
                    mCmvMessageContent.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.iv_erase:
                LogUtil.d("TAG_VELLEREL", "[上课界面]学生点击了橡皮");
                sendEraseMsg();
                break;
            case R.id.iv_draw:
                penMenuView.menu();
                break;
            case R.id.iv_draw_undo:
                LogUtil.i("TeachingActivity", "[上课界面]学生点击了撤销功能");
                undoDraw();
                break;
            case R.id.iv_mute_remote_others:
                LogUtil.i("TeachingActivity", "className:TeachingActivity methodName:onClick\tisMuteRemoteUser:" + isMuteRemoteUser);
                // The icon shows the state being entered. While not muted, a tap sets level 1 and
                // asks RTCBaseVideoManger to mute otherId's audio; the next tap sets level 0 and
                // unmutes it.
                if (ivMuteRemoteOthers != null) {
                    ivMuteRemoteOthers.setImageLevel(isMuteRemoteUser ? 0 : 1);
                }
                RTCBaseVideoManger.getInstance().muteRemoteOtherAudio(!isMuteRemoteUser, otherId);
                isMuteRemoteUser = !isMuteRemoteUser;
                break;
            case R.id.iv_teacher_zoom_in:
                teacherZoomIn(true);
                break;
            case R.id.iv_teacher_zoom_out:
                teacherZoomOut(true);
                break;
            case R.id.tv_help_desk:
                // With no mCmc, the button plays the parental-lock sound and opens that dialog;
                // otherwise it shows the go-out confirmation with from set to false.
                if (TextUtils.isEmpty(mCmc)) {
                    playParentalMusic();
                    onHelpDeskClick();
                } else {
                    detectExitAndGoOutConfirm(false);
                }
                break;
            case R.id.tv_load_pdf:
                LogUtil.d("TeachingActivity", "当前的网络状况:" + DeviceUtil.getNetworkDetailType());
                // A network type of 0 blocks the retry with a toast; any other type starts the
                // download again.
                if (DeviceUtil.getNetworkDetailType() == 0) {
                    ToastUtil.showShort("请检查您的网络");
                    return;
                }
                getPDF();
                break;
            case R.id.tv_send:
                LogUtil.d("TAG_VELLEREL", "[上课界面]学生点击了发送消息按钮");
                String msg = edtMsg.getText().toString().trim();
                // Empty or whitespace-only text is not sent, but the field is cleared and the
                // keyboard hidden either way.
                if (msg.length() > 0) {
                    MsgManager.getInstance().sendMsg(MsgFactory.getInstance().textMsg(msg));
                }
                edtMsg.setText("");
                switchToNoInput();
                break;
        }
    }

    private void detectExitAndGoOutConfirm(boolean from) {
        // Picks the exit dialog. Without mCmc, confirm just leaves. With mCmc and
        // TimeUtil.getIsTimeOk true, confirm leaves and opens homework. When the time is not ok, a
        // back press gets a just-leave dialog, and the button gets a notice whose confirm only
        // dismisses it.
        MyDialogConfirmClick confirm = new MyDialogConfirmClick();
        MyDialogCancelClick cancel = new MyDialogCancelClick();
        if (TextUtils.isEmpty(mCmc)) {
            LogUtil.i("TeachingActivity", "className:TeachingActivity methodName:detectExitAndGoOutConfirm 学生没有出门闯关的内容");
            confirm.setJustExitClassed(true);
            showExitAndGoOutDialog(getString(R.string.are_you_sure_to_exist_class), confirm, cancel);
        } else {
            boolean timeOk = TimeUtil.getIsTimeOk(classInfo.begin_time);
            if (timeOk) {
                confirm.setJustExitClassed(false);
                showExitAndGoOutDialog(getString(R.string.class_exit_and_go_out_confirm), confirm, cancel);
            } else {
                if (from) {
                    confirm.setJustExitClassed(true);
                    showExitAndGoOutDialog(getString(R.string.are_you_sure_to_exist_class), confirm, cancel);
                } else {
                    showExitAndGoOutDialog(getString(R.string.class_go_out_confirm_notice), (dialog, which) -> dialog.dismiss(), null);
                }
            }
        }
    }

    private void playParentalMusic() {
        if (mediaParantalLock == null) {
            LogUtil.e("TeachingActivity", "TeachingActivity Method playParentalMusic" + "  is null");
            return;
        }
        mediaParantalLock.start();
    }


    private void onHelpDeskClick() {
        // Skips the dialog when ActivityValidateUtil.isValideta reports the activity unusable;
        // touching outside does not close it.
        if (!ActivityValidateUtil.isValideta(this)) {
            return;
        }
        Dialog dialog = new ParentalLockDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 老师画面放大
     *
     * @param isLocal 是否为本地放大
     */
    private void teacherZoomIn(boolean isLocal) {
        // isLocal is true for the zoom button and false when teacherZoomOutCenter restores the
        // enlarged state. A local zoom stops unless the teacher renderer or the time layout is
        // still in rlTeacher. While the teacher video is muted, the renderer stays detached and
        // only the layout changes.
        LogUtil.i("TeachingActivity", "teacherZoomIn\tisLocal:" + isLocal);
//        将老师放大按钮隐藏
        mIvTeacherZoomIn.setVisibility(View.GONE);
        mRlTeacherZoom.setVisibility(View.VISIBLE);
        if (surfaceViewTeacher == null) {
            LogUtil.i("TeachingActivity", "teacherZoomIn\tsurfaceViewTeacher is null");
        } else {
            if (isLocal) {
                if (surfaceViewTeacher.getView().getParent() != rlTeacher && mTimeLayout.getParent() != rlTeacher) {
                    LogUtil.w("TeachingActivity", "teacherZoomIn\tparent is not mRlTeacherZoom");
                    return;
                }
            }

            LogUtil.i("TeachingActivity", "className:TeachingActivity methodName:teacherZoomIn\tisMuteTeacherVideo:" + isMuteTeacherVideo);
            if (!isMuteTeacherVideo) {
                rlTeacher.removeView(surfaceViewTeacher.getView());
                mRlTeacherZoom.addView(surfaceViewTeacher.getView(), 0);
            }
        }
        //将时间控件移到放大区域
        mRlTeacherZoom.setVisibility(View.VISIBLE);
        // The time layout moves with the teacher view and is placed below the zoom-out button; its
        // layout params are edited in place.
        if (mTimeLayout.getParent() == rlTeacher) {
            rlTeacher.removeView(mTimeLayout);
            mRlTeacherZoom.addView(mTimeLayout);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mTimeLayout.getLayoutParams();
            layoutParams.addRule(RelativeLayout.BELOW, R.id.iv_teacher_zoom_out);
        }

        mIvTeacherZoomIn.setVisibility(View.GONE);
        rlTeacher.setVisibility(View.GONE);
        isZoomIn = true;
//        显示老师提示
        mTvTeacherHintZoom.setText(tvTeacherHint.getText());
        // The hint text is carried over from the small tile, and both hints follow isShowContent.
        if (isShowContent) {
            tvTeacherHint.setVisibility(View.VISIBLE);
            mTvTeacherHintZoom.setVisibility(View.VISIBLE);
        } else {
            tvTeacherHint.setVisibility(View.GONE);
            mTvTeacherHintZoom.setVisibility(View.GONE);
        }
        LogUtil.i("TeachingActivity", "teacherZoomIn\tisOneToOne:" + isOneToOne);
//        多人教室时隐藏教室中学生滑动窗，准备添加到多人放大区域
        if (!isOneToOne) {
            mLlOriginalZoomIn.setVisibility(View.VISIBLE);
            mLlOriginal.setVisibility(View.GONE);
            // In a group class both student tiles move into the zoomed row; a one-to-one layout
            // keeps its tiles where they are.
            if (rlMe.getParent() != null && rlMe.getParent() == mLlOriginal) {
                mLlOriginal.removeView(rlMe);
                mLlOriginalZoomIn.addView(rlMe);
            }
            if (rlOther != null && rlOther.getParent() == mLlOriginal) {
                mLlOriginal.removeView(rlOther);
                mLlOriginalZoomIn.addView(rlOther);
            }
        }
        // Roll-call icons differ between the normal and zoomed layouts, so they are redrawn from
        // the flags before the chat list moves.
        resetRollBackStatus();
        setMessagePosition();
    }

    /**
     * 设置聊天窗口的位置
     */
    private void setMessagePosition() {
        // When zoomed, the chat list moves from mFlMessage to mFlMessageZoomOut, and back
        // otherwise. It moves only when it is in the other container, so a repeated call leaves it
        // alone and logs a warning.
        if (isZoomIn) {
            if (rvChat != null && rvChat.getParent() == mFlMessage) {
                mFlMessage.removeView(rvChat);
                mFlMessageZoomOut.addView(rvChat);
            } else {
                LogUtil.w("TeachingActivity", "TeachingActivity Method setMessagePosition rvChat!=null&&rvChat.getParent()!=mFlMessage");
            }
        } else {
            if (rvChat != null && rvChat.getParent() == mFlMessageZoomOut) {
                mFlMessageZoomOut.removeView(rvChat);
                mFlMessage.addView(rvChat);
            } else {
                LogUtil.w("TeachingActivity", "TeachingActivity Method setMessagePosition rvChat!=null&&rvChat.getParent()==mFlMessageZoomOut");
            }
        }
    }

    /**
     * 老师画面缩小
     *
     * @param isLocal 是否为本地缩小
     */
    private void teacherZoomOut(boolean isLocal) {
        // Mirror of teacherZoomIn. A local zoom-out stops unless the renderer or the time layout
        // is in mRlTeacherZoom, and a muted teacher's renderer stays detached.
        LogUtil.i("TeachingActivity", "teacherZoomOut\tisLocal:" + isLocal);
        if (surfaceViewTeacher == null) {
            LogUtil.i("TeachingActivity", "teacherZoomOut\tsurfaceViewTeacher is null");
        } else {
            if (isLocal) {
                if (surfaceViewTeacher.getView().getParent() != mRlTeacherZoom && mTimeLayout.getParent() != mRlTeacherZoom) {
                    LogUtil.w("TeachingActivity", "teacherZoomOut\tparent is not mRlTeacherZoom");
                    return;
                }
            }
            LogUtil.i("TeachingActivity", "className:TeachingActivity methodName:teacherZoomOut\tisMuteTeacherVideo:" + isMuteTeacherVideo);
            if (!isMuteTeacherVideo) {
                mRlTeacherZoom.removeView(surfaceViewTeacher.getView());
                rlTeacher.addView(surfaceViewTeacher.getView(), 0);
            }
        }
        mIvTeacherZoomIn.setVisibility(View.VISIBLE);
        if (mTimeLayout.getParent() == mRlTeacherZoom) {
            mRlTeacherZoom.removeView(mTimeLayout);
            rlTeacher.addView(mTimeLayout);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mTimeLayout.getLayoutParams();
            // Back in rlTeacher, the time layout is placed below the zoom-in button.
            layoutParams.addRule(RelativeLayout.BELOW, R.id.iv_teacher_zoom_in);
        }
        rlTeacher.setVisibility(View.VISIBLE);
        mRlTeacherZoom.setVisibility(View.GONE);
        isZoomIn = false;
//        显示老师提示信息
        tvTeacherHint.setText(mTvTeacherHintZoom.getText());
        // The hint text comes back from the zoomed label, and visibility again follows
        // isShowContent.
        if (isShowContent) {
            tvTeacherHint.setVisibility(View.VISIBLE);
            mTvTeacherHintZoom.setVisibility(View.VISIBLE);
        } else {
            tvTeacherHint.setVisibility(View.GONE);
            mTvTeacherHintZoom.setVisibility(View.GONE);
        }

//        如果是多人教室则需要将教室滑动窗添加回原先位置
        if (!isOneToOne) {
            mLlOriginal.setVisibility(View.VISIBLE);
            mLlOriginalZoomIn.setVisibility(View.GONE);
            if (rlMe != null && rlMe.getParent() == mLlOriginalZoomIn) {
                mLlOriginalZoomIn.removeView(rlMe);
                mLlOriginal.addView(rlMe);
            }
            if (rlOther != null && rlOther.getParent() == mLlOriginalZoomIn) {
                mLlOriginalZoomIn.removeView(rlOther);
                mLlOriginal.addView(rlOther);
            }
        }

        resetRollBackStatus();

        setMessagePosition();
    }

    //    重新设置举手表情状态
    private void resetRollBackStatus() {
        //        恢复自己的举手表情的状态
        if (isMeRollCall) {
            // This student's state is applied before the other student's, and each other-method
            // hides or shows the icons it needs. With both flags set, the other student's icon is
            // therefore the one left animating.
            meRollCall();
        } else {
            meCancelRollCall();
        }

        //        恢复对方的举手表情的状态
        if (isOtherRollCall) {
            otherRollCall();
        } else {
            otherCancelRollCall();
        }
    }

    /**
     * 老师画面放大至居中
     * 如果当前已经放大展示，则展示在居中窗口，且要恢复在原放大区的状态
     * 如果当前也在老师课堂界面，也在窗口中展示
     */
    private void teacherZoomInCenter() {
        // With no teacher renderer, only the centre hint is shown, and only when centred with
        // isShowContent set. When enlarged, the renderer must be in mRlTeacherZoom or nothing
        // moves; the zoom area is then hidden and rlTeacher shown. isZoomIn is kept so
        // teacherZoomOutCenter can return to the enlarged state.
        LogUtil.i("TeachingActivity", "Method teacherZoomInCenter");
        mRlTeachrZoomInCenter.setVisibility(View.VISIBLE);
        if (surfaceViewTeacher == null) {
            if (isTeacherCenter && isShowContent) {
                tvTeacherHint.setVisibility(View.VISIBLE);
                tvTeacherHint.setText(R.string.string_camera_in_center);
                tvTeacherHint.bringToFront();
            }
            return;
        }
        if (isZoomIn) {
            if (surfaceViewTeacher.getView().getParent() != mRlTeacherZoom) {
                LogUtil.w("TeachingActivity", "teacherZoomInCenter\tparent is not mRlTeacherZoom");
                return;
            }
            mRlTeacherZoom.removeView(surfaceViewTeacher.getView());
            mRlTeacherZoom.setVisibility(View.GONE);
            rlTeacher.setVisibility(View.VISIBLE);
        } else {
            rlTeacher.removeView(surfaceViewTeacher.getView());
        }
        rlTeacher.removeView(surfaceViewTeacher.getView());
        // The renderer is appended to the centre container, and in a group class the student tiles
        // go back to their normal row.
        mRlTeachrZoomInCenter.addView(surfaceViewTeacher.getView());
//        显示老师目前状态
        if (isShowContent) {
            tvTeacherHint.setVisibility(View.VISIBLE);
            mTvTeacherHintZoom.setVisibility(View.VISIBLE);
            if (isTeacherCenter) {
                tvTeacherHint.setText(R.string.string_camera_in_center);
                mTvTeacherHintZoom.setText(R.string.string_camera_in_center);
            }
        } else {
            tvTeacherHint.setVisibility(View.GONE);
            mTvTeacherHintZoom.setVisibility(View.GONE);
        }
        if (!isOneToOne) {
            mLlOriginal.setVisibility(View.VISIBLE);
            mLlOriginalZoomIn.setVisibility(View.GONE);
            if (rlMe.getParent() != null && rlMe.getParent() == mLlOriginalZoomIn) {
                mLlOriginalZoomIn.removeView(rlMe);
                mLlOriginal.addView(rlMe);
            }
            if (rlOther.getParent() != null && rlOther.getParent() == mLlOriginalZoomIn) {
                mLlOriginalZoomIn.removeView(rlOther);
                mLlOriginal.addView(rlOther);
            }
        }
//        恢复举手表情的状态
        resetRollBackStatus();
    }

    /**
     * 刷新居中窗口状态还原为以前状态，即放大或者缩小状态
     */
    private void teacherZoomOutCenter() {
        // With a renderer present, nothing happens unless it is in the centre container. The state
        // isZoomIn remembers is then rebuilt through teacherZoomIn or teacherZoomOut with isLocal
        // false. That skips their placement check and re-adds the renderer unless the teacher
        // video is muted.
        LogUtil.i("TeachingActivity", "Method teacherZoomOutCenter");
        mRlTeachrZoomInCenter.setVisibility(View.GONE);
        if (surfaceViewTeacher == null) {
            if (isZoomIn) { //当前是放大状态
                mIvTeacherZoomIn.setVisibility(View.GONE);
                //        显示放大区域
                rlTeacher.setVisibility(View.GONE);
                mRlTeacherZoom.setVisibility(View.VISIBLE);
            } else { //当前是缩小状态
                mIvTeacherZoomIn.setVisibility(View.VISIBLE);
                //        将老师区域的画面控件显示
                rlTeacher.setVisibility(View.VISIBLE);
                mRlTeacherZoom.setVisibility(View.GONE);
            }
        } else {
            if (surfaceViewTeacher.getView().getParent() != mRlTeachrZoomInCenter) {
                LogUtil.w("TeachingActivity", "teacherZoomOutCenter\tparent is not mRlTeachrZoomInCenter");
                return;
            }
            mRlTeachrZoomInCenter.removeView(surfaceViewTeacher.getView());
        }
        if (isZoomIn) { //放大状态
            teacherZoomIn(false);
        } else { //缩小状态
            teacherZoomOut(false);
        }

    }

    /**
     * 切换为无输入状态
     */
    private void switchToNoInput() {
        // Hides the input bar, and hides the keyboard when some view has focus.
        relMsg.setVisibility(View.GONE);
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) edtMsg.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0); //隐藏键盘
        }
    }

    /**
     * 切换为文本输入状态
     */
    private void switchToTextInput() {
        LogUtil.i("TeachingActivity", "Method switchToTextInput");
        relMsg.setVisibility(View.VISIBLE);
        relMsg.bringToFront();
        edtMsg.setFocusable(true);
        edtMsg.requestFocus();
        InputMethodManager imm = (InputMethodManager) edtMsg.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(edtMsg, InputMethodManager.SHOW_FORCED);
    }

    private void sendEraseMsg() {
        LogUtil.i("TeachingActivity", "Method sendEraseMsg");
        // The erase is first recorded in the cached messages of the current page on the local
        // whiteboard. The erase message for that same page is then sent; both use
        // getCurrentMaterialPage.
        MsgHead msgHead = new MsgWhiteboardErasure();
        msgHead.sender = UserProfileManger.getInstance().getId();
        //将擦除消息加入当前页的缓存消息
        WhiteboardManager.getInstance().getCurrentWhiteboard().getPageAction(getCurrentMaterialPage())
                .addCashMsg(msgHead);

        MsgManager.getInstance().sendMsg(MsgFactory.getInstance().erasePageMsg(getCurrentMaterialPage()));
    }

    private void undoDraw() {
        // Same pattern as sendEraseMsg: record the undo locally on the current page, then send it
        // for that page.
        MsgHead msgHead = new MsgWhiteboardDrawUndo();
        msgHead.sender = UserProfileManger.getInstance().getId();
        //将撤销消息加入当前页的缓存消息
        WhiteboardManager.getInstance().getCurrentWhiteboard().getPageAction(getCurrentMaterialPage())
                .addCashMsg(msgHead);
        MsgManager.getInstance().sendMsg(MsgFactory.getInstance().undoDraw(getCurrentMaterialPage()));
    }

    public int getCurrentMaterialPage() {
        // For H5 the page is that of the first DrawLineView in the overlay container, or 0 if
        // there is none; for PDF it is pdfPage.
        int nPage = 0;
        if ("1".equals(currentMaterialType)) {
            //查找H5 对象
            for (int index = 0; index < flH5OverlayContainer.getChildCount(); index++) {
                if (flH5OverlayContainer.getChildAt(index) instanceof DrawLineView) {
                    DrawLineView drawLineView = (DrawLineView) flH5OverlayContainer.getChildAt(index);

                    nPage = drawLineView.getPageNum();
                    break;
                }
            }
        } else {
            nPage = pdfPage;
        }
        return nPage;
    }

    @Override
    public void onColorSelected(String hexString) {
        // A null colour turns drawing off. The pen menu closes, pager pages take touches only in
        // draw mode, and the mode and colour are broadcast on EventBus. With a colour, the draw
        // button shows the base pen icon tinted with it at 70% of the palette's colour diameter;
        // for example 40 px gives 28 px. The wrapped drawable is created once and reused.
        penMenuView.menu();

        EventDrawLineMode eventDrawLineMode = new EventDrawLineMode();
        eventDrawLineMode.isDrawLineMode = (hexString != null);
        eventDrawLineMode.colorString = hexString;
        viewpager.setChildCanTouch(eventDrawLineMode.isDrawLineMode);
        EventBus.getDefault().post(eventDrawLineMode);

        if (eventDrawLineMode.colorString == null) {
            ivDraw.setBackground(null);
            ivDraw.setImageResource(R.drawable.icon_pen_color_default);
            ivDraw.setColorFilter(null);
        } else {
            ivDraw.setBackgroundResource(R.drawable.shape_teaching_operate_bg);
            if (mDrawBaseDrawable == null) {
                mDrawBaseDrawable = ContextCompat.getDrawable(this, R.drawable.icon_pen_base_color);
                mIvDrawWrappedDrawable = new WrappedDrawable(mDrawBaseDrawable);
            }
            mIvDrawWrappedDrawable.setBounds(0, 0, (int) (penMenuView.getColorDiameter() * 0.7f), (int) (penMenuView.getColorDiameter() * 0.7f));
            ivDraw.setImageDrawable(mIvDrawWrappedDrawable);
            ivDraw.setColorFilter(Color.parseColor(eventDrawLineMode.colorString));
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {//dispatchKeyEvent事件分发能够截获所有事件。
        volume();
        int keyCode = event.getKeyCode();
        // The volume keys adjust STREAM_VOICE_CALL, with the system volume UI and a sound, on key
        // down. Both down and up are consumed, so the default volume handling never runs for them;
        // detectVolume checks the level after each event.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).adjustStreamVolume(
                            AudioManager.STREAM_VOICE_CALL,
                            AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                }
                detectVolume();
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).adjustStreamVolume(
                            AudioManager.STREAM_VOICE_CALL,
                            AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                }
                detectVolume();
                return true;
            default:
                return super.dispatchKeyEvent(event);

        }
    }

    /**
     * 检测当前音量
     */
    public void detectVolume() {
        // Warns when the call volume is at or below 20% of its maximum. For example 2 of 10 warns,
        // while 3 of 10 cancels any toast shown. A maximum of 0 returns before dividing.
        int nCurrentVolume = AudioUtil.getCurrentVolume(AudioManager.STREAM_VOICE_CALL);
        int nMaxVolume = AudioUtil.getMaxVolume(AudioManager.STREAM_VOICE_CALL);
        LogUtil.d("TAG_VELLEREL", "当前音量是：" + nCurrentVolume + " 最大音量是:" + nMaxVolume);
        if (nMaxVolume == 0) {
            return;
        }
        if (nCurrentVolume * 1.0f / nMaxVolume <= 0.2) {
            ToastUtil.showShort("您当前的音量过小，可能影响到您上课哦");
        } else {
            ToastUtil.cancelToast();
        }
    }

    @Override
    public void onBackPressed() {
        LogUtil.d("TAG_VELLEREL", "[上课界面]学生点了返回键");
        LogUtil.d("TeachingActivity", "onBackPressed");
        // super.onBackPressed is never called, so the back key only opens the exit dialog and
        // never finishes the activity by itself; with no classId it does nothing.
        if (classId == null) {
            return;
        }
//        弹出退出提示框
        detectExitAndGoOutConfirm(true);
    }

    public void showExitAndGoOutDialog(String text, DialogInterface.OnClickListener confirmClick, DialogInterface.OnClickListener confirmCancel) {
        showDialog(getString(R.string.dialog_title_warn), text,
                confirmClick, getString(R.string.dialog_confirm),
                confirmCancel, getString(R.string.dialog_cancel),
                false);
    }

    private void realExist() {
        // exit() releases the class resources before finish(), and the leave event is logged last.
        exit();
        finish();
        LogUtil.getDataUtil().dataUserExitRoom(classId);
    }

    private void showEvaluateDialog() {
        LogUtil.d("TEACHING_DIALOG", "showEvaluateDialog");
        // Both closing and submitting the evaluation dismiss the dialog and then leave the class.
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
        // The class-exit report is sent without waiting for its result; release() runs straight
        // after.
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
        release();
    }

    private void deInitRtc() {

        // Used for an SDK switch. It detaches the three renderers, resets messaging, cancels the
        // timers and leaves the channel. It keeps the EventBus registration, the players and the
        // views, which initRtcSdk reuses when it rebuilds.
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
        // In order: the RN side is told to refresh, the shared page and pen state are reset, the
        // exit message is sent before MsgManager.reset, and the channel is left before EventBus
        // unregisters. The renderer fields are only set to null here; their views stay where they
        // are.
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
        penStats();

        if (null != viewpager) {
            viewpager.clearOnPageChangeListeners();
        }

        MsgManager.getInstance().sendMsg(MsgFactory.getInstance().exitClassMsg());
        RTCBaseVideoManger.getInstance().leaveChannel(classId);
        EventBus.getDefault().unregister(this);
        MsgManager.getInstance().reset();

        // Players are released and set to null, so the null checks where they are used skip them
        // afterwards.
        if (mediaPlayerVoteLocal != null) {
            mediaPlayerVoteLocal.release();
            mediaPlayerVoteLocal = null;
        }

        if (mediaPlayerTeacherDelay != null) {
            mediaPlayerTeacherDelay.release();
            mediaPlayerTeacherDelay = null;
        }

        if (mediaParantalLock != null) {
            mediaParantalLock.release();
            mediaParantalLock = null;
        }
        closeMuteLocalAudio();
        unRegisterFromDealMsg();
        cancelCountDownTimer();
        // The interval handler belongs to AgoraVideoManager, so it is stopped for every type
        // except ZEGO.
        if (RTCBaseVideoManger.type != RTCVideoMangerType.ZEGO) {
            cancelIntervalHandler();
        }
        cancelHeartBeatHandler();
        // Resumes the countdown paused in onCreate.
        CountDownTimerManger.getInstance().resume();

        if (h5DrawLineView != null) {
            h5DrawLineView.recycle();
        }
        if (mWebViewExecutor != null) {
            mWebViewExecutor.release();
        }

        // Pauses a PDF download that is still running when the class is left.
        if (mPdfTask != null) {
            FileDownloader.getImpl().pause(mPdfTask.getId());
        }
    }

    private void sendMsgToRN() {
        // Tells the RN side to refresh its class data.
        RNRefreshClassEvent refreshClassEvent = new RNRefreshClassEvent();
        CourseModule.rnRefreshClassEvent(refreshClassEvent);
    }


    private void cancelHeartBeatHandler() {
        LogUtil.i("TeachingActivity", "cancelHeartBeatHandler");
        // removeCallbacksAndMessages(null) drops every pending runnable and message on the
        // heartbeat handler. The one-second handler is cleared the same way for every type except
        // ZEGO.
        Handler heartBeatHandler = RTCBaseVideoManger.getInstance().getMqttHBIntervalHandler();
        if (heartBeatHandler != null) {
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
        // Cancels this screen's countdown and then the RTC manager's own timer, each only when it
        // exists.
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
        // DealMsgManager.mHandler is static, so its pending messages are cleared explicitly when
        // the class is left.
        if (DealMsgManager.mHandler != null) {
            DealMsgManager.mHandler.removeCallbacksAndMessages(null);
        }
    }

    private void removeKeyboardConfig() {
        if (mGlobalLayoutListener != null) {
            Window window = this.getWindow();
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
        // Request 3 is the awards screen. Result 1 leaves the class. Result 2 returns to it,
        // stores award info and recreates the renderers that onEvent(EventClassMode) detached,
        // both for the uids in mIdSet and for this student. Result 3 re-enters through the home
        // screen, and result 4 is a forced exit.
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
                // mIdSet is a raw Set, hence the cast; uids matching neither teacherId nor otherId
                // are skipped.
                for (Integer elem : (Iterable<Integer>) mIdSet) {
                    if (String.valueOf(elem).equals(teacherId)) {
                        openTeachSurfaceView(elem);
                    } else if (String.valueOf(elem).equals(otherId)) {
                        openOtherView(elem);
                    }
                }
            }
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
        // Leaves the class and returns result 4 with the force-exit flags to the caller. For an RN
        // launch it also stores the same flags as JSON in UserProfileManger before finishing.
        LogUtil.i("TeachingActivity", "className:TeachingActivity methodName:forceExitClass" +
                "\tisNoAudio:" + isNoAudio);
        exit();
        Intent intent = new Intent();
        intent.putExtra("force_exit", true);
        intent.putExtra("force_exit_without_audio", isNoAudio);
        setResult(4, intent);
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
        // The parcelable must be an AwardsMapEntity; each class student whose sid is a key in its
        // map gets that entry as lastAwardsInfo.
        Parcelable extra = data.getParcelableExtra("AWARDS_RESULT_CODE");
        if (null != extra && extra instanceof AwardsMapEntity) {
            AwardsMapEntity awardsMapEntity = (AwardsMapEntity) extra;
            SimpleArrayMap map = awardsMapEntity.getMap();
            for (CommonStudentsEntity student : classInfo.students) {
                if (map.containsKey(student.sid)) {
                    student.lastAwardsInfo = (CommonLastAwardsInfoEntity) map.get(student.sid);
                }
            }
        }

    }

    //打开自己的视频
    private void openMySurfaceView() {
        LogUtil.d("TAG_VELLEREL", "[上课界面]打开自己的视频");
        // Runs only when a local renderer already exists. The id is parsed again from
        // UserProfileManger, and when it is not numeric the new renderer is still added but has no
        // preview.
        if (surfaceViewMe != null) {
            rlMe.removeView(surfaceViewMe.getView());
            surfaceViewMe = null;

            surfaceViewMe = RTCBaseVideoManger.getInstance().createRendererView(this);
            RTCBaseVideoManger instance = RTCBaseVideoManger.getInstance();
            String id = UserProfileManger.getInstance().getId();
            try {
                int uid = Integer.parseInt(id);
                instance.previewLocal(surfaceViewMe, uid);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.w("TeachingActivity", "user id 是不为数字型的字符串");
            }
            rlMe.addView(surfaceViewMe.getView(), 0);
        }
    }


    //打开另一个学生的视频
    private void openOtherView(Integer integer) {

        LogUtil.d("TAG_VELLEREL", "[上课界面]打开另一个小朋友的视频");
        // Replaces the other student's renderer with one for the given uid and hides the hint.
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
        // Removes the old teacher renderer from the container isZoomIn selects and adds the new
        // one to that same container.
        if (surfaceViewTeacher != null) {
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
        // Clears the flag set in onStart; EventBus unregistration and the other cleanup happen in
        // release() on the exit paths.
        UserProfileManger.getInstance().setIsTeachingActivityRunning(false);
        super.onDestroy();
    }

    @Override
    public void joinChannelFail(String channelId) {
        LogUtil.d("TAG_VELLEREL", "[上课界面]进入频道失败");
        LogUtil.getDataUtil().dataAgoraRtcJoinFailure(channelId, -1001);
        // The dialog is built inside runOnUiThread, so the thread the callback runs on does not
        // matter. The dialog only informs, and the class screen stays open.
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
        if (mediaPlayerTeacherDelay != null) {
            mediaPlayerTeacherDelay.start();
        }
    }

    /*H5课件展示进度条*/
    public void showH5Notice(CharSequence chars) {
        LogUtil.i("TeachingActivity", "className:TeachingActivity methodName:showH5Notice");
        // Shows the H5 progress row with the given text, which loadH5 passes as the page title.
        rlProgress.setVisibility(View.VISIBLE);
        tvPercent.setText(chars);
    }

    public void dismissH5Notice() {
        LogUtil.i("TeachingActivity", "className:TeachingActivity methodName:dismissH5Notice");
        rlProgress.setVisibility(View.GONE);
        tvPercent.setText("");
    }

    public void onEvent(EventNetChanged event) {
        LogUtil.d("TAG_VELLEREL", "[上课界面]收到网络改变的消息");
        // Shows the no-network banner while disconnected and hides it on reconnect.
        if (event.isNetworkConnected) {
            LogUtil.d("TAG_VELLEREL", "[上课界面]收到网络恢复正常的消息");
            tvNoNet.setVisibility(View.GONE);
        } else {
            LogUtil.d("TAG_VELLEREL", "[上课界面]收到网络异常的消息");
            tvNoNet.setVisibility(View.VISIBLE);
        }
    }


    private void setNoNetworkQuality() {
        // Sets level 3 on those remote network icons that are visible and resets the cached
        // levels, so the next quality report redraws every icon.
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

    public void onEvent(EventMessageRev event) {
        LogUtil.d("TAG_VELLEREL", "[上课界面]收到旧发送的文本消息");
    }

    public void onEvent(EventNewClassMessage eventNewClassMessage) {
        LogUtil.e("TeachingActivity", "TeachingActivity Method onEvent EventNewClassMessage");
        if (eventNewClassMessage == null) {
            LogUtil.e("TeachingActivity", "TeachingActivity Method onEvent eventNewClassMessage is null");
            return;
        }

        // A new chat message goes straight into the shared adapter, so the chat list and the panel
        // both show it.
        MsgNewChatMessage mNewChatMessage = eventNewClassMessage.mNewChatMessage;
        adapter.addContent(mNewChatMessage);
    }

    public void onEvent(EventEnterClass eventEnterClass) {
        if (eventEnterClass == null) {
            LogUtil.e("TAG_VELLEREL", "[上课界面]进入课堂的Event为空");
        }
        // When the teacher enters, this student answers with its own enter-class message, and a
        // teacher without animation support forces PDF material.
        if (eventEnterClass.msgEnterClass.sender.equals(otherId)) {
            LogUtil.i("TAG_VELLEREL", "[上课界面]收到另一个学生进入的消息");
        }
        if (eventEnterClass.msgEnterClass.sender.equals(teacherId)) {
            LogUtil.i("TAG_VELLEREL", "[上课界面]收到老师进入的消息");
            MsgManager.getInstance().sendMsg(MsgFactory.getInstance().enterClassMsg());
            if (eventEnterClass.msgEnterClass.data.supportAnimation == 0) {
                setPdfMaterialUI();
            }
        }
    }

    public void setPdfMaterialUI() {
        LogUtil.i("TeachingActivity", "className:TeachingActivity methodName:setPdfMaterialUI");
        // currentMaterialType becomes "0" before the layout is redone, so setMaterialUI takes its
        // PDF branch.
        currentMaterialType = "0";
        setMaterialUI();
    }


    public void onEvent(final EventJoinChannel event) {
        LogUtil.i("TAG_VELLEREL", "[上课界面]收到进入频道的消息");
        // The enter-class message is sent for every join, before the sender is checked; only the
        // teacher's join can switch to PDF when supportAnimation is 0.
        MsgManager.getInstance().sendMsg(MsgFactory.getInstance().enterClassMsg());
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
        // An empty list returns, since the last position would be -1. The scroll is posted so it
        // runs after the list has laid out its new rows.
        if (chatMessageList.size() == 0) {
            LogUtil.w("TeachingActivity", "TeachingActivity Method refreshChatUI");
            return;
        }
        rvChat.post(new Runnable() {
            @Override
            public void run() {
                rvChat.smoothScrollToPosition(chatMessageList.size() - 1);
            }
        });

    }

    private void rtcExitClass(int uid) {
        LogUtil.i("TeachingActivity", "className:TeachingActivity methodName:rtcExitClass\tuid:" + uid);
        try {
            // The int uid is boxed to Integer for Set.remove, matching the Integer entries added
            // when the stream joined.
            mIdSet.remove(uid);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("TeachingActivity", "className:TeachingActivity methodName:rtcExitClass\t" + LogUtil.getStackTraceString(e));
        }

        String uidStr = String.valueOf(uid);
        if (uidStr.equals(teacherId)) {
            LogUtil.d("TAG_VELLEREL", "[上课界面]收到老师退出的消息");
            // When the teacher leaves, both hints say so and the renderer is detached. The pen
            // mode is rebuilt from the selected colour and the draw button is re-enabled. Roll
            // calls are cleared, the microphone is unmuted, and a centred view goes back to its
            // normal or zoomed place.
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
            LogUtil.i("TeachingActivity", "className:TeachingActivity methodName:rtcExitClass\tisVideoMute:" + isVideoMute);
            // A student whose video the teacher had stopped starts pushing again.
            if (isVideoMute) {
                RTCBaseVideoManger.getInstance().resumePushLocalStream(surfaceViewMe, getUid());
            }
            LogUtil.i("TeachingActivity", "className:TeachingActivity methodName:rtcExitClass\tisOneToOne:" + isOneToOne);
            // In a group class the other student's renderer is rebuilt for otherId, which is
            // parsed as an int.
            if (!isOneToOne) {
                if (surfaceViewOther != null) {
                    if (surfaceViewOther.getView().getParent() == rlOther) {
                        rlOther.removeView(surfaceViewOther.getView());
                    }
                }

                surfaceViewOther = RTCBaseVideoManger.getInstance().createRendererView(this);
                RTCBaseVideoManger.getInstance().previewRemote(surfaceViewOther, Integer.parseInt(otherId));
                rlOther.addView(surfaceViewOther.getView(), 0);
            }
            hideTeacherNetworkQuality();

        } else if (uidStr.equals(otherId)) {
            LogUtil.d("TAG_VELLEREL", "[上课界面]收到另一个学生退出的消息");
            // When the other student leaves, their tile shows the has-left hint and their renderer
            // is removed. The microphone is unmuted, and their network and audio icons are hidden.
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
        // Resetting the cached level to -1 makes the next report show the icon again.
        lastNetworkLevelOther = -1;
        lastZegoNetworkLevelOther = -1;
        if (ivNetworkOther == null) {
            return;
        }
        ivNetworkOther.setVisibility(View.GONE);
    }

    private void hideTeacherNetworkQuality() {
        // The teacher's level is reset and both the normal and the zoomed teacher icons are
        // hidden.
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


    public void onEvent(EventNetworkQuality event) {
        if (event == null) {
            return;
        }
        // The values are copied into final locals for the posted runnable, so setNetworkUI runs on
        // the main thread.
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
        // A uid of 0 or the logged-in id means this device. Level 4 is treated as unknown and
        // changes nothing. Any known local level updates the text notice, but each icon is redrawn
        // only when its level differs from the cached one. The teacher's level drives both the
        // normal and zoomed icons; without an other-student icon, nothing is shown for that
        // student.
        if (uid == 0 || uidStr.equals(UserProfileManger.getInstance().getId())) {
            isMe = true;
        } else {
            isMe = false;
        }
        int networkLevel = getNetworkQuality(sdkType, isMe, quality, txQuality, rxQuality);
        if (networkLevel == 4) {
            LogUtil.i("TeachingActivity", "className:TeachingActivity methodName:setNetworkUI network unknow");
            return;
        }

        //sdk展示
        if (isMe) {
            mNetWorkViewNotice.setContent(networkLevel);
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
        // AGORA and LIVE rate this device by upload quality and others by download quality. TRTC
        // gives a single quality value. Any other type maps its quality through the AGORA table.
        if (sdkType == RTCVideoMangerType.AGORA || sdkType == RTCVideoMangerType.LIVE) {
            networkQuality = getAgoraNetworkLevel(isMe ? txQuality : rxQuality);
        } else if (sdkType == RTCVideoMangerType.TRTC) {
            networkQuality = getTencentNetworkLevel(quality);//腾讯云只有 quality
        } else {
            networkQuality = getAgoraNetworkLevel(quality);
        }
        return networkQuality;
    }

    public void onEvent(EventExitClass eventExitClass) {
        LogUtil.d("TAG_VELLEREL", "[上课界面]收到退出房间的消息");
        if (eventExitClass == null) {
            return;
        }
        // Same teacher and other-student leave handling as rtcExitClass, driven by a class message
        // rather than an RTC callback. It does not resume video, rebuild the other renderer or
        // hide network icons. A non-numeric sender id cannot be removed from mIdSet, and the
        // exception is caught.
        String id = eventExitClass.msgExitClass.sender;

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
        // Stops and hides every roll-call icon that exists and clears both flags, so
        // resetRollBackStatus does not bring them back.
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
        // In the background only the whiteboard is cleared and the class is not left; in the
        // foreground exit() runs before the dialog appears.
        if (!isTeachActivityForeground) {
            WhiteboardManager.getInstance().clear();
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                exit();
                // The dialog cannot be cancelled. Only the confirm button clears the whiteboard
                // and finishes the screen.
                new AlertDialog.Builder(TeachingActivity.this)
                        .setTitle(getString(R.string.eorror))
                        .setMessage(getString(R.string.you_has_login_other_place))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.dialog_confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                WhiteboardManager.getInstance().clear();
                                finish();
                                LogUtil.getDataUtil().dataUserExitRoom(classId);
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
        // Despite the name, this turns the page. For H5 material the overlay's page number changes
        // and it is redrawn, without touching pdfPage. Otherwise pdfPage is set and the pager turn
        // is queued.
        if ("1".equals(currentMaterialType) && hasH5) {
            h5DrawLineView.setPageNum(pageNum);
            h5DrawLineView.invalidate();
            return;
        }
        pdfPage = pageNum;
        handler.removeMessages(WHAT_TURN_PAGE);
        // Page turns are debounced. Any pending WHAT_TURN_PAGE is dropped before a new one is queued,
        // so only the last page of a quick burst is handled. For example, turns to pages 4, 5 and
        // 6 within 400 ms leave pdfPage at 6 and fire once.
        handler.sendEmptyMessageDelayed(WHAT_TURN_PAGE, 400);
        String content = "className:TeachingActivity methodName:setCurrentMaterialType\tpdfPage:" + pdfPage;
        LogUtil.i("TeachingActivity", content);
    }

    public void onEvent(EventVideoOpration eventvideo) {
        LogUtil.i("TeachingActivity", "TeachingActivity onEvent\tEventVideoOpration:" + eventvideo.msg.data.type);
        // Only an init message opens VideoPlayActivity, after the video address is reported; other
        // operation types are only logged.
        if (eventvideo.msg.data.type == MsgVideoOperation.TYPE_INIT) {
            LogUtil.d("TAG_VELLEREL", "[上课界面]学生端收到了初始化视频的消息");
            //开始播放视频
            printDataInitialize(eventvideo);
            Intent intent = new Intent(TeachingActivity.this, VideoPlayActivity.class);
            intent.putExtra("msgContent", eventvideo.msg);
            intent.putExtra("classid", classId);
            LogUtil.d("TAG_VELLEREL", "[[上课界面]]teacher voice Id" + eventvideo.msg.data.videoid);
            LogUtil.d("TAG_VELLEREL", "[上课界面]准备进入视频播放的界面");
            startActivity(intent);
        }
    }

    public void onEvent(EventChangeRtc event) {
        // Ignored while a switch is running, or when the requested type is 0 or already in use.
        // For example, TRTC requested during AGORA starts a switch, while AGORA requested during
        // AGORA does nothing. The old SDK is torn down at once, and 3 s later initRtcSdk joins
        // with the new type; onJoinedChannelSuccess then reports rtcChangedUUID.
        if (rtcIsChanging) {
            return;
        }
        MsgChangeRtc mMsgChangeRtc = event.mMsgChangeRtc;
        final int sdk_type = mMsgChangeRtc.data.sdk_type;
        if (sdk_type == 0 || sdk_type == RTCBaseVideoManger.type) {
            return;
        }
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
        // Only "0" means unmuted; any other value, null included, mutes.
        muteVideo(mMsgMuteVideo.sender, !"0".equals(mute));
    }

    /**
     * 打印数据产品的点位，学生播放视频链接
     */
    private void printDataInitialize(
            EventVideoOpration eventvideo) {
        // Looks up the stored address for the video id, resolves the playable URL with
        // VideoPlayUtil and reports it.
        String videoAddressFromMp = VideoAddressManager.getInstance().get(String.valueOf(eventvideo.msg.data.videoid));
        String realUrl = VideoPlayUtil.getRealUrl(videoAddressFromMp);
        LogUtil.getDataUtil().dataPlayVideo(classId, 5, realUrl);

    }


    public void onEvent(EventFunctionControl eventFunctionControl) {
        MsgFunctionControl msgFunctionControl = eventFunctionControl.msgFunctionControl;
        MsgFunctionControl.Data data = msgFunctionControl.data;
        String uid = data.uid;
        int type = data.type;
        // Each type controls one tool; data.enabled 0 turns it off and any other value turns it
        // on.
        switch (type) {
            case MsgFunctionControl.TYPE_DRAW:

                EventDrawLineMode eventDrawLineMode = new EventDrawLineMode();

                // Disabling drawing closes the pen menu and dims the button. Enabling it restores
                // draw mode only if a colour is still selected. The pager's touch setting and the
                // broadcast mode follow the result.
                eventDrawLineMode.colorString = penMenuView.getSelectedColorString();

                if (data.enabled == 0) {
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

                viewpager.setChildCanTouch(eventDrawLineMode.isDrawLineMode);
                EventBus.getDefault().post(eventDrawLineMode);
                break;
            case MsgFunctionControl.TYPE_VOICE:
                // Off mutes this student's microphone and on unmutes it.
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
            case MsgFunctionControl.TYPE_PAGE_CONTROL:
                LogUtil.i("TeachingActivity", "className:TeachingActivit methodName:MsgFunctionControl.TYPE_PAGE_CONTROL onEvent:" + "data.enabled:" + (data.enabled != 0));
                // When disabled, the teacher controls the pager and the student cannot turn pages;
                // the toast says which state applies.
                viewpager.setTeacherControl(data.enabled == 0);
                if (data.enabled == 0) {
                    ToastUtil.showLong(getString(R.string.string_student_cannot_turn_page));
                } else {
                    ToastUtil.showLong(getString(R.string.string_student_can_turn_page));
                }
                break;
            case MsgFunctionControl.TYPE_VIDEO:
                // When uid is this student's, its own video push stops or resumes. Otherwise the
                // other student's renderer is removed and a camera-off hint shown, or the renderer
                // is rebuilt for that uid, which must then be numeric.
                if (data.enabled == 0) {
                    //关闭视频
                    String myUid = String.valueOf(getUid());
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
                        openOtherView(Integer.valueOf(uid));
                    }
                }
                break;
            case MsgFunctionControl.TYPE_FORBIDDEN_H5_ANIMATION_GESTURE:
                // Only a message for this student's uid changes whether the H5 web view takes
                // touches; a message for another student is only logged.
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
        // Despite its name, this unmutes the microphone by passing false to muteLocalAudioStream.
        RTCBaseVideoManger.getInstance().muteLocalAudioStream(false);
    }

    private void muteLocalAudio() {
        LogUtil.d("TeachingActivity", "muteLocalAudio");
        RTCBaseVideoManger.getInstance().muteLocalAudioStream(true);
    }

    public void onEvent(EventHomePress eventHomePress) {
        LogUtil.i("TeachingActivity", "className:TeachingActivity methodName:EventHomePress onEvent");
        // A home press leaves the class only while the screen is in the foreground.
        if (isTeachActivityForeground) {
            LogUtil.d("TAG_VELLEREL", "上课界面，按了home键");
            realExist();
        }
    }


    public void onEvent(EventHighLightPerson eventHighLightPerson) {
        LogUtil.d("TAG_VELLEREL", "[上课界面]收到了点名的消息");
        MsgHighLightPerson msgHighLightPerson = eventHighLightPerson.msgHighLightPerson;
        String uid = msgHighLightPerson.data.uid;
        // A null uid is ignored. When otherId is called, this student's microphone is muted and
        // the other student's icon is shown; cancelling the call unmutes. Any other uid counts as
        // this student and always ends with the microphone unmuted. In a one-to-one class otherId
        // is null, so every uid takes that path.
        if (uid == null) {
            return;
        }
        LogUtil.getDataUtil().dataHighLightUser(classId, uid, msgHighLightPerson.data.highlight);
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
            closeMuteLocalAudio();

        }
    }


    private void otherCancelRollCall() {
        // Needs both icons; a layout missing either is left unchanged.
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
        // While enlarged without a centred teacher, the zoomed-row icon is used; otherwise the
        // normal icon is.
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


    private void meCancelRollCall() {
        //不为null说明处于放大view状态
        if (!(ivCallMeZoomIn == null)) {
            //取消另一个放大点名
            ivCallOtherZoomIn.setVisibility(View.GONE);
            ivCallOtherZoomIn.clearAnimation();
        }

        // When the zoomed icons exist, cancelling this student's call also clears the other
        // student's zoomed icon above; resetRollBackStatus reapplies the other state afterwards.
        ivCallMe.clearAnimation();
        ivCallMe.setVisibility(View.GONE);
    }

    private void meRollCall() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_select);
        // A one-to-one class uses only ivCallMe. A group class picks the zoomed or normal icons
        // the same way otherRollCall does, and either path hides the other student's icons.
        if (isOneToOne) {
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

    private void meZoonInRollCall(Animation animation) {
        // Shows only this student's zoomed icon, hiding this student's normal icon and both of the
        // other student's icons.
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

    private void meZoomOutRollCall(Animation animation) {
        // Shows only this student's normal icon, brought to the front of its tile, and hides the
        // zoomed one and the other student's icons.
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
        // Any uid other than otherId counts as this student. The cup flies from its own centre to
        // the centre of the liked tile. A like for this student also calls Apis.clickLike and
        // raises the shown count, for example from x4 to x5.
        String uid = eventIncentiveMeasures.msgIncentiveMeasures.data.uid;
        if (uid == null) {
            return;
        }
        // The like sound plays for any non-null uid, before deciding whose like it is; once the
        // class is left the player is released.
        if (mediaPlayerVoteLocal != null) {
            mediaPlayerVoteLocal.start();
        }
        //点赞的点位
        LogUtil.getDataUtil().dataEncourageUser(classId, uid);
        if (uid.equals(otherId)) {
            LogUtil.d("TAG_VELLEREL", "[上课界面]收到了另一个小伙伴被点赞的功能");
            int[] otherLocation = new int[2];
            rlOther.getLocationInWindow(otherLocation);

            Point start = new Point(prizeCupView.getLeft() + prizeCupView.getWidth() / 2,
                    prizeCupView.getTop() + prizeCupView.getHeight() / 2);
            Point end = new Point(otherLocation[0] + rlOther.getWidth() / 2,
                    otherLocation[1] + rlOther.getHeight() / 2);
            prizeCupView.prize(start, end);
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
            Apis.getInstance().clickLike(this, classId, teacherId, null);
            if (myInfo != null) {
                myInfo.like_num++;
                tvMyLikeNum.setText("x" + myInfo.like_num);
            }
        }
        // The cup is brought to the front so the animation draws above the tiles.
        prizeCupView.bringToFront();
    }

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
        // Only messages for this class id act. zoom_in 0 leaves the centre, 1 enters it, and any
        // other value is only logged. Leaving the centre shows the hints only when the teacher is
        // absent and clears their text when present. Entering the centre shows the in-centre hint
        // only while the teacher is present.
        if (TextUtils.equals(receiveClassId, classId)) {
            if (zoomIn == 0) {
                // 0不是在镜头中心,1在镜头中心
                isTeacherCenter = false;
                isShowContent = !isTeacherIn;

                if (isTeacherIn) {
                    tvTeacherHint.setText("");
                    mTvTeacherHintZoom.setText("");
                }
                teacherZoomOutCenter();
            } else if (zoomIn == 1) {
                isTeacherCenter = true;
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
        // A missing message or data, type 0, or already being in awards mode (currentClassMode 1)
        // ends handling. Type 1 detaches every renderer, clears roll calls and unmutes. It then
        // starts AwardsActivity for request code 3 with the class, the ids, the like counts and
        // the uids in mIdSet.
        if (msgClassMode == null || msgClassMode.data == null) {
            return;
        }

        MsgClassMode.DataBean dataBean = msgClassMode.data;
        int type = dataBean.type;
        if (type == 0) {
            return;
        }

        LogUtil.i("TeachingActivity", "className:TeachingActivity methodName:EventClassMode onEvent\tcurrentClassMode:" + currentClassMode);
        if (currentClassMode == 1) {
            LogUtil.i("TeachingActivity", "className:TeachingActivity methodName:EventClassMode onEvent当前已经是颁奖模式了");
            return;
        }
        // The awards mode is marked only inside the type == 1 branch below.
        mIsChangeClassMode = true;

        LogUtil.d("TAG_VELLEREL", "[上课界面]收到了上课模式切到颁奖模式的消息");

        if (type == 1) {
            currentClassMode = 1;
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

            // mIdSet is copied into an ArrayList of Integer uids so that it travels as a
            // Serializable extra.
            Iterator<Integer> iterator = mIdSet.iterator();
            List<Integer> idList = new ArrayList<>();
            while (iterator.hasNext()) {
                idList.add(iterator.next());
            }
            intent.putExtra("TAG_WHO_IS_ON_CLASS", (ArrayList) idList);
            if (myInfo != null) {
                intent.putExtra("TAG_MY_LIKE_NUM", myInfo.like_num);
            }

            if (otherInfo != null) {
                intent.putExtra("TAG_OTHER_LIKE_NUM", otherInfo.like_num);
            }

            // An open evaluation dialog is closed before the awards screen opens.
            if (mEvaluateDialog != null && mEvaluateDialog.isShowing()) {
                mEvaluateDialog.dismiss();
            }

            LogUtil.d("TAG_VELLEREL", "[上课界面]准备进入颁奖模式");
            startActivityForResult(intent, 3);
        }
    }

    public void onEvent(EventRefreshApp event) {
        LogUtil.d("TAG_VELLEREL", "[上课界面]收到了刷新应用程序的消息");

        // The alert is shown at once. Four seconds later, on the main looper, the event is logged
        // and the class is left and re-entered through exitToMainActivity.
        Toast.makeText(this, event.msgRefreshApp.data.alertMsg, Toast.LENGTH_LONG).show();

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

        // exit() and finish() come first. An RN launch stores a re-enter entity with the class id.
        // Otherwise HomeActivity starts with the original class_info JSON, the reEnterClass flag,
        // the real begin time as a string and the comment flag.
        exit();
        finish();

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
                // The running flag is process-wide, set in onStart and cleared in onDestroy; while
                // it is false the message is dropped. The reused dialog's text is replaced each
                // time.
                boolean isActivityRunning = UserProfileManger.getInstance().getIsTeachingActivityRunning();
                LogUtil.d("TeachingActivity", "isTeachingActivityRunning:" + isActivityRunning);
                if (!isActivityRunning) {
                    return;
                }
                String content = event.msgSendSysMsg.data.content;
                LogUtil.getDataUtil().dataItMonitor(classId, 3, content, UserProfileManger.getInstance().getId());
                msgDialog.setMessage(event.msgSendSysMsg.data.content);
                msgDialog.show();
                // WHAT_SYS_MESSAGE is queued on handler 10 s after the dialog is shown.
                handler.sendEmptyMessageDelayed(WHAT_SYS_MESSAGE, 10000L);
            }
        });
    }

    public void onEvent(EventClassCancel eventClassCancel) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A missing message or data ends handling; otherwise the cancel overlay appears
                // and the delay sound plays.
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

                // Forces an exit without the no-audio flag, unless the message is missing.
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
                // Acts only on a message for this class id. An empty or missing student list keeps
                // the student in class; a list without the logged-in id forces an exit with
                // isNoAudio true.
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

                if (!cid.equals(classId)) {
                    LogUtil.e("TeachingActivity", "className:TeachingActivity methodName:onEvent->EventVerifyInClass run\tclass not correct");
                    return;
                }

                List<String> sids = data.sids;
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
        // Uploads each log file whose name starts with the volume-log prefix string, skipping the
        // file LogFileNameManager reports as current. A missing or empty directory ends the scan.
        File logFile = new File(DirectoryConfig.DIR_LOGS);
        if (!logFile.exists()) {
            return;
        }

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
            if (fileName.startsWith(getString(R.string.string_vellerel_volume_log)) && !TextUtils.equals(currentFileName, fileName)) {
                doUploadVolumeData(file);
            }
        }
    }


    public void onEvent(EventUpdate eventUpdate) {
        // The whiteboard is redrawn only while the material type is "1" and the class has H5 views.
        if ("1".equals(currentMaterialType) && hasH5) {
            h5DrawLineView.invalidate();
        }
    }

    public void onEvent(EventClassMaterialType classMaterialType) {
        if (classMaterialType == null) {
            return;
        }

        try {
            // The message's type string replaces the static currentMaterialType, and the old value
            // stays if reading it throws. setMaterialUI then shows H5 or PDF to match.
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
                // and the file is deleted; a sent one is deleted once the upload succeeds.
                String info = bufferedReader.readLine();
                // The reader is closed before the request is made, and a failed upload leaves the
                // file in place for the next EventUploadVolume.
                bufferedReader.close();
                if (!TextUtils.isEmpty(info)) {
                    Apis.getInstance().openMouthUpload(this, info, new AsyncHttpClientUtil.RestResponseHandler<BaseEntity>() {
                        @Override
                        public void onSuccess(BaseEntity response) {
                            LogUtil.i("TeachingActivity", "onSuccess\tdoUploadVolumeData\tfilename:" + file.getName());
                            FileUtil.deleteFile(file);
                        }
                    });
                } else {
                    FileUtil.deleteFile(file);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                LogUtil.e("TeachingActivity", "doUploadVolumeData\tFileNotFoundException: " + LogUtil.getStackTraceString(e));
            } catch (IOException e) {
                e.printStackTrace();
                LogUtil.e("TeachingActivity", "doUploadVolumeData\tIOException: " + LogUtil.getStackTraceString(e));
            }
        }
    }

    public class MyDialogConfirmClick implements DialogInterface.OnClickListener {
        /**
         * false is set by detectExitAndGoOutConfirm when mCmc is set and the time check passes.
         * Confirm then also opens HomeworkActivity with mCmc as its URL, after the class has been
         * left.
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

            // realExist leaves the class and finishes first; the homework screen is started
            // afterwards from the finishing activity.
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
        // Maps 0 to 4, which setNetworkUI skips as unknown. 1 and 2 map to 0, 3 to 1, 4 to 2, and
        // any other value, such as 5 or 6, to 3.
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
        // Maps 1 to 0, 2 to 1, 3 to 2 and any other value to 3, so it never yields the skipped
        // level 4.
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
        // Maps 0 to 4, which is skipped, 6 to 3, 1 and 2 to 0, 3 to 1, and any other value, such
        // as 4 or 5, to 2.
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


}
