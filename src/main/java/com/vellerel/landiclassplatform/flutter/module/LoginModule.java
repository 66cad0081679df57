/*
 * Turns login data sent over a Flutter method channel into native session state. login decodes the
 * call's JSON argument and hands its custom map to analysisLoginData. That method reads the auto
 * flag, stores the Set-Cookie strings, and loads each cookie whose domain appears in the API base
 * URL into the persistent store used by the shared HTTP client. Only when errorCode equals 200
 * does it copy the data map into a UserBean, save the profile, register third-party login and push
 * alias, and mark the user logged in. setCookie repeats the cookie steps for a JSON array of
 * cookie strings without touching the profile.
 */
package com.vellerel.landiclassplatform.flutter.module;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.vellerel.landiclassplatform.base.MyApplication;
import com.vellerel.landiclassplatform.entity.LoginEntity;
import com.vellerel.landiclassplatform.entity.UserBean;
import com.vellerel.landiclassplatform.flutter.FlutterMethodCall;
import com.vellerel.landiclassplatform.flutter.MYFlutterMessage;
import com.vellerel.landiclassplatform.flutter.util.CookieUtil;
import com.vellerel.landiclassplatform.http.ApisInterface;
import com.vellerel.landiclassplatform.http.AsyncHttpClientUtil;
import com.vellerel.landiclassplatform.http.abouthttp.CookieStore;
import com.vellerel.landiclassplatform.tool.third.ThirdPartManager;
import com.vellerel.landiclassplatform.utils.LoginManager;
import com.vellerel.landiclassplatform.utils.UserProfileManger;
import com.vellerel.landiclassplatform.utils.log.LogUtil;
import com.loopj.android.http.PersistentCookieStore;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.impl.cookie.BasicClientCookie;

public class LoginModule {

    private static final String TAG = "LoginModule";
    public static int sequence = 1;

    public static void login(FlutterMethodCall flutterMethodCall) {

        MethodCall call = flutterMethodCall.mMethodCall;

        // call.arguments must be a JSON string; the values read later assume Gson's untyped
        // mapping of custom, with objects as Map, arrays as ArrayList and numbers as Double.
        MYFlutterMessage myFlutterMessage = new Gson().fromJson((String) call.arguments, MYFlutterMessage.class);
        Map map = (Map) myFlutterMessage.custom;
        LogUtil.init();

        analysisLoginData(map);
    }

    /**
     * Runs the same cookie import as analysisLoginData, but reads it from a custom.cookie entry
     * holding a JSON array string such as ["sid=abc; Domain=example.com"]; any exception, such as
     * a missing custom map or a non-string cookie value, is caught by the outer try and only
     * logged.
     */
    public static void setCookie(FlutterMethodCall flutterMethodCall) {

        try {

            MethodCall call = flutterMethodCall.mMethodCall;
            MethodChannel.Result result = flutterMethodCall.mResult;

            MYFlutterMessage myFlutterMessage = new Gson().fromJson((String) call.arguments, MYFlutterMessage.class);
            String cookieStr = (String) ((Map) myFlutterMessage.custom).get("cookie");

            // setCookie = [string, string,...]
            ArrayList<String> cookieList = new Gson().fromJson(cookieStr, ArrayList.class);

            // A null result from Gson ends the call before the saved cookie list or the cookie
            // store is changed.
            if (cookieList == null) {
                LogUtil.e(TAG, "analysisLoginData cookieList is null");
                return;
            }

            // The raw strings are saved before parsing, so entries that later fail to parse still
            // end up in the profile's list.
            UserProfileManger.getInstance().setSetCookieArrayList(cookieList);

            LogUtil.i(TAG, "analysisLoginData\turlList.size:" + cookieList.size());

            List<BasicClientCookie> basicClientCookies = new ArrayList<>();

            // Each string is parsed on its own; one malformed cookie is logged and skipped without
            // dropping the rest.
            for (String raw : cookieList) {
                try {
                    BasicClientCookie clientCookie = CookieUtil.parseRawCookie(raw);
                    basicClientCookies.add(clientCookie);
                } catch (Exception e) {
                    LogUtil.e(TAG, "analysisLoginData :" + LogUtil.getStackTraceString(e));
                    e.printStackTrace();
                }
            }

            String url = ApisInterface.ApiBaseUrlConfig.getURL();
            LogUtil.i(TAG, "analysisLoginData\turl:" + url);

            for (BasicClientCookie cookie : basicClientCookies) {

                //判断 Domain 是否与现在的Url包含
                String domain = cookie.getDomain();
                LogUtil.i(TAG, "analysisLoginData\tdomain:" + domain);
                if (TextUtils.isEmpty(domain) == false) {
                    if (url.contains(domain)) {
                        LogUtil.i(TAG, "analysisLoginData\turl contains domain");

                        // The store is fetched and re-attached to AsyncHttpClientUtil.client for
                        // every matching cookie, so the client uses this store even if it held a
                        // different one before.
                        PersistentCookieStore myCookieStore = CookieStore.getCookieStore(MyApplication.getInstance());
                        myCookieStore.addCookie(cookie);
                        AsyncHttpClientUtil.client.setCookieStore(myCookieStore);
                    }
                }
            }

        } catch (Exception e) {
            LogUtil.e(TAG, e + "analysisLoginData\tresponseJSON not contain");
        }
    }

