/*
 * Contract between the login screen and its presenter. The presenter pulls the user name, password
 * and codes from the View through its getters. It pushes results back through loginOnSuccess,
 * loginOnFailure, sendSMSCode and the background-image callbacks.
 */
package com.vellerel.landiclassplatform.contract.callback;

import android.app.Dialog;

import com.vellerel.landiclassplatform.config.CommonConfig;
import com.vellerel.landiclassplatform.entity.BaseEntity;
import com.vellerel.landiclassplatform.entity.LoginEntity;

/**
 * 登录页类的 view和 presenter操作行为接口集合
 */
public interface LoginActivityCallback {
    interface View {
        void onGetBackgroundImageSuccess(String is_day, String padResolutionRatio16to10, String padResolutionRatio4to3);


        void onGetBackgroundImageFailure();

        String getUserName();

        String getImageCode();

        String getSMSCode();

        void loginOnSuccess(LoginEntity obj);

        void loginOnFailure(BaseEntity entity);

        /**
         * status is false, with a message, when sending failed or input was missing. It is true
         * with an empty message on success.
         */
        void sendSMSCode(boolean status,String msg);

        String getPassword();
    }

    interface Presenter {
        void Login(@CommonConfig.LoginType int loginType, Dialog dialog);
        void sendSMSCode();
        void getBackgroundImageResource();
    }
}
