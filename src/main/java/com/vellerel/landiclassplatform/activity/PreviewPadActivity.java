/*
 * Runs the tablet preview screen. A left column of image buttons switches a right-hand container
 * between up to five content fragments, and a mask with a guide bubble highlights an item until
 * its guide step is marked done. onCreate sizes the views from the screen height in resetLayout.
 * setFragment then builds the fragments, and setFragmentData hides the buttons whose data is
 * empty, feeds the rest and picks the first visible one as the default. changeFragment hides
 * lastFragment and adds or shows the target, so lastFragment and lastItemImageView track what is
 * on screen. Guide flags live in previewGuideEntity, which setDefaultFragment reads and click
 * writes back.
 */
package com.vellerel.landiclassplatform.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.collection.ArrayMap;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.base.BasePreviewActivity;
import com.vellerel.landiclassplatform.entity.CommonVideoEntity;
import com.vellerel.landiclassplatform.entity.CommonVoiceEntity;
import com.vellerel.landiclassplatform.entity.PreviewGuideEntity;
import com.vellerel.landiclassplatform.entity.PreviewOldMaterialsEntity;
import com.vellerel.landiclassplatform.fragment.BaseFragment;
import com.vellerel.landiclassplatform.fragment.PreviewPadAudioContentFragment;
import com.vellerel.landiclassplatform.fragment.PreviewPadContentFragment;
import com.vellerel.landiclassplatform.fragment.PreviewPadMaterialFragment;
import com.vellerel.landiclassplatform.fragment.PreviewPadVideoContentFragment;
import com.vellerel.landiclassplatform.interfaces.OnRecyclerViewLayoutCompleteListener;
import com.vellerel.landiclassplatform.tool.PreviewPadGuideController;
import com.vellerel.landiclassplatform.utils.DeviceUtil;
import com.vellerel.landiclassplatform.utils.UserProfileManger;
import com.vellerel.landiclassplatform.utils.log.LogUtil;
import com.vellerel.landiclassplatform.widgets.MaskFrameLayout;
import com.vellerel.landiclassplatform.widgets.PadGuideView;

import java.util.List;
import java.util.Map;

/**
 * 平板预习教材
 */

public class PreviewPadActivity extends BasePreviewActivity implements View.OnClickListener {

    private static final String TAG = "PreviewPadActivity";

    /**
     * Image of the first audio grid item, found only after the audio list finishes layout. While
     * it is null, showAudioGuideView waits on a layout callback.
     */
    private View audioFirstView;// 声音列表第一个view
    /**
     * Image of the first video grid item. It is filled the same way as audioFirstView, from the
     * video fragment's layout callback.
     */
    private View videoFirstView;// 视频列表第一个view

    private ConstraintLayout constraintRootView; // 根布局
    /**
     * resetLayout changes its percent on screens that are not 4:3.
     */
    private Guideline guideTop;
    private ImageView ivBg; // 背景
    private ImageView ivBack; // 返回键

    private NestedScrollView nsv;   // NestedScrollView
    private LinearLayout llLeftItem;    // llLeftItem

    private RelativeLayout rlPreviewOut;    // 右边Fragment大布局

    private ImageView ivPreviewTitle;   // 预习目标等标题布局

    private ImageView ivItemPreviewContent;   // 预习目标
    private ImageView ivItemEMaterial;  // 电子教材
    private ImageView ivItemClassMaterial;  // 课前资料
    private ImageView ivItemAudioContent;   // 听听说
    private ImageView ivItemVideoContent;   // 视频
    /**
     * Nav buttons keyed 0–4. Keys 0–3 match guideViewMap and previewPHGuideMap, while key 4 (class
     * material) has no bubble and is skipped when bubbles are placed.
     */
    private ArrayMap<Integer, ImageView> previewItemMap;

    private Resources resources;
    /**
     * Reassigned by every add or show, and each transaction is built and committed within one
     * call.
     */
    private FragmentTransaction trans;  // fragment 转换
    /**
     * The fragment currently shown, hidden at the start of the next transaction. It is null before
     * the first load.
     */
    private Fragment lastFragment = null;   // 最后的fragment
    private FragmentManager fragmentManager;    // fragment管理
    /**
     * Maps the five fixed tags used by loadFragment to their instances. changeFragment only reads
     * it when the manager holds nothing under the tag.
     */
    private ArrayMap<String, BaseFragment> fragmentMap;

