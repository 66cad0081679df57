/*
 * Builds the app's storage paths once, when the class is first loaded, by joining folder names
 * onto root paths returned by DeviceUtil. Later constants build on earlier ones, and a field can
 * only refer to fields declared above it, so the order of the declarations matters.
 */
package com.vellerel.landiclassplatform.config;

import com.vellerel.landiclassplatform.utils.DeviceUtil;

import java.io.File;

/**
 * 目录常量
 */

public class DirectoryConfig {

    // 下载相关
    public static final String DIR_DOWNLOAD = DeviceUtil.getExternalAppCachePath() + File.separator + "download";
    public static final String DIR_HOME_IMAGE = DeviceUtil.getExternalAppCachePath() + File.separator + "homeImage";


    public static final String DIR_RECORDS = DeviceUtil.getExternalAppCachePath() + File.separator + "record";
    /**
     * Nested under DIR_DOWNLOAD, so images and PDFs share the download root.
     */
    public static final String DIR_IMAGES = DIR_DOWNLOAD + File.separator + "images";
    public static final String DIR_PDFS = DIR_DOWNLOAD + File.separator + "pdfs";
    /**
     * Unlike the cache-based paths, APKs go to the device's external download directory.
     */
    public static final String DIR_APK = DeviceUtil.getExternalDownloadDirectory().getAbsolutePath();

    // crash
    public static final String DIR_OUTTER_FILES = DeviceUtil.getExternalePrimaryCacheFile().getAbsolutePath();
    public static final String DIR_CRASH = DIR_OUTTER_FILES + File.separator + "crash";

    public static final String DIR_LOGS = DeviceUtil.getExternalLogCacheFile() + File.separator + "Logs";
    public static final String DIR_LOGS_TENCENT = DIR_LOGS + File.separator + "TENCENT_SDK";

    public static final String DIR_LOCAL_SOURCE = DeviceUtil.getExternalLogCacheFile() + File.separator + "Source";
    public static final String DIR_LOCAL_SOURCE_IMAGE = DIR_LOCAL_SOURCE + File.separator + "image";

    public static final String DIR_ACTION_LOGS = DIR_OUTTER_FILES + File.separator + "actionLogs";

    public static final String DIR_NAME_TENCENT_SDK = "TENCENT_SDK";

    /**
     * web h5
     */
    public static final String WEB_H5 = "H5Class/";
    /**
     * WEB_H5 already ends in a slash, which is why the teaching-material path below appends
     * "class/" with no separator.
     */
    public static final String DIR_WEB_H5_CLASS_FILE = DeviceUtil.getExternalAppCachePath() + File.separator + WEB_H5;
    public static final String DIR_WEB_H5_CLASS_TEACHING_MATERIAL = DIR_WEB_H5_CLASS_FILE + "class/";

    /**
     * 网页资源存储根目录
     */
    public static final String ASSETS_H5_ROOT_DIRECTORY = "dist";


}
