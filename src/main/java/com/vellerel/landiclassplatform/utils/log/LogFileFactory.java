/*
 * Builds timestamped names for the app, event and volume log files and records each name in
 * LogFileNameManager. It then creates the file under DirectoryConfig.DIR_LOGS and hands back an
 * appending FileOutputStream, or null when the file already exists or cannot be created. A single,
 * lazily created instance makes the log directories in its constructor, so they exist before any
 * stream is requested. Every name embeds the identifier from getId and a clock shifted by the
 * profile's time offset.
 */
package com.vellerel.landiclassplatform.utils.log;

import android.os.Build;
import android.text.TextUtils;

import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.base.MyApplication;
import com.vellerel.landiclassplatform.config.DirectoryConfig;
import com.vellerel.landiclassplatform.utils.DeviceUtil;
import com.vellerel.landiclassplatform.utils.UserProfileManger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * @describe: 记录日志文件的生成
 */
public class LogFileFactory {

    private static final String TAG = "LogFileFactory";
    private final MyApplication mApplication;
    /**
     * Name from the most recent getOutputStreamWithNewFile call; it stays null until that method
     * has run once.
     */
    private String mLogFileName;
    private final UserProfileManger mProfileManger;
    private String mEventLogFileName;
    private String mLogVolumeName;

    /**
     * Holder class: the JVM creates INSTANCE, and so runs the constructor, only when getInstance
     * first touches this class, and class initialisation is serialised across threads.
     */
    private static class Singleton {
        private static final LogFileFactory INSTANCE = new LogFileFactory();
    }

    public static LogFileFactory getInstance() {
        return Singleton.INSTANCE;
    }

    private LogFileFactory() {
        // Directories are made before the application and profile are fetched. Both paths use
        // mkdirs, which also creates missing parents, and a failed mkdirs is not reported.
        initDirectory();
        mApplication = MyApplication.getInstance();
        mProfileManger = UserProfileManger.getInstance();
    }

    private void initDirectory() {
        File appDir = new File(DirectoryConfig.DIR_LOGS);
        if (!appDir.exists()) {
            appDir.mkdirs();
        }

        File call = new File(DirectoryConfig.DIR_LOGS_TENCENT);
        if (!call.exists()) {
            call.mkdirs();
        }
    }

    public FileOutputStream getOutputStreamWithNewFile() {
        // The profile time offset shifts both the formatted date and the trailing epoch millis.
        // The name looks like <vellerel>_PLAT_FORM_<id>_<yyyy_MM_dd_HH_mm_ss_SSS>_<millis>.txt.
        long offset = mProfileManger.getTimeOffset();
        mLogFileName = mApplication.getString(R.string.vellerel)
                + "_"
                + "PLAT_FORM"
                + "_"
                + getId() + "_"
                + new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSS", Locale.CHINA).format(new Date(System.currentTimeMillis() + offset))
                + "_"
                + (System.currentTimeMillis() + offset)
                + ".txt";
        LogUtil.d("TAG_VELLEREL", "[Log]新生成的App的日志文件名：" + mLogFileName);
        // The name is published before the file is created, so LogFileNameManager holds it even
        // when this method goes on to return null.
        LogFileNameManager.getInstance().setAppFileName(mLogFileName);

        File file = new File(DirectoryConfig.DIR_LOGS, mLogFileName);
        // An existing file with the same name is left untouched and the method falls through to
        // return null. A stream is returned only for a file this call created, and it is opened in
        // append mode.
        if (!file.exists()) {
            try {
                file.createNewFile();
                return new FileOutputStream(file, true);
            } catch (IOException e) {
                e.printStackTrace();
                LogUtil.e("TAG_VELLEREL", "file create fail" + LogUtil.getStackTraceString(e));
            }
        }
        LogUtil.e("LogFileFactory", "getOutputStreamWithNewFile:  return null");
        return null;
    }

    /**
     * 音量文件的名称格式：
     * volume_log_source_id_时间_时间戳.log
     */
    public FileOutputStream getOutputStreamForVolumeLog() {
        mLogVolumeName = mApplication.getString(R.string.string_vellerel_volume_log)
                + "_"
                + mApplication.getSource()
                + "_"
                + getId()
                + "_"
                + new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSS", Locale.CHINA).format(new Date(System.currentTimeMillis() + mProfileManger.getTimeOffset()))
                + "_"
                + (System.currentTimeMillis() + mProfileManger.getTimeOffset())
                + ".log";

        LogUtil.i(TAG, "getOutputStreamForVolumeLog"
                + "\t"
                + "mLogVolumeFileName:"
                + mLogVolumeName);
        LogFileNameManager.getInstance().setVolumeLogFileName(mLogVolumeName);

        // Same creation rule as the app log: null is returned if the file already exists or
        // createNewFile throws.
        File file = new File(DirectoryConfig.DIR_LOGS, mLogVolumeName);
        if (!file.exists()) {
            try {
                file.createNewFile();
                return new FileOutputStream(file, true);
            } catch (IOException e) {
                LogUtil.e("TAG_VELLEREL", "event file create fail" + LogUtil.getStackTraceString(e));
                e.printStackTrace();
            }
        }
        LogUtil.e("LogFileFactory", "getOutputStreamForVolumeLog:  return null");
        return null;
    }

    public FileOutputStream getOutputStreamForEventLog() {
        long offset = mProfileManger.getTimeOffset();
        // Unlike the other two names, this one carries only epoch milliseconds and no formatted
        // date; with offset 500 and a clock of 1000 ms the suffix is 1500.log.
        mEventLogFileName = mApplication.getString(R.string.string_vellerel_eventlog)
                + "_"
                + mApplication.getSource()
                + "_"
                + getId()
                + "_"
                + (System.currentTimeMillis() + offset)
                + ".log";

        LogUtil.d(TAG, "[Log]新生成的事件的文件名为:" + mEventLogFileName);
        LogFileNameManager.getInstance().setAppEventFileName(mEventLogFileName);

        File file = new File(DirectoryConfig.DIR_LOGS, mEventLogFileName);
        if (!file.exists()) {
            try {
                file.createNewFile();
                return new FileOutputStream(file, true);
            } catch (IOException e) {
                LogUtil.e("TAG_VELLEREL", "event file create fail" + LogUtil.getStackTraceString(e));
                e.printStackTrace();
            }
        }
        LogUtil.e(TAG, "getOutputStreamForEventLog:  return null");
        return null;
    }

    /**
     * 获取标识：
     * userId 非空则返回 userId
     * 否则 deviceId 非空则返回 deviceId
     * 都为空则返回 android.os.Build.BRAND
     */
    public static String getId() {
        // Example: an empty user id and device id "abc" give "abc"; only when both are empty is
        // the device brand used.
        String userId = UserProfileManger.getInstance().getId();
        if (!TextUtils.isEmpty(userId)) {
            return userId;
        }

        String deviceId = DeviceUtil.getDeviceId();
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }
        return Build.BRAND;
    }

    /**
     * Returns the field set by getOutputStreamWithNewFile, not the value held in
     * LogFileNameManager, though the same call writes both.
     */
    public String getLogFileName() {
        return mLogFileName;
    }
}
