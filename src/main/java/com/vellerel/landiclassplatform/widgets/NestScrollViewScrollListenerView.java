package com.vellerel.landiclassplatform.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.widget.NestedScrollView;

/**
 * 可监听滚动位置的NestedScrollView
 */
public class NestScrollViewScrollListenerView extends NestedScrollView {

    private OnScrollChangeListener onScrollChangeListener;

    public NestScrollViewScrollListenerView(Context context) {
        super(context);
    }

    public NestScrollViewScrollListenerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NestScrollViewScrollListenerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollChangeListener(OnScrollChangeListener onScrollChangeListener) {
        this.onScrollChangeListener = onScrollChangeListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollChangeListener != null) {
            onScrollChangeListener.onScroll(l, t, oldl, oldt);
        }
    }

    public interface OnScrollChangeListener {
        void onScroll(int scrollX, int scrollY, int oldScrollX, int oldScrollY);
    }
}
