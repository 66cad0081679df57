package com.vellerel.landiclassplatform.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.vellerel.landiclassplatform.utils.DeviceUtil;

/**
 * 引导遮罩（抠图工具）
 * <p>
 * Draws a translucent dark layer over everything beneath it and leaves a hole around the bounds of
 * the target view, so only the target stays bright. Children (the guide pictures and buttons) are
 * drawn on top of the layer. The hole follows the target on every layout pass.
 */
public class MaskFrameLayout extends FrameLayout {

    /**
     * With the threshold on, the hole is THRESHOLD px wider and higher than the target, half on each
     * side. Callers pass -THRESHOLD / 2 as an offset to keep one edge flush with the target.
     */
    public static final int THRESHOLD = 20;

    //遮罩颜色
    private static final int MASK_COLOR = 0xB3000000;

    //圆角默认大小（dp）
    private static final int DEFAULT_RADIUS_DP = 10;

    private View targetView;
    private boolean withThreshold;
    private boolean isOval;
    private int leftOffset, topOffset, rightOffset, bottomOffset;
    private boolean isRoundCorner;
    private int roundCorner;

    /**
     * true: the window shows the status bar, and the strip of the mask that lies under it is left
     * undimmed.
     */
    private boolean enableStatusBar;

    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path maskPath = new Path();
    private final RectF holeRect = new RectF();
    private final int[] maskLocation = new int[2];
    private final int[] targetLocation = new int[2];

    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // The target may have moved or been resized, so the hole is drawn again.
            if (targetView != null) {
                invalidate();
            }
        }
    };

    public MaskFrameLayout(Context context) {
        super(context);
        init();
    }

    public MaskFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MaskFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        maskPaint.setStyle(Paint.Style.FILL);
        maskPaint.setColor(MASK_COLOR);
        maskPath.setFillType(Path.FillType.EVEN_ODD);
        setWillNotDraw(false);
    }

    /**
     * 关联目标View：阈值扩大、矩形、圆角
     */
    public void setTargetView(View targetView) {
        setTargetView(targetView, true, false, 0, true);
    }

    /**
     * @param withThreshold true 抠图区域比目标大 THRESHOLD
     * @param isOval        true 抠图区域为椭圆（圆形）
     */
    public void setTargetView(View targetView, boolean withThreshold, boolean isOval) {
        setTargetView(targetView, withThreshold, isOval, 0, false);
    }

    /**
     * @param offset        每条边额外扩大的像素，负数为缩小
     * @param isRoundCorner true 矩形使用默认圆角
     */
    public void setTargetView(View targetView, boolean withThreshold, boolean isOval, int offset, boolean isRoundCorner) {
        setTargetView(targetView, withThreshold, isOval, offset, offset, offset, offset, isRoundCorner,
                (int) (DEFAULT_RADIUS_DP * getResources().getDisplayMetrics().density));
    }

    /**
     * Each offset widens the hole on its side (a negative value narrows it). For example, a 100 px
     * wide target with the threshold on and left/right offsets of 0 and -THRESHOLD / 2 gives a hole
     * from 10 px left of the target to its right edge.
     *
     * @param roundCorner 圆角半径（像素），isRoundCorner 为 true 时生效
     */
    public void setTargetView(View targetView, boolean withThreshold, boolean isOval,
                              int leftOffset, int topOffset, int rightOffset, int bottomOffset,
                              boolean isRoundCorner, int roundCorner) {
        this.targetView = targetView;
        this.withThreshold = withThreshold;
        this.isOval = isOval;
        this.leftOffset = leftOffset;
        this.topOffset = topOffset;
        this.rightOffset = rightOffset;
        this.bottomOffset = bottomOffset;
        this.isRoundCorner = isRoundCorner;
        this.roundCorner = roundCorner;
        invalidate();
        if (targetView != null) {
            // The target may not be laid out yet; redraw once it has been.
            targetView.post(new Runnable() {
                @Override
                public void run() {
                    invalidate();
                }
            });
        }
    }

    public void setEnableStatusBar(boolean enableStatusBar) {
        this.enableStatusBar = enableStatusBar;
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        super.onDetachedFromWindow();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        drawMask(canvas);
        // Children (guide views) are drawn above the dark layer.
        super.dispatchDraw(canvas);
    }

    private void drawMask(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        if (width == 0 || height == 0) {
            return;
        }
        getLocationOnScreen(maskLocation);
        float maskTop = 0;
        if (enableStatusBar) {
            // Only the part of the mask that lies under the status bar is left out.
            int statusBarHeight = DeviceUtil.getStatusBarHeight(getContext());
            maskTop = Math.max(0, statusBarHeight - maskLocation[1]);
        }
        maskPath.reset();
        maskPath.setFillType(Path.FillType.EVEN_ODD);
        maskPath.addRect(0, maskTop, width, height, Path.Direction.CW);
        if (computeHole()) {
            if (isOval) {
                maskPath.addOval(holeRect, Path.Direction.CW);
            } else if (isRoundCorner && roundCorner > 0) {
                maskPath.addRoundRect(holeRect, roundCorner, roundCorner, Path.Direction.CW);
            } else {
                maskPath.addRect(holeRect, Path.Direction.CW);
            }
        }
        canvas.drawPath(maskPath, maskPaint);
    }

    /**
     * Works out the hole in this view's coordinates. Returns false when there is no target or it has
     * no size or is not shown, in which case the whole area is dimmed.
     */
    private boolean computeHole() {
        View target = targetView;
        if (target == null || target.getWidth() == 0 || target.getHeight() == 0
                || !target.isShown()) {
            return false;
        }
        target.getLocationOnScreen(targetLocation);
        float left = targetLocation[0] - maskLocation[0];
        float top = targetLocation[1] - maskLocation[1];
        float right = left + target.getWidth();
        float bottom = top + target.getHeight();
        float extra = withThreshold ? THRESHOLD / 2f : 0;
        holeRect.set(left - extra - leftOffset,
                top - extra - topOffset,
                right + extra + rightOffset,
                bottom + extra + bottomOffset);
        return holeRect.width() > 0 && holeRect.height() > 0;
    }
}
