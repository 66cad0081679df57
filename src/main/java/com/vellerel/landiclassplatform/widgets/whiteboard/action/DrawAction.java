/*
 * Base for one drawable whiteboard action. It holds a start point, a stop point, colour, size, a
 * fill flag and a teacher flag. Subclasses supply how the action grows through onMove and how it
 * paints through onDraw.
 */
package com.vellerel.landiclassplatform.widgets.whiteboard.action;

import android.graphics.Canvas;

public abstract class DrawAction {
    public static final String DRAW_FILL = "1";
    public static final String DRAW_NOT_FULL = "0";

    public static final int TYPE_ERASE = 0;   // 橡皮擦
    public static final int TYPE_CURVE = 1;   // 曲线
    public static final int TYPE_LINE = 2;   // 直线
    public static final int TYPE_RECT = 3;   // 长方形
    public static final int TYPE_SQUARE = 4;   // 正方形
    public static final int TYPE_OVAL = 5;   // 椭圆
    public static final int TYPE_CIRC = 6;   // 圆
    public static final int TYPE_PENALPHA = 7;   // 透明笔

    protected float startX;
    protected float startY;
    protected float stopX;
    protected float stopY;
    public int color;
    protected int size;
    public int type;
    public String isFill;
    public boolean isTeacher;

    /**
     * The stop point starts equal to the start point, so a new action has zero extent until onMove
     * moves it.
     */
    public DrawAction(float startX, float startY, int color, int size, String isFill, boolean isTeacher) {
        this.startX = startX;
        this.startY = startY;
        this.stopX = startX;
        this.stopY = startY;
        this.color = color;
        this.size = size;
        this.isFill = isFill;
        this.isTeacher = isTeacher;
    }

    /**
     * Leaves isFill null and isTeacher false.
     */
    public DrawAction(float startX, float startY, int color, int size) {
        this.startX = startX;
        this.startY = startY;
        this.stopX = startX;
        this.stopY = startY;
        this.color = color;
        this.size = size;
    }

    public abstract void onMove(float f, float f2);

    public abstract void onDraw(Canvas canvas);
}
