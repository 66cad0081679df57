/*
 * Turns the system's close-system-dialogs broadcast into an EventHomePress on the default
 * EventBus. It posts only when the reason extra names the Home key; every other delivery is just
 * logged or ignored.
 */
package com.vellerel.landiclassplatform.interfaces;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vellerel.landiclassplatform.event.EventHomePress;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

import de.greenrobot.event.EventBus;

/**
 * Home 键广播（Intent.ACTION_CLOSE_SYSTEM_DIALOGS，运行时注册）
 * <p>
 * The system sends this action for several reasons; only reason "homekey" is a Home press.
 */
public class HomeRecevier extends BroadcastReceiver {

    private static final String TAG = "HomeRecevier";

    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";

    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent or any other action returns at once, so registering this receiver for more
        // actions posts nothing extra.
        if (intent == null || !Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
            return;
        }
        String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
        LogUtil.i(TAG, "className:HomeRecevier methodName:onReceive\treason:" + reason);
        // equals is called on the constant, so a missing reason extra (null) falls through quietly
        // instead of throwing.
        if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
            EventBus.getDefault().post(new EventHomePress());
        }
    }
}