    /**
     * Steps run in a fixed order with early returns: the auto flag and cookies are applied before
     * errorCode is checked, so a response that carries cookies but a failing errorCode still
     * updates the cookie store, yet builds no profile and leaves the login flag unchanged.
     */
    private static void analysisLoginData(Map map) {

        if (map.containsKey("responseJSON") == false) {
            LogUtil.e(TAG, "analysisLoginData\tresponseJSON not contain");
            return;
        }

        // containsKey only proves the key exists; a null value is rejected further down, after the
        // cookies have been handled.
        final Map responseJSON = (Map) map.get("responseJSON");

        // Runs before the headers check so mAuto is reset on every login, even when a later step
        // returns early.
        isAutoJumpToMainTabActivity(map);
        LogUtil.i(TAG, "analysisLoginData\tmAuto:" + mAuto);

        Map headers = (Map) map.get("headers");
        if (headers == null) {
            LogUtil.e(TAG, "analysisLoginData headers is null");
            return;
        }

        // set-cookie must be a list of header strings, as Gson builds for a JSON array; any other
        // type throws ClassCastException out of this method.
        ArrayList<String> cookieList = (ArrayList<String>) headers.get("set-cookie");

        if (cookieList == null) {
            LogUtil.e(TAG, "analysisLoginData cookieList is null");
            return;
        }

        UserProfileManger.getInstance().setSetCookieArrayList(cookieList);

        LogUtil.i(TAG, "analysisLoginData\turlList.size:" + cookieList.size());

        List<BasicClientCookie> basicClientCookies = new ArrayList<>();

        for (String raw : cookieList) {
            try {
                BasicClientCookie clientCookie = CookieUtil.parseRawCookie(raw);
                basicClientCookies.add(clientCookie);
            } catch (Exception e) {
                LogUtil.e(TAG, "analysisLoginData :" + LogUtil.getStackTraceString(e));
                e.printStackTrace();
            }
        }

        String url = ApisInterface.ApiBaseUrlConfig.getURL();
        LogUtil.i(TAG, "analysisLoginData\turl:" + url);

        for (BasicClientCookie cookie : basicClientCookies) {

            //判断 Domain 是否与现在的Url包含
            String domain = cookie.getDomain();
            LogUtil.i(TAG, "analysisLoginData\tdomain:" + domain);
            if (TextUtils.isEmpty(domain) == false) {
                if (url.contains(domain)) {
                    LogUtil.i(TAG, "analysisLoginData\turl contains domain");

                    PersistentCookieStore myCookieStore = CookieStore.getCookieStore(MyApplication.getInstance());
                    myCookieStore.addCookie(cookie);
                    AsyncHttpClientUtil.client.setCookieStore(myCookieStore);
                }
            }
        }

        LogUtil.i(TAG, "analysisLoginData\theaders:" + headers);


        if (responseJSON == null) {
            LogUtil.e(TAG, "analysisLoginData responseJSON map is null");
            return;
        }


        LogUtil.i(TAG, "analysisLoginData\tstart detect errorCode");

        // Any errorCode other than 200 stops here, before a profile is built.
        boolean hasError = errorCodeDetect(responseJSON);

        if (hasError) {
            return;
        }

        Map data = (Map) responseJSON.get("data");
        if (data == null) {
            LogUtil.e(TAG, "analysisLoginData data map is null");
            return;
        }

        LoginEntity loginEntity = new LoginEntity();

        final UserBean userBean = new UserBean();
        loginEntity.data = userBean;

        LogUtil.i(TAG, "analysisLoginData\tuserBean.id");
        // convertType turns Gson numbers into whole-number strings, so an id sent as 42 is stored
        // as "42" rather than "42.0"; missing or unsupported values become null.
        userBean.id = convertType(data.get("id"));

        LogUtil.i(TAG, "analysisLoginData\tuserBean.nickname");
        userBean.nickname = convertType(data.get("nickname"));

        LogUtil.i(TAG, "analysisLoginData\tuserBean.skype");
        userBean.skype = convertType(data.get("skype"));

        LogUtil.i(TAG, "analysisLoginData\tuserBean.qq");
        userBean.qq = convertType(data.get("qq"));

        LogUtil.i(TAG, "analysisLoginData\tuserBean.mobile");
        userBean.mobile = convertType(data.get("mobile"));

        LogUtil.i(TAG, "analysisLoginData\tuserBean.email");
        userBean.email = convertType(data.get("email"));

        LogUtil.i(TAG, "analysisLoginData\tuserBean.avatar");
        userBean.avatar = convertType(data.get("avatar"));

        LogUtil.i(TAG, "analysisLoginData\tuserBean.source");
        userBean.source = convertType(data.get("source"));

        LogUtil.i(TAG, "analysisLoginData\tuserBean.sdk_type");
        userBean.sdk_type = convertType(data.get("sdk_type"));

        UserProfileManger.getInstance().saveProfileFromBean(loginEntity);
        LogUtil.i(TAG, "analysisLoginData\tuserBean:" + userBean.toString());
        LogUtil.i("TAG_VELLEREL", "[登录]登录成功，准备进入主界面");
        ThirdPartManager.getInstance().setThirdPartLoginWithId();
        //将alias设置在JPush服务器上
        ThirdPartManager.getInstance().setJPushAlias(MyApplication.getInstance());

        autoLogin();
    }

