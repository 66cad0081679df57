package com.vellerel.landiclassplatform.interfaces.playback.action;

import com.vellerel.landiclassplatform.entity.PlaybackDetailEntity;

/**
 * PlayBack action interface
 */
public interface PlaybackAction {
    /**
     * Log tag the actions share when logging the page index they turn to.
     */
    String TAG_PAGE = "PLAYBACK_PAGE";
    /**
     * solve the current action;
     */
    void deal();

    /**
     * set solve content
     */
    void setActionContent(PlaybackDetailEntity.ActionContentBean actionContentBean);
}
