/*
 * Replays a recorded class in landscape. It binds the teacher's and students' video tiles and a
 * seek bar to a VideoPlayManager, and shows the course material either as a PDF ViewPager or as an
 * H5 WebView with a 4:3 drawing overlay. getLayoutId is the only place the managers are created,
 * so everything initView builds relies on it having run first. After setup, EventBus events drive
 * the shared class video, material switches, page turns, overlay redraws and the loading spinner,
 * with the static currentMaterialType and mPdfPage tracking what is shown. Leaving goes through
 * onBackPressed, which unregisters from EventBus, stops every player and resets the shared
 * PlaybackDataManager.
 */
package com.vellerel.landiclassplatform.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.ContentLoadingProgressBar;

import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.adapter.GalleryPagerAdapter;
import com.vellerel.landiclassplatform.adapter.PlaybackPagerAdapter;
import com.vellerel.landiclassplatform.base.BaseExtendActivity;
import com.vellerel.landiclassplatform.entity.CommonAnimationCourse;
import com.vellerel.landiclassplatform.entity.CommonMaterialEntity;
import com.vellerel.landiclassplatform.entity.CommonResultEntity;
import com.vellerel.landiclassplatform.entity.PlaybackDetailEntity;
import com.vellerel.landiclassplatform.event.EventPlaybackMaterialChange;
import com.vellerel.landiclassplatform.event.EventPlaybackVideo;
import com.vellerel.landiclassplatform.event.EventRoundProgressBar;
import com.vellerel.landiclassplatform.event.EventTurnPage;
import com.vellerel.landiclassplatform.event.EventUpdate;
import com.vellerel.landiclassplatform.fragment.PDFBitmapFactory;
import com.vellerel.landiclassplatform.fragment.PageFragmentTeach;
import com.vellerel.landiclassplatform.global.h5.OnWebViewLoadListener;
import com.vellerel.landiclassplatform.global.h5.WebH5ClassManager;
import com.vellerel.landiclassplatform.global.h5.WebViewExecutor;
import com.vellerel.landiclassplatform.interfaces.playback.AudioServiceContext;
import com.vellerel.landiclassplatform.interfaces.playback.H5InfoBean;
import com.vellerel.landiclassplatform.interfaces.playback.PeopleVideoInfoBean;
import com.vellerel.landiclassplatform.interfaces.playback.PlaybackDataManager;
import com.vellerel.landiclassplatform.interfaces.playback.SimplePageChangeListener;
import com.vellerel.landiclassplatform.interfaces.playback.SimpleSeekBarChangeListener;
import com.vellerel.landiclassplatform.interfaces.playback.VideoPlayManager;
import com.vellerel.landiclassplatform.tool.SaveEventsManager;
import com.vellerel.landiclassplatform.utils.FileUtil;
import com.vellerel.landiclassplatform.utils.PDFHelper;
import com.vellerel.landiclassplatform.utils.PDFHelperManager;
import com.vellerel.landiclassplatform.utils.TimeUtil;
import com.vellerel.landiclassplatform.utils.UserProfileManger;
import com.vellerel.landiclassplatform.utils.log.LogUtil;
import com.vellerel.landiclassplatform.widgets.ScrollControlViewPager;
import com.vellerel.landiclassplatform.widgets.TouchableFrameLayout;
import com.vellerel.landiclassplatform.widgets.ijkplayer.IJKManager;
import com.vellerel.landiclassplatform.widgets.ijkplayer.VideoPlayerIJK;
import com.vellerel.landiclassplatform.widgets.whiteboard.DrawLineView;
import com.vellerel.landiclassplatform.widgets.whiteboard.WhiteboardManager;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.List;

import wendu.webviewjavascriptbridge.WVJBWebView;

public class PlaybackClassActivity extends BaseExtendActivity implements View.OnClickListener, OnWebViewLoadListener {

    private static final String TAG = "PlaybackClassActivity";
    /**
     * Intent extra keys read by getIntentData; the two position extras fall back to -1 when absent
     * and the string extras to null.
     */
    public static final String TAG_CLASS_ID = "CLASS_ID";
    public static final String TAG_SOURCE = "SOURCE";
    public static final String TAG_POSITION = "POSITION";
    public static final String TAG_ITEM_POSITION = "ITEM_POSITION";
    /**
     * Shared PlaybackDataManager singleton holding the replay's data; assigned in initManager and
     * reset in releaseViewAndData.
     */
    private PlaybackDataManager mDataManager;

    /**
     * 获取视频的通道
     */
    private String mTeacherVideoUrl;
    private String mMeVideoUrl;
    private String mOtherVideoUrl;
    /**
     * Participant info read in setPeopleInfo; any of the three may be null, and each is checked
     * before its name is shown.
     */
    private PeopleVideoInfoBean mTeachInfo;
    private PeopleVideoInfoBean mMeInfo;
    private PeopleVideoInfoBean mOtherInfo;
    private FrameLayout mFrameLayoutVideoPlay;
    /**
     * Tile players found in the layout by initVideo, handed to VideoPlayManager in setVideo, and
     * stopped and nulled in releaseVideoView.
     */
    private VideoPlayerIJK mVideoTeacher;
    private VideoPlayerIJK mVideoMe;
    private VideoPlayerIJK mVideoOther;
    /**
     * Extra player for the class video driven by EventPlaybackVideo; created lazily by
     * setVideoViewLayoutParams inside mFrameLayoutVideoPlay.
     */
    private VideoPlayerIJK mVideoView;

