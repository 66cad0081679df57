/*
 * Runs the landscape awards screen that a student sees at the end of a lesson. onCreate picks a
 * two-seat or three-seat layout from the launch intent, restores each student's last award from
 * the class info, cycles a looping background and attaches the live video views. Award events from
 * the message bus then fly an award image from the bottom to the winners' seats, with a crown
 * swapped for an opened-crown picture once it lands. Every exit path sets one of the result codes
 * before calling releaseRes, which tears down listeners, the background loop and the video views
 * and then finishes the activity.
 */
package com.vellerel.landiclassplatform.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.IntRange;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.collection.ArrayMap;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.legacy.widget.Space;

import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.animation.AnimationProvider;
import com.vellerel.landiclassplatform.animation.AwardsAnimationListener;
import com.vellerel.landiclassplatform.base.BaseActivity;
import com.vellerel.landiclassplatform.base.MyApplication;
import com.vellerel.landiclassplatform.dialog.EvaluateDialog;
import com.vellerel.landiclassplatform.entity.AwardsMapEntity;
import com.vellerel.landiclassplatform.entity.CommonLastAwardsInfoEntity;
import com.vellerel.landiclassplatform.entity.CommonResultEntity;
import com.vellerel.landiclassplatform.entity.CommonStudentsEntity;
import com.vellerel.landiclassplatform.entity.UserBean;
import com.vellerel.landiclassplatform.event.EventAwardsJoin;
import com.vellerel.landiclassplatform.event.EventAwardsLeaved;
import com.vellerel.landiclassplatform.event.EventAwardsMode;
import com.vellerel.landiclassplatform.event.EventClassMode;
import com.vellerel.landiclassplatform.event.EventExitClass;
import com.vellerel.landiclassplatform.event.EventForceExitClass;
import com.vellerel.landiclassplatform.event.EventHomePress;
import com.vellerel.landiclassplatform.event.EventLogout;
import com.vellerel.landiclassplatform.event.EventRefreshApp;
import com.vellerel.landiclassplatform.event.EventVerifyInClass;
import com.vellerel.landiclassplatform.message.MsgAwardsMode;
import com.vellerel.landiclassplatform.message.MsgClassMode;
import com.vellerel.landiclassplatform.message.MsgVerifyInClass;
import com.vellerel.landiclassplatform.message.msgManager.RTCBaseVideoManger;
import com.vellerel.landiclassplatform.message.msgManager.RtcView;
import com.vellerel.landiclassplatform.utils.ActivityValidateUtil;
import com.vellerel.landiclassplatform.utils.DeviceUtil;
import com.vellerel.landiclassplatform.utils.GsonUtil;
import com.vellerel.landiclassplatform.utils.ImageUtil;
import com.vellerel.landiclassplatform.utils.KeyboardUtils;
import com.vellerel.landiclassplatform.utils.ResourceUtil;
import com.vellerel.landiclassplatform.utils.TimeUtil;
import com.vellerel.landiclassplatform.utils.UserProfileManger;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

