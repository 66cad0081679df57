/*
 * Keeps one app-wide eye-protection countdown and announces when it runs out. start() reads the
 * user's eye-protection minutes, turns them into milliseconds and restarts the single timer. When
 * the timer ends, onFinish posts EventEyeProtectionFinish on the default EventBus and then
 * notifies FlutterEnterManager. pause(), resume() and cancel() act on that same timer, and
 * hasStart records whether a start was requested since the last cancel().
 */
package com.vellerel.landiclassplatform.global;

import com.vellerel.landiclassplatform.entrance.FlutterEnterManager;
import com.vellerel.landiclassplatform.event.EventEyeProtectionFinish;
import com.vellerel.landiclassplatform.tool.CountDownTimerWithPause;
import com.vellerel.landiclassplatform.utils.UserProfileManger;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

import de.greenrobot.event.EventBus;

/**
 * 护眼定时器管理者
 */
public class CountDownTimerManger {

    private static final String TAG = "CountDownTimerManger";

    private CountDownTimerManger() {
    }

    /**
     * Holder class: INSTANCE is built the first time getInstance() touches Singleton, and JVM
     * class initialisation makes that creation happen only once.
     */
    private static class Singleton {
        private static final CountDownTimerManger INSTANCE = new CountDownTimerManger();
    }

    public static CountDownTimerManger getInstance() {
        return Singleton.INSTANCE;
    }

    /**
     * 计时间隔为1000ms
     */
    private final int TIME_INTERVAL = 1000;
    /**
     * Milliseconds per minute. It is public and non-final, so changing it alters every later
     * minute-to-millisecond conversion.
     */
    public static int timeForMinute = 60000;


    /**
     * Starts at 30 minutes (30 × 60000 = 1,800,000 ms) with 1 s ticks; start() and
     * setCountDownTimer replace the duration.
     */
    private final MyCountDownTimer countDownTimer
            = new MyCountDownTimer(timeForMinute * 30, TIME_INTERVAL);

    /**
     * Changes the duration only; it neither starts nor restarts the countdown.
     */
    public void setCountDownTimer(long time) {
        LogUtil.i(TAG, "className:CountDownTimerManger methodName:setCountDownTimer\t" +
                "millisInFuture:" + time);
        countDownTimer.setMillisInFuture(time);
    }

    /**
     * 护眼定时器定时结束事件
     */
    private class MyCountDownTimer extends CountDownTimerWithPause {

        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            super.onFinish();
            EventBus.getDefault().post(new EventEyeProtectionFinish());
            FlutterEnterManager.eventEyeProtectionFinish();
            LogUtil.i(TAG, "className:MyCountDownTimer methodName:onFinish\t");
        }
    }


    /**
     * 开始护眼计时
     */
    public void start() {
        int time = UserProfileManger.getInstance().getEyeProtectionTime();
        LogUtil.i(TAG, "className:CountDownTimerManger methodName:start\t" +
                "eyeProtectionTime:" + time);
        // The minutes are multiplied as an int before widening to long: 20 minutes gives 1,200,000
        // ms, but more than 35791 minutes wraps around.
        start(time * timeForMinute);
    }

    /**
     * 开始护眼计时
     *
     * @param millsInFuture mills
     */
    public void start(long millsInFuture) {
        LogUtil.i(TAG, "className:CountDownTimerManger methodName:start\t" +
                "millsInFuture:" + millsInFuture);
        // This is set before the duration check, so isHasStart() returns true even when a zero or
        // negative duration only cancelled the timer.
        hasStart = true;
        if (millsInFuture <= 0) {
            countDownTimer.cancel();
            return;
        }
        countDownTimer.setMillisInFuture(millsInFuture);
        countDownTimer.start();
    }

    /**
     * 取消护眼计时
     */
    public void cancel() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        hasStart = false;
    }

    public void pause() {
        countDownTimer.pause();
    }

    public void resume() {
        countDownTimer.resume();
    }

    private boolean hasStart = false;

    public boolean isHasStart() {
        return hasStart;
    }
}
