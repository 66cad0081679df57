/*
 * Callbacks for one download batch: start, averaged progress, then success or failure.
 */
package com.vellerel.landiclassplatform.global.download.playback;

public interface PlaybackDownloadListener {
    void onStart();

    void onSuccess();

    void onFailure(Throwable throwable);

    void onProgress(double progress);
}
