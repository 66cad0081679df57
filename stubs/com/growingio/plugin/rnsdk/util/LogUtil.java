// Stand-in for GrowingIO's React Native plugin (not served here): its error log, written to logcat.
package com.growingio.plugin.rnsdk.util;

import android.util.Log;

public class LogUtil {

    public static void e(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
