package com.vellerel.landiclassplatform.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 尺寸变化时通知外部的ImageView
 * <p>
 * Lets the owner render a picture (e.g. a PDF page) at exactly the size the view gets, so the
 * image stays sharp instead of being scaled.
 */
public class ClearlySizeImageView extends AppCompatImageView {

    private OnSizeChangedListener onSizeChangedListener;

    public ClearlySizeImageView(Context context) {
        super(context);
    }

    public ClearlySizeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClearlySizeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnSizeChangedListener(OnSizeChangedListener onSizeChangedListener) {
        this.onSizeChangedListener = onSizeChangedListener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (onSizeChangedListener != null) {
            onSizeChangedListener.onSizeChanged(w, h, oldw, oldh);
        }
    }

    public interface OnSizeChangedListener {
        void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight);
    }
}
