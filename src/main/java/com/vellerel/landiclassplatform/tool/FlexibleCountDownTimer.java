/*
 * Counts down on an Android Handler, using the elapsed-realtime clock. start() fixes an absolute
 * stop time and posts one message. Each handled message recomputes the time left, calls onTick
 * while at least one interval remains, then reschedules itself until onFinish. The duration is
 * read only in start(), and the interval is reread on every message. start() and message handling
 * both lock the timer instance.
 */
package com.vellerel.landiclassplatform.tool;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

public abstract class FlexibleCountDownTimer {
	private long mMillisInFuture;
	private long mCountdownInterval;
	private long mStopTimeInFuture;
	private static final int MSG = 1;
	
	public FlexibleCountDownTimer(long millisInFuture, long countDownInterval){
		this.mMillisInFuture = millisInFuture;
		this.mCountdownInterval=countDownInterval;
	}
	/**
	 *
	 * @param millisInFuture 剩余毫秒数
	 */
	public void setMillisInFuture(long millisInFuture){
		mMillisInFuture=millisInFuture;
	}
	/***
	 * 设置倒计时间隔，单位毫秒
	 * @param countDownInterval
	 */
	public void setCountdownInterval(long countDownInterval){
		mCountdownInterval=countDownInterval;
	}
	public final void cancel(){
		mHandler.removeMessages(MSG);
	}
	public void onFinish(){}
	public void onTick(long millisUntilFinished){}

	public final synchronized FlexibleCountDownTimer start(){
		// A zero or negative duration finishes at once, without posting any message.
		if(mMillisInFuture<=0){
			onFinish();
			return this;
		}
		// An absolute deadline means the time left is measured again on each message, so delays in
		// delivery do not add up.
		mStopTimeInFuture=SystemClock.elapsedRealtime()+mMillisInFuture;
		mHandler.sendMessage(mHandler.obtainMessage(MSG));
		return this;
	}
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the timer, so
	 * callbacks run on that thread.
	 */
	private Handler mHandler=new Handler(){
		public void handleMessage(Message msg) {
			synchronized (FlexibleCountDownTimer.this) {
				final long millisLeft=mStopTimeInFuture-SystemClock.elapsedRealtime();
				if(millisLeft<=0){
					onFinish();
				}else if(millisLeft<mCountdownInterval){
					//no tick, just delay until done
					sendMessageDelayed(obtainMessage(MSG), millisLeft);
				}else{
					// The tick start is taken before onTick, so the next delay subtracts however
					// long onTick ran. For example, with a 1000 ms interval and a 1300 ms onTick,
					// delay is -300, and the loop raises it to 700, skipping one tick.
					long lastTickStart=SystemClock.elapsedRealtime();
					onTick(millisLeft);
					//take into account user's onTick taking time to execute
					long delay=lastTickStart+mCountdownInterval-SystemClock.elapsedRealtime();
					//special case: user's onTick took more than interval to
		            //complete, skip to next interval
					while(delay<0) delay+=mCountdownInterval;
					sendMessageDelayed(obtainMessage(MSG), delay);
				}
			}
		}
	};
}
