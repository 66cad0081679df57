// Stand-in for the JAnalytics SDK (not served here): nothing is sent anywhere; page and count
// events are only logged.
package cn.jiguang.analytics.android.api;

import android.content.Context;
import android.util.Log;

public class JAnalyticsInterface {

    private static final String TAG = "JAnalyticsInterface";

    private static boolean sDebugMode;

    public static void init(Context context) {
    }

    public static void setDebugMode(boolean debugMode) {
        sDebugMode = debugMode;
    }

    public static void onPageStart(Context context, String pageName) {
        if (sDebugMode) {
            Log.d(TAG, "onPageStart " + pageName);
        }
    }

    public static void onPageEnd(Context context, String pageName) {
        if (sDebugMode) {
            Log.d(TAG, "onPageEnd " + pageName);
        }
    }

    public static void onEvent(Context context, CountEvent event) {
        if (sDebugMode) {
            Log.d(TAG, "onEvent " + (event == null ? null : event.getEventId()));
        }
    }
}
