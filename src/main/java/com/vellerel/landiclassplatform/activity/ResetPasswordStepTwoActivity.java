/*
 * Second step of the password reset: the user enters an SMS code and a new password twice, the
 * input is checked locally, and the MD5 of the password is submitted with the code. The phone
 * number arrives as an Intent extra set by goResetPasswordStepTwo. It is used for resending the
 * code and, after success, is saved with the hashed password in LoginManager before
 * ResetPasswordStepThreeActivity opens. A main-thread Handler drives a 60-second resend cooldown
 * on the send-code label; resendMsg starts it and onDestroy stops it. Theme colours follow
 * LoginRegisterCommonActivity's day/night flag through onChangeTheme.
 */
package com.vellerel.landiclassplatform.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.entity.BaseEntity;
import com.vellerel.landiclassplatform.http.Apis;
import com.vellerel.landiclassplatform.http.AsyncHttpClientUtil;
import com.vellerel.landiclassplatform.utils.DialogUtil;
import com.vellerel.landiclassplatform.utils.LoginManager;
import com.vellerel.landiclassplatform.utils.TransformUtil;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

public class ResetPasswordStepTwoActivity extends LoginRegisterCommonActivity implements View.OnClickListener, View.OnFocusChangeListener {

    public static String EXTRA_PHONE_NUM = "extra_phone_num";

    private TextView tvBack;
    private TextView tvPhoneNum;
    private EditText edtMsgCode;
    private EditText edtPassword;
    private EditText edtReinputPassword;
    private TextView tvSendMsg;
    private TextView btnNext;
    private View viewDivideOne;
    private View viewDivideTwo;
    private View viewUnderLine;

    private String phoneNum;

