package com.vellerel.landiclassplatform.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.vellerel.landiclassplatform.utils.log.LogUtil;

/**
 * 读取 AndroidManifest 中 application 标签下的 meta-data
 */
public class MetaUtil {

    private static final String TAG = "MetaUtil";

    /**
     * @param key meta-data 的名字，例如 "UMENG_CHANNEL"
     * @return 对应的值；没有这个 meta-data 或读取失败时为空串
     */
    public static String getAppMetaData(Context context, String key) {
        if (context == null || key == null) {
            return "";
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager == null) {
                return "";
            }
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = applicationInfo == null ? null : applicationInfo.metaData;
            if (metaData == null) {
                return "";
            }
            // A purely numeric value is stored as a number by the manifest parser, so it is read
            // as an Object and turned into text.
            Object value = metaData.get(key);
            return value == null ? "" : String.valueOf(value);
        } catch (Exception e) {
            LogUtil.e(TAG, "getAppMetaData:" + LogUtil.getStackTraceString(e));
            return "";
        }
    }
}
