/*
 * First step of registration. The screen collects a phone number, the child's birth year and month
 * from a picker, an image captcha and an optional recommendation code. It checks them locally and
 * then posts them to `regCheck`. On error code 200 it passes the phone number to
 * `RegisterStepTwoActivity` and finishes itself. The captcha image is fetched with Glide, sending
 * the stored cookie and with caching turned off, so every refresh shows a new image. While the
 * phone field is edited, every valid-looking number is sent to the server. Back always leads to
 * `LoginActivity`.
 */
package com.vellerel.landiclassplatform.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.qqtheme.framework.picker.DatePicker;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.entity.BaseEntity;
import com.vellerel.landiclassplatform.entity.MobileUploadToServerEntity;
import com.vellerel.landiclassplatform.http.Apis;
import com.vellerel.landiclassplatform.http.ApisInterface;
import com.vellerel.landiclassplatform.http.AsyncHttpClientUtil;
import com.vellerel.landiclassplatform.http.LogRequestParams;
import com.vellerel.landiclassplatform.http.abouthttp.CookieStore;
import com.vellerel.landiclassplatform.utils.DialogUtil;
import com.vellerel.landiclassplatform.utils.log.LogUtil;
import com.vellerel.landiclassplatform.utils.span.textclick.TextClickListener;
import com.vellerel.landiclassplatform.utils.span.textclick.TextClickUtils;

