/*
 * Shows a mobile preview screen with up to five tabs: preview content, e-textbook, courseware,
 * audio and video. Each tab has its own fragment, and all of them share one container. onCreate
 * binds the views, then setFragment creates the fragments. setFragmentData reads the inherited
 * previewData, hides tabs whose data is empty and hands the rest to their fragments, and
 * setDefaultFragment then selects the first visible tab. Tab taps go through onClick, which swaps
 * each tab's pressed and not-pressed views and calls loadFragment to show one fragment and hide
 * the last. A touch-blocking mask with four positioned guide views walks first-time users through
 * the tabs, and click saves each finished step to the stored guide status.
 */
package com.vellerel.landiclassplatform.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.collection.ArrayMap;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.google.android.flexbox.FlexboxLayout;
import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.base.BasePreviewActivity;
import com.vellerel.landiclassplatform.entity.CommonVideoEntity;
import com.vellerel.landiclassplatform.entity.CommonVoiceEntity;
import com.vellerel.landiclassplatform.entity.PreviewGuideEntity;
import com.vellerel.landiclassplatform.entity.PreviewOldMaterialsEntity;
import com.vellerel.landiclassplatform.fragment.BaseFragment;
import com.vellerel.landiclassplatform.fragment.PreviewMobileAudioContentFragment;
import com.vellerel.landiclassplatform.fragment.PreviewMobileContentFragment;
import com.vellerel.landiclassplatform.fragment.PreviewMobileMaterialFragment;
import com.vellerel.landiclassplatform.fragment.PreviewMobileVideoContentFragment;
import com.vellerel.landiclassplatform.interfaces.OnRecyclerViewLayoutCompleteListener;
import com.vellerel.landiclassplatform.tool.PreviewMobileGuideController;
import com.vellerel.landiclassplatform.utils.UserProfileManger;
import com.vellerel.landiclassplatform.utils.log.LogUtil;
import com.vellerel.landiclassplatform.widgets.MaskFrameLayout;
import com.vellerel.landiclassplatform.widgets.PreviewMobileGuideView;

import java.util.List;

/**
 * Acts as the single click listener for the back button and all five tabs, and dispatches on the
 * view id.
 */
public class PreviewMobileActivity extends BasePreviewActivity implements View.OnClickListener
{
    /**
     * Tag for the LogUtil.e and LogUtil.i calls in this class.
     */
    private static final String TAG = "PdfMobileActivity";
    private ImageView ivBack;
    private ImageView ivBg;

    private FlexboxLayout flexboxLayout;

    //预览模式
    private FrameLayout flItemPreviewContent;
    /**
     * Each tab has a pressed child and a not-pressed child; the code always shows one of the pair
     * and hides the other, and the pressed one marks the selected tab.
     */
    private RelativeLayout rlItemPreviewContentPress;
    private RelativeLayout rlItemPreviewContentNotPress;

    //电子课本
    private FrameLayout flItemEMaterial;
    private RelativeLayout rlItemEMaterialPress;
    private RelativeLayout rlItemEMaterialNotPress;

    //课件资料
    private FrameLayout flItemClassMaterial;
    private RelativeLayout rlItemClassMaterialPress;
    private RelativeLayout rlItemClassMaterialNotPress;

    //音频内容
    private FrameLayout flItemAudioContent;
    private RelativeLayout rlItemAudioContentPress;
    private RelativeLayout rlItemAudioContentNotPress;

    //视频内容
    private FrameLayout flItemVideoContent;
    private RelativeLayout rlItemVideoContentPress;
    private RelativeLayout rlItemVideoContentNotPress;

    //占位图
    private RelativeLayout rlItemPlaceholderPreviewContent;
    /**
     * Placeholders stand in for tabs with no data. A placeholder is set INVISIBLE when its tab is
     * GONE, so the slot keeps its space, and GONE when its tab shows.
     */
    private RelativeLayout rlItemPlaceholderEMaterial;
    private RelativeLayout rlItemPlaceholderClassMaterial;
    private RelativeLayout rlItemPlaceholderAudioContent;
    private RelativeLayout rlItemPlaceholderVideoContent;

    /**
     * Anchor views whose screen positions place the guide views; see setGuidePosition.
     */
    private View viewPh1;
    private View viewPh2;
    private View viewPh3;
    private View viewPh4;
    private View viewPh5;

