package com.vellerel.landiclassplatform.interfaces;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.vellerel.landiclassplatform.event.EventNetChanged;
import com.vellerel.landiclassplatform.utils.NetworkUtil;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

import de.greenrobot.event.EventBus;

/**
 * 网络切换广播（ConnectivityManager.CONNECTIVITY_ACTION，运行时注册）
 * <p>
 * Several screens register their own instance, and registering also delivers the last sticky
 * broadcast, so EventNetChanged is posted only when the connected state really changes; every
 * instance shares that state.
 */
public class NetWorkChangeReceiver extends BroadcastReceiver {

    private static final String TAG = "NetWorkChangeReceiver";

    /**
     * 最近一次得到的网络状态，开始时认为网络是连通的
     */
    private static volatile boolean sIsNetConnected = true;

    /**
     * @return 最近一次广播得到的网络是否连通
     */
    public static boolean isNetConnected() {
        return sIsNetConnected;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        boolean isConnected = NetworkUtil.isNetworkAvailable(context);
        LogUtil.i(TAG, "className:NetWorkChangeReceiver methodName:onReceive\tisConnected:" + isConnected
                + "\tlast:" + sIsNetConnected);
        synchronized (NetWorkChangeReceiver.class) {
            if (isConnected == sIsNetConnected) {
                return;
            }
            sIsNetConnected = isConnected;
        }
        EventBus.getDefault().post(new EventNetChanged(isConnected));
    }
}
