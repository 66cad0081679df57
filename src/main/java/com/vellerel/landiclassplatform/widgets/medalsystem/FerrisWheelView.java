/*
 * Shows one of two medal wheel layouts inside this frame, one with four slots and one with five,
 * and passes medal data, sizing and clicks to the slot views. Both layouts are inflated once in
 * init. changeFerrisWheelNumber attaches one of them and looks up the slot fields by id, so it has
 * to run before setFerrisWheelViewData, which draws images through those fields. setGainValue
 * resizes the slots of both layouts, attached or not. A click starts the tapped slot's animation,
 * stops the previous one and forwards to the matching listener callback.
 */
package com.vellerel.landiclassplatform.widgets.medalsystem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.collection.ArrayMap;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.entity.MedalsPickedEntity;
import com.vellerel.landiclassplatform.tool.fragment.IFragmentHelper;
import com.vellerel.landiclassplatform.tool.medalsystem.MedalSystemResourceHelper;
import com.vellerel.landiclassplatform.utils.DeviceUtil;
import com.vellerel.landiclassplatform.utils.NumberUtil;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

import java.util.List;

/**
 * 摩天轮的所有组合
 *
 */
public class FerrisWheelView extends FrameLayout implements IMedalSystemGainValue, View.OnClickListener {

    private static final String TAG = "FerrisWheelView";

    /**
     * Five-slot layout, inflated with no parent; it is a child of this view only while
     * changeFerrisWheelNumber has selected it.
     */
    private ConstraintLayout ferrisWheelFive;
    private ConstraintLayout ferrisWheelFour;

    /**
     * May be null; onClick checks it before every callback.
     */
    private OnFerrisItemClickListener onFerrisItemClickListener;

    /**
     * Slot fields are looked up again from the attached layout on each changeFerrisWheelNumber
     * call and stay null until the first call.
     */
    private SingleFerrisWheelView ivMedalSmallSeed;
    private SingleFerrisWheelView ivMedalPreview;
    private SingleFerrisWheelView ivMedalCloseLoop;
    private SingleFerrisWheelView ivMedalClass;
    /**
     * Only slot that may be missing from a layout, so every use checks it for null.
     */
    private SingleFerrisWheelView ivMedalMicroClass;
    private SingleFerrisWheelView ivMedalHomework;

    /**
     * Scale factor multiplied into sizes that are given in units of a 768-unit reference height.
     */
    private double gainValue;

    /**
     * Maps medal_style to a drawable and its light and dark levels; taken from the
     * MedalSystemResourceHelper singleton once in init.
     */
    private ArrayMap<String, MedalSystemResourceHelper.ResourceEntity> imageMap;
    private IFragmentHelper fragmentHelper;

    public void setFragmentHelper(IFragmentHelper fragmentHelper) {
        this.fragmentHelper = fragmentHelper;
    }

    /**
     * Both layouts are resized, not only the attached one, so a later switch keeps the same scale.
     */
    @Override
    public void setGainValue(double gainValue) {
        this.gainValue = gainValue;
        resetFerrisWheelSize(ferrisWheelFive);
        resetFerrisWheelSize(ferrisWheelFour);
    }

    /**
     * Applies images right away, so the slot fields must already be bound by
     * changeFerrisWheelNumber.
     */
    public void setFerrisWheelViewData(List<MedalsPickedEntity.DetailListBean> data) {
        this.data = data;
        setMedalImageData();
    }

    /**
     * 重置摩天轮的尺寸
     *
     * @param root
     */
    private void resetFerrisWheelSize(ConstraintLayout root) {
        if (root == null) {
            return;
        }
        // Slot side is 146 units scaled to device height: with gain 1.0 and a 1536 px height, 146
        // / 768 * 1536 = 292 px, truncated to int and used for both width and height.
        double size = 146 * gainValue / 768 * DeviceUtil.getDeviceHeight();
        for (int i = 0; i < root.getChildCount(); i++) {
            View childAt = root.getChildAt(i);
            // Only SingleFerrisWheelView children tagged "ferris" are resized; other children keep
            // their size.
            if ("ferris".equals(childAt.getTag())) {
                if (childAt instanceof SingleFerrisWheelView) {
                    SingleFerrisWheelView view = (SingleFerrisWheelView) childAt;
                    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                    // The cast needs the slot to sit directly in a ConstraintLayout;
                    // setLayoutParams requests a new layout so the size takes effect.
                    ViewGroup.MarginLayoutParams marginLayoutParams = (ConstraintLayout.LayoutParams) layoutParams;
                    marginLayoutParams.width = (int) size;
                    marginLayoutParams.height = (int) size;
                    view.setLayoutParams(marginLayoutParams);
                }
            }
        }
    }

