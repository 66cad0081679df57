package com.vellerel.landiclassplatform.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * 可控制滑动的ViewPager
 * <p>
 * Swiping between pages is locked while the children own the touches (drawing mode, playback) or
 * while the teacher controls the page. Pages can still be changed in code with setCurrentItem.
 */
public class ScrollControlViewPager extends ViewPager {

    private static final String TAG = "ScrollControlViewPager";

    /**
     * true: touches go to the page (e.g. the drawing board), and the pager does not swipe.
     */
    private boolean childCanTouch;

    /**
     * true: the teacher turns the pages, and the student cannot swipe.
     */
    private boolean teacherControl;

    /**
     * Sees every touch before the pager handles it; returning true consumes the touch.
     */
    private View.OnTouchListener myOnTouchListener;

    public ScrollControlViewPager(Context context) {
        super(context);
    }

    public ScrollControlViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setChildCanTouch(boolean childCanTouch) {
        this.childCanTouch = childCanTouch;
    }

    /**
     * Sets both flags at once, e.g. (drawing mode, false) when the teacher has left the class.
     */
    public void setChildCanTouch(boolean childCanTouch, boolean teacherControl) {
        this.childCanTouch = childCanTouch;
        this.teacherControl = teacherControl;
    }

    public void setTeacherControl(boolean teacherControl) {
        this.teacherControl = teacherControl;
    }

    public void setMyOnTouchListener(View.OnTouchListener myOnTouchListener) {
        this.myOnTouchListener = myOnTouchListener;
    }

    private boolean canScroll() {
        return !childCanTouch && !teacherControl;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (myOnTouchListener != null && myOnTouchListener.onTouch(this, ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canScroll()) {
            // Never steal the gesture from the page.
            return false;
        }
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Multi-touch on zoomable pages may report a pointer index the pager no longer knows.
            return false;
        }
    }

    /**
     * The pages' gesture-views (enableScrollInViewPager) also settle the pager with a fake drag when a touch on a
     * page ends, to the page it shows then: locked, it stays on the page it was set to.
     */
    @Override
    public boolean beginFakeDrag() {
        return canScroll() && super.beginFakeDrag();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canScroll()) {
            return false;
        }
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
