/*
 * Runs a slide-captcha check for React Native callers and sends one status string back through a
 * JS callback. verify picks an activity, builds the captcha helper on the UI thread, shows a
 * loading dialog and fetches the first-stage JSON from captchaURL in RequestAPI1. continueVerify
 * hands that JSON to the helper, and its listener posts the user's result to validateURL through
 * RequestAPI2. The URLs are static and shared by every instance, while the helper, activity and
 * callback are per-run fields. rnCallback lets only the first outcome of a run reach JS, and
 * verificationInit should run before verification, or the built-in default URLs are used.
 */
package com.vellerel.landiclassplatform.rn.rnmodule;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.geetest.sdk.Bind.GT3GeetestBindListener;
import com.geetest.sdk.Bind.GT3GeetestUtilsBind;
import com.geetest.sdk.GTCallBack;
import com.vellerel.landiclassplatform.flutter.util.HttpUtils;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VerificationModule extends ReactContextBaseJavaModule{

    private static final String TAG = "VerificationModule";
    /**
     * Status strings passed to the JS callback: "0" for success, "1" for failure, "2" when the
     * dialog was closed by the user.
     */
    private static final String SUCCESS = "0";
    private static final String FAILURE = "1";
    private static final String CANCEL = "2";
    private GT3GeetestUtilsBind gt3GeetestUtils;
    private boolean isActivity;
    private Activity currentActivity;
    private ReactApplicationContext mReactContext;

    private Callback mChannelCallback;
    /**
     * Set once the callback has fired for the current run; verify resets it so each new run can
     * report again, and it is volatile because worker threads read it.
     */
    private volatile boolean isFailureCall;

    /**
     * Static, so URLs set through verificationInit apply to every instance of this module until
     * they are changed again.
     */
    private static String captchaURL = "https://www.geetest.com/demo/gt/register-slide";
    private static String validateURL = "https://www.geetest.com/demo/gt/validate-slide";

    public VerificationModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.mReactContext = reactContext;
    }

    @Override
    public String getName() {
        return TAG;
    }

    @ReactMethod
    public void verificationInit(String api1,String api2){
        captchaURL = api1;
        validateURL = api2;
        HttpUtils.init();
        LogUtil.i(TAG,"verificationInit\tapi1:"+api1+"\tapi2:"+api2);
    }

    @ReactMethod
    public void verification(Callback callback){
        verify(callback,false,null);
    }

    /**
     * Shared entry point: type true uses the given activity, for native callers, while false takes
     * the activity now in front of React Native. The callback and flag are set before any early
     * exit, so even the null-activity failure below reaches the caller.
     */
    public void verify(Callback callback,boolean type,Activity activity){
        mChannelCallback = callback;
        isFailureCall = false;
        LogUtil.i(TAG,"Method verification");
        LogUtil.i(TAG,"verification\tThread.currentThread().getName():"+Thread.currentThread().getName());
        LogUtil.i(TAG, "continueVerify\tcaptchaURL:"+captchaURL+"\tvalidateURL:"+validateURL);
        if (type) {
            currentActivity = activity;
        } else {
            currentActivity = mReactContext.getCurrentActivity();
        }
        // Without an activity no dialog can be shown, so FAILURE is sent at once and nothing else
        // runs.
        if (currentActivity == null) {
            rnCallback(FAILURE);
            return;
        }
        // The helper creates dialogs, so it is built and started on the activity's UI thread;
        // verify itself may be called from the React Native module thread.
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                gt3GeetestUtils = new GT3GeetestUtilsBind(currentActivity);
                //关闭验证码的debug模式
                gt3GeetestUtils.setDebug(false);
                //接口超时时间
                gt3GeetestUtils.setTimeout(15000);
                //webview加载超时时间
                gt3GeetestUtils.setWebviewTimeout(10000);
                startCustomVerify();
            }
        });
    }

    //将验证结果回传给RN，只回传一次
    private synchronized void rnCallback(String status) {
        // First outcome wins: for example, a FAILURE from gt3DialogOnError followed by a CANCEL
        // from gt3CloseDialog delivers only "1". The method is synchronized because RequestAPI1
        // can report from its worker thread.
        if (!isFailureCall) {
            mChannelCallback.invoke(status);
            isFailureCall = true;
        }
    }



    //客户端自定义API1方式，过dialog
    private void startCustomVerify() {
        //显示Gt3Dialog
        gt3GeetestUtils.showLoadingDialog(currentActivity, null);
        //设置触摸dialog外围是否自动消失
        gt3GeetestUtils.setDialogTouch(true);
        // The GET runs off the main thread, and the loading dialog shown above stays up until the
        // result returns.
        new RequestAPI1().execute();
    }

    /**
     * Fetches the first-stage captcha JSON: doInBackground runs on a worker thread, and
     * onPostExecute runs on the UI thread.
     */
    class RequestAPI1 extends AsyncTask<Void, Void, JSONObject> {
        @Override
        protected JSONObject doInBackground(Void... params) {
            String resultStr = HttpUtils.requestGet(captchaURL);
            LogUtil.i(TAG,"doInBackground: " + resultStr);
            JSONObject jsonObject = null;
            // Any parse exception is caught here; FAILURE is reported right away from the worker
            // thread, and null is returned to onPostExecute.
            try {
                jsonObject = new JSONObject(resultStr);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e(TAG,"RequestAPI1 doInBackground\t:"+LogUtil.getStackTraceString(e));
                rnCallback(FAILURE);
            }
            return jsonObject;
        }

        @Override
        protected void onPostExecute(JSONObject parmas) {
            LogUtil.i(TAG,"RequestAPI1-->onPostExecute: " + parmas);
            // Null means the failure has already been reported, so only the loading dialog is
            // closed; any CANCEL that closing leads to is dropped by rnCallback.
            if (parmas == null) {
                gt3GeetestUtils.gt3TestClose();
                return;
            }
            continueVerify(parmas);
        }
    }

    //客户端自定义API1方式
    private void continueVerify(JSONObject parmas) {
        // The prefetched JSON is given to the helper before getGeetest starts the check, so the
        // helper works from this data.
        gt3GeetestUtils.gtSetApi1Json(parmas);
        LogUtil.i(TAG, "continueVerify\tcaptchaURL:"+captchaURL+"\tvalidateURL:"+validateURL);
        //开启验证
        gt3GeetestUtils.getGeetest(currentActivity, captchaURL, validateURL, null, new GT3GeetestBindListener() {

            //dialog关闭，视为用户取消
            @Override
            public void gt3CloseDialog(int num) {
                LogUtil.i(TAG, "gt3CloseDialog-->num: " + num);
                rnCallback(CANCEL);
            }

            //api1接口的自定义参数
            @Override
            public Map<String, String> gt3CaptchaApi1() {
                LogUtil.i(TAG, "gt3CaptchaApi1");
                Map<String, String> map = new HashMap<String, String>();
                // Adds the current time in milliseconds as a "time" parameter for the first-stage
                // request.
                map.put("time", "" + System.currentTimeMillis());
                return map;
            }

            //api1回调,返回api1数据
            @Override
            public void gt3FirstResult(JSONObject jsonObject) {
                LogUtil.i(TAG, "gt3FirstResult-->" + jsonObject);
            }

            //极验验证图片加载完毕后，回调该方法。
            @Override
            public void gt3DialogReady() {
                LogUtil.i(TAG, "gt3DialogReady");
            }

            //自定义统计数据
            @Override
            public void gt3GeetestStatisticsJson(JSONObject jsonObject) {
                LogUtil.i(TAG, "gt3GeetestStatisticsJson-->" + jsonObject);
            }

            //使用自定义二次验证
            @Override
            public boolean gt3SetIsCustom() {
                LogUtil.i(TAG, "gt3SetIsCustom");
                // Returning true asks the helper for custom second-stage handling; this listener
                // does that itself by posting the result through RequestAPI2.
                return true;
            }

            @Override
            public void gt3GetDialogResult(String s) {
                LogUtil.i(TAG, "gt3GetDialogResult-->" + s);
            }

            @Override
            public void gt3GetDialogResult(boolean b, String geetestResult) {
                LogUtil.i(TAG, "gt3GetDialogResult-->status: " + b + "result: " + geetestResult);
                // b true means the user passed the slide. The result must then hold
                // geetest_challenge, geetest_validate and geetest_seccode; a missing key throws
                // before any request is sent and is only logged.
                if (b) {
                    //将验证数据交给自己的服务器进行二次验证
                    try {
                        JSONObject jsonObject = new JSONObject(geetestResult);
                        Map<String, String> validateParams = new HashMap<>();
                        validateParams.put("geetest_challenge", jsonObject.getString("geetest_challenge"));
                        validateParams.put("geetest_validate", jsonObject.getString("geetest_validate"));
                        validateParams.put("geetest_seccode", jsonObject.getString("geetest_seccode"));
                        // The body posted to validateURL is the whole result JSON, serialized
                        // again.
                        new RequestAPI2().execute(jsonObject.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtil.e(TAG,"continueVerify gt3GetDialogResult\t:"+LogUtil.getStackTraceString(e));
                    }
                } else {
                    // A failed slide only closes the dialog here and sends no status itself.
                    gt3GeetestUtils.gt3TestClose();
                }
            }

            /**
             * 设置自定义二次验证数据
             * @return 返回自定义的二次验证数据
             */
            @Override
            public Map<String, String> gt3SecondResult() {
                LogUtil.i(TAG, "gt3SecondResult");
                Map<String, String> map = new HashMap<String, String>();
                map.put("test", "test");
                return map;
            }

            //二次验证结果
            @Override
            public void gt3DialogSuccessResult(String s) {
                LogUtil.i(TAG, "gt3DialogSuccessResult-->" + s);
                // Handles a second-stage response that carries a status field: "success" finishes
                // the dialog, while any other status or an unparsable body reports FAILURE. An
                // empty string only closes the dialog.
                if (!TextUtils.isEmpty(s)) {
                    try {
                        String status = new JSONObject(s).getString("status");
                        if ("success".equals(status)) {
                            gt3GeetestUtils.gt3TestFinish();
                            gt3GeetestUtils.setGtCallBack(new GTCallBack() {
                                @Override
                                public void onCallBack() {
                                }
                            });
                        } else {
                            rnCallback(FAILURE);
                            gt3GeetestUtils.gt3TestClose();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtil.e(TAG,"continueVerify gt3DialogSuccessResult\t:"+LogUtil.getStackTraceString(e));
                        rnCallback(FAILURE);
                    }
                } else {
                    gt3GeetestUtils.gt3TestClose();
                }
            }

            @Override
            public void gt3DialogOnError(String s) {
                LogUtil.i(TAG, "gt3DialogOnError-->" + s);
                // Any error reported by the helper ends the run as FAILURE.
                rnCallback(FAILURE);
            }
        });
    }



    //API2 二次验证
    class RequestAPI2 extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            String resultStr = null;
            // An empty or null body skips the POST and leaves the result null, which onPostExecute
            // turns into FAILURE.
            if (!TextUtils.isEmpty(params[0])) {
                resultStr = HttpUtils.requestPost(validateURL, params[0]);
            }
            return resultStr;
        }

        @Override
        protected void onPostExecute(String result) {
            LogUtil.i(TAG,"RequestAPI2-->onPostExecute: " + result);
            // Example: a response of {"status":"success"} finishes the dialog and sends "0".
            // {"status":"fail"}, a body without status, non-JSON text or no response at all closes
            // the dialog and sends "1".
            if (!TextUtils.isEmpty(result)) {
                try {
                    String status = new JSONObject(result).getString("status");
                    if ("success".equals(status)) {
                        gt3GeetestUtils.gt3TestFinish();
                        gt3GeetestUtils.setGtCallBack(new GTCallBack() {
                            @Override
                            public void onCallBack() {
                            }
                        });
                        LogUtil.i(TAG,"onPostExecute\tsuccess");
                        rnCallback(SUCCESS);
                    } else {
                        gt3GeetestUtils.gt3TestClose();
                        rnCallback(FAILURE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e(TAG,"RequestAPI2 doInBackground\t:"+LogUtil.getStackTraceString(e));
                    rnCallback(FAILURE);
                    gt3GeetestUtils.gt3TestClose();
                }
            } else {
                rnCallback(FAILURE);
                gt3GeetestUtils.gt3TestClose();
            }
        }
    }
}
