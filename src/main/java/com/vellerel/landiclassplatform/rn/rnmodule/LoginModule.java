/*
 * Bridges a React Native login result into native app state: JS calls login with a map holding the
 * response body, its headers and an optional auto flag. login checks the input and hands it to
 * analysisLoginData. That method saves the set-cookie headers, installs the parsed cookies whose
 * domain fits the API base URL, checks errorCode and copies the user fields into a saved profile.
 * Only after a full success does it set the crash-report user id, request a push alias and mark
 * the user as logged in. The module also listens on EventBus for cookie-expiry events and tells JS
 * to log in again; it registers on construction and unregisters when the bridge is destroyed.
 */
package com.vellerel.landiclassplatform.rn.rnmodule;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.vellerel.landiclassplatform.entity.LoginEntity;
import com.vellerel.landiclassplatform.entity.UserBean;
import com.vellerel.landiclassplatform.http.ApisInterface;
import com.vellerel.landiclassplatform.http.AsyncHttpClientUtil;
import com.vellerel.landiclassplatform.http.abouthttp.CookieStore;
import com.vellerel.landiclassplatform.rn.rnevent.RNCookieExpireEvent;
import com.vellerel.landiclassplatform.flutter.util.CookieUtil;
import com.vellerel.landiclassplatform.tool.TagAliasOperatorHelper;
import com.vellerel.landiclassplatform.utils.LoginManager;
import com.vellerel.landiclassplatform.utils.UserProfileManger;
import com.vellerel.landiclassplatform.utils.log.LogFileFactory;
import com.vellerel.landiclassplatform.utils.log.LogUtil;
import com.loopj.android.http.PersistentCookieStore;
import com.tencent.bugly.crashreport.CrashReport;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.http.impl.cookie.BasicClientCookie;

/**
 * className:com.vellerel.landiclassplatform.rn.rnmodule
 * classUsage: rn登录模块
 */
public class LoginModule extends ReactContextBaseJavaModule {

    private static final String TAG = "LoginModule";

    private final UserProfileManger mUserProfileManger;

    private ReactApplicationContext mReactContext;

    /**
     * Set on every analysisLoginData call that has a responseJSON key, from the boolean "auto"
     * entry; any missing or non-Boolean value gives false.
     */
    private boolean mAuto;

    /**
     * Shared by all instances and raised before each alias request, so the first request sends 2,
     * the next 3, and so on.
     */
    public static int sequence = 1;

    public LoginModule(ReactApplicationContext reactContext) {
        super(reactContext);
        // The guard keeps this instance from being registered with the bus a second time.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        mReactContext = reactContext;
        mUserProfileManger = UserProfileManger.getInstance();
    }

    @Override                                                                        //getName()用于暴露模块在js中调用的名字
    public String getName() {
        return "LoginModule";
    }

