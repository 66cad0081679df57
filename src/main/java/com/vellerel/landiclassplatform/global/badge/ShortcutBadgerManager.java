/*
 * Shows an unread count on the launcher icon. Vivo devices use VivoBadge and all others use
 * ShortcutBadger.
 */
package com.vellerel.landiclassplatform.global.badge;

import android.os.Build;

import com.vellerel.landiclassplatform.base.MyApplication;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

import me.leolin.shortcutbadger.ShortcutBadger;

public class ShortcutBadgerManager {

    private static final String TAG = "ShortcutBadgerManager";

    /**
     * Used only as a holder for the two type strings and as a marker on the type parameter.
     */
    public @interface Badge {
        String NORMAL = "normal";
        String VIVO = "vivo";
    }

    public static void setBadgeNumber(int num) {
        // Any exception, such as a null manufacturer string, is logged and swallowed, so callers
        // never see a failure.
        try {
            // The check is case-insensitive and matches any manufacturer name that contains
            // "VIVO".
            String brand = Build.MANUFACTURER.toUpperCase();
            if (brand.contains("VIVO")) {
                setBadgeNumber(num, Badge.VIVO);
            } else {
                setBadgeNumber(num, Badge.NORMAL);
            }

        } catch (Exception e) {
            LogUtil.e(TAG, "className:ShortcutBadgerManager methodName:setBadgeNumber\t:" +
                    LogUtil.getStackTraceString(e));
        }
    }

    private static void setBadgeNumber(int num, @Badge String type) {
        LogUtil.i(TAG, "className:ShortcutBadgerManager methodName:setBadgeNumber\tnum:" + num +
                "\ttype:" + type);
        if (Badge.VIVO.equals(type)) {
            new VivoBadge().setNumber(num);
        } else
            ShortcutBadger.applyCount(MyApplication.getInstance(), num);
    }
}