    //返回true代表errorCode缺失、无法解析或不是200
    private static boolean errorCodeDetect(Map<String, Object> responseJSON) {

        // Gson hands JSON numbers over as Double, and numeric strings are parsed: 200 arrives as
        // 200.0 and passes, "200" and "200.0" parse to 200.0 and pass, while 401, "", "abc" or an
        // Integer or Boolean value all return true.
        LogUtil.i(TAG, "Method errorCodeDetect");

        Object errorCodeObject = responseJSON.get("errorCode");

        if (errorCodeObject == null) {

            LogUtil.e(TAG, "analysisLoginData\terrorCodeObject is null");

            return true;
        } else {

            double doubleErrorCode = 0; //正常的errorCode 为200

            if (errorCodeObject instanceof Double) {

                doubleErrorCode = (Double) errorCodeObject;

            } else if (errorCodeObject instanceof String) {

                String strErrorCode = (String) errorCodeObject;

                try {

                    if (TextUtils.isEmpty(strErrorCode)) {

                        LogUtil.e(TAG, "analysisLoginData\terrorCodeObject string  is empty");
                        return true;

                    }

                    doubleErrorCode = Double.parseDouble(strErrorCode);

                } catch (Exception e) {

                    LogUtil.e(TAG, "analysisLoginData\tdoubleErrorCode is not string number type:" + Log.getStackTraceString(e));
                    return true;

                }


            } else {
                LogUtil.e(TAG, "analysisLoginData\terrorCode Unknown Type:" + errorCodeObject.getClass().getName());
                return true;
            }

            if (doubleErrorCode != 200) {
                LogUtil.e(TAG, "analysisLoginData errorCode:" + doubleErrorCode);
                return true;
            }
        }

        return false;
    }

    /**
     * Set from the auto entry on each login; the log line in analysisLoginData is the only reader
     * in this class.
     */
    private static boolean mAuto;
    /**
     * Any value other than a real Boolean, such as the string "true", leaves mAuto false.
     */
    private static void isAutoJumpToMainTabActivity(Map map) {

        Object obj = map.get("auto");
        mAuto = false;
        if (obj == null) {
            mAuto = false;
            LogUtil.i(TAG, "auto is null");
        } else if (obj instanceof Boolean) {
            LogUtil.i(TAG, "auto is type of Boolean");
            mAuto = (Boolean) obj;

        } else {
            LogUtil.i(TAG, "auto is not type of Boolean " + "type :" + obj.getClass().getName());
            mAuto = false;
        }
    }

    /**
     * Double values are truncated toward zero by intValue, so 3.9 gives "3" and -2.5 gives "-2",
     * and a Double above Integer.MAX_VALUE saturates to 2147483647; Long, Boolean, maps and other
     * types fall through and return null, just as a null input does.
     */
    public static String convertType(Object obj) {

        LogUtil.i(TAG, "convertType");

        String result = null;

        if (obj == null) {

            LogUtil.e(TAG, "convertType\t: data is null");
            result = null;

        } else {

            LogUtil.i(TAG, "convertType:" + obj.getClass().getName());

            if (obj instanceof String) {

                result = (String) obj;

            } else if (obj instanceof Double) {

                result = String.valueOf(((Double) obj).intValue());

            } else if (obj instanceof Integer) {

                result = String.valueOf(obj);

            }
        }
        return result;

    }

    /**
     * Runs only at the end of a successful analysisLoginData; records a login-success event and
     * sets the login flag.
     */
    private static void autoLogin() {
        LogUtil.getDataUtil().dataUserLoginSuccess();
        LoginManager.instance().setLogined(true);
    }
}
