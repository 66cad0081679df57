/*
 * Drives the small-class home tab: it asks a presenter for homepage data, then either fills a card
 * for the first upcoming lesson or, when there is none, shows a banner that advances by itself.
 * The presenter reports back through onGetMinorHomepageSuccess or onGetMinorHomepageFailure. The
 * field minorClassFirstDataEntity, set only in setMinorData, is what the lesson buttons in onClick
 * and the state update in setData act on. A main-looper handler moves the banner by re-posting one
 * message every four seconds; touches, loaded lessons and view destruction clear it. Layout sizes
 * are rescaled once from the screen height, and data is reloaded when the tab is shown again,
 * after a cancel request ends, or on an activity result with request code 2.
 */
package com.vellerel.landiclassplatform.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.view.MotionEventCompat;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.Gson;
import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.activity.HomeActivity;
import com.vellerel.landiclassplatform.activity.InteractivePreviewActivity;
import com.vellerel.landiclassplatform.activity.MicroClassActivity;
import com.vellerel.landiclassplatform.activity.PreviewPadActivity;
import com.vellerel.landiclassplatform.activity.WebActivity;
import com.vellerel.landiclassplatform.adapter.MainListAdapter;
import com.vellerel.landiclassplatform.adapter.MinorBannerAdapter;
import com.vellerel.landiclassplatform.base.MyApplication;
import com.vellerel.landiclassplatform.contract.callback.MinorFragmentCallback;
import com.vellerel.landiclassplatform.contract.presenter.MinorFragmentPresenter;
import com.vellerel.landiclassplatform.dialog.CommonLoadingDialog;
import com.vellerel.landiclassplatform.dialog.EyeProtectionDialog;
import com.vellerel.landiclassplatform.dialog.HomeAnimationLearningDialog;
import com.vellerel.landiclassplatform.entity.BaseEntity;
import com.vellerel.landiclassplatform.entity.CommonLessonStateEntity;
import com.vellerel.landiclassplatform.entity.CommonMaterialEntity;
import com.vellerel.landiclassplatform.entity.CommonResultEntity;
import com.vellerel.landiclassplatform.entity.CommonTeacherEntity;
import com.vellerel.landiclassplatform.entity.CommonVideoEntity;
import com.vellerel.landiclassplatform.entity.LessonCloseLoopStateEntity;
import com.vellerel.landiclassplatform.entity.ListCartoonThemeEntity;
import com.vellerel.landiclassplatform.entity.MinorHomeEntity;
import com.vellerel.landiclassplatform.entity.PreviewOldMaterialsEntity;
import com.vellerel.landiclassplatform.http.Apis;
import com.vellerel.landiclassplatform.http.AsyncHttpClientUtil;
import com.vellerel.landiclassplatform.message.msgManager.VideoAddressManager;
import com.vellerel.landiclassplatform.tool.glide.GlideRoundTransform;
import com.vellerel.landiclassplatform.utils.ActivityValidateUtil;
import com.vellerel.landiclassplatform.utils.DeviceUtil;
import com.vellerel.landiclassplatform.utils.NumberUtil;
import com.vellerel.landiclassplatform.utils.TimeUtil;
import com.vellerel.landiclassplatform.utils.ToastUtil;
import com.vellerel.landiclassplatform.utils.UserProfileManger;
import com.vellerel.landiclassplatform.utils.log.LogUtil;
import com.vellerel.landiclassplatform.widgets.FrameClassFunctionalityView;
import com.vellerel.landiclassplatform.widgets.video.VideoDownloadManager;

import java.util.ArrayList;
import java.util.List;

/**
 * description:小班课页面
 */
