/*
 * Replaces the layout manager's smooth scroller with one that moves at a fixed, faster pace, while
 * still taking the scroll direction from the layout manager itself.
 */
package com.vellerel.landiclassplatform.chat;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 聊天列表用的 LinearLayoutManager，smoothScrollToPosition 比默认的更快
 * <p>
 * The default smooth scroll takes 25 ms per inch; this one takes MILLISECONDS_PER_INCH, so a long
 * jump to the newest message finishes quickly.
 */
public class SpeedyLinearLayoutManager extends LinearLayoutManager {

    /**
     * 每英寸滚动的毫秒数，越小越快
     */
    private static final float MILLISECONDS_PER_INCH = 5f;

    public SpeedyLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller linearSmoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                // The scroller asks which way to go toward a position that is not laid out yet;
                // LinearLayoutManager answers from its orientation and the position of its first
                // child.
                return SpeedyLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // This is milliseconds per pixel: at 480 dpi it is 5 / 480, about 0.0104, so
                // scrolling 4800 pixels takes about 50 ms.
                return MILLISECONDS_PER_INCH / displayMetrics.densityDpi;
            }
        };
        // The target has to be set before startSmoothScroll hands the scroller to the
        // RecyclerView.
        linearSmoothScroller.setTargetPosition(position);
        startSmoothScroll(linearSmoothScroller);
    }
}