    /**
     * Markers for VideoPlayManager.addSourceFinishData; this activity only sends TYPE_H5_FINISHED,
     * from onH5ResourceLoadComplete.
     */
    public static final int TYPE_VIDEO_FINISHED = 1;
    public static final int TYPE_H5_FINISHED = 2;

    private ScrollControlViewPager mViewPager;
    private SeekBar mSeekBarProgress;
    private TextView mTvLoadPdf;
    private TextView mTvTime;
    private TextView mTvTimeCurrent;
    private ImageButton mImageBtn;
    private AudioManager mAudioManager;
    private PDFHelper mPDFHelper;
    //页面状态
    private int mPdfPage = 0;
    private PlaybackPagerAdapter mPagerAdapter;
    private ContentLoadingProgressBar mProgressBar;
    private CountDownTimer mDebugCountDownTimer;
    private VideoPlayManager mVideoPlayManager;
    /**
     * Values read from the launching Intent and passed unchanged to SaveEventsManager in
     * makeEvent.
     */
    private int position;
    private String source;
    private String classId;
    private int itemPosition;

    //录大班H5
    //==================
    private boolean hasH5;
    private FrameLayout mFlH5OverlayContainer;
    private FrameLayout mFlPdfLoadingStatus;
    private FrameLayout mFlH5WebviewContainer;
    /**
     * WebView and drawing overlay created by mWebViewExecutor; both stay null when hasH5 is false,
     * which the EventUpdate and EventTurnPage handlers check.
     */
    private WVJBWebView h5WebView;
    private DrawLineView h5DrawLineView;
    private LinearLayout mH5RlProgress;
    private ProgressBar mH5ProgressBar;
    private TextView mH5TvPercent;
    private WebViewExecutor mWebViewExecutor;
    /**
     * Holds the WebView; touch is turned off in intH5AnimationClass.
     */
    private TouchableFrameLayout mFlWebViewTouchableContainer;
    //==================

    public static String PB_MATERIAL_TYPE_PDF="PB_MATERIAL_TYPE_PDF";
    public static String PB_MATERIAL_TYPE_H5="PB_MATERIAL_TYPE_H5";
    /**
     * Static, so it outlives a single activity instance; checkMaterialType sets it again at each
     * start, and EventPlaybackMaterialChange switches it during replay.
     */
    public static String currentMaterialType = PB_MATERIAL_TYPE_PDF;

    public static final String INTENT_OBJECT_PLAYBACK_INFO ="INTENT_OBJECT_PLAYBACK_INFO";
    public static final String INTENT_INTEGER_STUDENT_NUM ="INTENT_INTEGER_STUDENT_NUM";

    /**
     * Creates the managers, then picks the layout by student count. 2 gives
     * activity_playback_class3 and a student count of 2. Every other value, including 0 or 3,
     * gives activity_playback_class2 and a count of 1.
     */
    @Override
    public int getLayoutId() {
        initManager();
        int studentNum = mDataManager.getStudentNum();
        LogUtil.d(TAG, "studentNum:"+studentNum);
        if(studentNum==2){
            mVideoPlayManager.setStudentNum(2);
            return R.layout.activity_playback_class3;
        }else {
            mVideoPlayManager.setStudentNum(1);
            return R.layout.activity_playback_class2;
        }
    }

    /**
     * Order matters here. initMediaController finds the seek bar, time label and ViewPager that
     * setVideo, initPdf and setMaterialUI use. initVideo must precede setVideo. checkMaterialType
     * sets hasH5 before intH5AnimationClass reads it. setRoundProgress finds mProgressBar, which
     * later drag and EventRoundProgressBar handlers touch.
     */
    @Override
    protected void initView(Bundle savedInstanceState, View view) {
        LogUtil.v(TAG,"initView");
        EventBus.getDefault().register(this);
        setLandscapeScreen(); //设置横屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getIntentData();
        IJKManager.getInstance().init();
        checkMaterialType();
        initMediaController();
        initVideo();
        initPdf();
        setVideo();
        setPeopleInfo();
        back();
        setRoundProgress();
        intH5AnimationClass();
    }

    /**
     * Derives hasH5 and currentMaterialType from the data manager. It runs at start and again
     * whenever an EventPlaybackMaterialChange arrives outside a change time.
     */
    private void checkMaterialType() {

        hasH5 = mDataManager.isHasH5Material();
        if(hasH5){
            currentMaterialType = PB_MATERIAL_TYPE_H5;
        }else{
            currentMaterialType = PB_MATERIAL_TYPE_PDF;
        }
        LogUtil.i(TAG,"className:"+TAG+" methodName:checkMaterialType"+"\t"+"mHasH5Material:"+hasH5);
    }