    /**
     * The currently selected tab. onClick compares taps against it to ignore repeats, and it stays
     * null until setDefaultFragment selects a tab.
     */
    private FrameLayout rlLastItemPress;
    /**
     * Values read from previewData. The prev pair goes to the e-textbook fragment and the classPdf
     * pair (mainurl, backurl) goes to the courseware fragment.
     */
    private String prevBdl, prevMdl, classPdfBdl, classPdfMdl;

    private PreviewMobileContentFragment previewMobileContentFragment;
    private PreviewMobileMaterialFragment mPreviewMobileEMaterialFragment;
    /**
     * Two separate instances of the same material fragment class, one for the e-textbook and one
     * for courseware, so each keeps its own content.
     */
    private PreviewMobileMaterialFragment mPreviewMobileClassMaterialFragment;
    private PreviewMobileAudioContentFragment previewMobileAudioContentFragment;
    private PreviewMobileVideoContentFragment previewMobileVideoContentFragment;
    /**
     * Shared transaction field. addFragment and showFragment each begin a fresh transaction in it
     * before setFragmentTransactionAnimation reads it.
     */
    private FragmentTransaction trans;
    private int position;
    private int itemPosition;

    /**
     * The fragment now on screen. The next add or show hides it, and getLastFragment returns it.
     */
    private Fragment lastFragment=null;

    private FragmentManager fragmentManager;

    /**
     * Maps the strings passed to loadFragment to the fragment instances. The same strings become
     * the FragmentManager tags when a fragment is first added.
     */
    private ArrayMap<String, BaseFragment> fragmentMap;


    // 引导相关
    private UserProfileManger userProfileManger;
    /**
     * Stored guide progress. It is loaded in setDefaultFragment and written back by click.
     */
    private PreviewGuideEntity previewGuideEntity;
    private MaskFrameLayout maskFrameLayout;
    private PreviewMobileGuideView pmgvGuide1;
    private PreviewMobileGuideView pmgvGuide2;
    private PreviewMobileGuideView pmgvGuide3;
    private PreviewMobileGuideView pmgvGuide4;
    /**
     * Guide views keyed by step 0 to 3; the keys match both the viewPHMap anchors and the step
     * numbers in click.
     */
    private ArrayMap<Integer, PreviewMobileGuideView> frameGuideMap;

    private ArrayMap<Integer, View> viewPHMap;
    /**
     * Cached views inside the first audio and video grid items. They are found after their lists
     * lay out and are reused as mask targets on later visits.
     */
    private View audioFirstView;//第一个音频内容的View
    private View videoFirstView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fullScreen();//全面屏
        setContentView(R.layout.activity_preview_mobile);

