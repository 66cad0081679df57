/*
 * First password-reset screen: the user types a phone number and the text of an image captcha,
 * then the server is asked to prepare a reset. The captcha image is fetched from the Public/verify
 * endpoint through a Picasso instance whose OkHttp client comes from
 * OkHttpUtil.forPicassoCookieClient. Next checks the phone format and a non-empty code before
 * calling resetPasswordPrepare. A 200 reply opens ResetPasswordStepTwoActivity with the phone
 * number. Any other outcome shows the message, loads a new captcha and clears the code field. The
 * Picasso instance is built on the first load and shut down in onDestroy.
 */
package com.vellerel.landiclassplatform.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.entity.BaseEntity;
import com.vellerel.landiclassplatform.http.Apis;
import com.vellerel.landiclassplatform.http.ApisInterface;
import com.vellerel.landiclassplatform.http.AsyncHttpClientUtil;
import com.vellerel.landiclassplatform.http.abouthttp.CookieStore;
import com.vellerel.landiclassplatform.utils.GlideUtil;
import com.vellerel.landiclassplatform.utils.OkHttpUtil;
import com.vellerel.landiclassplatform.utils.log.LogUtil;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

public class ResetPasswordActivity extends LoginRegisterCommonActivity implements View.OnClickListener {

    private static final String TAG = "ResetPasswordActivity";
    private EditText edtPhoneNum;
    private EditText edtImgCode;
    private ImageView ivImageCode;
    private TextView btnNext;
    private TextView tvBack;

