package com.vellerel.landiclassplatform.widgets.whiteboard.action;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * 曲线(画笔)动作: one freehand stroke. The path starts at the start point and follows every
 * onMove; stop is the last point, so undo can chain strokes that join end to start.
 */
public class CurveAction extends DrawAction {

    private final Path path = new Path();
    private Paint paint;
    //上一个点,用于二次贝塞尔平滑
    private float lastX;
    private float lastY;
    //路径当前的终点(最后两个点的中点)
    private float pathEndX;
    private float pathEndY;
    //是否移动过,没有移动过的动作画成一个点
    private boolean hasMoved;

    /**
     * size becomes the paint's stroke width; isFill stays null and isTeacher false.
     */
    public CurveAction(float startX, float startY, int color, int size) {
        super(startX, startY, color, size);
        init(startX, startY);
    }

    /**
     * isFill "1" ({@link DrawAction#DRAW_FILL}) fills the area the stroke encloses instead of only
     * stroking it.
     */
    public CurveAction(float startX, float startY, int color, int size, String isFill, boolean isTeacher) {
        super(startX, startY, color, size, isFill, isTeacher);
        init(startX, startY);
    }

    private void init(float startX, float startY) {
        type = TYPE_CURVE;
        path.moveTo(startX, startY);
        lastX = startX;
        lastY = startY;
        pathEndX = startX;
        pathEndY = startY;
    }

    @Override
    public void onMove(float x, float y) {
        // The curve runs through the midpoints with the received points as control points, which
        // smooths the corners between the sampled points.
        pathEndX = (x + lastX) / 2;
        pathEndY = (y + lastY) / 2;
        path.quadTo(lastX, lastY, pathEndX, pathEndY);
        lastX = x;
        lastY = y;
        stopX = x;
        stopY = y;
        hasMoved = true;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (canvas == null) {
            return;
        }
        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setDither(true);
            paint.setColor(color);//paint 颜色
            paint.setStrokeWidth(size);//线宽
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStyle(DRAW_FILL.equals(isFill) ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);
        }
        if (!hasMoved) {
            canvas.drawPoint(startX, startY, paint);
            return;
        }
        canvas.drawPath(path, paint);
        // The path ends at the last midpoint, so the rest of the stroke up to the stop point is
        // drawn as a straight piece.
        canvas.drawLine(pathEndX, pathEndY, lastX, lastY, paint);
    }
}
