/*
 * Provides static helpers that read facts about the running app and device: package name, version
 * name and code, channel meta-data, traffic counters, process name and uid. Other helpers build
 * intents to install an APK, open system settings pages, launch another app, or open a market or
 * browser link. Most getters read the static Context stored by init, so init must run before them,
 * and that reference is kept for the life of the process. getChannelName alone returns "" when no
 * context has been set. The intent builders take their context from MyApplication or from the
 * caller instead.
 */
package com.vellerel.landiclassplatform.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;
import androidx.core.content.FileProvider;

import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.base.MyApplication;
import com.vellerel.landiclassplatform.config.DirectoryConfig;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

import java.io.File;
import java.util.List;

/**
 * app相关信息
 */
public class AppInfosUtil {

    /**
     * Stays null until init is called; getters other than getChannelName dereference it directly
     * and throw a NullPointerException before that.
     */
    private static Context mContext;

    public static void init(Context context){
        mContext = context;
    }

    /**
     * 获取包名
     */
    public static String getAppPackageName() {
        return mContext.getPackageName();
    }

    /**
     * 获取app版本号
     */
    public static String getAPPVersion() {
        PackageManager pm = mContext.getPackageManager();

        String appVersion = "";
        try {
            // Flags 0 asks for no extra package data; if the package is not found, the fallback ""
            // is returned.
            appVersion = pm.getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appVersion;
    }

    /**
     * 获取app版本号
     */
    public static int getAppVersionCode() {
        PackageManager pm = mContext.getPackageManager();
        int versionCode = 0;
        try {
            // Same lookup as getAPPVersion, with 0 as the fallback.
            versionCode = pm.getPackageInfo(mContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 获取app名称
     */
    public static String getAppName() {
        return mContext.getString(R.string.app_name);
    }


    /**
     * 获取系统版本号
     */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }


    /**
     * 获取用户的录音权限是否打开
     *
     * @return true 打开录音权限 ;false 关闭录音权限
     */
    public static boolean getRecordAudioPermission() {
        String permission = "android.permission.RECORD_AUDIO";
        PackageManager packageManager = mContext.getPackageManager();
        // Asks PackageManager whether this app's own package holds the permission.
        int result = packageManager.checkPermission(permission, getAppPackageName());
        return (result == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * 获取本应用接收到的总流量(KB)
     */
    public static long getTotalRxByte() {
        // Integer division truncates to whole kilobytes, so 5000 received bytes are reported as 4.
        long bytes = TrafficStats.getUidRxBytes(mContext.getApplicationInfo().uid) / 1024;
        return bytes == -1 ? 0 : bytes;
    }

    /**
     * 获取本应用发送的总流量(KB)
     */
    public static long getTotalTxByte() {
        // Same kilobyte conversion, applied to bytes sent.
        long bytes = TrafficStats.getUidTxBytes(mContext.getApplicationInfo().uid) / 1024;
        return bytes == -1 ? 0 : bytes;
    }

    public static String getChannelName() {
        // Unlike the other getters, this one tolerates a missing init and returns an empty string.
        if(mContext == null){
            return "";
        }
        String channelName = "";
        try {
            PackageManager packageManager = mContext.getPackageManager();
            if (packageManager != null) {
                //注意此处为ApplicationInfo 而不是 ActivityInfo,因为友盟设置的meta-data是在application标签中，而不是某activity标签中，所以用ApplicationInfo
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(mContext.getPackageName(), PackageManager .GET_META_DATA);
                if (applicationInfo != null) {
                    if (applicationInfo.metaData != null) {
                        // getString returns null when the key is absent, and the final line turns
                        // that null into "".
                        channelName = applicationInfo.metaData.getString("UMENG_CHANNEL");
                    }
                }

            }
        } catch (Exception e) {
            // Any lookup failure also falls through to "".
            e.printStackTrace();
        }
        return channelName == null ? "" : channelName;
    }


    public static String getCurProcessName() {
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Finds the running process whose pid equals this process's pid, and returns null when no
        // entry matches.
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager
                .getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    /**
     * 清理应用缓存
     */
    public static void clearCahce() {
        // Delegates to FileUtil for the download directory named in DirectoryConfig.
        FileUtil.deleteFileKeepDir(new File(DirectoryConfig.DIR_DOWNLOAD));
    }

    /**
     * 获取uid
     */
    public static int getUid() {
        return mContext.getApplicationInfo().uid;
    }

    public static String getString(int res){
        return mContext.getResources().getString(res);
    }

    public static int getDimen(int res){
        return mContext.getResources().getDimensionPixelSize(res);
    }


    public static Intent getInstallAppIntent(File mAppFile) {
        if (mAppFile == null) {
            return null;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            uri = Uri.fromFile(mAppFile);
        } else {
            // setFlags replaces all flags, so it must run before the final addFlags call, which
            // keeps this read grant and adds NEW_TASK.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            uri = FileProvider.getUriForFile(MyApplication.getInstance().getApplicationContext(),
                    MyApplication.getInstance().getApplicationContext().getPackageName() + ".fileProvider",
                    mAppFile);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK lets the intent be started from a context that is not an activity.
        return intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public static Intent toInstallPermissionSettingIntent() {
        // The "package:" scheme points the settings screen at this app's own entry; per the
        // annotation, the call needs API 26 or higher.
        Uri packageURI = Uri.parse("package:" + MyApplication.getInstance().getApplicationContext().getPackageName());
        //注意这个是8.0新API
        return new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public static Intent getWritSettingsIntent(){//打开Settings.System权限
        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
        // Same "package:" form, aimed at the modify-system-settings page, which needs API 23 or
        // higher.
        intent.setData(Uri.parse("package:" + MyApplication.getInstance().getPackageName()));
        return intent;
    }

    public static boolean checkAppInstalled(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return false;
        }
        PackageInfo packageInfo = null;
        try {
            // getPackageInfo throws when the package is not installed; the exception is logged,
            // packageInfo stays null, and the method returns false.
            packageInfo = MyApplication.getInstance().getPackageManager().getPackageInfo(pkgName, 0);
        } catch (Exception e) {
            LogUtil.e("AppInfoUtil", "className:" + AppInfosUtil.class.getSimpleName() + " methodName:" + "checkAppInstalled"+LogUtil.getStackTraceString(e));
            e.printStackTrace();
        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }

    public static boolean openAppViaPackageName(Context context, String packageName) {
        // Returns whether the app is installed, not whether it was launched: an installed package
        // with no launcher activity returns true without starting anything.
        boolean isAppInstalled = checkAppInstalled(packageName);
        if(isAppInstalled){
            Intent openIntent = getAppOpenIntentByPackageName(context,packageName);
            if(openIntent != null){
                context.startActivity(openIntent);
            }
        }
        return isAppInstalled;
    }

    public static void openApplicationMarket(Context context,String packageName,String errorWarning){
        String url = "market://details?id="+packageName;
        try{
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            // If no app can handle the market: scheme, startActivity throws and the caller's
            // errorWarning is shown as a long toast.
            context.startActivity(intent);
        }catch(Exception e){
            e.printStackTrace();
            ToastUtil.showLong(errorWarning);
        }
    }

    public static void openLinkBySystem(Context context,String url){
        Intent defaultBrowseIntent=new Intent(Intent.ACTION_VIEW);
        defaultBrowseIntent.setData(Uri.parse(url));
        // There is no catch here, so if nothing on the device can view the url, the exception
        // reaches the caller.
        context.startActivity(defaultBrowseIntent);
    }

    public static Intent getAppOpenIntentByPackageName(Context context, String packageName) {
        String mainAct = null;
        PackageManager pkgMag = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // NEW_TASK together with RESET_TASK_IF_NEEDED matches how a home-screen launch starts an
        // app.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // Lists every launcher activity on the device. The first one whose package matches
        // supplies the component, and null is returned when none matches.
        List<ResolveInfo> list = pkgMag.queryIntentActivities(intent,
                PackageManager.GET_ACTIVITIES);
        for (int i = 0; i < list.size(); i++) {
            ResolveInfo info = list.get(i);
            if (info.activityInfo.packageName.equals(packageName)) {
                mainAct = info.activityInfo.name;
                break;
            }
        }
        if (TextUtils.isEmpty(mainAct)) {
            return null;
        }
        intent.setComponent(new ComponentName(packageName, mainAct));
        return  intent;
    }

}