    /**
     * The views are looked up in every case so that setMaterialUI can toggle them. Only with H5
     * material does it create the WebView, an overlay starting at page 0 and the download
     * listener. The listener is set before createInfoAndCheckFile starts the check, so any status
     * the check reports reaches it. Status 4 loads the page, 8 is only logged and any other status
     * is ignored.
     */
    private void intH5AnimationClass() {

        mFlH5OverlayContainer = (FrameLayout) findViewById(R.id.fl_h5_overlay_container);
        mFlPdfLoadingStatus = (FrameLayout) findViewById(R.id.fl_pdf_loading_status);
        mFlH5WebviewContainer = (FrameLayout) findViewById(R.id.fl_h5_web_view_container);
        mFlWebViewTouchableContainer = findViewById(R.id.fl_h5_web_view_touchable_container);
        mFlWebViewTouchableContainer.setCanTouchable(false);
        mH5RlProgress = (LinearLayout) findViewById(R.id.rl_progress);
        mH5ProgressBar = (ProgressBar) findViewById(R.id.pb);
        mH5TvPercent = (TextView) findViewById(R.id.tv_percent);

        if(hasH5){
            mWebViewExecutor = new WebViewExecutor(this, mDataManager.getMid(),true);
            mWebViewExecutor.setOnWebViewLoadListener(this);
            h5WebView = mWebViewExecutor.createJsBridgeWebViewInFrameLayout();
            h5DrawLineView = mWebViewExecutor.createDrawLineViewInFrameLayout(true);
            h5DrawLineView.setPageNum(0);
            WebH5ClassManager.getInstance().setH5ClassSourceStatusListener(new WebH5ClassManager.H5ClassSourceStatusListener() {
                @Override
                public void onStatus(WebH5ClassManager.Info info, int status, double progress) {
                    // 4: downloaded, 8: download failed
                    if (status == 4) {
                        LogUtil.i(TAG,"className:"+"MyH5ClassSourceStatusListener"+" methodName:onStatus "+" Status.downloaded");
                        mWebViewExecutor.loadH5();
                    } else {
                        if (status == 8) {
                            LogUtil.e(TAG,"className:"+TAG+" methodName:onStatus downloadFail");
                        }
                    }
                }
            });
            WebH5ClassManager.getInstance().createInfoAndCheckFile(generateClassInfoBean());

        }
        setMaterialUI();
    }

    /**
     * Builds the request shape WebH5ClassManager expects from the replay's H5InfoBean. When that
     * bean is null, the entity carries only the material mid, with no animation_course and no id.
     */
    private CommonResultEntity generateClassInfoBean() {
        CommonResultEntity entity = new CommonResultEntity();
        CommonMaterialEntity commonMaterialEntity = new CommonMaterialEntity();
        entity.material = commonMaterialEntity;
        H5InfoBean h5InfoBean = mDataManager.getH5InfoBean();
        if(h5InfoBean!=null){
            CommonAnimationCourse commonAnimationCourse = new CommonAnimationCourse();
            commonMaterialEntity.animation_course = commonAnimationCourse;
            commonAnimationCourse.name = h5InfoBean.name;
            commonAnimationCourse.file_md5 = h5InfoBean.fileMd5;
            commonAnimationCourse.backup_url = h5InfoBean.backupUrl;
            commonAnimationCourse.main_url = h5InfoBean.mainUrl;
            entity.id = h5InfoBean.classId;
        }
        commonMaterialEntity.mid = mDataManager.getMid();
        return entity;
    }

    /**
     * The WebView is shown only when the current type is H5 and H5 material exists. An H5 type
     * without H5 material falls back to the PDF pager and its loading status, the same as the PDF
     * type. Each H5 switch reattaches the WebView and overlay and re-measures the overlay.
     */
    private void setMaterialUI() {
        if (checkIsH5MaterialType()) {
            if (hasH5) {
                mViewPager.setVisibility(View.GONE);
                mFlH5WebviewContainer.setVisibility(View.VISIBLE);
                mFlPdfLoadingStatus.setVisibility(View.GONE);
                addH5WebView();
                addH5DrawLineView();
            } else {
                mViewPager.setVisibility(View.VISIBLE);
                mFlH5WebviewContainer.setVisibility(View.GONE);
                mFlPdfLoadingStatus.setVisibility(View.VISIBLE);
            }
        }else{
            mViewPager.setVisibility(View.VISIBLE);
            mFlH5WebviewContainer.setVisibility(View.GONE);
            mFlPdfLoadingStatus.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A View can have only one parent, so the WebView is detached from any earlier container
     * first; adding it while still attached would throw IllegalStateException.
     */
    private void addH5WebView() {
        ViewParent parent = h5WebView.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(h5WebView);
        }
        mFlWebViewTouchableContainer.addView(h5WebView);
    }

    private void addH5DrawLineView() {
        ViewParent parent = h5DrawLineView.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(h5DrawLineView);
        }
        // Overlay goes into its own container, separate from the WebView's touch-disabled
        // container.
        mFlH5OverlayContainer.addView(h5DrawLineView);

        setH5OverlaySize(h5DrawLineView);
    }

