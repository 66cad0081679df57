/*
 * Fakes a vertical swipe inside an activity by dispatching DOWN, MOVE and UP events in that order,
 * each stamped with the current uptime. setMoveToBottom starts at a given point and moves the
 * finger up by distance. setMoveToTop starts at a fixed point and moves the finger down by
 * distance.
 */
package com.vellerel.landiclassplatform.global;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;

public class TouchEvent {
    /**
     * 模拟底部滑动
     */
    public static void setMoveToBottom(int px, int py, int distance, Activity activity) {
        long downTime = SystemClock.uptimeMillis();
        long eventTime = SystemClock.uptimeMillis();
        MotionEvent motionEvent = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_DOWN, px,
                py, 0);
        activity.dispatchTouchEvent(motionEvent);

        downTime = SystemClock.uptimeMillis();
        eventTime = SystemClock.uptimeMillis();
        // The finger moves up: px 400, py 800 and distance 300 end the move at y 500. The UP event
        // is sent at that same point.
        motionEvent = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_MOVE, px, py - distance, 0);
        activity.dispatchTouchEvent(motionEvent);

        downTime = SystemClock.uptimeMillis();
        eventTime = SystemClock.uptimeMillis();
        motionEvent = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_UP, px, py - distance, 0);
        activity.dispatchTouchEvent(motionEvent);
    }

    /**
     * 模拟顶部滑动
     */
    public static void setMoveToTop(int distance, Activity activity) {
        // Fixed start point. A distance of 300 ends the gesture at (400, 800), a downward drag.
        int px = 400, py = 500;
        long downTime = SystemClock.uptimeMillis();
        long eventTime = SystemClock.uptimeMillis();
        MotionEvent motionEvent = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_DOWN, px,
                py, 0);
        activity.dispatchTouchEvent(motionEvent);

        downTime = SystemClock.uptimeMillis();
        eventTime = SystemClock.uptimeMillis();
        motionEvent = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_MOVE, px, py + distance, 0);
        activity.dispatchTouchEvent(motionEvent);

        downTime = SystemClock.uptimeMillis();
        eventTime = SystemClock.uptimeMillis();
        motionEvent = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_UP, px, py + distance, 0);
        activity.dispatchTouchEvent(motionEvent);
    }
}
