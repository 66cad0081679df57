package com.vellerel.landiclassplatform.tool;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

/**
 * 可以暂停和继续的倒计时
 * <p>
 * Works like FlexibleCountDownTimer (a Handler that reschedules itself on the interval grid), and
 * adds pause() and resume(): pause keeps the time that is left, resume counts it down from there.
 * The Handler runs on the main looper, so callbacks arrive on the main thread whichever thread
 * created the timer.
 */
public abstract class CountDownTimerWithPause {

    private static final int MSG = 1;

    private long mMillisInFuture;
    private long mCountdownInterval;
    private long mStopTimeInFuture;

    /**
     * 暂停时剩余的毫秒数
     */
    private long mPauseTimeRemaining;

    private boolean mRunning = false;
    private boolean mPaused = false;

    public CountDownTimerWithPause(long millisInFuture, long countDownInterval) {
        mMillisInFuture = millisInFuture;
        mCountdownInterval = countDownInterval;
    }

    /**
     * 设置下一次 start() 使用的倒计时时长，不影响正在进行的倒计时
     *
     * @param millisInFuture 剩余毫秒数
     */
    public void setMillisInFuture(long millisInFuture) {
        mMillisInFuture = millisInFuture;
    }

    /**
     * 从 millisInFuture 开始重新倒计时，之前的倒计时（包括暂停中的）被丢弃
     */
    public final synchronized CountDownTimerWithPause start() {
        mHandler.removeMessages(MSG);
        mPaused = false;
        mPauseTimeRemaining = 0;
        // A zero or negative duration calls onFinish at once, with no ticks.
        if (mMillisInFuture <= 0) {
            mRunning = false;
            onFinish();
            return this;
        }
        mRunning = true;
        mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisInFuture;
        mHandler.sendMessage(mHandler.obtainMessage(MSG));
        return this;
    }

    /**
     * 取消倒计时，之后只能通过 start() 重新开始
     */
    public final synchronized void cancel() {
        mHandler.removeMessages(MSG);
        mRunning = false;
        mPaused = false;
        mPauseTimeRemaining = 0;
    }

    /**
     * 暂停倒计时；没有在倒计时或已经暂停时不做任何事
     */
    public final synchronized void pause() {
        if (!mRunning || mPaused) {
            return;
        }
        mHandler.removeMessages(MSG);
        mPauseTimeRemaining = Math.max(0, mStopTimeInFuture - SystemClock.elapsedRealtime());
        mPaused = true;
    }

    /**
     * 从暂停时剩余的时间继续倒计时；没有暂停时不做任何事
     */
    public final synchronized void resume() {
        if (!mRunning || !mPaused) {
            return;
        }
        mPaused = false;
        mStopTimeInFuture = SystemClock.elapsedRealtime() + mPauseTimeRemaining;
        mPauseTimeRemaining = 0;
        mHandler.sendMessage(mHandler.obtainMessage(MSG));
    }

    /**
     * @param millisUntilFinished 剩余的毫秒数
     */
    public abstract void onTick(long millisUntilFinished);

    /**
     * 倒计时结束
     */
    public void onFinish() {
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            synchronized (CountDownTimerWithPause.this) {
                if (!mRunning || mPaused) {
                    return;
                }
                final long millisLeft = mStopTimeInFuture - SystemClock.elapsedRealtime();
                if (millisLeft <= 0) {
                    mRunning = false;
                    onFinish();
                } else if (millisLeft < mCountdownInterval) {
                    // no tick, just delay until done
                    sendMessageDelayed(obtainMessage(MSG), millisLeft);
                } else {
                    long lastTickStart = SystemClock.elapsedRealtime();
                    onTick(millisLeft);
                    // take into account user's onTick taking time to execute
                    long delay = lastTickStart + mCountdownInterval - SystemClock.elapsedRealtime();
                    // special case: user's onTick took more than interval to complete, skip to next interval
                    while (delay < 0) {
                        delay += mCountdownInterval;
                    }
                    sendMessageDelayed(obtainMessage(MSG), delay);
                }
            }
        }
    };
}