    /**
     * Slot counts accepted by changeFerrisWheelNumber.
     */
    public @interface FerrisNumber {
        int FOUR = 4;// 四个勋章
        int FIVE = 5;// 五个勋章
    }

    public FerrisWheelView(Context context) {
        super(context);
        init(context);
    }

    public FerrisWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Shared by all constructors; inflating with a null parent keeps both layouts detached until
     * one is added.
     */
    private void init(Context context) {
        imageMap = MedalSystemResourceHelper.getInstance().getDataMap();
        ferrisWheelFive = (ConstraintLayout) inflate(context, R.layout.layout_medal_ferris_wheel_five, null);
        ferrisWheelFour = (ConstraintLayout) inflate(context, R.layout.layout_medal_ferris_wheel_four, null);
    }

    public FerrisWheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Slot whose circle animation was started last; onClick uses it to stop that animation and to
     * ignore a repeat tap on the same slot.
     */
    private SingleFerrisWheelView lastSingleFerrisWheelView;

    /**
     * 切换摩天轮的数量，切换到不同的摩天轮
     */
    public void changeFerrisWheelNumber(@FerrisNumber int number) {
        this.ferrisWheelNumber = number;
        // Detaching the old layout first makes the findViewById calls below match only slots in
        // the newly added layout.
        removeAllViews();
        // Only 4 and 5 attach a layout; any other number leaves this view empty and the lookups
        // below find nothing.
        switch (number) {
            case FerrisNumber.FOUR:
                addView(ferrisWheelFour);
                break;
            case FerrisNumber.FIVE:
                addView(ferrisWheelFive);
                break;
        }

        // Lookups are repeated on each switch because the two layouts hold separate view instances
        // that share the same ids.
        ivMedalSmallSeed = findViewById(R.id.iv_medal_small_seed);
        ivMedalPreview = findViewById(R.id.iv_medal_preview);
        ivMedalCloseLoop = findViewById(R.id.iv_medal_close_loop);
        ivMedalClass = findViewById(R.id.iv_medal_class);
        ivMedalMicroClass = findViewById(R.id.iv_medal_micro_class);
        ivMedalHomework = findViewById(R.id.iv_medal_homework);

        ivMedalSmallSeed.setOnClickListener(this);
        ivMedalPreview.setOnClickListener(this);
        ivMedalCloseLoop.setOnClickListener(this);
        ivMedalClass.setOnClickListener(this);
        ivMedalHomework.setOnClickListener(this);

        // The micro class slot may be missing, so it alone gets a null check.
        if (ivMedalMicroClass != null) {
            ivMedalMicroClass.setOnClickListener(this);
        }
    }

    private @FerrisNumber
    int ferrisWheelNumber;
    /**
     * Last list passed to setFerrisWheelViewData.
     */
    private List<MedalsPickedEntity.DetailListBean> data;

    /**
     * 根据勋章数据设置各个摩天轮的图片
     */
    private void setMedalImageData() {
        // A null list leaves all slot images unchanged.
        if (data == null) {
            return;
        }
        for (MedalsPickedEntity.DetailListBean item : data) {
            String subMedalType = item.sub_medal_type;
            String medal_style = item.medal_style;
            // current_layer is parsed with NumberUtil.toInt; a positive value means the medal is
            // lit.
            int currentLevel = NumberUtil.toInt(item.current_layer);
            int level;

            MedalSystemResourceHelper.ResourceEntity entity = imageMap.get(medal_style);
            // An unknown medal_style logs and returns, so items after it in the list are not drawn
            // either.
            if (entity == null) {
                LogUtil.e(TAG, "className:FerrisWheelView methodName:setMedalImageData\t" + medal_style);
                return;
            }
            int drawableImageResource = entity.drawableResource;

            // Any positive layer takes the light level and zero or below takes the dark level,
            // e.g. current_layer "2" uses entity.lightLevel.
            if (currentLevel > 0) {
                level = entity.lightLevel;
            } else {
                level = entity.darkLevel;
            }
            LogUtil.i(TAG, "className:FerrisWheelView methodName:setMedalImageData\t" +
                    "subMedalType:" + subMedalType + "\tmedalStyle:" + medal_style + "\tcurrentLevel:" + currentLevel + "\tlevel:" + level);
            // 子勋章类型对应的摩天轮
            switch (subMedalType) {
                // Sub medal types map to slots as 1 seed, 2 preview, 3 micro class, 4 homework, 5
                // class, 6 close loop; other values change nothing.
                case "1":
                    ivMedalSmallSeed.setImageResourceAndLevel(drawableImageResource, level);
                    break;
                case "2":
                    ivMedalPreview.setImageResourceAndLevel(drawableImageResource, level);
                    break;
                case "6":
                    ivMedalCloseLoop.setImageResourceAndLevel(drawableImageResource, level);
                    break;
                case "5":
                    ivMedalClass.setImageResourceAndLevel(drawableImageResource, level);
                    break;
                case "3":
                    if (ivMedalMicroClass != null) {
                        ivMedalMicroClass.setImageResourceAndLevel(drawableImageResource, level);
                    }
                    break;
                case "4":
                    ivMedalHomework.setImageResourceAndLevel(drawableImageResource, level);
                    break;
            }
        }
    }

