/*
 * A SwipeRefreshLayout that decides whether a downward drag starts a refresh or scrolls a
 * PinnedHeaderListView, depending on whether the list is at its top. Both collaborators are
 * supplied from outside: setNoDate gives a view whose visibility turns the custom handling on or
 * off, and setPinnedHeaderListView gives the list whose isTop answer is used.
 */
package com.vellerel.landiclassplatform.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * 解决和PinnedHeaderListView的滑动事件冲突
 */
public class NoConflictSwipeRefreshLayout extends SwipeRefreshLayout {
    private PinnedHeaderListView mPinnedHeaderListView;
    private View mView;
    private float mDownX;
    private float mDownY;

    public void setPinnedHeaderListView(PinnedHeaderListView view) {
        this.mPinnedHeaderListView = view;
    }

    public void setNoDate(View view) {
        this.mView = view;
    }

    public NoConflictSwipeRefreshLayout(Context context) {
        super(context);
    }

    public NoConflictSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The custom handling runs only when the view passed to setNoDate is set and not visible;
        // otherwise, and for any event not decided below, the base class decides. For example, a
        // down at (100, 100) followed by a move to (110, 150) gives moveY 50 > moveX 10 with moveY
        // > 0, so the layout intercepts only if the list is at its top and otherwise leaves the
        // drag to the list.
        if (mView != null) {
            if (mView.getVisibility() != VISIBLE) {
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mDownX = ev.getX();
                        mDownY = ev.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float moveX = ev.getX() - mDownX;
                        float moveY = ev.getY() - mDownY;
                        if (Math.abs(moveY) > Math.abs(moveX) && moveY > 0) {
                            if (mPinnedHeaderListView != null) {
                                if (mPinnedHeaderListView.isTop()) {
                                    return true;
                                } else {
                                    return false;
                                }
                            }
                        }
                        break;

                }
            }
        }
        return super.onInterceptTouchEvent(ev);
    }
}
