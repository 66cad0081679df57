/*
 * A pen colour palette overlay that sits over the drawing board. The constructor inflates the menu
 * layout and adds it as the only child. setOperate must hand over the draw, chat and erase buttons
 * before setPaletteType runs. After the next layout pass, setPaletteType sizes everything from the
 * root height, resizes those buttons and builds one hidden round button per colour over the draw
 * button, kept row by row in penColorList. Each call to menu() toggles isOpen and animates the
 * buttons and the cancel label between the draw button and a grid at the bottom right. While the
 * palette is open, a colour tap reports its hex string to OnColorSelectedListener and a cancel tap
 * reports null.
 */
package com.vellerel.landiclassplatform.widgets;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.BounceInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.activity.TeachingActivity;
import com.vellerel.landiclassplatform.base.MyApplication;
import com.vellerel.landiclassplatform.utils.log.LogUtil;
import com.vellerel.landiclassplatform.widgets.whiteboard.DrawLineView;

import java.util.ArrayList;
import java.util.List;

public class PenMenuView extends FrameLayout implements View.OnClickListener {

    private static final String TAG = "PenMenuView";

    private final View mRootView;
    private final DisplayMetrics mDisplayMetrics;
    private float colorDiameter;
    private float colorClearance;
    private float colorRightMargin;
    private float tvCancelBottomMargin;
    private float colorBottomMargin;
    //默认状态下圆的大小(直径) dp
    private float cycleSize = 40;
    /**
     * Measured height of this view in px, set in onMeasure together with width.
     */
    private float height;
    //view自身的宽度
    private float width;
    //宽度换算 px
    private int dp;
    //当前cycle的位置
    private int originalX, originalY;
    //用户上下滑手指距离
    private int mHDistance;
    private boolean isOpen = false;
    private TextView tvCancel;
    private int mRootViewWidth;
    private int mRootViewHeight;
    /**
     * Read from a dimension resource in the constructor; the layout code here sizes the cancel
     * label from the root height instead.
     */
    private final float mCancelWidth;
    private ImageView mIvDraw, mIvChat, mIvErase;
    String[][] paletteColorTypeOne = {{"#FFDE16", "#67E81F", "#FFFFFF"}    // 第一排颜色对象
            , {"#FF7812", "#1EDAB4", "#C7C7C7"}     // 第二排颜色对象
            , {"#BE4614", "#175CE6", "#000000"}     // 第三排颜色对象
            , {"#F53520", "#BE6EE6", "#FA8CBE"}};   // 第四排颜色对象
    String[][] paletteColorTypeTwo = {{"#EFB767", "#FB5607", "#FF006E"}    // 第一排颜色对象
            , {"#8338EC", "#04AEB9", "#66F0D8"}     // 第二排颜色对象
            , {"#67C2EF", "#0481A7", "#FED9B7"}     // 第三排颜色对象
            , {"#DA66F0", "#EF67C2", "#EF667E"}};   // 第四排颜色对象
    private List<List<ImageView>> penColorList = new ArrayList<>();  // 颜色按钮列表,每一项为一排颜色
    private DrawLineView.LineColor selectedColor;
    /**
     * Hex string of the last colour chosen while open; set back to null when cancel is tapped.
     */
    private String colorString;

    /**
     * Picks the table from the hosting activity and rebuilds the buttons; mIvDraw must already be
     * set through setOperate, because the build step reads its position.
     */
    public void setPaletteType() {
        createImageViewDynamically(getPaletteType());
    }

    public void setOperate(ImageView pOperate, ImageView pOperate1, ImageView pOperate2) {
        mIvDraw = pOperate;
        mIvChat = pOperate1;
        mIvErase = pOperate2;
    }

    /**
     * String constants compared against TeachingActivity.getPaletteType() in getPaletteType.
     */
    public @interface PaletteType {

        String PALETTE_TYPE_ONE = "1";

        String PALETTE_TYPE_TWO = "2";
    }

