/*
 * Runs a countdown with a fixed 1000 ms interval and passes each tick's remaining milliseconds,
 * and then the finish, to an InClassCountDownListener. The listener can be swapped through the
 * setter or the public field. Both callbacks do nothing while it is null.
 */
package com.vellerel.landiclassplatform.tool;

import android.os.CountDownTimer;

import com.vellerel.landiclassplatform.interfaces.InClassCountDownListener;

/**
 * 描述:倒计时类，每秒回调一次
 */
public class InClassCountDownTimer extends CountDownTimer {
    public InClassCountDownListener mInClassCountDownListener;

    public void setInClassCountDownListener(InClassCountDownListener inClassCountDownListener) {
        mInClassCountDownListener = inClassCountDownListener;
    }

    public InClassCountDownTimer( long millisInFuture,InClassCountDownListener inClassCountDownListener) {
        super(millisInFuture, 1000);
        mInClassCountDownListener = inClassCountDownListener;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if(mInClassCountDownListener == null){
            return;
        }
        mInClassCountDownListener.onCountDown(millisUntilFinished);
    }

    @Override
    public void onFinish() {
        if(mInClassCountDownListener == null){
            return;
        }
        mInClassCountDownListener.onCountDownFinish();
    }
}
