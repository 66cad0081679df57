/*
 * Clips everything the layout draws, its background and its children, to a rounded rectangle the
 * size of the view. onSizeChanged rebuilds the clip path for each new size; setCornerRadius
 * refills the existing path in place and redraws.
 */
package com.vellerel.landiclassplatform.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class RoundedFrameLayout extends FrameLayout {


    public RoundedFrameLayout(Context context) {
        super(context);

        // Each constructor allocates rectF because onSizeChanged and setCornerRadius write into
        // it.
        rectF = new RectF();
    }

    public RoundedFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        rectF = new RectF();
    }

    public RoundedFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        rectF = new RectF();
    }

    Path mPath;
    /**
     * Radius in raw pixels.
     */
    float mCornerRadius = 10;
    private RectF rectF;

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        // Clipping before super.draw keeps the background and all children inside the rounded
        // rectangle. mPath is built in onSizeChanged and rebuilt when the corner radius changes.
        canvas.clipPath(mPath);
        super.draw(canvas);
        canvas.restore();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The rectangle uses the view's own coordinates, from the origin to the new width and
        // height.
        rectF.left = 0;
        rectF.top = 0;
        rectF.right = w;
        rectF.bottom = h;
        mPath = new Path();
        mPath.addRoundRect(rectF, mCornerRadius, mCornerRadius, Path.Direction.CW);
    }

    public void setCornerRadius(float cornerRadius) {
        this.mCornerRadius = cornerRadius;
        // Before the first size change there is no path. The stored radius is used when
        // onSizeChanged builds it.
        if (mPath != null) {
            mPath.reset();
            mPath.addRoundRect(rectF, mCornerRadius, mCornerRadius, Path.Direction.CW);
        }
        invalidate();
    }
}