    public void createImageViewDynamically(String[][] paletteColorType) {
        LogUtil.i(TAG, "className:PenMenuView methodName:createImageViewDynamically");

        // With a null table, nothing is scheduled, so the old buttons and sizes stay as they are.
        if (paletteColorType == null) {
            LogUtil.e(TAG, "className:PenMenuView methodName:createImageViewDynamically");
            return;
        }
        // Every size below is a fraction of the root height, and that height is 0 until layout.
        // The listener removes itself, so each call runs only once. Each run replaces the rows in
        // penColorList and removes the old buttons.
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // 移除监听器，以避免不必要的回调
                mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                mRootViewWidth = mRootView.getWidth();
                mRootViewHeight = mRootView.getHeight();

                // 颜色有关数据初始化
                colorDiameter = mRootViewHeight * 0.10f;
                colorClearance = mRootViewHeight * 0.04f;
                colorRightMargin = mRootViewHeight * 0.20f;

                // 取消有关数值初始化
                tvCancelBottomMargin = mRootViewHeight * 0.03f;

                // 重要基准数据
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tvCancel.getLayoutParams();
                // For 800 px the cancel label is 200 wide and (int)(44*200/102) = 86 high.
                layoutParams.width = (int) (mRootViewHeight * 0.25);
                layoutParams.height = (int) (44.0 * layoutParams.width / 102.0);
                tvCancel.setLayoutParams(layoutParams);

                // Colour rows start above the cancel label: 24 + 86 + 24 = 134 px from the bottom
                // for an 800 px root.
                colorBottomMargin = tvCancelBottomMargin + layoutParams.height + mRootViewHeight * 0.03f;


                // 设置笔菜单数据宽和高
                setOperateSize(mIvDraw);
                setOperateSize(mIvChat);
                setOperateSize(mIvErase);
                // 根据笔下标确定颜色菜单的位置 并 创建颜色菜单
                checkIvDrawCurrentPositionAndAddImageView(paletteColorType);
            }
        });
    }

    public float getColorDiameter() {
        return colorDiameter;
    }

    /**
     * 根据底部笔的位置确定颜色菜单位置
     */
    private void checkIvDrawCurrentPositionAndAddImageView(String[][] paletteColorType) {
        // Posted so that the draw button, just resized by setOperateSize, has been laid out before
        // its screen position is read.
        mIvDraw.post(new Runnable() {
            @Override
            public void run() {
                int[] location = new int[2];
                mIvDraw.getLocationOnScreen(location);
                // penX/penY are screen coordinates; they are used directly as X/Y inside the root
                // view, so they line up only when the root starts at the screen origin.
                penX = location[0];
                penY = location[1];
                // Centres the cancel label over the draw button and hides it; menu() later
                // animates it out.
                tvCancel.setX(penX - ((tvCancel.getWidth() - mIvDraw.getWidth()) >> 1));
                tvCancel.setY(penY + ((mIvDraw.getHeight() - tvCancel.getHeight()) >> 1));
                tvCancel.setAlpha(0f);
                // Buttons from an earlier build are detached from the root before the list is
                // cleared, so repeated palette changes do not stack views.
                for (List<ImageView> oldRow : penColorList) {
                    for (ImageView oldView : oldRow) {
                        if (mRootView instanceof ViewGroup) {
                            ((ViewGroup) mRootView).removeView(oldView);
                        }
                    }
                }
                penColorList.clear();
                // 颜色数据添加
                for (int i = 0; i < paletteColorType.length; i++) {
                    List<ImageView> imageViews = new ArrayList<>();
                    for (int j = 0; j < paletteColorType[i].length; j++) {
                        String colorCode = paletteColorType[i][j];
                        // 创建一个表示圆形的Drawable
                        GradientDrawable circleDrawable = new GradientDrawable();
                        circleDrawable.setShape(GradientDrawable.OVAL);
                        // Color.parseColor throws IllegalArgumentException on a malformed code,
                        // which would abort the whole build.
                        circleDrawable.setColor(Color.parseColor(colorCode));

                        ImageView imageView = new ImageView(getContext());
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            imageView.setElevation(20);
                        }
                        // Buttons start invisible and unscaled at the pen; only
                        // startColorAnimation makes them show.
                        imageView.setAlpha(0f);
                        // The tag holds the hex string that checkColorClick reads back and hands
                        // to the listener.
                        imageView.setTag(colorCode);
                        imageView.setImageDrawable(circleDrawable);
                        // 设置视图的id
                        imageView.setId(View.generateViewId());
                        // 设置视图的布局参数
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) colorDiameter, (int) colorDiameter);
                        imageView.setLayoutParams(layoutParams);
                        imageView.setX(penX + ((mIvDraw.getWidth() - (int) colorDiameter) >> 1));
                        imageView.setY(penY + ((mIvDraw.getWidth() - (int) colorDiameter) >> 1));
                        imageView.setOnClickListener(PenMenuView.this);
                        if (mRootView instanceof ViewGroup) {
                            ((ViewGroup) mRootView).addView(imageView);
                        }
                        imageViews.add(imageView);
                    }
                    penColorList.add(imageViews);
                }
            }
        });
    }

    /**
     * 功能操作区按钮尺寸勾画
     */
    private void setOperateSize(ImageView pOperate) {
        if (pOperate == null) {
            return;
        }
        // Only ConstraintLayout parameters are changed, to a square of 13% of the root height (104
        // px for 800 px); other parent types keep their size.
        ViewGroup.LayoutParams layoutParams = pOperate.getLayoutParams();
        if (layoutParams instanceof ConstraintLayout.LayoutParams) {
            ConstraintLayout.LayoutParams constraintLayoutParams = (ConstraintLayout.LayoutParams) layoutParams;
            constraintLayoutParams.width = (int) (mRootViewHeight * 0.13f);
            constraintLayoutParams.height = (int) (mRootViewHeight * 0.13f);
            pOperate.setLayoutParams(constraintLayoutParams);
        }
    }

    /**
     * 根据上课类型判断笔上色盘排版
     */
    private String[][] getPaletteType() {
        Context context = getContext();
        // Falls back to the first table unless the context is a TeachingActivity that reports the
        // second type.
        if (context instanceof TeachingActivity) {
            TeachingActivity teachingActivity = (TeachingActivity) context;
            String paletteType = teachingActivity.getPaletteType();
            LogUtil.i(TAG, "className:PenMenuView methodName:getPaletteType\tpaletteType:" + paletteType);
            if (PaletteType.PALETTE_TYPE_TWO.equals(paletteType)) {
                return paletteColorTypeTwo;
            }
        }
        return paletteColorTypeOne;
    }

    /**
     * 此布局样式携带参数性质
     */
    public PenMenuView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Inflated without a parent, so the layout's own root layout parameters are not applied
        // before addView.
        mRootView = LayoutInflater.from(context).inflate(R.layout.view_pen_menu_upgrade, null);
        mDisplayMetrics = MyApplication.getInstance().getResources().getDisplayMetrics();
        addView(mRootView);
        // 尺寸宽度依赖的控件
        tvCancel = findViewById(R.id.tv_cancel);
        // Pixel size of 1 dp, rounded; onMeasure and moveToPosition multiply by it.
        dp = dip2px(1);
        tvCancel.setAlpha(0);
        tvCancel.setOnClickListener(this);
        mCancelWidth = getResources().getDimension(R.dimen.dimen_96dp);
    }

    public void setOnColorSelectedListener(OnColorSelectedListener onColorSelectedListener) {
        this.onColorSelectedListener = onColorSelectedListener;
    }

    private OnColorSelectedListener onColorSelectedListener;

    public interface OnColorSelectedListener {
        void onColorSelected(String lineColor);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = measureWidth(widthMeasureSpec);
        height = measureHeight(heightMeasureSpec);
        setMeasuredDimension((int) width, (int) height);
        // Records a point 33 dp in from the right edge and 105 dp up from the bottom of the
        // measured size.
        originalX = (int) (width - 33 * dp);
        originalY = (int) (height - 105 * dp);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 色盘关闭时不接收触摸, 交给下面的画板和按钮
        return isOpen && super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * EXACTLY and AT_MOST both take the full offered size; UNSPECIFIED yields 0.
     */
    private int measureWidth(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specWidth = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY || specMode == MeasureSpec.AT_MOST) {
            return specWidth;
        }
        return 0;
    }

    private int measureHeight(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specHeight = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY || specMode == MeasureSpec.AT_MOST) {
            return specHeight;
        }
        return 0;
    }

    /**
     * Sets the view's bounds to a square cycleSize dp wide centred on (newX, newY); with dp = 3
     * the half side is 60 px.
     */
    private void moveToPosition(int newX, int newY, View imageView) {
        int l = (int) (newX - cycleSize / 2 * dp);
        imageView.setLeft(l);
        int t = (int) (newY - cycleSize / 2 * dp);
        imageView.setTop(t);
        int r = (int) (newX + cycleSize / 2 * dp);
        imageView.setRight(r);
        int b = (int) (newY + cycleSize / 2 * dp);
        imageView.setBottom(b);
    }

    /**
     * 根据手机的分辨率将dp的单位转成px(像素)
     */
    public int dip2px(float dpValue) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        // Adds 0.5 before truncating to round; at density 2.0, 1 dp gives (int)2.5 = 2.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Calls menu only when open, so calling close twice never reopens the palette.
     */
    public void close() {
        if (isOpen) {
            menu();
        }
    }

    /**
     * 控制打开菜单或者关闭菜单
     */
    public void menu() {
        menu2();
    }

    public void menu2() {
        // The grid is laid out from penColorList, so menu does nothing visible until a build has
        // run.
        int rows = penColorList.size();

        startTvCancelAnimation();
        // 颜色动画处理
        int colors = 0;
        // Rows are walked from the last one, so the last palette row lands at the bottom (row 0)
        // and the first row at the top.
        for (int i = rows - 1; i >= 0; i--) {
            List<ImageView> imageViewList = penColorList.get(i);
            int columns = imageViewList.size();
            int row = rows - i - 1;
            for (int j = columns - 1; j >= 0; j--) {
                // Inside a row, the last colour gets column 0, the rightmost slot.
                int column = columns - j - 1;
                // With width 1280 and the 800 px sizes: column 0 at 1280-80-160 = 1040, column 1
                // at 928, column 2 at 816.
                int x = (int) (mRootViewWidth - colorDiameter * 1.0f * (column + 1) - column * colorClearance - colorRightMargin);
                // Row 0 for an 800 px root: 800-80-134 = 586; each row above moves up by 80+32 =
                // 112.
                int y = (int) (mRootViewHeight - colorDiameter * 1.0f * (row + 1) - row * colorClearance - colorBottomMargin);
                // colors counts buttons in order, so for 12 buttons the start delays run 20, 40 …
                // 240 ms.
                startColorAnimation(colors++, x, y, imageViewList.get(j));
            }
        }
        // Flipped only after every animation has been set up, because startColorAnimation reads
        // isOpen to decide the direction.
        isOpen = !isOpen;
    }

    /**
     * When closed, it fades and scales in from 0 to 1 while moving from the draw button to (x, y);
     * when open, it runs the reverse. Starts after 20*(delay+1) ms and returns delay+1.
     */
    private int startColorAnimation(int delay, int x, int y, View view) {
        AnimatorSet midAimatorSet = new AnimatorSet();
        float startF = isOpen ? 1 : 0;
        float endF = isOpen ? 0 : 1;
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(view, View.ALPHA, startF, endF);
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(view, View.SCALE_X, startF, endF);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(view, View.SCALE_Y, startF, endF);
        ObjectAnimator translationXAnimator, translationYAnimator;
        if (isOpen) {
            translationXAnimator = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, x, mIvDraw.getX());
            translationYAnimator = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, y, mIvDraw.getY());
        } else {
            translationXAnimator = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, mIvDraw.getX(), x);
            translationYAnimator = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, mIvDraw.getY(), y);
        }
        midAimatorSet.playTogether(alphaAnimator, scaleXAnimator, scaleYAnimator, translationXAnimator, translationYAnimator);
        midAimatorSet.setDuration(500);
        midAimatorSet.setInterpolator(new BounceInterpolator());
        midAimatorSet.setStartDelay(20 * (++delay));
        midAimatorSet.start();
        return delay;
    }

    private void startTvCancelAnimation() {
        int rows = penColorList.size();
        // Scans every button column for its smallest and largest x, starting from the full width
        // and from 0.
        int x0 = mRootViewWidth;
        int xm = 0;
        for (int i = rows - 1; i >= 0; i--) {
            List<ImageView> imageViewList = penColorList.get(i);
            int columns = imageViewList.size();
            for (int j = columns - 1; j >= 0; j--) {
                int column = columns - j - 1;
                int x = (int) (mRootViewWidth - colorDiameter * 1.0f * (column + 1) - column * colorClearance - colorRightMargin);
                x0 = Math.min(x0, x);
                xm = Math.max(xm, x);
            }
        }

        // Centres the cancel label under the grid: with 816..1040, diameter 80 and a label 200
        // wide, (816+1040-200+80)/2 = 868.
        int x = (int) ((x0 + xm - tvCancel.getWidth() + colorDiameter) / 2);
        // Sits tvCancelBottomMargin above the bottom: 800-86-24 = 690.
        int y = (int) (mRootViewHeight - tvCancel.getHeight() - tvCancelBottomMargin);
        LogUtil.i(TAG, "className:PenMenuView methodName:startTvCancelAnimation\ttvCancelX:" + x + "\ttvCancelY:" + y);
        // Delay 0 makes the label start at 20 ms, together with the first colour.
        startColorAnimation(0, x, y, tvCancel);
    }

    private int penX;
    private int penY;

    private float getCurrentX(float x1, float scale) {
        // Linear interpolation from the pen point: scale 0 gives penX, scale 1 gives x1.
        return penX + (x1 - penX) * scale;
    }

    private float getCurrentY(float y1, float scale) {
        return penY + (y1 - penY) * scale;
    }

    /**
     * @param tag 颜色值
     */
    private String getTagStringValue(Object tag) {
        if (tag != null && tag instanceof String) {
            return (String) tag;
        }
        return null;
    }


    @Override
    public void onClick(View v) {
        // Runs first for every click; the cancel label is a TextView, not an ImageView, so only
        // colour buttons pass on to the listener there.
        checkColorClick(v);
        if (v == tvCancel) {
            LogUtil.i(TAG, "[上课界面]学生点击了取消按钮");
            // Cancel reports null and clears colorString only while the palette is open.
            if (isOpen) {
                colorString = null;
                onColorSelectedListener.onColorSelected(colorString);
            }
        }
    }

    /**
     * 点击了颜色需要做何种处理
     */
    private void checkColorClick(View v) {
        if (v instanceof ImageView) {
            Object tag = ((ImageView) v).getTag();
            String tagStringValue = getTagStringValue(tag);
            if (TextUtils.isEmpty(tagStringValue)) {
                return;
            }
            boolean startsWith = tagStringValue.startsWith("#");
            int length = tagStringValue.length();
            // Accepts only '#' plus 3 or 6 characters, e.g. "#FFF" or "#FFDE16", and only while
            // open with a listener set.
            if (startsWith && (length == 4 || length == 7) && isOpen && onColorSelectedListener != null) {
                colorString = tagStringValue;
                LogUtil.i(TAG, "className:PenMenuView methodName:checkColorClick\tcolorString:" + tagStringValue);
                onColorSelectedListener.onColorSelected(tagStringValue);
            }
        }
    }

    /**
     * Stores the value in mHDistance, not in the height field.
     */
    public void setHeight(int height) {
        this.mHDistance = height;
        LogUtil.i(TAG, "setHeight\tmHDistance:" + mHDistance);
    }

    public DrawLineView.LineColor getSelectedColor() {
        return selectedColor;
    }

    public String getSelectedColorString() {
        return colorString;
    }

    /**
     * 返回色盘打开状态
     *
     * @return 打开:true;关闭:false
     */
    public boolean isOpen() {
        return isOpen;
    }

}