    public void setOnFerrisItemClickListener(OnFerrisItemClickListener onFerrisItemClickListener) {
        this.onFerrisItemClickListener = onFerrisItemClickListener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A second tap on the slot that is already animating returns here, so its callback fires
        // only once per selection.
        if (v instanceof SingleFerrisWheelView) {
            if (lastSingleFerrisWheelView == v) {
                return;
            } else {
                // The previous slot's animation is stopped before the new one starts, so at most
                // one slot circles at a time.
                if (lastSingleFerrisWheelView != null) {
                    lastSingleFerrisWheelView.stopCircleAnimation();
                }
                lastSingleFerrisWheelView = (SingleFerrisWheelView) v;
                lastSingleFerrisWheelView.startCircleAnimation();
            }
        }
        // Ids are matched after the animation switch, and each case calls its callback only when a
        // listener is set.
        switch (id) {
            case R.id.iv_medal_small_seed:// 小种子勋章的点击事件
                if (onFerrisItemClickListener != null) {
                    onFerrisItemClickListener.onMedalSmallSeedClick();
                }
                break;
            case R.id.iv_medal_preview:// 课前预览勋章的点击事件
                if (onFerrisItemClickListener != null) {
                    onFerrisItemClickListener.onMedalPreviewClick();
                }
                break;
            case R.id.iv_medal_close_loop:// 闭环讲解勋章的点击事件
                if (onFerrisItemClickListener != null) {
                    onFerrisItemClickListener.onMedalCloseLoop();
                }
                break;
            case R.id.iv_medal_class:// 随堂勋章的点击事件
                if (onFerrisItemClickListener != null) {
                    onFerrisItemClickListener.onMedalClass();
                }
                break;
            case R.id.iv_medal_micro_class:// 课上微勋章的点击事件
                if (onFerrisItemClickListener != null) {
                    onFerrisItemClickListener.onMedalMicroClass();
                }
                break;
            case R.id.iv_medal_homework:// 完成作业的点击事件
                if (onFerrisItemClickListener != null) {
                    onFerrisItemClickListener.onHomework();
                }
                break;
        }
    }

    /**
     * These getters return the slots bound by the last changeFerrisWheelNumber call, or null
     * before it; the micro class getter can also return null for a layout without that slot.
     */
    public SingleFerrisWheelView getIvMedalSmallSeed() {
        return ivMedalSmallSeed;
    }

    public SingleFerrisWheelView getIvMedalPreview() {
        return ivMedalPreview;
    }

    public SingleFerrisWheelView getIvMedalCloseLoop() {
        return ivMedalCloseLoop;
    }

    public SingleFerrisWheelView getIvMedalClass() {
        return ivMedalClass;
    }

    public SingleFerrisWheelView getIvMedalMicroClass() {
        return ivMedalMicroClass;
    }

    public SingleFerrisWheelView getIvMedalHomework() {
        return ivMedalHomework;
    }

    /**
     * One callback per slot. onClick fires it for a tap on any slot other than the one already
     * animating.
     */
    public interface OnFerrisItemClickListener {
        void onMedalSmallSeedClick();

        void onMedalPreviewClick();

        void onMedalCloseLoop();

        void onMedalClass();

        void onMedalMicroClass();

        void onHomework();
    }
}
