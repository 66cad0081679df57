package com.vellerel.landiclassplatform.global.h5;

/**
 * description:    WebView加载监听回调
 */
public interface OnWebViewLoadListener {

    /**
     * Classes that need only some of these callbacks can extend SimpleWebViewLoadListener.
     */
    void onH5PageFinish();//H5网页加载完成

    /**
     * h5 网页的根文件资源加载完成
     */
    void onH5ResourceLoadComplete();

    /**
     * H5 网页加载进度回调
     *
     * @param progress 进度的数值
     * @param message  传递的内容
     */
    void onLoadProgress(double progress, CharSequence message);
}
