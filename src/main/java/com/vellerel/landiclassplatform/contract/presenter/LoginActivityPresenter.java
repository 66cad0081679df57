/*
 * Runs the login screen's requests: password or SMS login, sending an SMS code and fetching
 * background images, each through the Apis singleton. Input is read from the View on demand, and
 * results go back to it from the callbacks. Both login routes use the inner LoginRequest handler.
 * Login stores the progress dialog before either request starts. LoginRequest then shows and
 * cancels that dialog only while UserProfileManger reports the login activity as running.
 */
package com.vellerel.landiclassplatform.contract.presenter;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;

import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.config.CommonConfig;
import com.vellerel.landiclassplatform.contract.callback.LoginActivityCallback;
import com.vellerel.landiclassplatform.entity.BackgroundImageEntity;
import com.vellerel.landiclassplatform.entity.BaseEntity;
import com.vellerel.landiclassplatform.entity.LoginEntity;
import com.vellerel.landiclassplatform.http.Apis;
import com.vellerel.landiclassplatform.http.AsyncHttpClientUtil;
import com.vellerel.landiclassplatform.utils.TransformUtil;
import com.vellerel.landiclassplatform.utils.UserProfileManger;
import com.vellerel.landiclassplatform.utils.log.LogDataUtil;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

public class LoginActivityPresenter implements LoginActivityCallback.Presenter {

    private static final String TAG = "LoginActivityP";
    /**
     * Fetched once in the constructor. Its login type, not the Login argument, becomes the mode of
     * each LoginRequest.
     */
    private final UserProfileManger profileManger;
    private Context context;
    private LoginActivityCallback.View callback;

    /**
     * Set while an SMS-code request is in flight, and sendSMSCode returns early while it is true.
     * Each of that request's four callbacks clears it.
     */
    private boolean isSendSMS;
    /**
     * Progress dialog from the most recent Login call, used by LoginRequest.
     */
    private Dialog dialog;


    public LoginActivityPresenter(Context context, LoginActivityCallback.View callback) {
        this.context = context;
        this.callback = callback;
        profileManger = UserProfileManger.getInstance();

    }


    @Override
    public void Login(@CommonConfig.LoginType int loginType, Dialog dialog) {

        // Saved before the request starts so that LoginRequest.onStart can show it.
        this.dialog = dialog;

        LogUtil.i(TAG, TAG + " Method Login");
        // The user name is read for both routes. A loginType other than 1 or 0 falls through both
        // branches, so nothing is sent and the dialog is never shown.
        String userName = callback.getUserName();

        // 1: 短信验证码登录, 0: 密码登录
        if (loginType == 1) {
            String imageCode = callback.getImageCode();
            String sMSCode = callback.getSMSCode();
            // The SMS-login start event is logged here, before the generic login-start event that
            // LoginRequest.onStart logs.
            LogUtil.getDataUtil().dataUserSMSLoginStart();
            login(userName, imageCode, sMSCode);
        } else if (loginType == 0) {
            String password = callback.getPassword();
            login(userName, password);
        }

    }


    private void login(String userName, String imageCode, String sMSCode) {
        // The SMS login is sent with a fresh LoginRequest that carries the profile's login type as
        // its mode.
        Apis.getInstance().loginBySms(context, sMSCode, new LoginRequest(profileManger.getLoginType()));

    }

    /**
     * Response handler for both login routes. Its mode decides whether the SMS-specific success
     * and failure events are also logged.
     */
    public class LoginRequest extends AsyncHttpClientUtil.RestResponseHandler<LoginEntity> {

        private int mode;  //登录方式

        public LoginRequest(int mode) {
            LogUtil.i(TAG, "LoginRequest LoginRequest\tmode:" + mode
            );
            this.mode = mode;
        }

        @Override
        public void onStart() {
            LogUtil.i(TAG, "LoginRequest Method onStart");
            LogUtil.getDataUtil().dataUserLoginStart();

            // Dialog calls are skipped when the login activity is not running, so a dialog whose
            // screen is gone is never touched.
            if (UserProfileManger.getInstance().getLoginActivityIsRunning()) {
                dialog.show();
            }
        }

        @Override
        public void onCancel() {
            LogUtil.i(TAG, "LoginRequest Method onCancel");
            if (UserProfileManger.getInstance().getLoginActivityIsRunning()) {
                // The cancel event is logged only while the activity is running, whereas onStart
                // logs its event unconditionally.
                LogUtil.getDataUtil().dataUserLoginCancel();
                dialog.cancel();
            }

        }

        @Override
        public void onSuccess(LoginEntity obj) {
            LogUtil.i(TAG, TAG + " Method onSuccess");
            callback.loginOnSuccess(obj);
            // Mode 1 is the SMS route. For example, a profile login type of 1 logs the SMS success
            // event after the View's callback, while any other mode logs nothing extra.
            if (mode == 1) {
                LogUtil.getDataUtil().dataUserSMSLoginSuccess();
            }
        }

        @Override
        public void onFailed(BaseEntity entity) {
            LogUtil.e(TAG, TAG + " Method onFailed");
            callback.loginOnFailure(entity);
            if (mode == 1) {
                LogUtil.getDataUtil().dataUserSMSLoginFailure(entity.getErrorMsg());
            }
        }

