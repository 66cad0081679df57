/*
 * Shows a short countdown after a password reset, then logs in with the account stored in
 * LoginManager and opens HomeActivity. onCreate posts the first tick to a main-thread Handler, and
 * each tick reschedules itself one second later until the counter reaches zero. The zero tick
 * sends the login request. onDestroy clears the Handler so no tick runs after the screen is gone.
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

public class ResetPasswordStepThreeActivity extends BaseActivity {

    private ImageView ivBg;
    private TextView tvHint;
    /**
     * Remaining seconds. Starting from 2, the label reads "2秒后跳转", then "1秒后跳转", and the third
     * tick, about two seconds after onCreate, starts the login.
     */
    int second = 2;
    final int WHAT_SECOND = 1;
    TextView tvTime;

    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(second<=0){
                // Only the success callback is overridden here. It stores the returned profile,
                // marks the user logged in, opens HomeActivity and finishes, so back does not
                // return to this screen.
                Apis.getInstance().login(ResetPasswordStepThreeActivity.this,
                        LoginManager.instance().getUserName(),
                        LoginManager.instance().getPassword(),
                        new AsyncHttpClientUtil.RestResponseHandler<LoginEntity>() {
                            @Override
                            public void onSuccess(LoginEntity entity) {
                                UserProfileManger.getInstance().saveProfileFromBean(entity);
                                LoginManager.instance().setLogined(true);
                                LogUtil.d("TAG_VELLEREL","[设置完成界面]准备进课表界面");
                                Intent intent = new Intent(ResetPasswordStepThreeActivity.this, HomeActivity.class);
                                startActivity(intent);
                                ResetPasswordStepThreeActivity.this.finish();
                            }
                        });
            }else{
                tvTime.setText(second+"秒后跳转");
                second--;
                sendEmptyMessageDelayed(WHAT_SECOND,1000);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d("TAG_VELLEREL","[设置完成界面]进入设置完成界面");
        setContentView(R.layout.activity_reset_password_three);
        tvTime = (TextView) findViewById(R.id.tv_time);
        ivBg = (ImageView) findViewById(R.id.iv_bg);
        // isRatioFourToThree comes from BaseActivity and picks the background image drawn for a
        // 4:3 or a 16:9 screen.
        if(isRatioFourToThree){
            Glide.with(this).load(R.drawable.bg_user_success_4to3).into(ivBg);
        }else{
            Glide.with(this).load(R.drawable.bg_user_success_16to9).into(ivBg);
        }
        tvHint = (TextView) findViewById(R.id.tv_hint);
        // Sent with no delay so the first label appears at once; the one-second ticks that follow
        // are scheduled from handleMessage.
        handler.sendEmptyMessage(WHAT_SECOND);
        requestLayout();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void requestLayout(){

    }
}