import de.greenrobot.event.EventBus;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class AwardsActivity extends BaseActivity {
    /**
     * Intent extra key under which the AwardsMapEntity is returned when the screen goes back to
     * class mode.
     */
    public static final String AWARDS_RESULT_CODE = "AWARDS_RESULT_CODE";
    private static final String TAG = "AwardsActivity";
    /**
     * Result codes handed to the caller through setResult: 1 means the class is over, 2 means
     * return to class mode with the awards map, 3 means re-enter the class after a refresh event,
     * 4 means the student was forced out.
     */
    public static final int TEACHING_BACK_FINISH_RESULT_CODE = 1;
    public static final int TEACHING_BACK_RETURN_RESULT_CODE = 2;
    public static final int TEACHING_BACK_RE_ENTER_CLASS_CODE = 3;
    public static final int TEACHING_BACK_FORCE_EXIT_CLASS_CODE = 4;
    private MediaPlayer mMediaPlayer;

    private ConstraintLayout mClAwardBg;
    private FrameLayout mFlTopMe;
    private FrameLayout mFlTopOther;
    private TextView mTvName;
    private TextView mTvNameOther;
    private TextView mTvLikeNum;
    private TextView mTvLikeNumOther;
    private RelativeLayout mRlTeacherBottom;
    private ImageView mIvMoveLeft;
    private ImageView mIvMoveRight;
    private ImageView mIvSunshine;
    private RelativeLayout mRlNameImage;
    private Space mSpaceHolder;
    private ImageView mIvPhTopLeft;
    private ImageView mIvPhBottomLeft;
    private ImageView mIvPhTopRight;
    private ImageView mIvPhBottomRight;
    private ImageView mIvPhBottomLeftRope;
    private ImageView mIvPhBottomRightRope;
    private LinearLayout mLlPlaceholderOne;
    private LinearLayout mLlPlaceholderTwo;
    private TextView mTvLeftWords;
    private TextView mTvRightWords;
    private TextView mTvBottomWords;
    private ImageView mIvPhTrophyLeft;
    private ImageView mIvPhTrophyRight;
    private ImageView mIvBack;

    /**
     * Maps a drawable layer id to the picture that replaces the moving image when its fly-in ends;
     * cleared at the start of each award and filled only for a crown.
     */
    private ArrayMap<Integer, Integer> mLayerMap;
    private Integer mImageResource;

    /**
     * Position in backgroundImageList of the next frame the handler shows; the handler wraps it
     * back to 0 when it reaches the list size.
     */
    private int backgroundImageIndex = 0;

    /**
     * Scale applied to the crown on phones only, both to the restored crown placeholder and
     * (through the scale-down animation) to a crown flying in.
     */
    public static final float crownScaleRate = 0.7f;
    /**
     * The 20dp dimension in pixels, added to the crown's landing height on phones so it sits lower
     * over the seat.
     */
    private int mDP20;
    /**
     * Latest award per student id; filled from the class info at start, overwritten by every award
     * event and handed back to the caller when class mode resumes.
     */
    private ArrayMap<String, CommonLastAwardsInfoEntity> mAwardsMap;
    /**
     * Layer id inside the moving image's LayerDrawable that is hidden until landing; -1 means no
     * such layer, which makes setDrawableAlpha do nothing.
     */
    private int mLeftLayer = -1;
    private int mRightLayer = -1;
    private CommonStudentsEntity mOther;
    private String mOtherId;
    private CommonStudentsEntity mMy;
    private EvaluateDialog mEvaluateDialog;
    private RtcView mMySurfaceView;
    private RtcView mTeacherSurfaceView;
    private RtcView mOtherSurfaceView;
    private List<Bitmap> backgroundImageList = new ArrayList<>();
    private String mClassId;
    private int mMyLikeNum;
    private int mOtherLikeNum;
    private String mTeacherId;
    /**
     * Ids of the students currently in the class, used to decide whether the other student's video
     * is shown at start.
     */
    private ArrayList<Integer> mArrayId;
    /**
     * True when the class was already rated, in which case the teacher leaving does not open the
     * rating dialog.
     */
    private boolean mIsComment;
    private UserBean mUser;
    private boolean isPad;
    /**
     * When non-empty, realFinishClass does not offer the plain exit dialog.
     */
    private String mCmc;
    /**
     * Set just before returning to class mode so that onPause keeps landscape instead of rotating
     * to portrait; onResume clears it.
     */
    private boolean mIsChangeClassMode;
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener;
    private CommonResultEntity mClassInfo;
    private boolean isOneToOne;

    /**
     * Drives the background loop: each WHAT_CHANGE_BACKGROUND message shows one frame and posts
     * the next one 100 ms later, so the nine frames of backgroundImageList form a 900 ms cycle
     * that repeats until removeHandlerMessage clears the queue.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == WHAT_CHANGE_BACKGROUND) {
                // Wrap-around: after frame index 8 is shown the index becomes 9, equal to the list
                // size, so the next message restarts at 0.
                if (backgroundImageIndex == backgroundImageList.size()) {
                    backgroundImageIndex = 0;
                }
                // When the activity is no longer valid, no frame is shown and no next message is
                // posted, which ends the loop.
                if (ActivityValidateUtil.isValideta(AwardsActivity.this)) {
                    Bitmap bitmap = backgroundImageList.get(backgroundImageIndex);
                    if (!bitmap.isRecycled()) {
                        ivBackground.setImageBitmap(bitmap);
                    }
                    // The next message is posted before the index is advanced; the index is only
                    // read when that message arrives, so the order does not change which frame is
                    // shown.
                    sendEmptyMessageDelayed(WHAT_CHANGE_BACKGROUND, 100);
                    backgroundImageIndex++;
                }
            }
        }

    };
    private boolean mIsWebTest;
    private ImageView ivBackground;
    public static final int WHAT_CHANGE_BACKGROUND = 2;

    /**
     * Sets up a fullscreen landscape window and then builds the screen in a fixed order: the layer
     * map, the layout and data from the intent, the video views, then the award sound map.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before initLayout calls setContentView; Android
        // rejects them once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 	隐藏标题
        setLandscapeScreen();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); //  隐藏状态栏
        setLandscapeScreen();
        LogUtil.i("TAG_VELLEREL", "[颁奖界面]进入了颁奖的界面");
        EventBus.getDefault().register(this);
        initImageMap();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // initLayout must run first because the layout it inflates holds every view looked up in
        // initViewAndData.
        final Intent intent = initLayout();
        initViewAndData(intent);
        sunshineAnim();
        // initAgora reads mMy, mOther, mClassInfo and mArrayId, so it depends on initViewAndData
        // having filled them.
        initAgora();
        initMusicPlayer();
    }

    /**
     * Award id to sound resource; only ids 1, 2, 7, 8, 9 and 10 have an entry.
     */
    private ArrayMap<Integer, Integer> mMusicMap;

    private void initMusicPlayer() {
        mMusicMap = new ArrayMap<>();
        mMusicMap.put(7, R.raw.award_music_aircraft);
        mMusicMap.put(1, R.raw.award_music_crown);
        mMusicMap.put(8, R.raw.award_music_diamonds);
        mMusicMap.put(10, R.raw.award_music_flower);
        mMusicMap.put(2, R.raw.award_music_medal);
        mMusicMap.put(9, R.raw.award_music_trophy);

    }

    /**
     * Rotates to portrait when the screen goes to the background, except while handing back to
     * class mode, where the next screen stays in landscape.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (!mIsChangeClassMode) {
            setPortraitScreen();
        }
    }

    /**
     * Restores landscape each time the screen comes back and resets the class-mode handoff flag.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setLandscapeScreen27();
        mIsChangeClassMode = false;
    }

    private void initImageMap() {
        LogUtil.i(TAG, "initImageMap");
        if (mLayerMap == null) {
            mLayerMap = new ArrayMap<>();
        }
    }

    /**
     * Chooses the layout from the "other_id" extra: a non-empty id means a second student is
     * present and the three-seat layout is used; an empty id gives the one-to-one layout. Returns
     * the intent, which may be null, for initViewAndData.
     */
    @Nullable
    private Intent initLayout() {
        final Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("other_id")) {
                mOtherId = intent.getStringExtra("other_id");
                if (!TextUtils.isEmpty(mOtherId)) {
                    isOneToOne = false;
                    setContentView(R.layout.activity_awards_three);
                } else {
                    isOneToOne = true;
                    setContentView(R.layout.activity_awards_two);
                }
                LogUtil.i(TAG, "otherId:" + mOtherId);
            }
        }
        return intent;
    }

    /**
     * Looks up the views of whichever layout was inflated and reads the class data from the
     * intent; views only some layouts contain are null-checked before use.
     */
    private void initViewAndData(Intent intent) {
        isPad = MyApplication.getInstance().isPad();
        mDP20 = (int) getResources().getDimension(R.dimen.dimen_20dp);
        mUser = UserProfileManger.getInstance().getUserBean();
        Guideline guide = findViewById(R.id.guide_horizontal_23);
        ConstraintLayout.LayoutParams layoutParams23 = (ConstraintLayout.LayoutParams) guide.getLayoutParams();
        // Moves the horizontal guideline to 23% of the height on tablets and 25% on phones.
        if (isPad) {
            layoutParams23.guidePercent = 0.23f;
        } else {
            layoutParams23.guidePercent = 0.25f;
        }
        guide.setLayoutParams(layoutParams23);
        ivBackground = findViewById(R.id.iv_background);
        ivBackground.setScaleType(ImageView.ScaleType.FIT_XY);
        // Starts the background loop; the ImageView must already be found because the first
        // handler message uses it.
        setAwardBg();
        mFlTopMe = findViewById(R.id.fl_student_top);
        mFlTopOther = findViewById(R.id.fl_student_top_other);
        mTvName = findViewById(R.id.tv_name);
        mTvNameOther = findViewById(R.id.tv_name_other);
        mTvLikeNum = findViewById(R.id.tv_like_num);
        mTvLikeNumOther = findViewById(R.id.tv_like_num_other);
        mRlTeacherBottom = findViewById(R.id.rl_teacher_bottom);
        mIvMoveLeft = findViewById(R.id.iv_move_left);
        // The moving award images and the left caption are brought to the front so the flying
        // award is drawn above the placeholders and videos.
        if (mIvMoveLeft != null) {
            mIvMoveLeft.bringToFront();
        }
        mIvMoveRight = findViewById(R.id.iv_move_right);
        if (mIvMoveRight != null) {
            mIvMoveRight.bringToFront();
        }
        mRlNameImage = findViewById(R.id.rl_name_image);
        mSpaceHolder = findViewById(R.id.space_placeholder);
        mIvPhTopLeft = findViewById(R.id.iv_ph_top_left);
        mIvPhBottomLeft = findViewById(R.id.iv_ph_bottom_left);
        mIvPhTopRight = findViewById(R.id.iv_ph_top_right);
        mIvPhBottomRight = findViewById(R.id.iv_ph_bottom_right);
        mIvPhBottomLeftRope = findViewById(R.id.iv_ph_bottom_left_rope);
        mIvPhBottomRightRope = findViewById(R.id.iv_ph_bottom_right_rope);
        mIvPhTrophyLeft = findViewById(R.id.iv_ph_trophy_left);
        mIvPhTrophyRight = findViewById(R.id.iv_ph_trophy_right);
        mLlPlaceholderOne = findViewById(R.id.ll_placeholder_one);
        mLlPlaceholderTwo = findViewById(R.id.ll_placeholder_two);
        mTvLeftWords = findViewById(R.id.tv_left_words);
        if (mTvLeftWords != null) {
            mTvLeftWords.bringToFront();
        }
        mTvRightWords = findViewById(R.id.tv_right_words);
        mTvBottomWords = findViewById(R.id.tv_bottom_words);

        if (intent != null) {
            if (intent.hasExtra("classid")) {
                mClassId = intent.getStringExtra("classid");
                LogUtil.i("TAG_VELLEREL", "[颁奖界面]mClassId:" + mClassId);
            }
            if (intent.hasExtra("TAG_MY_LIKE_NUM")) {
                mMyLikeNum = intent.getIntExtra("TAG_MY_LIKE_NUM", 0);
                LogUtil.i("TAG_VELLEREL", "[颁奖界面]mMyLikeNum:" + mMyLikeNum);
            }
            if (intent.hasExtra("TAG_OTHER_LIKE_NUM")) {
                mOtherLikeNum = intent.getIntExtra("TAG_OTHER_LIKE_NUM", 0);
                LogUtil.i("TAG_VELLEREL", "[颁奖界面]mOtherLikeNum:" + mOtherLikeNum);
            }
            if (intent.hasExtra("teacher_id")) {
                mTeacherId = intent.getStringExtra("teacher_id");
                LogUtil.i("TAG_VELLEREL", "[颁奖界面]teacherId:" + mTeacherId);
            }
            if (intent.hasExtra("TAG_WHO_IS_ON_CLASS")) {
                mArrayId = intent.getIntegerArrayListExtra("TAG_WHO_IS_ON_CLASS");
                LogUtil.i("TAG_VELLEREL", "[颁奖界面]当前上课的学生的id" + mArrayId.toString());
            }
            if (intent.hasExtra("TAG_IS_COMMENT")) {
                mIsComment = intent.getBooleanExtra("TAG_IS_COMMENT", false);
                LogUtil.i("TAG_VELLEREL", "[颁奖界面]mIsComment:" + mIsComment);
            }
            // class_info is a JSON string of CommonResultEntity; it gives the web-test flag, cmc,
            // the students and the teacher.
            if (intent.hasExtra("class_info")) {
                mClassInfo = GsonUtil.fromJson(intent.getStringExtra("class_info"), CommonResultEntity.class);
                mIsWebTest = mClassInfo.is_web_test;
                mCmc = mClassInfo.cmc;
                LogUtil.i(TAG, "className:AwardsActivity methodName:initViewAndData\tmCmc:" + mCmc);

                if (mClassInfo != null) {
                    // Every student whose sid is not the current user's id fills the right seat
                    // and becomes mOther, so with more than one such student the last one wins;
                    // the matching student fills the left seat as mMy. Each seat also gets its
                    // like count and restored award.
                    for (CommonStudentsEntity students : mClassInfo.students) {
                        if (!students.sid.equals(UserProfileManger.getInstance().getId())) {
                            mOther = students;
                            mTvLikeNumOther.setText(getString(R.string.awards_like_number, mOtherLikeNum));
                            mTvNameOther.setText(mOther.nickname);
                            initOriginalGift(mOther, students.sid, false);
                        } else {
                            mMy = students;
                            mTvLikeNum.setText(getString(R.string.awards_like_number, mMyLikeNum));
                            mTvName.setText(mUser.nickname);
                            initOriginalGift(mMy, students.sid, true);
                        }
                    }
                }
            }
        }
        // The on-screen back button and the hardware back key both go through realFinishClass.
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                realFinishClass();
            }
        });
        keyboardConfig();

    }

    /**
     * Rebuilds the frame list from the start and posts the first frame at once.
     */
    private void setAwardBg() {
        backgroundImageIndex = 0;
        setBackgroundImageData();
        handler.sendEmptyMessage(WHAT_CHANGE_BACKGROUND);
    }

    /**
     * Builds the nine background frames as a ping-pong sequence 1,2,3,4,5,4,3,2,1, each compressed
     * to the device's width and height.
     */
    private void setBackgroundImageData() {
        backgroundImageList.clear();
        AwardsActivity.this.backgroundImageList.add(ImageUtil.compressJPEG(R.drawable.bg_award1,
                DeviceUtil.getDeviceWidth(), DeviceUtil.getDeviceHeight()));
        AwardsActivity.this.backgroundImageList.add(ImageUtil.compressJPEG(R.drawable.bg_award2,
                DeviceUtil.getDeviceWidth(), DeviceUtil.getDeviceHeight()));
        AwardsActivity.this.backgroundImageList.add(ImageUtil.compressJPEG(R.drawable.bg_award3,
                DeviceUtil.getDeviceWidth(), DeviceUtil.getDeviceHeight()));
        AwardsActivity.this.backgroundImageList.add(ImageUtil.compressJPEG(R.drawable.bg_award4,
                DeviceUtil.getDeviceWidth(), DeviceUtil.getDeviceHeight()));
        AwardsActivity.this.backgroundImageList.add(ImageUtil.compressJPEG(R.drawable.bg_award5,
                DeviceUtil.getDeviceWidth(), DeviceUtil.getDeviceHeight()));
        AwardsActivity.this.backgroundImageList.add(ImageUtil.compressJPEG(R.drawable.bg_award4,
                DeviceUtil.getDeviceWidth(), DeviceUtil.getDeviceHeight()));
        AwardsActivity.this.backgroundImageList.add(ImageUtil.compressJPEG(R.drawable.bg_award3,
                DeviceUtil.getDeviceWidth(), DeviceUtil.getDeviceHeight()));
        AwardsActivity.this.backgroundImageList.add(ImageUtil.compressJPEG(R.drawable.bg_award2,
                DeviceUtil.getDeviceWidth(), DeviceUtil.getDeviceHeight()));
        AwardsActivity.this.backgroundImageList.add(ImageUtil.compressJPEG(R.drawable.bg_award1,
                DeviceUtil.getDeviceWidth(), DeviceUtil.getDeviceHeight()));
    }

    /**
     * Watches the decor view for the soft keyboard; while it is showing, an open rating dialog
     * cannot be cancelled by touching outside it. The returned listener is kept so
     * removeKeyboardConfig can detach it.
     */
    private void keyboardConfig() {
        mGlobalLayoutListener = KeyboardUtils.doMonitorSoftKeyWord(getWindow().getDecorView(), new KeyboardUtils.OnSoftKeyWordShowListener() {
            @Override
            public void hasShow(boolean isShow) {
                if (mEvaluateDialog != null) {
                    mEvaluateDialog.setCanceledOnTouchOutside(!isShow);
                }
            }
        });
    }

    /**
     * Shows a student's award from a previous session in that student's seat. A null award info or
     * empty award id leaves the seat empty; an id that is not a number, such as "abc", fails
     * parsing and is only logged, so neither the map nor the seat changes.
     */
    private void initOriginalGift(CommonStudentsEntity students, String sid, boolean isMySelf) {

        LogUtil.i(TAG, "initOriginalGift");
        CommonLastAwardsInfoEntity lastAwardsInfo = students.lastAwardsInfo;
        if (mAwardsMap == null) {
            mAwardsMap = new ArrayMap<>();
        }
        if (lastAwardsInfo != null) {
            String awardId = lastAwardsInfo.award_id;
            if (TextUtils.isEmpty(awardId)) {
                LogUtil.i(TAG, "className:AwardsActivity methodName:initOriginalGift\tawardId is empty");
                return;
            }
            // A numeric id such as "9" becomes the drawable name "icon_award_9", is stored in
            // mAwardsMap under the student's sid and decides which placeholder view is shown.
            try {
                //这句话能执行下面几句，说明awardId是一个数字型的字符串
                int intValue = Integer.parseInt(awardId);
                Integer integer = getResourceByResourceName(intValue);
                CommonLastAwardsInfoEntity commonLastAwardsInfoEntity = new CommonLastAwardsInfoEntity();
                commonLastAwardsInfoEntity.award_id = awardId;
                commonLastAwardsInfoEntity.sid = sid;
                mAwardsMap.put(sid, commonLastAwardsInfoEntity);
                if (!isMySelf) {
                    //设置对方的背景
                    setOtherPlaceholder(integer);
                } else {
                    //设置自己的背景
                    setMyPlaceholder(integer);
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e(TAG, "awardId不是一个数字型的字符串:" + LogUtil.getStackTraceString(e));
                return;
            }
        } else {
            return;
        }
    }

    /**
     * Resolves an award id to its drawable id by name, so award 2 becomes icon_award_2; the
     * placeholder and animation code compare the result with the icon_award_1, _2 and _9 ids.
     */
    private Integer getResourceByResourceName(int id) {
        LogUtil.i(TAG, "className:AwardsActivity methodName:getResourceByResourceName\tid:" + id);

        Integer integer = ResourceUtil.getDrawableResourceByName(MessageFormat.format("icon_award_{0}", id));
        return integer;
    }

    private void setMyPlaceholder(Integer integer) {
        LogUtil.i(TAG, "setMyPlaceholder");
        // The left seat is always this user. A crown uses the fixed top view, scaled to
        // crownScaleRate (0.7) on phones, and a trophy uses its own view. Both of these views are
        // only made visible here; their pictures come from the layout. Any other award is set on
        // the bottom view, and a medal (award 2) also shows its rope.
        if (integer == R.drawable.icon_award_1) {
            mIvPhTopLeft.setVisibility(View.VISIBLE);
            if (!isPad) {
                mIvPhTopLeft.setScaleX(crownScaleRate);
                mIvPhTopLeft.setScaleY(crownScaleRate);
            }
        } else if (integer == R.drawable.icon_award_9) {
            mIvPhTrophyLeft.setVisibility(View.VISIBLE);
        } else {
            if (integer == R.drawable.icon_award_2) {
                mIvPhBottomLeftRope.setVisibility(View.VISIBLE);
            }
            mIvPhBottomLeft.setImageResource(integer);
            mIvPhBottomLeft.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Mirror of setMyPlaceholder for the right seat, which holds the other student: crown on the
     * top view, trophy on its own view, any other award on the bottom view with the rope added for
     * a medal.
     */
    private void setOtherPlaceholder(Integer integer) {
        Log.d(TAG, "setOtherPlaceholder");

        if (integer == R.drawable.icon_award_1) {
            mIvPhTopRight.setVisibility(View.VISIBLE);
            if (!isPad) {
                mIvPhTopRight.setScaleX(crownScaleRate);
                mIvPhTopRight.setScaleY(crownScaleRate);
            }
        } else if (integer == R.drawable.icon_award_9) {
            mIvPhTrophyRight.setVisibility(View.VISIBLE);
        } else {
            if (integer == R.drawable.icon_award_2) {
                mIvPhBottomRightRope.setVisibility(View.VISIBLE);
            }
            mIvPhBottomRight.setVisibility(View.VISIBLE);
            mIvPhBottomRight.setImageResource(integer);
        }
    }

    /**
     * Award message from the message bus: data.sids lists the winners and data.awardid the award;
     * a missing message or data is ignored.
     */
    public void onEvent(EventAwardsMode eventAwardsMode) {
        LogUtil.i("TAG_VELLEREL", "[颁奖界面]收到了都是颁奖的消息");
        MsgAwardsMode msgAwardsMode = eventAwardsMode.mMsgAwardsMode;
        if (msgAwardsMode != null) {
            MsgAwardsMode.DataBean data = msgAwardsMode.data;
            if (data != null) {
                startAnim(mIvMoveLeft, mIvMoveRight, data.sids, data.awardid);
            }
        }
    }

    /**
     * Records the award, then measures the laid-out views to get flight distances: height is the
     * placeholder row height used as the upward travel, heightTwo is the name-image height and X
     * half the placeholder width. The seat count decided in initLayout picks the animation path.
     */
    private void startAnim(ImageView ivOne, ImageView ivTwo, List<String> sids, int awardId) {
        LogUtil.i(TAG, "startAnim");
        saveAwards(sids, awardId);
        playMusicAccordingAwardId(awardId);
        // Cleared for every award so a crown layer entry from an earlier award cannot swap the
        // picture of a later, different award.
        mLayerMap.clear();
        int height = mLlPlaceholderOne.getMeasuredHeight();
        int width = mLlPlaceholderOne.getMeasuredWidth();
        int heightTwo = mRlNameImage.getMeasuredHeight();
        int X = width / 2;
        if (!isOneToOne) {
            twoStudent(sids, awardId, height, heightTwo, X);
        } else {
            oneStudent(awardId, height, heightTwo, X);
        }
    }

    private void playMusicAccordingAwardId(int awardId) {

        if (mMusicMap == null) {
            LogUtil.e(TAG, "playMusicAccordingAwardId\tmMusicMap is null");
        }
    }

    /**
     * One-to-one path: the only student is on the left. The left placeholders are hidden, the
     * award image rises by the placeholder height and then a second stage brings it to the seat;
     * when that stage ends a crown becomes the opened crown and a medal gets its rope.
     */
    private void oneStudent(int awardId, int height, int heightTwo, int X) {
        AnimationProvider animationProvider = AnimationProvider.getInstance();
        Animation uniqueUpOne = animationProvider.getOneToOneUpTranslate(-height);
        Integer integer = getResourceByResourceName(awardId);
        mIvMoveLeft.setImageResource(integer);
        mIvMoveLeft.startAnimation(uniqueUpOne);
        mIvPhTopLeft.setVisibility(View.GONE);
        mIvPhBottomLeftRope.setVisibility(View.GONE);
        mIvPhBottomLeft.setVisibility(View.GONE);
        mIvPhTrophyLeft.setVisibility(View.GONE);
        // For a crown, height2 is the landing offset: with height 300 and heightTwo 80 it is -300
        // + 40 = -260, and on a phone where mDP20 is 40 px it becomes -220. For every other award
        // it stays 0.
        int height2 = 0;
        if (integer == R.drawable.icon_award_1) {
            mLeftLayer = R.id.star;
            height2 = -height + (heightTwo / 2);
            if (!isPad) {
                height2 += mDP20;
            }
            mLayerMap.put(R.id.star, R.drawable.layer_crown_open);
            setDrawableAlpha(mIvMoveLeft, mLeftLayer, 0);
        }

        // A trophy restarts the image with a plain upward move whose next stage is a horizontal
        // move of -X to the left; the rising animation started above is replaced by this one.
        if (integer == R.drawable.icon_award_9) {
            Animation uniqueUpTwo = AnimationProvider.getInstance().getUpTranslate(-height);
            mIvMoveLeft.startAnimation(uniqueUpTwo);
            Animation uniqueHorizontal = AnimationProvider.getInstance().getHorizontal(0, -X, -height,
                    height2);
            uniqueUpTwo.setAnimationListener(new AwardsAnimationListener(mIvMoveLeft, uniqueHorizontal));
        } else {
            final Animation animationLeft = getOneToOneCrownAnimation(height, integer, height2);
            uniqueUpOne.setAnimationListener(new AwardsAnimationListener(mIvMoveLeft, animationLeft));
            // mLeftLayer is a field that keeps R.id.star after any earlier crown, but the layer
            // map was cleared in startAnim, so the picture is only swapped when this award is a
            // crown. integer is captured from the enclosing method.
            animationLeft.setAnimationListener(new AwardsAnimationListener(mLeftLayer) {
                @Override
                public void onAnimationEnd(Animation animation) {
                    if (mLayerMap.containsKey(mLeftLayer)) {
                        mIvMoveLeft.setImageResource(mLayerMap.get(mLeftLayer));
                    }
                    if (integer == R.drawable.icon_award_2) {
                        mIvPhBottomLeftRope.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Builds the one-to-one landing move from -height down to height2; on phones a crown's move is
     * wrapped by the scale-down animation so it shrinks while landing.
     */
    private Animation getOneToOneCrownAnimation(int height, Integer integer, int height2) {
        Animation animationLeft;
        if (integer == R.drawable.icon_award_1 && !isPad) {
            animationLeft = AnimationProvider.getInstance().getOneToOneDownTranslate(-height, height2);
            Animation scaleCrownDownAnimation =
                    AnimationProvider.getInstance().getScaleDownAnimation(animationLeft);
            animationLeft = scaleCrownDownAnimation;
        } else {
            animationLeft = AnimationProvider.getInstance().getOneToOneDownTranslate(-height, height2);
        }
        return animationLeft;
    }

    /**
     * Three-seat path. x is the horizontal distance from the centre to each seat: Y is half the
     * spacer width, so with a 400 px placeholder (X = 200) and a 100 px spacer (Y = 50) x is 250;
     * a trophy flies further, to 2X + Y = 450. The left image always moves by -x and the right by
     * +x.
     */
    private void twoStudent(List<String> sids, int awardId, int height, int heightTwo, int X) {
        LogUtil.i(TAG, "twoStudent");
        int Y = mSpaceHolder.getMeasuredWidth() / 2;
        int x = Y + X;
        if (sids != null) {
            mImageResource = getResourceByResourceName(awardId);
            int size = sids.size();
            int heightOne = 0;
            int heightTwo2 = 0;
            // One winner: the seat is found by comparing the winner's sid with the current user's
            // id; only that seat's placeholders are hidden and only that seat's image is set.
            if (size == 1) {
                LogUtil.i(TAG, "pickOne");
                if (!sids.get(0).equals(UserProfileManger.getInstance().getId())) {
                    LogUtil.i(TAG, "pick Other");
                    mIvPhTopRight.setVisibility(View.GONE);
                    mIvPhBottomRight.setVisibility(View.GONE);
                    mIvPhBottomRightRope.setVisibility(View.GONE);
                    mIvPhTrophyRight.setVisibility(View.GONE);
                    mIvMoveRight.setImageResource(mImageResource);
                    if (mImageResource == R.drawable.icon_award_1) {
                        LogUtil.i(TAG, "other one pick crown");
                        // A single crown lands at -height + heightTwo / 2 with no phone
                        // adjustment, unlike the two-winner case below.
                        mRightLayer = R.id.star;
                        setDrawableAlpha(mIvMoveRight, mRightLayer, 0);
                        heightTwo2 = -height + (heightTwo / 2);
                        mLayerMap.put(R.id.star, R.drawable.layer_crown_open);

                    } else if (mImageResource == R.drawable.icon_award_9) {
                        x = X * 2 + Y;
                    }
                } else {
                    LogUtil.i(TAG, "pickMe");
                    mIvMoveLeft.setImageResource(mImageResource);
                    mIvPhTopLeft.setVisibility(View.GONE);
                    mIvPhBottomLeft.setVisibility(View.GONE);
                    mIvPhBottomLeftRope.setVisibility(View.GONE);
                    mIvPhTrophyLeft.setVisibility(View.GONE);
                    if (mImageResource == R.drawable.icon_award_1) {
                        LogUtil.i(TAG, "me one pick crown");
                        mLeftLayer = R.id.star;
                        setDrawableAlpha(mIvMoveLeft, mLeftLayer, 0);
                        heightOne = -height + (heightTwo / 2);
                        mLayerMap.put(R.id.star, R.drawable.layer_crown_open);
                    } else if (mImageResource == R.drawable.icon_award_9) {
                        x = X * 2 + Y;
                    }
                }
            } else {
                // Two or more winners: all placeholders are cleared and both seats get the same
                // award image.
                LogUtil.i(TAG, "pick two student");
                setPHGone();
                mIvMoveLeft.setImageResource(mImageResource);
                mIvMoveRight.setImageResource(mImageResource);
                if (mImageResource == R.drawable.icon_award_1) {
                    LogUtil.i(TAG, "both pick crown");
                    mLeftLayer = R.id.star;
                    mRightLayer = R.id.star;
                    mLayerMap.put(R.id.star, R.drawable.layer_crown_open);
                    setDrawableAlpha(mIvMoveLeft, mLeftLayer, 0);
                    setDrawableAlpha(mIvMoveRight, mRightLayer, 0);
                    heightOne = -height + (heightTwo / 2);
                    // For two crowns both seats share one landing offset, lowered by mDP20 on
                    // phones.
                    if (!isPad) {
                        heightOne += mDP20;
                        heightTwo2 = heightOne;
                    } else {
                        heightTwo2 = heightOne;
                    }
                } else if (mImageResource == R.drawable.icon_award_9) {
                    x = X * 2 + Y;
                }
            }
            // Each side rises by the placeholder height and then moves sideways to its seat; the
            // second stage is handed to AwardsAnimationListener with the view it belongs to.
            AnimationProvider animationProvider = AnimationProvider.getInstance();
            Animation animationLeftY = animationProvider.getUpTranslate(-height);
            Animation animationRightY = AnimationProvider.getInstance().getUpTranslate(-height);
            Animation animationLeftX;
            Animation animationRightX;
            // On phones the crown's sideways move is wrapped in the scale-down animation for both
            // sides.
            if (mImageResource == R.drawable.icon_award_1 && !isPad) {
                animationLeftX = AnimationProvider.getInstance().getHorizontal(0f,
                        -x, -height, heightOne);
                animationRightX = AnimationProvider.getInstance().getHorizontal(0f,
                        x, -height, heightTwo2);

                Animation scaleCrownLeftAnimation =
                        AnimationProvider.getInstance().getScaleDownAnimation(animationLeftX);
                Animation scaleCrownRightAnimation =
                        AnimationProvider.getInstance().getScaleDownAnimation(animationRightX);
                animationLeftX = scaleCrownLeftAnimation;
                animationRightX = scaleCrownRightAnimation;

            } else {
                animationLeftX = AnimationProvider.getInstance().getHorizontal(0f,
                        -x, -height, heightOne);
                animationRightX = AnimationProvider.getInstance().getHorizontal(0f,
                        x, -height, heightTwo2);
            }
            // Only the winners' sides are started; the other side's animations are built and given
            // listeners but never run, so their end handlers do not fire.
            whichOneToStartAnim(sids, animationLeftY, animationRightY);
            animationLeftY.setAnimationListener(new AwardsAnimationListener(mIvMoveLeft, animationLeftX));
            animationRightY.setAnimationListener(new AwardsAnimationListener(mIvMoveRight, animationRightX));
            // At landing a crown (the only award that puts R.id.star in the layer map) is replaced
            // by the opened-crown picture, and a medal shows the seat's rope.
            animationLeftX.setAnimationListener(new AwardsAnimationListener(mLeftLayer) {
                @Override
                public void onAnimationEnd(Animation animation) {
                    Log.d(TAG, "onAnimationEnd mLeftLayer");
                    if (mLayerMap.containsKey(mLeftLayer)) {
                        mIvMoveLeft.setImageResource(mLayerMap.get(mLeftLayer));
                    }
                    if (mImageResource == R.drawable.icon_award_2) {
                        mIvPhBottomLeftRope.setVisibility(View.VISIBLE);
                    }
                }
            });
            animationRightX.setAnimationListener(new AwardsAnimationListener(mRightLayer) {
                @Override
                public void onAnimationEnd(Animation animation) {

                    Log.d(TAG, "onAnimationEnd mRightLayer");
                    if (mLayerMap.containsKey(mRightLayer)) {
                        Log.d(TAG, "is crown");
                        mIvMoveRight.setImageResource(mLayerMap.get(mRightLayer));
                    }
                    if (mImageResource == R.drawable.icon_award_2) {
                        LogUtil.i(TAG, "is medal");
                        mIvPhBottomRightRope.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

    }

    /**
     * Hides every placeholder on both seats before two winners receive a new award.
     */
    private void setPHGone() {
        mIvPhTopLeft.setVisibility(View.GONE);
        mIvPhBottomLeft.setVisibility(View.GONE);
        mIvPhTopRight.setVisibility(View.GONE);
        mIvPhBottomRight.setVisibility(View.GONE);
        mIvPhBottomLeftRope.setVisibility(View.GONE);
        mIvPhBottomRightRope.setVisibility(View.GONE);
        mIvPhTrophyRight.setVisibility(View.GONE);
        mIvPhTrophyLeft.setVisibility(View.GONE);
    }

    /**
     * 设置 {@code imageView} 中 Drawable 指定图层 {@code drawableId} 的透明度
     */
    private void setDrawableAlpha(ImageView imageView, int drawableId, @IntRange(from = 0, to = 255) int alpha) {

        LogUtil.i(TAG, "set alpha value");
        // -1 is the "no layer" value of mLeftLayer and mRightLayer.
        if (drawableId == -1) {
            return;
        }
        Drawable drawable = imageView.getDrawable();
        // Only layered pictures have an addressable layer, so any other drawable is left as it is.
        // Here alpha 0 hides the star layer of the crown until the opened crown replaces it.
        if (drawable == null || !(drawable instanceof LayerDrawable)) {
            return;
        }
        LayerDrawable layerDrawable = (LayerDrawable) drawable;
        // 根据图层 id 查找 drawable 并设置透明度
        Drawable findDrawable = layerDrawable.findDrawableByLayerId(drawableId);
        findDrawable.setAlpha(alpha);
    }

    /**
     * Starts the rising stage for the winners only: one sid starts the left image if it is the
     * current user and the right image otherwise; any other count starts both.
     */
    private void whichOneToStartAnim(List<String> sids, Animation animationLeftY, Animation animationRightY) {
        LogUtil.i(TAG, "whichOneToStartAnim");

        if (sids.size() == 1) {
            LogUtil.i(TAG, "only one animation start");
            if (sids.get(0).equals(UserProfileManger.getInstance().getId())) {
                LogUtil.i(TAG, "me animation start");
                mIvMoveLeft.startAnimation(animationLeftY);
            } else {
                LogUtil.i(TAG, "other animation start");
                mIvMoveRight.startAnimation(animationRightY);
            }
        } else {
            LogUtil.i(TAG, "both animation start");
            mIvMoveLeft.startAnimation(animationLeftY);
            mIvMoveRight.startAnimation(animationRightY);
        }

    }

    /**
     * Each winner's award replaces their earlier entry in mAwardsMap and is reported to the data
     * logger. mAwardsMap is created in initOriginalGift during onCreate.
     */
    private void saveAwards(List<String> sids, int awardId) {
        for (String sid : sids) {
            CommonLastAwardsInfoEntity awardInfo = new CommonLastAwardsInfoEntity();
            awardInfo.sid = sid;
            awardInfo.award_id = String.valueOf(awardId);
            //用户领取奖励
            LogUtil.getDataUtil().dataAwardUser(mClassId, awardId, sid);
            mAwardsMap.put(sid, awardInfo);
        }
    }

    /**
     * releaseRes already unregisters from the bus, so the check keeps a second unregister from
     * running here.
     */
    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * Attaches the video views: the current user's camera whenever mMy is set, the other student
     * only if their id, parsed as a number, is in the list of students in class, and the teacher
     * whenever the class info names one. A non-numeric other id is caught and logged, leaving that
     * seat without video.
     */
    private void initAgora() {
        RTCBaseVideoManger instance = RTCBaseVideoManger.getInstance();
        if (mMy != null) {
            showMyVideo(instance);
        }
        if (mOther != null) {
            try {
                if (mArrayId.contains(Integer.parseInt(mOtherId))) {
                    showOtherVideo(instance);
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e("TAG_VELLEREL", "other:" + LogUtil.getStackTraceString(e));
            }
        }
        // mClassInfo comes from the class_info extra read in initViewAndData.
        if (mClassInfo.teacher != null) {
            showTeacherVideo(instance);
        }
    }

    /**
     * Puts the teacher's remote video into the bottom area and hides its caption. Any earlier
     * renderer is removed first so repeated join events never stack two views.
     */
    private void showTeacherVideo(RTCBaseVideoManger instance) {
        LogUtil.i(TAG, "showTeacherVideo");
        mTvBottomWords.setVisibility(View.GONE);
        if (mTeacherSurfaceView != null) {
            mRlTeacherBottom.removeView(mTeacherSurfaceView.getView());
            mTeacherSurfaceView = null;
        }
        mTeacherSurfaceView = RTCBaseVideoManger.getInstance().createRendererView(this);
        try {
            LogUtil.i(TAG, "tid:" + mTeacherId);
            // The RTC layer takes numeric user ids; a teacher id that is not a number skips the
            // preview, but the renderer view is still added.
            instance.previewRemote(mTeacherSurfaceView, Integer.parseInt(mTeacherId));
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.w(TAG, "tid不是一个数字型字符串:" + LogUtil.getStackTraceString(e));
        }
        LogUtil.i(TAG, "className:AwardsActivity methodName:showTeacherVideo\tvisibility:"
                + mTeacherSurfaceView.getView().getVisibility());
        LogUtil.i(TAG, "className:AwardsActivity methodName:showTeacherVideo\tchildCount:"
                + mRlTeacherBottom.getChildCount());
        mRlTeacherBottom.addView(mTeacherSurfaceView.getView());
    }

    /**
     * Puts the current user's local camera preview into the left seat, replacing any earlier
     * renderer, and hides the left caption.
     */
    private void showMyVideo(RTCBaseVideoManger instance) {
        LogUtil.i(TAG, "showMyVideo");
        mTvLeftWords.setVisibility(View.GONE);
        if (mMySurfaceView != null) {
            mFlTopMe.removeView(mMySurfaceView.getView());
            mMySurfaceView = null;
        }
        mMySurfaceView = RTCBaseVideoManger.getInstance().createRendererView(this);
        try {
            instance.previewLocal(mMySurfaceView, Integer.parseInt(mMy.sid));
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.w(TAG, "my sid不是一个数字型字符串");
        }
        mFlTopMe.addView(mMySurfaceView.getView());
    }

    /**
     * Puts the other student's remote video into the right seat, replacing any earlier renderer,
     * and hides the right caption; a non-numeric sid only skips the preview.
     */
    private void showOtherVideo(RTCBaseVideoManger instance) {
        LogUtil.i(TAG, "show Other path");
        mTvRightWords.setVisibility(View.GONE);
        if (mOtherSurfaceView != null) {
            mFlTopOther.removeView(mOtherSurfaceView.getView());
            mOtherSurfaceView = null;
        }
        mOtherSurfaceView = RTCBaseVideoManger.getInstance().createRendererView(this);
        try {
            instance.previewRemote(mOtherSurfaceView, Integer.parseInt(mOther.sid));
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.w(TAG, "other sid不是一个数字型字符串:" + LogUtil.getStackTraceString(e));
        }
        mFlTopOther.addView(mOtherSurfaceView.getView());
    }

    private void sunshineAnim() {
        LogUtil.i(TAG, "sunshineAnim");
    }

    /**
     * The back key is consumed and routed to the same exit flow as the on-screen back button.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogUtil.i(TAG, "onKeyDown");
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            realFinishClass();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Exit flow for the back controls. With no class info nothing happens. When the begin-time
     * check passes, a confirm dialog ends the class with result 1; otherwise, when cmc is empty,
     * the plain exit dialog is shown. With cmc set and the time check failing, no dialog appears.
     */
    private void realFinishClass() {
        LogUtil.i("TAG_VELLEREL", "[颁奖界面]退出课堂");
        if (mMediaPlayer != null) {
            LogUtil.i(TAG, "realFinishClass\trelease mediaplayer");
            mMediaPlayer.reset();
        }
        if (mClassInfo == null) {
            return;
        }
        // Any media player is reset before the class info check, so it is reset even when the
        // method returns early.
        boolean isTimeOk = TimeUtil.getIsTimeOk(mClassInfo.begin_time);
        if ((!TextUtils.isEmpty(mCmc)) || isTimeOk) {
            if (isTimeOk) {
                showDialog(getString(R.string.dialog_title_warn),
                        getString(R.string.class_exit_and_go_out_confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                LogUtil.i("TAG_VELLEREL", "[颁奖界面]学生点击了确定的按钮,进入出门闯关的界面");
                                LogUtil.getDataUtil().dataUserExitRoom(mClassId);
                                dialog.dismiss();
                                setResult(TEACHING_BACK_FINISH_RESULT_CODE);
                                releaseRes();
                            }
                        }, getString(R.string.dialog_confirm)
                        , new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }, getString(R.string.dialog_cancel), false);
            }
        } else {
            LogUtil.i("TAG_VELLEREL", "[颁奖界面]显示退出的弹框");
            showExitDialog();
        }
    }

    /**
     * Opens the rating dialog; closing it and a successful submission both log the room exit and
     * finish with result 1. The dialog is kept in mEvaluateDialog so the keyboard listener can
     * change its outside-touch behaviour.
     */
    private void showEvaluateDialog() {
        mEvaluateDialog = new EvaluateDialog(this, mClassId);
        mEvaluateDialog.setOnDialogListener(new EvaluateDialog.OnDialogListener() {
            @Override
            public void onCancelClick(View view) {
                LogUtil.i("TAG_VELLEREL", "[颁奖界面]学生点击了关闭的按钮");
                dismissEvaluateAndFinish(mEvaluateDialog);
                LogUtil.getDataUtil().dataUserExitRoom(mClassId);

            }

            @Override
            public void onCommitSuccess() {
                LogUtil.i("TAG_VELLEREL", "[颁奖界面]评价成功");
                dismissEvaluateAndFinish(mEvaluateDialog);
                LogUtil.getDataUtil().dataUserExitRoom(mClassId);
            }
        });
        mEvaluateDialog.show();
    }

    /**
     * The dialog is only dismissed while the activity is still valid, but the result is set and
     * resources are released in every case.
     */
    private void dismissEvaluateAndFinish(EvaluateDialog mEvaluateDialog) {
        if (ActivityValidateUtil.isValideta(AwardsActivity.this)) {
            mEvaluateDialog.dismiss();
        }

        setResult(TEACHING_BACK_FINISH_RESULT_CODE);
        releaseRes();
    }

    /**
     * Plain exit confirmation: cancel just closes the dialog, confirm logs the room exit and
     * finishes with result 1.
     */
    private void showExitDialog() {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.dialog_title_warn))
                .setMessage(getString(R.string.awards_exit_class))
                .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LogUtil.i("TAG_VELLEREL", "[颁奖界面]学生点击了取消的按钮");
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LogUtil.i("TAG_VELLEREL", "[颁奖界面]学生点击了确定的按钮");
                        LogUtil.getDataUtil().dataUserExitRoom(mClassId);
                        dialog.dismiss();
                        setResult(TEACHING_BACK_FINISH_RESULT_CODE);
                        releaseRes();
                    }
                })
                .create().show();
    }

    /**
     * Common teardown for every exit: stop receiving bus events, cancel the background loop,
     * detach video views and the keyboard listener, then finish. Callers set the result code first
     * so finish delivers it.
     */
    private void releaseRes() {
        EventBus.getDefault().unregister(this);
        removeHandlerMessage();
        destroySurfaceView();
        removeKeyboardConfig();
        removeHandlerMessage();
        releaseImageResource();
        finish();
    }

    /**
     * A null token removes every pending callback and message, which ends the background frame
     * loop.
     */
    private void removeHandlerMessage() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Detaches the keyboard listener added in keyboardConfig; it returns early if the window or
     * decor view is missing.
     */
    private void removeKeyboardConfig() {
        if (mGlobalLayoutListener != null) {
            Window w = getWindow();
            if (w == null) {
                return;
            }
            View view = w.getDecorView();
            if (view == null) {
                return;
            }
            ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
            viewTreeObserver.removeGlobalOnLayoutListener(mGlobalLayoutListener);
        }
    }

    private void releaseImageResource() {
    }

    /**
     * Removes all three video views from their containers and drops the references; the other
     * student's container is null-checked because it only exists in the three-seat layout.
     */
    private void destroySurfaceView() {

        if (mMySurfaceView != null) {
            mFlTopMe.removeView(mMySurfaceView.getView());
        }
        if (mTeacherSurfaceView != null) {
            mRlTeacherBottom.removeView(mTeacherSurfaceView.getView());
        }
        if (mFlTopOther != null && mOtherSurfaceView != null) {
            mFlTopOther.removeView(mOtherSurfaceView.getView());
        }
        mMySurfaceView = null;
        mTeacherSurfaceView = null;
        mOtherSurfaceView = null;
    }

    /**
     * Class-mode switch from the teacher. If TeachingActivity already reports mode 0 (class mode,
     * per the comment below) the event is ignored; a switch to type 0 returns to the lesson with
     * result 2 and the awards map.
     */
    public void onEvent(EventClassMode eventClassMode) {
        LogUtil.i("TAG_VELLEREL", "[颁奖界面]收到了切换模式的消息");
        MsgClassMode mMsgClassMode = eventClassMode.mMsgClassMode;
        if (mMsgClassMode != null) {
            MsgClassMode.DataBean mMsgClassModeData = mMsgClassMode.data;
            if (mMsgClassModeData != null) {
                int type = mMsgClassModeData.type;
                LogUtil.i(TAG, "className:AwardsActivity methodName:onEvent\tcurrentClassMode:"
                        + TeachingActivity.currentClassMode);
                if (TeachingActivity.currentClassMode == 0) {
                    LogUtil.i(TAG, "className:AwardsActivity methodName:EventClassMode onEvent " +
                            "当前已经是上课模式了");
                    return;
                }
                if (type == 0) {
                    //把模式切会上课模式(type:0是上课模式)
                    LogUtil.getDataUtil().dataSwitchClassMode(mClassId, 0);
                    // Set before releaseRes finishes the activity, so onPause sees it and keeps
                    // landscape during the handoff.
                    mIsChangeClassMode = true;
                    LogUtil.i("TAG_VELLEREL", "[颁奖界面]退回到上课的模式");
                    Intent intent = new Intent();
                    // Hands back every award gathered on this screen, initial ones and new ones,
                    // so the lesson screen can show them.
                    intent.putExtra(AWARDS_RESULT_CODE, new AwardsMapEntity(mAwardsMap));
                    setResult(AwardsActivity.TEACHING_BACK_RETURN_RESULT_CODE, intent);
                    releaseRes();
                }
            }
        }
    }

    /**
     * Logged in elsewhere: a dialog that cannot be cancelled ends the class with result 1 once
     * confirmed. EventBus onEvent methods run on the posting thread, so the dialog is built on the
     * UI thread.
     */
    public void onEvent(EventLogout eventLogout) {
        LogUtil.i("TAG_VELLEREL", "[颁奖界面]收到了被登出的消息");
        Log.d(TAG, "被登出了 onEvent");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(AwardsActivity.this)
                        .setTitle(getString(R.string.eorror))
                        .setMessage(getString(R.string.you_has_login_other_place))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.dialog_confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                LogUtil.i("TAG_VELLEREL", "[颁奖界面]收到了被登出的消息后，学生点击了确定");
                                dialog.dismiss();
                                setResult(TEACHING_BACK_FINISH_RESULT_CODE);
                                releaseRes();
                            }
                        }).create().show();
            }
        });
    }

    /**
     * Refresh request: shows the server's message for 4000 ms, then finishes with result 3 so the
     * caller re-enters the class. The delay uses its own main-looper handler, separate from the
     * background handler.
     */
    public void onEvent(EventRefreshApp eventRefreshApp) {
        LogUtil.i("TAG_VELLEREL", "[颁奖界面]收到了退出应用程序的消息");
        Log.i("eagleEye", "receive refresh app event");
        Toast.makeText(this, eventRefreshApp.msgRefreshApp.data.alertMsg, Toast.LENGTH_LONG).show();
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setResult(TEACHING_BACK_RE_ENTER_CLASS_CODE);
                releaseRes();
            }
        }, 4000);
    }

    /**
     * The teacher leaving the class on the awards screen ends it: the student rates the teacher,
     * unless this class was rated before.
     */
    public void onEvent(EventExitClass eventExitClass) {
        if (!mIsComment && eventExitClass.msgExitClass != null && TextUtils.equals(eventExitClass.msgExitClass.sender, mTeacherId)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showEvaluateDialog();
                }
            });
        }
    }

    /**
     * A participant joined the room: a uid equal to the other student's id brings up their video,
     * one equal to the teacher id brings up the teacher's; other uids are ignored. The int uid is
     * compared as text, so "12" matches uid 12.
     */
    public void onEvent(EventAwardsJoin eventAwardsJoin) {
        LogUtil.i("TAG_VELLEREL", "[颁奖界面]收到了加入教室的消息");
        LogUtil.i(TAG, "onEvent EventAwardsJoin");
        if (eventAwardsJoin != null) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    int uid = eventAwardsJoin.mUid;
                    LogUtil.i(TAG, "uid:" + uid);
                    if (String.valueOf(uid).equals(mOtherId)) {
                        if (mTvRightWords != null) {
                            mTvRightWords.setVisibility(View.GONE);
                        }
                        showOtherVideo(RTCBaseVideoManger.getInstance());
                    } else if (String.valueOf(uid).equals(mTeacherId)) {
                        if (mTvBottomWords != null) {
                            mTvBottomWords.setVisibility(View.GONE);
                        }
                        showTeacherVideo(RTCBaseVideoManger.getInstance());
                    }
                }
            });
        }
    }

    /**
     * A participant left: the teacher's or the other student's area shows the "has left" caption
     * and its video view is removed; other uids are ignored.
     */
    public void onEvent(EventAwardsLeaved eventAwardsLeaved) {
        LogUtil.i(TAG, "className:AwardsActivity methodName:onEvent\t");
        if (eventAwardsLeaved == null) {
            LogUtil.e(TAG, "className:AwardsActivity methodName:onEvent\teventAwardsLeaved is null");
            return;
        }
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                String uid = String.valueOf(eventAwardsLeaved.mUid);
                if (uid.equals(mTeacherId)) {
                    LogUtil.i("TAG_VELLEREL", "[颁奖界面]收到老师退出房间的消息");
                    mTvBottomWords.setVisibility(View.VISIBLE);
                    mTvBottomWords.setText(getString(R.string.has_left));
                    if (mTeacherSurfaceView != null) {
                        mRlTeacherBottom.removeView(mTeacherSurfaceView.getView());
                        mTeacherSurfaceView = null;
                    }
                } else if (uid.equals(mOtherId)) {
                    LogUtil.i("TAG_VELLEREL", "[颁奖界面]收到另一个小朋友退出房间的消息");
                    mTvRightWords.setVisibility(View.VISIBLE);
                    mTvRightWords.setText(getString(R.string.has_left));
                    if (mOtherSurfaceView != null) {
                        mFlTopOther.removeView(mOtherSurfaceView.getView());
                        mOtherSurfaceView = null;
                    }
                }

            }
        });

    }

    /**
     * Home key: ends the class at once with result 1, with no dialog.
     */
    public void onEvent(EventHomePress eventHomePress) {
        LogUtil.i("TAG_VELLEREL", "上课界面，按了home键");
        setResult(TEACHING_BACK_FINISH_RESULT_CODE);
        releaseRes();
    }

    /**
     * Forced exit from the server; a message without its payload is ignored.
     */
    public void onEvent(EventForceExitClass eventForceExitClass) {
        LogUtil.i(TAG, "force exit TeachingActivity Method onEvent");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.i(TAG, "force exit TeachingActivity Method run");
                if (eventForceExitClass.msgForceExitClass == null) {
                    LogUtil.e(TAG, "TeachingActivity Method run is null");
                    return;
                }
                awardForceExitClass();
            }
        });

    }

    /**
     * Ends the screen with result 4, also used when the roster check below leaves the current user
     * out.
     */
    public void awardForceExitClass() {
        setResult(TEACHING_BACK_FORCE_EXIT_CLASS_CODE);
        releaseRes();
    }

    /**
     * Roster check for this class. Missing data, an empty or different class id and an empty sid
     * list are ignored. Otherwise, when the current user's id is not in the list, for example
     * ["101","102"] while the user is "103", the student is forced out with result 4.
     */
    public void onEvent(EventVerifyInClass eventVerifyInClass) {
        LogUtil.i(TAG, "className:AwardsActivity methodName:onEvent\t");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MsgVerifyInClass msgVerifyInClass = eventVerifyInClass.msgVerifyInClass;
                if (msgVerifyInClass == null) {
                    LogUtil.e(TAG, "className:AwardsActivity methodName:onEvent->EventVerifyInClass run\tmsgVerifyInClass is null");
                    return;
                }
                MsgVerifyInClass.Data data = msgVerifyInClass.data;
                if (data == null) {
                    LogUtil.e(TAG, "className:AwardsActivity methodName:onEvent->EventVerifyInClass run\tdata is null");
                    return;
                }
                String classId = data.class_id;
                LogUtil.i(TAG, "className:AwardsActivity methodName:onEvent->EventVerifyInClass run\tclassId:" + classId);
                if (TextUtils.isEmpty(classId)) {
                    LogUtil.e(TAG, "className:TeachingActivity methodName:onEvent->EventVerifyInClass run\tclassId is empty");
                    return;
                }
                if (!classId.equals(mClassId)) {
                    //classId不相等
                    LogUtil.e(TAG, "className:AwardsActivity methodName:onEvent->EventVerifyInClass run\tclass not correct");
                    return;
                }
                List<String> sidList = data.sids;
                if (sidList == null || sidList.size() == 0) {
                    LogUtil.w(TAG, "className:AwardsActivity methodName:EventVerifyInClass run\tsid list is empty");
                    return;
                }
                if (!sidList.contains(UserProfileManger.getInstance().getId())) {
                    awardForceExitClass();
                } else {
                    return;
                }

            }
        });

    }
}
