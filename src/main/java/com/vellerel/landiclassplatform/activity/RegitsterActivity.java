/*
 * Runs the first step of sign-up, where a phone number, a child's birth year and month, an image
 * captcha and an optional referrer phone are collected. Each text edit and each date pick goes
 * through afterTextChanged, which sets the selected state of the next button. That state is the
 * only gate onClick checks before submitRegister posts the form. Success hands the trimmed phone
 * to RegisterStepTwoActivity. Failure fetches a new captcha and shows the server's message.
 */
package com.vellerel.landiclassplatform.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.qqtheme.framework.a.c;

import com.bumptech.glide.l;
import com.bumptech.glide.load.b.d;
import com.bumptech.glide.load.b.j;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.base.BaseActivity;
import com.vellerel.landiclassplatform.entity.BaseEntity;
import com.vellerel.landiclassplatform.http.ApiClient;
import com.vellerel.landiclassplatform.http.ApiConfig;
import com.vellerel.landiclassplatform.http.ApiHelper;
import com.vellerel.landiclassplatform.http.PostParams;
import com.vellerel.landiclassplatform.utils.DialogUtils;
import com.vellerel.landiclassplatform.utils.log.VellerelLog;

import java.util.Calendar;

/**
 * 注册第一步
 *
 */
public class RegitsterActivity extends BaseActivity implements TextWatcher, View.OnClickListener, View.OnFocusChangeListener{

    private EditText usernameInput;
    private EditText captchaInput;
    private EditText referrerInput;
    private TextView birthdayText;
    private TextView birthdayHint;

    private TextView referrerHint;
    private ImageView captchaImage;
    private View nextButton;
    private View backButton;

    private Dialog progressDialog;
    /**
     * Its single callback, set in initDatePicker, is what sets birthdaySelected and fills
     * birthdayText.
     */
    private c datePicker;

    /**
     * Starts false and is set true only by the picker callback; nothing in this class sets it back
     * to false.
     */
    private boolean birthdaySelected = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        VellerelLog.write("TAG_VELLEREL","[注册页面-建立帐户]已经进入到了注册界面");

        usernameInput = (EditText)findViewById(R.id.editUsername);
        birthdayText = (TextView)findViewById(R.id.tv_brithday);
        captchaInput = (EditText)findViewById(R.id.edt_img_code);
        referrerInput = (EditText)findViewById(R.id.edt_recommend);
        captchaImage = (ImageView)findViewById(R.id.iv_img_code);
        referrerHint = (TextView)findViewById(R.id.remind_recommend_phone_num);
        birthdayHint = (TextView)findViewById(R.id.remind_birthday);

        // Only usernameInput gets the focus listener, so onFocusChange only ever sees that view.
        usernameInput.setOnFocusChangeListener(this);
        captchaInput.addTextChangedListener(this);
        usernameInput.addTextChangedListener(this);
        referrerInput.addTextChangedListener(this);

        progressDialog = DialogUtils.createLoadingDialog(this, getString(R.string.progress_waitting));

        backButton = findViewById(R.id.tv_back);
        nextButton = findViewById(R.id.button_next);

        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        captchaImage.setOnClickListener(this);
        birthdayText.setOnClickListener(this);

