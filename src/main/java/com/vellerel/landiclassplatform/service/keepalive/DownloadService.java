/*
 * Runs a service whose only work is a main-thread clock: from onCreate until onDestroy, a runnable
 * reschedules itself every second. When a listener has been set through the binder, the runnable
 * passes it the current time as "HH:mm:ss". Binding returns the single DownloadBinder, which is
 * how a client sets that listener. Starting the service returns START_STICKY, so the system
 * recreates it after killing it.
 */
package com.vellerel.landiclassplatform.service.keepalive;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.annotation.Nullable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 保活 -- 前台常驻的服务：被 RNSplashActivity 启动并绑定，由 GuardService、StepService 在它不在时重新拉起
 * （ServiceAliveUtils 按类名检查它是否在运行）。运行期间每秒把当前时间交给绑定方的监听。
 */
public class DownloadService extends Service {

    private static final long TIME_INTERVAL = 1000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final DownloadBinder mBinder = new DownloadBinder();
    private OnTimeChangeListener mOnTimeChangeListener;

    private final Runnable mTimeRunnable = new Runnable() {
        @Override
        public void run() {
            if (mOnTimeChangeListener != null) {
                mOnTimeChangeListener.showTime(new SimpleDateFormat("HH:mm:ss", Locale.CHINA).format(new Date()));
            }
            // The next run is scheduled whether or not a listener is set, so the loop keeps going
            // until onDestroy removes it.
            mHandler.postDelayed(this, TIME_INTERVAL);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mHandler.post(mTimeRunnable);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Removing the pending runnable stops the one-second loop; without this, the main-looper
        // handler would keep rescheduling after the service is gone.
        mHandler.removeCallbacks(mTimeRunnable);
        mOnTimeChangeListener = null;
        super.onDestroy();
    }

    public class DownloadBinder extends Binder {
        public void setOnTimeChangeListener(OnTimeChangeListener listener) {
            mOnTimeChangeListener = listener;
        }
    }

    /**
     * 时间变化的监听
     */
    public interface OnTimeChangeListener {
        void showTime(String time);
    }
}