    /**
     * Posted so that it runs after layout, when the container reports its real size. It fits a 4:3
     * box inside the container. For 1920x1000 the ratio is 1.92, above 1.333, so the height stays
     * 1000 and the width becomes 1333. For 1000x1000 the width stays 1000 and the height becomes
     * 750. A zero-sized container yields 0x0.
     */
    public void setH5OverlaySize(final DrawLineView drawLineView) {
        mFlH5OverlayContainer.post(new Runnable() {
            @Override
            public void run() {
                int w = mFlH5OverlayContainer.getWidth();
                int h = mFlH5OverlayContainer.getHeight();

                double ratioCont = (double)w / (double)h;
                double ratioSource = (double)4 / (double)3;

                FrameLayout.LayoutParams usedFl = (FrameLayout.LayoutParams) drawLineView.getLayoutParams();

                if(ratioCont > ratioSource){
                    usedFl.height = h;
                    usedFl.width = (int) ((double)h * ratioSource);
                }else{
                    usedFl.width = w;
                    usedFl.height = (int) ((double)w / ratioSource);
                }
                drawLineView.setLayoutParams(usedFl);
            }
        });
    }

    /**
     * True only when the static type equals PB_MATERIAL_TYPE_H5; null, empty or the PDF value give
     * false.
     */
    public boolean checkIsH5MaterialType(){
        if(!TextUtils.isEmpty(currentMaterialType)&&!PB_MATERIAL_TYPE_PDF.equals(currentMaterialType)&&PB_MATERIAL_TYPE_H5.equals(currentMaterialType))
            return true;
        else
            return false;
    }

    /**
     * Missing int extras become -1 and missing strings null; the analytics event is saved right
     * after reading them.
     */
    private void getIntentData() {
        classId = getIntent().getStringExtra(TAG_CLASS_ID);
        source = getIntent().getStringExtra(TAG_SOURCE);
        position = getIntent().getIntExtra(TAG_POSITION, -1);
        itemPosition = getIntent().getIntExtra(TAG_ITEM_POSITION, -1);
        makeEvent();
    }

    private void makeEvent() {
        SaveEventsManager.getInstance().saveEvent(this, "104", classId, position, source, itemPosition);
    }

    /**
     * Spinner starts hidden; onDragFinish shows it and EventRoundProgressBar toggles it.
     */
    private void setRoundProgress() {
        mProgressBar = (ContentLoadingProgressBar) findViewById(R.id.clpb);

        mProgressBar.setVisibility(View.GONE);

    }

    /**
     * 设置延时视频辅助信息
     */
    private void setDebugVideoMode() {
        TextView teacherTime = (TextView) findViewById(R.id.tv_teacher_time);
        TextView meTime = (TextView) findViewById(R.id.tv_me_time);
        TextView otherTime = (TextView) findViewById(R.id.tv_other_time);
    }

