/*
 * Runs the main home screen: it hosts two fragments that it swaps by tag, layers day, night and
 * holiday background images, drives a numbered guide over a touch-swallowing mask, and shows
 * treasure-chest and medal dialogs from data the presenter returns through the
 * HomeActivityContract.View callbacks. It also checks the server version, then downloads and
 * installs a newer package, going through the unknown-sources permission screen when needed. When
 * a class screen returns, it uploads log and volume files. onCreate has to build the fragments and
 * fetch UserProfileManger before initView, because the background and guide setup call into both.
 * EventBus onEvent handlers react to time ticks, refresh state, saved lesson state and the app
 * going to the background.
 */
package com.vellerel.landiclassplatform.activity;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.RequiresApi;
import androidx.collection.ArrayMap;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.adapter.ClassAdapter;
import com.vellerel.landiclassplatform.adapter.MainListAdapter;
import com.vellerel.landiclassplatform.base.BaseActivity;
import com.vellerel.landiclassplatform.base.MyApplication;
import com.vellerel.landiclassplatform.config.CommonConfigImpl;
import com.vellerel.landiclassplatform.config.DirectoryConfig;
import com.vellerel.landiclassplatform.config.ICommonConfig;
import com.vellerel.landiclassplatform.contract.callback.HomeActivityContract;
import com.vellerel.landiclassplatform.contract.presenter.HomeActivityPresenter;
import com.vellerel.landiclassplatform.dialog.ApplicationUpgradeDialog;
import com.vellerel.landiclassplatform.dialog.CommonLoadingDialog;
import com.vellerel.landiclassplatform.dialog.MedalSystemDialog;
import com.vellerel.landiclassplatform.dialog.SetDialog;
import com.vellerel.landiclassplatform.dialog.TreasureChestDialog;
import com.vellerel.landiclassplatform.entity.AppUpdateEntity;
import com.vellerel.landiclassplatform.entity.BackgroundImageEntity;
import com.vellerel.landiclassplatform.entity.BaseEntity;
import com.vellerel.landiclassplatform.entity.CheckUserCanBookClsEntity;
import com.vellerel.landiclassplatform.entity.CommonResultEntity;
import com.vellerel.landiclassplatform.entity.CommonStudentsEntity;
import com.vellerel.landiclassplatform.entity.LessonCloseLoopStateEntity;
import com.vellerel.landiclassplatform.entity.MedalBoxEntity;
import com.vellerel.landiclassplatform.entity.MedalsPickedEntity;
import com.vellerel.landiclassplatform.entity.MedalsToBePicked;
import com.vellerel.landiclassplatform.entity.UserBean;
import com.vellerel.landiclassplatform.event.EventApplicationBackground;
import com.vellerel.landiclassplatform.event.EventSaveEvent;
import com.vellerel.landiclassplatform.event.EventTimeTick;
import com.vellerel.landiclassplatform.event.HomeRefreshEvent;
import com.vellerel.landiclassplatform.fragment.BaseFragment;
import com.vellerel.landiclassplatform.fragment.MinorClassFragment;
import com.vellerel.landiclassplatform.fragment.NewClassFragment;
import com.vellerel.landiclassplatform.http.Apis;
import com.vellerel.landiclassplatform.http.AsyncHttpClientUtil;
import com.vellerel.landiclassplatform.interfaces.HomeRecevier;
import com.vellerel.landiclassplatform.interfaces.NetWorkChangeReceiver;
import com.vellerel.landiclassplatform.message.msgManager.AgoraVideoManager;
import com.vellerel.landiclassplatform.service.VellerelServiceManager;
import com.vellerel.landiclassplatform.tool.MinorGuideController;
import com.vellerel.landiclassplatform.tool.PermissionStatusValidCheck;
import com.vellerel.landiclassplatform.tool.medalsystem.MedalSystemStatusHelper;
import com.vellerel.landiclassplatform.tool.music.VoicePlayerUtil;
import com.vellerel.landiclassplatform.utils.ActivityValidateUtil;
import com.vellerel.landiclassplatform.utils.AppInfosUtil;
import com.vellerel.landiclassplatform.utils.DeviceUtil;
import com.vellerel.landiclassplatform.utils.DialogUtil;
import com.vellerel.landiclassplatform.utils.DownloadUtil;
import com.vellerel.landiclassplatform.utils.FileUtil;
import com.vellerel.landiclassplatform.utils.GlideUtil;
import com.vellerel.landiclassplatform.utils.GsonUtil;
import com.vellerel.landiclassplatform.utils.TimeUtil;
import com.vellerel.landiclassplatform.utils.ToastUtil;
import com.vellerel.landiclassplatform.utils.UserProfileManger;
import com.vellerel.landiclassplatform.utils.log.LogFileNameManager;
import com.vellerel.landiclassplatform.utils.log.LogUtil;
import com.vellerel.landiclassplatform.widgets.MaskFrameLayout;
import com.vellerel.landiclassplatform.widgets.PadGuideView;
import com.vellerel.landiclassplatform.widgets.minor.MinorNameView;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.http.Header;

