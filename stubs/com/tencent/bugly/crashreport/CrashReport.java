// Stand-in for the Bugly crash-report SDK: the served one reports to its vendor's servers at start-up, which this
// machine can't reach. Nothing is sent; crashes stay in the app's own log handler.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {
    private static final String TAG = "CrashReport";

    public static void initCrashReport(Context context, String appId, boolean isDebug) {
        Log.d(TAG, "initCrashReport");
    }

    public static void setUserId(String userId) {
        Log.d(TAG, "setUserId " + userId);
    }
}
