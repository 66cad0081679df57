/*
 * Integer constants for download states, declared as annotation members, which makes them
 * implicitly public static final.
 */
package com.vellerel.landiclassplatform.entity;

public @interface DownloadStatusInterface {
    int DOWNLOAD = 0;
    int DOWNLOAD_CLICK_TO_PLAY = 1;
    int DOWNLOAD_AGAIN = 2;
    int DOWNLOADING = 3;
}
