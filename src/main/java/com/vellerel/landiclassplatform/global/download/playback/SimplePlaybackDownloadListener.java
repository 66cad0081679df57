/*
 * Implements every callback as a no-op, so a caller can subclass it and override only the
 * callbacks it needs.
 */
package com.vellerel.landiclassplatform.global.download.playback;

public class SimplePlaybackDownloadListener implements PlaybackDownloadListener {

    @Override
    public void onStart() {

    }

    @Override
    public void onSuccess() {

    }

    @Override
    public void onFailure(Throwable throwable) {

    }

    @Override
    public void onProgress(double progress) {

    }
}
