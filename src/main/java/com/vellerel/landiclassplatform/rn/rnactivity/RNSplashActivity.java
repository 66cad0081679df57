/*
 * Shows a full-screen splash image for three seconds, then replaces itself with the permission
 * screen. During onCreate it also starts keep-alive work. This is a job scheduler on API 21+, a
 * download service that is both started and bound, and two further services started in the
 * foreground on API 26+. onDestroy swaps the binder's listener for a no-op, unbinds, and cancels
 * the pending delayed switch.
 */
package com.vellerel.landiclassplatform.rn.rnactivity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.base.BaseActivity;
import com.vellerel.landiclassplatform.config.EnvConfig;
import com.vellerel.landiclassplatform.global.JobSchedulerManager;
import com.vellerel.landiclassplatform.service.keepalive.DownloadService;
import com.vellerel.landiclassplatform.service.keepalive.GuardService;
import com.vellerel.landiclassplatform.service.keepalive.StepService;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

public class RNSplashActivity extends BaseActivity {
    private final static String TAG = "RNSplashActivity";
    private Handler mHandler;
    //--------------------------------保活相关---------------------------------------------------------
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mDownloadBinder = (DownloadService.DownloadBinder) service;
            mDownloadBinder.setOnTimeChangeListener(new DownloadService.OnTimeChangeListener() {
                @Override
                public void showTime(String time) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };
    private DownloadService.DownloadBinder mDownloadBinder;
    /**
     * A static no-op listener installed in onDestroy. It replaces the anonymous listener, which
     * refers back to this activity, so the service's binder no longer holds it.
     */
    private static final DownloadService.OnTimeChangeListener NO_OP_TIME_LISTENER =
            new DownloadService.OnTimeChangeListener() {
                @Override
                public void showTime(String time) {
                }
            };
    private JobSchedulerManager mJobManager;


    //--------------------------------保活相关 end------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);//将该Activity全屏
        setContentView(R.layout.activity_rnsplash);
        ImageView imageView = (ImageView) findViewById(R.id.iv_bg);
        TextView tvEnv = findViewById(R.id.tv_env);
        // 环境 3 时显示环境标识
        if (EnvConfig.currentEnv() == 3){
            tvEnv.setVisibility(View.VISIBLE);
        }else {
            tvEnv.setVisibility(View.GONE);
        }
        Glide.with(this)
                .load(R.drawable.bg_rn_splash)
                .into(imageView);
        createHandler();
        startJobService(); //保活 -- JobSchedule -- 任务计划
        startKeepAliveService();//保活 -- 前台服务
        printMemoryStorageSize();//打印内存大小
    }
    private void startKeepAliveService(){
        //启动下载服务
        Intent serviceIntent = new Intent(this, DownloadService.class);
        // The service is started as well as bound, so it keeps running after onDestroy unbinds it.
        startService(serviceIntent);
        //绑定服务
        bindService(serviceIntent, mServiceConnection, BIND_AUTO_CREATE);
        startAllServices();
    }
    /**
     * 开启保活服务
     */
    private void startAllServices() {
        // From API 26, background service starts are restricted, so these services are started in
        // the foreground instead. Such services must then call startForeground promptly or the
        // system stops them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(new Intent(this, StepService.class));
            startForegroundService(new Intent(this, GuardService.class));
        } else {
            startService(new Intent(this, StepService.class));
            startService(new Intent(this, GuardService.class));
        }
    }
    private void startJobService(){
        LogUtil.i(TAG,"className:RNSplashActivity methodName:startJobService"+"	Build.VERSION.SDK_INT:"+Build.VERSION.SDK_INT);
        // JobScheduler exists only from API 21, so older devices get no scheduled job.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            LogUtil.i(TAG,"className:RNSplashActivity methodName:startJobService"+"	startJobService");
            mJobManager = JobSchedulerManager.getJobSchedulerInstance(this);
            mJobManager.startJobScheduler();
        }
    }


    private void createHandler(){
        // onCreate runs on the UI thread, so this handler posts to the main looper.
        mHandler = new Handler(Looper.myLooper());
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // finish only takes effect after this runnable returns, so the permission screen
                // still launches from this context.
                finish();
                startActivity(new Intent(RNSplashActivity.this,RNPermissionActivity.class));
            }
        },3000);
    }
    @Override
    protected void onDestroy() {
        if (mDownloadBinder != null) {
            mDownloadBinder.setOnTimeChangeListener(NO_OP_TIME_LISTENER);
            mDownloadBinder = null;
        }
        unbindService(mServiceConnection);
        if (mHandler != null){
            LogUtil.i(TAG,TAG+" Method onDestroy");
            // A null token removes every pending callback and message. If the user leaves within
            // the three seconds, the delayed switch to the permission screen never fires.
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }
}
