/*
 * Provides two static helpers. isValideta walks a context's wrapper chain to its Activity and
 * reports whether that Activity is still usable. turnToMyFlutterActivity restarts the app on the
 * main Flutter screen in a cleared task. findActivity does the shared unwrapping; a null result
 * means the context belongs to no Activity.
 */
package com.vellerel.landiclassplatform.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;

import com.vellerel.landiclassplatform.entrance.FlutterEnterManager;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

/**
 * Activity 状态校验，以及回到 Flutter 首页
 */
public class ActivityValidateUtil {

    private static final String TAG = "ActivityValidateUtil";

    /**
     * 判断 context 所在的 Activity 是否还可以使用（显示弹窗、更新界面）
     *
     * @return context 为 null，或其 Activity 正在结束或已销毁时为 false；不属于任何 Activity 的
     * context（例如 Application）为 true
     */
    public static boolean isValideta(Context context) {
        if (context == null) {
            LogUtil.e(TAG, "className:ActivityValidateUtil methodName:isValideta\tcontext is null");
            return false;
        }
        Activity activity = findActivity(context);
        if (activity == null) {
            // A context not tied to an Activity, such as the application or a service, has no
            // Activity lifecycle to check, so it counts as usable.
            return true;
        }
        if (activity.isFinishing()) {
            LogUtil.e(TAG, "className:ActivityValidateUtil methodName:isValideta\tactivity is finishing:" + activity);
            return false;
        }
        // isDestroyed exists only from API 17; on older devices the finishing check is the only
        // one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
            LogUtil.e(TAG, "className:ActivityValidateUtil methodName:isValideta\tactivity is destroyed:" + activity);
            return false;
        }
        return true;
    }

    /**
     * 跳转到 Flutter 首页，并清除之前的所有页面
     * <p>
     * May be called with the application context, so the intent always starts a new task.
     */
    public static void turnToMyFlutterActivity(Context context) {
        if (context == null) {
            LogUtil.e(TAG, "className:ActivityValidateUtil methodName:turnToMyFlutterActivity\tcontext is null");
            return;
        }
        LogUtil.i(TAG, "className:ActivityValidateUtil methodName:turnToMyFlutterActivity");
        Intent intent = FlutterEnterManager.getMainFlutterIntent(null);
        // CLEAR_TASK combined with NEW_TASK removes every activity in the target task before the
        // Flutter screen starts, so Back does not return to earlier pages.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    private static Activity findActivity(Context context) {
        Context current = context;
        while (current != null) {
            if (current instanceof Activity) {
                return (Activity) current;
            }
            if (current instanceof ContextWrapper) {
                Context base = ((ContextWrapper) current).getBaseContext();
                // A wrapper whose base is itself would make the loop spin forever, so the walk
                // stops here; for example, a theme wrapper around an Activity yields that Activity
                // on the next pass.
                if (base == current) {
                    return null;
                }
                current = base;
            } else {
                // A context that is neither an Activity nor a wrapper is the bottom of the chain,
                // so no Activity exists.
                return null;
            }
        }
        return null;
    }
}
