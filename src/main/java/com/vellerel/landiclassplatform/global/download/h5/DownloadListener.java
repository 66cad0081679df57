/*
 * Callbacks for one download. T identifies the job and is passed back to each call.
 */
package com.vellerel.landiclassplatform.global.download.h5;

public interface DownloadListener<T> {

    void progress(T data, double progress);

    void onComplete(T data);

    void error(T data, Throwable throwable);
}