public class MinorClassFragment extends BaseFragment implements View.OnClickListener, MinorFragmentCallback.View {
    private static final String TAG = "MinorClassFragment";
    /**
     * Created lazily on the first successful cartoon-theme response and kept, so onResume can
     * forward to it while it is showing.
     */
    private HomeAnimationLearningDialog mHomeAnimationLearningDialog;
    /**
     * Created lazily in checkAnimationLearning; while it is showing, further taps on the animation
     * tile are ignored, so it doubles as a busy flag for the request.
     */
    private CommonLoadingDialog mCommonLoadingDialog;
    /**
     * The four function tiles share one click handler. setMinorData decides their visibility per
     * lesson, and setClassStatus sets their checked and notice marks.
     */
    private FrameClassFunctionalityView fcfvMicroClass;
    private FrameClassFunctionalityView fcfvGoToClass;
    private FrameClassFunctionalityView fcfvInteractivePreview;
    private FrameClassFunctionalityView fcfvLearningMaterial;
    /**
     * Its guidePercent is overridden to 0.05 in resetLayout, but only on screens that are not 4:3.
     */
    private Guideline guideLine;
    //大班课布局
    private ConstraintLayout llPartClass;
    //试听课布局
    private RelativeLayout rlWebTestContainer;
    //进入试听课
    private ImageView ivWebTest;
    //上课通知
    private ImageView ivEnterClassNotice;
    //外教直播
    private ImageView ivMirrorForeignTeacherLiveBroadcast;
    //睡前故事
    private ImageView ivMirrorBedTimeStory;
    //英语儿歌
    private ImageView ivMirrorEnglishNurseryRhymes;
    //自然拼读
    private ImageView ivMirrorNaturalSpelling;
    //动画练习
    private ImageView ivMirrorAnimationLearning;
    //进入上课
    private ImageView ivEnterClass;
    //进入上课的背景
    private RelativeLayout rlEnterClassContainer;
    //试听课标签
    private ImageView ivWebTestNotice;
    //课程封面
    private ImageView ivContentCover;
    //大班小班课
    private FrameLayout flPartClass;
    //没有课程的banner
    private FrameLayout flBanner;
    //课程标签
    private ImageView ivLabelClass;
    //小班课内容
    private ConstraintLayout clPartMinor;
    //课程信息内容区域
    private LinearLayout llContent;
    //时间
    private TextView tvTime;
    //小班课名称
    private TextView tvClassName;
    //取消上课
    private TextView tvCancelClass;
    //老师名称
    private TextView tvTeacherName;
    //课程名称
    private TextView tvMaterialName;
    private LinearLayout llClassBottomOperate;
    //小班课的大布局
    private ConstraintLayout clContentMinor;
    /**
     * Read once in resetLayout from DeviceUtil. They are kept as doubles so the ratio arithmetic
     * there is not truncated before the final int casts.
     */
    private double screenHeight;
    private double screenWidth;
    /**
     * First entry of the latest lesson list, or null until lessons have arrived. The cancel,
     * teacher and go-to-class handlers guard against null; the other tile handlers read it
     * directly.
     */
    private CommonResultEntity minorClassFirstDataEntity;
    /**
     * Created in initPresenter; getMinorData and onHiddenChanged check it for null because they
     * can run before the view is created.
     */
    private MinorFragmentCallback.Presenter presenter;
    public boolean isFromMinor;
    private ViewPager viewPager;
    private FlexboxLayout flexBoxLayout;
    /**
     * Pixel size of the x64 dimension. setFlexboxLayoutArrowGone applies it as both width and
     * height of every tile's text view.
     */
    private float tvWidth;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only WHAT_BANNER is handled. A null pager ends the loop, because no successor
            // message is posted.
            if (msg.what == WHAT_BANNER) {
                if (viewPager == null) {
                    return;
                }
                int currentItem = viewPager.getCurrentItem();
                //banner 自动翻到下一页
                viewPager.setCurrentItem(currentItem + 1);
                // Each message posts exactly one successor, which is what keeps the carousel
                // going. Starters such as showEmptyBanner clear the queue first, so only one chain
                // runs.
                sendEmptyMessageDelayed(WHAT_BANNER, BANNER_DURATION);
            }
        }
    };
    private static final int WHAT_BANNER = 1;
    /**
     * Delay in milliseconds between automatic page turns.
     */
    private static final int BANNER_DURATION = 4000;
    private CommonResultEntity commonResultEntity;
    /**
     * One dialog is reused for the cancel confirmation, the cancel-refused notice and the "on the
     * way" notice. Each use resets its content, buttons and listener.
     */
    private EyeProtectionDialog minorNoticeDialog;
    public ImageView getIvEnterClass() {
        return ivEnterClass;
    }

    public View getPartClassView() {
        return flPartClass;
    }

    /**
     * 小班课页面的底层布局
     * @return 小班课页面底层布局
     */
    public ConstraintLayout getClPartMinor() {
        return clPartMinor;
    }

    public static MinorClassFragment newInstance() {
        // A freshly constructed fragment has no arguments bundle, so one is created before the
        // type tag is stored.
        MinorClassFragment fragment = new MinorClassFragment();
        Bundle arguments = fragment.getArguments();
        if (arguments == null) {
            arguments = new Bundle();
            fragment.setArguments(arguments);
        }
        arguments.putString("FRAGMENT_TYPE", "FRAGMENT_TYPE_MINOR");
        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_minor_class, container, false);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter's request starts here. Its result is handled in onGetMinorHomepageSuccess,
        // which writes to the views that initView binds next.
        initPresenter();
        initView(view);
    }

    private void initPresenter() {
        presenter = new MinorFragmentPresenter(mContext, this);
        presenter.getMinorData();
    }

    private void initView(View view) {
        minorNoticeDialog = new EyeProtectionDialog(mContext);
        // getDimension returns pixels already scaled for the device density.
        tvWidth = getResources().getDimension(R.dimen.x64);
        flexBoxLayout = view.findViewById(R.id.flex_box_layout);
        // Resizes each tile's text view and hides its arrow. setClassStatus repeats this after
        // every state change.
        setFlexboxLayoutArrowGone();
        fcfvLearningMaterial = view.findViewById(R.id.fcfv_learning_material);
        fcfvInteractivePreview = view.findViewById(R.id.fcfv_interactive_preview);
        fcfvGoToClass = view.findViewById(R.id.fcfv_go_to_class);
        fcfvMicroClass = view.findViewById(R.id.fcfv_micro_class);
        fcfvLearningMaterial.setOnClickListener(this);
        fcfvInteractivePreview.setOnClickListener(this);
        fcfvGoToClass.setOnClickListener(this);
        fcfvMicroClass.setOnClickListener(this);
        guideLine = view.findViewById(R.id.guide);
        clContentMinor = view.findViewById(R.id.cl_content_minor);
        //试听课
        rlWebTestContainer = view.findViewById(R.id.rl_web_test_container);
        ivWebTest = view.findViewById(R.id.iv_web_test);
        ivWebTest.setOnClickListener(this);
        ivWebTestNotice = view.findViewById(R.id.iv_web_test_notice);

        rlEnterClassContainer = view.findViewById(R.id.rl_enter_class_container);
        ivEnterClass = view.findViewById(R.id.iv_enter_class);
        ivEnterClass.setOnClickListener(this);
        ivEnterClassNotice = view.findViewById(R.id.iv_enter_class_notice);

        //大班课、小班课
        llPartClass = view.findViewById(R.id.ll_part_class);
        flPartClass = view.findViewById(R.id.fl_part_class);

        flBanner = view.findViewById(R.id.fl_banner);
        ivLabelClass = view.findViewById(R.id.iv_label_class);
        clPartMinor = view.findViewById(R.id.cl_part_minor);
        llContent = view.findViewById(R.id.ll_content);
        tvTime = view.findViewById(R.id.tv_time);
        ivContentCover = view.findViewById(R.id.iv_content_cover);
        tvClassName = view.findViewById(R.id.tv_class_name);
        tvCancelClass = view.findViewById(R.id.tv_cancel_class);
        tvCancelClass.setOnClickListener(this);
        tvMaterialName = view.findViewById(R.id.tv_material_name);
        tvTeacherName = view.findViewById(R.id.tv_teacher_name);
        tvTeacherName.setOnClickListener(this);
        ivMirrorNaturalSpelling = view.findViewById(R.id.iv_mirror_natural_spelling);
        ivMirrorForeignTeacherLiveBroadcast = view.findViewById(R.id.iv_minor_my_foreign_teachers_live);
        ivMirrorBedTimeStory = view.findViewById(R.id.iv_mirror_bed_time_story);
        ivMirrorEnglishNurseryRhymes = view.findViewById(R.id.iv_mirror_english_nursery_rhymes);
        ivMirrorAnimationLearning = view.findViewById(R.id.iv_mirror_animation_practice);

        ivMirrorNaturalSpelling.setOnClickListener(this);
        ivMirrorForeignTeacherLiveBroadcast.setOnClickListener(this);
        ivMirrorBedTimeStory.setOnClickListener(this);
        ivMirrorEnglishNurseryRhymes.setOnClickListener(this);
        ivMirrorAnimationLearning.setOnClickListener(this);
        viewPager = view.findViewById(R.id.view_pager);
        MinorBannerAdapter bannerAdapter = new MinorBannerAdapter();
        // The adapter is created without data, so the banner pages come from the adapter itself.
        viewPager.setAdapter(bannerAdapter);
        //从中间位置开始，便于无限轮播
        viewPager.setCurrentItem(1073741824);
        // Installs the listener that pauses auto-play while a finger is down and restarts it on
        // release.
        setViewPagerOnTouchCancelHander();
        // Runs after every view is bound, because it casts and rewrites the layout params of most
        // of them.
        resetLayout();
    }

    private void setViewPagerOnTouchCancelHander() {
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The masked action drops the pointer index, so the switch matches ACTION_DOWN and
                // ACTION_UP for any pointer.
                int action = MotionEventCompat.getActionMasked(event);
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        if (handler != null) {
                            handler.removeMessages(WHAT_BANNER);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // showEmptyBanner clears pending messages before posting, so repeated
                        // releases never stack several carousel chains.
                        showEmptyBanner();
                        break;
                    default:
                        break;
                }
                // Returning false leaves the event unconsumed, so the ViewPager still performs the
                // swipe itself.
                return false;
            }
        });
    }

    /**
     * 是否显示试听课
     * @param commonResultEntities 是否显示试听课
     */
    public void setWebTestClass(List<CommonResultEntity> commonResultEntities) {
        // Only null hides the trial container, so an empty non-null list still shows it.
        // onGetMinorHomepageSuccess instead also hides it for an empty list.
        rlWebTestContainer.setVisibility(commonResultEntities == null ? View.GONE : View.VISIBLE);
    }

    /**
     * 是否支持互动授课页面
     * @return 是否支持互动授课页面
     */
    private boolean notSupportForInteractivePreview() {
        // On old Android versions or on devices DeviceUtil rejects for H5, the user gets a toast
        // and the caller must stop. A true result means "do not open".
        if (DeviceUtil.isUnderLollipop() || DeviceUtil.nonCompliantDeviceForH5()) {
            ToastUtil.showLong(mContext.getString(R.string.string_not_support_now));
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fcfv_go_to_class:
                // The lesson is null until the first lessons arrive, so a tap before then only
                // logs.
                if(minorClassFirstDataEntity == null) {
                    LogUtil.e(TAG, "className:MinorClassFragment methodName:tvClass->onClick" + "\t" + "minorClassFirstDataEntity is null");
                    return;
                }
                // A throwaway adapter is used only for its goToClass flow. Passing this fragment
                // lets the adapter call back into it, and the listener copies the teacher nickname
                // from any entity the adapter reports.
                MainListAdapter mainListAdapter = new MainListAdapter(mContext);
                mainListAdapter.setClassFragment(this);
                LogUtil.getDataUtil().dataHomePageClickClassEnter(minorClassFirstDataEntity.id);
                mainListAdapter.setAttendExpListener(new MainListAdapter.AttendExpListener() {
                    @Override
                    public void onAttendExpGet(CommonResultEntity commonResultEntity) {
                        tvTeacherName.setText(commonResultEntity.teacher.nickname);
                    }
                });
                mainListAdapter.goToClass(minorClassFirstDataEntity);
                break;
            case R.id.fcfv_learning_material:
                LogUtil.getDataUtil().dataHomePageClickClassPreview(minorClassFirstDataEntity.id);
                startOldPreviewActivity(minorClassFirstDataEntity);
                break;
            case R.id.fcfv_interactive_preview:
                // The interactive preview opens only if the device check passes; otherwise the
                // toast has already been shown.
                if (notSupportForInteractivePreview()) {
                    return;
                }
                startH5PreviewActivity(minorClassFirstDataEntity);
                break;
            case R.id.fcfv_micro_class:
                gotoMicroClassActivity(minorClassFirstDataEntity);
                break;
            case R.id.iv_web_test:
                LogUtil.getDataUtil().dataHomePageClickTestClass();
                // Both the trial-class image and the enter-class image switch the host activity to
                // the class tab; they differ only in the analytics event sent first.
                startToClassFragment();
                break;
            case R.id.iv_enter_class:
                LogUtil.getDataUtil().dataHomePageClickSchedule();
                startToClassFragment();
                break;
            case R.id.tv_cancel_class:
                if (minorClassFirstDataEntity == null) {
                    return;
                }
                // Two cases are chosen here. If can_cancel_class is "1" and the start is more than
                // two hours away, a two-button confirmation opens, unless the dialog is already
                // up. Otherwise a one-button notice about the two-hour limit opens, but only when
                // the value is "2". Any other value opens nothing.
                boolean isTwoHours = checkTimeWhetherInTwoHours(minorClassFirstDataEntity);
                String cancelClass = minorClassFirstDataEntity.can_cancel_class;
                if (!"1".equals(cancelClass) || isTwoHours) {
                    if ("2".equals(cancelClass)) {
                        minorNoticeDialog.show();
                        minorNoticeDialog.setLeftShow(false);
                        minorNoticeDialog.setContent(MyApplication.getInstance().getString(R.string.string_cannot_cancel_class_in_two_hours));
                        minorNoticeDialog.setRightButtonContent("确定");
                    }
                } else {
                    if (!minorNoticeDialog.isShowing()) {
                        minorNoticeDialog.show();
                        minorNoticeDialog.setLeftShow(true);
                        minorNoticeDialog.setContent(MyApplication.getInstance().getString(R.string.whetherCancelClass));
                        minorNoticeDialog.setLeftButtonContent("取消");
                        minorNoticeDialog.setRightButtonContent("确定");
                    }
                }
                // The listener is replaced on every tap, even when no dialog was shown, so an
                // earlier listener never fires for this lesson.
                minorNoticeDialog.setDialogClickListener(new EyeProtectionDialog.DialogClickListener() {
                    @Override
                    public void onLeftButtonClick() {

                    }

                    @Override
                    public void onRightButtonClick(boolean show) {
                        LogUtil.i(TAG, "className:MinorClassFragment methodName:onRightButtonClick" + "\t" + "isShow:" + show);
                        // The cancel request is sent only when the dialog passes true to the
                        // right-button callback. The request's onFinish then reloads the page.
                        if (show) {
                            requestCancelClass(minorClassFirstDataEntity.id);
                        }
                    }
                });
                break;
            case R.id.iv_mirror_natural_spelling:
                // The four shortcut images open fixed web pages in WebActivity, each with its own
                // page title.
                WebActivity.startWebActivity(mContext, "https://mp.weixin.qq.com/mp/homepage?__biz=ACCOUNT_ID&hid=15", "自然拼读");
                break;
            case R.id.iv_minor_my_foreign_teachers_live:
                WebActivity.startWebActivity(mContext, "https://www.cctalk.com/m/program/PROGRAM_ID", "外教直播");
                break;
            case R.id.iv_mirror_bed_time_story:
                WebActivity.startWebActivity(mContext, "https://mp.weixin.qq.com/mp/homepage?__biz=ACCOUNT_ID&hid=5", "睡前故事");
                break;
            case R.id.iv_mirror_english_nursery_rhymes:
                WebActivity.startWebActivity(mContext, "https://mp.weixin.qq.com/mp/homepage?__biz=ACCOUNT_ID&hid=4", "英语儿歌");
                break;
            case R.id.iv_mirror_animation_practice:
                // Fetches the cartoon themes first; the dialog opens only if that list is
                // non-empty.
                checkAnimationLearning();
                break;
            case R.id.tv_teacher_name:
                if(minorClassFirstDataEntity == null) {
                    return;
                }
                String freeTry = minorClassFirstDataEntity.free_try;

                // For free_try "100", tapping the teacher does nothing. setMinorData gives this
                // case the subtitle colour, so the name does not look tappable.
                if ("100".equals(freeTry)) {
                    LogUtil.i(TAG, "className:MinorClassFragment methodName:onClick" + "\t" + "is debugging");
                    return;
                }
                CommonTeacherEntity teacher = minorClassFirstDataEntity.teacher;
                if (teacher == null) {
                    LogUtil.e(TAG, "className:MinorClassFragment methodName:onClick" + "\t" + "teacher is null");
                    return;
                }
                String mainPageUrl = teacher.main_page_url;
                // An empty teacher page URL also leaves the tap inert, which matches setMinorData
                // greying the name for the same condition.
                if (TextUtils.isEmpty(mainPageUrl)) {
                    LogUtil.e(TAG, "className:ViewHolderContentWaitClass methodName:onClick"+"\t"+"mainPageUrl is null");
                    return;
                }
                WebActivity.startWebActivity(mContext,mainPageUrl,"老师详情");

                break;
        }
    }

    private void goToMyLittleClassWeb() {
        // Shows a one-button notice only if the shared dialog is not already open, so an open
        // dialog is not overwritten.
        if (!minorNoticeDialog.isShowing()) {
            minorNoticeDialog.show();
            minorNoticeDialog.setLeftShow(false);
            minorNoticeDialog.setContent(MyApplication.getInstance().getString(R.string.string_my_little_class_on_the_way));
            minorNoticeDialog.setRightButtonContent("我知道啦");
        }
        // A simple listener replaces any cancel listener left from the cancel flow, so the right
        // button here cannot trigger requestCancelClass.
        minorNoticeDialog.setDialogClickListener(new EyeProtectionDialog.SimpleDialogClickListener());
    }

    private void checkAnimationLearning() {
        // Stops early when ActivityValidateUtil rejects the context, before any dialog is built on
        // it.
        boolean valideta = ActivityValidateUtil.isValideta(mContext);
        if (!valideta) {
            return;
        }
        if(mCommonLoadingDialog == null) {
            mCommonLoadingDialog = new CommonLoadingDialog(mContext);
        }
        // A showing loading dialog means a request is already in flight, so a second tap sends
        // nothing.
        if (mCommonLoadingDialog.isShowing()) {
            return;
        }
        mCommonLoadingDialog.show();
        Apis.getInstance().listCartoonTheme(mContext, new AsyncHttpClientUtil.RestResponseHandler<ListCartoonThemeEntity>() {

            @Override
            public void onSuccess(ListCartoonThemeEntity listCartoonThemeEntity) {
                // The dialog is created on any success response, even one that turns out empty.
                // Later responses then reuse the same instance.
                if (mHomeAnimationLearningDialog == null) {
                    mHomeAnimationLearningDialog = new HomeAnimationLearningDialog(mContext);
                }
                // A null body, a null data block and an empty result list are treated the same
                // way: log, toast, and no dialog.
                if (listCartoonThemeEntity == null) {
                    LogUtil.e(TAG, "className:MinorClassFragment methodName:onSuccess listCartoonThemeEntity is null");
                    showNoAnimationLearningMessage();
                    return;
                }
                ListCartoonThemeEntity.Data data = listCartoonThemeEntity.data;
                if (data == null) {
                    LogUtil.e(TAG, "className:MinorClassFragment methodName:onSuccess listCartoonThemeEntity.data is null");
                    showNoAnimationLearningMessage();
                    return;
                }
                List<ListCartoonThemeEntity.ResultBean> result = data.result;
                if (result == null || result.size() == 0) {
                    LogUtil.e(TAG, "className:MinorClassFragment methodName:onSuccess is empty ");
                    showNoAnimationLearningMessage();
                    return;
                }
                // The dialog is shown before setData, so the list is handed to a dialog that is
                // already on screen.
                mHomeAnimationLearningDialog.show();
                mHomeAnimationLearningDialog.setData(result);

            }
            @Override
            public void onFinish() {
                // Dismissing here clears the busy flag checked above, so the tile can be tapped
                // again after the request ends.
                mCommonLoadingDialog.dismiss();
            }

            @Override
            public void onFailed(BaseEntity baseEntity) {
                super.onFailed(baseEntity);
                // On failure the error code and message are only logged; the user sees no toast
                // here, unlike requestCancelClass.
                String errorMsg = baseEntity.getErrorMsg();
                int errorCode = baseEntity.getErrorCode();
                LogUtil.e(TAG, "className:MinorClassFragment methodName:onFailed"+"\t"+"errorMsg:"+errorMsg+"\t"+"errorCode:"+errorCode);
            }
            private void showNoAnimationLearningMessage() {
                ToastUtil.showLong("暂时还没有动画练习哦~");
            }
        });
    }

    private void requestCancelClass(String clazzId) {
        Apis.getInstance().teachingCancelClass(mContext, clazzId, new AsyncHttpClientUtil.RestResponseHandler() {
            @Override
            public void onSuccess(BaseEntity baseEntity) {
                // On success the user only gets a toast; the card is refreshed by the reload in
                // onFinish.
                ToastUtil.showLong(MyApplication.getInstance().getString(R.string.string_cancel_class_success));
            }

            @Override
            public void onFailed(BaseEntity baseEntity) {
                super.onFailed(baseEntity);
                int errorCode = baseEntity.getErrorCode();
                String errorMsg = baseEntity.getErrorMsg();
                LogUtil.e(TAG, "className:MinorClassFragment methodName:requestCancelClass onFailed"+"\t"+"errorCode:"+errorCode+"\t"+"errorMsg:"+errorMsg);
                // The server's error message is shown to the user verbatim.
                ToastUtil.showLong(errorMsg);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Reloading in onFinish makes the card reflect the server's state after the
                // request ends, whether the cancel succeeded or was refused.
                getMinorData();
            }
        });
    }

    /**
     * 检查是否在上课提前两个小时
     */
    public boolean checkTimeWhetherInTwoHours(CommonResultEntity classDateItem) {
        // The local clock is corrected by the offset kept in UserProfileManger before comparing.
        // begin_time is in seconds, hence the multiplication by 1000.
        long timeOffset = UserProfileManger.getInstance().getTimeOffset();
        long systemTime = System.currentTimeMillis();
        long realTime = timeOffset + systemTime;
        String beginTime = classDateItem.begin_time;
        LogUtil.i(TAG, "className:ViewHolderContentWaitClass methodName:checkTimeWhetherInTwoHours" + "\t" + "timeOffset:" + timeOffset + "\t" + "systemTime:" + systemTime + "\t" + "realTime:" + realTime + "\t" + "beginTime:" + beginTime);
        long l = NumberUtil.toLong(beginTime);
        // Example: begin_time 10000 gives 10,000,000 ms. With a corrected now of 3,000,000 ms the
        // gap is 7,000,000, which is below 7,200,000 (two hours), so the result is true. A lesson
        // that has already started gives a negative gap and is also true.
        long l1 = l * 1000 - realTime;
        return l1 < 2 * 60 * 60 * 1000;
    }

    /**
     * 进入老版本预习页面
     */
    private void startOldPreviewActivity(CommonResultEntity classDateItem) {
        LogUtil.i(TAG, "className:MinorClassFragment methodName:startOldPreviewActivity" + "\t");
        CommonMaterialEntity materials = classDateItem.materials;
        // The old-style preview is looked up by the material id. Navigation happens only in the
        // success callback, after the response is checked for null.
        Apis.getInstance().getOldVersionPreviewMaterials(mContext, materials.mid, new AsyncHttpClientUtil.RestResponseHandler<PreviewOldMaterialsEntity>() {
            @Override
            public void onSuccess(PreviewOldMaterialsEntity previewOldMaterialsEntity) {
                if (previewOldMaterialsEntity == null) {
                    LogUtil.e(TAG, "className:MinorClassFragment" + "\t" + "startOldPreviewActivity previewOldMaterialsEntity is null");
                    return;
                }
                PreviewOldMaterialsEntity.Data data = previewOldMaterialsEntity.data;
                if (data == null) {
                    LogUtil.e(TAG, "className:MinorClassFragment " + "startOldPreviewActivity " + "data is null");
                    return;
                }
                LogUtil.i(TAG, "className:MinorClassFragment methodName:onSuccess" + "\t" + "go to old preview");
                // The data block is passed as a Gson JSON string, with the class id, the material
                // id, source "3", and both positions fixed at 0.
                Intent intent = new Intent(mContext, PreviewPadActivity.class);
                Gson gson = new Gson();
                String s = gson.toJson(data);
                intent.putExtra("TAG_PREVIEW_PAD_DATA", s);
                intent.putExtra("class_id", classDateItem.id);
                intent.putExtra("mid", materials.mid);
                intent.putExtra("source", "3");
                intent.putExtra("position", 0);
                intent.putExtra("item_position", 0);
                startActivity(intent);
            }

            @Override
            public void onFailed(BaseEntity baseEntity) {
                super.onFailed(baseEntity);
                // The user gets a short retry toast; the server message goes only to the log.
                ToastUtil.showShort("数据加载失败请重试");
                LogUtil.e(TAG, "className:MinorClassFragment methodName:onFailed" + "\t" + baseEntity.getErrorMsg());
            }
        });
    }

    /**
     * H5
     */
    private void startH5PreviewActivity(CommonResultEntity classDateItem) {
        LogUtil.i(TAG, "className:ClassAdapter methodName:startH5PreviewActivity" + "\t" + "previewUrl:" + classDateItem.preview_url);
        // Passes the lesson's preview_url with source "3" and zero positions. The tile calling
        // this is shown only when preview_url is non-empty (see setMinorData).
        Intent intent = new Intent(mContext, InteractivePreviewActivity.class);
        intent.putExtra("TAG_HTML_URL", classDateItem.preview_url);
        intent.putExtra("SOURCE", "3");
        intent.putExtra("POSITION", 0);
        intent.putExtra("CLASS_ID", classDateItem.id);
        intent.putExtra("ITEM_POSITION", 0);
        mContext.startActivity(intent);
    }

    /**
     * 进入微课
     */
    private void gotoMicroClassActivity(CommonResultEntity classDateItem) {
        // Sends an analytics event for entering the micro class, then opens it with the same id,
        // mid, source "3" and zero positions pattern as the preview screens.
        LogUtil.getDataUtil().dataMicroClassEnter(classDateItem.id,classDateItem.mid,"3");
        Intent intent = new Intent(mContext, MicroClassActivity.class);
        intent.putExtra("mid", classDateItem.mid);
        intent.putExtra("MICRO_CLASS_ID", classDateItem.id);
        intent.putExtra("MICRO_POSITION", 0);
        intent.putExtra("MICRO_ITEM_POSITION", 0);
        intent.putExtra("MICRO_SOURCE", "3");
        startActivity(intent);
    }

    /**
     * 判断视频是否为空
     */
    private boolean verified(ArrayList<CommonVideoEntity> classVideoItems) {
        // Returns true as soon as one video has a non-empty main URL. An empty list returns false.
        for (CommonVideoEntity videoEntity : classVideoItems) {
            if (!TextUtils.isEmpty(videoEntity.video)) {
                return true;
            }
        }
        return false;
    }

    private void startToClassFragment() {
        Context mContext = this.mContext;
        // The tab switch works only when the fragment is hosted by HomeActivity; with any other
        // host the tap does nothing.
        if (mContext instanceof HomeActivity) {
            HomeActivity homeActivity = (HomeActivity) mContext;
            homeActivity.loadFragment("FRAGMENT_TYPE_CLASS");
            homeActivity.shouldShowClassGuideView();
        }
    }

    //按屏幕高度重新计算布局尺寸，4比3屏幕以768为基准高度，其他以640为基准高度
    private void resetLayout() {
        // Every size is a design value at the base height, scaled by screenHeight / baseHeight.
        LogUtil.i(TAG, "className:MinorClassFragment methodName:resetLayout" + "\t" + "是否是4比3:" + isRatioFourToThree);
        double baseHeight = 640;
        if(isRatioFourToThree) {
            baseHeight = 768;
        }
        screenWidth = DeviceUtil.getDeviceWidth();
        screenHeight = DeviceUtil.getDeviceHeight();
        LogUtil.i(TAG, "className:HomeMinorCourseActivity methodName:resetLayout" + "\t" + "screenWidth:" + screenWidth + "\t" + "screenHeight:" + screenHeight);
        // Example with screenHeight 800 on a 640 base: realHeight = (int)(800 * 398 / 640) = 497,
        // and realWidth = (int)(497 * 776 / 398) = 969. This keeps the 776:398 card aspect.
        int realHeight = (int) (screenHeight * 398 / baseHeight);
        int realWidth = (int) (realHeight * (double) 776 / 398);
        LogUtil.i(TAG, "className:HomeMinorCourseActivity methodName:resetLayout" + "\t" + "realWidth:" + realWidth + "\t" + "realHeight:" + realHeight);
        ConstraintLayout.LayoutParams constraintLayout = (ConstraintLayout.LayoutParams) clContentMinor.getLayoutParams();
        constraintLayout.width = realWidth;
        constraintLayout.height = realHeight;
        clContentMinor.setLayoutParams(constraintLayout);

        ConstraintLayout.LayoutParams constraintLayout1 = (ConstraintLayout.LayoutParams) rlWebTestContainer.getLayoutParams();
        // With 800 / 640 this margin is 21.25, so bottomMargin is 21 and leftMargin is (int)(21.25
        // * 20 / 17) = 25. The remaining trial-class sizes are multiples of this one value.
        double webTestminiMarginBottom = 17.0 / baseHeight * screenHeight;
        constraintLayout1.bottomMargin = (int) webTestminiMarginBottom;
        constraintLayout1.leftMargin = (int) (webTestminiMarginBottom * (20.0 / 17));
        rlWebTestContainer.setLayoutParams(constraintLayout1);


        RelativeLayout.LayoutParams relativeLayout = (RelativeLayout.LayoutParams) ivWebTest.getLayoutParams();
        // Square icon: 21.25 * 60 / 17 = 75 px at height 800. The params object is changed in
        // place.
        int width = (int) (webTestminiMarginBottom * (60.0 / 17));
        relativeLayout.height = relativeLayout.width = width;
        RelativeLayout.LayoutParams relativeLayout1 = (RelativeLayout.LayoutParams) ivWebTestNotice.getLayoutParams();
        // The trial label becomes 181 by 41 px at height 800, since 21.25 * 145 / 17 = 181.25 and
        // 21.25 * 33 / 17 = 41.25.
        relativeLayout1.width = (int) (webTestminiMarginBottom * (145.0 / 17));
        relativeLayout1.height = (int) (webTestminiMarginBottom * (33.0 / 17));
        ivWebTestNotice.setLayoutParams(relativeLayout1);

        ConstraintLayout.LayoutParams constraintLayout2 = (ConstraintLayout.LayoutParams) rlEnterClassContainer.getLayoutParams();
        // 12 / 640 of the height is 15 px at height 800. This value sizes the enter-class block
        // and is reused below as the banner's top margin.
        double baseEnterMargin = 12.0 / baseHeight;
        double enterMarginBottomMin = screenHeight * baseEnterMargin;
        constraintLayout2.bottomMargin = (int) enterMarginBottomMin;
        // At height 800, bottomMargin is 15 and rightMargin is (int)(15 * 11 / 12) = 13.
        constraintLayout2.rightMargin = (int) (enterMarginBottomMin * (11.0 / 12));
        rlEnterClassContainer.setLayoutParams(constraintLayout2);

        RelativeLayout.LayoutParams relativeLayout2 = (RelativeLayout.LayoutParams) ivEnterClass.getLayoutParams();
        // At height 800 the enter-class image is 175 by 136 px.
        relativeLayout2.width = (int) (enterMarginBottomMin * (140.0 / 12));
        relativeLayout2.height = (int) (enterMarginBottomMin * (109.0 / 12));
        ivEnterClass.setLayoutParams(relativeLayout2);

        RelativeLayout.LayoutParams relativeLayout3 = (RelativeLayout.LayoutParams) ivEnterClassNotice.getLayoutParams();
        // At height 800 the notice is 185 by 50 with a top margin of 15. The negative right
        // margin, (int)(-12.5) = -12, pushes it past the image's edge.
        relativeLayout3.width = (int) (enterMarginBottomMin * (148.0 / 12));
        relativeLayout3.height = (int) (enterMarginBottomMin * (40.0 / 12));
        relativeLayout3.topMargin = (int) (enterMarginBottomMin * (12.0 / 12));
        relativeLayout3.rightMargin = (int) (enterMarginBottomMin * (-10.0 / 12));
        ivEnterClassNotice.setLayoutParams(relativeLayout3);
        FrameLayout.LayoutParams frameLayout = (FrameLayout.LayoutParams) ivLabelClass.getLayoutParams();
        // labelMargin is negative by design. At height 800 it is -2.5, so the label is (int)(-55 *
        // -2.5) = 137 px square, and its top and left margins are (int)(-2.5) = -2, pulling it
        // slightly outside its frame.
        double labelMargin = -2.0 / baseHeight * screenHeight;
        frameLayout.height = frameLayout.width = (int) (-55.0 * labelMargin);
        frameLayout.topMargin = frameLayout.leftMargin = (int) labelMargin;
        ivLabelClass.setLayoutParams(frameLayout);

        // A 4:3 screen keeps the guideline percent set in the layout XML.
        if(!isRatioFourToThree) {
            ConstraintLayout.LayoutParams constraintLayout3 = (ConstraintLayout.LayoutParams) guideLine.getLayoutParams();
            constraintLayout3.guidePercent = 0.05f;
            guideLine.setLayoutParams(constraintLayout3);
        }

        //iv_content_cover
        double coverWidth = screenHeight * (90.0 / baseHeight);
        double coverHeight = 122.0 / baseHeight * screenHeight;

        LinearLayout.LayoutParams frameLayout1 = (LinearLayout.LayoutParams) ivContentCover.getLayoutParams();
        frameLayout1.width = (int) coverWidth;
        frameLayout1.height = (int) coverHeight;
        ivContentCover.setLayoutParams(frameLayout1);

        //ll_content
        double basePadding = 20.0 / baseHeight;
        // Only the left and right padding are scaled; 25 px each at height 800.
        double padding = screenHeight * basePadding;
        llContent.setPadding((int)padding, 0, (int)padding,0);

        //for banner
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) viewPager.getLayoutParams();
        // At height 800 the banner margins are top 15, left and right 22 (from 22.5), and bottom
        // 25.
        double topMarginMin = baseEnterMargin * screenHeight;
        layoutParams.topMargin = (int) topMarginMin;

        double marginRight = 18.0 / baseHeight * screenHeight;
        layoutParams.rightMargin = layoutParams.leftMargin = (int) marginRight;

        double marginRight1 = basePadding * screenHeight;
        layoutParams.bottomMargin = (int) marginRight1;

        viewPager.setLayoutParams(layoutParams);

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only logs; reloading on visibility is done in onHiddenChanged.
        LogUtil.i(TAG, "className:MinorClassFragment methodName:setUserVisibleHint" + "\t" + "isVisibleToUser:" + isVisibleToUser);
    }

    @Override
    public void onGetMinorHomepageSuccess(MinorHomeEntity.Data data) {
        // The callback can arrive after the fragment is detached, when its resources and views are
        // no longer usable, so it is dropped then.
        boolean added = isAdded();
        LogUtil.i(TAG, "className:MinorClassFragment methodName:onGetMinorHomepageSuccess" + "\t" + "added:" + added);
        if (!added) {
            return;
        }
        LogUtil.i(TAG, "className:MinorClassFragment methodName:onGetMinorHomepageSuccess" + "\t");
        List<CommonResultEntity> lessons = data.lessons;
        // A null or empty list selects the banner branch: hide the lesson card and label, and
        // start the carousel.
        if (lessons == null || lessons.size() == 0) {//没有上课
            LogUtil.i(TAG, "className:HomeActivity methodName:onGetMinorHomepageSuccess" + "\t" + "no lessons");
            flBanner.setVisibility(View.VISIBLE);
            llPartClass.setVisibility(View.GONE);
            ivLabelClass.setVisibility(View.GONE);
            showEmptyBanner();//没有上课课程走banner
        } else {//有上课
            setMinorData(lessons);
            llPartClass.setVisibility(View.VISIBLE);
            //有上课的课程，不显示banner
            flBanner.setVisibility(View.GONE);
            // Clearing every message stops the carousel, since the banner is hidden while a lesson
            // is shown.
            handler.removeCallbacksAndMessages(null);
        }
        List<CommonResultEntity> testLessons = data.test_lessons;
        // Trial lessons only toggle the trial-class entry; their contents are not read here.
        if (testLessons == null || testLessons.size() == 0) {//没有试听课
            LogUtil.i(TAG, "className:HomeActivity methodName:onGetMinorHomepageSuccess" + "\t" + "no testLessons");
            rlWebTestContainer.setVisibility(View.GONE);
        } else {
            rlWebTestContainer.setVisibility(View.VISIBLE);
        }
    }

    private void showEmptyBanner() {
        LogUtil.i(TAG, "className:MinorClassFragment methodName:showEmptyBanner" + "\t");
        // Clearing first guarantees that only one chain of WHAT_BANNER messages exists, whoever
        // calls this.
        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessageDelayed(WHAT_BANNER, BANNER_DURATION);
    }

    private void setVideoUrl(CommonVideoEntity videoEntity) {
        // Prefers the small-variant URL and falls back to the full one only when video_sm is
        // empty. The chosen URL is both registered under the video id and queued for download.
        if (TextUtils.isEmpty(videoEntity.video_sm)) {
            LogUtil.e(TAG, "id:" + videoEntity.id + " video_sm is null");
            LogUtil.i(TAG, "MinorClassFragment setVideoUrl" + "\t" + "videoEntity.video:" + videoEntity.video);
            VideoAddressManager.getInstance().put(videoEntity.id, videoEntity.video);
            VideoDownloadManager.getInstance().addPath(mContext, videoEntity.video);
        } else {
            LogUtil.i(TAG, "MinorClassFragment setVideoUrl" + "\t" + "videoEntity.video_sm:" + videoEntity.video_sm);
            VideoAddressManager.getInstance().put(videoEntity.id, videoEntity.video_sm);
            VideoDownloadManager.getInstance().addPath(mContext, videoEntity.video_sm);
        }
    }

    private void setMinorData(List<CommonResultEntity> classDateEntities) {
        // Every lesson's videos are registered, not just the first lesson's. The loop expects each
        // lesson to carry materials, and skips lessons whose video list is null.
        for (CommonResultEntity classDateEntity : classDateEntities) {
            if (classDateEntity.materials.videos == null) {
                continue;
            }
            for (CommonVideoEntity videoEntity : classDateEntity.materials.videos) {
                setVideoUrl(videoEntity);
            }
        }
        // The caller guarantees a non-empty list, so index 0 always exists. Only this lesson fills
        // the card.
        minorClassFirstDataEntity = classDateEntities.get(0);
        String timeFormat = TimeUtil.getTimeFormat(minorClassFirstDataEntity.begin_time);
        tvTime.setText(timeFormat);
        tvClassName.setText(minorClassFirstDataEntity.materials.cname);
        tvMaterialName.setText(minorClassFirstDataEntity.materials.mname);
        tvTeacherName.setText(minorClassFirstDataEntity.teacher.nickname);
        Glide.with(mContext).load(minorClassFirstDataEntity.materials.cover)
                .error(R.drawable.ic_class_item_material_placeholder)
                .placeholder(R.drawable.ic_class_item_material_placeholder)
                .crossFade(2000)
                .transform(new GlideRoundTransform(mContext, 4))
                .into(ivContentCover);
        String mainPageUrl = minorClassFirstDataEntity.teacher.main_page_url;
        String freeTry = minorClassFirstDataEntity.free_try;
        // free_try "2" shows the experience-class label with the tappable teacher colour; "100"
        // uses the subtitle colour; any other value hides the label and uses the tappable colour.
        if ("2".equals(freeTry)) {
            ivLabelClass.setVisibility(View.VISIBLE);
            ivLabelClass.setImageResource(R.drawable.icon_minor_label_experience_class);
            tvTeacherName.setTextColor(mContext.getResources().getColor(R.color.color_teacher_name_detail));
        } else if ("100".equals(freeTry)) {
            ivLabelClass.setVisibility(View.GONE);
            tvTeacherName.setTextColor(mContext.getResources().getColor(R.color.class_subtitle_tv_color));
        } else {
            ivLabelClass.setVisibility(View.GONE);
            tvTeacherName.setTextColor(mContext.getResources().getColor(R.color.color_teacher_name_detail));
        }
        // An empty teacher URL overrides the choice above with the subtitle colour, matching the
        // click handler's early return for the same case.
        if(TextUtils.isEmpty(mainPageUrl)) {
            tvTeacherName.setTextColor(mContext.getResources().getColor(R.color.class_subtitle_tv_color));
        }

        CommonLessonStateEntity lessonState = minorClassFirstDataEntity.lesson_state;
        boolean hasOldPreviewSys = minorClassFirstDataEntity.has_old_preview_sys;
        // Each tile is shown only when the lesson offers it: the old preview flag, a non-empty
        // preview_url, can_enter_class and has_micro_lesson.
        fcfvLearningMaterial.setVisibility(hasOldPreviewSys ? View.VISIBLE : View.GONE);

        boolean previewUrlIsEmpty = TextUtils.isEmpty(minorClassFirstDataEntity.preview_url);
        LogUtil.i(TAG, "className:ClassAdapter methodName:setInteractivePreviewVisible" + "\t" + "previewUrlIsEmpty:" + previewUrlIsEmpty);
        fcfvInteractivePreview.setVisibility(previewUrlIsEmpty ? View.GONE : View.VISIBLE);
        boolean canEnterClass = minorClassFirstDataEntity.can_enter_class;
        fcfvGoToClass.setVisibility(canEnterClass ? View.VISIBLE : View.GONE);

        // Applies the lesson's completion marks to the tiles. A null lesson_state leaves the
        // previous marks in place.
        setClassStatus(minorClassFirstDataEntity, lessonState);
        boolean hasMicroLesson = minorClassFirstDataEntity.has_micro_lesson;
        fcfvMicroClass.setVisibility(hasMicroLesson ? View.VISIBLE : View.GONE);

        String canCancelClass = minorClassFirstDataEntity.can_cancel_class;
        LogUtil.i(TAG, "className:MinorClassFragment methodName:setMinorData" + "\t" + "canCancelClass:" + canCancelClass);
        // Shows or hides the cancel link from the same can_cancel_class value the click handler
        // checks.
        cancelClassStatus(canCancelClass);

    }

    /**
     * 取消上课按钮
     * @param status 取消上课的状态
     */
    private void cancelClassStatus(String status) {
        // "1" shows an active-coloured link, "2" shows a grey one that opens the refusal notice
        // when tapped, and any other value (null included) hides it.
        if ("1".equals(status)) {
            tvCancelClass.setVisibility(View.VISIBLE);
            tvCancelClass.setTextColor(Color.parseColor("#FFCC5F"));
        } else if ("2".equals(status)) {
            tvCancelClass.setVisibility(View.VISIBLE);
            tvCancelClass.setTextColor(Color.parseColor("#AAAAAA"));
        } else {
            tvCancelClass.setVisibility(View.GONE);
        }
    }

    /**
     * 按钮的状态
     * @param commonResultEntity      课程信息
     * @param commonLessonStateEntity 课程状态
     */
    private void setClassStatus(CommonResultEntity commonResultEntity, CommonLessonStateEntity commonLessonStateEntity) {
        // Either input being null only logs and leaves the tiles as they were. setData relies on
        // this when no lesson is loaded yet.
        if (commonLessonStateEntity == null) {
            LogUtil.e(TAG, "className:ClassAdapter methodName:setWaitClassStatus\twaitLessonStatus is null");
            return;
        }
        if (commonResultEntity == null) {
            LogUtil.e(TAG, "className:ClassAdapter methodName:setWaitClassStatus\t classList is null");
            return;
        }
        boolean isWebTest = commonResultEntity.is_web_test;
        CommonLessonStateEntity waitLessonStatus = commonLessonStateEntity;
        boolean oldPreviewStatus = waitLessonStatus.old_preview_status;
        boolean h5PreviewStatus = waitLessonStatus.h5_preview_status;
        boolean microLessonStatus = waitLessonStatus.micro_lesson_status;

        // Trial (web test) lessons clear both the checked and notice marks on all three tiles.
        // Other lessons mark a tile checked when its step is done, and show a notice when it is
        // not.
        if (isWebTest) {
            fcfvLearningMaterial.setIsChecked(false);
            fcfvLearningMaterial.setIsNotice(false);
        } else {
            fcfvLearningMaterial.setIsChecked(oldPreviewStatus);
            fcfvLearningMaterial.setIsNotice(!oldPreviewStatus);
        }
        if (isWebTest) {
            fcfvInteractivePreview.setIsChecked(false);
            fcfvInteractivePreview.setIsNotice(false);
        } else {
            fcfvInteractivePreview.setIsChecked(h5PreviewStatus);
            fcfvInteractivePreview.setIsNotice(!h5PreviewStatus);
        }
        if (isWebTest) {
            fcfvMicroClass.setIsChecked(false);
            fcfvMicroClass.setIsNotice(false);
        } else {
            fcfvMicroClass.setIsChecked(microLessonStatus);
            fcfvMicroClass.setIsNotice(!microLessonStatus);
        }
        setFlexboxLayoutArrowGone();
    }

    private void setFlexboxLayoutArrowGone() {
        // Only FrameClassFunctionalityView children are touched; other children of the flexbox are
        // skipped.
        for (int i = flexBoxLayout.getChildCount() - 1; i >= 0; i--) {
            View childAt = flexBoxLayout.getChildAt(i);
            if (childAt instanceof FrameClassFunctionalityView) {
                FrameClassFunctionalityView child = (FrameClassFunctionalityView) childAt;
                TextView tvText = child.getTvText();
                if (tvText != null) {
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) tvText.getLayoutParams();
                    layoutParams.width = layoutParams.height = (int) tvWidth;
                    tvText.setLayoutParams(layoutParams);
                }
                child.setArrowGone();
            }
        }
    }

    @Override
    public void onGetMinorHomepageFailure() {
        // A failure that arrives after detach is ignored, because getResources would need an
        // attached fragment.
        boolean added = isAdded();
        LogUtil.i(TAG, "className:MinorClassFragment methodName:onGetMinorHomepageFailure" + "\t" + "added:" + added);
        if (!added) {
            return;
        }
        ToastUtil.showLong(getResources().getString(R.string.string_home_load_failure));
    }

    public void getMinorData() {
        LogUtil.i(TAG, "className:MinorClassFragment methodName:getMinorData" + "\t");
        // The isAdded guard lets callers such as requestCancelClass invoke this safely after the
        // fragment has left its activity.
        boolean added = isAdded();
        LogUtil.i(TAG, "className:MinorClassFragment methodName:getMinorData" + "\t" + "added:" + added);
        if (!added) {
            return;
        }
        if (presenter != null) {
            presenter.getMinorData();
        }
    }

    @Override
    public void onDestroyView() {
        // Removing every message here stops the carousel from driving a ViewPager whose view is
        // being torn down.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.i(TAG, "className:MinorClassFragment methodName:onActivityResult" + "\t");
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 2 triggers a reload; other results are passed to the superclass and
        // otherwise ignored.
        if (requestCode == 2) {
            LogUtil.i(TAG, "className:MinorClassFragment methodName:onActivityResult" + "\t" + "is from teaching class");
            presenter.getMinorData();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogUtil.i(TAG, "className:MinorClassFragment methodName:onHiddenChanged\thidden:" + hidden);
        // The lesson data is refetched each time the tab becomes visible again, so it reflects
        // changes made on other screens.
        if (!hidden) {
            if (presenter == null) {
                LogUtil.e(TAG, "className:MinorClassFragment methodName:onHiddenChanged\tpresenter is null");
                return;
            }
            presenter.getMinorData();
        }
    }

    public void setData(LessonCloseLoopStateEntity.Data data, String classId, String isPreviewComplicated) {
        // Copies the new state into the cached lesson, if one exists, so later taps see it, then
        // refreshes the tile marks. classId and isPreviewComplicated are not read.
        Boolean lessonFinalState = data.lesson_final_state;
        CommonLessonStateEntity lessonState = data.lesson_state;
        if (minorClassFirstDataEntity != null) {
            minorClassFirstDataEntity.lesson_state = lessonState;
            minorClassFirstDataEntity.lesson_final_state = lessonFinalState;
        }
        setClassStatus(minorClassFirstDataEntity, lessonState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the resume only to a dialog that is currently showing.
        if (mHomeAnimationLearningDialog != null && mHomeAnimationLearningDialog.isShowing()) {
            mHomeAnimationLearningDialog.onResume();
        }
    }
}