        // The captcha is loaded at once so the image is filled before the user types a code.
        refreshCaptcha();
        initDatePicker();
    }


    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        // Since only usernameInput is registered, in practice this runs when the phone field loses
        // focus and validates what was typed.
        if (v == usernameInput && !hasFocus || v != usernameInput && hasFocus) {
            Log.d("TAG_VELLEREL",  "[注册页面-建立帐户]检查输入的信息");
            checkPhoneHint();
        }
    }

    private void checkPhoneHint(){
        String phone = usernameInput.getText().toString().trim();
        TextView label = (TextView)findViewById(R.id.remind_phone_num);
        // The birthday reminder is shown only after the phone passes, so the user sees one problem
        // at a time.
        if(isValidPhone(phone)) {
            label.setText("");
            updateBirthdayHint();
        } else {
            label.setText(R.string.login4);
        }
    }

    private void updateBirthdayHint(){
        if(birthdaySelected == false) {
            birthdayHint.setText("请选择孩子生日");
        } else {
            birthdayHint.setText("");
        }
    }

    private void checkCaptchaInput(){
        TextView hint = (TextView)findViewById(R.id.remind_img_code);
        String caption = captchaInput.getText().toString().trim();
        // The input is trimmed first, so a code of only spaces counts as empty.
        if (caption.length() == 0){
            VellerelLog.write("TAG_VELLEREL","[注册页面-建立帐户]学生没有输入验证码");
            hint.setText("请输入验证码");
        } else {
            hint.setText("");
        }
    }


    /**
     * Checks only length and first character: "12345678901" passes, while "2345678901" (10 chars)
     * and "22345678901" (starts with 2) fail and are logged.
     */
    private boolean isValidPhone(String phone){
        if (phone.length() == 11 && phone.startsWith("1")) {
            return true;
        }
        VellerelLog.write("TAG_VELLEREL","[注册页面-建立帐户]手机号格式不正确:"+phone);
        return false;
    }

    private void refreshCaptcha() {
        VellerelLog.write("TAG_VELLEREL","[注册页面-建立帐户]刷新验证码");
        // The session cookie goes with the image request so the server can tie this captcha to the
        // same session that submitRegister later uses; DiskCacheStrategy.NONE matters because the
        // URL never changes.
        String url = ApiConfig.SERVER.getBaseUrl() + "Public/verify";
        d glideUrl = new d(url,
                new j.a()
                        .a("Cookie", com.vellerel.landiclassplatform.http.session.SessionCookie.get())
                        .a());

        l.a(this)
                .a(glideUrl)
                .a(DiskCacheStrategy.NONE)
                .a(true)
                .j(R.drawable.ic_refresh_code)
                .a(captchaImage);
    }

    /**
     * Posts empty params to the Debug endpoint and shows the parsed body.message in a toast.
     */
    private void requestVerify() {
        String url = ApiConfig.SERVER.getBaseUrl() + "Debug/verify";
        PostParams params = new PostParams();


        ApiHelper.request(this, url, params, RegisterResponse.class, new ApiHelper.SimpleCallback() {
            @Override
            public void onSuccess(BaseEntity entity) {
                showMessage((RegisterResponse)entity);
            }

            public void showMessage(RegisterResponse response) {
                Toast.makeText(RegitsterActivity.this, response.body.message, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {


        // An empty referrer is allowed; a non-empty one must pass isValidPhone or the method
        // returns early with the next button deselected.
        String refCode = referrerInput.getText().toString().trim();

        if (refCode.length() > 0) {
            if (!isValidPhone(refCode)) {
                referrerHint.setText("请输入推荐人正确的手机号");
                VellerelLog.write("TAG_VELLEREL","[注册页面-建立帐户]推荐人的手机号输入不正确");
                nextButton.setSelected(false);
                return;
            } else {
                referrerHint.setText("");
            }
        } else {
            referrerHint.setText("");
        }

        String phone = usernameInput.getText().toString().trim();
        String code = captchaInput.getText().toString().trim();
        // All three conditions plus a valid phone are needed, e.g. a valid phone and a captcha
        // typed but no birthday picked still leaves the button deselected.
        if (phone.length() > 0 && code.length() > 0 && birthdaySelected) {
            if (isValidPhone(phone)) {
                nextButton.setSelected(true);
            } else {
                nextButton.setSelected(false);
            }
        } else {
            nextButton.setSelected(false);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == birthdayText) {
            VellerelLog.write("TAG_VELLEREL","[注册页面-建立帐户]点击了生日");
            // The keyboard is hidden so it does not cover the date picker that opens next.
            InputMethodManager inputMethodManager = (InputMethodManager) usernameInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(usernameInput.getWindowToken(), 0);
            datePicker.t();
        } else if(v == backButton){
            onBackPressed();
        } else if (v == nextButton) {
            // These two calls only refresh the hint labels; whether to submit still depends on the
            // selected state set by afterTextChanged.
            checkPhoneHint();
            checkCaptchaInput();
            if (nextButton.isSelected()) {
                submitRegister();
                VellerelLog.write("TAG_VELLEREL","[注册页面-建立帐户]点击了下一步");
            }
        } else if (v == captchaImage) {
            refreshCaptcha();

        }
    }

    public void initDatePicker() {

        datePicker = new c(this, 1);
        datePicker.k(Gravity.CENTER);
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so one is added; January gives 0 + 1 = 1.
        int month = calendar.get(Calendar.MONTH) + 1;
        datePicker.m((int)(datePicker.o() * 0.6));
        // The calls pass years relative to the current one: 20 years back, the current year and
        // month, and 3 years back with the current month.
        datePicker.c(year - 20, 1, 0);
        datePicker.d(year, month, 0);
        datePicker.h(year - 3, month);

        datePicker.a(new c.e() {
            @Override
            public void a(String year, String month) {
                // The flag must be set before afterTextChanged runs, because that method reads it
                // when deciding the button state.
                birthdaySelected = true;
                birthdayText.setText(year + "-" + month);
                // Passing null is allowed here because afterTextChanged never reads its argument
                // and only re-reads the fields.
                afterTextChanged(null);
            }
        });
    }


    @Override
    public void onBackPressed() {
        VellerelLog.write("TAG_VELLEREL","[注册页面-建立帐户]点击了返回键");
        // Back goes to LoginActivity and closes this screen, so this page is not left on the stack
        // under the login page.
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    private void submitRegister(){
        // The loading dialog is cancelled on both callback paths, including when a non-200 reply
        // is sent to onFailure.
        progressDialog.show();

        PostParams params = new PostParams();
        params.a("mobile", usernameInput.getText().toString().trim());
        // The birthday is sent as the text shown in birthdayText, which the picker callback
        // formats as year-month.
        params.a("birthday", birthdayText.getText().toString());
        params.a("verify", captchaInput.getText().toString().trim());
        params.a("tjm", referrerInput.getText().toString().trim());

        ApiClient.getInstance().register(this, params, new ApiHelper.ApiCallback() {
            @Override
            public void onSuccess(BaseEntity entity) {
                progressDialog.cancel();
                // A reply that arrives but carries any code other than 200 is handled like a
                // failure.
                if (entity.getErrorCode() == 200) {
                    Log.d("TAG_VELLEREL","[注册页面-建立帐户]进入注册下一步");
                    goToStepTwo();
                } else {
                    onFailure(entity);
                }
            }

            @Override
            public void onFailure(BaseEntity entity) {
                progressDialog.cancel();
                // A new captcha is loaded and the old entry cleared so the next try sends a code
                // for the current image. Clearing the field also fires afterTextChanged, which
                // deselects the next button until a new code is typed.
                refreshCaptcha();
                captchaInput.setText("");
                // The server's error message is shown in the referrer hint label, whatever field
                // it concerns.
                referrerHint.setText(entity.getErrorMsg());
                VellerelLog.write("TAG_VELLEREL","[注册页面-建立帐户]第一步注册失败");
            }
        });
    }

    private void goToStepTwo() {
        VellerelLog.write("TAG_VELLEREL","[注册页面-建立帐户]进入第二个步骤");
        // This screen is finished after starting step two, so going back from step two does not
        // return here.
        RegisterStepTwoActivity.start(this, usernameInput.getText().toString().trim());
        finish();
    }


    /**
     * Gives the shape that requestVerify's reply is parsed into; only body.message is read.
     */
    class RegisterResponse extends BaseEntity{
        ResponseBody body;
        class ResponseBody{
            String message;
        }
    }
}