    private PreviewPadAudioContentFragment previewPadAudioContentFragment;
    private PreviewPadContentFragment previewPadContentFragment;
    private PreviewPadMaterialFragment mPreviewPadEMaterialFragment;
    private PreviewPadMaterialFragment mPreviewPadClassMaterialFragment;
    private PreviewPadVideoContentFragment previewPadVideoContentFragment;
    /**
     * Nav button drawn at image level 1 (selected). onClick drops it back to level 0 before
     * switching, and setDefaultFragment sets it first.
     */
    private ImageView lastItemImageView;    // lastItemImageView
    private int screenWidth;    // 屏幕宽度
    private int screenHeight;   // 屏幕高度
    /**
     * Nav button width in pixels, set in resetLayout. The guide methods derive the mask insets
     * from it, so it stays 0 if no ImageView child gets sized.
     */
    private double previewItemWidth;    // previewItem width
    private int itemThreshold;
    private String prevBdl; //电子教材课本url
    private String prevMdl; //电子教材模块url
    private String classPdfMdl; //(课堂课件--兼容模块课件和整本)

    private String classPdfBdl; //(课堂课件--兼容模块课件和整本)

    /**
     * Corner radius in pixels for the mask cut-out around a nav button.
     */
    private int roundCorner;
    private PreviewGuideEntity previewGuideEntity;
    private UserProfileManger userProfileManger;
    private MaskFrameLayout maskFrameLayout;
    private PreviewPadGuideController guideController;
    /**
     * Guide bubbles keyed 0–3 in the same order as previewItemMap. They are resized in resetLayout
     * and handed to PreviewPadGuideController.
     */
    private ArrayMap<Integer, PadGuideView> guideViewMap;
    private PadGuideView pgvPreviewContent; // 预习课本
    private PadGuideView pgvEMaterial;  // 电子教材
    private PadGuideView pgvAudioContent;   // 听听说
    private PadGuideView pgvVideoContent;   // 视频学习
    private PadGuideView pgvPH;
    private FrameLayout flEMaterialPh;    // pgvEMaterial父布局
    private FrameLayout flPreviewContentPh; // pgvPreviewContent父布局
    private FrameLayout flAudioContentPh;   // pgvAudioContent父布局
    private FrameLayout flVideoContentPh;   // pgvVideoContent父布局
    /**
     * Placeholder frames keyed 0–3. Each receives its bubble once the matching button's screen
     * position is known.
     */
    private ArrayMap<Integer, FrameLayout> previewPHGuideMap;
    /**
     * Set in resetLayout. It also fixes how far above a button's bottom edge its bubble starts.
     */
    private double guideHeight;  // 引导层的高
    private double guideWidth;   // 引导层的宽

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.i(TAG, "className:" + TAG + " methodName:onCreate" + "\t");
        // 设置全屏
        fullScreen();
        setContentView(R.layout.activity_preview_pad);

        // 初始化上传统计的课程的id
        LogUtil.getDataUtil().dataVideoPreviewClassEnter(classId, mid, source);

