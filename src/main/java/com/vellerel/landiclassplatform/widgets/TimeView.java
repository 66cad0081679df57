/*
 * Draws a horizontal bar whose cleared part shrinks from the full width to nothing as the current
 * time rises from 0 to the maximum. setMaxTime and setCurrentTime set the ratio, and onSizeChanged
 * records the size. onDraw paints a rounded background, then in an offscreen layer paints a
 * rounded bar with its right-hand span cleared.
 */
package com.vellerel.landiclassplatform.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * 时间进度条View
 */

public class TimeView extends View {
    public TimeView(Context context) {
        super(context);
        init();
    }

    public TimeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private Paint mPaint;
    private Paint mPaintBg;
    private int mWidth;
    private int mHeight;
    private RectF mProRectF;
    private RectF mBgRectF;
    private long mTime;
    private long mMaxTime = 100;

    public TimeView setMaxTime(long maxTime) {
        this.mMaxTime = maxTime;
        // 0 is replaced by 100 because onDraw divides by the maximum.
        mMaxTime = mMaxTime == 0 ? 100 : mMaxTime;
        return this;
    }

    public void setCurrentTime(long currentTime) {
        this.mTime = currentTime;
        // The value is stored even when out of range, but only an in-range value requests a
        // redraw.
        if (mTime < 0 || mTime > mMaxTime) {
            return;
        }
        invalidate();
    }

    private void init() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.parseColor("#797979"));
        mPaint.setDither(true);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        mPaintBg = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintBg.setColor(Color.parseColor("#797979"));
        mPaintBg.setDither(true);
        mPaintBg.setStyle(Paint.Style.FILL_AND_STROKE);

        mBgRectF = new RectF();
        mProRectF = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mBgRectF.left = 0;
        mBgRectF.top = 0;
        mBgRectF.right = mWidth;
        mBgRectF.bottom = mHeight;

        // Computed in long integer arithmetic. With width 200 and maximum 100, time 25 gives left
        // = 200 - 75 * 200 / 100 = 50, so the span from 50 to 200 is cleared; time 0 clears the
        // whole width and time 100 clears nothing.
        mProRectF.left = mWidth - (mMaxTime - mTime) * mWidth / mMaxTime;
        mProRectF.top = 0;
        mProRectF.right = mWidth;
        mProRectF.bottom = mHeight;
        //绘制
        final float radius = 8;
        canvas.drawRoundRect(mBgRectF, radius, radius, mPaintBg);
        // The layer confines the CLEAR below to pixels drawn inside it, so after restoreToCount
        // the cleared span shows the background drawn just before.
        int l = canvas.saveLayer(mBgRectF, null, Canvas.ALL_SAVE_FLAG);
        canvas.drawRoundRect(mBgRectF, radius, radius, mPaint);
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mPaint.setColor(Color.parseColor("#aeff00"));
        canvas.drawRect(mProRectF, mPaint);
        mPaint.setXfermode(null);
        canvas.restoreToCount(l);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Until the first size change both are 0, so nothing is visible.
        mHeight = getMeasuredHeight();
        mWidth = getMeasuredWidth();
    }

}