    @Override
    public void onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy();
        // Unregistering lets the bus drop its reference to this module once the bridge is gone, so
        // later cookie events are not sent to a dead context.
        EventBus.getDefault().unregister(this);
    }

    @ReactMethod
    public void login(ReadableMap data) {
        LogUtil.init(); //LogUtil单例初始化，用以记录日志
        if (data == null) {
            LogUtil.e(TAG, "login\tdata is null");                      //接收的data为空，打印日志
        } else {
            HashMap<String, Object> map = data.toHashMap();               //toHashMap将收集到的rn传过来的数据转成HashMap形式
             if(map==null){
                LogUtil.e(TAG, "login\tmap data is null");            //map为空，打印日志
            }else{
                // Only the keys are logged, never the values.
                Set<Map.Entry<String, Object>> entrys = map.entrySet();          //打印map中的k和v
                for (Map.Entry<String, Object> entry : entrys) {
                    LogUtil.i(TAG, "login\tentry.getKey():" + entry.getKey());
                }
                // The HTTP helper is initialised here, before analysisLoginData reaches the cookie
                // step that uses AsyncHttpClientUtil.client.
                AsyncHttpClientUtil.init(mReactContext);
                analysisLoginData(map);                                   //解析map中的数据
            }
            
        }
    }

    /**
     * Steps run in a fixed order and each failed check returns early. Cookies are stored before
     * responseJSON and errorCode are checked, so a failed login still leaves its cookies saved.
     */
    private void analysisLoginData(HashMap<String, Object> map) {
        if (!map.containsKey("responseJSON")) {
            LogUtil.e(TAG, "analysisLoginData\tresponseJSON not contain");
            return;
        }

        Map<String, Object> responseJSON = (Map) map.get("responseJSON"); //提取map中responseJSON
        // mAuto is set before any header check, so it reflects this call even when a later step
        // returns early.
        isAutoJumpToMainTabActivity(map);
        LogUtil.i(TAG, "analysisLoginData\tmAuto:" + mAuto);

        Map<String, Object> headers = (Map) map.get("headers");               //提取map中的headers
        
        if (headers == null) {
            LogUtil.e(TAG, "analysisLoginData headers is null");
            return;
        }
        
        ArrayList<String> cookieList = (ArrayList) headers.get("set-cookie");
        if (cookieList == null) {                        //判断访问结果是否有set-cookie
            LogUtil.e(TAG, "analysisLoginData cookieList is null");
            return;
        }
        // The raw header strings are saved as they are, before parsing, so entries that fail to
        // parse below are still kept in the profile.
        UserProfileManger.getInstance().setSetCookieArrayList(cookieList);      //保存登录信息cookie到本地
        LogUtil.i(TAG, "analysisLoginData\turlList.size:" + cookieList.size());
        ArrayList<BasicClientCookie> list = new ArrayList<>();
        for (String urlString : cookieList) {
            // A cookie string that throws while parsing is logged and skipped, and the rest are
            // still processed.
            try {
                BasicClientCookie cookie = CookieUtil.parseRawCookie(urlString);     //解析set-cookie字符串 并封装进cookie中
                list.add(cookie);
            } catch (Exception e) {
                LogUtil.e(TAG, "analysisLoginData :" + LogUtil.getStackTraceString(e));
                e.printStackTrace();
            }
        }

        String url = ApisInterface.ApiBaseUrlConfig.getURL();    //打印服务端地址
        LogUtil.i(TAG, "analysisLoginData\turl:" + url);
        // 保存域名属于服务端地址的cookie
        for (BasicClientCookie bcc : list) {
            String domain = bcc.getDomain();
            LogUtil.i(TAG, "analysisLoginData\tdomain:" + domain);
            // Cookies with a null or empty domain are dropped. The match is a plain substring
            // test: a cookie is kept if its domain text appears anywhere in the base URL string.
            if (TextUtils.isEmpty(domain) == false) {
                if (url.contains(domain)) {
                    LogUtil.i(TAG, "analysisLoginData\turl contains domain");
                    // For each matching cookie the store is fetched, the cookie added and the
                    // store set again on the shared client.
                    PersistentCookieStore myCookieStore = CookieStore.getCookieStore(mReactContext);
                    myCookieStore.addCookie(bcc);
                    AsyncHttpClientUtil.client.setCookieStore(myCookieStore);
                }
            }
        }
        LogUtil.i(TAG, "analysisLoginData\theaders:" + headers.keySet());
        
        // The key was checked at the start, but its value can still be null; that case is only
        // caught here, after cookies are handled.
        if (responseJSON == null) {
            LogUtil.e(TAG, "analysisLoginData responseJSON map is null");
            return;
        }

        LogUtil.i(TAG, "analysisLoginData\tstart detect errorCode");
        // A true result means the login failed, so no profile is built.
        if (errorCodeDetect(responseJSON)) {                 //处理errorCode的情况
            return;
        }

        HashMap<String, Object> data = (HashMap) responseJSON.get("data");       //提取responseJSON中的data字段，data字段中继续提取数据

        if (data == null) {
            LogUtil.e(TAG, "analysisLoginData data map is null");
            return;
        }

        LoginEntity loginEntity = new LoginEntity();                    //创建登录的实体类
        UserBean userBean = new UserBean();                             //创建实体类UserBean的实例
        loginEntity.data = userBean;

        LogUtil.i(TAG, "analysisLoginData\tuserBean.id");
        // convertType turns each value into a String or null; for example, an id that arrives from
        // JS as the Double 1024.0 is stored as "1024".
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


        // The profile is saved first; the crash id, the push alias and the logged-in flag follow
        // in that order, and only when every check above has passed.
        UserProfileManger.getInstance().saveProfileFromBean(loginEntity);       //登录信息存到本地

        LogUtil.i(TAG, "analysisLoginData\tuserBean:" + userBean.toString());

        LogUtil.i("TAG_VELLEREL", "[登录]登录成功，准备进入主界面");
        setCrashBuglyId();
        setJPushAlias();
        autoLogin();
        
    }

    private void setJPushAlias() {
        final String methodName = "setJPushAlias";
        TagAliasOperatorHelper.TagAliasBean tagAliasBean = new TagAliasOperatorHelper.TagAliasBean();
        tagAliasBean.action = 2;
        sequence++;
        String id = LogFileFactory.getId();
        // Concatenation gives, for an id of "42", the alias "s42"; a null id would give "snull".
        String alias = "s" + id;
        tagAliasBean.alias = alias;
        tagAliasBean.isAliasAction = true;
        LogUtil.i(TAG, "className:" + TAG + " methodName:" + methodName + "\tsequence:" + sequence);
        LogUtil.i(TAG, "className:" + TAG + " methodName:" + methodName + "\ttagAliasBean:" + tagAliasBean.toString());
        // The request is handed over with the just-raised sequence number, so each call sends a
        // different number.
        TagAliasOperatorHelper.getInstance().handleAction(mReactContext, sequence, tagAliasBean);
    }


    /**
     * @return false的情况是errorCode是200
     * @Methods Name errorCodeDetect
     * @param responseJSON {
     * errorCode	状态码，正常情况为200
     * }
     */
    private boolean errorCodeDetect(Map<String, Object> responseJSON) {
        // Returns true for any failure and false only when the code equals 200. A Double of 200.0
        // or a String "200" passes. Null, an empty or non-numeric String, or any other type counts
        // as a failure; an Integer 200 is one such type.
        final String methodName = "errorCodeDetect";
        LogUtil.i(TAG, "Method " + methodName);
        Object errorCodeObject = responseJSON.get("errorCode");
        if (errorCodeObject == null) {
            LogUtil.e(TAG, "analysisLoginData\terrorCodeObject is null");
            return true;
        } else {
            double doubleErrorCode = 0;
            if (errorCodeObject instanceof Double) {
                doubleErrorCode = (Double) errorCodeObject;
            } else if (errorCodeObject instanceof String) {
                String StringErrorCodeObject = (String) errorCodeObject;
                try {
                    if (TextUtils.isEmpty(StringErrorCodeObject)) {
                        LogUtil.e(TAG, "analysisLoginData\terrorCodeObject string  is empty");
                        return true;
                    }
                    // "200.0" and "2e2" both parse to 200.0 and pass. "abc" throws and is handled
                    // as a failure by the catch below.
                    doubleErrorCode = Double.parseDouble(StringErrorCodeObject);
                } catch (Exception e) {
                    LogUtil.e(TAG, "analysisLoginData\tdoubleErrorCode is not string number type:" + Log.getStackTraceString(e));
                    return true;
                }
            } else {
                LogUtil.e(TAG, "analysisLoginData\terrorCode Unknown Type:" + errorCodeObject.getClass().getName());
                return true;
            }

            if (doubleErrorCode != 200.0) {
                LogUtil.e(TAG, "analysisLoginData errorCode:" + doubleErrorCode);
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Despite its name, this method only sets mAuto and starts no screen.
     */
    private void isAutoJumpToMainTabActivity(HashMap<String, Object> map) {
        Object autoObject = map.get("auto");
        if (autoObject == null) {
            LogUtil.i(TAG, "auto is null");
            mAuto = false;
        } else {
            if (autoObject instanceof Boolean) {
                LogUtil.i(TAG, "auto is type of Boolean");
                mAuto = (Boolean) autoObject;
            } else {
                LogUtil.i(TAG, "auto is not type of Boolean type :" + autoObject.getClass().getName());
                mAuto = false;
            }
        }
    }

    /**
     * Strings pass through unchanged. A Double is cut to its integer part, so 12.9 becomes "12".
     * An Integer is printed as it is. Null or any other type, such as Boolean or Long, gives null.
     */
    public String convertType(Object data) {
        final String methodName = "convertType";
        LogUtil.i(TAG, methodName);
        String convertData = null;
        if (data == null) {
            LogUtil.e(TAG, methodName + "\t: data is null");
            return convertData;
        }
        LogUtil.i(TAG, methodName + ":" + data.getClass().getName());
        if (data instanceof String) {
            convertData = (String) data;
        } else if (data instanceof Double) {
            Double doubleData = (Double) data;
            // intValue cuts off the fraction without rounding, and a value outside the int range
            // is clamped to that range's limit.
            int intData = doubleData.intValue();
            convertData = String.valueOf(intData);
        } else if (data instanceof Integer) {
            convertData = String.valueOf(data);
        }
        return convertData;
    }

    private void autoLogin() {
	// Runs last and only on full success: it records the login event and sets the app-wide
	// logged-in flag.
	LogUtil.getDataUtil().dataUserLoginSuccess();
	LoginManager.instance().setLogined(true);
    }
    
    /**
     * set bugly's userId to identify the login-user
     * used for bugly to track errors in each user
     */
    private void setCrashBuglyId() {
    	String id = LogFileFactory.getId();
    	// Tags later crash reports with the same id that setJPushAlias uses for the alias.
    	CrashReport.setUserId(id);
    }

    /**
     * EventBus calls this method by its onEvent name for each posted RNCookieExpireEvent. The
     * handler only forwards a "JSAutoLogin" signal with no data, so JS must run the login again,
     * which comes back through login.
     */
    public void onEvent(RNCookieExpireEvent rnCookieExpireEvent) {
        LogUtil.i(TAG, "Method onEvent RNCookieExpireEvent");
        sendEvent(mReactContext, "JSAutoLogin", null);
    }

    /**
     * Events are sent through the device event emitter, so JS listeners subscribed to the given
     * name receive them; params may be null, as with the "JSAutoLogin" signal.
     */
    private void sendEvent(ReactContext reactContext, String eventName, @Nullable WritableMap params) {
        reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }

}
