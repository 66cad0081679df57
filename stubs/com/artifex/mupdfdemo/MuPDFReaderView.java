// Stand-in for the MuPDF viewer library (not served here): shows one page of its adapter at a time,
// filling the view; a horizontal fling turns to the next or previous page, and onMoveToChild reports
// the new page index (0-based). No zoom.
package com.artifex.mupdfdemo;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * Only the current page is kept as a child and there is no pinch zoom, whereas the MuPDF
 * ReaderView also keeps the neighbouring pages laid out beside the current one and zooms with a
 * scale gesture.
 */
public class MuPDFReaderView extends ViewGroup {

    private Adapter adapter;
    private int current;
    private View currentView;
    private int orientation;
    private final GestureDetector gestureDetector;

    public MuPDFReaderView(Context context) {
        super(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (Math.abs(velocityX) <= Math.abs(velocityY)) {
                    return false;
                }
                if (velocityX < 0) {
                    moveToNext();
                } else {
                    moveToPrevious();
                }
                return true;
            }
        });
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        current = 0;
        showCurrent();
    }

    /** A new screen orientation (Configuration.orientation): the page is fitted again. */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
        requestLayout();
    }

    /** Called after the reader moved to the page with index i. */
    protected void onMoveToChild(int i) {
    }

    public void moveToNext() {
        if (adapter != null && current + 1 < adapter.getCount()) {
            current++;
            showCurrent();
            onMoveToChild(current);
        }
    }

    public void moveToPrevious() {
        if (adapter != null && current > 0) {
            current--;
            showCurrent();
            onMoveToChild(current);
        }
    }

    private void showCurrent() {
        View old = currentView;
        currentView = null;
        if (adapter != null && current < adapter.getCount()) {
            currentView = adapter.getView(current, null, this);
        }
        if (old != null) {
            removeView(old);
        }
        if (currentView != null) {
            addView(currentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(0, 0, r - l, b - t);
        }
    }
}
