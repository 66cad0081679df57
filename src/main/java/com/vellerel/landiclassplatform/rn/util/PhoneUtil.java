/*
 * Opens the phone dialer filled in with a number, after checking that a context and a non-empty
 * number are given.
 */
package com.vellerel.landiclassplatform.rn.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.vellerel.landiclassplatform.utils.log.LogUtil;

public class PhoneUtil {
    private static final String TAG = "PhoneUtil";

    /**
     * 调用拨号界面
     *
     * @param context     上下文
     * @param phoneNumber 电话号码
     */
    public static void callPhoneDial(Context context, String phoneNumber) {
        if (context == null) {
            LogUtil.e(TAG, "callPhoneDial context is null");
            return;
        }
        if (TextUtils.isEmpty(phoneNumber)) {
            LogUtil.e(TAG, "phoneNumber is isEmpty");
            return;
        }
        // ACTION_DIAL only shows the number for the user to call, so no call permission is needed.
        Intent intent = new Intent(Intent.ACTION_DIAL,
                Uri.fromParts("tel", phoneNumber, null));
        // NEW_TASK lets a context that is not an activity start the dialer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