import java.util.Calendar;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class RegisterActivity extends LoginRegisterCommonActivity implements View.OnFocusChangeListener, TextWatcher, View.OnClickListener {
    private static final String TAG = "RegisterActivity";
    private EditText edtPhoneNum, edtImgCode, edtRecommendNum;
    private TextView tvBirthday, tvBack;
    private ImageView ivImageCode;
    private DatePicker picker;
    private Dialog dialog;
    private TextView mTvProtocol;
    /**
     * Set only by the picker callback. `checkBirthday` tests this flag rather than the text of
     * `tvBirthday`, so whatever text the layout shows before a pick does not count as a birthday.
     */
    private boolean birthDaySelected = false;
    private View viewDivideOne, viewDivideTwo, viewDivideThree, viewUnderLine;
    private View btnNext;
    private boolean isQueueInterrupt;
    private Set<String> phoneNumberSet = new CopyOnWriteArraySet<>();
    private int HANDLER_WHAT_PHONE_QUEUE = 2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        LogUtil.d("TAG_VELLEREL", "[注册页面-建立帐户]已经进入到了注册界面");
        loginRegisterBorderView = (RelativeLayout) findViewById(R.id.login_rl_1);
        viewDivideOne=findViewById(R.id.view_divide_one);
        viewDivideTwo=findViewById(R.id.view_divide_two);
        viewDivideThree=findViewById(R.id.view_divide_three);
        edtPhoneNum = (EditText) findViewById(R.id.editUsername);
        tvBirthday = (TextView) findViewById(R.id.tv_brithday);
        edtImgCode = (EditText) findViewById(R.id.edt_img_code);
        edtRecommendNum=(EditText) findViewById(R.id.edt_recommend);
        ivImageCode = (ImageView) findViewById(R.id.iv_img_code);
        mTvProtocol=(TextView) findViewById(R.id.tv_protocol);
        edtPhoneNum.setOnFocusChangeListener(this);
        edtPhoneNum.addTextChangedListener(this);
        // Built once and reused: `registerCheck` shows it, and both of its callbacks cancel it.
        dialog = DialogUtil.makeProgressDialog(this, getString(R.string.progress_waitting));
        ivPHDayTime = (ImageView) findViewById(R.id.iv_ph_daytime);
        ivPHDayNight = (ImageView) findViewById(R.id.iv_ph_daynight);
        viewUnderLine=findViewById(R.id.view_under_line);
        tvBack = (TextView) findViewById(R.id.tv_back);
        btnNext = findViewById(R.id.button_next);
        tvBack.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        ivImageCode.setOnClickListener(this);
        tvBirthday.setOnClickListener(this);

        mRemindText = (TextView) findViewById(R.id.remind_text);
        // These calls run after all views are bound. `refreshImgCode` loads into `ivImageCode`,
        // and the picker callback writes into `tvBirthday`.
        setBg();
        refreshImgCode();
        initYearMonthPicker();
    }

    @Override
    public void onChangeTheme() {
        changeDivideTheme(viewDivideOne);
        changeDivideTheme(viewDivideTwo);
        changeDivideTheme(viewDivideThree);
        // The protocol spans are rebuilt on every theme change so their link colors follow
        // `isDayTime`.
        protocolClick();
        if(isDayTime){
            btnNext.setBackgroundResource(R.drawable.layer_login_register_daytime_btn);
            tvBack.setTextColor(getResources().getColor(R.color.color_back_to_login_daytime));
            viewUnderLine.setBackgroundColor(getResources().getColor(R.color.color_back_to_login_daytime));
        }else{
            btnNext.setBackgroundResource(R.drawable.layer_login_register_daynight_btn);
            tvBack.setTextColor(getResources().getColor(R.color.color_back_to_login_daynight));
            viewUnderLine.setBackgroundColor(getResources().getColor(R.color.color_back_to_login_daynight));
        }
    }

    private void protocolClick(){
        String vellerelProtocol=getString(R.string.string_vellerel_user_protocol);
        String privacyProtocol=getString(R.string.string_privacy_protocol);
        int dayColor=isDayTime?R.color.color_protocol_daytime:R.color.color_protocol_daynight;
        int nightColor=isDayTime?R.color.color_protocol_daytime:R.color.color_protocol_daynight;
        TextClickUtils.textClick(mTvProtocol, getString(R.string.string_register_protocol),
                new String[]{vellerelProtocol,privacyProtocol},
                new int[]{dayColor,nightColor},
                new TextClickListener() {
                    @Override
                    public void onClick(View widget, int position, CharSequence text) {
                        // `position` is the index into the keyword array passed above: 0 is the
                        // user protocol text and 1 is the privacy text. Each opens its own page in
                        // `WebActivity`.
                        if(position==0){
                            WebActivity.startWebActivity(RegisterActivity.this,"https://www.platform.example/Index/law");
                        }else if(position==1){
                            WebActivity.startWebActivity(RegisterActivity.this,"https://www.platform.example/Index/privacy");
                        }
                    }
                });
    }

    /**
     * Validates the trimmed phone field through `checkPhoneNum`. On success it hides the reminder;
     * on failure it shows the `R.string.login4` message and returns false.
     */
    private boolean checkUserName() {
        //检查手机号
        if (checkPhoneNum(edtPhoneNum.getText().toString().trim())) {
            remindTextVisible(false, "");
            return true;
        } else {
            remindTextVisible(true, R.string.login4);
            return false;
        }
    }

    private boolean checkBirthday() {
        if (!birthDaySelected) {
            remindTextVisible(true, "请选择孩子生日");
            return false;
        }
        remindTextVisible(false, "");
        return true;
    }

    private boolean checkImgCode() {
        // Only emptiness is checked here. Whether the code matches the image is decided by the
        // server in `registerCheck`.
        if (edtImgCode.getText().toString().trim().length() == 0) {
            LogUtil.d("TAG_VELLEREL", "[注册页面-建立帐户]学生没有输入验证码");
            remindTextVisible(true, "请输入验证码");
            return false;
        }
        remindTextVisible(false, "");
        return true;
    }



    private boolean checkPhoneNum(String phoneNum) {
        // Only the length and the first character are tested. For example, "13812345678" passes,
        // while "2381234567" (wrong first digit, 10 characters) fails.
        if (phoneNum.length() == 11 && phoneNum.startsWith("1")) {
            return true;
        } else {
            LogUtil.d("TAG_VELLEREL", "[注册页面-建立帐户]手机号格式不正确:" + phoneNum);
            return false;
        }
    }

    /**
     * 刷新验证码
     */
    private void refreshImgCode() {
        LogUtil.d("TAG_VELLEREL", "[注册页面-建立帐户]刷新验证码");
        // The image request carries the cookie from `CookieStore` as a header, because Glide's own
        // loader does not add it.
        String url = ApisInterface.Api.getPrefix() + "Public/verify";
        GlideUrl glideUrl = new GlideUrl(url, new LazyHeaders.Builder()
                .addHeader("Cookie", CookieStore.getCookie())
                .build());
        // Memory and disk caches are both off because the URL never changes. With caching, tapping
        // the image would show the old captcha again. If loading fails, the refresh icon is shown,
        // and tapping it retries.
        Glide.with(this)
                .load(glideUrl)
                .diskCacheStrategy(DiskCacheStrategy.NONE) //禁用磁盘缓存
                .skipMemoryCache(true)   //禁用内存缓存
                .error(R.drawable.ic_code_refresh)
                .into(ivImageCode);
    }

    private void getImdgCode() {
        String url = ApisInterface.Api.getPrefix() + "Debug/verify";
        AsyncHttpClientUtil.getBeforeLogin(this, url, new LogRequestParams(), ImgCode.class,
                new AsyncHttpClientUtil.CacheRestResponseHandler<ImgCode>() {
                    @Override
                    public void onSuccess(ImgCode code) {
                        Toast.makeText(RegisterActivity.this, code.data.verify, Toast.LENGTH_LONG).show();
                    }
                });
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Reads the field itself rather than `s`, trimmed, so leading and trailing spaces do not
        // block the 11-character test.
        String phoneNumber=edtPhoneNum.getText().toString().trim();
        if(TextUtils.isEmpty(phoneNumber)){
            return;
        }
        // Applies the same rule as `checkPhoneNum`. The upload fires each time the text changes
        // into a valid number, so editing one digit of a complete number sends the new number as
        // well. The result is only logged.
        if (phoneNumber.startsWith("1") && phoneNumber.length() == 11) {
            Apis.getInstance().uploadMobileToServer(this, phoneNumber, new AsyncHttpClientUtil.RestResponseHandler<MobileUploadToServerEntity>() {
                @Override
                public void onSuccess(MobileUploadToServerEntity result) {
                    if(result!=null){
                        LogUtil.i("RegisterActivity", "className:" + "RegisterActivity" + " methodName:" + "onSuccess");
                        LogUtil.i("RegisterActivity", "className:" + "RegisterActivity" + " methodName:" + "onSuccess" + "\t" + "result:" + result.toString()+" phoneNumber:"+phoneNumber);
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity, because this one listener serves four views.
        if (v == tvBirthday) {
            LogUtil.d("TAG_VELLEREL", "[注册页面-建立帐户]点击了生日");
            // The soft keyboard is hidden first so it does not cover the picker dialog.
            InputMethodManager imm = (InputMethodManager) edtPhoneNum.getContext().getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(edtPhoneNum.getWindowToken(), 0);//强制隐藏键盘
            picker.show();
        } else if (v == tvBack) {
            onBackPressed();
        } else if (v == btnNext) {
            // The checks run in order, and the first failure stops here with its own message. Each
            // passing check hides the reminder, so only the failing check's text stays visible.
            if (!checkUserName()) {
                return;
            }
            if (!checkBirthday()) {
                return;
            }
            if (!checkImgCode()) {
                return;
            }
            registerCheck();
            LogUtil.d("TAG_VELLEREL", "[注册页面-建立帐户]点击了下一步");
        } else if (v == ivImageCode) {
            refreshImgCode();
        }
    }

    /**
     * Picker
     */
    public void initYearMonthPicker() {
        // `YEAR_MONTH` mode offers only year and month, so the birthday sent is year-month.
        picker = new DatePicker(this, DatePicker.YEAR_MONTH);
        picker.setGravity(Gravity.CENTER);
        Calendar c=Calendar.getInstance();
        int defaultYear = c.get(Calendar.YEAR);
        // `Calendar.MONTH` is zero-based, hence the +1 to match the picker's 1-12 months.
        int defaultMonth=c.get(Calendar.MONTH)+1;
        picker.setWidth((int)(0.6*picker.getScreenWidthPixels()));
        // In year Y and month M, the range runs from January of Y-20 to M of Y. The default
        // selection is M of Y-3, inside that range.
        picker.setRangeStart(defaultYear - 20, 01, 0);
        picker.setRangeEnd(defaultYear, defaultMonth, 0);
        picker.setSelectedItem(defaultYear - 3, defaultMonth);
        picker.setOnDatePickListener(new DatePicker.OnYearMonthPickListener() {
            @Override
            public void onDatePicked(String year, String month) {
                birthDaySelected = true;
                // This "year-month" text is sent as-is as the birthday parameter in
                // `registerCheck`.
                tvBirthday.setText(year + "-" + month);
            }
        });
    }

    @Override
    public void onBackPressed() {
        LogUtil.d("TAG_VELLEREL", "[注册页面-建立帐户]点击了返回键");
        // Back is replaced by an explicit start of `LoginActivity` followed by `finish`, so this
        // screen leaves the stack whatever opened it.
        startActivity(new Intent(RegisterActivity.this, LoginActivity.class));
        this.finish();
    }

    /**
     * 注册前检查部分信息
     */
    private void registerCheck() {
        // The progress dialog stays up until one of the callbacks below cancels it.
        dialog.show();
        LogRequestParams params = new LogRequestParams();
        params.put("mobile", edtPhoneNum.getText().toString().trim());
        params.put("birthday",tvBirthday.getText().toString());
        params.put("verify", edtImgCode.getText().toString().trim());
        params.put("tjm",edtRecommendNum.getText().toString().trim());
        Apis.getInstance().regCheck(this,params, new AsyncHttpClientUtil.RestResponseHandler() {
            @Override
            public void onSuccess(BaseEntity result) {
                dialog.cancel();
                // Only error code 200 counts as success. Any other code in a success response goes
                // through the same `onFailed` path.
                if (result.getErrorCode() == 200) {
                    Log.d("TAG_VELLEREL", "[注册页面-建立帐户]进入注册下一步");
                    goRegStepTwo();
                } else {
                    onFailed(result);
                }
            }

            @Override
            public void onFailed(BaseEntity baseResult) {
                dialog.cancel();
                // After any failure a new captcha is loaded and the input is cleared, so the user
                // types the code for the image now shown. The server's message then appears in the
                // reminder.
                refreshImgCode();
                edtImgCode.setText("");
                remindTextVisible(true, baseResult.getErrorMsg());
                LogUtil.d("TAG_VELLEREL", "[注册页面-建立帐户]第一步注册失败");
            }
        });
    }

    private void goRegStepTwo() {
        LogUtil.d("TAG_VELLEREL", "[注册页面-建立帐户]进入第二个步骤");
        // The trimmed phone number is handed to step two. `finish` keeps this screen out of the
        // back stack.
        RegisterStepTwoActivity.goRegStepTwo(RegisterActivity.this, edtPhoneNum.getText().toString().trim());
        this.finish();
    }

    /**
     * Response shape for the `Debug/verify` call: the code text sits in `data.verify`, and
     * `getImdgCode` shows it in a toast.
     */
    class ImgCode extends BaseEntity {
        Data data;
        class Data {
            String verify;
        }
    }
}
