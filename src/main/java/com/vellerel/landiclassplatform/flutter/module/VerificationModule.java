/*
 * Runs a GeeTest slide captcha for Flutter as a fixed sequence of steps. verificationInit comes
 * first: it reads api_1 and api_2 from the message's custom map into captchaURL and validateURL
 * and initialises HttpUtils. verification stores the call and builds a GT3GeetestUtilsBind on the
 * UI thread. It then shows the loading dialog and fetches api_1 with RequestAPI1. continueVerify
 * hands that JSON to the SDK, and once the user solves the puzzle RequestAPI2 posts the result to
 * api_2. Results reach Flutter through verifyCallback, and the shared static fields are replaced
 * if a second verification starts before the first ends.
 */
package com.vellerel.landiclassplatform.flutter.module;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.geetest.sdk.Bind.GT3GeetestBindListener;
import com.geetest.sdk.Bind.GT3GeetestUtilsBind;
import com.geetest.sdk.GTCallBack;
import com.google.gson.Gson;
import com.vellerel.landiclassplatform.base.MyApplication;
import com.vellerel.landiclassplatform.flutter.FlutterMethodCall;
import com.vellerel.landiclassplatform.flutter.MYFlutterMessage;
import com.vellerel.landiclassplatform.flutter.util.HttpUtils;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VerificationModule {

    /**
     * Result codes sent to Flutter as the only element of the callback list, so Flutter compares
     * against these exact strings.
     */
    private static final String CANCEL = "2";
    private static final String FAILURE = "1";
    private static final String SUCCESS = "0";

    private static final String TAG = "VerificationModule";

    /**
     * Defaults that verificationInit overwrites with the configured api_1 and api_2 values.
     */
    private static String captchaURL = "https://www.geetest.com/demo/gt/register-slide";
    private static String validateURL = "https://www.geetest.com/demo/gt/validate-slide";


    /**
     * Created anew by each verify on the UI thread; both request tasks and all listener callbacks
     * dereference it.
     */
    private static GT3GeetestUtilsBind gt3GeetestUtils;

    /**
     * The pending call whose Result verifyCallback answers; each verify overwrites it.
     */
    private static FlutterMethodCall mFlutterMethodCall;


    /**
     * Fetches api_1 off the main thread and passes its JSON to continueVerify on the UI thread. If
     * the reply cannot be parsed, FAILURE is reported and the dialog is closed instead.
     */
    static class RequestAPI1 extends AsyncTask<Void, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(Void... params) {
            JSONObject jsonObject = null;

            //请求api_1接口
            String result = HttpUtils.requestGet(captchaURL);

            LogUtil.i(TAG, "doInBackground: " + result);
            try {
                jsonObject = new JSONObject(result);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e(TAG, "RequestAPI1 " + "doInBackground" + "\t" + ":" + LogUtil.getStackTraceString(e));
                // verifyCallback posts its reply to the UI thread itself, so calling it from this
                // background thread is allowed.
                verifyCallback(FAILURE);
            }
            return jsonObject;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            LogUtil.i(TAG, "RequestAPI1-->onPostExecute: " + jsonObject);
            if (jsonObject == null) {
                gt3GeetestUtils.gt3TestClose();
                return;
            }
            continueVerify(jsonObject);
        }
    }


    /**
     * Posts the dialog's result JSON to validateURL off the main thread, then handles the reply on
     * the UI thread. SUCCESS is reported only when the reply's status field equals "success". An
     * empty argument, an empty reply, any other status or unparsable JSON closes the dialog and
     * reports FAILURE.
     */
    static class RequestAPI2 extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            // An empty payload skips the request and leaves result null, so onPostExecute takes
            // the failure branch.
            if (!TextUtils.isEmpty(params[0])) {
                result = HttpUtils.requestPost(validateURL, params[0]);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            LogUtil.i(TAG, "RequestAPI2-->onPostExecute: " + result);
            if (!TextUtils.isEmpty(result)) {
                try {
                    JSONObject res_json = new JSONObject(result);
                    // getString throws when status is missing, which falls into the catch below
                    // and reports FAILURE.
                    if (TextUtils.equals("success", res_json.getString("status"))) {
                        //验证通过
                        gt3GeetestUtils.gt3TestFinish();
                        // Replaces the SDK completion callback with one that does nothing.
                        gt3GeetestUtils.setGtCallBack(new GTCallBack() {
                            @Override
                            public void onCallBack() {
                            }
                        });
                        LogUtil.i(TAG, "onPostExecute" + "\tsuccess");
                        verifyCallback(SUCCESS);
                    } else {
                        gt3GeetestUtils.gt3TestClose();
                        verifyCallback(FAILURE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e(TAG, "RequestAPI2 " + "doInBackground" + "\t" + ":" + LogUtil.getStackTraceString(e));
                    verifyCallback(FAILURE);
                    gt3GeetestUtils.gt3TestClose();
                }
            } else {
                verifyCallback(FAILURE);
                gt3GeetestUtils.gt3TestClose();
            }
        }
    }

    //初始化数据
    public static void verificationInit(FlutterMethodCall flutterMethodCall) {
        MethodCall methodCall = flutterMethodCall.mMethodCall;
        MethodChannel.Result result = flutterMethodCall.mResult;

        // The argument must be a JSON string whose custom field is a map holding api_1 and api_2.
        // A non-string argument fails the cast, and a missing key leaves that URL null.
        String mCustom = (String) methodCall.arguments;
        MYFlutterMessage myFlutterMessage = new Gson().fromJson(mCustom, MYFlutterMessage.class);
        Map mConfig = (Map)myFlutterMessage.custom;
        String api1 = (String)mConfig.get("api_1");
        String api2 = (String)mConfig.get("api_2");
        captchaURL = api1;
        validateURL = api2;

        //初始化Http
        HttpUtils.init();

        LogUtil.i(TAG, "verificationInit"
                + "\t" + "api_1:" + api1
                + "\t" + "api_2:" + api2
        );
    }

    /**
     * Public entry point from the Flutter dispatcher; all work happens in verify.
     */
    public static void verification(FlutterMethodCall flutterMethodCall) {
        verify(flutterMethodCall);
    }


    private static void verify(FlutterMethodCall flutterMethodCall) {
        // Stored before any async work so verifyCallback can answer this call from whichever
        // thread reports the result.
        mFlutterMethodCall = flutterMethodCall;
        LogUtil.i(TAG, "Method verification");
        LogUtil.i(TAG, "verification"
                + "\t" + "Thread.currentThread().getName():" + Thread.currentThread().getName()
        );

        LogUtil.i(TAG, "continueVerify"
                + "\t" + "captchaURL:" + captchaURL
                + "\t" + "validateURL:" + validateURL
        );

        MyApplication.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The SDK object is bound to the current Activity and configured with a 15 000 ms
                // request timeout and a 10 000 ms webview timeout before the loading dialog
                // appears.
                gt3GeetestUtils = new GT3GeetestUtilsBind(MyApplication.getInstance().getCurrentActivity());
                gt3GeetestUtils.setDebug(false);
                gt3GeetestUtils.setTimeout(15 * 1000);
                gt3GeetestUtils.setWebviewTimeout(10 * 1000);

                startCustomVerify();
            }
        });
    }


    /**
     * 定义验证结果返回方法
     */
    private static synchronized void verifyCallback(final String callbackResult) {
        final ArrayList aList = new ArrayList();
        aList.add(callbackResult);

        MyApplication.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    //数据返回
                    MYFlutterMessage myFlutterMessage = new MYFlutterMessage();
                    myFlutterMessage.custom = aList;
                    mFlutterMethodCall.mResult.success(myFlutterMessage.castedString());
                } catch (Exception e) {
                    LogUtil.i(TAG, e.toString());
                }
            }
        });
    }



    /**
     * GeeTest初始化
     */
    private static void startCustomVerify() {
        gt3GeetestUtils.showLoadingDialog(MyApplication.getInstance().getCurrentActivity(), null);
        gt3GeetestUtils.setDialogTouch(true);
        // RequestAPI1 runs in the background and continues on the UI thread, so the loading dialog
        // shown above stays up until the api_1 reply arrives or fails.
        new RequestAPI1().execute();
    }



    /**
     * 使用api_1返回的数据启动验证
     */
    private static void continueVerify(JSONObject jsonObject) {
        // The api_1 JSON already fetched is given to the SDK before getGeetest starts the dialog.
        gt3GeetestUtils.gtSetApi1Json(jsonObject);

        LogUtil.i(TAG, "continueVerify"
                + "\t" + "captchaURL:" + captchaURL
                + "\t" + "validateURL:" + validateURL
        );

        gt3GeetestUtils.getGeetest(MyApplication.getInstance().getCurrentActivity(), captchaURL, validateURL, null, new GT3GeetestBindListener() {

            @Override
            public void gt3CloseDialog(int delay) {
                LogUtil.i(TAG, "gt3CloseDialog-->num: " + delay);
                // The SDK's close notification is reported to Flutter as CANCEL.
                verifyCallback(CANCEL);
            }

            @Override
            public Map<String, String> gt3CaptchaApi1() {
                LogUtil.i(TAG, "gt3CaptchaApi1");
                Map<String, String> mapRequest = new HashMap<>();
                // Extra parameters for the SDK's api_1 request: the current time in milliseconds
                // as a string.
                mapRequest.put("time", System.currentTimeMillis() + "");
                return mapRequest;
            }

            @Override
            public void gt3FirstResult(JSONObject firstResult) {
                LogUtil.i(TAG, "gt3FirstResult-->" + firstResult);
            }

            @Override
            public void gt3DialogReady() {
                LogUtil.i(TAG, "gt3DialogReady");
            }

            /**
             * 返回数据统计
             */
            @Override
            public void gt3GeetestStatisticsJson(JSONObject statisticsJson) {
                LogUtil.i(TAG, "gt3GeetestStatisticsJson-->" + statisticsJson);
            }

            @Override
            public boolean gt3SetIsCustom() {
                LogUtil.i(TAG, "gt3SetIsCustom");
                // Returning true selects the custom flow, in which the two-argument
                // gt3GetDialogResult below receives the puzzle result and this class posts it to
                // api_2 itself.
                return true;
            }

            @Override
            public void gt3GetDialogResult(String result) {
                LogUtil.i(TAG, "gt3GetDialogResult-->" + result);
            }

            @Override
            public void gt3GetDialogResult(boolean status, String result) {
                LogUtil.i(TAG, "gt3GetDialogResult-->status: " + status + "result: " + result);
                // When status is true, the whole result JSON is forwarded to RequestAPI2. Reading
                // the three geetest_ fields first fails fast when any is absent, and that
                // exception is only logged, so no request is sent.
                if (status) {
                    try {

                        JSONObject res_json = new JSONObject(result);
                        Map<String, String> validateParams = new HashMap<>();
                        validateParams.put("geetest_challenge", res_json.getString("geetest_challenge"));
                        validateParams.put("geetest_validate", res_json.getString("geetest_validate"));
                        validateParams.put("geetest_seccode", res_json.getString("geetest_seccode"));

                        new RequestAPI2().execute(res_json.toString());

                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtil.e(TAG, "continueVerify" + " " + "gt3GetDialogResult\t:" + LogUtil.getStackTraceString(e));
                    }
                } else {
                    // With status false no api_2 request is made, and the dialog is closed
                    // instead.
                    gt3GeetestUtils.gt3TestClose();
                }
            }

            @Override
            public Map<String, String> gt3SecondResult() {
                LogUtil.i(TAG, "gt3SecondResult");
                Map<String, String> mapSecondResult = new HashMap<>();
                // Returns a fixed one-entry map to the SDK for its second-stage request.
                mapSecondResult.put("test", "test");
                return mapSecondResult;
            }

            @Override
            public void gt3DialogSuccessResult(String successResult) {
                LogUtil.i(TAG, "gt3DialogSuccessResult-->" + successResult);
                // Same status check as RequestAPI2, but "success" here only finishes the dialog
                // and sends nothing to Flutter. Another status or bad JSON reports FAILURE, and an
                // empty result only closes the dialog.
                if (!TextUtils.isEmpty(successResult)) {
                    try {
                        JSONObject res_json = new JSONObject(successResult);
                        if (TextUtils.equals("success", res_json.getString("status"))) {
                            //验证通过
                            gt3GeetestUtils.gt3TestFinish();
                            gt3GeetestUtils.setGtCallBack(new GTCallBack() {
                                @Override
                                public void onCallBack() {
                                }
                            });
                        } else {
                            //验证失败
                            verifyCallback(FAILURE);
                            gt3GeetestUtils.gt3TestClose();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtil.e(TAG, "continueVerify" + " " + "gt3DialogSuccessResult\t:" + LogUtil.getStackTraceString(e));
                        verifyCallback(FAILURE);
                    }
                } else {
                    gt3GeetestUtils.gt3TestClose();
                }
            }

            @Override
            public void gt3DialogOnError(String errorResult) {
                LogUtil.i(TAG, "gt3DialogOnError-->" + errorResult);
                // SDK errors report FAILURE; the dialog is not closed here.
                verifyCallback(FAILURE);
            }
        });
    }


}