    /**
     * onPause switches to portrait, so landscape is applied again on every resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setLandscapeScreen27();
    }

    /**
     * 返回按钮
     */
    private void back() {
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * 名字设置
     */
    private void setPeopleInfo() {
        TextView teacherName = (TextView) findViewById(R.id.tv_teacher_name);
        TextView otherName = (TextView) findViewById(R.id.tv_other_name);
        TextView myName = (TextView) findViewById(R.id.tv_my_name);

        PlaybackDataManager manager = PlaybackDataManager.getInstance();
        mTeachInfo = manager.getTeachInfo();
        mMeInfo = manager.getMeInfo();
        mOtherInfo = manager.getOtherInfo();

        if (mTeachInfo != null) {
            teacherName.setText(mTeachInfo.nickname);
        }

        if (mMeInfo != null) {
            myName.setText(mMeInfo.nickname);
        }

        if(otherName !=null){
            if(mOtherInfo !=null){
                otherName.setText(mOtherInfo.nickname);
            }
        }
    }

    /**
     * 初始化视频
     */
    private void initVideo() {
        mVideoTeacher = (VideoPlayerIJK) findViewById(R.id.video_teacher);
        mVideoMe = (VideoPlayerIJK) findViewById(R.id.video_me);
        mVideoOther = (VideoPlayerIJK) findViewById(R.id.video_other);
    }


    /**
     * Pauses playback and restores portrait before the framework's own pause handling.
     */
    @Override
    protected void onPause() {
        if (mVideoPlayManager != null) {
            mVideoPlayManager.pause();
        }
        setPortraitScreen();
        super.onPause();
    }

    /**
     * Called from getLayoutId; the AudioManager is fetched through the context wrapped in
     * attachBaseContext.
     */
    private void initManager() {
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mDataManager = PlaybackDataManager.getInstance();
        mVideoPlayManager = new VideoPlayManager();
    }
    /**
     * 设置视频
     */
    private void setVideo() {
        mVideoPlayManager.setVideoView(mVideoTeacher,mVideoMe,mVideoOther);
        mVideoPlayManager.setProgressView(mSeekBarProgress,mTvTimeCurrent);
    }

    /**
     * The whiteboard is set up first, whatever the PDF state. The PDF opens only when the file for
     * the URL is already on disk under FileUtil's download name. Otherwise it is just logged, and
     * the pager is left without an adapter.
     */
    private void initPdf() {
        initWhiteboard();

        String url = mDataManager.getPdfUrl();
        LogUtil.d(TAG, "loadPdf " + " pdf_url=" + url);
        File file = FileUtil.getDownloadFileName(url);
        if (file == null || !file.exists()) {
            LogUtil.e(TAG, "file null,download pdf");
        } else {
            LogUtil.i(TAG, "file exists,init pdf");
            initPdf(file.getAbsolutePath());
        }
    }

    /**
     * 初始化白板
     */
    private void initWhiteboard() {
        WhiteboardManager manager = WhiteboardManager.getInstance();
        manager.clear();

        PlaybackDataManager playbackDataManager = mDataManager;
        if(playbackDataManager == null){
            LogUtil.e(TAG,"data manager is null");
            return;
        }
        List<PlaybackDetailEntity.StudentsBean> studentsBeanList = playbackDataManager.getStudents();
        if(studentsBeanList == null){
            LogUtil.e(TAG,"students is null");
            return;
        }

        PeopleVideoInfoBean teacherInfo = mDataManager.getTeachInfo();
        if(teacherInfo == null){
            LogUtil.e(TAG,"className:"+TAG+" methodName:initWhiteboard teacherInfo is null");
            return;
        }

        String my = UserProfileManger.getInstance().getId();
        if(my == null){
            LogUtil.e(TAG,"my is is null");
            return;
        }

        int studentCount = studentsBeanList.size();
        LogUtil.i(TAG,"className:"+TAG+" methodName:initWhiteboard"+"\t"+"当前录屏的学生数量是:"+studentCount);
        if(studentCount==1){
            PlaybackDetailEntity.StudentsBean studentsBean = studentsBeanList.get(0);
            if(studentsBean == null){
                LogUtil.e(TAG,"className:"+TAG+" methodName:initWhiteboard"+" "+"studentsBean is null");
                return;
            }
            String otherStudent = studentsBean.sid;
            if(my.equals(otherStudent)){
                otherStudent=null;
            }
            manager.initPlayback(null,null,teacherInfo.userId,otherStudent);
        }else if(studentCount==2){
            for (PlaybackDetailEntity.StudentsBean student : studentsBeanList) {
                if(student == null){
                    LogUtil.e(TAG,"student is null");
                    continue;
                }
                if(!my.equals(student.sid)){
                    String otherStudent = student.sid;
                    manager.initPlayback(null,null,teacherInfo.userId,otherStudent);
                    break;
                }
            }
        }
    }

    //视频控制条初始化
    private void initMediaController() {
        mImageBtn = (ImageButton) findViewById(R.id.pause);
        mImageBtn.setOnClickListener(this);
        mTvTimeCurrent = (TextView) findViewById(R.id.time_current);
        mSeekBarProgress = (SeekBar) findViewById(R.id.media_progress);
        mTvLoadPdf = (TextView) findViewById(R.id.tv_load_pdf);
        mViewPager = (ScrollControlViewPager) findViewById(R.id.viewpager);

        mFrameLayoutVideoPlay = (FrameLayout) findViewById(R.id.frameLayout_video_play);

        mSeekBarProgress.setOnSeekBarChangeListener(new SimpleSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mVideoPlayManager.setMediaControllerStatus(progress);
            }

            @Override
            protected void onDragFinish(int progress) {
                LogUtil.d(TAG,"\tonDragFinish\t\tprogress\t"+progress);
                mImageBtn.setImageResource(getDrawable("ic_media_pause"));
                mProgressBar.setVisibility(View.VISIBLE);
                mVideoPlayManager.setProgress(progress, true);
            }
        });

