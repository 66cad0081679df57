package com.vellerel.landiclassplatform.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.vellerel.landiclassplatform.base.MyApplication;
import com.vellerel.landiclassplatform.base.SwitchPadMobileActivity;
import com.vellerel.landiclassplatform.entity.PushWebViewEntity;
import com.vellerel.landiclassplatform.flutter.event.RNCommonEvent;
import com.vellerel.landiclassplatform.flutter.module.CommonModule;
import com.vellerel.landiclassplatform.global.badge.ShortcutBadgerManager;
import com.vellerel.landiclassplatform.utils.UserProfileManger;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

import org.json.JSONObject;

import cn.jpush.android.api.JPushInterface;

/**
 * 极光推送的广播（在 AndroidManifest 中注册）
 * <p>
 * A received notification raises the app icon badge by one; MyApplication sets it back to 0 when
 * the app comes to the foreground. An opened notification is handed on and the app is brought to
 * the front:
 * <ul>
 * <li>while the app is running: sent to Flutter at once (CommonModule.rnCommonEvent);</li>
 * <li>otherwise extras with "url" are saved as PushWebViewEntity, and BaseActivity /
 * FlutterEnterManager open WebActivity on the next resume; other extras (e.g. "page") are saved
 * with setSavePushMessage and replayed by FlutterEnterManager once the Flutter screen is up.</li>
 * </ul>
 */
public class JPushUserReceiver extends BroadcastReceiver {

    private static final String TAG = "JPushUserReceiver";

    /**
     * 应用角标上显示的未读推送数量
     */
    public static int BADGER_NUM = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        Bundle bundle = intent.getExtras();
        LogUtil.i(TAG, "className:JPushUserReceiver methodName:onReceive\taction:" + action);
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(action)) {
            String registrationId = bundle == null ? null : bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            LogUtil.i(TAG, "className:JPushUserReceiver methodName:onReceive\tregistrationId:" + registrationId);
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(action)) {
            String message = bundle == null ? null : bundle.getString(JPushInterface.EXTRA_MESSAGE);
            LogUtil.i(TAG, "className:JPushUserReceiver methodName:onReceive\tcustom message:" + message);
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(action)) {
            BADGER_NUM++;
            LogUtil.i(TAG, "className:JPushUserReceiver methodName:onReceive\tnotification received, badge:" + BADGER_NUM);
            ShortcutBadgerManager.setBadgeNumber(BADGER_NUM);
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(action)) {
            onNotificationOpened(context, bundle);
        } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(action)) {
            boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
            LogUtil.i(TAG, "className:JPushUserReceiver methodName:onReceive\tconnected:" + connected);
        }
    }

    private void onNotificationOpened(Context context, Bundle bundle) {
        String title = bundle == null ? null : bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
        String alert = bundle == null ? null : bundle.getString(JPushInterface.EXTRA_ALERT);
        String extra = bundle == null ? null : bundle.getString(JPushInterface.EXTRA_EXTRA);
        LogUtil.i(TAG, "className:JPushUserReceiver methodName:onNotificationOpened\ttitle:" + title
                + "\talert:" + alert + "\textra:" + extra);

        if (!TextUtils.isEmpty(extra)) {
            String url = getUrl(extra);
            if (MyApplication.getInstance().getCurrentActivity() != null) {
                // 应用在运行中，直接交给 Flutter（page → KJSTurnToPage，url → kJSOpenURL）
                CommonModule.rnCommonEvent(new RNCommonEvent(extra));
            } else if (!TextUtils.isEmpty(url)) {
                PushWebViewEntity entity = new PushWebViewEntity();
                entity.isStartWebView = true;
                entity.url = url;
                UserProfileManger.getInstance().setSavePushToNativeWebViewActivity(entity);
            } else {
                // 应用没有运行，打开后由 FlutterEnterManager 重新发送
                UserProfileManger.getInstance().setSavePushMessage(extra);
            }
        }
        openApp(context);
    }

    /**
     * @return extras 中 "url" 的值；没有或不是 json 时为 null
     */
    private static String getUrl(String extra) {
        try {
            JSONObject jsonObject = new JSONObject(extra);
            return jsonObject.optString(CommonModule.EVENT_PARAMS_URL, null);
        } catch (Exception e) {
            LogUtil.e(TAG, "className:JPushUserReceiver methodName:getUrl\textra is not json:" + extra);
            return null;
        }
    }

    /**
     * Starts the app the way the launcher icon does, so a running task is brought to the front
     * instead of a second one being created.
     */
    private static void openApp(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            intent = new Intent(context, SwitchPadMobileActivity.class);
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        context.startActivity(intent);
    }
}
