/*
 * Playback action that turns the textbook to the page named in its action content by posting an
 * EventTurnPage on the default EventBus.
 */
package com.vellerel.landiclassplatform.interfaces.playback.action;

import com.vellerel.landiclassplatform.entity.PlaybackDetailEntity;
import com.vellerel.landiclassplatform.event.EventTurnPage;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

import de.greenrobot.event.EventBus;

/**
 * Textbook turn page
 */

public class TextbookTurnPageAction implements PlaybackAction {

    private PlaybackDetailEntity.ActionContentBean mActionContent;

    @Override
    public void setActionContent(PlaybackDetailEntity.ActionContentBean actionContent) {
        mActionContent = actionContent;
    }

    @Override
    public void deal() {
        // setActionContent must run before deal; with no content or no data, nothing is posted.
        if (mActionContent == null) {
            return;
        }
        PlaybackDetailEntity.DataBean data = mActionContent.data;
        if (data == null) {
            return;
        }
        // toPage is one-based while the event takes a zero-based index, so toPage 3 posts page 2.
        EventBus.getDefault().post(new EventTurnPage(data.toPage - 1));
        LogUtil.d(TAG_PAGE, "data.toPage:" + (data.toPage - 1));
    }
}
