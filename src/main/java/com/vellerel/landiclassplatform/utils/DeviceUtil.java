/*
 * Static helpers that report device, network, display, storage and screen-setting facts, and
 * decide whether this device should be kept from the H5 homework and assessment pages. init must
 * run first with a non-null Context. It stores the application context and caches the telephony,
 * connectivity and window managers in static fields. Most other methods read those fields without
 * null checks, so calling them before init throws NullPointerException. Methods that take their
 * own Context or Activity do not depend on init. The H5 decision combines build values (model,
 * brand, release, SDK level) with a support list and a non-support list read from
 * UserProfileManger.
 */
package com.vellerel.landiclassplatform.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.base.MyApplication;
import com.vellerel.landiclassplatform.entity.PreviewH5NotSupportDevicesEntity;
import com.vellerel.landiclassplatform.entity.PreviewH5SupportDevicesEntity;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.List;

/**
 * 获取终端信息相关接口
 */
public class DeviceUtil {

    public static final String TAG = "DeviceUtil";
    /**
     * Set by init, and each manager is fetched only once. A later init call with a different
     * Context therefore keeps the first managers, while mContext is replaced every time.
     */
    private static WindowManager windowManager;
    private static Context mContext;
    private static TelephonyManager telephonyManager;
    private static ConnectivityManager connectivityManager;

    public static void init(Context context) {
        // A null context is logged and the method returns before touching any field, so values
        // from an earlier init stay in place.
        if (null != context) {
            // Keeping the application context rather than the caller's means this static field
            // does not hold on to an Activity.
            mContext = context.getApplicationContext();
        } else {
            LogUtil.e(TAG, "mContext==null when initialize DeviceUtil");
            return;
        }

        if (null == telephonyManager) {
            telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        }
        if (null == connectivityManager) {
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        if (null == windowManager) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
    }

    /**
     * 获取设备ID
     *
     * @return
     */
    public static String getDeviceId() {
        // Reads ANDROID_ID through mContext, so it only works after a successful init.
        return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);

    }

    /**
     * 获取运营商名字
     *
     * @return
     */
    public static String getNetworkOperatorName() {
        return telephonyManager.getNetworkOperatorName();
    }

    /**
     * 获取通话状态
     *
     * @return
     */
    public static int getCallState() {
        // Returns one of the TelephonyManager CALL_STATE_* constants from the cached manager.
        return telephonyManager.getCallState();
    }


    /**
     * 获取设备型号
     *
     * @return
     */
    public static String getDeviceMode() {
        return Build.MODEL;
    }

