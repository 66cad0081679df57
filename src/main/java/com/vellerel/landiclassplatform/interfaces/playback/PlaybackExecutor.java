/*
 * Adds a refresh flag setter to the CommonExecutor contract for playback loaders.
 */
package com.vellerel.landiclassplatform.interfaces.playback;

public abstract class PlaybackExecutor<T> implements CommonExecutor<T>
{
    /**
     * Execute 执行器决定是否刷新
     * @param isRefresh
     */
    public abstract void isRefresh(boolean isRefresh);
}