        // initData must run first because initView fills the maps it creates. initView must come
        // before setFragment, which toggles the bound views and needs the mask and guide map.
        initData();
        initView();
        setFragment();
    }

    private void initData() {
        userProfileManger = UserProfileManger.getInstance();
        viewPHMap = new ArrayMap<>();
        frameGuideMap = new ArrayMap<>();
    }

    private void initView() {
        ivBg = findViewById(R.id.iv_bg);
        // Loads the background drawable with Glide, using a cross-fade that lasts animDuration, a
        // value inherited from the base class.
        Glide.with(PreviewMobileActivity.this).load(R.drawable.icon_preview_mobile_bg).crossFade(animDuration).into(ivBg);

        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);

        flexboxLayout = findViewById(R.id.flex_box_layout);

         //预览模式
        flItemPreviewContent = (FrameLayout) findViewById(R.id.fl_item_preview_content);
        flItemPreviewContent.setOnClickListener(this);
        rlItemPreviewContentPress = (RelativeLayout) findViewById(R.id.rl_item_preview_content_press);
        rlItemPreviewContentNotPress = (RelativeLayout) findViewById(R.id.rl_item_preview_content_not_press);

        //电子课本
        flItemEMaterial = (FrameLayout) findViewById(R.id.fl_item_e_material);
        flItemEMaterial.setOnClickListener(this);
        rlItemEMaterialPress = (RelativeLayout) findViewById(R.id.rl_item_e_material_press);
        rlItemEMaterialNotPress = (RelativeLayout) findViewById(R.id.rl_item_e_material_not_press);

        //课件资料
        flItemClassMaterial = (FrameLayout) findViewById(R.id.fl_item_class_material);
        flItemClassMaterial.setOnClickListener(this);
        rlItemClassMaterialPress = (RelativeLayout) findViewById(R.id.rl_item_class_material_press);
        rlItemClassMaterialNotPress = (RelativeLayout) findViewById(R.id.rl_item_class_material_not_press);

        //音频内容
        flItemAudioContent = (FrameLayout) findViewById(R.id.fl_item_audio_content);
        flItemAudioContent.setOnClickListener(this);
        rlItemAudioContentPress = (RelativeLayout) findViewById(R.id.rl_item_audio_content_press);
        rlItemAudioContentNotPress = (RelativeLayout) findViewById(R.id.rl_item_audio_content_not_press);

        //视频内容
        flItemVideoContent = (FrameLayout) findViewById(R.id.fl_item_video_content);
        flItemVideoContent.setOnClickListener(this);
        rlItemVideoContentPress = (RelativeLayout) findViewById(R.id.rl_item_video_content_press);
        rlItemVideoContentNotPress = (RelativeLayout) findViewById(R.id.rl_item_video_content_not_press);

        //占位图
        rlItemPlaceholderPreviewContent = (RelativeLayout) findViewById(R.id.rl_item_placeholder_preview_content);
        rlItemPlaceholderEMaterial = (RelativeLayout) findViewById(R.id.rl_item_placeholder_e_material);
        rlItemPlaceholderClassMaterial = (RelativeLayout)  findViewById(R.id.rl_item_placeholder_class_material);
        rlItemPlaceholderAudioContent = (RelativeLayout) findViewById(R.id.rl_item_placeholder_audio_content);
        rlItemPlaceholderVideoContent = (RelativeLayout)  findViewById(R.id.rl_item_placeholder_video_content);

        viewPh1 = findViewById(R.id.view_ph1);
        viewPh2 = findViewById(R.id.view_ph2);
        viewPh3 = findViewById(R.id.view_ph3);
        viewPh4 = findViewById(R.id.view_ph4);
        viewPh5 = findViewById(R.id.view_ph5);


        // Keys 0 to 4 follow the guide step numbers; setGuidePosition reads only keys 0 to 3, so
        // viewPh5 anchors no guide.
        viewPHMap.put(0, viewPh1);
        viewPHMap.put(1, viewPh2);
        viewPHMap.put(2, viewPh3);
        viewPHMap.put(3, viewPh4);
        viewPHMap.put(4, viewPh5);

        //引导
        pmgvGuide1 = (PreviewMobileGuideView) findViewById(R.id.pmgv1);
        pmgvGuide2 = (PreviewMobileGuideView) findViewById(R.id.pmgv2);
        pmgvGuide3 = (PreviewMobileGuideView) findViewById(R.id.pmgv3);
        pmgvGuide4 = (PreviewMobileGuideView) findViewById(R.id.pmgv4);

        Resources resources = getResources();
        // The order of the tip strings fixes what each step means: 0 is preview content, 1 is
        // e-textbook, 2 is audio and 3 is video.
        pmgvGuide1.setTips(resources.getString(R.string.string_preview_guide_preview_content));
        pmgvGuide2.setTips(resources.getString(R.string.string_preview_guide_e_material));
        pmgvGuide3.setTips(resources.getString(R.string.string_preview_guide_audio_content));
        pmgvGuide4.setTips(resources.getString(R.string.string_preview_guide_video_content));

        frameGuideMap.put(0, pmgvGuide1);
        frameGuideMap.put(1, pmgvGuide2);
        frameGuideMap.put(2, pmgvGuide3);
        frameGuideMap.put(3, pmgvGuide4);
        maskFrameLayout = (MaskFrameLayout) findViewById(R.id.mask_frameLayout);

        //设置引导位置
        setGuidePosition();
        preventEventSendToUnderneath();
    }

    //监听蒙板,阻止事件传递到下层
    private void preventEventSendToUnderneath() {
        // Returning true consumes every touch on the mask, so while it is visible taps do not
        // reach the tabs or the fragment beneath.
        maskFrameLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    //设置引导位置
    private void setGuidePosition() {
        // Registers a layout listener that moves each of the four guide views onto its anchor's
        // screen position.
        ViewTreeObserver vto2 = maskFrameLayout.getViewTreeObserver();
        vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing itself first makes each registration fire only once. onClick registers
                // again on every tap, so the guides follow later layout changes.
                maskFrameLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                for (int i = 0; i < 4; i++) {
                    View v = viewPHMap.get(i);
                    FrameLayout layout = frameGuideMap.get(i);
                    int[] location = new int[2];
                    // Screen coordinates are applied as X and Y inside the guide view's parent, so
                    // a guide lands on its anchor only while that parent starts at the screen's
                    // top-left. For example, an anchor at screen (120, 900) puts its guide at
                    // x=120, y=900.
                    v.getLocationOnScreen(location);//获取在整个屏幕内的绝对坐标
                    int startX = location[0];
                    int startY = location[1];
                    layout.setX(startX);
                    layout.setY(startY);
                }
            }
        });
    }

    // 在onResume之前运行
    private void setFragment()
    {
        //首先实例化各个fragment
        fragmentManager = getSupportFragmentManager();

        // All five fragments are created up front, but none is added yet; changeFragment adds each
        // one the first time its tag is requested.
        fragmentMap = new ArrayMap<>();

        previewMobileContentFragment = PreviewMobileContentFragment.newInstance();
        mPreviewMobileEMaterialFragment = PreviewMobileMaterialFragment.newInstance();
        mPreviewMobileClassMaterialFragment = PreviewMobileMaterialFragment.newInstance();
        previewMobileAudioContentFragment = PreviewMobileAudioContentFragment.newInstance();
        previewMobileVideoContentFragment = PreviewMobileVideoContentFragment.newInstance();

        fragmentMap.put("PREVIEW_CONTENT", previewMobileContentFragment);
        fragmentMap.put("PREVIEW_E_MATERIAL", mPreviewMobileEMaterialFragment);
        fragmentMap.put("PREVIEW_AUDIO_CONTENT", previewMobileAudioContentFragment);
        fragmentMap.put("PREVIEW_VIDEO_CONTENT", previewMobileVideoContentFragment);
        fragmentMap.put("PREVIEW_CLASS_MATERIAL", mPreviewMobileClassMaterialFragment);

        // Fills the fragments with content before any of them is attached to the container.
        setFragmentData();
    }

    /**
     * 设置fragment显示的内容
     */
    public void setFragmentData()
    {
        /**
         * 这里data也有可能为null
         */
        PreviewOldMaterialsEntity.Data data = previewData;

        // With no data the method returns before setDefaultFragment runs. No tab is selected, no
        // fragment is added, and previewGuideEntity stays null.
        if(data == null)
        {
            LogUtil.e(TAG,"className:PreviewPadActivity methodName:getPreviewPadDataBack\t" +
                    "data is null");
            return;
        }

        /**
         * 获取预览内容数据
         */
        PreviewOldMaterialsEntity.PreviewGoalBean preivewGoal = data.preview_goal;
        List<CommonVideoEntity> videos = data.videos;
        List<CommonVoiceEntity> voices = data.voices;

        // Each pair is copied to fields, and a material tab shows when at least one string of its
        // pair is non-empty. TextUtils.isEmpty treats null and an empty string alike.
        prevBdl = data.prev_bdl;
        prevMdl = data.prev_mdl;
        classPdfMdl = data.mainurl;
        classPdfBdl = data.backurl;

        if(preivewGoal!=null)
        {
            List<String> vocabulary = preivewGoal.vocabulary;
            List<String> sentence = preivewGoal.sentence;
            List<String> tips = preivewGoal.tips;

            // Any non-empty list among vocabulary, sentence and tips shows the tab and passes the
            // whole goal on. For example, an empty vocabulary and a sentence list with two entries
            // take the second branch. All three branches do the same work.
            if(vocabulary != null && vocabulary.size()!=0)
            {
                flItemPreviewContent.setVisibility(View.VISIBLE);
                rlItemPlaceholderPreviewContent.setVisibility(View.GONE);

                previewMobileContentFragment.setContent(preivewGoal);
            }
            else if(sentence != null && sentence.size()!=0)
            {
                flItemPreviewContent.setVisibility(View.VISIBLE);
                rlItemPlaceholderPreviewContent.setVisibility(View.GONE);

                previewMobileContentFragment.setContent(preivewGoal);
            }
            else if(tips != null && tips.size()!=0)
            {
                flItemPreviewContent.setVisibility(View.VISIBLE);
                rlItemPlaceholderPreviewContent.setVisibility(View.GONE);

                previewMobileContentFragment.setContent(preivewGoal);
            }
            else
            {
                // The tab goes GONE and its placeholder INVISIBLE, which leaves an empty slot
                // where the tab would be.
                flItemPreviewContent.setVisibility(View.GONE);
                rlItemPlaceholderPreviewContent.setVisibility(View.INVISIBLE);
            }
        }
        else
        {
            flItemPreviewContent.setVisibility(View.GONE);
            rlItemPlaceholderPreviewContent.setVisibility(View.INVISIBLE);
        }


         /**
          * 获取电子课本数据和课件资料数据
          */
        if(TextUtils.isEmpty(prevBdl)&&TextUtils.isEmpty(prevMdl))
        {
            // Both strings of the pair are empty (or null), so the e-textbook tab is removed and
            // its slot kept.
            flItemEMaterial.setVisibility(View.GONE);
            rlItemPlaceholderEMaterial.setVisibility(View.INVISIBLE);
        }
        else
        {
            flItemEMaterial.setVisibility(View.VISIBLE);

            mPreviewMobileEMaterialFragment.setEmaterials(prevBdl,prevMdl);
            rlItemPlaceholderEMaterial.setVisibility(View.GONE);
        }

        if(TextUtils.isEmpty(classPdfBdl)&&TextUtils.isEmpty(classPdfMdl))
        {
            // Courseware follows the same rule, using the mainurl and backurl values.
            flItemClassMaterial.setVisibility(View.GONE);
            rlItemPlaceholderClassMaterial.setVisibility(View.INVISIBLE);
        }
        else
        {
            flItemClassMaterial.setVisibility(View.VISIBLE);

            mPreviewMobileClassMaterialFragment.setEmaterials(classPdfBdl, classPdfMdl);
            rlItemPlaceholderClassMaterial.setVisibility(View.GONE);
        }


        /**
         * 获取音频内容
         */
        if(voices==null||voices.size()==0)
        {
            // Null and empty voice lists are treated alike: both hide the audio tab.
            flItemAudioContent.setVisibility(View.GONE);
            rlItemPlaceholderAudioContent.setVisibility(View.INVISIBLE);
        }
        else
        {
            flItemAudioContent.setVisibility(View.VISIBLE);
            rlItemPlaceholderAudioContent.setVisibility(View.GONE);

            previewMobileAudioContentFragment.setAudioContent(voices);
        }

        /**
         * 获取视频内容
         */

        if(videos==null||videos.size()==0)
        {
            // The video tab follows the same null-or-empty rule as audio.
            flItemVideoContent.setVisibility(View.GONE);
            rlItemPlaceholderVideoContent.setVisibility(View.INVISIBLE);
        }
        else
        {
            flItemVideoContent.setVisibility(View.VISIBLE);
            previewMobileVideoContentFragment.setVideoContent(videos);

            rlItemPlaceholderVideoContent.setVisibility(View.GONE);
        }

        //最后设置默认显示的内容
        setDefaultFragment();
    }

    /**
     * Picks the first visible tab in a fixed order (preview content, e-textbook, courseware,
     * audio, video), loads its fragment, marks it pressed and may start that tab's guide. If no
     * tab is visible, nothing is loaded and rlLastItemPress stays null.
     */
    private void setDefaultFragment() {

        //及时显示引导
        previewGuideEntity = userProfileManger.getPreviewGuideStatus();
        // The controller is built on every call but is started only by the preview-content guide.
        PreviewMobileGuideController controller = new PreviewMobileGuideController(this, maskFrameLayout, frameGuideMap);
        /**
         * 这里就是要判断如果预览内容可见就加载预览内容，否则加载其他类型
         */
        if(flItemPreviewContent.getVisibility() == View.VISIBLE)
        {
            loadFragment("PREVIEW_CONTENT");
            // Recording the selection here makes a later tap on this same tab return early in
            // onClick.
            rlLastItemPress = flItemPreviewContent;
            rlItemPreviewContentNotPress.setVisibility(View.GONE);
            rlItemPreviewContentPress.setVisibility(View.VISIBLE);
            showPreviewContentGuideView(controller);

        }
        //显示电子课本
        else if(flItemEMaterial.getVisibility() == View.VISIBLE)
        {
            loadFragment("PREVIEW_E_MATERIAL");
            rlLastItemPress = flItemEMaterial;
            rlItemEMaterialNotPress.setVisibility(View.GONE);
            rlItemEMaterialPress.setVisibility(View.VISIBLE);
            showEMaterialGuideView();
        }
        //显示课件资料
        else if(flItemClassMaterial.getVisibility() == View.VISIBLE)
        {
            // Courseware has no guide step, so no guide is shown for it.
            loadFragment("PREVIEW_CLASS_MATERIAL");
            rlLastItemPress = flItemClassMaterial;
            rlItemClassMaterialNotPress.setVisibility(View.GONE);
            rlItemClassMaterialPress.setVisibility(View.VISIBLE);
        }
        //显示音频内容
        else if(flItemAudioContent.getVisibility() == View.VISIBLE)
        {
            loadFragment("PREVIEW_AUDIO_CONTENT");
            rlLastItemPress = flItemAudioContent;
            rlItemAudioContentNotPress.setVisibility(View.GONE);
            rlItemAudioContentPress.setVisibility(View.VISIBLE);
            showAudioGuideView();
        }
        //显示视频内容
        else if(flItemVideoContent.getVisibility() == View.VISIBLE)
        {
            loadFragment("PREVIEW_VIDEO_CONTENT");
            rlLastItemPress = flItemVideoContent;
            rlItemVideoContentNotPress.setVisibility(View.GONE);
            rlItemVideoContentPress.setVisibility(View.VISIBLE);
            showVideoGuideView();
        }
    }

    //显示预览内容引导
    private void showPreviewContentGuideView(PreviewMobileGuideController controller) {
        // The guide shows only while its stored flag is false; click(0) sets the flag.
        if (!previewGuideEntity.mobilePreviewContentIsFinished) {
            maskFrameLayout.setVisibility(View.VISIBLE);
            maskFrameLayout.setTargetView(flItemPreviewContent, true, true, 0, true);

            controller.start();
        }
    }

    /**
     * 加载fragment的方法
     * @param SUBMODE 目标模式
     */
    public void loadFragment(String SUBMODE)
    {
        changeFragment(SUBMODE);
    }

    /**
     * 更改Fragment
     * @param target 目标mode
     */
    private void changeFragment(String target)
    {
        // The tag lookup decides between adding and re-showing: a hit means the fragment was added
        // earlier and only needs to be shown.
        Fragment fragment= fragmentManager.findFragmentByTag(target);

        if(fragment == null)
        {
            // The map key doubles as the tag, so a later lookup with the same string finds this
            // fragment.
            fragment = fragmentMap.get(target);

            //如果没有则添加
            addFragment(fragment,target);
        }
        else
        {
            //显示当前Fragment
            showFragment(fragment);
        }

        // Updated after the transaction is built, so the next change hides this fragment.
        lastFragment=fragment;
    }

    /**
     * 添加Fragment，并隐藏上一个Fragment
     * @param fragment 要添加的fragment
     * @param currentSubMode fragment的tag
     */
    private void addFragment(Fragment fragment, String currentSubMode) {
        // Hides the previous fragment and adds the new one in a single transaction, so both happen
        // together under the fade animation.
        trans = fragmentManager.beginTransaction();
        setFragmentTransactionAnimation();

        if(lastFragment != null) {
            trans.hide(lastFragment);
        }

        trans.add(R.id.preview_container,fragment,currentSubMode);
        // commitAllowingStateLoss does not throw if the activity state was already saved, but the
        // change may then be lost when the state is restored.
        trans.commitAllowingStateLoss();
    }

    /**
     * Must be called after trans has begun. Custom animations apply to the operations added after
     * them in that transaction, which is why both callers set them before hide, add or show.
     */
    private void setFragmentTransactionAnimation() {
        trans.setCustomAnimations(R.anim.preview_fragment_fade_in, R.anim.preview_fragment_fade_out);
    }


    /**
     * 显示Fragment
     * @param fragment 要显示的fragment
     */
    private void showFragment(Fragment fragment) {
        // Same pattern as addFragment, except the fragment is already attached, so it is only
        // shown.
        trans = fragmentManager.beginTransaction();

        setFragmentTransactionAnimation();

        if(lastFragment != null)
        {
            trans.hide(lastFragment);
        }

        trans.show(fragment);
        trans.commitAllowingStateLoss();
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Re-registers the one-shot guide positioning on every tap, including the back button.
        setGuidePosition();

        switch (id) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.fl_item_preview_content:

                // Tapping the selected tab returns early, which skips the log, the state reset and
                // the fragment transaction.
                if(rlLastItemPress == flItemPreviewContent)
                {
                    return;
                }

                LogUtil.i(TAG,"className:PreviewMobileActivity methodName: preview materilal onClick");

                // For each tab the steps run in this order: record the selection, clear every
                // pressed state, then press this tab and load its fragment.
                rlLastItemPress = flItemPreviewContent;

                resetItemStatus();

                rlItemPreviewContentPress.setVisibility(View.VISIBLE);
                rlItemPreviewContentNotPress.setVisibility(View.GONE);

                loadFragment("PREVIEW_CONTENT");

                break;
            case R.id.fl_item_e_material:

                if(rlLastItemPress == flItemEMaterial)
                {
                    return;
                }

                LogUtil.i(TAG,"className:PreviewMobileActivity methodName: e materilal onClick");

                // The guide check runs before the selection changes, and the guide appears only
                // while its flag is unfinished.
                showEMaterialGuideView();

                rlLastItemPress = flItemEMaterial;

                resetItemStatus();

                rlItemEMaterialPress.setVisibility(View.VISIBLE);
                rlItemEMaterialNotPress.setVisibility(View.GONE);

                loadFragment("PREVIEW_E_MATERIAL");

                break;
            case R.id.fl_item_class_material:

                if(rlLastItemPress == flItemClassMaterial)
                {
                    return;
                }

                LogUtil.i(TAG,"className:PreviewMobileActivity methodName: class materilal onClick");


                rlLastItemPress = flItemClassMaterial;

                resetItemStatus();

                rlItemClassMaterialPress.setVisibility(View.VISIBLE);
                rlItemClassMaterialNotPress.setVisibility(View.GONE);

                // Courseware switches without any guide step.
                loadFragment("PREVIEW_CLASS_MATERIAL");

                break;
            case R.id.fl_item_audio_content:

                if(rlLastItemPress == flItemAudioContent)
                {
                    return;
                }

                LogUtil.i(TAG,"className:PreviewMobileActivity methodName:audio contennt onClick");

                // Runs the audio guide check before switching; see showAudioGuideView.
                showAudioGuideView();

                rlLastItemPress = flItemAudioContent;

                resetItemStatus();

                rlItemAudioContentPress.setVisibility(View.VISIBLE);
                rlItemAudioContentNotPress.setVisibility(View.GONE);

                loadFragment("PREVIEW_AUDIO_CONTENT");

                break;
            case R.id.fl_item_video_content:

                if(rlLastItemPress == flItemVideoContent)
                {
                    return;
                }

                LogUtil.i(TAG,"className:PreviewMobileActivity methodName:video contennt onClick");

                // Runs the video guide check before switching; see showVideoGuideView.
                showVideoGuideView();

                rlLastItemPress = flItemVideoContent;

                resetItemStatus();

                rlItemVideoContentPress.setVisibility(View.VISIBLE);
                rlItemVideoContentNotPress.setVisibility(View.GONE);

                loadFragment("PREVIEW_VIDEO_CONTENT");

                break;
            default:
                break;
        }
    }

    //显示视频内容引导
    private void showVideoGuideView() {
        // Highlights the video tab first, then moves the highlight to the first grid item once the
        // list finishes layout.
        if (!previewGuideEntity.mobileVideoContentIsFinished) {
            maskFrameLayout.setVisibility(View.VISIBLE);
            maskFrameLayout.setTargetView(flItemVideoContent, true, true);
            pmgvGuide4.setVisibility(View.VISIBLE);

            // On first use the item view is not yet known, so it is fetched after layout.
            // findViewByPosition(0) returns null when item 0 is not laid out; then nothing is
            // cached and the mask stays on the tab.
            if(videoFirstView==null) {
                previewMobileVideoContentFragment.setOnRecyclerViewLayoutCompleteListener(new OnRecyclerViewLayoutCompleteListener() {
                    @Override
                    public void onLayoutComplete() {
                        // Clearing the listener makes this lookup run once.
                        previewMobileVideoContentFragment.setOnRecyclerViewLayoutCompleteListener(null);
                        View view = previewMobileVideoContentFragment.getGridLayoutManager().findViewByPosition(0);
                        if (view != null) {
                            videoFirstView = view.findViewById(R.id.fl_container);
                            //高亮蒙板
                            maskFrameLayout.setTargetView(videoFirstView, false, false, 0, true);
                        }
                    }
                });
            }else{
                //高亮蒙板
                maskFrameLayout.setTargetView(videoFirstView, false, false, 0, true);
            }
        }
    }

    //显示音频内容引导
    private void showAudioGuideView() {
        // Same flow as the video guide, except this listener is never cleared, so each later
        // layout completion of the audio list re-targets the mask to its first item.
        if (!previewGuideEntity.mobileAudioContentIsFinished) {
            maskFrameLayout.setVisibility(View.VISIBLE);
            maskFrameLayout.setTargetView(flItemAudioContent, true, true, 0, true);
            pmgvGuide3.setVisibility(View.VISIBLE);

            if(audioFirstView==null){
                previewMobileAudioContentFragment.setOnRecyclerViewLayoutCompleteListener(new OnRecyclerViewLayoutCompleteListener() {
                    @Override
                    public void onLayoutComplete() {
                        View view = previewMobileAudioContentFragment.getGridLayoutManager().findViewByPosition(0);
                        if (view != null) {
                            // The audio highlight targets the item's image view, while the video
                            // highlight targets its container.
                            audioFirstView = view.findViewById(R.id.iv_audio);
                            //高亮蒙板
                            maskFrameLayout.setTargetView(audioFirstView, false, false, 0, true);
                        }
                    }
                });
            }else{
                //高亮蒙板
                maskFrameLayout.setTargetView(audioFirstView, false, false, 0, true);
            }
        }
    }

    //显示电子课本引导
    private void showEMaterialGuideView() {
        // Only highlights the tab and shows guide step 1; no inner item is targeted.
        if (!previewGuideEntity.mobileEMaterialIsFinished) {
            maskFrameLayout.setVisibility(View.VISIBLE);
            maskFrameLayout.setTargetView(flItemEMaterial, true, true, 0, true);
            pmgvGuide2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Puts all five tabs into the not-pressed state. Callers then press one tab, so after a switch
     * only that tab's pressed view is visible.
     */
    public void resetItemStatus()
    {
        rlItemPreviewContentPress.setVisibility(View.GONE);
        rlItemPreviewContentNotPress.setVisibility(View.VISIBLE);
        rlItemEMaterialPress.setVisibility(View.GONE);
        rlItemEMaterialNotPress.setVisibility(View.VISIBLE);
        rlItemClassMaterialPress.setVisibility(View.GONE);
        rlItemClassMaterialNotPress.setVisibility(View.VISIBLE);
        rlItemAudioContentPress.setVisibility(View.GONE);
        rlItemAudioContentNotPress.setVisibility(View.VISIBLE);
        rlItemVideoContentPress.setVisibility(View.GONE);
        rlItemVideoContentNotPress.setVisibility(View.VISIBLE);
    }

    //点掉引导
    public void click(int step) {
        // Marks the given guide step finished. Steps follow the frameGuideMap keys 0 to 3; any
        // other value leaves every flag unchanged.
        switch (step) {
            case 0:
                previewGuideEntity.mobilePreviewContentIsFinished = true;
                break;
            case 1:
                previewGuideEntity.mobileEMaterialIsFinished = true;
                break;
            case 2:
                previewGuideEntity.mobileAudioContentIsFinished = true;
                break;
            case 3:
                previewGuideEntity.mobileVideoContentIsFinished = true;
                break;
            default:
                break;
        }
        // Saves the whole status after every call, including unknown steps, so storage matches the
        // in-memory entity.
        userProfileManger.setPreviewGuideStatus(previewGuideEntity);
    }

    @Override
    public Fragment getLastFragment() {
        // Null before the first fragment is loaded.
        return lastFragment;
    }

    @Override
    public void onBackPressed() {
        LogUtil.i(TAG, "className:PreviewMobileActivity methodName:onBackPressed\tclick back press");
        // Reports leaving the class preview, using classId, mid and source from the base class,
        // before handing off to the base class's back handling.
        LogUtil.getDataUtil().dataVideoPreviewClassLeave(classId, mid, source);
        super.onBackPressed();
    }
}
