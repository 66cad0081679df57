// Stand-in for the Geetest captcha SDK (not served here). The slide puzzle is a web page from
// Geetest's servers that cannot be shown here, so no user answer can ever be produced: getGeetest
// goes through the listener as far as it can without one and then reports the dialog error that the
// SDK gives when its web view does not load. It never reports a passed captcha, and it never makes
// the api_1 / api_2 requests itself.
package com.geetest.sdk.Bind;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.geetest.sdk.GTCallBack;

import org.json.JSONObject;

import java.util.Map;

public class GT3GeetestUtilsBind {

    private static final String TAG = "GT3GeetestUtilsBind";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final Activity activity;
    private boolean debug;
    private int timeout;
    private int webviewTimeout;
    private boolean dialogTouch;
    private JSONObject api1Json;
    private boolean finished;
    private boolean closed;
    private GTCallBack gtCallBack;

    public GT3GeetestUtilsBind(Activity activity) {
        this.activity = activity;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /** Time limit of the SDK's own requests, in milliseconds. */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /** Time limit for loading the captcha web page, in milliseconds. */
    public void setWebviewTimeout(int webviewTimeout) {
        this.webviewTimeout = webviewTimeout;
    }

    /** Nothing is drawn: the loading dialog has no counterpart here. */
    public void showLoadingDialog(Context context, String language) {
        closed = false;
        finished = false;
    }

    public void setDialogTouch(boolean dialogTouch) {
        this.dialogTouch = dialogTouch;
    }

    /** The api_1 answer (gt, challenge, success) fetched by the app. */
    public void gtSetApi1Json(JSONObject api1Json) {
        this.api1Json = api1Json;
    }

    /**
     * Runs the captcha the way the SDK reports it, on the main thread: the api_1 parameters are asked
     * for (gt3CaptchaApi1) and the api_1 answer is handed back (gt3FirstResult). Without an api_1
     * answer there is nothing to show (error). With one, the puzzle page would now be loaded from
     * Geetest; that page is not available here, so the run ends with gt3DialogOnError, as when the
     * web view fails to load. gt3GetDialogResult / gt3SecondResult are never called, because no user
     * answer exists to send to the app's server for checking.
     */
    public void getGeetest(Activity activity, String captchaUrl, String validateUrl, String language,
                           final GT3GeetestBindListener listener) {
        if (listener == null) {
            return;
        }
        final JSONObject firstResult = api1Json;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (closed) {
                    return;
                }
                Map<String, String> api1Params = listener.gt3CaptchaApi1();
                if (debug) {
                    Log.d(TAG, "api_1 params " + api1Params + ", timeout " + timeout);
                }
                if (firstResult == null) {
                    listener.gt3DialogOnError("api_1 returned no data");
                    return;
                }
                listener.gt3FirstResult(firstResult);
                listener.gt3SetIsCustom();
                Log.w(TAG, "captcha page cannot be shown here (stand-in); reporting a load error");
                listener.gt3DialogOnError("captcha web view not available (timeout " + webviewTimeout + " ms)");
            }
        });
    }

    /** The captcha passed: the dialog goes away, then the GTCallBack runs. */
    public void gt3TestFinish() {
        finished = true;
        closed = true;
        runCallBack();
    }

    public void gt3TestClose() {
        closed = true;
    }

    public void setGtCallBack(GTCallBack gtCallBack) {
        this.gtCallBack = gtCallBack;
        runCallBack();
    }

    private void runCallBack() {
        if (finished && gtCallBack != null) {
            GTCallBack callBack = gtCallBack;
            gtCallBack = null;
            callBack.onCallBack();
        }
    }
}
