/*
 * Callbacks relayed by both video adapters when a video is prepared, finishes a seek, or
 * completes.
 */
package com.vellerel.landiclassplatform.widgets.video.common;

public interface VideoListener {
    void onPrepared();
    void onSeekComplete();
    void onComplete();
}
