/*
 * Fills an isosceles triangle across the view's bounds in a color that starts as colorAccent and
 * can be changed through setColor. onSizeChanged records the size, and onDraw rebuilds the path
 * from it on every pass.
 */
package com.vellerel.landiclassplatform.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.vellerel.landiclassplatform.R;

public class TriangleView extends View {
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path mTrianglePath;
    private int mWidth, mHeight;

    public TriangleView(Context context) {
        super(context);
        // Each constructor repeats the same paint and path setup, so a change to the style or
        // default color must be made in all three.
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
        mTrianglePath = new Path();
    }

    public TriangleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
        mTrianglePath = new Path();
    }

    public TriangleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
        mTrianglePath = new Path();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // start from an empty path so earlier triangles do not accumulate
        mTrianglePath.reset();
        // The base runs along the bottom edge from left to right, with the apex at the top center;
        // a 40 by 20 view gives the points (0,20), (40,20) and (20,0).
        mTrianglePath.moveTo(0, mHeight);
        mTrianglePath.lineTo(mWidth, mHeight);
        // width >> 1 halves the width, rounding down for odd widths.
        mTrianglePath.lineTo(mWidth >> 1, 0);
        mTrianglePath.close();
        canvas.drawPath(mTrianglePath, mPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Before the first size change both are 0, so the path collapses to a point and nothing
        // shows.
        mWidth = getWidth();
        mHeight = getHeight();
    }

    public void setColor(int color) {
        mPaint.setColor(color);
        // invalidate makes the new color appear on the next draw.
        invalidate();
    }
}