    final int WHTA_SEND_MSG = 1;
    /**
     * Cooldown seconds. resendMsg resets this to 60 on each successful send.
     */
    int second = 60;


    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Countdown tick. From 60 the label shows 59, 58 … 1 on successive seconds. The tick
            // that finds 1 re-enables the label and restores its listener, about 60 seconds after
            // the send.
            if(second > 1){
                second--;
                tvSendMsg.setText(second+"s后重新获取");
                handler.sendEmptyMessageDelayed(WHTA_SEND_MSG,1000);
            }else {
                tvSendMsg.setEnabled(true);
                tvSendMsg.setOnClickListener(ResetPasswordStepTwoActivity.this);
                tvSendMsg.setText("发送验证码");
            }
        }
    };

    private Dialog dialog;

    public static void goResetPasswordStepTwo(Context context,String phoneNum){
        Intent intent = new Intent(context,ResetPasswordStepTwoActivity.class);
        intent.putExtra(EXTRA_PHONE_NUM, phoneNum);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d("TAG_VELLEREL","[重置密码]进入密码设置界面成功");
        setContentView(R.layout.activity_reset_password_two);
        // These four views are fields of LoginRegisterCommonActivity. They are assigned here,
        // before setBg() is called at the end of onCreate.
        loginRegisterBorderView = (RelativeLayout) findViewById(R.id.login_rl_1);
        viewDivideOne = findViewById(R.id.view_divide_one);
        viewDivideTwo = findViewById(R.id.view_divide_two);
        ivPHDayTime = (ImageView) findViewById(R.id.iv_ph_daytime);
        ivPHDayNight = (ImageView) findViewById(R.id.iv_ph_daynight);
        mRemindText = (TextView) findViewById(R.id.remind_text);
        edtMsgCode = (EditText) findViewById(R.id.edt_msg_code);
        edtPassword = (EditText) findViewById(R.id.edt_password);
        edtReinputPassword = (EditText) findViewById(R.id.edt_reinput_password);
        viewUnderLine = findViewById(R.id.view_under_line);
        edtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        edtReinputPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        tvSendMsg = (TextView) findViewById(R.id.tv_send_msg);
        btnNext = (TextView) findViewById(R.id.button_next);
        btnNext.setOnClickListener(this);
        tvSendMsg.setOnClickListener(this);

        edtPassword.setOnFocusChangeListener(this);

        tvBack = (TextView) findViewById(R.id.tv_back);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        dialog = DialogUtil.makeProgressDialog(this,getString(R.string.progress_waitting));
        phoneNum = getIntent().getStringExtra(EXTRA_PHONE_NUM);
        tvPhoneNum = (TextView) findViewById(R.id.tv_phone_num);
        // The number is taken straight from the extra. If the extra is absent, getStringExtra
        // returns null and string concatenation shows "null" after the prefix.
        tvPhoneNum.setText(getString(R.string.your_phone_num)+phoneNum);

        setBg();

    }

    @Override
    public void onBackPressed() {
        Log.d("TAG_VELLEREL", "[重置密码]学生点击了返回键");
        Intent intent = new Intent(this,LoginActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        if(v==tvSendMsg){
            LogUtil.d("TAG_VELLEREL","[重置密码]学生点击了发送验证码");
            resendMsg();
        }else if(v==btnNext){
            LogUtil.d("TAG_VELLEREL","[重置密码]学生点击了下一步");
            checkInput();
        }
    }

    /**
     * Checks run in a fixed order, and the first failure shows its message through
     * remindTextVisible and stops. The order is: code present after trimming, no space in the
     * password, length 6 to 12, confirmation present, both entries equal. For example, "ab cd"
     * fails on the space check before its length of 5 is tested, while "abcde" gets the length
     * message.
     */
    private void checkInput(){
        String msgCode = edtMsgCode.getText().toString().trim();
        if(msgCode.length()==0){
            remindTextVisible(true,"请输入正确的验证码");
            LogUtil.d("TAG_VELLEREL","[重置密码]学生没有输入正确的验证码");
            return;
        }

        String password = edtPassword.getText().toString();
        if(password.contains(" ")){
            remindTextVisible(true,"密码不能包含空格");
            LogUtil.d("TAG_VELLEREL","[重置密码]学生的密码包含空格");
            return;
        }

        if(password.length()<6||password.length()>12){
            remindTextVisible(true,"请输入6-12位密码");
            LogUtil.d("TAG_VELLEREL","[重置密码]学生的密码长度不够");
            return;
        }

        String reinputPassword = edtReinputPassword.getText().toString();
        if(reinputPassword.length()==0){
            remindTextVisible(true,"请再次输入密码");
            LogUtil.d("ResetPasswordStepTwoAct", "学生没有输入确认密码");
            return;
        }

        if (!password.equals(reinputPassword)) {
            remindTextVisible(true,"密码输入请保持一致");
            LogUtil.d("TAG_VELLEREL","[重置密码]学生输入的密码不一致");
            return;
        }

        // Clears any earlier warning before the request starts.
        remindTextVisible(false,"");
        Log.d("TAG_VELLEREL", "[重置密码]学生点击了提交按钮");
        reqSubmit();

    }

    private void reqSubmit(){
        dialog.show();
        String msgCode = edtMsgCode.getText().toString().trim();
        // The MD5 of the password is both sent to the server and saved with setAccount. The stored
        // account therefore holds the hash, not the typed text.
        final String password = TransformUtil.getMD5(edtPassword.getText().toString().trim());
        Apis.getInstance().resetPasswordSubmit(this,password, msgCode, new AsyncHttpClientUtil.CacheRestResponseHandler() {
            @Override
            public void onSuccess(BaseEntity entity) {
                dialog.cancel();
                // Only error code 200 moves on. Any other code reaching onSuccess just closes the
                // dialog and leaves the screen as it is.
                if(entity.getErrorCode()==200){
                    LogUtil.d("TAG_VELLEREL","[重置密码]设置密码成功，准备进入到设置完成界面");
                    LoginManager.instance().setAccount(phoneNum,password);
                    Intent intent = new Intent(ResetPasswordStepTwoActivity.this,ResetPasswordStepThreeActivity.class);
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void onFailed(BaseEntity entity) {
                dialog.cancel();
                // The server's error message appears in the same warning text used by the local
                // checks.
                remindTextVisible(true,entity.getErrorMsg());
                LogUtil.d("TAG_VELLEREL","[重置密码]设置密码失败，原因是:"+entity.getErrorMsg());
            }
        });
    }

    private void resendMsg(){
        // The label is disabled and its listener removed before the request, so repeated taps
        // cannot ask for a second code while one is pending. onFailed restores both.
        tvSendMsg.setEnabled(false);
        tvSendMsg.setOnClickListener(null);
        Apis.getInstance().resend(this, phoneNum, "reset_pwd", new AsyncHttpClientUtil.CacheRestResponseHandler() {
            @Override
            public void onSuccess(BaseEntity entity) {
                second = 60;
                tvSendMsg.setEnabled(false);
                tvSendMsg.setOnClickListener(null);
                tvSendMsg.setText("60s后重新获取");
                // Removing any queued tick first keeps a single countdown chain running after the
                // reset to 60.
                handler.removeMessages(WHTA_SEND_MSG);
                handler.sendEmptyMessageDelayed(WHTA_SEND_MSG,1000);
            }

            @Override
            public void onFailed(BaseEntity entity) {
                super.onFailed(entity);
                tvSendMsg.setEnabled(true);
                tvSendMsg.setOnClickListener(ResetPasswordStepTwoActivity.this);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so no tick touches the views after destruction.
        handler.removeMessages(WHTA_SEND_MSG);
    }

    @Override
    public void onChangeTheme() {
        changeDivideTheme(viewDivideOne);
        changeDivideTheme(viewDivideTwo);
        // isDayTime is a static flag on LoginRegisterCommonActivity. Each branch gives the same
        // five views its day or night drawables and colours.
        if(LoginRegisterCommonActivity.isDayTime){
            tvPhoneNum.setBackgroundResource(R.drawable.shape_phone_number_daytime);
            btnNext.setBackgroundResource(R.drawable.layer_login_register_daytime_btn);
            tvBack.setTextColor(getResources().getColor(R.color.color_back_to_login_daytime));
            tvSendMsg.setBackgroundResource(R.drawable.selector_sms_code_daytime);
            viewUnderLine.setBackgroundColor(getResources().getColor(R.color.color_back_to_login_daytime));
        }else{
            tvPhoneNum.setBackgroundResource(R.drawable.shape_phone_number_daynight);
            btnNext.setBackgroundResource(R.drawable.layer_login_register_daynight_btn);
            tvBack.setTextColor(getResources().getColor(R.color.color_back_to_login_daynight));
            tvSendMsg.setBackgroundResource(R.drawable.selector_sms_code_daynight);
            viewUnderLine.setBackgroundColor(getResources().getColor(R.color.color_back_to_login_daynight));
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
    }
}
