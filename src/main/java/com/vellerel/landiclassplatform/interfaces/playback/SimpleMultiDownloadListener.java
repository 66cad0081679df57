/*
 * Adapter for MultiDownloadUtil.MultiDownloadListener that leaves cancel, progress and success
 * empty and only logs start, finish and failure, so subclasses override just the callbacks they
 * need.
 */
package com.vellerel.landiclassplatform.interfaces.playback;

import com.vellerel.landiclassplatform.utils.MultiDownloadUtil;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

import java.util.Set;

/**
 * Whiteboard Download Listener Adaptation
 **/
public abstract class SimpleMultiDownloadListener implements MultiDownloadUtil.MultiDownloadListener {

    @Override
    public void onCancel() {
    }

    @Override
    public void onProgress(int percentage) {
    }

    @Override
    public void onStart() {
        LogUtil.d("SimpleMultiDownloadList", "onStart");
    }

    @Override
    public void onSuccess(Set<MultiDownloadUtil.Source> sources) {
    }

    @Override
    public void onFinish() {
        LogUtil.d("SimpleMultiDownloadList", "onFinish");
    }

    @Override
    public void onFailed(Throwable e) {
        // The full stack trace is logged, not just the message; a subclass that overrides onFailed
        // loses this unless it calls super.
        LogUtil.d("SimpleMultiDownloadList", "onFailed:" + LogUtil.getStackTraceString(e));
    }
}
