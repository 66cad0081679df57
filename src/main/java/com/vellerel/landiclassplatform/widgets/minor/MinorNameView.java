/*
 * Draws a filled pill-shaped background with a circle cleared out of its left side, giving a
 * rounded tag with a concave notch. onSizeChanged works out the circle's top offset and leftward
 * shift from the view height and ovalRadius, and onDraw paints the rounded rect and then erases
 * the circle with PorterDuff CLEAR on a software layer. onMeasure puts 400 pixels in place of one
 * dimension when only that one is wrap_content.
 */
package com.vellerel.landiclassplatform.widgets.minor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.vellerel.landiclassplatform.R;

public class MinorNameView extends View {
    private int ovalRadius = dp2px(30);
    private RectF rectFOval;
    private int halfDif;
    private Paint paintOval;
    private PorterDuffXfermode porterDuffXfermode;
    private int ovalMoveDistance;
    private Paint paint;
    private int width;
    private int height;
    private int halfHeight;
    private RectF rectF;


    public MinorNameView(Context context) {
        super(context);
        // A software layer makes the CLEAR xfermode used in onDraw erase to transparency within
        // this view's own drawing.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        init(context);
    }

    public MinorNameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        init(context);
    }


    public MinorNameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        init(context);
    }

    /**
     * The geometry that uses the radius is only computed in onSizeChanged, so a call after layout
     * redraws with the old halfDif and ovalMoveDistance.
     */
    public void setOvalRadius(int r) {
        ovalRadius = r;
        invalidate();
    }

    /**
     * No invalidate here, so the new color shows on the next redraw.
     */
    public void setBgColor(int color) {
        if (paint != null) {
            paint.setColor(color);
        }
    }

    private void init(Context context) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(ContextCompat.getColor(context, R.color.color_user_name_bg));
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paintOval = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintOval.setStyle(Paint.Style.FILL_AND_STROKE);
        rectF = new RectF();
        rectFOval = new RectF();
        porterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
    }

    public int dp2px(float dpValue) {
        float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        height = getMeasuredHeight();
        width = getMeasuredWidth();
        Log.d("MinorNameView", "height:" + height);
        Log.d("MinorNameView", "width:" + width);
        halfHeight = height / 2;

        Log.d("CustomView", "ovalRadius:" + ovalRadius);
        // halfDif is the top of the circle's bounding box and centres it vertically: height 80 px
        // with radius 30 px gives halfHeight 40 and halfDif 10.
        halfDif = (halfHeight - ovalRadius);
        // ovalMoveDistance is only set when the circle is at least as tall as the view; otherwise
        // it keeps its previous value, 0 at first, and the circle's left edge sits at x = 0.
        if (halfDif <= 0) {
            // Example: radius 60 and height 80 give halfHeight 40 and sqrt(3600 - 1600) ≈ 44.7,
            // plus 60, truncated to 104, so the circle spans x from -104 to 16.
            double sqrt = Math.sqrt(Math.pow(ovalRadius, 2) - Math.pow(halfHeight, 2)) + ovalRadius;
            ovalMoveDistance = (int) sqrt;//椭圆长轴到矩形左边的距离
        }


    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Log.d("MinorNameView", "onDraw: ");

        rectF.right = width;
        rectF.bottom = height;
        // Starting the rect half a height left of the view puts its left rounded end off screen,
        // so only the right end shows rounded.
        rectF.left = -halfHeight;
        rectF.top = 0;

        rectFOval.top = halfDif;
        rectFOval.left = -ovalMoveDistance;
        rectFOval.right = ((ovalRadius * 2) - ovalMoveDistance);
        rectFOval.bottom = halfDif + ovalRadius * 2;


        // The corner radius is the full height; the canvas clamps radii to half the rect size, so
        // the right end is a semicircle.
        canvas.drawRoundRect(rectF, getMeasuredHeight(), getMeasuredHeight(), paint);
        paintOval.setXfermode(porterDuffXfermode);
        canvas.drawOval(rectFOval, paintOval);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMeasureMode = MeasureSpec.getMode(widthMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int heightMeasureMode = MeasureSpec.getMode(heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // When neither dimension is wrap_content, the size from super.onMeasure is kept as is.
        if (getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT
                && getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            setMeasuredDimension(width, height);

        } else if (getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT) {
            setMeasuredDimension(400, height);

        } else if (getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            setMeasuredDimension(width, 400);
        }
    }
}
