/*
 * Implements every load callback as a no-op, so callers override only the callbacks they need.
 */
package com.vellerel.landiclassplatform.global.h5;

/**
 * description:    一些简单的监听
 */
public class SimpleWebViewLoadListener implements OnWebViewLoadListener {
    @Override
    public void onH5PageFinish() {

    }

    @Override
    public void onH5ResourceLoadComplete() {

    }

    @Override
    public void onLoadProgress(double progress, CharSequence message) {

    }
}
