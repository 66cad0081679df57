/*
 * Second registration step: it receives the phone number through an intent extra, collects an SMS
 * code and a password typed twice, checks them locally, then submits the code with an MD5 hash of
 * the password. On a 200 reply it stores the phone number and hashed password in LoginManager and
 * moves on to RegisterStepThreeActivity. The resend label asks the server for a new SMS code and,
 * on success, starts a countdown. A Handler posts itself once a second and counts down the shared
 * `second` field. The label's click listener is detached while a request or countdown is running.
 * Back always leads to LoginActivity.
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

public class RegisterStepTwoActivity extends LoginRegisterCommonActivity implements View.OnClickListener {
    /**
     * Intent key that goRegStepTwo writes and onCreate reads back, so both sides must keep using
     * this same field.
     */
    public static String EXTRA_PHONE_NUM = "extra_phone_num";
    private EditText edtMsgCode;
    private EditText edtPassword;
    private EditText edtReinputPassword;
    private View btnNext;
    private String phoneNum;
    private TextView tvPhoneNum;
    private Dialog dialog;

    /**
     * Message id of the countdown ticks; removeMessages uses it to cancel a pending tick chain.
     */
    final int WHTA_SEND_MSG = 1;
    private TextView tvSendMsg;
    private TextView tvBack;
    private View viewUnderLine;
    private View viewDivideOne;
    private View viewDivideTwo;


    /**
     * Launches this screen with the phone number as an extra, which is the number shown on screen
     * and the one passed to the resend call.
     */
    public static void goRegStepTwo(Context from, String phoneNum) {
        Intent intent = new Intent(from, RegisterStepTwoActivity.class);
        intent.putExtra(EXTRA_PHONE_NUM, phoneNum);
        from.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d("TAG_VELLEREL", "[注册页面-设置密码]已经进入了注册的第二个页面");
        setContentView(R.layout.activity_register_two);
        loginRegisterBorderView = (RelativeLayout) findViewById(R.id.login_rl_1);
        ivPHDayTime = (ImageView) findViewById(R.id.iv_ph_daytime);
        ivPHDayNight = (ImageView) findViewById(R.id.iv_ph_daynight);
        viewUnderLine = findViewById(R.id.view_under_line);
        viewDivideOne = findViewById(R.id.view_divide_one);
        viewDivideTwo = findViewById(R.id.view_divide_two);

        mRemindText = (TextView) findViewById(R.id.remind_text);
        edtMsgCode = (EditText) findViewById(R.id.edt_msg_code);
        edtPassword = (EditText) findViewById(R.id.edt_password);
        edtReinputPassword = (EditText) findViewById(R.id.edt_reinput_password);
        // Both password fields are masked; the SMS code field keeps its layout default.
        edtReinputPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        edtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());


        tvSendMsg = (TextView) findViewById(R.id.tv_send_msg);
        btnNext = findViewById(R.id.button_next);
        btnNext.setOnClickListener(this);
        tvSendMsg.setOnClickListener(this);
        tvBack = (TextView) findViewById(R.id.tv_back);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        dialog = DialogUtil.makeProgressDialog(this, getString(R.string.progress_waitting));
        phoneNum = getIntent().getStringExtra(EXTRA_PHONE_NUM);
        tvPhoneNum = (TextView) findViewById(R.id.tv_phone_num);
        tvPhoneNum.setText(getString(R.string.your_phone_num) + phoneNum);
        // Called last, after every view that onChangeTheme touches has been bound.
        setBg();
    }


    @Override
    public void onClick(View v) {

        // Views are compared by identity. The send label has no listener during a request or
        // countdown, so this branch only runs when it is idle.
        if (v == tvSendMsg) {
            LogUtil.d("TAG_VELLEREL", "[注册页面-设置密码]点击了发送短信");
            resendMsg();
        } else if (v == btnNext) {
            LogUtil.d("TAG_VELLEREL", "[注册页面-设置密码]点击了下一步");
            checkInput();
        }
    }

    @Override
    public void onBackPressed() {
        LogUtil.d("TAG_VELLEREL", "[注册页面-设置密码]点击了返回键");
        // Opens LoginActivity explicitly and finishes, rather than returning to whatever screen is
        // below in the back stack.
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    /**
     * Checks run in a fixed order, and the first failure shows its prompt and stops. The order is
     * code not empty, no space in the password, length 6 to 12, confirmation not empty, then
     * confirmation equal. For example, a 5-character password gets the length prompt even if the
     * confirmation is empty. Only when every check passes is the prompt hidden and the request
     * sent.
     */
    private void checkInput() {
        if (edtMsgCode.getText().toString().trim().length() == 0) {
            remindTextVisible(true, "请输入正确的验证码");
            LogUtil.d("TAG_VELLEREL", "[重置密码]学生没有输入正确的验证码");
            return;
        }
        String password = edtPassword.getText().toString();
        if (password.contains(" ")) {
            remindTextVisible(true, "密码不能包含空格");
            LogUtil.d("TAG_VELLEREL", "[重置密码]学生的密码包含空格");
            return;
        }
        // Both bounds are inclusive: 6 and 12 characters pass, and 5 or 13 go to the else branch.
        if (password.length() >= 6 && password.length() <= 12) {
            String reinput_password = edtReinputPassword.getText().toString();
            if (reinput_password.length() == 0) {
                remindTextVisible(true, "请再次输入密码");
                LogUtil.d("ResetPasswordStepTwoAct", "学生没有输入确认密码");
                return;
            }
            if (!password.equals(reinput_password)) {
                remindTextVisible(true, "密码输入请保持一致");
                LogUtil.d("TAG_VELLEREL", "[重置密码]学生输入的密码不一致");
                return;
            }

            remindTextVisible(false, "");
            Log.d("TAG_VELLEREL", "[重置密码]学生点击了提交按钮");
            reqSubmit();
        } else {
            remindTextVisible(true, "请输入6-12位密码");
            LogUtil.d("TAG_VELLEREL", "[重置密码]学生的密码长度不够");
        }
    }

    private void reqSubmit() {
        // The progress dialog is cancelled in both callbacks, so it stays up until the server
        // answers.
        dialog.show();
        String msgNum = edtMsgCode.getText().toString().trim();
        // Final so the callback can capture it. The same hash is sent to the server and later
        // stored through setAccount.
        final String password = TransformUtil.getMD5(edtPassword.getText().toString().trim());
        Apis.getInstance().regSubmit(this, password, msgNum, new AsyncHttpClientUtil.CacheRestResponseHandler() {
            @Override
            public void onSuccess(BaseEntity entity) {
                dialog.cancel();
                // Only error code 200 advances. Any other code reaching onSuccess just closes the
                // dialog and leaves the screen as it was.
                if (entity.getErrorCode() == 200) {
                    LogUtil.d("TAG_VELLEREL", "[注册页面-设置密码]第二步校验成功，准备进入下一个页面");
                    LoginManager.instance().setAccount(phoneNum, password);
                    startActivity(new Intent(RegisterStepTwoActivity.this, RegisterStepThreeActivity.class));
                    finish();
                }
            }

            @Override
            public void onFailed(BaseEntity entity) {
                dialog.cancel();
                remindTextVisible(true, entity.getErrorMsg());
                LogUtil.d("TAG_VELLEREL", "[注册页面-设置密码]第二部校验失败，原因是" + entity.getErrorMsg());
            }
        });
    }

    /**
     * Seconds left in the resend countdown. The resend success callback resets it to 60, and the
     * handler decrements it.
     */
    int second = 60;

    private void resendMsg() {
        // The label is disabled and its listener removed before the request, so repeated taps
        // cannot send several SMS requests at once. onFailed restores both.
        tvSendMsg.setEnabled(false);
        tvSendMsg.setOnClickListener(null);
        Apis.getInstance().resend(this, phoneNum, "reg", new AsyncHttpClientUtil.CacheRestResponseHandler() {

            @Override
            public void onSuccess(BaseEntity entity) {
                second = 60;
                tvSendMsg.setEnabled(false);
                tvSendMsg.setOnClickListener(null);
                tvSendMsg.setText("60s后重新获取");
                // Clears any pending tick first, so only one chain of delayed messages runs even
                // if an earlier countdown was still active.
                handler.removeMessages(WHTA_SEND_MSG);
                handler.sendEmptyMessageDelayed(WHTA_SEND_MSG, 1000);
            }

            @Override
            public void onFailed(BaseEntity entity) {
                LogUtil.e("TAG_VELLEREL", "className:" + "RegisterStepTwoActivity" + " methodName:" + "onFailed"
                        + "\t" + entity.getErrorMsg());
                // The parent handler's onFailed still runs before this screen shows the error and
                // re-enables the label.
                super.onFailed(entity);
                remindTextVisible(true, entity.getErrorMsg());
                tvSendMsg.setEnabled(true);
                tvSendMsg.setOnClickListener(RegisterStepTwoActivity.this);
            }
        });
    }

    // Counts the resend button down once per second, then re-enables it
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Trace: after success the label reads 60s and second is 60. Each tick lowers it by
            // one, down to the tick that turns 2 into 1 and shows 1s. The next tick sees 1, fails
            // the test and restores the label. That is 60 ticks, about 60 seconds.
            if (second > 1) {
                second--;
                tvSendMsg.setText(second + "s后重新获取");
                // Each tick schedules the next, so the countdown stops only through the else
                // branch or removeMessages.
                handler.sendEmptyMessageDelayed(WHTA_SEND_MSG, 1000);
            } else {
                tvSendMsg.setEnabled(true);
                tvSendMsg.setOnClickListener(RegisterStepTwoActivity.this);
                tvSendMsg.setText("发送验证码");
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending ticks so the handler does not update the label after the activity is
        // destroyed.
        handler.removeMessages(WHTA_SEND_MSG);
    }


    /**
     * Picks daytime or night drawables and colours from the inherited isDayTime flag. The two
     * dividers are styled through the parent's helper in either case.
     */
    @Override
    public void onChangeTheme() {
        changeDivideTheme(viewDivideOne);
        changeDivideTheme(viewDivideTwo);
        if (isDayTime) {
            tvPhoneNum.setBackgroundResource(R.drawable.shape_phone_number_daytime);
            btnNext.setBackgroundResource(R.drawable.layer_login_register_daytime_btn);
            tvBack.setTextColor(getResources().getColor(R.color.color_back_to_login_daytime));
            tvSendMsg.setBackgroundResource(R.drawable.selector_sms_code_daytime);
            viewUnderLine.setBackgroundColor(getResources().getColor(R.color.color_back_to_login_daytime));
        } else {
            tvPhoneNum.setBackgroundResource(R.drawable.shape_phone_number_daynight);
            btnNext.setBackgroundResource(R.drawable.layer_login_register_daynight_btn);
            tvBack.setTextColor(getResources().getColor(R.color.color_back_to_login_daynight));
            tvSendMsg.setBackgroundResource(R.drawable.selector_sms_code_daynight);
            viewUnderLine.setBackgroundColor(getResources().getColor(R.color.color_back_to_login_daynight));
        }
    }
}
