/*
 * Keeps one process-wide login helper, created by init with the Application and returned by
 * instance(). It holds the account name and password in memory. It reads and writes the logged-in
 * flag through UserProfileManger. setReLogin logs the user out and sends them back to sign in, in
 * a way that differs between pad and other devices.
 */
package com.vellerel.landiclassplatform.utils;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.vellerel.landiclassplatform.activity.HomeActivity;
import com.vellerel.landiclassplatform.activity.LoginActivity;
import com.vellerel.landiclassplatform.base.MyApplication;
import com.vellerel.landiclassplatform.http.abouthttp.CookieStore;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

public class LoginManager {

    /**
     * Null until init runs, so instance() returns null before then.
     */
    private static LoginManager inst;
    private String userName;
    private String password;
    private Context ctx;

    private static final String TAG = "LoginManager";

    public static void init(Application app) {
        LogUtil.i(TAG, "init");
        inst = new LoginManager(app);
    }

    public static LoginManager instance() {
        return inst;
    }

    private LoginManager(Application app) {
        ctx = app;
    }

    public void setAccount(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }


    public String getPassword() {
        return password;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * 是否已经登录
     */
    public boolean isLogined() {
        return UserProfileManger.getInstance().getLogined();
    }

    public void setLogined(boolean logined) {
        LogUtil.i(TAG,"className:" + TAG +" methodName:" + "setLogined" + " logined:" + logined);
        UserProfileManger.getInstance().setLogined(logined);
    }

    /**
     * Navigation uses the ctx parameter, not the field. Nothing happens when the user is not
     * logged in, so after the first call further calls do nothing until the flag is set again.
     */
    public void setReLogin(Context ctx) {
        boolean isLogined = isLogined();
        //登录过才会执行这个方法
        if (isLogined) {
            setLogined(false);
            //重新跳转到登陆页面
            if (MyApplication.getInstance().isPad()) {
                // On a pad, a HomeActivity context starts LoginActivity and finishes itself. Any
                // other context starts HomeActivity with the closeAll and reLogin extras instead.
                if (ctx instanceof HomeActivity) {
                    ctx.startActivity(new Intent(ctx, LoginActivity.class));
                    ((HomeActivity)ctx).finish();
                    return;
                }
                Intent i = new Intent(ctx, HomeActivity.class);
                i.putExtra("closeAll", true);
                i.putExtra("reLogin", true);
                ctx.startActivity(i);
            } else {
                // On other devices, the stored cookies and profile are cleared, push delivery is
                // stopped, and control passes to ActivityValidateUtil with the application
                // context.
                UserProfileManger.getInstance().clearSetCookie();
                UserProfileManger.getInstance().reset();
                /*重置的时候，连带之前的cookie一起清除
                 */
                CookieStore.clear();
                JPushInterface.stopPush(MyApplication.getInstance());

                ActivityValidateUtil.turnToMyFlutterActivity(MyApplication.getInstance());
            }
        }
    }
}
