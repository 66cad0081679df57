/*
 * Playback action for H5 animation events; deal and setActionContent both do nothing, so the
 * content is dropped and no event is posted.
 */
package com.vellerel.landiclassplatform.interfaces.playback.action;

import com.vellerel.landiclassplatform.entity.PlaybackDetailEntity;

/**
 * Playback: h5 animation event
 */

public class H5AnimationEventAction implements PlaybackAction {
    @Override
    public void deal() {
        //TODO:暂时不做
    }

    @Override
    public void setActionContent(PlaybackDetailEntity.ActionContentBean actionContent) {

    }
}