        // Total-time label is written once here from the seek bar's current max and is not
        // refreshed afterwards.
        mTvTime = (TextView) findViewById(R.id.time);
        // The replay's timeline: the seek bar's max, the seconds VideoPlayManager's timer runs.
        mTvTime.setText(TimeUtil.secToTime(mSeekBarProgress.getMax()));
    }

    /**
     * Volume keys are consumed on both key down and key up but act only on ACTION_DOWN, so one
     * press moves the music stream exactly one step. Without an AudioManager, keys get the default
     * handling.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (mAudioManager == null) {
            return super.dispatchKeyEvent(event);
        }
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    increaseVolume();
                }
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    decreaseVolume();
                }
                return true;
            default:
                return super.dispatchKeyEvent(event);
        }
    }

    /**
     * Raises STREAM_MUSIC one step, playing the feedback sound and showing the system volume
     * panel.
     */
    private void increaseVolume() {
        /**
         * adjustStreamVolume(streamType,direction,flags);
         * int streamType 需要修改的声音类型
         * int direction  -1:声音减一个单位
         * int flags      系统音量信息
         */
        mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_PLAY_SOUND | AudioManager.FLAG_SHOW_UI);
    }

    private void decreaseVolume() {
        mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_PLAY_SOUND | AudioManager.FLAG_SHOW_UI);
    }


    /**
     * Registered only on mImageBtn. The icon shows the action the next tap performs: play while
     * paused, pause while playing.
     */
    @Override
    public void onClick(View v) {
        if (mVideoPlayManager == null) {
            LogUtil.e(TAG, "mVideoPlayManager == null");
            return;
        }
        if (mVideoPlayManager.isPlay()) {
            mImageBtn.setImageResource(getDrawable("ic_media_play"));
            mVideoPlayManager.pause();
        } else {
            mImageBtn.setImageResource(getDrawable("ic_media_pause"));
            mVideoPlayManager.play();
        }
    }

    /**
     * Looks the name up in the Android framework's own drawables rather than the app's.
     * getIdentifier returns 0 when no such name exists.
     */
    @DrawableRes
    private int getDrawable(String icMediaPlay) {
        return Resources.getSystem().getIdentifier(icMediaPlay, "drawable", "android");
    }

    /**
     * Every service lookup that falls through to the base context, including AUDIO_SERVICE in
     * initManager, uses the context returned by AudioServiceContext.getContext.
     */
    @Override
    protected void attachBaseContext(Context base) {
        LogUtil.d(TAG, "attachBaseContext");
        super.attachBaseContext(AudioServiceContext.getContext(base));
    }

    /**
     * Back key down is routed to detectFinish and consumed, so the system never handles it
     * directly.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogUtil.d(TAG, "onKeyDown");
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            detectFinish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A finished replay exits at once. An unfinished one asks for confirmation first, and cancel
     * only dismisses the dialog.
     */
    private void detectFinish() {
        if(mVideoPlayManager == null){
            finish();
        }
        if (mVideoPlayManager.isFinishPlay()) {
            unScribeAndFinish();
        } else {
            LogUtil.d(TAG, "mVideoPlayManager.isFinishPlay():" + mVideoPlayManager.isFinishPlay());
            new AlertDialog.Builder(this).setTitle(getString(R.string.dialog_title_warn)).setMessage("录屏回放还没有结束,是否退出?")
                    .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    unScribeAndFinish();
                }
            }).create().show();
        }
    }

    /**
     * onBackPressed releases views and data before the VideoPlayManager subscription is dropped.
     */
    private void unScribeAndFinish() {
        onBackPressed();
        if (mVideoPlayManager != null) {
            mVideoPlayManager.unSubscribe();
        }
    }

    /**
     * 初始化pdf
     * @param path pdf本地路径
     */
    private void initPdf(String path) {
        try {
            mPDFHelper = PDFHelperManager.get(path);
        } catch (Exception e) {
            e.printStackTrace();
            mTvLoadPdf.setText(getResources().getString(R.string.mtl_load_fail));
            LogUtil.e(TAG, "pdf load error" + e.getMessage());
        }

        viewpagerConfig(path);
    }

    /**
     * viewpager设置
     *
     * @param path
     */
    private void viewpagerConfig(final String path) {
        if (mPDFHelper == null) {
            return;
        }

        PlaybackDetailEntity.ClassBean classBean = mDataManager.getClassBean();
        if (classBean == null) {
            LogUtil.d(TAG, "+ class is null");
            return;
        }

        mPagerAdapter = new PlaybackPagerAdapter(getSupportFragmentManager(), path, classBean.id, mPDFHelper.getPageCount(),mViewPager);
        mViewPager.setChildCanTouch(true);
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setAdapter(mPagerAdapter);

        mTvLoadPdf.setText("");

        mViewPager.addOnPageChangeListener(new SimplePageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The guard tests the page stored before this selection. The current fragment is
                // reset before the new position is stored and passed to PDFBitmapFactory.
                if (mPdfPage >= 0 && mPdfPage <= mPagerAdapter.getCount()) {
                    PageFragmentTeach fragment = mPagerAdapter.getCurrentFragment();
                    if (fragment == null) {
                        LogUtil.e(TAG, "currentFragment is null");
                        return;
                    }
                    fragment.resetPage();
                    mPdfPage = position;
                    PDFBitmapFactory.getInstance(path).setCurrentPage(position);
                }
            }
        });
    }

    /**
     * Inverts the base class's full-screen choice.
     */
    @Override
    protected boolean isFullScreen() {
        return !super.isFullScreen();
    }

    /**
     * Releases resources before the default back handling finishes the activity.
     */
    @Override
    public void onBackPressed() {
        releaseViewAndData();
        super.onBackPressed();
    }

    /**
     * 回收资源
     */
    private void releaseViewAndData() {
        LogUtil.v(TAG,"releaseViewAndData");
        PDFBitmapFactory.currentPage = 0;
        EventBus.getDefault().unregister(this);
        releaseVideoManager();
        releaseCountDownTimer();
        releaseVideoView();
        releaseClassMessage();
        if (mWebViewExecutor != null) {
            mWebViewExecutor.release();
        }
        PlaybackDataManager.getInstance().resetData();
    }

    private void releaseVideoManager() {
        LogUtil.v(TAG,"releaseVideoManager");
        if(mVideoPlayManager == null){
            LogUtil.e(TAG,"mVideoPlayManager==null");
            return;
        }
        mVideoPlayManager.releaseProgress();
    }

    /**
     * 清除白板
     */
    private void releaseClassMessage() {
        WhiteboardManager.getInstance().clear();
    }

    /**
     * 回收CountDownTimer
     */
    private void releaseCountDownTimer() {
        LogUtil.v(TAG,"releaseCountDownTimer");
        if(mDebugCountDownTimer!=null){
            LogUtil.i(TAG,"mDebugCountDownTimer is not null");
            mDebugCountDownTimer.cancel();
        }
        if(mVideoPlayManager == null){
            LogUtil.i(TAG,"mVideoPlayManager==null");
            return;
        }
        mVideoPlayManager.cancelCountDownTimer();
    }

    /**
     * Releases the IJK player manager, then stops each tile that exists and nulls it. The class
     * video player is removed from its container before it is stopped.
     */
    private void releaseVideoView() {
        LogUtil.v(TAG,"releaseVideoView");
        IJKManager.getInstance().release();
        if (mVideoTeacher == null) {
            LogUtil.w(TAG, "path teacher is null");
        } else {
            mVideoTeacher.stopPlayback();
            mVideoTeacher = null;
        }

        if (mVideoMe == null) {
            LogUtil.w(TAG, "path me is null");
        } else {
            mVideoMe.stopPlayback();
            mVideoMe = null;
        }

        if (mVideoView == null) {
            LogUtil.w(TAG, "path view is null");
        } else {
            mFrameLayoutVideoPlay.removeAllViews();
            mVideoView.stopPlayback();
        }

        if (mVideoOther == null) {
            LogUtil.w(TAG, "mVideoOther==null");
        } else {
            mVideoOther.stopPlayback();
            mVideoOther = null;
        }
    }

    /**
     * This EventBus finds handlers by the name onEvent and the parameter type. An event without a
     * DataBean is dropped after logging.
     */
    public void onEvent(EventPlaybackVideo event){
        LogUtil.d(TAG,"onEvent EventPlaybackVideo");
        PlaybackDetailEntity.DataBean mDataBean = event.mDataBean;
        if(mDataBean==null){
            LogUtil.e(TAG,"PlaybackDetailEntity.DataBean==null");
            return;
        }
        LogUtil.d(TAG,"event.videoOffsetTime:"+event.videoOffsetTime);
        videoViewOperate(mDataBean,event.videoOffsetTime);

    }

    /**
     * 讲课类型分为:播放 暂停 结束 图片
     * @param mDataBean
     */
    private void videoViewOperate(PlaybackDetailEntity.DataBean mDataBean,int videoOffsetTime) {
        LogUtil.v(TAG,"videoViewOperate");
        int type = mDataBean.type;
        LogUtil.i(TAG,"VideoType:"+type);
        switch (type){
            case 1:
                mVideoView.start();
                break;
            case 2:
                videoSeekTo(videoOffsetTime);
                mVideoView.pause();
                break;
            case 3:
                videoSeekTo(videoOffsetTime);
                mVideoView.start();
                break;
            case 4:
                stopVideoView();
                break;
            case 5:
                createVideoView(mDataBean.video);
                break;
            case 7:
                videoSeekTo(videoOffsetTime);
                break;
        }

    }

    /**
     * Offsets arrive in seconds and seekTo takes milliseconds, so 12 becomes 12000. An offset of 0
     * skips the seek entirely.
     */
    private void videoSeekTo(int videoOffsetTime) {
        if (videoOffsetTime != 0) {
            LogUtil.i(TAG,"videoOffsetTime:"+videoOffsetTime);
            mVideoView.seekTo(videoOffsetTime * 1000);
        }
    }

    /**
     * The player stays attached to its hidden container, so a later type-5 event reuses it.
     */
    private void stopVideoView() {
        LogUtil.i(TAG,"stopVideoView");
        if (mVideoView != null) {
            mVideoView.stopPlayback();
        }
        mFrameLayoutVideoPlay.setVisibility(View.GONE);
    }

    /**
     * Creates the player on first use only. The video must already be downloaded, since a null
     * file from FileUtil returns before the container is shown. This only sets the source;
     * playback starts on a later type 1 or 3 event.
     */
    private void createVideoView(String video) {
        LogUtil.i(TAG, "current play path url:" + video);
        if(mVideoView == null){
            LogUtil.i(TAG,"mVideoView == null");
            setVideoViewLayoutParams();
        }
        File fileByUrl = FileUtil.getDownloadFileName(video);
        if(fileByUrl==null){
            LogUtil.e(TAG,"fileByUrl==null");
            return;
        }
        String absolutePath = fileByUrl.getAbsolutePath();
        LogUtil.d(TAG,"path file Path:"+absolutePath);
        mVideoView.setVideoURI(absolutePath);
        mFrameLayoutVideoPlay.setVisibility(View.VISIBLE);
    }

    /**
     * 设置上层视频LayoutParams
     */
    private void setVideoViewLayoutParams() {
        LogUtil.i(TAG,"setVideoViewLayoutParams");
        mVideoView = new VideoPlayerIJK(this);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        mVideoView.setLayoutParams(layoutParams);
        mFrameLayoutVideoPlay.addView(mVideoView);
    }


    /**
     * Shows or hides the spinner as the event asks.
     */
    public void onEvent(EventRoundProgressBar event){
        boolean visible = event.visible;
        mProgressBar.setVisibility(visible?View.VISIBLE:View.GONE);
    }

    /**
     * Reports the H5 resource as ready, then asks VideoPlayManager to re-check whether every
     * required source has finished.
     */
    @Override
    public void onH5ResourceLoadComplete() {
        mVideoPlayManager.addSourceFinishData(TYPE_H5_FINISHED);
        mVideoPlayManager.checkResourceFinishedStatus();
    }

    /**
     * Exactly 100 hides the notice; any other value, including a fraction just below 100, shows
     * the percent text.
     */
    @Override
    public void onLoadProgress(double percent, CharSequence percentStr) {
        if (percent != 100) {
            showH5Notice(percentStr);
        } else {
            onH5PageFinish();
        }
    }

    @Override
    public void onH5PageFinish() {
        dismissH5Notice();
    }

    public void showH5Notice(CharSequence percent) {
        mH5RlProgress.setVisibility(View.VISIBLE);
        mH5TvPercent.setText(percent);
    }

    public void dismissH5Notice() {
        mH5RlProgress.setVisibility(View.GONE);
        mH5TvPercent.setText("");
    }

    /**
     * Outside a change time, the type is recomputed from the data, which restores H5 whenever the
     * class has H5 material. Otherwise "5001" selects PDF and "5002" selects H5. Any other code is
     * logged and changes nothing.
     */
    public void onEvent(EventPlaybackMaterialChange eventPlaybackMaterialChange){
        if(eventPlaybackMaterialChange==null){
            LogUtil.e(TAG,"className:"+PlaybackClassActivity.class.getSimpleName()+" methodName:onEvent eventPlaybackMaterialChange is null");
            return;
        }
        if(eventPlaybackMaterialChange.isNotInChangeTime) {
            checkMaterialType();
            setMaterialUI();
        }else{
            String changeType = eventPlaybackMaterialChange.changeType;
            LogUtil.i(TAG,"className:"+PlaybackClassActivity.class.getSimpleName()+" methodName:onEvent"+"\t"+"changeType:"+changeType);
            if("5001".equals(changeType)){
                //change to pdf
                currentMaterialType = PlaybackClassActivity.PB_MATERIAL_TYPE_PDF;
                setMaterialUI();
            }else if("5002".equals(changeType)){
                //change to h5
                currentMaterialType = PlaybackClassActivity.PB_MATERIAL_TYPE_H5;
                setMaterialUI();
            }else{
                LogUtil.e(TAG,"className:"+PlaybackClassActivity.class.getSimpleName()+" methodName:onEvent 未知的教材类型");
            }
        }
    }

    /**
     * Redraws the overlay only while H5 is shown and the overlay exists; PDF pages are not
     * touched.
     */
    public void onEvent(EventUpdate event){
        if (PB_MATERIAL_TYPE_H5.equals(currentMaterialType) && h5DrawLineView != null) {
            h5DrawLineView.invalidate();
        }
    }

    /**
     * An H5 page number goes to the overlay. Otherwise, including H5 without an overlay, it turns
     * the PDF pager.
     */
    public void onEvent(EventTurnPage event) {
        final int page = event.pageNum;
        if (PB_MATERIAL_TYPE_H5.equals(currentMaterialType) && h5DrawLineView != null) {
            h5DrawLineView.setPageNum(page);
            h5DrawLineView.invalidate();
        } else {
            setPdfPage(page);
        }
    }

    /**
     * Repeats of the current page are dropped, and pages outside 0 to count-1 are ignored: with 10
     * pages, 3 moves and 10 does not. mPdfPage is stored at once, and setCurrentItem is posted so
     * the pager moves on the UI thread.
     */
    private void setPdfPage(int page) {
        if(mPdfPage==page){
            return;
        }
        GalleryPagerAdapter mAdapter = mPagerAdapter;
        if(mAdapter ==null){
            return;
        }
        final int count = mAdapter.getCount();
        if (page >= 0 && page < count) {
            mPdfPage = page;
            mViewPager.post(new Runnable() {
                @Override
                public void run() {
                    mViewPager.setCurrentItem(page);
                }
            });
        }
    }

}
