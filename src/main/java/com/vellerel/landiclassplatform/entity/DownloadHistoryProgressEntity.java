/*
 * Tracks one class's download progress and status; the four-argument constructor also records the
 * URL count.
 */
package com.vellerel.landiclassplatform.entity;

public class DownloadHistoryProgressEntity {
    public String classId;
    /**
     * Following the urlSize note, progress runs up to urlSize * 100, so a class with 3 files
     * finishes at 300.
     */
    public double progress;
    public int status;
    /**
     * 下载文件总数，进度到 urlSize * 100 时下载完成
     */
    public int urlSize;
    /**
     * 强制记为下载成功
     */
    public boolean isSuccess;

    public DownloadHistoryProgressEntity(String classId, double progress, int status) {
        this.classId = classId;
        this.progress = progress;
        this.status = status;
    }

    public DownloadHistoryProgressEntity(String classId, double progress, int status, int urlSize) {
        this(classId, progress, status);
        this.urlSize = urlSize;
    }
}