    private View viewDivide;
    private View viewUnderLine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        loginRegisterBorderView = (RelativeLayout) findViewById(R.id.login_rl_1);
        ivPHDayTime = (ImageView) findViewById(R.id.iv_ph_daytime);
        ivPHDayNight = (ImageView) findViewById(R.id.iv_ph_daynight);
        viewDivide = findViewById(R.id.view_divide);
        edtPhoneNum = (EditText) findViewById(R.id.editUsername);
        edtImgCode = (EditText) findViewById(R.id.edt_img_code);
        ivImageCode = (ImageView) findViewById(R.id.iv_img_code);
        mRemindText = (TextView) findViewById(R.id.remind_text);
        tvBack = (TextView) findViewById(R.id.tv_back);
        btnNext = (TextView) findViewById(R.id.button_next);
        viewUnderLine = findViewById(R.id.view_under_line);
        tvBack.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        ivImageCode.setOnClickListener(this);
        refreshImgCode();
        setBg();

    }


    @Override
    public void onChangeTheme() {
        changeDivideTheme(viewDivide);
        if (isDayTime) {
            btnNext.setBackgroundResource(R.drawable.layer_login_register_daytime_btn);
            tvBack.setTextColor(getResources().getColor(R.color.color_back_to_login_daytime));
            viewUnderLine.setBackgroundColor(getResources().getColor(R.color.color_back_to_login_daytime));

        } else {
            btnNext.setBackgroundResource(R.drawable.layer_login_register_daynight_btn);
            tvBack.setTextColor(getResources().getColor(R.color.color_back_to_login_daynight));
            viewUnderLine.setBackgroundColor(getResources().getColor(R.color.color_back_to_login_daynight));

        }
    }

    /**
     * Stays false until the user taps the captcha image. Only after that does a failed image load
     * show the no-network prompt, so a failure on the automatic first load is only logged.
     */
    boolean isVerified;
    /**
     * Built lazily on the first load, reused for every refresh, and shut down and nulled in
     * onDestroy.
     */
    private Picasso picasso;

    private void refreshImgCode() {
        String url = ApisInterface.Api.getPrefix() + "Public/verify";
        GlideUrl glideUrl = new GlideUrl(url, new LazyHeaders.Builder()
                .setHeader("Cookie", CookieStore.getCookie())
                .build());

        // The image is only requested when GlideUtil.isValidContextForGlide accepts this activity;
        // otherwise the refresh does nothing.
        if (GlideUtil.isValidContextForGlide(this)) {

            if (picasso == null) {
                OkHttp3Downloader okHttp3Downloader = new OkHttp3Downloader(OkHttpUtil.forPicassoCookieClient());
                picasso = new Picasso.Builder(this)
                        .downloader(okHttp3Downloader)
                        .build();
            }
            // NO_CACHE and NO_STORE make every refresh download a new image instead of reusing the
            // previous captcha from memory. On failure the refresh icon is shown in its place.
            picasso.load(url)
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .error(R.drawable.ic_code_refresh)
                    .into(ivImageCode, new Callback() {
                        @Override
                        public void onSuccess() {
                            LogUtil.i(TAG, "className:" + TAG + " methodName:" + "onSuccess"
                                    + "\t" + "验证码刷新成功");
                        }

                        @Override
                        public void onError(Exception e) {
                            LogUtil.e(TAG, "className:" + TAG + " methodName:" + "onError"
                                    + "\t" + LogUtil.getStackTraceString(e));
                            if (isVerified) {

                                remindTextVisible(true, R.string.tip_no_network);
                            }
                        }
                    });
        }

    }

    @Override
    public void onClick(View v) {

        if (v == ivImageCode) {
            LogUtil.d("TAG_VELLEREL", "[忘记密码]学生点击了刷新验证码的按钮");
            // Set before the reload, so from now on a load error produces a visible prompt.
            isVerified = true;
            refreshImgCode();
        } else if (v == btnNext) {
            LogUtil.d("TAG_VELLEREL", "[忘记密码]学生点击了下一步");
            // The phone number is checked before the captcha. Each check hides the prompt when it
            // passes, so a later failure's message is the one left on screen.
            if (!checkUserName()) {
                return;
            }
            if (!checkImgCode()) {
                return;
            }
            resetPasswordPrepare();
        } else if (v == tvBack) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // Always returns to LoginActivity and closes this screen, whether reached from the back
        // key or the back label.
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        // Shuts down the Picasso instance before super.onDestroy so its downloads stop with the
        // activity.
        if (picasso != null) {
            picasso.shutdown();
            picasso = null;
        }
        super.onDestroy();
    }

    private boolean checkImgCode() {
        // Only emptiness after trimming is checked; whether the code is correct is left to the
        // server.
        if (edtImgCode.getText().toString().trim().length() == 0) {
            remindTextVisible(true, "请输入正确的图片验证码");
            LogUtil.d("TAG_VELLEREL", "[忘记密码]学生没有输入正确的图片验证码");
            return false;
        }
        remindTextVisible(false, "");
        return true;
    }

    private void resetPasswordPrepare() {
        final String phoneNum = edtPhoneNum.getText().toString().trim();
        final String imgCode = edtImgCode.getText().toString().trim();
        Apis.getInstance().resetPasswordPrepare(this, phoneNum, imgCode, new AsyncHttpClientUtil.RestResponseHandler() {
            @Override
            public void onSuccess(BaseEntity entity) {
                // Only code 200 continues. A success callback with any other code is passed to
                // onFailed, so it gets the same message, new captcha and cleared field.
                if (entity.getErrorCode() == 200) {
                    LogUtil.d("TAG_VELLEREL", "[忘记密码]学生手机号验证成功");
                    goResetPasswordStepTwo();
                } else {
                    Log.d("TAG_VELLEREL", "[忘记密码]数据获取成功，但是返回的不是成功的");
                    onFailed(entity);
                }
            }

            @Override
            public void onFailed(BaseEntity entity) {
                remindTextVisible(true, entity.getErrorMsg());
                // A new image is loaded and the old text cleared, so the next attempt needs a
                // freshly read code.
                refreshImgCode();
                edtImgCode.setText("");
                LogUtil.d("TAG_VELLEREL", "[忘记密码]手机和验证码校验失败，具体原因是：" + entity.getErrorMsg());
            }
        });
    }

    private void goResetPasswordStepTwo() {
        LogUtil.d("TAG_VELLEREL", "[忘记密码]准备进入密码设置界面");
        // Reads the phone field again at launch and passes it trimmed, then finishes this screen
        // so back from step two does not return here.
        ResetPasswordStepTwoActivity.goResetPasswordStepTwo(this, edtPhoneNum.getText().toString().trim());

        finish();
    }

    private boolean checkUserName() {
        if (checkPhoneNum(edtPhoneNum.getText().toString().trim())) {
            remindTextVisible(false, "");
            return true;
        } else {
            remindTextVisible(true, R.string.login4);
            LogUtil.d("TAG_VELLEREL", "[忘记密码]学生没有输入正确的手机号");
            return false;
        }
    }

    /**
     * Accepts exactly 11 characters whose first is "1". A leading "1" followed by ten digits
     * passes; a 10-character string or one starting with "2" fails. No other character is
     * inspected.
     */
    private boolean checkPhoneNum(String phoneNum) {
        if (phoneNum.length() != 11 || !phoneNum.startsWith("1")) {
            LogUtil.d("TAG_VELLEREL", "[忘记密码]手机号格式不正确:" + phoneNum);
            return false;
        }

        return true;
    }
}
