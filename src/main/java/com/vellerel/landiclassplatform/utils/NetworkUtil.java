/*
 * Reports whether the device currently has an available active network, and whether that active
 * network is Wi-Fi. Both methods query the ConnectivityManager obtained from the application
 * instance.
 */
package com.vellerel.landiclassplatform.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.vellerel.landiclassplatform.base.MyApplication;

/**
 * 网络连接相关的处理类
 */
public class NetworkUtil {
    public static boolean isNetworkAvailable(Context context) {
        // The service is taken from the application singleton, not from the context argument.
        ConnectivityManager manager = (ConnectivityManager)MyApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkinfo = manager.getActiveNetworkInfo();
        //当前是否有网络(包括wifi，gprs/3G,蓝牙,以太网等等)
        return networkinfo != null && networkinfo.isAvailable();
    }

    /**
     *
     * isWifiConnected:判断Wifi是否连接
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager)MyApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkinfo = manager.getActiveNetworkInfo();
        //当前的网络类型是否是wifi
        return networkinfo != null && networkinfo.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
