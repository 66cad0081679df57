/*
 * Drives the sign-in screen: it wires the account, password, image-code and SMS-code fields to a
 * LoginActivityPresenter, which reads inputs back through the getters here and reports results
 * through the callback methods. onCreate first builds views and the presenter, then may jump
 * straight to HomeActivity when a saved mobile number and a logged-in flag exist, then applies the
 * saved network route, loads a fresh image code and requests a background image. The login mode
 * lives in currentLoginType, is persisted in UserProfileManger, and decides which rows are shown
 * and which fields checkInput demands. A Handler drives the SMS resend countdown, and a
 * global-layout listener on the decor view detects the soft keyboard and scrolls the root layout
 * to keep the login button visible.
 */
package com.vellerel.landiclassplatform.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import cn.qqtheme.framework.util.ScreenUtils;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.config.CommonConfig;
import com.vellerel.landiclassplatform.contract.callback.LoginActivityCallback;
import com.vellerel.landiclassplatform.contract.presenter.LoginActivityPresenter;
import com.vellerel.landiclassplatform.dialog.NetRouteDialog;
import com.vellerel.landiclassplatform.entity.BackgroundImageEntity;
import com.vellerel.landiclassplatform.entity.BaseEntity;
import com.vellerel.landiclassplatform.entity.LoginEntity;
import com.vellerel.landiclassplatform.global.CountDownTimerManger;
import com.vellerel.landiclassplatform.http.ApisInterface;
import com.vellerel.landiclassplatform.http.AsyncHttpClientUtil;
import com.vellerel.landiclassplatform.http.abouthttp.CookieStore;
import com.vellerel.landiclassplatform.tool.third.ThirdPartManager;
import com.vellerel.landiclassplatform.utils.DialogUtil;
import com.vellerel.landiclassplatform.utils.GlideUtil;
import com.vellerel.landiclassplatform.utils.LoginManager;
import com.vellerel.landiclassplatform.utils.OkHttpUtil;
import com.vellerel.landiclassplatform.utils.ToastUtil;
import com.vellerel.landiclassplatform.utils.UserProfileManger;
import com.vellerel.landiclassplatform.utils.log.LogUtil;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class LoginActivity extends LoginRegisterCommonActivity implements TextWatcher, View.OnFocusChangeListener, LoginActivityCallback.View {

    private static final String TAG = "login";

    /**
     * Message code for the resend countdown; it is the only what value sent to handler, and
     * handleMessage does not check it.
     */
    private static int WHAT_SEND_MSG = 1;
    /**
     * Set once the user taps the image code; only then does a failed image load show the
     * no-network tip, so the silent first load in onCreate never raises it.
     */
    boolean isVerified;
    /**
     * Uptime of the last accepted login-type toggle, compared against the next tap to drop taps
     * closer than 200 ms.
     */
    private long lastLoginTypeClickTime = 0;
    private LoginActivityCallback.Presenter loginPresenter;
    private EditText username, password;
    private TextView icNetSelected;
    private TextView btnRegister;
    private View btnLogin;
    private TextView btnForgetPasswd;
    private UserProfileManger userProfileManger;
    private View viewDivideOne;
    private View viewDivideTwo;
    private PopupWindow popupWindow;
    private Dialog dialog;
    private RelativeLayout rlTypePassword;
    private RelativeLayout rlTypeVerificationCode;
    private TextView tvLoginType;
    private TextView tvSendMsg;
    private ImageView ivImageCode;
    private RelativeLayout rlVerification;
    private EditText edtImageCode;
    private EditText edtMsgCode;
    // 0: password login, 1: verification code login
    @CommonConfig.LoginType
    private int currentLoginType = 0;

    private ConstraintLayout mRootView;
    private ViewTreeObserver.OnGlobalLayoutListener mLayoutChangeListener;
    /**
     * Last keyboard state seen by the layout listener; listeners are notified only when a new
     * measurement flips it.
     */
    private boolean mIsSoftKeyboardShowing;
    /**
     * Every registered keyboard listener; entries are only added, and all are called in insertion
     * order on each state change.
     */
    private ArrayList<OnSoftKeyboardStateChangedListener> mKeyboardStateListeners = new ArrayList<>();
    /**
     * Built lazily by refreshImgCode and shut down in onDestroy; reused for every image-code
     * reload.
     */
    private Picasso picasso;

    /**
     * Seconds left before a new SMS code may be requested; reset to 60 when the countdown ends.
     */
    private int second = 60;
    /**
     * Runs on the thread that created the activity, so it may touch tvSendMsg directly; each
     * message reposts itself one second later until the count runs out.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // With second at 60 after sendSMSCode shows "60s", ticks show 59 down to 1; the tick
            // that finds second == 1 ends the countdown, about 60 seconds in all.
            if (second > 1) {
                second--;
                tvSendMsg.setText(second + "s后重新获取");
                handler.sendEmptyMessageDelayed(WHAT_SEND_MSG, 1000);
            } else {
                second = 60;
                tvSendMsg.setEnabled(true);
                // The listener is attached again because a successful sendSMSCode set it to null
                // to block repeat sends during the countdown.
                tvSendMsg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loginPresenter.sendSMSCode();
                    }
                });
                tvSendMsg.setText("发送验证码");
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d("TAG_VELLEREL", "[登录]进入登录界面");
        setContentView(R.layout.activity_login);

        // initView must run first: it creates userProfileManger, the presenter and the views that
        // autoLogin, initNetRoute and refreshImgCode use.
        initView();
        // May start HomeActivity and finish this activity, yet the rest of onCreate still runs
        // afterwards.
        detectPermission();
        startAnimation();
        // Applies the saved route to the API base URL before the image code and background image
        // requests below are issued.
        initNetRoute();
        refreshImgCode();

        loginPresenter.getBackgroundImageResource();
    }

    private void initNetRoute() {
        // Route keys "one" to "five" each pick a base URL; any other key keeps the default
        // assigned just below, which equals the "one" entry.
        String netRoute = userProfileManger.getNetRoute();
        String netURL = "https://api-mobile.classroom.example/";
        switch (netRoute) {
            case "one":
                netURL = "https://api-mobile.classroom.example/";
                break;
            case "two":
                netURL = "https://eu-api-mobile.classroom.example/";
                break;
            case "three":
                netURL = "https://sg-api-mobile.classroom.example/";
                break;
            case "four":
                netURL = "https://us-api-mobile.classroom.example/";
                break;
            case "five":
                netURL = "http://203.0.113.10/";
                break;
        }
        LogUtil.d(TAG, "使用上一次保存的线路信息，线路URL是" + netURL);
        ApisInterface.ApiBaseUrlConfig.setURL(netURL);
    }

    private void initView() {
        loginRegisterBorderView = (RelativeLayout) findViewById(R.id.login_rl_1);
        viewDivideOne = findViewById(R.id.view_divide_one);
        viewDivideTwo = findViewById(R.id.view_divide_two);
        userProfileManger = UserProfileManger.getInstance();

        // The presenter gets this activity both as context and as the view callback it reads
        // inputs from and reports results to.
        loginPresenter = new LoginActivityPresenter(this, this);

        // One progress dialog is created here and handed to the presenter on each login attempt.
        dialog = DialogUtil.makeProgressDialog(LoginActivity.this, getString(R.string.progress_logining));
        mRemindText = (TextView) findViewById(R.id.remind_text);

        username = (EditText) findViewById(R.id.editUsername);
        password = (EditText) findViewById(R.id.editPassword);
        ivPHDayTime = (ImageView) findViewById(R.id.iv_ph_daytime);
        ivPHDayNight = (ImageView) findViewById(R.id.iv_ph_daynight);
        rlTypePassword = findViewById(R.id.rl_type_password);
        rlTypeVerificationCode = findViewById(R.id.rl_type_verification);
        tvLoginType = findViewById(R.id.tv_login_type);

        tvSendMsg = (TextView) findViewById(R.id.tv_send_msg);
        ivImageCode = (ImageView) findViewById(R.id.iv_img_code);
        rlVerification = findViewById(R.id.rl_verification);
        edtImageCode = (EditText) findViewById(R.id.edt_img_code);
        edtMsgCode = (EditText) findViewById(R.id.edt_msg_code);

        tvSendMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.i(TAG, "LoginActivity Method onClick 点击了发送短信验证码");
                loginPresenter.sendSMSCode();
            }
        });

        password.setTransformationMethod(PasswordTransformationMethod.getInstance());
        icNetSelected = findViewById(R.id.ic_arrow_down);
        icNetSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NetRouteDialog dialog = new NetRouteDialog(LoginActivity.this);
                dialog.show();
            }
        });


        btnLogin = findViewById(R.id.button_login);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.getDataUtil().dataUserLoginStart();
                // checkInput returns true when something is wrong, so the presenter is called only
                // after every check passes.
                if (!checkInput()) {
                    LogUtil.d("TAG_VELLEREL", "[登录]准备登录");
                    // The current mode is passed so the presenter knows whether to send the
                    // password or the two codes.
                    loginPresenter.Login(currentLoginType, dialog);
                }

            }
        });

        btnForgetPasswd = (TextView) findViewById(R.id.button_forget);
        btnForgetPasswd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.d("TAG_VELLEREL", "[登录]学生点击了忘记密码");

                Intent i = new Intent(getApplicationContext(), ResetPasswordActivity.class);
                LoginActivity.this.startActivity(i);
                // Finishing means Back from the reset screen does not return here; the register
                // button does the same.
                LoginActivity.this.finish();
            }
        });

        btnRegister = (TextView) findViewById(R.id.button_register);
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.d("TAG_VELLEREL", "[登录]进入注册界面");

                Intent i = new Intent(getApplicationContext(), RegisterActivity.class);
                LoginActivity.this.startActivity(i);
                LoginActivity.this.finish();
            }
        });

        ivImageCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks that the user asked for a reload, which lets a later load failure show the
                // network tip.
                isVerified = true;
                refreshImgCode();
            }
        });

        username.setOnFocusChangeListener(this);
        password.setOnFocusChangeListener(this);

        username.addTextChangedListener(this);
        password.addTextChangedListener(this);

        mRootView = (ConstraintLayout) findViewById(R.id.view_main);
        // The root layout scrolls so btnLogin stays above the keyboard when it opens.
        addKeyboardBelowView(mRootView, btnLogin);

        // Restores the saved login mode and sets up the toggle; runs after every referenced view
        // has been found.
        loginVerifyType();
        setBg();
    }

    private void refreshImgCode() {
        LogUtil.i(TAG, "className:LoginActivity" +
                " methodName:refreshImgCode\t");
        // The image-code address is the current API prefix plus a fixed path, requested again on
        // every call.
        String imgUrl = ApisInterface.Api.getPrefix() + "Public/verify";
        GlideUrl glideUrl = new GlideUrl(imgUrl, new LazyHeaders.Builder()
                .setHeader("Cookie", CookieStore.getCookie())
                .build());
        if (GlideUtil.isValidContextForGlide(LoginActivity.this)) {
            // The Picasso instance uses an OkHttp client from OkHttpUtil built for cookies, so
            // each image request goes out with the session cookie.
            if (picasso == null) {
                picasso = new Picasso.Builder(LoginActivity.this)
                        .downloader(new OkHttp3Downloader(OkHttpUtil.forPicassoCookieClient())).build();
            }
            picasso.load(imgUrl)
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .error(R.drawable.ic_code_refresh)
                    .into(ivImageCode, new Callback() {
                        @Override
                        public void onSuccess() {
                            LogUtil.i(TAG, "className:LoginActivity" +
                                    " methodName:onSuccess\t验证码刷新成功");
                        }

                        @Override
                        public void onError(Exception e) {
                            LogUtil.e(TAG, "className:LoginActivity" +
                                    " methodName:onError\t" + LogUtil.getStackTraceString(e));
                            if (isVerified) {
                                remindTextVisible(true, R.string.tip_no_network);
                            }
                        }
                    });
        } else {
            LogUtil.i(TAG, "className:LoginActivity" +
                    " methodName:refreshImgCode\tinvalidate");
        }
    }

    private void loginVerifyType() {
        // The saved mode is applied with defaultStatus true, so the rows for that same mode are
        // shown.
        currentLoginType = userProfileManger.getLoginType();
        LogUtil.i(TAG, "LoginActivity loginVerifyType\tloginType:" + currentLoginType);
        setLoginTypeView(currentLoginType, true);

        tvLoginType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long currentClickTime = SystemClock.uptimeMillis();
                // Taps within 200 ms of the last accepted one are ignored; the timestamp is
                // updated only when a tap is accepted.
                if ((currentClickTime - lastLoginTypeClickTime) < 200) {
                    LogUtil.i(TAG, "LoginActivity Method onClick 切换登录类型过于频繁");
                    return;
                }
                refreshImgCode();
                remindTextVisible(false, "");
                lastLoginTypeClickTime = currentClickTime;
                // Called with the old mode and defaultStatus false, which shows the other mode's
                // rows; example: mode 0 hides the password row, shows both code rows, and sets the
                // label to the password text, then the XOR below makes the mode 1.
                setLoginTypeView(currentLoginType, false);
                // toggle between password (0) and verification code (1)
                currentLoginType ^= 1;
                LogUtil.i(TAG, "LoginActivity onClick\tcurrentLoginType:" + currentLoginType);
                UserProfileManger.getInstance().setLoginType(currentLoginType);
                // The mode is reported one-based, giving 1 for password and 2 for verification
                // code.
                LogUtil.getDataUtil().dataChangeLoginMode(currentLoginType + 1);
            }
        });
    }

    /**
     * With defaultStatus true the rows for loginType are shown; with false the rows for the other
     * mode are shown. The label always names the mode not currently displayed, so tapping it
     * switches there.
     */
    private void setLoginTypeView(int loginType, boolean defaultStatus) {
        String verPasswordString = getString(R.string.login_type_password);
        String verMsgString = getString(R.string.login_type_verification);
        LogUtil.i(TAG, "LoginActivity setLoginTypeView\tloginType:" + loginType + "\tdefaultStatus:" + defaultStatus);
        if (loginType == 0) {
            rlTypePassword.setVisibility(defaultStatus ? View.VISIBLE : View.GONE);
            rlTypeVerificationCode.setVisibility(defaultStatus ? View.GONE : View.VISIBLE);
            rlVerification.setVisibility(defaultStatus ? View.GONE : View.VISIBLE);
            viewDivideTwo.setVisibility(defaultStatus ? View.GONE : View.VISIBLE);
            tvLoginType.setText(defaultStatus ? verMsgString : verPasswordString);
        } else if (loginType == 1) {
            rlTypePassword.setVisibility(defaultStatus ? View.GONE : View.VISIBLE);
            rlTypeVerificationCode.setVisibility(defaultStatus ? View.VISIBLE : View.GONE);
            rlVerification.setVisibility(defaultStatus ? View.VISIBLE : View.GONE);
            viewDivideTwo.setVisibility(defaultStatus ? View.VISIBLE : View.GONE);
            tvLoginType.setText(defaultStatus ? verPasswordString : verMsgString);
        } else {
            LogUtil.e(TAG, "LoginActivity Method loginVerifyType unKnow login type");
        }
    }


    private void detectPermission() {
        autoLogin();
    }

    private void startAnimation() {

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Marks the login screen as running for other code that checks UserProfileManger; cleared
        // again in onDestroy.
        UserProfileManger.getInstance().setLoginActivityIsRunning(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (handler != null) {
            // Removing pending countdown messages stops ticks from updating tvSendMsg after the
            // activity is gone.
            handler.removeCallbacksAndMessages(null);
        }

        if (picasso != null) {
            // Releases the downloader held by the lazily built instance; nulling it lets
            // refreshImgCode build a new one if ever called again.
            picasso.shutdown();
            picasso = null;
        }

        UserProfileManger.getInstance().setLoginActivityIsRunning(false);
    }

    @Override
    public void onChangeTheme() {
        changeDivideTheme(viewDivideOne);
        changeDivideTheme(viewDivideTwo);

        // isDayTime is a static flag on the base class; day and night each set the same set of
        // views, only colours and drawables differ.
        if (LoginRegisterCommonActivity.isDayTime) {
            btnLogin.setBackgroundResource(R.drawable.layer_login_register_daytime_btn);
            btnRegister.setBackgroundResource(R.drawable.selector_register_daytime_btn);
            tvLoginType.setTextColor(Color.parseColor("#26656A"));
            btnForgetPasswd.setTextColor(Color.parseColor("#525252"));
            icNetSelected.setTextColor(Color.parseColor("#616D2C"));
            icNetSelected.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_arrow_down_daytime, 0, 0);
            tvSendMsg.setBackgroundResource(R.drawable.selector_sms_code_daytime);

        } else {
            btnLogin.setBackgroundResource(R.drawable.layer_login_register_daynight_btn);
            btnRegister.setBackgroundResource(R.drawable.selector_register_daynight_btn);
            tvLoginType.setTextColor(Color.parseColor("#7BC0D5"));
            btnForgetPasswd.setTextColor(Color.parseColor("#FFFFFF"));
            icNetSelected.setTextColor(Color.parseColor("#AEECE8"));
            icNetSelected.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_arrow_down_daynight, 0, 0);
            tvSendMsg.setBackgroundResource(R.drawable.selector_sms_code_daynight);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result leaves the screen through onBackPressed; any other result sets up
        // HTTP, logging and the usage timer.
        if (resultCode == RESULT_CANCELED) {
            ToastUtil.showShort("没有获取权限");
            LogUtil.d("TAG_VELLEREL", "[登录]没有获取到权限");

            onBackPressed();
        } else {
            AsyncHttpClientUtil.init(LoginActivity.this);
            LogUtil.d("TAG_VELLEREL", "[登录]已经获取到权限");
            LogUtil.init();
            startApplicationUseCountDown();
        }
    }

    private void autoLogin() {
        // The usage timer starts before the saved-login check, so it runs whether or not the
        // screen moves on to HomeActivity.
        startApplicationUseCountDown();
        LogUtil.d("TAG_VELLEREL", "[登录]自动去登录判断，之前是否已经登录过");
        LogUtil.init();
        AsyncHttpClientUtil.init(LoginActivity.this);

        // A non-empty saved mobile is prefilled; the screen is skipped only when LoginManager also
        // reports a logged-in state.
        String mobile = userProfileManger.getUserBean().mobile;

        if (!TextUtils.isEmpty(mobile)) {
            username.setText(mobile);

            if (LoginManager.instance().isLogined()) {
                LogUtil.d(TAG, "autoLogin");
                ThirdPartManager.getInstance().setThirdPartLoginWithId();
                LogUtil.d("TAG_VELLEREL", "[登录]准备进入课表界面");
                doJumpToMainActivity();
            }
        } else {
            // With no saved mobile both fields are cleared, so no earlier input stays.
            username.setText("");
            password.setText("");
        }

        LogUtil.getDataUtil().dataAppLaunched();
    }

    private void startApplicationUseCountDown() {
        // 获取护眼模式的使用时间并启动定时
        int eyeProtectionTime = userProfileManger.getEyeProtectionTime();
        LogUtil.i(TAG, "className:LoginActivity" +
                " methodName:startApplicationUseCountDown\teyeProtectionTime:" + eyeProtectionTime);
        // The stored eye-protection time is in minutes and is scaled by
        // CountDownTimerManger.timeForMinute before starting the shared timer.
        CountDownTimerManger.getInstance().start(eyeProtectionTime *
                CountDownTimerManger.timeForMinute);
    }

    private void doJumpToMainActivity() {
        // The flag is set before leaving so a later autoLogin sees the user as logged in.
        LoginManager.instance().setLogined(true);
        startActivity(new Intent(this, HomeActivity.class));

        // Finishing removes this screen so Back from HomeActivity does not return to it.
        finish();
    }

    // returns true when the input is invalid
    private boolean checkInput() {
        LogUtil.d("TAG_VELLEREL", "[登录]检查手机号和密码的输入信息");
        String strUsername = username.getText().toString().trim();
        String strPassword = password.getText().toString().trim();
        String strImageCode = edtImageCode.getText().toString().trim();
        String strMsgCode = edtMsgCode.getText().toString().trim();

        // Clears any earlier reminder first so a message from a previous attempt does not remain
        // once input is fixed.
        remindTextVisible(false, "");

        if (TextUtils.isEmpty(strUsername)) {
            LogUtil.w("TAG_VELLEREL", "[登录]用户手机号输入为空");
            remindTextVisible(true, R.string.login2);
            return true;
        } else if (strUsername.contains("@") || strUsername.length() == 11) {

        } else {
            LogUtil.w("TAG_VELLEREL", "[登录]用户输入了不正确的手机号:" + strUsername);
            remindTextVisible(true, R.string.login4);
            return true;
        }

        // Password mode needs only a non-empty password; code mode needs the image code first,
        // then the SMS code, and reports whichever is missing first.
        if (currentLoginType == 0) {
            if (TextUtils.isEmpty(strPassword)) {
                LogUtil.w("TAG_VELLEREL", "[登录]用户输入了空的密码");
                remindTextVisible(true, R.string.login3);
                return true;
            }
        } else if (currentLoginType == 1) {
            if (TextUtils.isEmpty(strImageCode)) {
                LogUtil.w(TAG, "[登录]用户没有输入图形验证码");
                remindTextVisible(true, R.string.error_notice_input_image_code);
                return true;
            } else if (TextUtils.isEmpty(strMsgCode)) {
                LogUtil.w(TAG, "[登录]用户没有输入短信验证码");
                remindTextVisible(true, R.string.error_notice_input_sms_code);
                return true;
            } else {
                remindTextVisible(false, "");
            }
        }
        return false;
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The login button is shown selected only when both account and password hold non-blank
        // text.
        if (username.getText().toString().trim().length() > 0 && password.getText().toString().trim().length() > 0)
            btnLogin.setSelected(true);
        else
            btnLogin.setSelected(false);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Validates the account when it loses focus, or when any other watched field (the
        // password) gains focus; focus leaving the password field triggers nothing.
        if (v == username && !hasFocus) {
            checkUserName();
        } else if (v != username && hasFocus) {
            checkUserName();
        }
    }

    private void checkUserName() {
        String strUserName = username.getText().toString().trim();
        // Passes text with "@", or 11 characters starting with "1"; example: "13800138000" passes,
        // "23800138000" shows login4.
        if (!strUserName.contains("@") && (strUserName.length() != 11 || !strUserName.startsWith("1"))) {
            remindTextVisible(true, R.string.login4);
        } else {
            remindTextVisible(false, "");
        }
    }

    @Override
    public String getImageCode() {
        // The getters below are what the presenter reads at request time; each returns trimmed
        // text, so blank input arrives as an empty string.
        return edtImageCode.getText().toString().trim();
    }

    @Override
    public String getSMSCode() {
        return edtMsgCode.getText().toString().trim();
    }

    @Override
    public String getPassword() {
        return password.getText().toString().trim();
    }

    @Override
    public String getUserName() {
        return username.getText().toString().trim();
    }

    @Override
    public void sendSMSCode(boolean isSuccess, String tip) {
        LogUtil.i(TAG, "LoginActivity sendSMSCode\tisSuccess:" + isSuccess);
        if (isSuccess) {
            // On success the button is disabled and its listener removed until handleMessage
            // restores both at the end of the countdown.
            tvSendMsg.setEnabled(false);
            tvSendMsg.setOnClickListener(null);
            tvSendMsg.setText("60s后重新获取");
            // The first tick is posted one second out, so "60s" stays visible for the first
            // second.
            handler.sendEmptyMessageDelayed(WHAT_SEND_MSG, 1000);
            remindTextVisible(false, "");
            ToastUtil.showShort(getString(R.string.string_toast_sms_code_send_already));
        } else {
            // On failure the button stays active and the presenter's tip is shown.
            remindTextVisible(true, tip);
        }
    }

    @Override
    public void loginOnSuccess(LoginEntity loginEntity) {
        // A 404 error code arriving in the success callback is treated as an unknown user; nothing
        // is saved and the screen stays.
        if (loginEntity.getErrorCode() == 404) {
            remindTextVisible(true, R.string.user_not_exist);
            LogUtil.w("TAG_VELLEREL", "[登录]用户不存在");
            LogUtil.getDataUtil().dataUserLoginFailure(getString(R.string.user_not_exist));
        } else {
            LogUtil.getDataUtil().dataUserLoginSuccess();
            // The profile is saved before the third-party login and the jump to HomeActivity.
            UserProfileManger.getInstance().saveProfileFromBean(loginEntity);
            LogUtil.d(TAG, "loginSuccess onSuccess");
            ThirdPartManager.getInstance().setThirdPartLoginWithId();
            LogUtil.i("TAG_VELLEREL", "[登录]登录成功，准备进入主界面");
            doJumpToMainActivity();
        }
    }

    @Override
    public void loginOnFailure(BaseEntity baseEntity) {
        // Error code 410 shows the fixed account/password message; any other code shows the
        // server's own message.
        if (baseEntity.getErrorCode() == 410) {
            remindTextVisible(true, R.string.login1);
            LogUtil.e("TAG_VELLEREL", "[登录]登录失败原因是：账号或密码验证失败");
            LogUtil.getDataUtil().dataUserLoginFailure(getString(R.string.login1));
        } else {
            remindTextVisible(true, baseEntity.getErrorMsg());
            LogUtil.getDataUtil().dataUserLoginFailure(baseEntity == null ? "" : baseEntity.getErrorMsg());
            LogUtil.e("TAG_VELLEREL", "[登录]登录失败原因是" + baseEntity.getErrorMsg());
        }
    }

    @Override
    public void onGetBackgroundImageFailure() {
        LogUtil.e(TAG, "className:LoginActivity" +
                " methodName:onGetBackgroundImageFailure\t");
    }

    @Override
    public void onGetBackgroundImageSuccess(String isDay, String padResolutionRatio16to10, String padResolutionRatio4to3) {
        UserProfileManger profileManger = UserProfileManger.getInstance();
        // Holiday data is stored only when all three values are non-empty; otherwise it is set to
        // null so no earlier holiday background stays in effect.
        if (!TextUtils.isEmpty(isDay) && !TextUtils.isEmpty(padResolutionRatio16to10)
                && !TextUtils.isEmpty(padResolutionRatio4to3)) {
            BackgroundImageEntity.Data holidayData = new BackgroundImageEntity.Data();
            holidayData.padResolutionRatio16to10 = padResolutionRatio16to10;
            holidayData.padResolutionRatio4to3 = padResolutionRatio4to3;
            holidayData.is_day = isDay;
            UserProfileManger.getInstance().setHolidayData(holidayData);
        } else {
            profileManger.setHolidayData(null);
            LogUtil.e(TAG, "className:LoginActivity" +
                    " methodName:onGetBackgroundImageSuccess\tno image data");
        }
    }

    /**
     * Registers one shared global-layout listener on the decor view the first time a listener is
     * added; later calls only append to the list. A null listener is ignored.
     */
    public void addSoftKeyboardChangedListener(OnSoftKeyboardStateChangedListener listener) {
        if (listener != null) {
            if (mLayoutChangeListener == null) {
                //如果监听不为null，则不需再new，并且监听已经绑定在UI上，不需再走下面的绑定逻辑，直接跳过
                mLayoutChangeListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Rect localRect = new Rect();
                        // The visible frame excludes the area covered by the keyboard, so full
                        // height minus frame height estimates the keyboard height.
                        getWindow().getDecorView().getWindowVisibleDisplayFrame(localRect);
                        int heightPixels = ScreenUtils.heightPixels(LoginActivity.this);
                        int keyboardHeight = heightPixels - (localRect.bottom - localRect.top);

                        // keyboard counts as shown when it covers more than a third of the screen
                        boolean heightDifference = keyboardHeight > heightPixels / 3;
                        // Only a change of state notifies listeners; example: on a 1920 px screen
                        // with an 1100 px frame, 820 > 640 marks the keyboard shown, and later
                        // layouts with the same result notify no one.
                        if ((mIsSoftKeyboardShowing && !heightDifference) || (!mIsSoftKeyboardShowing && heightDifference)) {
                            mIsSoftKeyboardShowing = heightDifference;
                            for (int i = 0; i < mKeyboardStateListeners.size(); i++) {
                                mKeyboardStateListeners.get(i).OnSoftKeyboardStateChanged(mIsSoftKeyboardShowing, keyboardHeight);
                            }
                        }
                    }
                };
                getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(mLayoutChangeListener);
            }

            mKeyboardStateListeners.add(listener);
        }
    }

    // scrolls the container so that the anchor view stays above the soft keyboard
    protected void addKeyboardBelowView(final View scroll, final View anchor) {
        addSoftKeyboardChangedListener(new OnSoftKeyboardStateChangedListener() {
            @Override
            public void OnSoftKeyboardStateChanged(boolean isShowing, int keyboardHeight) {
                if (isShowing) {
                    // The base line is the lowest y still visible above the keyboard; example:
                    // scroll height 1800 and keyboard 800 give 1000, and an anchor at y 1300
                    // scrolls the content by 300 so the anchor's top meets the base line.
                    int baseLine = scroll.getHeight() - keyboardHeight;
                    int[] location = new int[2];
                    anchor.getLocationInWindow(location);

                    if (location[1] > baseLine) {
                        scroll.scrollTo(0, location[1] - baseLine);
                    }
                } else {
                    // When the keyboard hides, the container returns to its unscrolled position.
                    scroll.scrollTo(0, 0);
                }
            }
        });
    }

    /**
     * Callback for keyboard changes; keyboardHeight is the full-height-minus-visible-frame value
     * worked out in the layout listener.
     */
    public interface OnSoftKeyboardStateChangedListener {
        void OnSoftKeyboardStateChanged(boolean isSoftKeyboardShowing, int keyboardHeight);
    }

    @Override
    public void onBackPressed() {
        // Only logs the press before the default Back handling; onActivityResult also comes
        // through here when permission is denied.
        LogUtil.d("TAG_VELLEREL", "[登录]学生点击了返回键");
        super.onBackPressed();
    }
}
