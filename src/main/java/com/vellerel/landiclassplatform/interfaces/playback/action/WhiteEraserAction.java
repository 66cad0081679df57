/*
 * Replays one recorded whiteboard erase. deal turns the view to the page in data.toPage and queues
 * the whole action content, with the sender as a string, on that page's PlaybackActionChannel of
 * the current playback whiteboard. The page turn always comes first, so the erase is queued only
 * after the view has been asked to move to that page.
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
 * Blackboard: Eraser
 */

public class WhiteEraserAction implements PlaybackAction {

    /**
     * Erase Action content
     */
    private PlaybackDetailEntity.ActionContentBean mActionContent;

    @Override
    public void setActionContent(PlaybackDetailEntity.ActionContentBean actionContent) {
        this.mActionContent = actionContent;
    }

    @Override
    public void deal() {
        // With no content set via setActionContent, or with no data, deal returns without turning
        // the page.
        if (mActionContent == null) {
            return;
        }

        PlaybackDetailEntity.DataBean data = mActionContent.data;

        if (data == null) {
            return;
        }

        // toPage is one-based; toPage 5 gives index 4 for the log, the event and the channel
        // lookup.
        LogUtil.d(TAG_PAGE, "data.toPage:" + (data.toPage - 1));
        EventBus.getDefault().post(new EventTurnPage(data.toPage - 1));//上翻指定页
        ActionChannel pageAction = WhiteboardManager.getInstance().getPlaybackCurrentWhiteboard().getPageAction(data.toPage - 1);
        // If the current board returns another channel type, the erase is logged and dropped.
        if (!(pageAction instanceof PlaybackActionChannel)) {
            LogUtil.e("WhiteEraserAction", "pageAction not instance of PlaybackActionChannel");
            return;
        }
        PlaybackActionChannel channel = (PlaybackActionChannel) pageAction;
        // When the current board is a PlaybackWhiteboard, repeated lookups return the same
        // channel, so this erase joins the earlier actions queued for that page.
        channel.addCashMsg(mActionContent, String.valueOf(mActionContent.sender));
    }

}
