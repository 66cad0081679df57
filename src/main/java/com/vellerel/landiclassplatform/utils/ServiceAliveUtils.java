/*
 * Checks whether the DownloadService class in the keepalive package appears in the system's list
 * of running services.
 */
package com.vellerel.landiclassplatform.utils;

import android.app.ActivityManager;
import android.content.Context;

import com.vellerel.landiclassplatform.base.MyApplication;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

import java.util.List;

public class ServiceAliveUtils {
    private static final String TAG = "ServiceAliveUtils";

    public static boolean isServiceAlice(){
        boolean isServiceRunning = false;
        ActivityManager am = (ActivityManager) MyApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            // When the ActivityManager is unavailable the service is reported as alive.
            return true;
        }
        // Integer.MAX_VALUE asks for every running service, not just the first few.
        List<ActivityManager.RunningServiceInfo> list = am.getRunningServices(Integer.MAX_VALUE);

        for (ActivityManager.RunningServiceInfo info : list) {
            if (("com.vellerel.landiclassplatform.service.keepalive.DownloadService").equals(info.service.getClassName())) {
                isServiceRunning = true;
            }
        }
        LogUtil.i(TAG, "className:" + "ServiceAliveUtils" + " " + "methodName:" + "isServiceAlice" +
                "\t" + "isServiceRunning");
        return isServiceRunning;
    }


}
