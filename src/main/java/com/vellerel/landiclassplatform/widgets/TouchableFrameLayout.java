/*
 * A FrameLayout that can keep touches from its children: once setCanTouchable(false) is called, it
 * intercepts every touch event so the events stay with the layout itself.
 */
package com.vellerel.landiclassplatform.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class TouchableFrameLayout extends FrameLayout {
    private boolean mChildrenTouchable = true;

    public TouchableFrameLayout(Context context) {
        super(context);
    }

    public TouchableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchableFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCanTouchable(boolean childrenTouchable) {
        mChildrenTouchable = childrenTouchable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true takes the gesture from the children; with the default true flag this
        // returns false and children get touches as usual.
        return !mChildrenTouchable;
    }
}
