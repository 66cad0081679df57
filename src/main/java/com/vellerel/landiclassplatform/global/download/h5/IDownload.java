/*
 * Download contract: register one listener, then fetch a URL into a path, optionally tagged with a
 * data item that is handed back to the listener.
 */
package com.vellerel.landiclassplatform.global.download.h5;

public interface IDownload<T> {

    void setDownloadListener(DownloadListener<T> listener);

    void download(T data, String url, String path);

    void download(String url, String path);

}
