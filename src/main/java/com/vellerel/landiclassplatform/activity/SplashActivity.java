/*
 * Splash screen that fades in a full-screen background for three seconds, then sends the user to
 * the guide on first use or to the login screen otherwise. onCreate sets up the window, starts the
 * fade and a 3000 ms delayed task, preloads two background images and initialises
 * AsyncHttpClientUtil. The delayed task calls the inherited checkRealFinish, and the
 * splashRealFinish override chooses the next screen. onDestroy drops the pending task.
 */
package com.vellerel.landiclassplatform.activity;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.base.BaseSplashActivity;
import com.vellerel.landiclassplatform.config.EnvConfig;
import com.vellerel.landiclassplatform.http.AsyncHttpClientUtil;
import com.vellerel.landiclassplatform.utils.UserProfileManger;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

public class SplashActivity extends BaseSplashActivity {


    private static final String TAG = "SplashActivity";
    private Handler mHandler;
    private ConstraintLayout mConstraintLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before setContentView, which is why the window setup
        // sits between super.onCreate and the layout load.
        super.onCreate(savedInstanceState);
        //hiding the title of action bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //made activity full screen
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // load the layout
        setContentView(R.layout.activity_splash);

        ImageView ivBg = (ImageView) findViewById(R.id.iv_bg);
        mConstraintLayout = (ConstraintLayout) findViewById(R.id.bg_layout);
        TextView tvEnv = (TextView) findViewById(R.id.tv_env);
        int currentEnv = EnvConfig.currentEnv();
        // The environment label is shown only when EnvConfig.currentEnv() returns 3; any other
        // value hides it.
        if(currentEnv == 3){
            tvEnv.setVisibility(View.VISIBLE);
        }else{
            tvEnv.setVisibility(View.GONE);
        }

        preloadImage();

        LogUtil.d("TAG_VELLEREL", "[启动页]打开启动页");
        startAnim();
        startCountDownTime();
        Glide.with(this).load(R.drawable.bg_splash).centerCrop().into(ivBg);
        printMemoryStorageSize();
        AsyncHttpClientUtil.init(this);
    }

    private void preloadImage() {
        // Puts the two minor background images into Glide's cache without showing them, ahead of
        // any later load of the same resources.
        Glide.with(this).load(R.drawable.bg_minor_daytime).preload();
        Glide.with(this).load(R.drawable.bg_minor_daynight).preload();
    }

    private void startCountDownTime() {
        LogUtil.d(TAG, "startCountDownTime");
        mHandler = new Handler();
        // The 3000 ms delay matches the fade-in length set in startAnim, so the hand-over happens
        // once the background is fully visible.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LogUtil.d(TAG, "delay 3000 ms to detect is first use application");
                checkRealFinish();
            }
        }, 3000L);
    }

    private void detectIsFirstTimeUse() {
        LogUtil.d(TAG, "detectIsFirstTimeUse");
        boolean isFirstUseApp = UserProfileManger.getInstance().getIsFirstUseApp();
        LogUtil.d("TAG_VELLEREL", "[启动页]是不是第一次使用App:" + isFirstUseApp);
        // Both branches finish the splash after starting the next screen, so back does not return
        // to it.
        if (isFirstUseApp) {
            LogUtil.d("TAG_VELLEREL", "[启动页]第一次使用App，进入引导页");
            startActivity(new Intent(SplashActivity.this, GuideActivity.class));
            finish();
        } else {
            LogUtil.d("TAG_VELLEREL", "[启动页]不是第一次全用App,进入登录页面");
            startActivity(new Intent(SplashActivity.this, LoginActivity.class));
            finish();
        }
    }

    private void startAnim(){
        ObjectAnimator animator = ObjectAnimator.ofFloat(mConstraintLayout,"alpha",0,1);
        animator.setDuration(3000);
        animator.start();
    }

    @Override
    protected void onDestroy() {
        // Removing the pending runnable means that leaving the splash within the three seconds
        // does not trigger navigation later.
        if (mHandler != null) {
            LogUtil.d(TAG, "remove call back and message from handler");
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public void splashRealFinish() {
        // Override of BaseSplashActivity's hook; all routing is done by detectIsFirstTimeUse.
        detectIsFirstTimeUse();
    }
}
