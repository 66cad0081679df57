/*
 * Keeps the most recent log file names in a thread-safe map under fixed string keys, so a name set
 * on one thread can be read on another. Each setter overwrites the previous value, and a getter
 * returns null until its setter has run.
 */
package com.vellerel.landiclassplatform.utils.log;

import java.util.concurrent.ConcurrentHashMap;

/**
 * @describe: 存储AppFileName，声网日志文件
 */
public class LogFileNameManager {
    private final ConcurrentHashMap<String, String> mMap;

    private static class Singleton {
        private static final LogFileNameManager INSTANCE = new LogFileNameManager();
    }

    public static LogFileNameManager getInstance() {
        return LogFileNameManager.Singleton.INSTANCE;
    }

    private LogFileNameManager() {
        mMap = new ConcurrentHashMap<>();
    }

    public String getAppFileName() {
        return mMap.get("AppFileName");
    }

    public void setAppFileName(String fileName) {
        mMap.put("AppFileName", fileName);
    }

    /**
     * The getter and setter both use the key "AograFileName", so they stay paired; changing the
     * spelling in one breaks the lookup.
     */
    public void setAgoraFileName(String fileName) {
        mMap.put("AograFileName", fileName);
    }

    public String getAgoraFileName() {
        return mMap.get("AograFileName");
    }

    public void setAppEventFileName(String fileName) {
        mMap.put("appEventFileName", fileName);
    }

    public String getAppEventFileName() {
        return mMap.get("appEventFileName");
    }

    public void setVolumeLogFileName(String fileName) {
        mMap.put("volume_log", fileName);
    }


    public String getVolumeLogFileName() {
        return mMap.get("volume_log");
    }
}