        // The layout must be inflated before initView looks views up. initView must run before
        // setFragment, because setFragmentData changes button visibility and the guide methods
        // need the mask and previewItemWidth.
        initView();// 加载页面布局
        setFragment(); // 设置Fragment
    }

    /**
     * 设置fragment数据
     */
    private void setFragment() {
        // Fresh fragment instances are made on each onCreate and only registered in fragmentMap
        // here. The first one is attached later, through setDefaultFragment and loadFragment.
        userProfileManger = UserProfileManger.getInstance();
        fragmentManager = getSupportFragmentManager();
        fragmentMap = new ArrayMap<>();
        previewPadContentFragment = PreviewPadContentFragment.newInstance();
        mPreviewPadEMaterialFragment = PreviewPadMaterialFragment.newInstance(); // 电子教材
        mPreviewPadClassMaterialFragment = new PreviewPadMaterialFragment();    // 课前资料
        previewPadAudioContentFragment = PreviewPadAudioContentFragment.newInstance();
        previewPadVideoContentFragment = PreviewPadVideoContentFragment.newInstance();
        fragmentMap.put("PREVIEW_CONTENT", previewPadContentFragment);
        fragmentMap.put("PREVIEW_E_MATERIAL", mPreviewPadEMaterialFragment);
        fragmentMap.put("PREVIEW_CLASS_MATERIAL", mPreviewPadClassMaterialFragment);
        fragmentMap.put("PREVIEW_AUDIO_CONTENT", previewPadAudioContentFragment);
        fragmentMap.put("PREVIEW_VIDEO_CONTENT", previewPadVideoContentFragment);
        // Must follow the map setup, since it calls the fragments' setters and ends by loading a
        // fragment from fragmentMap.
        setFragmentData();
    }

    private void initView() {
        guideViewMap = new ArrayMap<>();
        previewItemMap = new ArrayMap<>();
        previewPHGuideMap = new ArrayMap<>();
        resources = getResources();
        roundCorner = (int) resources.getDimension(R.dimen.dimen20);
        itemThreshold = (int) -resources.getDimension(R.dimen.dimen16); // 背光和图标的边距16
        guideTop = findViewById(R.id.guide_top);
        ivBg = findViewById(R.id.iv_bg); // 背景
        // The background drawable depends on the inherited ratio flag, and Glide cross-fades it in
        // over animDuration.
        Glide.with(this).load(isRatioFourToThree ? R.drawable.icon_preview_pad_bg_43 : R.drawable.icon_preview_pad_bg_169).crossFade(animDuration).into(ivBg);
        ivBack = findViewById(R.id.iv_back); // 返回键
        ivBack.setOnClickListener(this);

        constraintRootView = findViewById(R.id.constraint_layout_root); // 根布局
        maskFrameLayout = findViewById(R.id.mask_frameLayout);  // 抠图工具
        flPreviewContentPh = findViewById(R.id.fl_ph1);
        flEMaterialPh = findViewById(R.id.fl_ph2);
        flAudioContentPh = findViewById(R.id.fl_ph3);
        flVideoContentPh = findViewById(R.id.fl_ph4);
        // Keys here and in guideViewMap must match previewItemMap, so that
        // addGuideLineForGuideView can pair a button, its bubble and its frame by index.
        previewPHGuideMap.put(0, flPreviewContentPh);
        previewPHGuideMap.put(1, flEMaterialPh);
        previewPHGuideMap.put(2, flAudioContentPh);
        previewPHGuideMap.put(3, flVideoContentPh);

        pgvPreviewContent = findViewById(R.id.pgv_preview_content); // intro module preview
        pgvEMaterial = findViewById(R.id.pgv_e_material); // e-module
        pgvAudioContent = findViewById(R.id.pgv_audio_content); // exercise audio content
        pgvVideoContent = findViewById(R.id.pgv_video_content); // video content
        pgvPreviewContent.setContent(R.string.string_preview_guide_preview_content);
        pgvEMaterial.setContent(R.string.string_preview_guide_e_material);
        pgvAudioContent.setContent(R.string.string_preview_guide_audio_content);
        pgvVideoContent.setContent(R.string.string_preview_guide_video_content);
        guideViewMap.put(0, pgvPreviewContent);
        guideViewMap.put(1, pgvEMaterial);
        guideViewMap.put(2, pgvAudioContent);
        guideViewMap.put(3, pgvVideoContent);

        rlPreviewOut = findViewById(R.id.rl_preview_out);   // 右边大布局
        nsv = findViewById(R.id.nsv); // NestedScrollView
        llLeftItem = findViewById(R.id.ll_left_item);   // llLeftItem
        ivPreviewTitle = findViewById(R.id.iv_preview_title);   // 标题布局
        ivItemPreviewContent = findViewById(R.id.iv_item_preview_content); // 教材预习
        ivItemEMaterial = findViewById(R.id.iv_item_e_material); // 电子教材
        ivItemClassMaterial = findViewById(R.id.iv_item_class_material);    // 课前资料
        ivItemAudioContent = findViewById(R.id.iv_item_audio_content); // 听听说
        ivItemVideoContent = findViewById(R.id.iv_item_video_content); // 视频学习

        // Key 4 has no entry in either guide map, so the class-material button never gets a
        // bubble.
        previewItemMap.put(0, ivItemPreviewContent);
        previewItemMap.put(1, ivItemEMaterial);
        previewItemMap.put(2, ivItemAudioContent);
        previewItemMap.put(3, ivItemVideoContent);
        previewItemMap.put(4, ivItemClassMaterial);

        // 设置监听
        ivItemPreviewContent.setOnClickListener(this);
        ivItemEMaterial.setOnClickListener(this);
        ivItemClassMaterial.setOnClickListener(this);
        ivItemAudioContent.setOnClickListener(this);
        ivItemVideoContent.setOnClickListener(this);

        // Sizing runs first, so guideHeight is set before the layout listener places the bubbles.
        resetLayout();
        addGuideLineForGuideView();
        preventEventSendToUnderneath();
    }

    /**
     * 阻止事件传递到下面的布局
     */
    private void preventEventSendToUnderneath() {
        // Returning true consumes every touch sent to the mask's listener. While the mask is
        // visible, those taps are not passed on to the views under it.
        maskFrameLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * 给引导Item 设置引导线
     */
    private void addGuideLineForGuideView() {
        // Placement waits for a global layout pass, because getLocationOnScreen is not meaningful
        // before the views are laid out.
        maskFrameLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                LogUtil.i(TAG, "className:" + TAG + " methodName:onGlobalLayout" + "\t" + ":");
                // Removed on its first call, so each registration runs once. onClick registers it
                // again on every tap, which re-places the bubbles after the next layout.
                maskFrameLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // 关联指定View
                for (Map.Entry<Integer, ImageView> entry : previewItemMap.entrySet()) {
                    Integer key = entry.getKey();
                    ImageView targetView = entry.getValue();
                    // 记录目标View的位置
                    int[] location = new int[2]; // 用于存放左数和上方数值
                    targetView.getLocationOnScreen(location); // 获取其在当前屏幕的绝对位置(左上角的x/y值)
                    int leftTargetView = location[0]; // target左边的像素
                    int topTargetView = location[1]; // target上边的像素
                    int rightTargetView = leftTargetView + targetView.getWidth(); // target右边的像素
                    int bottomTargetView = topTargetView + targetView.getHeight(); // target下边的像素
                    // Null for key 4, but the containsKey check below skips that key before the
                    // value is used.
                    RelativeLayout guideView = guideViewMap.get(key);
                    if (previewPHGuideMap.containsKey(key)) {
                        FrameLayout flPH = previewPHGuideMap.get(key);
                        ConstraintLayout.LayoutParams layoutParams1 = (ConstraintLayout.LayoutParams) flPH.getLayoutParams();
                        flPH.setLayoutParams(layoutParams1);
                        // The frame sits 20 px right of the button, with the bubble's bottom level
                        // with the button's bottom. For example, a button spanning x 0–320 and y
                        // 400–600 with guideHeight 408 puts the frame at (340, 192).
                        flPH.setX(rightTargetView + 20);
                        flPH.setY(bottomTargetView - (int) guideHeight);
                        ViewParent parent = guideView.getParent();
                        // Moves the bubble into its frame. If it already lives there, it is
                        // removed and added back to the same frame, and a bubble with no parent is
                        // left where it is.
                        if (parent != null) {
                            ViewGroup viewGroup = (ViewGroup) parent;
                            viewGroup.removeView(guideView);
                            flPH.addView(guideView);
                        }
                    }
                }
            }
        });
    }

    /**
     * 重置布局
     */

    private void resetLayout() {

        LogUtil.i(TAG, "className:" + TAG + " methodName:resetLayout" + "\t");
        // Non-4:3 screens scale every base size by 1.1 and set the top guideline's percent to
        // 0.12.
        double uiRatio = 1;
        if (!isRatioFourToThree) {
            uiRatio = 1.1;
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) guideTop.getLayoutParams();
            lp.guidePercent = 0.12f;
            guideTop.setLayoutParams(lp);
        }
        // Each base size is divided by 768 and multiplied by the screen height, so all sizes
        // follow the height alone. With height 1536 on 4:3, the right panel is 1972×1214 px, and
        // with uiRatio 1.1 it becomes 2169×1335.
        final double rootWidth = 986 * uiRatio, rootHeight = 607 * uiRatio;
        final double navWidth = 160 * uiRatio, navPadding = 19 * uiRatio;
        final double latoutWidth = 100 * uiRatio, previewItemMargin = 6 * uiRatio;
        final double previewTitleWidth = 140 * uiRatio, previewTitleHeight = 32 * uiRatio, previewTitleMarginTop = -40 * uiRatio;   // 标题
        screenWidth = DeviceUtil.getDeviceWidth();
        screenHeight = DeviceUtil.getDeviceHeight();

        //根布局
        ConstraintLayout.LayoutParams constraintLayoutParams = (ConstraintLayout.LayoutParams) rlPreviewOut.getLayoutParams();
        constraintLayoutParams.width = (int) (rootWidth / 768 * screenHeight);
        constraintLayoutParams.height = (int) (rootHeight / 768 * screenHeight);
        rlPreviewOut.setLayoutParams(constraintLayoutParams);


        // NestedScrollView
        RelativeLayout.LayoutParams nestedScrollViewLayoutParams = (RelativeLayout.LayoutParams) nsv.getLayoutParams();
        // In the same example the nav column is 320 px wide, with 38 px of padding at top and
        // bottom.
        nestedScrollViewLayoutParams.width = (int) (navWidth / 768 * (float) screenHeight);
        nsv.setLayoutParams(nestedScrollViewLayoutParams);
        nsv.setPadding(0, (int) (navPadding / 768 * (float) screenHeight), 0, (int) (navPadding / 768 * (float) screenHeight));

        // ivLeft
        int count = llLeftItem.getChildCount();
        // Only ImageView children are resized. With height 1536, each becomes 320×200 px with 12
        // px margins above and below.
        for (int i = 0; i < count; i++) {
            View view = llLeftItem.getChildAt(i);
            if (view instanceof ImageView) {
                ImageView imageView = (ImageView) view;
                // Assigned inside the loop with the same formula each time, so it holds a value
                // only if some child is an ImageView.
                previewItemWidth = navWidth / 768 * screenHeight;
                // ivTop
                LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                linearLayoutParams.height = (int) (latoutWidth / 768 * (float) screenHeight);
                linearLayoutParams.width = (int) (previewItemWidth);
                linearLayoutParams.topMargin = linearLayoutParams.bottomMargin = (int) (previewItemMargin / 768 * (float) screenHeight);
                imageView.setLayoutParams(linearLayoutParams);
            }
        }
        // ivPreviewTitle
        RelativeLayout.LayoutParams titleLayoutParams = (RelativeLayout.LayoutParams) ivPreviewTitle.getLayoutParams();
        titleLayoutParams.width = (int) (previewTitleWidth / 768 * (float) screenHeight);
        titleLayoutParams.height = (int) (previewTitleHeight / 768 * (float) screenHeight);
        // A negative base margin gives -80 px at height 1536, which pulls the title upward.
        titleLayoutParams.topMargin = (int) (previewTitleMarginTop / 768 * (float) screenHeight);
        ivPreviewTitle.setLayoutParams(titleLayoutParams);

        // pgv
        guideHeight = height * (68d / 256);
        guideWidth = guideHeight * (181d / 68);

        for (Map.Entry<Integer, PadGuideView> entry : guideViewMap.entrySet()) {
            PadGuideView padGuideView = entry.getValue();
            // The cast needs ConstraintLayout params, which the bubbles still carry here because
            // they are only moved into their frames after layout.
            ViewGroup.MarginLayoutParams lpView = (ConstraintLayout.LayoutParams) padGuideView.getLayoutParams();
            lpView.height = (int) guideHeight;
            lpView.width = (int) guideWidth;
            padGuideView.setLayoutParams(lpView);
        }
    }

    @Override
    public void onClick(View v) {
        LogUtil.d(TAG, "onClick  v=" + v);
        // 给引导Item 设置引导线
        addGuideLineForGuideView();

        if (v == ivBack) { // 点击返回
            LogUtil.d(TAG, "[预习教材]学生点了返回键");
            // Goes through the overridden onBackPressed, which logs and then lets the superclass
            // handle back.
            onBackPressed();
        } else if (v == ivItemPreviewContent) {   // 预习内容

            // Tapping the selected item does nothing, so its fragment is not hidden and shown
            // again.
            if (lastItemImageView == ivItemPreviewContent) { // 不处理
                return;
            }
            // Each item branch does the same steps: ignore a repeat tap, move level 1 from
            // lastItemImageView to the tapped button, show its pending guide, then load its
            // fragment. Class material has no guide step.
            showPreviewContentGuideView();
            lastItemImageView.setImageLevel(0);
            lastItemImageView = ivItemPreviewContent;
            ivItemPreviewContent.setImageLevel(1);
            loadFragment("PREVIEW_CONTENT");

        } else if (v == ivItemEMaterial) { // 电子教材
            if (lastItemImageView == ivItemEMaterial) { // 不处理
                return;
            }
            lastItemImageView.setImageLevel(0);
            lastItemImageView = ivItemEMaterial;
            ivItemEMaterial.setImageLevel(1);

            showEMaterialGuideView();
            loadFragment("PREVIEW_E_MATERIAL");
        } else if (v == ivItemAudioContent) { // 听听说
            if (lastItemImageView == ivItemAudioContent) { // 不处理
                return;
            }
            lastItemImageView.setImageLevel(0);
            lastItemImageView = ivItemAudioContent;
            ivItemAudioContent.setImageLevel(1);

            showAudioGuideView();
            loadFragment("PREVIEW_AUDIO_CONTENT");
        } else if (v == ivItemVideoContent) { // 视频学习
            if (lastItemImageView == ivItemVideoContent) { // 不处理
                return;
            }
            lastItemImageView.setImageLevel(0);
            lastItemImageView = ivItemVideoContent;
            ivItemVideoContent.setImageLevel(1);

            showVideoGuideView();
            loadFragment("PREVIEW_VIDEO_CONTENT");
        } else if (v == ivItemClassMaterial) {    // 课前资料
            if (lastItemImageView == ivItemClassMaterial) { // 不处理
                return;
            }
            lastItemImageView.setImageLevel(0);
            lastItemImageView = ivItemClassMaterial;
            ivItemClassMaterial.setImageLevel(1);
            loadFragment("PREVIEW_CLASS_MATERIAL");
        }
    }

    /**
     * 加载fragment
     *
     * @param fragmentTag 标记
     */
    public void loadFragment(String fragmentTag) {
        changeFragment(fragmentTag);
    }

    /**
     * 显示对应的tab返回Fragment对象
     *
     * @param fragmentTag 标记
     */
    private void changeFragment(String fragmentTag) {
        // The manager is checked first, so a fragment already added under this tag is shown rather
        // than added twice. The map instance is used only on the first visit to a tag.
        Fragment targetFragment = fragmentManager.findFragmentByTag(fragmentTag);
        if (targetFragment == null) {
            targetFragment = fragmentMap.get(fragmentTag);
            addFragment(targetFragment, fragmentTag);
        } else {
            showFragment(targetFragment);
        }
        // Recorded after the commit, so that the next switch hides this fragment.
        lastFragment = targetFragment;
    }

    /**
     * Fragment添加到container中
     *
     * @param fragment    fragment
     * @param fragmentTag 标记
     */
    private void addFragment(Fragment fragment, String fragmentTag) {
        trans = fragmentManager.beginTransaction();
        setFragmentTransactionAnimation();
        // Null on the very first load, when there is nothing to hide.
        if (lastFragment != null) {
            trans.hide(lastFragment);
        }
        trans.add(R.id.preview_container, fragment, fragmentTag);
        // commitAllowingStateLoss commits even after the activity state is saved, instead of
        // throwing, at the cost that the change may not be restored.
        trans.commitAllowingStateLoss();
    }

    /**
     * 设置转换的动画
     */
    private void setFragmentTransactionAnimation() {
        // Called before hide, add or show, so the fade animations apply to those operations.
        trans.setCustomAnimations(R.anim.preview_fragment_fade_in, R.anim.preview_fragment_fade_out);
    }

    /**
     * 显示fragment
     *
     * @param fragment fragment
     */
    private void showFragment(Fragment fragment) {
        // Works like addFragment but reveals an existing fragment, so hiding the old one and
        // showing the new one happen in a single commit.
        trans = fragmentManager.beginTransaction();
        setFragmentTransactionAnimation();
        if (lastFragment != null) {
            trans.hide(lastFragment);
        }
        trans.show(fragment);
        trans.commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        LogUtil.i(TAG, "[预习教材]学生点了返回键");
        LogUtil.i(TAG, "className:" + TAG + " methodName:onBackPressed" + "\t" + "classId:" + classId);
        super.onBackPressed();
    }

    /**
     * 设置ficture的数据
     * 教材详情数据
     */
    public void setFragmentData() {
        // Without preview data the method returns before setDefaultFragment. No fragment is
        // loaded, no item is highlighted and previewGuideEntity stays unset.
        if (previewData == null) {
            LogUtil.e(TAG, "className:" + TAG + " methodName:getPreviewPadDataBack" + "\t" + "data is null");
            return;
        }

        PreviewOldMaterialsEntity.PreviewGoalBean ficture = previewData.preview_goal;// 预习内容(预习目标)
        List<CommonVideoEntity> eVideos = previewData.videos;// e视频列表
        List<CommonVoiceEntity> eVoices = previewData.voices;// 录音列表
        prevBdl = previewData.prev_bdl;
        prevMdl = previewData.prev_mdl;
        classPdfMdl = previewData.mainurl;
        classPdfBdl = previewData.backurl;

        /**
         *  预习目标 数据
         *
         */
        if (ficture != null) {
            // The preview-goal item stays only if vocabulary, sentence or tips has at least one
            // entry, and a null list counts as empty.
            if ((ficture.vocabulary == null || ficture.vocabulary.size() == 0)
                    && (ficture.sentence == null || ficture.sentence.size() == 0)
                    && (ficture.tips == null || ficture.tips.size() == 0)) {
                ivItemPreviewContent.setVisibility(View.GONE);
            } else {
                ivItemPreviewContent.setVisibility(View.VISIBLE);
                previewPadContentFragment.setContent(ficture);
            }
        } else {
            ivItemPreviewContent.setVisibility(View.GONE);
        }
        /**
         * 电子教材 数据
         */
        if ((TextUtils.isEmpty(prevBdl)) && (TextUtils.isEmpty(prevMdl))) {
            ivItemEMaterial.setVisibility(View.GONE);
        } else {
            // TextUtils.isEmpty treats null and "" alike, so the item shows when either URL is
            // non-empty. Both URLs are passed on as they are.
            ivItemEMaterial.setVisibility(View.VISIBLE);
            mPreviewPadEMaterialFragment.setEmaterials(prevBdl, prevMdl);
        }
        /**
         * 课前资料
         */
        if (TextUtils.isEmpty(classPdfBdl) && TextUtils.isEmpty(classPdfMdl)) {
            ivItemClassMaterial.setVisibility(View.GONE);
        } else {
            // Reuses the material fragment type with the mainurl and backurl pair, under the same
            // one-URL-is-enough rule.
            ivItemClassMaterial.setVisibility(View.VISIBLE);
            mPreviewPadClassMaterialFragment.setEmaterials(classPdfBdl, classPdfMdl);
        }

        /**
         * voice 数据
         */
        if (eVoices == null || eVoices.size() == 0) {
            ivItemAudioContent.setVisibility(View.GONE);
        } else {
            // Audio and video items each need a non-null, non-empty list.
            ivItemAudioContent.setVisibility(View.VISIBLE);
            previewPadAudioContentFragment.setAudioContent(eVoices);
        }
        /**
         * video数据
         */
        if (eVideos == null || eVideos.size() == 0) {
            ivItemVideoContent.setVisibility(View.GONE);
        } else {
            ivItemVideoContent.setVisibility(View.VISIBLE);
            previewPadVideoContentFragment.setVideoContent(eVideos);
        }

        // Runs last, so the visibility decided above picks the default item.
        setDefaultFragment();
    }

    /**
     * 设置默认的fragment
     */
    private void setDefaultFragment() {

        // Guide flags are read here. The guide show methods and click all use this field.
        previewGuideEntity = userProfileManger.getPreviewGuideStatus(); // 引导遮罩信息

        // The controller gets the mask and the four bubbles. close is called right away, before
        // any guide step below makes the mask visible.
        guideController = new PreviewPadGuideController(this, maskFrameLayout, guideViewMap);
        guideController.close();

        // Default priority is preview content, e-material, class material, audio, then video,
        // which differs from the key order. If no button is visible on the first call, nothing
        // loads and lastItemImageView stays null.
        if (ivItemPreviewContent.getVisibility() == View.VISIBLE) { // 课程预习
            loadFragment("PREVIEW_CONTENT");
            lastItemImageView = ivItemPreviewContent;
            lastItemImageView.setImageLevel(1);
            showPreviewContentGuideView();
        } else if (ivItemEMaterial.getVisibility() == View.VISIBLE) { // 电子教材
            loadFragment("PREVIEW_E_MATERIAL");
            lastItemImageView = ivItemEMaterial;
            lastItemImageView.setImageLevel(1);
            showEMaterialGuideView();
        } else if (ivItemClassMaterial.getVisibility() == View.VISIBLE) { // 课前资料
            loadFragment("PREVIEW_CLASS_MATERIAL");
            lastItemImageView = ivItemClassMaterial;
            lastItemImageView.setImageLevel(1);
        } else if (ivItemAudioContent.getVisibility() == View.VISIBLE) { // 听听说
            loadFragment("PREVIEW_AUDIO_CONTENT");
            lastItemImageView = ivItemAudioContent;
            lastItemImageView.setImageLevel(1);
            showAudioGuideView();
        } else if (ivItemVideoContent.getVisibility() == View.VISIBLE) { // 视频学习
            loadFragment("PREVIEW_VIDEO_CONTENT");
            lastItemImageView = ivItemVideoContent;
            lastItemImageView.setImageLevel(1);
            showVideoGuideView();
        }
    }

    /**
     * 显示视频的引导线
     */
    private void showVideoGuideView() {
        // Skipped once click(3) marks the video step done. With previewItemWidth 320, the button
        // insets are -51 and -25 px, and THRESHOLD / -2 gives minus half the mask's own constant.
        if (!previewGuideEntity.padVideoContentIsFinished) {
            maskFrameLayout.setVisibility(View.VISIBLE);
            maskFrameLayout.setTargetView(ivItemVideoContent, true, false, -(int) (previewItemWidth * 0.16), -(int) (previewItemWidth * 0.08),
                    MaskFrameLayout.THRESHOLD / -2, MaskFrameLayout.THRESHOLD / -2, true, roundCorner);
            pgvVideoContent.setVisibility(View.VISIBLE);
            // The first time, the video grid may not be laid out yet, so the mask is moved to the
            // first item's iv_video image from a layout callback. After that the cached view is
            // used directly, and if position 0 has no view the mask keeps the button target.
            if (videoFirstView == null) { // 获取第一个视频的view
                previewPadVideoContentFragment.setOnRecyclerViewLayoutCompleteListener(new OnRecyclerViewLayoutCompleteListener() {
                    @Override
                    public void onLayoutComplete() {
                        View view = previewPadVideoContentFragment.getGridLayoutManager().findViewByPosition(0);
                        if (view != null) {
                            videoFirstView = view.findViewById(R.id.iv_video);
                            maskFrameLayout.setTargetView(videoFirstView, false, false, 0, true);
                        }
                    }
                });
            } else {
                maskFrameLayout.setTargetView(videoFirstView, false, false, 0, true);
            }
        }
    }

    /**
     * 显示语音的引导线
     */
    private void showAudioGuideView() {
        // Same flow as the video guide, using the audio grid's first iv_audio image. It is gated
        // by the flag that click(2) sets.
        if (!previewGuideEntity.padAudioContentIsFinished) {
            maskFrameLayout.setVisibility(View.VISIBLE);
            maskFrameLayout.setTargetView(ivItemAudioContent, true, false, -(int) (previewItemWidth * 0.16), -(int) (previewItemWidth * 0.08),
                    MaskFrameLayout.THRESHOLD / -2, MaskFrameLayout.THRESHOLD / -2, true, roundCorner);
            pgvAudioContent.setVisibility(View.VISIBLE);
            if (audioFirstView == null) { // 获取第一个语音的view
                previewPadAudioContentFragment.setOnRecyclerViewLayoutCompleteListener(new OnRecyclerViewLayoutCompleteListener() {
                    @Override
                    public void onLayoutComplete() {
                        View view = previewPadAudioContentFragment.getGridLayoutManager().findViewByPosition(0);
                        if (view != null) {
                            audioFirstView = view.findViewById(R.id.iv_audio);
                            maskFrameLayout.setTargetView(audioFirstView, false, false, 0, true);
                        }
                    }
                });
            } else {
                maskFrameLayout.setTargetView(audioFirstView, false, false, 0, true);
            }
        }
    }

    /**
     * 显示电子教材的View
     */
    private void showEMaterialGuideView() {
        // Gated by the flag that click(1) sets. Only the nav button is targeted, because this step
        // has no target inside the fragment.
        if (!previewGuideEntity.padEMaterialIsFinished) {
            maskFrameLayout.setVisibility(View.VISIBLE);
            maskFrameLayout.setTargetView(ivItemEMaterial, true, false, -(int) (previewItemWidth * 0.16), -(int) (previewItemWidth * 0.08),
                    MaskFrameLayout.THRESHOLD / -2, MaskFrameLayout.THRESHOLD / -2, true, roundCorner);
            pgvEMaterial.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 预习内容引导
     */
    private void showPreviewContentGuideView() {
        // Gated by the flag that click(0) sets, and, like e-material, it targets only the nav
        // button.
        if (!previewGuideEntity.padPreviewContentIsFinished) {
            maskFrameLayout.setVisibility(View.VISIBLE);
            maskFrameLayout.setTargetView(ivItemPreviewContent, true, false, -(int) (previewItemWidth * 0.16), -(int) (previewItemWidth * 0.08),
                    MaskFrameLayout.THRESHOLD / -2, MaskFrameLayout.THRESHOLD / -2, true, roundCorner);
            pgvPreviewContent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Marks guide step pos as finished (0 preview content, 1 e-material, 2 audio, 3 video, the
     * guideViewMap keys), so its show method skips it from then on. It then saves the whole
     * entity, and any other pos saves it unchanged.
     */
    public void click(int pos) {
        switch (pos) {
            case 0:// 预习内容
                previewGuideEntity.padPreviewContentIsFinished = true; // 标记为true 只显示一次
                break;
            case 1:// 电子教材
                previewGuideEntity.padEMaterialIsFinished = true; // 标记为true 只显示一次
                break;

            case 2:// 听听说
                previewGuideEntity.padAudioContentIsFinished = true; // 标记为true 只显示一次
                break;

            case 3:// 视频学习
                previewGuideEntity.padVideoContentIsFinished = true; // 标记为true 只显示一次
                break;

            default:
                break;
        }
        userProfileManger.setPreviewGuideStatus(previewGuideEntity); // 更新引导状态
    }

    @Override
    public Fragment getLastFragment() {
        return lastFragment;
    }
}
