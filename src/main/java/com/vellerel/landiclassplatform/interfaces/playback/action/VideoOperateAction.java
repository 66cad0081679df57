/*
 * Playback action that hands the video data of its action content to subscribers as an
 * EventPlaybackVideo on the default EventBus.
 */
package com.vellerel.landiclassplatform.interfaces.playback.action;

import com.vellerel.landiclassplatform.entity.PlaybackDetailEntity;
import com.vellerel.landiclassplatform.event.EventPlaybackVideo;

import de.greenrobot.event.EventBus;

/**
 * Video operate
 */

public class VideoOperateAction implements PlaybackAction {
    private PlaybackDetailEntity.ActionContentBean mActionContent;

    @Override
    public void setActionContent(PlaybackDetailEntity.ActionContentBean actionContent) {
        mActionContent = actionContent;
    }

    @Override
    public void deal() {
        // With no content set, or with null data, deal posts nothing.
        if (null == mActionContent) {
            return;
        }
        PlaybackDetailEntity.DataBean dataBean = mActionContent.data;
        if (null == dataBean) {
            return;
        }
        EventPlaybackVideo event = new EventPlaybackVideo();
        // The data bean is attached unchanged; subscribers read the operation details from it.
        event.mDataBean = dataBean;
        EventBus.getDefault().post(event);
    }
}
