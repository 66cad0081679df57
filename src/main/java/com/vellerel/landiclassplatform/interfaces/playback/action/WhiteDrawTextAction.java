/*
 * Replays one recorded whiteboard text entry. With content and data present, deal turns the view
 * to the data's page and queues the whole action content on that page's PlaybackActionChannel of
 * the current playback whiteboard. Unlike the stroke action, the page comes straight from
 * data.page and not from a nested element.
 */
package com.vellerel.landiclassplatform.interfaces.playback.action;

import com.vellerel.landiclassplatform.entity.PlaybackDetailEntity;
import com.vellerel.landiclassplatform.event.EventTurnPage;
import com.vellerel.landiclassplatform.interfaces.playback.PlaybackActionChannel;
import com.vellerel.landiclassplatform.utils.log.LogUtil;
import com.vellerel.landiclassplatform.widgets.whiteboard.WhiteboardManager;
import com.vellerel.landiclassplatform.widgets.whiteboard.action.ActionChannel;

import de.greenrobot.event.EventBus;

/**
 * Blackboard: WRITE_TEXT_EVENT
 */
public class WhiteDrawTextAction implements PlaybackAction {
    private PlaybackDetailEntity.ActionContentBean mActionContent;

    @Override
    public void setActionContent(PlaybackDetailEntity.ActionContentBean actionContent) {
        this.mActionContent = actionContent;
    }

    @Override
    public void deal() {
        if (mActionContent == null) {
            return;
        }
        PlaybackDetailEntity.DataBean data = mActionContent.data;
        if (data == null) {
            return;
        }
        // data.page is one-based, so page 1 turns to index 0 and queues on the channel for page 0.
        EventBus.getDefault().post(new EventTurnPage(data.page - 1));
        ActionChannel pageAction = WhiteboardManager.getInstance().getPlaybackCurrentWhiteboard().getPageAction(data.page - 1);
        // Any other channel type logs an error, and the text is not queued.
        if (!(pageAction instanceof PlaybackActionChannel)) {
            LogUtil.e("WhiteDrawTextAction", "pageAction not instance of PlaybackActionChannel");
            return;
        }
        PlaybackActionChannel channel = (PlaybackActionChannel) pageAction;
        // The sender is passed as a decimal string alongside the full action content.
        channel.addCashMsg(mActionContent, String.valueOf(mActionContent.sender));
    }
}