        @Override
        public void onFinish() {
            LogUtil.i(TAG, "LoginRequest Method onFinish");
            // onCancel and onFinish both cancel the dialog under the same running check.
            if (UserProfileManger.getInstance().getLoginActivityIsRunning()) {
                dialog.cancel();
            }
        }
    }

    @Override
    public void sendSMSCode() {
        LogUtil.i(TAG, TAG + " Method sendSMSCode");
        String userName = callback.getUserName();
        String imageCode = callback.getImageCode();

        // The phone number is checked first, then the image code, and the first empty one is
        // reported with its own message string. Both checks come before the in-flight flag is
        // read, so empty input always gets a response.
        if (TextUtils.isEmpty(userName)) {
            LogUtil.e(TAG, TAG + " Method sendSMSCode 手机号码为空");
            callback.sendSMSCode(false, context.getString(R.string.login2));
            return;
        }
        if (TextUtils.isEmpty(imageCode)) {
            LogUtil.i(TAG, TAG + " Method sendSMSCode 图形验证码为空");
            callback.sendSMSCode(false, context.getString(R.string.error_notice_input_image_code));
            return;
        }
        // A second send while a request is pending is ignored silently, with no callback to the
        // View.
        if (isSendSMS) {
            return;
        }
        isSendSMS = true;

        Apis.getInstance().sendVerificationCode4Login(context, imageCode, userName, new AsyncHttpClientUtil.CacheRestResponseHandler() {


            @Override
            public void onSuccess(BaseEntity entity) {
                LogUtil.i(TAG, TAG + " Method sendVerificationCode4Login onSuccess");
                // The flag is cleared before the View is told, so a follow-up send issued from
                // that callback is not blocked.
                isSendSMS = false;
                callback.sendSMSCode(true, "");
            }

            @Override
            public void onCancel() {
                LogUtil.i(TAG, TAG + " Method sendVerificationCode4Login onCancel");
                super.onCancel();
                isSendSMS = false;
            }

            @Override
            public void onFailed(BaseEntity entity) {
                LogUtil.e(TAG, TAG + "  sendVerificationCode4Login onFailed  entity.getErrorMsg()\t:" + entity.getErrorMsg());
                super.onFailed(entity);
                isSendSMS = false;
                callback.sendSMSCode(false, entity.getErrorMsg());
            }

            @Override
            public void onFinish() {
                LogUtil.i(TAG, TAG + " Method  sendVerificationCode4Login onFinish ");
                super.onFinish();
                isSendSMS = false;
            }
        });

    }

    @Override
    public void getBackgroundImageResource() {
        LogUtil.i(TAG, "className:LoginActivityPresenter methodName:getBackgroundImageResource\t");
        // As on the home screen, a missing body or data block is reported as failure, and the
        // three image fields are forwarded unchanged.
        Apis.getInstance().getAppBgImages(context, new AsyncHttpClientUtil.RestResponseHandler<BackgroundImageEntity>() {
            @Override
            public void onSuccess(BackgroundImageEntity backgroundImageEntity) {
                LogUtil.i(TAG, "className:LoginActivityPresenter methodName:getBackgroundImageResource->onSuccess\t");
                if (backgroundImageEntity == null) {
                    LogUtil.e(TAG, "className:LoginActivityPresenter methodName:getBackgroundImageResource->onSuccess\tbackgroundImageEntity is null");
                    callback.onGetBackgroundImageFailure();
                    return;
                }
                BackgroundImageEntity.Data data = backgroundImageEntity.data;
                if (data == null) {
                    LogUtil.i(TAG, "className:LoginActivityPresenter methodName:getBackgroundImageResource->onSuccess\tdata is null");
                    callback.onGetBackgroundImageFailure();
                    return;
                }
                String isDay = data.is_day;
                String padResolutionRatio16to10 = data.padResolutionRatio16to10;
                String padResolutionRatio4to3 = data.padResolutionRatio4to3;

                LogUtil.i(TAG, "className:LoginActivityPresenter methodName:getBackgroundImageResource->onSuccess\tisDay:" + isDay + "\tpadResolutionRatio16to10:" + padResolutionRatio16to10
                        + "\tpadResolutionRatio4to3:" + padResolutionRatio4to3);
                callback.onGetBackgroundImageSuccess(isDay, padResolutionRatio16to10, padResolutionRatio4to3);
            }

            @Override
            public void onFailed(BaseEntity entity) {
                super.onFailed(entity);
                LogUtil.e(TAG, "className:LoginActivityPresenter methodName:getBackgroundImageResource->onFailed\t" + entity.getErrorMsg());
                callback.onGetBackgroundImageFailure();
            }
        });
    }

    private void login(String userName, String password) {
        // The password is replaced by its MD5 digest from TransformUtil before the request event
        // is logged and the login is sent.
        password = TransformUtil.getMD5(password);
        LogDataUtil.getLogDataUtil().dataUserLoginRequest();

        Apis.getInstance().login(context, userName, password, new LoginRequest(profileManger.getLoginType()));

    }

}
