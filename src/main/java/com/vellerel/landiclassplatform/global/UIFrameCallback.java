package com.vellerel.landiclassplatform.global;

import android.view.Choreographer;

import com.vellerel.landiclassplatform.utils.log.LogUtil;

import java.util.concurrent.TimeUnit;

/**
 * Measures the gap between frames and reports long stalls. Each doFrame re-posts this callback, so
 * after one postFrameCallback it runs on every frame.
 */
public class UIFrameCallback implements Choreographer.FrameCallback {

    long lastFrameTimeNanos = 0;
    long currentFrameTimeNanos = 0;

    public UIFrameCallback() {

    }

    @Override
    public void doFrame(long frameTimeNanos) {
        if (lastFrameTimeNanos == 0) {
            lastFrameTimeNanos = frameTimeNanos;
        }
        currentFrameTimeNanos = frameTimeNanos;
        // TimeUnit.convert truncates to whole milliseconds. On the first frame both times are
        // equal, so the gap is 0.
        float milliseconds = TimeUnit.MILLISECONDS.convert(currentFrameTimeNanos - lastFrameTimeNanos, TimeUnit.NANOSECONDS);
        if (milliseconds > 16.6f) {
            // The gap is counted in 16.6 ms frame slots: a 200 ms gap gives 12 slots, which is
            // more than 10, so it is logged and reported as slow.
            int previousFrameDropCount = (int) (milliseconds / 16.6f);
            if (previousFrameDropCount > 10) {//超过一定阈值表示卡顿
                LogUtil.d("UIFrameCallback", "stuck count:" + previousFrameDropCount);
                LogUtil.getDataUtil().dataAppSlow();
            }
        }
        lastFrameTimeNanos = frameTimeNanos;
        Choreographer.getInstance().postFrameCallback(this);
    }
}
