/*
 * Pairs an id with its list of download URLs; the constructor stores the given list reference as
 * passed.
 */
package com.vellerel.landiclassplatform.entity;

import java.util.List;

public class DownloadHistoryEntity {
    public String id;
    public List<String> downloadUrl;

    public DownloadHistoryEntity(String id, List<String> downloadUrl) {
        this.id = id;
        this.downloadUrl = downloadUrl;
    }
}
