/*
 * Posts a new EventTimeTick on the default EventBus for each system time-tick broadcast, so
 * subscribers get a call once a minute without registering their own receiver.
 */
package com.vellerel.landiclassplatform.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vellerel.landiclassplatform.event.EventTimeTick;

import de.greenrobot.event.EventBus;

/**
 * 时间广播（Intent.ACTION_TIME_TICK，每分钟一次，只能运行时注册）
 */
public class TimeTickReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is ignored, as is a null intent.
        if (intent != null && Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
            EventBus.getDefault().post(new EventTimeTick());
        }
    }
}