public class HomeActivity extends BaseActivity implements View.OnClickListener,
        HomeActivityContract.View, MinorGuideController.OnHomeClassGuideCloseListener {

    private static final String TAG = HomeActivity.class.getSimpleName();
    /**
     * Keys into fragmentMap and also the FragmentManager tags, so changeFragment can find an
     * already-added fragment by the same string.
     */
    public static final String FRAGMENT_TYPE_MINOR = "FRAGMENT_TYPE_MINOR";
    public static final String FRAGMENT_TYPE_CLASS = "FRAGMENT_TYPE_CLASS";
    public static final String FRAGMENT_TYPE = "FRAGMENT_TYPE";

    /**
     * Compared in onActivityResult both as received and after masking to the low 16 bits, so the
     * class screen's result is recognised whether it was started from this activity or from a
     * hosted fragment.
     */
    public static final int TEACHING_REQUEST_CODE = 2;
    /**
     * Request code for the package installer started by startInstallApk; onActivityResult shows a
     * cancel toast when this request returns anything but RESULT_OK.
     */
    private static final int INSTALL_REQUEST_CODE = 1;
    /**
     * Request code for the unknown-sources settings screen; on return onActivityResult runs
     * checkUnknownInstallPermission again with the stored installAPKFile.
     */
    public static final int UNKNOW_INSTALL_PERMISSION = 3;
    /**
     * Request code for the write-settings screen; on return onActivityResult checks
     * Settings.System.canWrite on API 23 and later and reports the outcome to the open SetDialog.
     */
    public static final int TEACHING_WRITE_SETTING_REQUEST_CODE = 4;
    private static final int REQUEST_PERMISSION = 0x10;
    /**
     * Static and public, so it is shared by every instance and readable from other classes;
     * detectDayTime seeds it and the EventTimeTick handler flips it only when TimeUtil.isDayTime()
     * disagrees with it.
     */
    public static boolean isDayTime;

    private ImageView ivPlaceholderHoliday;
    private ImageView ivPlaceholderDayTime;
    private ImageView ivPlaceholderDayNight;
    private ImageView ivBackHome;
    private ConstraintLayout clRoot;
    private MaskFrameLayout maskFrameLayout;
    private ImageView ivMinorRefresh;
    private ImageView ivMinorSet;
    private ImageView ivHeader;
    private MinorNameView minorNameView;
    private TextView tvName;
    private LinearLayout llFunction;
    private ImageView ivMedalSystemHomeTreasureHouse;
    private FrameLayout flTreasureChestBubbleNotice;
    private ViewFlipper viewFlipper;

    private MinorClassFragment minorClassFragment;
    private NewClassFragment classFragment;
    private FragmentTransaction trans;

    private String fragmentTypeClass;
    private Fragment mContent;
    private FragmentManager fragmentManager;
    /**
     * Elapsed-realtime stamp of the last back press that showed the exit toast; shouldExitApp
     * compares the next press against it.
     */
    private long mLastAppRecordTime;
    private ArrayMap<String, BaseFragment> fragmentMap;
    private boolean isClassItemClick = true;
    private MedalSystemDialog medalSystemDialog;
    private double screenWidth;
    private double screenHeight;
    /**
     * Wall-clock time the settings dialog was last opened; taps on the settings icon within 2000
     * ms of it are ignored.
     */
    private long lastDialogTime;
    private NetWorkChangeReceiver networkChangeReceiver;
    private HomeRecevier homeRecevier;
    private CommonLoadingDialog loadingDialog;

    private HomeActivityContract.Presenter presenter;
    /**
     * True while a holiday image is the active background; the EventTimeTick handler reruns
     * setBackground when the profile holds holiday data but this is still false.
     */
    private boolean isHoliday;
    /**
     * The last holiday background values applied by onGetBackgroundImageSuccess, kept so a repeat
     * response with the same three strings does not reload images; reset to empty whenever the
     * server returns no image.
     */
    private String lastIsDay = "";
    private String lastPadResolutionRatio16to10 = "";
    private String lastPadResolutionRatio4to3 = "";
    /**
     * Set once an empty background response has been applied, so later empty responses skip
     * setBackground until a holiday image arrives.
     */
    private boolean lastIsNoImage;
    private MinorGuideController guideController;
    private PadGuideView minorGuideStepOne;
    private PadGuideView minorGuideStepTwo;
    private PadGuideView minorGuideStepThree;
    private PadGuideView minorGuideStepFour;
    private PadGuideView minorGuideStepFive;
    private PadGuideView minorGuideStepSix;
    /**
     * Lets onResume skip the medal request on the first resume, because onCreate already triggers
     * it through setGuideView or later through onMinorGuideClose.
     */
    private boolean isFirstResume = true;
    private Dialog mUpdateDialog;
    private TreasureChestDialog treasureChestDialog;
    private EventBus eventBus;
    /**
     * Theme for the class fragment while a holiday image is shown, derived from the server's
     * is_day value by isHolidayDayTime.
     */
    private boolean isHolidayDayTime;
    /**
     * The fragment currently on screen; each transaction hides it before adding or showing the
     * next one. Null until the first fragment is loaded.
     */
    private Fragment lastFragment = null;
    /**
     * Medal type taken from the treasure chest data when that dialog is dismissed, and passed into
     * MedalSystemDialog.setData.
     */
    private String currentMedalType;
    private boolean isMinorGuideOver;
    private boolean isClassGuideOver;
    private Handler handler;
    private MediaPlayer mediaPlayerForceExitClass;
    /**
     * Package file from the last finished download, kept so the permission check can be repeated
     * when the user comes back from the unknown-sources settings screen.
     */
    private File installAPKFile;
    /**
     * Last update response, stored even when its data is null; the upgrade button, downApp and
     * weatherCancelInstall all read from this field.
     */
    private AppUpdateEntity mAppUpdateEntity;
    private SetDialog setDialog;
    /**
     * Design dimensions for layout scaling: requestLayout divides each design size by 640, or by
     * 768 when isRatioFourToThree is set, and multiplies by the real screen height.
     */
    public static final int UI_WIDTH = 1024;
    public static final int UI_HEIGHT169 = 640;
    public static final int UI_HEIGHT43 = 768;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fullScreen();
        setContentView(R.layout.activity_home);
        eventBus = EventBus.getDefault();
        // The isRegistered check keeps the subscriber from being registered twice, which EventBus
        // 2.x rejects with an exception; the matching unregister is in onDestroy.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
        // The presenter reports back through this activity's HomeActivityContract.View methods,
        // such as onGetBackgroundImageSuccess and onGetMedalToBePicked.
        presenter = new HomeActivityPresenter(this, this);
        PermissionStatusValidCheck.getInstance().requestLocalStorage(this);
        preivewLoadResource();
        // Order matters: addFragment creates classFragment, which setBackground calls during
        // initView, and manager sets profileManger, which setHeader, setGuideView and
        // setBackground read; requestLayout then resizes the views initView looked up.
        addFragment();
        manager();
        initView();
        requestLayout();

        checkIs1v1();

        checkUpdate();
        LogUtil.i(TAG, "\u5f00\u59cb\u4e0a\u4f20\u6587\u4ef6");
        VellerelServiceManager.getInstance().uploadLogFile();
        // Receivers registered here stay registered until onDestroy unregisters both.
        registerBroadCast();
        getConfig(this);
        updateAppVersion();
        createHandler();
        getBackgroundImage();

    }

    /**
     * Asks the server whether the user may book classes and stores the answer with
     * UserProfileManger.setCanOrderClass; a null response or missing data returns early and leaves
     * the stored flag as it was.
     */
    private void checkIs1v1() {

        LogUtil.i(TAG, "className:HomeActivity methodName:checkIs1v1");


        Apis.getInstance().checkUserCanBookCls(HomeActivity.this, new AsyncHttpClientUtil.RestResponseHandler<CheckUserCanBookClsEntity>() {
            @Override
            public void onSuccess(CheckUserCanBookClsEntity checkUserCanBookClsEntity) {
                LogUtil.i(TAG, "className:HomeActivity methodName:checkUserCanBookCls onSuccess");
                if (checkUserCanBookClsEntity == null) {
                    LogUtil.e(TAG, "className:HomeActivity methodName:checkUserCanBookCls onSuccess checkUserCanBookClsEntity is null");
                    return;
                }

                CheckUserCanBookClsEntity.CanBook data = checkUserCanBookClsEntity.data;
                if (data == null) {
                    LogUtil.e(TAG, "className:HomeActivity methodName:checkUserCanBookCls onSuccess");
                    return;
                }

                boolean canBookCls = data.can_book_cls;

                LogUtil.i(TAG, "className:HomeActivity methodName:checkUserCanBookClsonSuccess\tcanBookCls:" + canBookCls);
                UserProfileManger.getInstance().setCanOrderClass(canBookCls);


            }

            @Override
            public void onFailed(BaseEntity baseEntity) {
                super.onFailed(baseEntity);

                int errorCode = baseEntity.getErrorCode();
                String errorMsg = baseEntity.getErrorMsg();
                LogUtil.e(TAG, "className:HomeActivity methodName:getTeacherSlots onFailed\terrorCode:" + errorCode + "\terrorMsg:" + errorMsg);
                ToastUtil.showLong(errorMsg);

            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }


    /**
     * Warms Glide's cache with three drawables, caching all variants on disk, so their later loads
     * can be served from cache instead of decoding again.
     */
    private void preivewLoadResource() {
        Glide.with(this).load(R.drawable.bg_micro_class).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().preload();
        Glide.with(this).load(R.drawable.icon_finish_makeup_status_complete).diskCacheStrategy(DiskCacheStrategy.ALL).preload();
        Glide.with(this).load(R.drawable.icon_finish_makeup_status_un_complete).diskCacheStrategy(DiskCacheStrategy.ALL).preload();
    }


    /**
     * The presenter answers through onGetBackgroundImageSuccess or onGetBackgroundImageFailure;
     * onResume makes the same call on every resume.
     */
    private void getBackgroundImage() {
        presenter.getBackgroundImageResource();
    }


    // Switches the default background between day and night when no holiday image is set
    public void onEvent(EventTimeTick tick) {
        // Returns early while profileManger is not yet set; onCreate registers for events before
        // manager() assigns it.
        if (profileManger == null) {
            return;
        }

        BackgroundImageEntity.Data holiday = profileManger.getHoliday();
        if (holiday == null) {
            // Example: isDayTime is true from detectDayTime and TimeUtil.isDayTime() now returns
            // false; the values differ, so the flag is updated, the class fragment theme switches
            // and changeDayNight cross-fades. Later ticks that still return false change nothing.
            boolean todayDayTime = TimeUtil.isDayTime();
            if (isDayTime != todayDayTime) {
                isDayTime = todayDayTime;
                classFragment.changeTheme(isDayTime);
                if (todayDayTime) {
                    LogUtil.i(TAG, "className:HomeActivity methodName:onEvent\tchangeDayTime");
                    changeDayTime();
                } else {
                    LogUtil.i(TAG, "className:HomeActivity methodName:onEvent\tchangeDayNight");
                    changeDayNight();
                }
            }
        } else {
            // Holiday data in the profile takes priority over the day/night switch; setBackground
            // is rerun only when this screen has not yet marked a holiday as shown.
            if (!isHoliday) {
                setBackground();
            }
            return;
        }


    }


    /**
     * Scales fixed design sizes to the device: each size s becomes s / baseHeight * screenHeight,
     * with baseHeight 640 or 768. Example on a 16:10 screen 1200 px high: the 86-unit header
     * becomes 86 / 640 * 1200 = 161.25, cast to 161 px. Every cast truncates toward zero.
     */
    private void requestLayout() {
        double baseHeight = UI_HEIGHT169;
        if (isRatioFourToThree) {
            baseHeight = UI_HEIGHT43;
        }
        screenWidth = DeviceUtil.getDeviceWidth();
        screenHeight = DeviceUtil.getDeviceHeight();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) minorNameView.getLayoutParams();
        layoutParams.height = (int) (34 / baseHeight * screenHeight);
        // Width follows the already truncated height times a fixed factor. Example: 34 / 640 *
        // 1200 = 63.75 gives height 63, then 63 * 6.6765 = 420.6 gives width 420.
        layoutParams.width = (int) (layoutParams.height * 6.676470588235294);
        minorNameView.setLayoutParams(layoutParams);


        ViewGroup.LayoutParams lp = ivHeader.getLayoutParams();
        lp.height = (int) (86 / baseHeight * screenHeight);
        lp.width = (int) (86 / baseHeight * screenHeight);
        // The name view's oval radius is tied to half the header size, 161 / 2 = 80 in integer
        // division for a 161 px header.
        minorNameView.setOvalRadius(lp.height / 2);
        ivHeader.setLayoutParams(lp);


        // Only ImageView children are resized; others are skipped. Each icon becomes a square of
        // 50 / baseHeight * screenHeight, 93 px at 1200 px high, and an ImageView at any index
        // after 0 gets a left margin of 0.88 of its height, 81 px. Only index 0 gets a zero
        // margin.
        int childCount = llFunction.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = llFunction.getChildAt(i);
            if (!(childAt instanceof ImageView)) {
                continue;
            }

            ImageView iv = (ImageView) childAt;
            LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) iv.getLayoutParams();
            layoutParams1.height = (int) (50 / baseHeight * screenHeight);
            layoutParams1.width = (int) (50 / baseHeight * screenHeight);
            if (i == 0) {
                layoutParams1.leftMargin = 0;
            } else {
                layoutParams1.leftMargin = (int) (layoutParams1.height * 0.88D);
            }
            iv.setLayoutParams(layoutParams1);
        }

        // The back-home button keeps a fixed height-to-width ratio of about 1.435. Example at 1200
        // px high: width 92 / 640 * 1200 = 172.5, stored as 172, and height 1.4348 * 172.5 =
        // 247.5, stored as 247; the height uses the untruncated width.
        double width = 92 / baseHeight * screenHeight;
        ConstraintLayout.LayoutParams rlpbackHome = (ConstraintLayout.LayoutParams) ivBackHome.getLayoutParams();
        rlpbackHome.width = (int) width;
        rlpbackHome.height = (int) (1.434782608695652 * width);
        ivBackHome.setLayoutParams(rlpbackHome);


        // Square treasure-house icon with small offsets. At 1200 px high on a 640 base: 102 units
        // give 191 px, the left margin of 8 units gives 15 px and the top margin of 2 units gives
        // 3 px.
        double medalSystemWidth = 102 / baseHeight * screenHeight;
        ConstraintLayout.LayoutParams layoutParams1 = (ConstraintLayout.LayoutParams) ivMedalSystemHomeTreasureHouse.getLayoutParams();
        layoutParams1.width = (int) medalSystemWidth;
        layoutParams1.height = (int) medalSystemWidth;
        layoutParams1.leftMargin = (int) (8 / baseHeight * screenHeight);
        layoutParams1.topMargin = (int) (2 / baseHeight * screenHeight);
        ivMedalSystemHomeTreasureHouse.setLayoutParams(layoutParams1);


        // Bubble box at 1200 px high on a 640 base: width 186 units is 348 px, height 44 units is
        // 82 px, top margin 29 units is 54 px.
        ViewGroup.MarginLayoutParams layoutParams2 = (ConstraintLayout.LayoutParams) flTreasureChestBubbleNotice.getLayoutParams();
        layoutParams2.width = (int) (186 / baseHeight * screenHeight);
        layoutParams2.height = (int) (44 / baseHeight * screenHeight);
        layoutParams2.topMargin = (int) (29 / baseHeight * screenHeight);
        flTreasureChestBubbleNotice.setLayoutParams(layoutParams2);

    }

    private void createHandler() {

        LogUtil.i(TAG, "HomeActivity Method createHandler");
        // Bound to the main looper, so the Runnable posted by reEnterClass runs on the UI thread.
        // Until this runs at the end of onCreate, handler is null and reEnterClass logs and
        // returns.
        handler = new Handler(Looper.getMainLooper());

    }


    /**
     * Connectivity changes go to NetWorkChangeReceiver; ACTION_CLOSE_SYSTEM_DIALOGS, which the
     * system sends for instance when the home key is pressed, goes to HomeRecevier. Both are
     * unregistered in onDestroy.
     */
    private void registerBroadCast() {

        IntentFilter intentFilter;
        networkChangeReceiver = new NetWorkChangeReceiver();
        intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkChangeReceiver, intentFilter);

        homeRecevier = new HomeRecevier();
        IntentFilter intentFilter2 = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(homeRecevier, intentFilter2);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtil.d(TAG, "onNewIntent");
        setIntent(intent);
        boolean closeAll = getIntent().getBooleanExtra("closeAll", false);
        // finish() does not leave this method, so the reLogin and reEnterClass extras are still
        // read after it.
        if (closeAll) {
            finish();
        }

        boolean reLogin = getIntent().getBooleanExtra("reLogin", false);
        if (reLogin) {
            // On a device that is not a pad the method returns here, so reEnterClass is not
            // checked whenever reLogin is set.
            boolean pad = MyApplication.getInstance().isPad();
            if (!pad) {
                return;
            }
            LogUtil.i(TAG, "onNewIntent\tLoginActivity");
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        boolean reEnterClass = getIntent().getBooleanExtra("reEnterClass", false);
        boolean isComment = getIntent().getBooleanExtra("TAG_IS_COMMENT", false);
        String realBeginTime = getIntent().getStringExtra("TAG_REAL_BEGIN_TIME");
        if (reEnterClass) {
            reEnterClass(isComment, realBeginTime);
        }
    }

    /**
     * After a 500 ms delay on the main-looper handler, reads the class JSON from the current
     * intent, records the join start, uploads pending volume logs and hands the class id to
     * MainListAdapter.doGoToClass.
     */
    private void reEnterClass(final boolean isComment, final String realBeginTime) {

        LogUtil.i(TAG, "reEnterClass\tisComment:" + isComment + "\thandler:" + (handler == null));

        if (handler == null) {
            LogUtil.e(TAG, "HomeActivity Method reEnterClass handler is null");
            return;
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // classInfoStr is parsed as a CommonResultEntity, from which the class id, the
                // teacher and the student list are read.
                String classInfoStr = getIntent().getStringExtra("classInfoStr");
                LogUtil.i("eagleEye", classInfoStr);
                CommonResultEntity classInfoEntity = GsonUtil.fromJson(classInfoStr, CommonResultEntity.class);
                String classId = classInfoEntity.id;
                String teacherTid = classInfoEntity.teacher.tid;
                String studentSid = null;
                // Walks all students and keeps the sid that equals the current user's id; if
                // several match the last one wins, and if none match it stays null.
                for (CommonStudentsEntity studentsBean : classInfoEntity.students) {
                    if (studentsBean.sid.equals(UserProfileManger.getInstance().getId())) {
                        studentSid = studentsBean.sid;
                    }
                }

                LogUtil.getDataUtil().dataUserJoinRoomStart(classId);
                uploadVolumeLog();
                MainListAdapter mainListAdapter = new MainListAdapter(HomeActivity.this);
                mainListAdapter.doGoToClass(classId, HomeActivity.this);

            }
        }, 500);

    }

    /**
     * Starts a new volume log through LogUtil.makeVolumeNewLog, then passes to doUploadVolumeData
     * each file in DirectoryConfig.DIR_LOGS whose name starts with the string_vellerel_volume_log
     * prefix, except the file LogFileNameManager currently names as the volume log. Nothing
     * happens if the directory does not exist.
     */
    public void uploadVolumeLog() {
        LogUtil.i(TAG, "uploadVolumeLog");
        LogUtil.makeVolumeNewLog();

        File file = new File(DirectoryConfig.DIR_LOGS);
        if (file.exists()) {

            if (file.isDirectory()) {
                File[] files = file.listFiles();
                if (files == null) {
                    return;
                }
            }


            for (File f : file.listFiles()) {

                String fileName = f.getName();


                LogUtil.i(TAG, "onEvent\tEventUploadVolume\tfileName:" + fileName);
                String fileNameEffect = LogFileNameManager.getInstance().getVolumeLogFileName();

                // TextUtils.equals treats a null current name as unequal to every file name, so in
                // that case every prefixed file is uploaded.
                if (fileName.startsWith(getString(R.string.string_vellerel_volume_log)) && !TextUtils.equals(fileNameEffect, fileName)) {

                    doUploadVolumeData(f);

                }

            }
        }

    }

    /**
     * Reads only the first line of the file and sends it with openMouthUpload; the file is deleted
     * when that upload succeeds and otherwise stays for a later pass through uploadVolumeLog.
     */
    public void doUploadVolumeData(final File file) {

        LogUtil.i(TAG, "doUploadVolumeData");
        if (file == null || !file.exists()) {

            LogUtil.e(TAG, "file not exist");

            return;

        }

        try {

            FileInputStream fin = new FileInputStream(file);
            BufferedReader br = new BufferedReader(new InputStreamReader(fin));
            // readLine returns null for an empty file, and TextUtils.isEmpty treats null as empty,
            // so such a file takes the delete branch without any upload.
            String line = br.readLine();
            br.close();

            if (!TextUtils.isEmpty(line)) {

                Apis.getInstance().openMouthUpload(this, line, new AsyncHttpClientUtil.RestResponseHandler() {
                    @Override
                    public void onSuccess(BaseEntity baseEntity) {
                        LogUtil.i(TAG, "onSuccess\tdoUploadVolumeData\tfilename:" + file.getName());
                        FileUtil.deleteFile(file);
                    }
                });

            } else {
                FileUtil.deleteFile(file);
            }

        } catch (FileNotFoundException e) {
            // On a read error the file is left in place and only the stack trace is logged.
            e.printStackTrace();
            LogUtil.e(TAG, "doUploadVolumeData\tFileNotFoundException: " + LogUtil.getStackTraceString(e));
        } catch (IOException e) {
            e.printStackTrace();
            LogUtil.e(TAG, "doUploadVolumeData\tIOException: " + LogUtil.getStackTraceString(e));
        }


    }


    /**
     * Fetches update info and compares LatestVer, parsed as an int, with the local version code.
     * Example: local 120 with LatestVer "121" shows the upgrade dialog; "120" or "119" shows
     * nothing. A non-numeric LatestVer throws NumberFormatException, which is caught and logged.
     */
    private void checkUpdate() {
        final int versionCode = AppInfosUtil.getAppVersionCode();
        LogUtil.d(TAG, "\u68c0\u67e5\u66f4\u65b0  versionCode:" + versionCode);
        Apis.getInstance().appUpdate(this, new AsyncHttpClientUtil.RestResponseHandler<AppUpdateEntity>() {
            @Override
            public void onSuccess(final AppUpdateEntity appUpdateEntity) {
                LogUtil.d(TAG, "get Update Data Success");
                mAppUpdateEntity = appUpdateEntity;
                if (appUpdateEntity == null || appUpdateEntity.data == null) {
                    LogUtil.e(TAG, "update data is null");
                    return;
                }

                LogUtil.d(TAG, "appUpdateEntity.data.version:" + appUpdateEntity.data.LatestVer);
                try {
                    int serviceVersion = Integer.parseInt(appUpdateEntity.data.LatestVer);
                    if (serviceVersion > versionCode) {
                        LogUtil.d(TAG, "service version big than local version");
                        showUpdateDialog(appUpdateEntity);

                    }
                    LogUtil.d(TAG, "\u5ba2\u6237\u7aef\u4e0d\u9700\u8981\u5347\u7ea7");
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e(TAG, "\u7248\u672c\u957f\u7ea7\u5f39\u6846\u7684\u5730\u65b9\u51fa\u4e86\u95ee\u9898\uff1a" + e.getMessage());
                }
            }

            @Override
            public void onFailed(BaseEntity baseEntity) {
                LogUtil.e(TAG, "\u83b7\u53d6\u5347\u7ea7\u4fe1\u606f\u5931\u8d25");
            }
        });
    }

    /**
     * Shows ApplicationUpgradeDialog for the given response; its upgrade button calls downApp with
     * the stored mAppUpdateEntity, which checkUpdate set from the same response.
     */
    private void showUpdateDialog(AppUpdateEntity appUpdateEntity) {

        LogUtil.d(TAG, "show update app dialog");

        ApplicationUpgradeDialog dialog = new ApplicationUpgradeDialog(this, appUpdateEntity);
        dialog.show();
        dialog.setOnUpgradeListener(new ApplicationUpgradeDialog.OnUpgradeListener() {
            @Override
            public void onUpgradeClick() {
                LogUtil.i(TAG, "className:HomeActivity methodName:onUpgradeClick download App");
                downApp(mAppUpdateEntity);
            }
        });


    }

    /**
     * Builds a two-part text: the NoNeedVer value after a label, then the UpdateLog text after a
     * second label and line break.
     */
    private String getContent(AppUpdateEntity appUpdateEntity) {


        return "\u7248\u672c\u53f7\uff1a" + appUpdateEntity.data.NoNeedVer + "\n" +
                "\u66f4\u65b0\u5185\u5bb9\uff1a\n" +
                appUpdateEntity.data.UpdateLog;
    }

    /**
     * Sends this install's version to the server through Apis.updateVersion; only success is
     * logged.
     */
    private void updateAppVersion() {
        Apis.getInstance().updateVersion(this, new AsyncHttpClientUtil.RestResponseHandler() {
            @Override
            public void onSuccess(BaseEntity baseEntity) {
                LogUtil.i(TAG, "onSuccess\tupdateAppVersion success");
            }
        });
    }


    /**
     * Static, so it is shared by all instances; each getConfig call replaces it with a new
     * CommonConfigImpl.
     */
    private static ICommonConfig mCommonConfig;

    /**
     * Creates a fresh CommonConfigImpl, stores it in mCommonConfig and asks it to load config with
     * the given context.
     */
    public static void getConfig(Context context) {
        LogUtil.i(TAG, "getConfig");
        mCommonConfig = new CommonConfigImpl();
        mCommonConfig.callConfig(context);
    }

    private UserProfileManger profileManger;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Caches the UserProfileManger singleton; it must run before initView, whose header, guide and
     * background steps read it.
     */
    private void manager() {
        profileManger = UserProfileManger.getInstance();

    }


    /**
     * Looks up views and wires clicks, then runs setHeader, setGuideView,
     * preventEventSendToUnderneath and detectDayTime; these depend on the mask, header and
     * placeholder views found above.
     */
    private void initView() {
        ivPlaceholderHoliday = findViewById(R.id.iv_placeholder_holiday);
        ivPlaceholderDayTime = findViewById(R.id.iv_placeholder_day_time);
        ivPlaceholderDayNight = findViewById(R.id.iv_placeholder_day_night);


        ivBackHome = (ImageView) findViewById(R.id.iv_back_home);

        ivBackHome.setOnClickListener(this);
        clRoot = (ConstraintLayout) findViewById(R.id.cl_root);
        maskFrameLayout = (MaskFrameLayout) findViewById(R.id.mask_frameLayout);
        ivMinorRefresh = (ImageView) findViewById(R.id.iv_minor_refresh);

        ivMinorSet = (ImageView) findViewById(R.id.iv_minor_set);

        ivMinorRefresh.setOnClickListener(this);
        ivMinorSet.setOnClickListener(this);


        ivHeader = findViewById(R.id.iv_header);
        minorNameView = findViewById(R.id.minor_name_view);
        tvName = findViewById(R.id.tv_name);
        llFunction = findViewById(R.id.ll_function);
        ivMedalSystemHomeTreasureHouse = findViewById(R.id.iv_medal_system_home_treasure_house);
        ivMedalSystemHomeTreasureHouse.setOnClickListener(this);
        flTreasureChestBubbleNotice = findViewById(R.id.fl_treasure_chest_bubble_notice);
        viewFlipper = findViewById(R.id.view_flipper);
        // An empty listener still makes the header clickable, so taps on it are consumed instead
        // of reaching views behind it.
        ivHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        setHeader();
        setGuideView();

        preventEventSendToUnderneath();
        detectDayTime();

    }

    /**
     * Seeds the static isDayTime from the clock before the first setBackground, which uses it to
     * pick the visible default layer.
     */
    private void detectDayTime() {
        isDayTime = TimeUtil.isDayTime();
        setBackground();
    }

    /**
     * Without holiday data, hides the holiday image and shows the default day/night layers. With
     * holiday data, loads the default layers underneath, then puts the 4:3 or 16:10 holiday image
     * on top and themes the class fragment from is_day.
     */
    private void setBackground() {
        LogUtil.i(TAG, "className:HomeActivity methodName:setBackground\tis4:3:" + isRatioFourToThree);
        BackgroundImageEntity.Data holiday = profileManger.getHoliday();
        if (holiday == null) {
            isHoliday = false;
            ivPlaceholderHoliday.setVisibility(View.GONE);
            setDefaultBackgroundTheme();
        } else {
            isHoliday = true;
            isHolidayDayTime(holiday.is_day);
            ivPlaceholderHoliday.setVisibility(View.VISIBLE);
            setDefaultBackgroundTheme();
            if (isRatioFourToThree) {
                String padResolutionRatio4to3 = holiday.padResolutionRatio4to3;
                Glide.with(this).load(padResolutionRatio4to3).crossFade(animDuration).into(ivPlaceholderHoliday);
            } else {
                String padResolutionRatio16to10 = holiday.padResolutionRatio16to10;
                Glide.with(this).load(padResolutionRatio16to10).crossFade(animDuration).into(ivPlaceholderHoliday);
            }
            // Runs after setDefaultBackgroundTheme, which has already themed the fragment by the
            // clock; this second call makes the holiday's is_day value the one that stays.
            classFragment.changeTheme(isHolidayDayTime);
        }
    }

    /**
     * Loads both default layers, choosing the 4:3 or the 169 drawables by isRatioFourToThree, then
     * sets alpha 0 on the layer that does not match isDayTime. changeDayTime and changeDayNight
     * later cross-fade these same two views.
     */
    private void setDefaultBackgroundTheme() {

        if (isRatioFourToThree) {
            Glide.with(this).load(R.drawable.bg_minor_daytime).crossFade(animDuration).into(ivPlaceholderDayTime);
            Glide.with(this).load(R.drawable.bg_minor_daynight).crossFade(animDuration).into(ivPlaceholderDayNight);
        } else {
            Glide.with(this).load(R.drawable.bg_minor_daytime169).crossFade(animDuration).into(ivPlaceholderDayTime);
            Glide.with(this).load(R.drawable.bg_minor_daynight169).crossFade(animDuration).into(ivPlaceholderDayNight);
        }

        if (isDayTime) {
            ivPlaceholderDayNight.setAlpha(0f);
        } else {
            ivPlaceholderDayTime.setAlpha(0f);
        }

        classFragment.changeTheme(isDayTime);
    }


    /**
     * Builds a MinorGuideController over six PadGuideViews keyed 1 to 6 and the shared mask. If
     * the profile says the minor guide is finished it closes the guide and asks for medals now;
     * otherwise it starts the guide, and medals are requested when onMinorGuideClose fires.
     */
    private void setGuideView() {

        isMinorGuideOver = profileManger.getIsMinorGuideOver();
        minorGuideStepOne = findViewById(R.id.minor_guide_step_one);
        minorGuideStepTwo = findViewById(R.id.minor_guide_step_two);
        minorGuideStepThree = findViewById(R.id.minor_guide_step_three);
        minorGuideStepFour = findViewById(R.id.minor_guide_step_four);
        minorGuideStepFive = findViewById(R.id.minor_guide_step_five);
        minorGuideStepSix = findViewById(R.id.minor_guide_step_six);
        ArrayMap<Integer, PadGuideView> guideViews = new ArrayMap<>();
        guideViews.put(1, minorGuideStepOne);
        guideViews.put(2, minorGuideStepTwo);
        guideViews.put(3, minorGuideStepThree);
        guideViews.put(4, minorGuideStepFour);
        guideViews.put(5, minorGuideStepFive);
        guideViews.put(6, minorGuideStepSix);
        guideController = new MinorGuideController(guideViews, maskFrameLayout, this);
        guideController.setOnHomeClassGuideCloseListener(this);

        if (isMinorGuideOver) {
            guideController.close();
            getMedalToBePicked();
        } else {
            guideController.start();
        }

    }

    // Requests pending medals only when none of the medal-related dialogs is showing
    private void getMedalToBePicked() {

        if (treasureChestDialog != null && treasureChestDialog.getDialog() != null && treasureChestDialog.getDialog().isShowing()) {
            LogUtil.i(TAG, "className:HomeActivity methodName:getMedalToBePicked\t");
            return;
        }


        if (loadingDialog != null && loadingDialog.isShowing()) {
            LogUtil.i(TAG, "className:HomeActivity methodName:getMedalToBePicked\t");
            return;
        }


        if (medalSystemDialog != null && medalSystemDialog.getDialog() != null && medalSystemDialog.getDialog().isShowing()) {
            LogUtil.i(TAG, "className:HomeActivity methodName:getMedalToBePicked\t");
            return;
        }

        presenter.getMedalToBePicked();
    }


    /**
     * Public entry for the class guide: closes the guide when the profile says it is finished,
     * otherwise starts it with startClassGuide.
     */
    public void shouldShowClassGuideView() {

        isClassGuideOver = profileManger.getIsClassGuideOver();

        if (isClassGuideOver) {
            guideController.close();
        } else {
            guideController.startClassGuide();
        }
    }


    /**
     * Returning true consumes every touch on the mask, so while the guide is showing nothing
     * underneath reacts to taps.
     */
    private void preventEventSendToUnderneath() {
        maskFrameLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }


    /**
     * Cross-fades to night: the night layer's alpha animates from 0 to 1 while the day layer's
     * goes from 1 to 0, both over animDuration and started together.
     */
    private void changeDayNight() {
        ValueAnimator placeholderDayNight = ValueAnimator.ofFloat(0, 1);
        placeholderDayNight.setDuration(animDuration);
        placeholderDayNight.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float animatedValue = (Float) animation.getAnimatedValue();
                ivPlaceholderDayNight.setAlpha(animatedValue);
            }
        });

        placeholderDayNight.start();


        ValueAnimator placeholderDayTime = ValueAnimator.ofFloat(1, 0);
        placeholderDayTime.setDuration(animDuration);
        placeholderDayTime.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float animatedValue = (Float) animation.getAnimatedValue();
                ivPlaceholderDayTime.setAlpha(animatedValue);

            }
        });

        placeholderDayTime.start();
    }

    /**
     * Mirror of changeDayNight: the night layer fades from 1 to 0 and the day layer from 0 to 1
     * over animDuration.
     */
    private void changeDayTime() {

        ValueAnimator placeholderDayNight = ValueAnimator.ofFloat(1, 0);
        placeholderDayNight.setDuration(animDuration);
        placeholderDayNight.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float animatedValue = (Float) animation.getAnimatedValue();
                ivPlaceholderDayNight.setAlpha(animatedValue);
            }
        });

        placeholderDayNight.start();


        ValueAnimator placeholderDayTime = ValueAnimator.ofFloat(0, 1);
        placeholderDayTime.setDuration(animDuration);
        placeholderDayTime.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float animatedValue = (Float) animation.getAnimatedValue();
                ivPlaceholderDayTime.setAlpha(animatedValue);
            }
        });

        placeholderDayTime.start();
    }


    // Points the guide mask at the view for the given guide step
    public void showMask(int step) {
        // Steps 1 to 3 target views inside minorClassFragment and return early while those views
        // are still null; step 4 targets the function bar and step 6 the back-home button. Step 5
        // and any other number fall to default and leave the current target unchanged.
        switch (step) {
            case 1: {
                View partClassView = minorClassFragment.getPartClassView();
                if (partClassView == null) {
                    return;
                }
                maskFrameLayout.setTargetView(partClassView);
                break;
            }

            case 2:
                ImageView ivEnterClass = minorClassFragment.getIvEnterClass();
                if (ivEnterClass == null) {
                    return;
                }

                maskFrameLayout.setTargetView(ivEnterClass);
                break;

            case 3:
                ConstraintLayout clPartMinor = minorClassFragment.getClPartMinor();
                if (clPartMinor == null) {
                    return;
                }

                maskFrameLayout.setTargetView(clPartMinor);
                break;

            case 4:
                maskFrameLayout.setTargetView(llFunction);
                break;

            case 6:
                maskFrameLayout.setTargetView(ivBackHome);
                break;

            default:
                break;

        }


    }

    /**
     * Shows the stored user's avatar as a round image and the nickname; a missing UserBean leaves
     * both views as laid out.
     */
    private void setHeader() {
        UserBean user = profileManger.getUserBean();
        if (user == null) {
            LogUtil.e(TAG, "HomeActivity Method setHeader user bean is null");
            return;
        }

        String avatar = user.avatar;
        LogUtil.i(TAG, "HomeActivity setHeader\tavatar:" + avatar);

        GlideUtil.setRoundImage(HomeActivity.this, avatar, ivHeader, R.drawable.ic_home_user, R.drawable.ic_home_user);

        tvName.setText(user.nickname);
    }


    /**
     * Creates both fragments once and maps them under the FRAGMENT_TYPE_* keys, then shows the
     * minor fragment. The same instances are reused for the life of the activity; only the first
     * visit adds each one to the FragmentManager.
     */
    private void addFragment() {
        fragmentMap = new ArrayMap<>();

        minorClassFragment = MinorClassFragment.newInstance();
        classFragment = NewClassFragment.newInstance();

        fragmentMap.put(FRAGMENT_TYPE_MINOR, minorClassFragment);
        fragmentMap.put(FRAGMENT_TYPE_CLASS, classFragment);

        fragmentManager = getSupportFragmentManager();
        loadFragment(FRAGMENT_TYPE_MINOR);
    }

    private void showBackHomeButton() {
        ivBackHome.setVisibility(View.VISIBLE);
    }

    /**
     * Looks up the fragment by its tag; absent means it was never added, so the mapped instance is
     * added, otherwise the existing one is shown. Either way the previous lastFragment is hidden
     * in the same transaction.
     */
    private void changeFragment(String type) {

        Fragment baseFragment = fragmentManager.findFragmentByTag(type);

        // Add the fragment the first time, afterwards only show it again
        if (baseFragment == null) {
            baseFragment = fragmentMap.get(type);
            addFragment(baseFragment, type);
        } else {
            showFragment(baseFragment);
        }

        lastFragment = baseFragment;

    }


    /**
     * Adds into frame_container under the type tag, which is what lets changeFragment find it on
     * the next switch.
     */
    private void addFragment(Fragment fragment, String type) {

        trans = fragmentManager.beginTransaction();
        trans.setCustomAnimations(R.anim.minor_fragment_fade_in, R.anim.minor_fragment_fade_out);
        if (lastFragment != null) {
            trans.hide(lastFragment);
        }

        trans.add(R.id.frame_container, fragment, type);
        // commitAllowingStateLoss lets the switch go through even after onSaveInstanceState, where
        // a plain commit would throw IllegalStateException; the cost is that this change can be
        // lost if state is restored.
        trans.commitAllowingStateLoss();

    }

    private void showFragment(Fragment fragmentClass) {
        trans = fragmentManager.beginTransaction();
        trans.setCustomAnimations(R.anim.minor_fragment_fade_in, R.anim.minor_fragment_fade_out);
        if (lastFragment != null) {
            trans.hide(lastFragment);
        }

        trans.show(fragmentClass);
        trans.commitAllowingStateLoss();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {


            // Returns to the minor fragment, hides the button, logs the action and asks for
            // pending medals, which getMedalToBePicked skips while any medal dialog or the loading
            // dialog is showing.
            case R.id.iv_back_home:
                ivBackHome.setVisibility(View.GONE);
                loadFragment(FRAGMENT_TYPE_MINOR);
                LogUtil.getDataUtil().dataScheduleBackToHomePage();
                getMedalToBePicked();
                break;

            case R.id.iv_medal_system_home_treasure_house: {
                requestPickedMedalsData();
                break;
            }

            case R.id.iv_minor_refresh:


                // Refresh depends on the fragment recorded in fragmentTypeClass: the minor
                // fragment reloads its data; the class fragment reloads only when its adapter
                // exists and is not downloading, otherwise a wait toast is shown.
                // dataHomePageClickRefresh gets 1 for minor and 2 for class.
                if (FRAGMENT_TYPE_MINOR.equals(fragmentTypeClass)) {

                    LogUtil.i(TAG, "className:HomeActivity methodName:onClick\tminor refresh");
                    LogUtil.getDataUtil().dataHomePageClickRefresh(1);
                    minorClassFragment.getMinorData();
                } else {
                    LogUtil.getDataUtil().dataHomePageClickRefresh(2);
                    ClassAdapter classAdapter = classFragment.getClassAdapter();
                    if (classAdapter == null) {
                        LogUtil.e(TAG, "className:HomeActivity methodName:onClick\tclassAdapter is null");
                        return;
                    }

                    if (classAdapter.isDownloadNow()) {
                        ToastUtil.showLong(getString(R.string.download_please_wait));
                        return;
                    }

                    classFragment.refreshLoadData();
                }
                break;
            case R.id.iv_minor_set:

                // Throttles the settings dialog: if it opened at 10,000 ms, a tap at 11,500 ms
                // (difference 1,500) is ignored and a tap at 12,100 ms opens a new SetDialog,
                // which replaces the reference kept in setDialog.
                long currTime = System.currentTimeMillis();
                boolean isToTime = (currTime - lastDialogTime) > 2000;

                if (isToTime) {
                    LogUtil.getDataUtil().dataHomePageClickSetting();
                    lastDialogTime = currTime;
                    setDialog = new SetDialog(this);
                    setDialog.setOwnerActivity(this);
                    setDialog.show();
                }

                break;


        }
    }


    /**
     * Shows the loading dialog, then asks the presenter for picked medals with argument "1"; the
     * answer arrives in onGetMedalSystemFerriesData and the loading dialog is closed in
     * onGetMedalSystemFinish.
     */
    private void requestPickedMedalsData() {
        showMedalLoading();
        presenter.getPickedMedals("1");

    }

    /**
     * One CommonLoadingDialog is created lazily and reused; it is shown only if not already
     * showing, so repeated taps do not stack dialogs.
     */
    private void showMedalLoading() {
        if (loadingDialog == null) {
            loadingDialog = new CommonLoadingDialog(this);
        }

        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * Records the requested type in fragmentTypeClass, which refresh, lesson state and back
     * handling read, and shows the back-home button when switching to the class fragment.
     */
    public void loadFragment(String name) {

        fragmentTypeClass = name;
        if (FRAGMENT_TYPE_CLASS.equals(name)) {
            showBackHomeButton();
        }

        changeFragment(name);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (handler != null) {
            handler.removeMessages(0);
        }

        if (mediaPlayerForceExitClass != null) {
            mediaPlayerForceExitClass.release();
            mediaPlayerForceExitClass = null;
        }
        if (eventBus != null && eventBus.isRegistered(this)) {
            eventBus.unregister(this);
        }

        // These pair with registerBroadCast in onCreate; unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered.
        unregisterReceiver(networkChangeReceiver);
        unregisterReceiver(homeRecevier);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.i(TAG, "HomeActivity onActivityResult\trequestCode:" + requestCode + "\tresultCode:" + resultCode);
        if (requestCode == INSTALL_REQUEST_CODE) {
            LogUtil.d(TAG, "check user has cancel install ");
            // -1 is Activity.RESULT_OK; any other result from the installer counts as a cancelled
            // install and shows a short toast.
            if (resultCode != -1) {
                ToastUtil.showShort("\u60a8\u5df2\u7ecf\u53d6\u6d88\u5b89\u88c5\u6700\u65b0\u7248\u661f\u8fb0\u8bfe\u5802");
            }
        }

        // Request codes forwarded from fragments carry extra high bits
        int unmaskedRequestCode = requestCode & 0xffff;
        LogUtil.i(TAG, "className:HomeActivity methodName:onActivityResult\tunmaskedRequestCode:" + unmaskedRequestCode);

        // Example: a request of 2 started by a fragment can arrive as 65538 (1 << 16 plus 2);
        // masking with 0xffff gives 2, so either form matches. After a class, new log files are
        // started and the logs and volume files uploaded.
        if (requestCode == TEACHING_REQUEST_CODE || unmaskedRequestCode == TEACHING_REQUEST_CODE) {
            LogUtil.d(TAG, "\u4ece\u4e0a\u8bfe\u754c\u9762\u56de\u5230\u4e86\u8bfe\u8868\u754c\u9762");
            createLogFileAndUpload();
            uploadVolumeLog();

            // A result code of 4 is the case that carries the force-exit extras.
            if (resultCode == 4) {
                boolean forceExit = data.getBooleanExtra("force_exit", false);
                // The default of true means the sound plays only when the class screen explicitly
                // sent force_exit true and force_exit_without_audio false.
                boolean forceExitWithoutAudio = data.getBooleanExtra("force_exit_without_audio", true);

                LogUtil.i(TAG, "HomeActivity onActivityResult\tforceExit:" + forceExit);

                if (forceExit && !forceExitWithoutAudio) {

                    LogUtil.i(TAG, "HomeActivity Method onActivityResult force exit");

                    // Any earlier player is released before a new one is created, and onDestroy
                    // releases the last one.
                    if (mediaPlayerForceExitClass != null) {
                        mediaPlayerForceExitClass.release();
                    }
                    mediaPlayerForceExitClass = MediaPlayer.create(MyApplication.getInstance(), R.raw.force_exit_class);
                    mediaPlayerForceExitClass.start();
                }

            }

        }


        // Back from the unknown-sources settings: the stored file is checked again, so the prompt
        // reappears if permission is still missing and the install starts once it is granted; a
        // null file starts a fresh download.
        if (requestCode == UNKNOW_INSTALL_PERMISSION) {
            LogUtil.i(TAG, "className:HomeActivity methodName:onActivityResult\tUNKNOW_INSTALL_PERMISSION");
            checkUnknownInstallPermission(installAPKFile);
        }

        if (requestCode == TEACHING_WRITE_SETTING_REQUEST_CODE) {

            LogUtil.i(TAG, "className:HomeActivity methodName:onActivityResult\tTEACHING_WRITE_SETTING_REQUEST_CODE");


            // Below API 23 there is no runtime write-settings permission, so it is reported as
            // granted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                if (!Settings.System.canWrite(this)) {
                    showCannotSetWritingDialog();
                } else {
                    setDialogAcquireWritingSetting(true);
                }

            } else {

                setDialogAcquireWritingSetting(true);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Forwards the write-settings outcome to the SetDialog created by the settings icon; nothing
     * happens if that dialog was never opened.
     */
    private void setDialogAcquireWritingSetting(boolean has) {
        LogUtil.i(TAG, "className:HomeActivity methodName:setDialogAcquireWritingSetting\thasSetPermission:" + has);

        if (setDialog != null) {
            setDialog.setHasAcquireWritingSetting(has);

        }
    }

    /**
     * Asks the user to allow changing system settings. The positive button opens the settings
     * screen with TEACHING_WRITE_SETTING_REQUEST_CODE, which comes back to onActivityResult for
     * another check; the negative button and the dismiss listener report false to SetDialog.
     */
    private void showCannotSetWritingDialog() {
        LogUtil.i(TAG, "className:HomeActivity methodName:showCannotSetWritingDialog\t");

        DialogUtil.showDialog(this, "\u60a8\u597d\uff0c\u8bf7\u5f00\u542f\u5141\u8bb8\u4fee\u6539\u7cfb\u7edf\u8bbe\u7f6e\u6743\u9650,\u5426\u5219\u65e0\u6cd5\u8c03\u8282\u5c4f\u5e55\u4eae\u5ea6\u54e6\uff01", "\u7acb\u5373\u524d\u5f80", "\u53d6\u6d88", new MaterialDialog.ButtonCallback() {

            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onPositive(MaterialDialog dialog) {
                dialog.dismiss();
                Intent writSettingsIntent = AppInfosUtil.getWritSettingsIntent();
                startActivityForResult(writSettingsIntent, TEACHING_WRITE_SETTING_REQUEST_CODE);
            }

            @Override
            public void onNegative(MaterialDialog dialog) {
                dialog.dismiss();
                setDialogAcquireWritingSetting(false);

            }
        }, true).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                setDialogAcquireWritingSetting(false);
            }
        });
    }

    /**
     * Shows the upgrade dialog again when the stored server version is still above the local one;
     * without a stored response it returns, and a parse failure is only logged.
     */
    private void weatherCancelInstall() {
        if (mAppUpdateEntity == null) {
            return;
        }
        int versionCode = AppInfosUtil.getAppVersionCode();
        try {
            int serviceVersion = Integer.parseInt(mAppUpdateEntity.data.LatestVer);
            if (serviceVersion > versionCode) {
                LogUtil.d(TAG, "user has cancel install");
                showUpdateDialog(mAppUpdateEntity);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d(TAG, e.getMessage());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        printMemoryStorageSize();
        // The background and H5 status are fetched on every resume, so a changed server background
        // shows up after returning to this screen; onGetBackgroundImageSuccess skips reloading
        // when nothing changed.
        presenter.getBackgroundImageResource();
        presenter.checkH5Status();

        // The first resume follows onCreate, which already handles medals through setGuideView or
        // onMinorGuideClose; only later resumes ask again here.
        if (!isFirstResume) {
            getMedalToBePicked();
        }
        isFirstResume = false;
    }

    /**
     * EventBus 2.x delivers to methods named onEvent by parameter type; refresh true starts the
     * spinner and false stops it.
     */
    public void onEvent(HomeRefreshEvent event) {

        if (event.refresh) {
            refreshAnimationStart();
        } else {
            refreshAnimationClose();
        }
    }

    /**
     * Starts spinning the refresh button endlessly.
     */
    public void refreshAnimationStart() {

        // Rotates a full turn about the view's centre (0.5 of its own width and height), 500 ms
        // per turn at constant speed, repeating until refreshAnimationClose clears it.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);

        rotateAnimation.setDuration(500);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        ivMinorRefresh.startAnimation(rotateAnimation);
    }

    /**
     * Stops the refresh button animation.
     */
    public void refreshAnimationClose() {

        ivMinorRefresh.clearAnimation();
    }



    /**
     * Forwards the saved event's class id, positions, source and type to
     * requestLessonCLoseLoopState; a null event is ignored.
     */
    public void onEvent(final EventSaveEvent event) {
        LogUtil.i(TAG, "className:NewClassFragment methodName:onEvent EventSaveEvent \t");
        if (event == null) {
            return;
        }

        requestLessonCLoseLoopState(event.classId, event.layoutPosition,
                event.itemPosition, event.source, event.type);
    }


    public void requestLessonCLoseLoopState(final String classId, final int layoutPosition,
                                            final int itemPosition, final String source, final String type) {

        LogUtil.i(TAG, "className:NewClassFragment methodName:requestLessonCLoseLoopState\tclassId:" + classId +
                "\tlayoutPosition:" + layoutPosition + "\titemPosition:" + itemPosition + "\tsource:" + source);
        // The source becomes the request flag: "2" sends "1", and any other value, null included,
        // sends "0".
        Apis.getInstance().getLessonCloseLoopState(this, classId, "2".equals(source) ? "1" : "0", new AsyncHttpClientUtil.RestResponseHandler<LessonCloseLoopStateEntity>() {
            @Override
            public void onSuccess(LessonCloseLoopStateEntity lessonCloseLoopStateEntity) {
                LogUtil.i(TAG, "className:NewClassFragment methodName:onSuccess\t");
                LessonCloseLoopStateEntity.Data data = lessonCloseLoopStateEntity.data;
                if (data == null) {
                    return;
                }


                // The result goes to whichever fragment fragmentTypeClass names when the response
                // arrives, not when the request was made; the minor fragment gets the class id and
                // source, the class fragment also gets both positions.
                if (FRAGMENT_TYPE_MINOR.equals(fragmentTypeClass)) {
                    if (minorClassFragment == null) {
                        return;
                    }

                    minorClassFragment.setData(data, classId, source);


                } else {
                    if (classFragment == null) {
                        return;
                    }
                    classFragment.setData(data, classId, layoutPosition, itemPosition, source);
                }
            }

            @Override
            public void onFailed(BaseEntity baseEntity) {
                super.onFailed(baseEntity);
                LogUtil.e(TAG, "className:NewClassFragment methodName:onFailed\t" + baseEntity.getErrorMsg());
            }
        });
    }


    @Override
    public void onBackPressed() {

        // While the guide is showing, the back key does nothing.
        if (guideController != null && guideController.isShow()) {
            return;
        }

        // From the class fragment, back returns to the minor fragment and hides the back-home
        // button instead of leaving.
        if (fragmentTypeClass.equals(FRAGMENT_TYPE_CLASS)) {
            loadFragment(FRAGMENT_TYPE_MINOR);
            ivBackHome.setVisibility(View.GONE);
            return;
        }

        if (shouldExitApp()) {
            LogUtil.getDataUtil().dataAppQuit();
            super.onBackPressed();
        }

    }

    // Exits only when back is pressed twice within two seconds
    private boolean shouldExitApp() {
        // Example: a first press at elapsed 50,000 ms with the stamp at 0 gives 50,000 > 2000, so
        // the toast shows, the stamp becomes 50,000 and false is returned; a press at 51,200 gives
        // 1,200 and returns true. elapsedRealtime is unaffected by changes to the wall clock.
        long nowTime = SystemClock.elapsedRealtime();
        long diffTime = nowTime - mLastAppRecordTime;
        if (diffTime > 2000L) {
            ToastUtil.showShort(getString(R.string.string_back_again));
            mLastAppRecordTime = nowTime;
            return false;
        }
        return true;
    }

    /**
     * Downloads the package from DownLoadMainUrl while a horizontal progress dialog shows the
     * percentage. Success closes the dialog and moves to checkUnknownInstallPermission; failure
     * closes it, shows the error and offers a retry dialog whose positive button calls downApp
     * again with the same response.
     */
    private void downApp(final AppUpdateEntity appUpdateEntity) {
        LogUtil.d(TAG, "start to download apk from server");
        final ProgressDialog dialog = DialogUtil.makeProgressDialogHorizontal(this, R.string.progress_waitting, false);
        dialog.show();
        DownloadUtil.get(this, appUpdateEntity.data.DownLoadMainUrl, new DownloadUtil.FileDownloadHandler(this, DownloadUtil.FileDownloadHandler.FORCEDOWNLOAD) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                dialog.dismiss();

                LogUtil.i(TAG, "Open System Install UI To Install APK");

                checkUnknownInstallPermission(file);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, File file) {

                LogUtil.e(TAG, "downloadApp  onFailure  statusCode=" + statusCode);
                dialog.dismiss();
                DialogUtil.showDialog(HomeActivity.this, HomeActivity.this.getString(R.string.update_download_fail),
                        HomeActivity.this.getString(R.string.update_re_download), HomeActivity.this.getString(R.string.update_downlaod_cancel), new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                LogUtil.d("MainActivity", "download app");
                                downApp(appUpdateEntity);
                            }

                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                LogUtil.d("MainActivity", "user cancel download");
                                dialog.dismiss();
                            }
                        }, true);
                showMessage(throwable.getMessage());
            }

            @Override
            public void onProgress(int percent) {
                LogUtil.d(TAG, "downloadApp  onProgress  percent=" + percent);
                super.onProgress(percent);
                dialog.setProgress(percent);
            }
        });


    }


    /**
     * A null file restarts the download. Otherwise the file is remembered, and on API 26 and later
     * the package manager is asked whether this app may install packages; if not, a dialog leads
     * to the settings screen with UNKNOW_INSTALL_PERMISSION and onActivityResult repeats this
     * check. Below API 26, or with permission, the installer starts directly.
     */
    private void checkUnknownInstallPermission(File file) {

        LogUtil.i(TAG, "className:HomeActivity methodName:checkUnknownInstallPermission\t");

        if (file == null) {

            LogUtil.i(TAG, "className:HomeActivity methodName:checkUnknownInstallPermission\t");
            downApp(mAppUpdateEntity);
            return;
        }


        installAPKFile = file;

        LogUtil.i(TAG, "className:HomeActivity methodName:checkUnknownInstallPermission\tBuild.VERSION.SDK_INT >= Build.VERSION_CODES.O:" + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            boolean haveInstallPermission = getPackageManager().canRequestPackageInstalls();
            LogUtil.i(TAG, "className:HomeActivity methodName:checkUnknownInstallPermission\thaveInstallPermission:" + haveInstallPermission);


            if (!haveInstallPermission) {
                DialogUtil.showDialog(HomeActivity.this, "\u60a8\u597d\uff0c\u8bf7\u5f00\u542f\u672a\u77e5\u5e94\u7528\u5b89\u88c5\u6743\u9650,\u5426\u5219\u65e0\u6cd5\u5b89\u88c5\u65b0\u7248\u661f\u8fb0\u8bfe\u5802\u54e6~", "\u7acb\u5373\u524d\u5f80",
                        "\u53d6\u6d88", new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                dialog.dismiss();
                                startActivityForResult(AppInfosUtil.toInstallPermissionSettingIntent(), UNKNOW_INSTALL_PERMISSION);
                            }

                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                dialog.dismiss();
                            }
                        }, true);

            } else {
                startInstallApk(file);
            }
        } else {
            startInstallApk(file);
        }


    }

    /**
     * Launches the system installer for the file with INSTALL_REQUEST_CODE, whose result
     * onActivityResult checks for a cancelled install.
     */
    public void startInstallApk(File file) {

        LogUtil.i(TAG, "className:HomeActivity methodName:startInstallApk\t");

        Intent installAppIntent = AppInfosUtil.getInstallAppIntent(file);
        startActivityForResult(installAppIntent, INSTALL_REQUEST_CODE);

    }


    /**
     * Used after returning from a class: starts a new log file through AgoraVideoManager and a new
     * app log, then uploads log files through VellerelServiceManager.
     */
    private void createLogFileAndUpload() {

        AgoraVideoManager.getInstance().setLogFile();
        LogUtil.makeNewLog();
        VellerelServiceManager.getInstance().uploadLogFile();
    }

    @Override
    public void onGetBackgroundImageFailure() {
        LogUtil.e(TAG, "className:HomeActivity methodName:onGetBackgroundImageFailure\t");
    }

    /**
     * Handles the presenter's background answer. If any of the three values is empty, holiday data
     * is cleared and the default background applied once. Three non-empty values are stored as
     * holiday data and applied unless they equal the last applied set.
     */
    @Override
    public void onGetBackgroundImageSuccess(String is_day, String padResolutionRatio16to10, String padResolutionRatio4to3) {


        // Returns without touching views when ActivityValidateUtil.isValideta rejects this
        // activity.
        if (!ActivityValidateUtil.isValideta(this)) {
            LogUtil.e(TAG, "className:HomeActivity methodName:onGetBackgroundImageSuccess\tactivity is not validate");
            return;
        }

        if (TextUtils.isEmpty(is_day) || TextUtils.isEmpty(padResolutionRatio16to10) || TextUtils.isEmpty(padResolutionRatio4to3)) {
            isHoliday = false;
            noImage();
            // Example: two resumes in a row with no holiday image; the first runs setBackground
            // and sets lastIsNoImage, the second only logs.
            if (!lastIsNoImage) {
                setBackground();
                lastIsNoImage = true;
            } else {
                LogUtil.i(TAG, "className:HomeActivity methodName:onGetBackgroundImageSuccess\tis same empty");
            }


            // Clearing the remembered values means a holiday image that comes back with the same
            // urls after an empty response is applied again rather than skipped.
            lastIsDay = "";
            lastPadResolutionRatio16to10 = "";
            lastPadResolutionRatio4to3 = "";
        } else {
            lastIsNoImage = false;
            isHoliday = true;
            BackgroundImageEntity.Data data = new BackgroundImageEntity.Data();
            data.padResolutionRatio16to10 = padResolutionRatio16to10;
            data.padResolutionRatio4to3 = padResolutionRatio4to3;
            data.is_day = is_day;
            // Stored in the profile before setBackground, which reads holiday data from
            // UserProfileManger rather than from these parameters.
            profileManger.setHolidayData(data);
            isHolidayDayTime(is_day);

            // Skip reloading when the background urls have not changed
            if (lastIsDay.equals(is_day)
                    && lastPadResolutionRatio16to10.equals(padResolutionRatio16to10)
                    && lastPadResolutionRatio4to3.equals(padResolutionRatio4to3)) {
                LogUtil.i(TAG, "className:HomeActivity methodName:onGetBackgroundImageSuccess\tis same url");
                return;
            }

            lastIsDay = is_day;
            lastPadResolutionRatio16to10 = padResolutionRatio16to10;
            lastPadResolutionRatio4to3 = padResolutionRatio4to3;

            setBackground();

        }
    }

    /**
     * Only the exact string "1" means day; any other value, null included, means night.
     */
    private void isHolidayDayTime(String is_day) {
        if ("1".equals(is_day)) {
            isHolidayDayTime = true;
        } else {
            isHolidayDayTime = false;
        }
    }

    /**
     * Clears the profile's holiday data so setBackground and the time-tick handler fall back to
     * the day/night layers.
     */
    private void noImage() {

        if (profileManger == null) {
            return;
        }
        profileManger.setHolidayData(null);
    }

    /**
     * Reuses one MedalSystemDialog, hands it the new data and medal type, and shows it only if it
     * is not already showing and the activity is valid; the bubble is then updated from the same
     * medal box.
     */
    @Override
    public void onGetMedalSystemFerriesData(List<MedalsPickedEntity.DetailListBean> data, MedalBoxEntity medalBoxEntity) {

        LogUtil.i(TAG, "className:HomeActivity methodName:onGetMedalSystemFerriesData\t");


        if (medalSystemDialog == null) {
            medalSystemDialog = new MedalSystemDialog();
        }
        medalSystemDialog.setData(data, currentMedalType, medalBoxEntity);

        if (medalSystemDialog.getDialog() != null && medalSystemDialog.getDialog().isShowing() && !medalSystemDialog.isRemoving()) {
            return;
        }

        if (ActivityValidateUtil.isValideta(this)) {
            medalSystemDialog.show(getSupportFragmentManager(), "");
        }

        setBubble(medalBoxEntity);

    }

    /**
     * When the server reports a medal, shows a full-screen TreasureChestDialog aimed at the
     * treasure-house icon; dismissing it requests the picked-medal list, marks the medal as
     * received in MedalSystemStatusHelper and records the sub medal type. The profile and bubble
     * are updated whether or not a medal is present.
     */
    @Override
    public void onGetMedalToBePicked(MedalsToBePicked.DataBean data) {

        LogUtil.i(TAG, "className:HomeActivity methodName:onGetMedalToBePicked\t");
        boolean isFirstMedal = data.is_first_medal;
        boolean hasMedal = data.has_medal;
        if (hasMedal) {

            FragmentManager supportFragmentManager = getSupportFragmentManager();
            treasureChestDialog = new TreasureChestDialog(data);
            treasureChestDialog.setFinalTargetView(ivMedalSystemHomeTreasureHouse);
            treasureChestDialog.setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_NoTitleBar_Fullscreen);

            treasureChestDialog.show(supportFragmentManager, "treasureChest");
            treasureChestDialog.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    LogUtil.i(TAG, "className:HomeActivity methodName:onDismiss\t");
                    requestPickedMedalsData();
                    MedalSystemStatusHelper.getInstance().setHasGetMedal(true);
                    currentMedalType = data.sub_medal_type;
                }
            });
        }

        profileManger.setMedalToBePicked(data);
        setBubble(data.medal_box);

    }

    /**
     * Hides the bubble when there is no medal box or when the box has neither tips nor a message;
     * otherwise fills and shows it.
     */
    private void setBubble(MedalBoxEntity medal_box) {
        if (medal_box == null) {
            flTreasureChestBubbleNotice.setVisibility(View.GONE);
        } else {
            List<String> medal_tips = medal_box.medal_tips;
            String msg = medal_box.msg;
            if ((medal_tips == null || medal_tips.size() == 0) && TextUtils.isEmpty(msg)) {
                flTreasureChestBubbleNotice.setVisibility(View.GONE);
            } else {
                flTreasureChestBubbleNotice.setVisibility(View.VISIBLE);
                setBubbleNotice(medal_tips, msg);
            }
        }
    }

    /**
     * Rebuilds the flipper from scratch: one text per tip, then the message last. Example: two
     * tips and a message give three children and the flipper cycles; a message alone gives one
     * child and flipping stops.
     */
    private void setBubbleNotice(List<String> medal_tips, String msg) {
        viewFlipper.removeAllViews();
        if (medal_tips != null) {
            for (String text : medal_tips) {
                TextView textView = createTextViewForBubble(text);
                viewFlipper.addView(textView);

            }
        }

        if (!TextUtils.isEmpty(msg)) {
            TextView textView = createTextViewForBubble(msg);
            viewFlipper.addView(textView);
        }

        if (viewFlipper.getChildCount() <= 1) {
            viewFlipper.stopFlipping();
        } else {
            viewFlipper.startFlipping();
        }
    }

    /**
     * Creates a full-size, left-aligned, vertically centred grey text view for one flipper page.
     */
    private TextView createTextViewForBubble(String text) {
        TextView textView = new TextView(this);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        textView.setLayoutParams(layoutParams);
        // The size is given in pixels because getDimension already converts the dimen to pixels;
        // passing it as sp would scale it a second time.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MyApplication.getInstance().getResources().getDimension(R.dimen.x6));
        textView.setTextColor(Color.parseColor("#6f6f6f"));
        textView.setLayoutParams(layoutParams);
        textView.setText(text);
        return textView;
    }

    /**
     * Closes the loading dialog opened by showMedalLoading if it is still showing.
     */
    @Override
    public void onGetMedalSystemFinish() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();

        }
    }


    /**
     * Issues the medal request that setGuideView held back while the minor guide was running.
     */
    @Override
    public void onMinorGuideClose() {
        LogUtil.i(TAG, "className:HomeActivity methodName:onMinorGuideClose\t");
        getMedalToBePicked();
    }

    @Override
    public void onClassGuideClose() {
        LogUtil.i(TAG, "className:HomeActivity methodName:onClassGuideClose\t");
    }

    /**
     * Repeats the storage permission request from onCreate each time the activity comes back from
     * being stopped.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        PermissionStatusValidCheck.getInstance().requestLocalStorage(this);
    }

    @Override
    public boolean isNeedPermissionRequest() {
        return true;
    }


    /**
     * Releases VoicePlayerUtil when the app moves to the background; the foreground case does
     * nothing.
     */
    public void onEvent(EventApplicationBackground eventApplicationBackground) {

        if (eventApplicationBackground == null) {
            LogUtil.e(TAG, "className:HomeActivity methodName:onEvent\teventApplicationBackground is null");
            return;
        }

        if (eventApplicationBackground.isBackground) {
            VoicePlayerUtil.getInstance().release();
        }
    }






}
