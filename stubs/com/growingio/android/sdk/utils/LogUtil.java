// Stand-in for the GrowingIO analytics SDK (not served here): its debug log, written to logcat.
package com.growingio.android.sdk.utils;

import android.util.Log;

public class LogUtil {

    public static void d(String tag, Object... messages) {
        if (messages == null) {
            Log.d(tag, "null");
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (Object message : messages) {
            sb.append(message);
        }
        Log.d(tag, sb.toString());
    }
}
