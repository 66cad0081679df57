package com.vellerel.landiclassplatform.entity;

public class DownloadHistoryProgressEntity {
    public String classId;
    public double progress;
    public int status;

    /**
     * Values are stored as given; progress and status are not range-checked.
     */
    public DownloadHistoryProgressEntity(String classId, double progress, int status) {
        this.classId = classId;
        this.progress = progress;
        this.status = status;
    }
}
