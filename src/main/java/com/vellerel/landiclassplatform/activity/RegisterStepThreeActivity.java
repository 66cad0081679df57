/*
 * Final registration screen. It shows a success background chosen by the `isRatioFourToThree`
 * flag, then runs a countdown with self-posted `Handler` messages. When the countdown ends, it
 * logs in with the credentials held by `LoginManager`, saves the profile, marks the user logged in
 * and opens `HomeActivity`. Back clears all pending messages so the automatic login does not run
 * after leaving.
 */
package com.vellerel.landiclassplatform.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.base.BaseActivity;
import com.vellerel.landiclassplatform.entity.LoginEntity;
import com.vellerel.landiclassplatform.http.Apis;
import com.vellerel.landiclassplatform.http.AsyncHttpClientUtil;
import com.vellerel.landiclassplatform.utils.LoginManager;
import com.vellerel.landiclassplatform.utils.UserProfileManger;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

public class RegisterStepThreeActivity extends BaseActivity {
    TextView tvTime;
    /**
     * Countdown start. At 0 s the label shows 2 and at 1 s it shows 1; at 2 s `second` is 0 and
     * the login starts.
     */
    int second=2;
    final int WHAT_SECOND=1;
    private ImageView ivBg;
    private TextView tvHint;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d("TAG_VELLEREL", "[注册页面-注册完成]已经进入了注册的第三个界面");
        setContentView(R.layout.activity_register_three);
        tvTime=(TextView) findViewById(R.id.tv_time);
        ivBg=(ImageView) findViewById(R.id.iv_bg);
        if(isRatioFourToThree){
            Glide.with(this).load(R.drawable.bg_user_success_4to3).into(ivBg);
        }else{
            Glide.with(this).load(R.drawable.bg_user_success_16to9).into(ivBg);
        }
        tvHint=(TextView) findViewById(R.id.tv_hint);
        // Starts the countdown at once; every later tick is posted by `handleMessage` itself.
        handler.sendEmptyMessage(WHAT_SECOND);
    }

    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each tick updates the label, decrements and re-posts one second later. Only the tick
            // that finds 0 stops re-posting and triggers the login.
            if(second>0){
                tvTime.setText(second+"秒后跳转");
                second--;
                sendEmptyMessageDelayed(WHAT_SECOND,1000);//延时之后发送给自己
            }else{//自动进入主界面

                // Only `onSuccess` is handled here: it saves the profile, sets the logged-in flag,
                // then opens home and finishes.
                Apis.getInstance().login(RegisterStepThreeActivity.this, LoginManager.instance().getUserName(),  LoginManager.instance().getPassword(),new AsyncHttpClientUtil.RestResponseHandler<LoginEntity>() {
                    @Override
                    public void onSuccess(LoginEntity loginEntity) {
                       //自动登录之后进入首页
                        UserProfileManger.getInstance().saveProfileFromBean(loginEntity);
                        LoginManager.instance().setLogined(true);
                        LogUtil.d("TAG_VELLEREL", "[注册页面-注册完成]学生注册成功，准备进入课表界面");
                        Intent intent = new Intent(RegisterStepThreeActivity.this, HomeActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
            }
        }
    };

    @Override
    public void onBackPressed() {
        LogUtil.d("TAG_VELLEREL", "[注册页面-注册完成]学生点击了返回键");
        // Clears the delayed tick so neither the countdown nor the login runs after this screen is
        // left.
        handler.removeCallbacksAndMessages(null);
        super.onBackPressed();
    }
}
