/*
 * Shows a full-screen dialog that lays out one image per theme in a flexbox and pops each image in
 * with a bounce animation. Item sizes come from design pixels scaled by the inherited deviceHeight
 * and gainValue. Pressing an item plays a squeeze-and-grow animation. The theme's units are
 * fetched only after that animation has finished and the finger has lifted inside the item, and
 * the result opens AnimationLearningActivity with the units as JSON, the banner and a token.
 * mEventSet carries this touch and request state across the touch callbacks, animation listeners
 * and network callbacks. Tapping the background or pressing back shrinks all items and then
 * dismisses, but not while a tracked animation is running; setData needs resetDialogSize to have
 * run first.
 */
package com.vellerel.landiclassplatform.dialog;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.BounceInterpolator;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.collection.ArraySet;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.Gson;
import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.activity.AnimationLearningActivity;
import com.vellerel.landiclassplatform.animation.SimpleAnimatorListener;
import com.vellerel.landiclassplatform.base.BaseDialog;
import com.vellerel.landiclassplatform.entity.BaseEntity;
import com.vellerel.landiclassplatform.entity.ListCartoonThemeEntity;
import com.vellerel.landiclassplatform.entity.ListCartoonUnitEntity;
import com.vellerel.landiclassplatform.http.Apis;
import com.vellerel.landiclassplatform.http.AsyncHttpClientUtil;
import com.vellerel.landiclassplatform.utils.ActivityValidateUtil;
import com.vellerel.landiclassplatform.utils.ToastUtil;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class HomeAnimationLearningDialog extends BaseDialog implements View.OnClickListener, View.OnTouchListener {
    private static final String TAG = "HomeAnimationLearningDialog";
    // 放大因子
    public final static float ZOOM_FACTOR = 1.1F;
    // 缩放动画时长(毫秒)
    public static final int ZOOM_IN_ANIMATION_DURATION = 500;
    public static final int ZOOM_OUT_ANIMATION_DURATION = 500;
    public static final int ZOOM_IN_AND_OUT_ANIMATION_DURATION = 300;
    /**
     * These codes are flags stored in mEventSet, not MotionEvent actions. Outside a request only
     * the down, up and animation-finished flags are added, so checkTouchEventForGettingData's test
     * for three flags means all of those have happened.
     */
    public static final int TOUCH_EVENT_ANIMATION_FINISH = 0;
    public static final int TOUCH_EVENT_ANIMATION_START = 1;
    public static final int TOUCH_EVENT_ACTION_UP = 2;
    public static final int TOUCH_EVENT_ACTION_DOWN = 3;
    public static final int TOUCH_REQUEST_START = 4;
    public static final int TOUCH_REQUEST_END = 5;
    public static final String INTENT_THEME_TOKEN = "INTENT_THEME_TOKEN";
    public static final String INTENT_THEME_BANNER_IMAGE = "INTENT_THEME_BANNER_IMAGE";
    public static final String INTENT_THEME_DATA = "INTENT_THEME_DATA";
    /**
     * 根布局,点击后关闭对话框
     */
    private ConstraintLayout mConstraintLayout;
    /**
     * FlexboxLayout,用于实现流式布局
     */
    private FlexboxLayout flexBoxLayout;
    private ConstraintLayout.LayoutParams mFlexBoxLayoutLayoutParams;
    private Context mContext;
    /**
     * 主题列表数据 , 根据该数据创建 item
     */
    private List<ListCartoonThemeEntity.ResultBean> mList;
    private double mUiWidth;
    /**
     * mUiHeight is the divisor that turns design pixels into a fraction of deviceHeight.
     */
    private double mUiHeight;
    /**
     * 流式布局 FlexBoxLayout 的宽度
     */
    private double mFlexBoxLayoutWidth;
    /**
     * Created and shown for each request, and dismissed in that request's onFinish.
     */
    private CommonLoadingDialog mCommonLoadingDialog;
    private final Gson mGson;
    /**
     * Shared by every item, so only one press is tracked at a time. It is cleared on a release
     * outside the item, on a cancel before a request starts, and when a request finishes.
     */
    private final Set<Integer> mEventSet;
    /**
     * 存放正在执行中的动画,如果有动画没执行完毕,则必须执行完动画才能关闭对话框
     */
    private final ArrayList<Animator> mAnimatorFinishedList;
    /**
     * 当前按下的 Item 正在执行的动画
     */
    private Animator mPressAnimator;
    /**
     * 存放流式 Item 的 id
     */
    private List<Integer> idList = new ArrayList<>();

    public HomeAnimationLearningDialog(Context context) {
        super(context);
        this.mContext = context;
        mGson = new Gson();
        mEventSet = new ArraySet<>();
        mAnimatorFinishedList = new ArrayList<>();
    }

    @Override
    protected void initView(View view) {
        flexBoxLayout = view.findViewById(R.id.flex_box_layout);
        mConstraintLayout = view.findViewById(R.id.constraint_layout);
        // A tap on the root layout, rather than on an item whose onTouch consumes the event,
        // reaches onClick and starts the dismiss sequence.
        mConstraintLayout.setOnClickListener(this);
    }

    /**
     * 添加动画结束后的监听
     *
     * @param animatorSet 动画
     * @param isDismiss   动画结束后是否需要关闭对话框
     */
    private void addAnimationFinishedListener(Animator animatorSet, boolean isDismiss) {
        // The animator is registered before it starts, so dismissDialog sees it as running. Pop-in
        // animations pass false and only block dismissal; shrink animations pass true, so the
        // dialog closes when the last tracked one ends.
        mAnimatorFinishedList.add(animatorSet);
        animatorSet.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mAnimatorFinishedList.remove(animation);
                if (mAnimatorFinishedList.size() == 0) {
                    if (isDismiss) {
                        dismiss();
                    }
                }
            }
        });
    }

    /**
     * Rebuilds the items from scratch, one per mList entry up to count, and returns the item size
     * so setUI can size the flexbox height. count must not exceed mList.size().
     */
    private int[] createItem(int count, double width, FlexboxLayout flexboxLayout) {
        flexboxLayout.removeAllViews();
        // Index i of idList matches index i of mList, which is how onTouch finds the theme of a
        // touched view.
        idList.clear();
        int[] itemWidthAndHeight = calculateChildWidthAndHeight(count, width);

        for (int i = 0; i < count; i++) {
            ImageView imageView = new ImageView(mContext);
            FlexboxLayout.LayoutParams layoutParams = new FlexboxLayout.LayoutParams(itemWidthAndHeight[0],
                    itemWidthAndHeight[1]);
            layoutParams.width = itemWidthAndHeight[0];
            layoutParams.height = itemWidthAndHeight[1];
            imageView.setLayoutParams(layoutParams);
            flexboxLayout.addView(imageView);

            AnimatorSet animatorSet = createZoomInAnimation(imageView);
            // Tracked with isDismiss false, so dismissDialog ignores taps and back presses until
            // every pop-in has finished.
            addAnimationFinishedListener(animatorSet, false);
            animatorSet.start();

            // Generated ids do not clash with other view ids, so a touched view can be matched
            // back through idList.
            int viewId = View.generateViewId();
            idList.add(viewId);
            imageView.setId(viewId);
            imageView.setOnTouchListener(this);

            String url = mList.get(i).entry_pic;
            // The same drawable serves as the placeholder while loading and as the fallback on
            // error, and all variants are cached on disk.
            Glide.with(mContext)
                    .load(url)
                    .placeholder(R.drawable.icon_home_grinding_error)
                    .error(R.drawable.icon_home_grinding_error)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageView);
        }
        return itemWidthAndHeight;
    }

    /**
     * 计算流式布局 Item 的大小
     *
     * @param itemCount 流式布局的 Item 的总个数
     * @param width     流式布局 FlexboxLayout 的宽度
     * @return 一个 int 类型的数组,数组的第一个元素是 item(ImageView) 的宽度,第二个元素是 item 的高度
     */
    private int[] calculateChildWidthAndHeight(int itemCount, double width) {
        int[] itemWidthAndHeight = new int[2];
        // With three or fewer items the size is fixed at design size 106 by 121, scaled by
        // gainValue / 384 times deviceHeight, and the width argument is ignored. For example,
        // gainValue 1.0 and deviceHeight 768 give 212 by 242. Zero items also land here.
        if (itemCount <= 3) {
            // 流式布局的子 View 个数不超过三个时,Item 的尺寸是固定的
            itemWidthAndHeight[0] = (int) ((106 * gainValue / mUiHeight) * deviceHeight);
            itemWidthAndHeight[1] = (int) ((121 * gainValue / mUiHeight) * deviceHeight);
        } else {
            // 106 和 121 是 ImageView 的宽和高,14 是 ImageView 单侧的间距
            double imageViewWidth = 106 * gainValue;
            // 每个 item 左右两侧都有间距,按间距与 item 宽度的比例平分总宽度
            double realWidth = width / (itemCount * 2 * (14 * gainValue / imageViewWidth) + itemCount);
            //计算控件真实值的宽和高
            itemWidthAndHeight[0] = (int) realWidth;
            // Height keeps the 121:106 design ratio, truncated to int, so a width of about 212
            // gives a height of about 242.
            itemWidthAndHeight[1] = (int) (gainValue * 121 / imageViewWidth * realWidth);
        }
        return itemWidthAndHeight;
    }

    @Override
    protected void resetDialogSize() {
        LogUtil.i(TAG, "className:HomeAnimationLearningDialog methodName:resetDialogSize");
        // UI 的尺寸
        mUiWidth = 512;
        mUiHeight = 384;
        // flexBoxLayout 相对于 UI 的 512 * 384 这个分辨率的尺寸
        double flexBoxLayoutWidthRatio = 346 * gainValue / mUiHeight;
        mFlexBoxLayoutWidth = flexBoxLayoutWidthRatio * deviceHeight;

        // The params are kept in a field because setUI later sets the height on the same object;
        // calling setData before this method has run would find the field null.
        mFlexBoxLayoutLayoutParams = (ConstraintLayout.LayoutParams) flexBoxLayout.getLayoutParams();
        mFlexBoxLayoutLayoutParams.width = (int) mFlexBoxLayoutWidth;
        flexBoxLayout.setLayoutParams(mFlexBoxLayoutLayoutParams);
    }

    /**
     * 创建从无到有的放大出现动画
     *
     * @param target 动画执行对象
     * @return 动画对象
     */
    private AnimatorSet createZoomInAnimation(ImageView target) {
        // Scale and alpha both go from 0 to 1 over 500 ms with a bounce, so items pop in from
        // nothing.
        ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(target, View.SCALE_X, 0F, 1.0F);
        ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(target, View.SCALE_Y, 0F, 1.0F);
        ObjectAnimator alphaObjectAnimator = ObjectAnimator.ofFloat(target, View.ALPHA, 0F, 1.0F);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new BounceInterpolator());
        animatorSet.setDuration(ZOOM_IN_ANIMATION_DURATION);
        animatorSet.playTogether(objectAnimatorX, objectAnimatorY, alphaObjectAnimator);
        return animatorSet;
    }

    /**
     * 先缩小再放大,最后恢复到原来尺寸的动画
     *
     * @param target 目标对象
     * @return 动画 set
     */
    private AnimatorSet createZoomInAndZoomOutAnimation(View target) {
        // Keyframes are spread evenly over 300 ms: shrink to 0.9, back to 1, grow to ZOOM_FACTOR
        // 1.1, back to 1, so the item ends at its normal size.
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(target, View.SCALE_X,
                1F, 0.9F, 1F, ZOOM_FACTOR, 1F);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(target, View.SCALE_Y,
                1F, 0.9F, 1F, ZOOM_FACTOR, 1F);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animatorX, animatorY);
        animatorSet.setDuration(ZOOM_IN_AND_OUT_ANIMATION_DURATION);
        return animatorSet;
    }

    /**
     * 创建放大后还原的动画
     *
     * @param target 动画执行对象
     * @return 动画对象
     */
    private AnimatorSet createZoomOutAnimation(View target) {
        // Used by resumeAllChildAnimation. Because it ends at scale 1, it resets an item left at
        // another scale by an interrupted press.
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(target, View.SCALE_X,
                1F, ZOOM_FACTOR, 1F);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(target, View.SCALE_Y,
                1F, ZOOM_FACTOR, 1F);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animatorX, animatorY);
        animatorSet.setDuration(ZOOM_OUT_ANIMATION_DURATION);
        return animatorSet;
    }

    /**
     * 创建缩小消失动画
     *
     * @param target 动画执行对象
     * @return 动画对象
     */
    private AnimatorSet createDismissAnimation(View target) {
        // Items briefly grow to 1.1, then shrink to 0 while fading, over 300 ms.
        ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(target, View.SCALE_X, 1.0F, ZOOM_FACTOR, 0F);
        ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(target, View.SCALE_Y, 1.0F, ZOOM_FACTOR, 0F);
        ObjectAnimator alphaObjectAnimator = ObjectAnimator.ofFloat(target, View.ALPHA, 1.0F, ZOOM_FACTOR, 0F);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(objectAnimatorX, objectAnimatorY, alphaObjectAnimator);
        animatorSet.setDuration(ZOOM_IN_AND_OUT_ANIMATION_DURATION);
        return animatorSet;
    }

    @Override
    protected boolean isSettingDefaultDialogAnimation() {
        return false;
    }

    @Override
    protected double getRatio16To9GainValue() {
        return 1.3;
    }

    @Override
    protected void dialogSpecificConfig() {
        // An outside touch cancels the dialog directly, without the shrink animation. The window
        // is then centred and sized to the full display from the system metrics.
        setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams wlp = getWindow().getAttributes();
        wlp.gravity = Gravity.CENTER;
        wlp.width = Resources.getSystem().getDisplayMetrics().widthPixels;
        wlp.height = Resources.getSystem().getDisplayMetrics().heightPixels;
        getWindow().setAttributes(wlp);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_home_animation_learning;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.constraint_layout) {
            dismissDialog();
        }
    }

    /**
     * 执行消失动画后关闭对话框
     */
    private void dismissDialog() {
        // While any tracked animation is running (the pop-ins or an earlier dismiss), the call
        // does nothing, which also stops repeated taps from starting more shrink rounds.
        if (mAnimatorFinishedList.size() != 0) {
            return;
        }
        int childCount = flexBoxLayout.getChildCount();
        // With no items there is nothing to animate, so the dialog closes at once.
        if (childCount == 0) {
            dismiss();
            return;
        }
        for (int i = 0; i < childCount; i++) {
            AnimatorSet animatorSet = createDismissAnimation(flexBoxLayout.getChildAt(i));
            // Each shrink is tracked with isDismiss true, so the dialog closes when the last one
            // ends.
            addAnimationFinishedListener(animatorSet, true);
            animatorSet.start();
        }
    }

    /**
     * 根据主题的 id 请求网络,获取主题的动画数据
     */
    private void getThemeById(String id, String pad_banner) {
        // No request is made when ActivityValidateUtil.isValideta rejects mContext.
        if (!ActivityValidateUtil.isValideta(mContext)) {
            return;
        }
        // A request already in flight blocks a second one. The flag is set in onStart and cleared,
        // along with the rest of the set, in onFinish.
        if (mEventSet.contains(TOUCH_REQUEST_START)) {
            return;
        }
        mCommonLoadingDialog = new CommonLoadingDialog(mContext);
        mCommonLoadingDialog.show();
        Apis.getInstance().listCartoonUnit(mContext, id, new AsyncHttpClientUtil.RestResponseHandler<ListCartoonUnitEntity>() {
            @Override
            public void onStart() {
                mEventSet.add(TOUCH_REQUEST_START);
            }

            @Override
            public void onSuccess(ListCartoonUnitEntity listCartoonUnitEntity) {
                // Each missing level of the response (entity, data, result, or an empty unit list)
                // shows the same no-data toast and starts nothing.
                if (listCartoonUnitEntity == null) {
                    showNoDataMessage();
                    LogUtil.e(TAG, "className:AnimationLearningActivity methodName:onSuccess listCartoonUnitEntity "
                            + "is null");
                    return;
                }
                ListCartoonUnitEntity.Data data = listCartoonUnitEntity.data;
                if (data == null) {
                    LogUtil.e(TAG, "className:AnimationLearningActivity methodName:onSuccess listCartoonUnitEntity"
                            + ".data is null");
                    showNoDataMessage();
                    return;
                }
                ListCartoonUnitEntity.ResultBean result = data.result;
                if (result == null) {
                    LogUtil.e(TAG, "className:AnimationLearningActivity methodName:onSuccess ListCart");
                    showNoDataMessage();
                    return;
                }

                List<ListCartoonUnitEntity.UnitSBean> unitS = result.unitS;
                String token = result.token;
                if (unitS == null || unitS.size() == 0) {
                    LogUtil.e(TAG, "className:AnimationLearningActivity methodName:onSuccess unitS not data");
                    showNoDataMessage();
                    return;
                }
                Intent intent = new Intent(mContext, AnimationLearningActivity.class);
                // Units are passed as a Gson JSON string under INTENT_THEME_DATA, with the banner
                // and token under their own keys, so the receiving activity must read them with
                // these constants.
                intent.putExtra(INTENT_THEME_DATA, mGson.toJson(unitS));
                intent.putExtra(INTENT_THEME_BANNER_IMAGE, pad_banner);
                intent.putExtra(INTENT_THEME_TOKEN, token);
                mContext.startActivity(intent);
            }

            @Override
            public void onFailed(BaseEntity baseEntity) {
                // A failure is only logged here; no activity is started.
                super.onFailed(baseEntity);
                LogUtil.e(TAG, "className:AnimationLearningActivity methodName:onFailed\terrorMsg:" + baseEntity
                        .getErrorMsg() + "\terrorCode:" + baseEntity.getErrorCode());
            }

            @Override
            public void onFinish() {
                // Clearing the whole set drops both the request flag and the touch flags, so the
                // next press starts from a clean state.
                super.onFinish();
                mCommonLoadingDialog.dismiss();
                mEventSet.clear();
            }
        });
    }

    private void showNoDataMessage() {
        ToastUtil.showLong("当前暂无数据哦~");
    }

    /**
     * 将主题列表数据传入该 Dialog
     *
     * @param list {@link HomeAnimationLearningDialog#mList}
     */
    public void setData(List<ListCartoonThemeEntity.ResultBean> list) {
        LogUtil.i(TAG, "className:HomeAnimationLearningDialog methodName:setData");
        // Replaces the theme list and rebuilds every item immediately, which restarts their pop-in
        // animations.
        mList = list;
        setUI();
    }

    /**
     * 根据主题列表数据 {@link #mList}创建 UI 的子 View
     */
    private void setUI() {
        int[] itemWidthAndHeight = createItem(mList.size(), mFlexBoxLayoutWidth, flexBoxLayout);
        // The extra 10 percent leaves room for items scaled up to ZOOM_FACTOR; for example, an
        // item height of 242 gives a flexbox height of 266.
        mFlexBoxLayoutLayoutParams.height = (int) (itemWidthAndHeight[1] * ZOOM_FACTOR);
        flexBoxLayout.setLayoutParams(mFlexBoxLayoutLayoutParams);
    }

    public void onResume() {
        LogUtil.i(TAG, "className:HomeAnimationLearningDialog methodName:onResume");
        resumeAllChildAnimation();
    }

    /**
     * 还原每个子 View 的状态
     * 正在放大缩小的 View 应该还原到 1.0
     */
    private void resumeAllChildAnimation() {
        // After a 200 ms delay, every current child plays the grow-and-restore animation and ends
        // at scale 1. These runs are not tracked, so they never block dismissal.
        if (flexBoxLayout != null) {
            // 延时后对每个子 View 执行放大还原动画
            flexBoxLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < flexBoxLayout.getChildCount(); i++) {
                        View view = flexBoxLayout.getChildAt(i);
                        AnimatorSet animatorSet = createZoomOutAnimation(view);
                        animatorSet.start();
                    }
                }
            }, 200);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent motionEvent) {
        int viewId = v.getId();
        // A view's position in idList is its index in mList; a view not created by createItem
        // gives -1 and its events are swallowed.
        int index = idList.indexOf(viewId);
        LogUtil.i(TAG, "className:HomeAnimationLearningDialog methodName:onClick\tindex:" + index);

        if (index == -1) {
            return true;
        }
        // The theme is captured at the time of each event, so the animation listener created on
        // down uses the theme of the pressed item.
        ListCartoonThemeEntity.ResultBean resultBean = mList.get(index);
        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only the first down is acted on until the set is cleared.
                if (!mEventSet.contains(TOUCH_EVENT_ACTION_DOWN)) {
                    mEventSet.add(TOUCH_EVENT_ACTION_DOWN);
                    AnimatorSet animatorSet = createZoomInAndZoomOutAnimation(v);
                    // Holds the newest press animation so the listener below can ignore end
                    // callbacks from older ones.
                    mPressAnimator = animatorSet;
                    animatorSet.start();
                    animatorSet.addListener(new SimpleAnimatorListener() {
                        @Override
                        public void onAnimationEnd(Animator animator) {
                            // Ignores the end of an older press animation, and any end after the
                            // press was abandoned and its flags cleared. Otherwise it marks the
                            // animation as finished and checks whether the release has already
                            // happened.
                            if (animator != mPressAnimator || !mEventSet.contains(TOUCH_EVENT_ACTION_DOWN)) {
                                return;
                            }
                            mEventSet.add(TOUCH_EVENT_ANIMATION_FINISH);
                            checkTouchEventForGettingData(resultBean.id, resultBean.pad_banner);
                        }
                    });
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!mEventSet.contains(TOUCH_EVENT_ACTION_UP)) {
                    // A release inside the item, compared in raw screen coordinates, records the
                    // up flag and may start the request if the animation has already ended. A
                    // release outside clears every flag, which abandons the press.
                    if (isTouchPointInView(v, motionEvent.getRawX(), motionEvent.getRawY())) {
                        mEventSet.add(TOUCH_EVENT_ACTION_UP);
                        checkTouchEventForGettingData(resultBean.id, resultBean.pad_banner);
                    } else {
                        mEventSet.clear();
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancel during a request keeps the flags, so the in-flight guard stays in
                // place.
                if (!mEventSet.contains(TOUCH_REQUEST_START)) {
                    mEventSet.clear();
                }
                break;
        }
        // Always consuming the event keeps this view receiving the rest of the gesture.
        return true;
    }

    public void checkTouchEventForGettingData(String id, String pad_banner) {
        // Called from both the release and the animation end; whichever comes second finds down,
        // up and animation-finished present and starts the request.
        if (mEventSet.isEmpty()) {
            return;
        }
        if (mEventSet.size() >= 3) {
            getThemeById(id, pad_banner);
        }
    }

    /**
     * The box is the view's on-screen position plus its measured size, and points on the edges
     * count as inside.
     */
    private boolean isTouchPointInView(View view, float x, float y) {
        if (view == null) {
            return false;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1];
        int right = left + view.getMeasuredWidth();
        int bottom = top + view.getMeasuredHeight();
        // view 的上下左右边界和要检查的点的横纵坐标比较,进行逻辑比较即可知道触摸区域是否在 view 之内
        return y >= top && y <= bottom && x >= left && x <= right;
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // The first back key-down runs the animated dismiss instead of closing outright; repeats
        // from a held key fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            dismissDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
