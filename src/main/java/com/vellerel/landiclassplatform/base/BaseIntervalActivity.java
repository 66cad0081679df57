/*
 * Counts fixed intervals on the main thread from onCreate on, and calls onTimeFinish once the
 * count reaches the total. Each message increments currentTime and queues the next tick; when the
 * total is reached, all pending ticks are cancelled. onDestroy also clears the queue, so no tick
 * arrives after the activity is destroyed.
 */
package com.vellerel.landiclassplatform.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.vellerel.landiclassplatform.utils.log.LogUtil;

public abstract class BaseIntervalActivity extends BaseActivity {

    private static final String TAG = "BaseIntervalActivity";

    protected int currentTime;
    protected int totalTime;
    protected int timeInterval = 1000; //unit: ms
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            currentTime++;
            LogUtil.i(TAG, "className:" + TAG + " methodName:handleMessage" + "\t" + "currentTime:" + currentTime + "秒");
            sendEmptyMessageDelayed(0, timeInterval);
            // A totalTime of 0 means unset, so the first tick fills it from getTotalTime unless
            // setTotalTime gave a nonzero value. For example, a total of 480 with a 1000 ms
            // interval calls onTimeFinish after 480 ticks, about eight minutes.
            totalTime = totalTime == 0 ? getTotalTime() : totalTime;
            if (currentTime >= totalTime) {
                onTimeFinish();
                // This also removes the tick queued just above, so counting stops after
                // onTimeFinish.
                handler.removeCallbacksAndMessages(null);
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startInterval();
    }


    public void startInterval() {
        LogUtil.i(TAG, "className:" + TAG + " methodName:startInterval" + "\t" + "totalTime:" + getTotalTime());
        handler.sendEmptyMessageDelayed(0, timeInterval);
    }

    /**
     * The new value applies at the next tick; a value at or below currentTime ends the count on
     * that tick.
     */
    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }


    @Override
    protected void onDestroy() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }


    public abstract int getTotalTime();

    public abstract void onTimeFinish();

}
