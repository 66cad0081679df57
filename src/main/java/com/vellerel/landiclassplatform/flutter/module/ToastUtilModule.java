/*
 * Shows a short toast with text from Flutter on the current Activity, posting to that Activity's
 * UI thread first. If the application reports no current Activity, the request is logged as an
 * error and dropped.
 */
package com.vellerel.landiclassplatform.flutter.module;

import android.app.Activity;

import com.vellerel.landiclassplatform.base.MyApplication;
import com.vellerel.landiclassplatform.utils.ToastUtil;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

public class ToastUtilModule {

    private static final String TAG = "ToastUtilModule";

    public static void showToast(String content) {
        LogUtil.i(TAG, TAG + " showToast"
                + "\t" + "content:" + content
        );
        Activity currentActivity = MyApplication.getInstance().getCurrentActivity();

        // Without an Activity there is no UI thread to post to, so nothing is shown.
        if (currentActivity == null) {
            LogUtil.e(TAG, TAG + " Method showToast currentActivity is null"
            );
            return;
        }
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showShortOnUiThread(content);
            }
        });
    }
}
