/*
 * A ProgressBar that draws an indicator drawable with a text label above the track and moves it
 * sideways to follow the right edge of the progress layer. When an indicator is set, onMeasure
 * adds its height, and onDraw sets each progress layer's top to that height. updateProgressBar
 * then sizes the layers with ids progress and pattern to the current fraction before super.onDraw
 * paints them. The label comes from a Formatter or a rounded percentage, and after each draw the
 * optional listener receives the indicator's x translation or, once progress reaches max, a finish
 * call.
 */
package com.vellerel.landiclassplatform.widgets.saund;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.vellerel.landiclassplatform.R;

public class SaundProgressBar extends ProgressBar {


    public SaundProgressBar(Context context) {
        this(context, null);
    }

    public SaundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SaundProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Defaults set before the styled attributes are read, so they hold where attrs supplies
        // nothing; text size 10 here is in raw pixels.
        m_textPaint.density = getResources().getDisplayMetrics().density;
        m_textPaint.setColor(Color.WHITE);
        m_textPaint.setTextAlign(Paint.Align.CENTER);
        m_textPaint.setTextSize(10);
        m_textPaint.setFakeBoldText(true);

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.SaundProgressBar, defStyle, 0);

        // The styleable entries are read by index: 4 text size, 3 text color, 2 alignment, 5
        // style, 1 indicator drawable, 0 offset.
        if (a != null) {
            m_textPaint.setTextSize(a.getDimension(4, 10));
            m_textPaint.setColor(a.getColor(
                    3, Color.WHITE));

            // Alignment code 0 is left, 1 centre (the default) and 2 right; any other value keeps
            // the centre set above.
            int textAlign = a.getInt(2, 1);
            if (textAlign == 0) {
                m_textPaint.setTextAlign(Paint.Align.LEFT);
            } else if (textAlign == 1) {
                m_textPaint.setTextAlign(Paint.Align.CENTER);
            } else if (textAlign == 2) {
                m_textPaint.setTextAlign(Paint.Align.RIGHT);
            }

            // Style code 0 is plain, 1 fake bold (the default) and 2 slanted with a -0.25 skew;
            // any other value keeps the bold set above.
            int textStyle = a.getInt(5, 1);
            if (textStyle == 0) {
                m_textPaint.setTextSkewX(0);
                m_textPaint.setFakeBoldText(false);
            } else if (textStyle == 1) {
                m_textPaint.setTextSkewX(0);
                m_textPaint.setFakeBoldText(true);
            } else if (textStyle == 2) {
                m_textPaint.setTextSkewX(-0.25f);
                m_textPaint.setFakeBoldText(false);
            }

            m_indicator = a.getDrawable(1);
            // Bounds are fixed to the intrinsic size because getIndicatorWidth and
            // getIndicatorHeight read the size from the bounds, and draw uses them unchanged.
            if (m_indicator != null) {
                m_indicator.setBounds(0, 0, m_indicator.getIntrinsicWidth(), m_indicator.getIntrinsicHeight());
            }
            m_offset = (int) a.getDimension(
                    0, 0);
            a.recycle();
        }
    }

    public interface onLoadingCallBackListener {
        void onLoadingCallBack(ProgressBar progressBar, int translate);

        void onFinish(ProgressBar progressBar);
    }

    onLoadingCallBackListener onLoadingCallBackListener;

    public void setOnLoadingCallBackListener(onLoadingCallBackListener onLoadingCallBackListener) {
        this.onLoadingCallBackListener = onLoadingCallBackListener;
    }

    public interface Formatter {
        String getText(int progress);
    }

    public void setProgressName(String mName) {
        this.mName = mName;
    }

    /**
     * Like the constructor, fixes the bounds to the intrinsic size; it requests no layout, so the
     * extra height counts from the next measure pass.
     */
    public void setProgressIndicator(Drawable drawable) {
        this.m_indicator = drawable;
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
    }

    public void setTextFormatter(Formatter formatter) {
        this.m_formatter = formatter;
    }

    public void setOffset(int offset) {
        this.m_offset = offset;
    }

    public void setTextColor(int textColor) {
        this.m_textPaint.setColor(textColor);
    }

    public void setTextSize(float textSize) {
        this.m_textPaint.setTextSize(textSize);
    }

    public void setTextBold(boolean isBold) {
        this.m_textPaint.setFakeBoldText(isBold);
    }

    public void setTextAlign(Paint.Align align) {
        this.m_textPaint.setTextAlign(align);
    }

    /**
     * Replaces the whole paint, dropping any size, color, alignment or style set before.
     */
    public void setPaint(TextPaint paint) {
        this.m_textPaint = paint;
    }


    /**
     * When the styled attributes are read, the constructor replaces this 5 with the dimension at
     * index 0, which is 0 when absent; setOffset changes it afterwards.
     */
    private int m_offset = 5;
    private Drawable m_indicator;
    private TextPaint m_textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private Formatter m_formatter;
    private String mName = SaundProgressBar.class.getName();

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec,
                                          int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Only the height grows, by the indicator height, so the indicator fits above the track.
        if (m_indicator != null) {
            setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight()
                    + getIndicatorHeight());
        }
    }

    private int getIndicatorWidth() {
        // copyBounds returns a new Rect, so reading the size here leaves the drawable's bounds
        // untouched.
        return m_indicator == null ? 0 : m_indicator.copyBounds().width();
    }

    private int getIndicatorHeight() {
        return m_indicator == null ? 0 : m_indicator.copyBounds().height();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        Drawable progressDrawable = getProgressDrawable();

        if (m_indicator != null) {
            if (progressDrawable != null && progressDrawable instanceof LayerDrawable) {
                LayerDrawable layerDrawable = (LayerDrawable) progressDrawable;
                for (int i = 0; i < layerDrawable.getNumberOfLayers(); i++) {
                    // The Rect from getBounds is changed in place; bottom is computed after top,
                    // e.g. bounds 0..50 with indicator height 30 give top 30, height() 20 and
                    // bottom 50.
                    layerDrawable.getDrawable(i).getBounds().top = getIndicatorHeight();
                    layerDrawable.getDrawable(i).getBounds().bottom = layerDrawable.getDrawable(i).getBounds().height() + getIndicatorHeight();
                }
            } else if (progressDrawable != null) {
                progressDrawable.getBounds().top = getIndicatorHeight();
                progressDrawable.getBounds().bottom = progressDrawable.getBounds().height() + getIndicatorHeight();
            }
        }

        // Runs before super.onDraw so the progress and pattern layers already match the current
        // progress when the ProgressBar paints them.
        updateProgressBar();
        super.onDraw(canvas);
        canvas.save();
        int rightBounds = 0;
        // rightBounds is the right edge of the just-resized progress layer, which the indicator
        // follows.
        if (progressDrawable != null && progressDrawable instanceof LayerDrawable) {
            Drawable drawableProgress = ((LayerDrawable) progressDrawable).findDrawableByLayerId(R.id.progress);
            rightBounds = drawableProgress.getBounds().right;
        } else if (progressDrawable != null) {
            rightBounds = progressDrawable.getBounds().right;
        }

        // Example: right edge 200, indicator width 40, offset 5 and padding left 10 give 200 - 20
        // - 5 + 10 = 185, putting the indicator's centre at x 205.
        int translate = rightBounds
                - getIndicatorWidth() / 2
                - m_offset
                + getPaddingLeft();
        canvas.translate(translate, 0);
        if (m_indicator != null) {
            m_indicator.draw(canvas);
            // Without a formatter the text is the percentage of max, e.g. progress 37 of max 80
            // gives 0.4625, shown as 46%.
            String text = m_formatter != null ? m_formatter.getText(getProgress())
                    : Math.round(getScale(getProgress()) * 100.0f) + "%";
            // x is the indicator's centre, and y at half its height is the text baseline, not its
            // vertical centre.
            canvas.drawText(text, getIndicatorWidth() / 2, getIndicatorHeight() / 2, m_textPaint);
        }
        canvas.restore();

        // Called on every draw, so the listener may get onFinish or onLoadingCallBack many times
        // for one progress value.
        if (getProgress() >= getMax()) {
            if (onLoadingCallBackListener != null) {
                onLoadingCallBackListener.onFinish(SaundProgressBar.this);
            }
        } else {
            if (onLoadingCallBackListener != null) {
                onLoadingCallBackListener.onLoadingCallBack(SaundProgressBar.this, translate);
            }
        }
    }

    @Override
    public synchronized void setProgress(int progress) {
        // invalidate makes onDraw, which moves the indicator and resizes the layers, run for each
        // new value.
        super.setProgress(progress);
        invalidate();
    }

    private float getScale(int progress) {
        // Returns 0 when max is 0 or less, so there is never a division by zero.
        return getMax() > 0 ? (float) progress / (float) getMax() : 0;
    }


    private void updateProgressBar() {
        Drawable progressDrawable = getProgressDrawable();
        if (progressDrawable != null && progressDrawable instanceof LayerDrawable) {
            LayerDrawable layerDrawable = (LayerDrawable) progressDrawable;
            float scale = getScale(getProgress());
            Drawable progressImage = layerDrawable.findDrawableByLayerId(R.id.progress);
            // The progress layer's right edge becomes its left plus the whole LayerDrawable width
            // times the fraction, rounded: width 300 at 25% gives 75.
            int progressWidth = layerDrawable.getBounds().right - layerDrawable.getBounds().left;
            if (progressImage != null) {
                Rect progressImageBound = progressImage.getBounds();
                progressImageBound.right = progressImageBound.left + (int) (progressWidth * scale + 0.5f);
                progressImage.setBounds(progressImageBound);
            }

            Drawable patternImage = layerDrawable.findDrawableByLayerId(R.id.pattern);
            if (patternImage != null) {
                if (progressImage != null) {
                    // The pattern copies the progress bounds inset 1 px on each side, each inset
                    // skipped where it would cross: left moves only if left + 1 <= right, right
                    // only if right > 0.
                    Rect patternImageBound = progressImage.copyBounds();
                    int left = patternImageBound.left;
                    int right = patternImageBound.right;
                    patternImageBound.left = left + 1 <= right ? left + 1 : left;
                    patternImageBound.right = right > 0 ? right - 1 : right;
                    patternImage.setBounds(patternImageBound);
                } else {
                    // With no progress layer, the pattern layer itself is sized the same way the
                    // progress layer is above.
                    Rect patternImageBound = patternImage.getBounds();
                    patternImageBound.right = patternImageBound.left + (int) (progressWidth * scale + 0.5f);
                    patternImage.setBounds(patternImageBound);
                }
            }

        }

    }
}
