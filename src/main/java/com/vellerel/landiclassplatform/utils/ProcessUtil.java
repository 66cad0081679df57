/*
 * Finds the name of the current process by matching its pid against the running app processes, and
 * treats the process named after the package as the main one.
 */
package com.vellerel.landiclassplatform.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Process;

public class ProcessUtil {
    /**
     * 获得当前进程的名字
     *
     * @param application 上下文
     * @return 进程名
     */
    public static String getCurrentProcessName(Application application) {
        int pid = Process.myPid();
        // Stays empty when no running process matches this pid, and isMainProcess then returns
        // false.
        String processName = "";

        ActivityManager manager = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            if (process.pid == pid) {
                processName = process.processName;
            }
        }
        return processName;
    }

    public static boolean isMainProcess(Application application) {
        String processName = getCurrentProcessName(application);
        // Android names an app's default process after its package, so any process declared with
        // another name compares unequal.
        return application.getPackageName().equals(processName);
    }
}
