// Stand-in for the JPush SDK (not served here; the real one needs its native library and the push
// servers): init does nothing, stop/resume only switch a flag that isPushStopped reports, and alias
// requests are recorded. No push ever arrives.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class JPushInterface {

    private static final String TAG = "JPushInterface";

    // Actions and extras of the broadcasts the push receiver listens for (see the manifest).
    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";
    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

    private static boolean sDebugMode;
    private static boolean sStopped;
    private static String sAlias;
    private static final List<String> sAliasRequests = new ArrayList<>();

    public static void setDebugMode(boolean debugMode) {
        sDebugMode = debugMode;
    }

    /** Nothing is registered with a push server. */
    public static void init(Context context) {
        if (sDebugMode) {
            Log.d(TAG, "init (stand-in, no push service)");
        }
    }

    public static boolean isPushStopped(Context context) {
        return sStopped;
    }

    public static void stopPush(Context context) {
        sStopped = true;
    }

    public static void resumePush(Context context) {
        sStopped = false;
    }

    /** There are never any push notifications to clear. */
    public static void clearAllNotifications(Context context) {
    }

    /** No registration with a push server exists, so there is no registration id. */
    public static String getRegistrationID(Context context) {
        return "";
    }

    /** Recorded only; no result is sent back, as there is no push server to confirm it. */
    public static void setAlias(Context context, int sequence, String alias) {
        synchronized (sAliasRequests) {
            sAlias = alias;
            sAliasRequests.add("set:" + sequence + ":" + alias);
        }
        Log.i(TAG, "setAlias sequence=" + sequence + " alias=" + alias);
    }

    public static void deleteAlias(Context context, int sequence) {
        synchronized (sAliasRequests) {
            sAlias = null;
            sAliasRequests.add("delete:" + sequence);
        }
        Log.i(TAG, "deleteAlias sequence=" + sequence);
    }

    public static void getAlias(Context context, int sequence) {
        synchronized (sAliasRequests) {
            sAliasRequests.add("get:" + sequence);
        }
        Log.i(TAG, "getAlias sequence=" + sequence + " alias=" + sAlias);
    }
}