    /**
     * 获取设备厂商
     *
     * @return
     */
    public static String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }


    /**
     * 获取系统版本号
     *
     * @return
     */
    public static String getDeviceVersionCode() {
        // Joins brand, model and release with single spaces; brand B, model M and release 9 give
        // "B M 9". supportListFromServer compares this exact string with fullDeviceInfo, so
        // changing the format changes which devices match.
        return Build.BRAND + " " + Build.MODEL + " " + Build.VERSION.RELEASE;
    }

    /**
     * 获取网络类型，wifi连接时返回100
     *
     * @return
     */
    public static int getNetworkType() {
        // 100 marks Wi-Fi, and getNetworkDetailType tests for this exact value. Without Wi-Fi, the
        // raw telephony network type is returned.
        if (isWifiConnected()) {
            return 100;
        }
        return telephonyManager.getNetworkType();
    }

    /**
     * 用来统计 预习页面上报  0:网络类型未知 1:wifi 2:移动网络
     *
     * @return
     */
    public static int getNetworkDetailType() {
        // getNetworkType is evaluated twice, so the Wi-Fi state is read twice.
        // NETWORK_TYPE_UNKNOWN (0) maps to 0, the Wi-Fi marker 100 maps to 1, and any other
        // telephony type such as LTE maps to 2.
        if (getNetworkType() == TelephonyManager.NETWORK_TYPE_UNKNOWN) {
            return 0;
        }

        if (getNetworkType() == 100) {
            return 1;
        }

        return 2;
    }

    /**
     * wifi是否连接
     *
     * @return
     */
    public static boolean isWifiConnected() {
        // Uses the per-type NetworkInfo from the cached connectivity manager. getNetworkType and
        // getIp both branch on this result.
        NetworkInfo info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return info.isConnected();
    }

    /**
     * 得到Display对象
     *
     * @return
     */
    public static Display getDeviceDisplay() {
        return windowManager.getDefaultDisplay();
    }

    /**
     * 获取设备可用宽度
     *
     * @return
     */
    public static int getDeviceWidth() {
        // Tries Display.getRawWidth by reflection first. If that method is missing, not accessible
        // or throws, the width from Display.getSize is returned instead.
        int rawWidth;
        try {
            Display display = windowManager.getDefaultDisplay();

            Method mGetRawW = Display.class.getMethod("getRawWidth");

            rawWidth = (Integer) mGetRawW.invoke(display);

        } catch (NoSuchMethodException e) {
            Point size = new Point();
            windowManager.getDefaultDisplay().getSize(size);
            return size.x;
        } catch (IllegalAccessException e) {
            Point size = new Point();
            windowManager.getDefaultDisplay().getSize(size);
            return size.x;

        } catch (InvocationTargetException e) {
            Point size = new Point();
            windowManager.getDefaultDisplay().getSize(size);
            return size.x;

        } catch (Throwable e) {
            Point size = new Point();
            windowManager.getDefaultDisplay().getSize(size);
            throw e;
        }
        // A raw width of 0 is not accepted as a result and falls through to getSize below.
        if (rawWidth != 0) {
            return rawWidth;
        }
        // 反射取到0时使用getSize的宽度
        Point size = new Point();
        windowManager.getDefaultDisplay().getSize(size);
        return size.x;
    }

    /**
     * 获取设备可用高度
     *
     * @return
     */
    public static int getDeviceHeight() {
        // Same reflection-then-getSize scheme as getDeviceWidth, using getRawHeight and the y
        // component of the size.
        int rawHeight;
        try {
            Display display = windowManager.getDefaultDisplay();
            Method mGetRawH = Display.class.getMethod("getRawHeight");

            rawHeight = (Integer) mGetRawH.invoke(display);

        } catch (NoSuchMethodException e) {
            Point size = new Point();
            windowManager.getDefaultDisplay().getSize(size);
            return size.y;
        } catch (IllegalAccessException e) {
            Point size = new Point();
            windowManager.getDefaultDisplay().getSize(size);
            return size.y;
        } catch (InvocationTargetException e) {
            Point size = new Point();
            windowManager.getDefaultDisplay().getSize(size);
            return size.y;
        } catch (Throwable e) {
            Point size = new Point();
            windowManager.getDefaultDisplay().getSize(size);
            throw e;
        }
        if (rawHeight != 0) {
            return rawHeight;
        }
        // 反射取到0时使用getSize的高度
        Point size = new Point();
        windowManager.getDefaultDisplay().getSize(size);
        return size.y;
    }

    /**
     * 获取状态栏高度
     *
     * @return
     */
    public static int getStatusBarHeight(Context activity) {
        int result = 0;
        // Looks up the framework dimen status_bar_height by name. getIdentifier returns 0 when it
        // is not found, and the method then returns 0 pixels.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = activity.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * 获取系统外部存储根目录
     *
     * @return
     */
    public static File getExternalStorageDirectory() {
        return Environment.getExternalStorageDirectory();
    }

    /**
     * /Android/data/%当前应用包名%/files 目录，不存在时创建
     *
     * @return
     */
    public static String getExternalAppCachePath() {
        // When getExternalFilesDir returns null, the path root/Android/data/<package>/files is
        // built by hand from the external storage root and the package name from AppInfosUtil.
        File targetDirFile = mContext.getExternalFilesDir("");
        if (null == targetDirFile) {
            String path = DeviceUtil.getExternalStorageDirectory().getAbsolutePath() +
                    File.separator + "Android/data/"
                    + AppInfosUtil.getAppPackageName() + File.separator + "files";
            targetDirFile = new File(path);
        }

        // The result of mkdirs is not checked, so callers get the path whether or not the
        // directory could be created.
        if (!targetDirFile.exists()) {
            targetDirFile.mkdirs();
        }
        return targetDirFile.getAbsolutePath();
    }

    /**
     * This method and getExternalLogCacheFile only build a File under getExternalAppCachePath,
     * which creates the parent. The child itself is not created here.
     */
    public static File getExternalePrimaryCacheFile() {
        return new File(getExternalAppCachePath(), AppInfosUtil.getAppName());
    }

    /**
     * 外存的日志目录
     *
     * @return
     */
    public static File getExternalLogCacheFile() {

        // The log subdirectory name comes from the string resource vellerel_log_path, read through
        // mContext.
        return new File(getExternalAppCachePath(), mContext.getString(R.string.vellerel_log_path));
    }


    /**
     * 获取系统外部存储下载文件目录
     *
     * @return
     */
    public static File getExternalDownloadDirectory() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    }

    /**
     * 检测是否root
     *
     * @return
     */
    public static int isRoot() {
        int isroot = 0;
        try {
            // Reports 1 when an su file exists at either of the two fixed system paths and 0
            // otherwise. An exception during the check, such as a SecurityException from
            // File.exists, also yields 0.
            if ((!new File("/system/bin/su").exists()) && (!new File("/system/xbin/su").exists())) {
            } else {
                isroot = 1;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "check isRoot error:" + e.getMessage());
            isroot = 0;
        }
        return isroot;
    }

    /**
     * 获取ip
     *
     * @return
     */
    public static String getIp() {
        String ret = null;
        // Under Wi-Fi the address comes from WifiManager as a dotted IPv4 string. Otherwise the
        // network interfaces are scanned, which may give null.
        if (isWifiConnected()) {
            ret = getIpUnderWifi();
        } else {
            ret = getIpWithoutWifi();
        }
        return ret;
    }

    /**
     * 通过网络接口获取本地ip地址
     *
     * @return
     */
    public static String getIpWithoutWifi() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
                 en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                     enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    // Returns the first non-loopback address in interface enumeration order, which
                    // can be an IPv6 or link-local address. Returns null when there is none or
                    // when the enumeration throws.
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "getIpWithoutWifi error:" + e.getMessage());
        }
        return null;
    }

    /**
     * 当wifi启用的时候获取ip
     *
     * @return
     */
    private static String getIpUnderWifi() {
        WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ipAddress = wifiInfo.getIpAddress();
        LogUtil.d(TAG, "getIp  isWifiConnected  ipaddress=" + ipAddress);
        // WifiInfo packs the IPv4 address with the first octet in the lowest byte, so bytes are
        // read from low to high: 0x0101A8C0 becomes 192.168.1.1. Masking each shifted value with
        // 0xff stops the sign extension of >> from reaching the last octet.
        String ip = String.format("%d.%d.%d.%d", (ipAddress & 0xff),
                (ipAddress >> 8 & 0xff),
                (ipAddress >> 16 & 0xff),
                (ipAddress >> 24 & 0xff));
        return ip;
    }

    /**
     * 获取当前显示屏的高度
     */
    public static int getScreenHeight(Context context) {
        // Unlike getDeviceHeight, this uses the given context's own WindowManager and only
        // getSize, with no raw-size reflection and no dependence on init.
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.y;
    }

    /**
     * 获取系统显示屏的宽度
     */
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }

    public static boolean hasSDcard() {
        // Only MEDIA_MOUNTED counts. Read-only storage (MEDIA_MOUNTED_RO) and every other state
        // return false.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获取当前屏幕亮度值
     *
     * @param activity
     * @return
     */
    public static int getScreenBrightness(Activity activity) {
        int nowBrightnessValue = 0;
        ContentResolver resolver = activity.getContentResolver();
        try {
            // If the setting is missing, the error is logged and the initial 0 is returned.
            nowBrightnessValue = android.provider.Settings.System.getInt(
                    resolver, Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            LogUtil.e(TAG, "className:" + TAG + " methodName:getScreenBrightness\t" + LogUtil.getStackTraceString(e));
        }
        return nowBrightnessValue;
    }

    public static boolean isUnderLollipop() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isUnderM() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }

    public static boolean isUnderN() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.N;
    }


    /**
     * 判断作业模块 是否支持作业模块H5
     *
     * @return
     */
    public static boolean nonCompliantDeviceForHomework() {
        // Homework H5 is treated as unsupported below Android 6.0 (API 23), and no server list is
        // consulted.
        return isUnderM();
    }

    /**
     * 判断测评模块 是否支持测评模块H5
     *
     * @return
     */
    public static boolean nonCompliantDeviceForH5() {
        // Order matters: a match in the support list overrides every later rule. After that,
        // non-pad devices below Android 7.0 (API 24), any device below 5.0 (API 21) and the brand
        // EEBBK are rejected, and the non-support list decides the rest. For example, a phone on
        // 6.0 that is missing from the support list returns true.
        if (supportListFromServer()) {
            return false;
        }


        if (!MyApplication.getInstance().isPad() && isUnderN()) {
            return true;
        }
        if (isUnderLollipop()) {
            return true;
        }
        if ("EEBBK".equalsIgnoreCase(Build.BRAND)) {
            return true;
        }

        return notSupportListFromServer();
    }

    /**
     * 通过版本号判断是否支持H5;
     *
     * @return
     */
    private static boolean supportListFromServer() {
        LogUtil.i(TAG, "className:" + TAG + " methodName:" + "supportListFromServer");
        List<PreviewH5SupportDevicesEntity.DevicesInfoBean> previewSupportList = UserProfileManger.getInstance().getPreviewSupportList();
        // A missing or empty list means no device is listed as supported, so the later checks in
        // nonCompliantDeviceForH5 decide.
        if (previewSupportList == null
                || previewSupportList.size() == 0) {
            LogUtil.e(TAG, "className:" + TAG + " methodName:" + "supportListFromServer devicesInfoBeanList is empty  ");
            return false;
        }
        String deviceVersionCode = getDeviceVersionCode();
        if (TextUtils.isEmpty(deviceVersionCode)) {
            return false;
        }

        boolean supportH5 = false;
        for (PreviewH5SupportDevicesEntity.DevicesInfoBean bean : previewSupportList) {
            // Exact, case-sensitive match of the "brand model release" string against each entry's
            // fullDeviceInfo. The first match ends the loop.
            if (deviceVersionCode.equals(bean.fullDeviceInfo)) {
                supportH5 = true;
                break;
            }
        }
        return supportH5;
    }


    /**
     * 判断是否属于不支持设备列表 以判断是否支持H5
     *
     * @return
     */
    private static boolean notSupportListFromServer() {

        LogUtil.i(TAG, "className:" + TAG + " methodName:" + "notSupportListFromServer");

        List<PreviewH5NotSupportDevicesEntity.NotSupportBean> previewNotSupportList = UserProfileManger.getInstance().getPreviewNotSupportList();
        if (previewNotSupportList == null || previewNotSupportList.size() == 0) {
            LogUtil.e(TAG, "className:" + TAG + " methodName:" + "notSupportListFromServer not support is null");
            return false;
        }
        String deviceMode = Build.MODEL;
        String androidVersion = Build.VERSION.RELEASE;
        for (PreviewH5NotSupportDevicesEntity.NotSupportBean bean : previewNotSupportList) {
            List<String> version = bean.version;
            String force = bean.force;
            // Entries match only on the exact model name. For a matching entry, force "1" rejects
            // every Android release. Otherwise the device is rejected only if its release string
            // is in the entry's version list, and an entry with no versions is skipped. So model M
            // with force "0" and versions [7.1.1] rejects M on 7.1.1 but not on 7.1.
            if (!deviceMode.equals(bean.devicesName)) {
                continue;
            }

            if ("1".equals(force)) {
                return true;
            }
            if (version == null || version.size() == 0) {
                continue;
            }
            for (String androidV : version) {
                if (androidVersion.equals(androidV)) {
                    return true;
                }
            }

        }
        return false;

    }

    /**
     * 判断当前屏幕是否自动亮度
     *
     * @param activity
     * @return
     */
    public static int getScreenMode(Activity activity) {
        int screenMode = 0;

        try {
            ContentResolver contentResolver = activity.getContentResolver();
            // The value is SCREEN_BRIGHTNESS_MODE_AUTOMATIC (1) or SCREEN_BRIGHTNESS_MODE_MANUAL
            // (0). A failed read is logged and reported as 0, the same as manual.
            screenMode = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE);
        } catch (Exception e) {
            LogUtil.e("DeviceUtil", "className:" + TAG + " methodName:" + "getScreenMode\t" + LogUtil.getStackTraceString(e));
            screenMode = 0;
        }

        return screenMode;
    }

    /**
     * 停止自动亮度调节
     *
     * @param activity
     */
    public static void stopAutoBrightness(Activity activity) {
        ContentResolver contentResolver = activity.getContentResolver();
        // Changes the system-wide brightness mode, not only this Activity's window. getScreenMode
        // reads the same key.
        Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
    }

    /**
     * http请求中的user-agent参数来做流量来源统计
     *
     * @return
     */
    public static String getUserAgent() {
        // On Android File.separator is "/". App name A, version 1.0, brand B, model M and release
        // 9 give "A/1.0/ Android/B M 9(M)", so the model appears twice.
        StringBuilder builder = new StringBuilder();
        //user-agent: 1、App名称；2、App版本号；3、平台版本号；4、设备型号；
        builder.append(AppInfosUtil.getAppName()).append(File.separator).
                append(AppInfosUtil.getAPPVersion()).append(File.separator)
                .append(" Android/").append(DeviceUtil.getDeviceVersionCode())
                .append("(").append(DeviceUtil.getDeviceMode()).append(")");
        return builder.toString();
    }


    /**
     * 判断当前是否亮屏并且在前台
     *
     * @return
     */
    public static boolean isScreenOnAndInApplication() {
        try {
            // Returns true only when MyApplication reports the app in the foreground and
            // PowerManager.isScreenOn is true. Any exception is logged and yields false.
            MyApplication myApplication = MyApplication.getInstance();
            PowerManager pm = (PowerManager) myApplication.getSystemService(Context.POWER_SERVICE);

            boolean isScreenOn = pm.isScreenOn();
            if (myApplication.isForeground() && isScreenOn) {
                return true;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "className:" + TAG + " methodName:" + "isScreenOnAndInApplication" + LogUtil.getStackTraceString(e));
            e.printStackTrace();
        }
        return false;
    }

}
