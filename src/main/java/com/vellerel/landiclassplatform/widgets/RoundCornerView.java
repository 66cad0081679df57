/*
 * Draws a yellow rounded rectangle filling the view, then erases a smaller rounded rectangle inset
 * by margin, leaving a transparent hole inside a rounded frame. Both rectangles are rebuilt from
 * the width and height cached in onSizeChanged. onMeasure replaces a wrap_content dimension with a
 * fixed 400 pixels.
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
import android.view.ViewGroup;

public class RoundCornerView extends View {

    /**
     * corner and margin are raw pixels with no dp conversion.
     */
    private float corner = 20;//外矩形圆角弧度
    private float margin = 50;//间隔边距

    private final Paint paintOuterRectangle;
    private final Paint paintInnerRectangle;
    private final RectF rectInner;
    private final RectF rectOuter;
    private final PorterDuffXfermode porterDuffXfermode;
    private int height, width;

    public RoundCornerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A software layer gives the view its own bitmap, so the CLEAR draw erases only this
        // view's pixels.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        paintOuterRectangle = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintOuterRectangle.setColor(Color.parseColor("#f7c239"));
        paintOuterRectangle.setStyle(Paint.Style.FILL_AND_STROKE); //样式
        paintInnerRectangle = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintInnerRectangle.setStyle(Paint.Style.FILL_AND_STROKE);

        rectInner = new RectF(); //带边距的内矩形
        rectOuter = new RectF();
        porterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // A view narrower than twice the margin (100 px) gets a right edge left of its left edge.
        rectInner.left = margin;
        rectInner.top = margin;
        rectInner.right = width - margin;
        rectInner.bottom = height - margin;

        //外矩形铺满整个控件
        rectOuter.left = 0;
        rectOuter.top = 0;
        rectOuter.right = width;
        rectOuter.bottom = height;

        canvas.drawRoundRect(rectOuter, corner, corner, paintOuterRectangle);

        //用CLEAR模式画圆角矩形，挖空内矩形
        paintInnerRectangle.setXfermode(porterDuffXfermode);
        canvas.drawRoundRect(rectInner, corner, corner, paintInnerRectangle);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        height = getMeasuredHeight();
        width = getMeasuredWidth();
    }


    //wrap_content时使用默认尺寸
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super sets the default measured size first, so when neither dimension is wrap_content
        // that size stands.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode  = MeasureSpec.getMode(heightMeasureSpec);
        int mHeightSize = MeasureSpec.getSize(heightMeasureSpec);
        int defaultSpace = 400;
        // With both dimensions wrap_content, the view takes the sizes offered by the measure
        // specs. With one, the other is fixed at 400 px.
        if(getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT && getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT)
            setMeasuredDimension(widthSize, mHeightSize);
        else if(getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT)
            setMeasuredDimension(defaultSpace, mHeightSize);
        else if(getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT)
            setMeasuredDimension(widthSize, defaultSpace);
    }
}
