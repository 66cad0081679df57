/*
 * Paints two rounded rectangles over the text that the base TextView draws: one inset across the
 * whole view in the background paint, and one whose width follows the progress in the progress
 * paint. onSizeChanged caches the size and sets the full rectangle. Each setter stores its value
 * and schedules a redraw. onDraw turns mProgress into a fraction of 100 times mNum and has
 * setRectF rebuild the progress rectangle, squeezing its height while it is narrower than the
 * corner radius.
 */
package com.vellerel.landiclassplatform.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.vellerel.landiclassplatform.utils.ConvertUtils;

/**
 * 带圆角进度背景的文本控件
 */

public class ProgressTextView extends AppCompatTextView{
    private Paint mPaint;
    private Paint mPaintBg;
    /**
     * Raw progress measured against 100 * mNum; for example, 150 with mNum 2 gives a fraction of
     * 0.75 and fills three quarters of the width.
     */
    private float mProgress;
    /**
     * Float division is used, so an mNum of 0 gives infinity or NaN rather than throwing.
     */
    private int mNum = 1;
    private RectF mRectFBg,mTextBg;
    private int mMeasuredWidth,mMeasuredHeight;
    /**
     * Corner radius in dp, converted to pixels with dp2px on every draw.
     */
    private int radius = 4;
    /**
     * ARGB colour; the 0x33 alpha makes the default fill translucent.
     */
    private int paintColor = 0x33FF0000;

    public ProgressTextView(Context context, AttributeSet attrs) {
        super(context,attrs);
        initPaint();
    }

    private void initPaint() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setAntiAlias(true);//抗锯齿功能
        mPaint.setDither(true);//防抖动
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);//结合处为园弧
        mPaint.setStrokeCap(Paint.Cap.ROUND);//画笔笔刷类型
        mPaint.setColor(paintColor);

        mPaintBg = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintBg.setAntiAlias(true);//抗锯齿功能
        mPaintBg.setDither(true);//防抖动
        mPaintBg.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaintBg.setStrokeJoin(Paint.Join.ROUND);//结合处为园弧
        mPaintBg.setStrokeCap(Paint.Cap.ROUND);//画笔笔刷类型

        mTextBg = new RectF();
        mRectFBg = new RectF();
    }

    //设置进度的颜色
    public void setPaintColor(int color){
        paintColor = color;
        mPaint.setColor(paintColor);
        refresh();
    }
    //设置进度条展示进度
    public void setProgress(float progress,int num){
        this.mProgress = progress;
        mNum = num;
        refresh();
    }

    //每次更新重画
    private void refresh(){
        // postInvalidateOnAnimation, available from API 16, waits for the next animation frame and
        // may be called off the UI thread; invalidate needs the UI thread.
        if(Build.VERSION.SDK_INT >= 16){
            postInvalidateOnAnimation();
        }else{
            invalidate();
        }
    }
    //设置背景的颜色
    public void setBackground(int color){
        // This overload only recolours the background paint; it does not replace the view's
        // background drawable.
        mPaintBg.setColor(color);
        refresh();
    }

    public float getProgress(){
        return mProgress;
    }

    public void setRadius(int radius){
        this.radius = radius;
        refresh();
    }

    //在界面描绘图案
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float progress = mProgress*1.0f / (100*mNum);

        setRectF(progress);
        canvas.drawRoundRect(mRectFBg, ConvertUtils.dp2px(radius),ConvertUtils.dp2px(radius),mPaintBg);
        canvas.drawRoundRect(mTextBg, ConvertUtils.dp2px(radius),ConvertUtils.dp2px(radius),mPaint);
    }
    //根据进度设置绘制矩形范围
    private void setRectF(float progress) {
        // Fraction of the inner width that equals one corner radius. At density 2, radius 4 dp is
        // 8 px, so a 208 px view gives 8 / (208 - 2), about 0.039.
        float progressStart = ConvertUtils.dp2px(radius) * 1.0f / (mMeasuredWidth - oneDp2Px()*2);
        if(progress<=progressStart){
            // temp runs from 0 to 1 as progress reaches progressStart, so top and bottom move
            // outward from one radius inside the edges to the full height and a thin sliver still
            // fits its corners.
            float temp = progress / progressStart;
            Float sductionTop = evaluate(temp, oneDp2Px() + ConvertUtils.dp2px(radius), oneDp2Px());
            Float sductionBottom = evaluate(temp, (mMeasuredHeight-oneDp2Px() - ConvertUtils.dp2px(radius)), (mMeasuredHeight-oneDp2Px()));
            // sductionTop already contains one inset, so at temp 1 the top ends at two insets,
            // matching the other branch and mRectFBg.
            mTextBg.set(oneDp2Px(), oneDp2Px()+sductionTop, progress*mMeasuredWidth-oneDp2Px(), sductionBottom);
        }else {
            mTextBg.set(oneDp2Px(), oneDp2Px()+oneDp2Px(), progress * mMeasuredWidth-oneDp2Px(), (mMeasuredHeight - oneDp2Px()));
        }

    }

    private int oneDp2Px(){
        // Half a dp in pixels, used as the inset on every edge.
        return ConvertUtils.dp2px(0.5f);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mMeasuredWidth = getMeasuredWidth();
        mMeasuredHeight = getMeasuredHeight();
        // Background rectangle, inset on each side, with the top inset doubled like the progress
        // rectangle's.
        mRectFBg.set(oneDp2Px(),oneDp2Px()+oneDp2Px(),mMeasuredWidth-oneDp2Px(),mMeasuredHeight-oneDp2Px());
    }
    /**
     * Linear interpolation: fraction 0 gives startValue and 1 gives endValue; evaluate(0.5, 10, 2)
     * returns 6.
     */
    public Float evaluate(float fraction, Number startValue, Number endValue) {
        float startFloat = startValue.floatValue();
        return startFloat + fraction * (endValue.floatValue() - startFloat);
    }

}
