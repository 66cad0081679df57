/*
 * Builds the vivo badge broadcast from the app's own launch intent; without a launcher activity,
 * or on any exception, it logs and sets nothing.
 */
package com.vellerel.landiclassplatform.global.badge;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.vellerel.landiclassplatform.base.MyApplication;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

/**
 * vivo 桌面的角标
 * <p>
 * The vivo launcher takes the count from a broadcast that names the package and its launcher
 * activity.
 */
public class VivoBadge implements IShortcutBadge {

    private static final String TAG = "VivoBadge";

    private static final String ACTION_CHANGE_NUM = "launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM";

    @Override
    public void setNumber(int num) {
        try {
            Context context = MyApplication.getInstance();
            String packageName = context.getPackageName();
            // Returns null when the package has no launcher entry, which the check below catches.
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            ComponentName component = launchIntent == null ? null : launchIntent.getComponent();
            if (component == null) {
                LogUtil.e(TAG, "className:VivoBadge methodName:setNumber\tno launcher activity");
                return;
            }
            Intent intent = new Intent(ACTION_CHANGE_NUM);
            intent.putExtra("packageName", packageName);
            // This is the full class name taken from the launch intent's component.
            intent.putExtra("className", component.getClassName());
            // num is sent unchanged; zero or negative values are not clamped here.
            intent.putExtra("notificationNum", num);
            // The broadcast has no target package, so any receiver registered for this action gets
            // it.
            context.sendBroadcast(intent);
        } catch (Exception e) {
            LogUtil.e(TAG, "className:VivoBadge methodName:setNumber\t" + LogUtil.getStackTraceString(e));
        }
    }
}
