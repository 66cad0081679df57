/*
 * Routes app start-up by device type, after first binding and starting VellerelService as a
 * foreground service on API 26 and above. For a pad, it opens SplashActivity right away in sensor
 * landscape and finishes. For a phone, it shows a fullscreen splash image, then after
 * kMilliSecondsOfSplash starts the main Flutter screen, sets sensor portrait and finishes.
 * onDestroy cancels any pending splash hand-off and unbinds the service connection when one exists
 * and mHasScheme is false.
 */
package com.vellerel.landiclassplatform.base;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.activity.SplashActivity;
import com.vellerel.landiclassplatform.config.EnvConfig;
import com.vellerel.landiclassplatform.entrance.FlutterEnterManager;
import com.vellerel.landiclassplatform.service.VelleRelServiceConnection;
import com.vellerel.landiclassplatform.service.VellerelService;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

public class SwitchPadMobileActivity extends AppCompatActivity {
    private static final String TAG = "SwitchPadMobileActivity";
    /**
     * Phone splash duration in milliseconds before the hand-off runnable fires.
     */
    private static final int kMilliSecondsOfSplash = 1500;
    private VelleRelServiceConnection connection;
    /**
     * Read only in onDestroy; while it is false, an existing service connection is unbound there.
     */
    private boolean mHasScheme;
    /**
     * Holds the delayed phone hand-off so onDestroy can remove it.
     */
    private final Handler mSplashHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.i(TAG,"className:"+TAG+" methodName:onCreate");

        // Only on API 26 and above is VellerelService bound and started as a foreground service. The
        // connection is kept in a field so onDestroy can unbind it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LogUtil.i(TAG,"className:"+TAG+" methodName:onCreate\tstart service");
            Intent intent = new Intent(this, VellerelService.class);
            connection = new VelleRelServiceConnection();
            bindService(intent, connection, BIND_AUTO_CREATE);
            startForegroundService(intent);
        }

        if(MyApplication.getInstance().isPad()){
            pad();
        }else{
            phone();
        }
    }

    private void phone() {
        // 去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Together with the no-title request above, this runs before setContentView, because
        // window features must be requested before content is added.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_rnsplash);
        ImageView ivBg = findViewById(R.id.iv_bg);
        TextView tvEnv = findViewById(R.id.tv_env);

        // The environment label is visible only when EnvConfig.currentEnv() returns 3; any other
        // value hides it.
        if(EnvConfig.currentEnv() == 3){
            tvEnv.setVisibility(View.VISIBLE);
        }else{
            tvEnv.setVisibility(View.GONE);
        }

        Glide.with(this).load(R.drawable.bg_rn_splash).into(ivBg);
        // The runnable holds a reference to this activity, so onDestroy must remove it or it could
        // start the Flutter screen and call finish after destruction.
        mSplashHandler.postDelayed(() -> {
            startActivity(FlutterEnterManager.getMainFlutterIntent(null));

            // 设置横竖屏切换
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            finish();
        }, kMilliSecondsOfSplash);
    }

    private void pad() {
        // The pad path has no splash delay; it hands off and finishes in the same call.
        startActivity(new Intent(this, SplashActivity.class));
        // 设置横竖屏切换
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtil.i(TAG,"className:"+TAG+" methodName:onStart");
    }
    @Override
    protected void onDestroy() {
        // Passing null removes every pending callback and message on this handler, including the
        // splash hand-off.
        mSplashHandler.removeCallbacksAndMessages(null);
        // The connection is null below API 26, so this check stops an unbind of a service that was
        // never bound.
        if(!mHasScheme && connection != null){
            unbindService(connection);
        }
        super.onDestroy();
    }
}
