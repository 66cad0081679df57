/*
 * Replays one recorded whiteboard shape stroke. deal first checks that the content, its data, the
 * object detail and the element are all present. It then turns the view to the element's page and
 * queues the whole action content on that page's PlaybackActionChannel. element.page is one-based,
 * so the turn event and the channel lookup both use it minus one. The channel comes from the
 * whiteboard that WhiteboardManager returns as the current playback board, so that board must
 * exist before deal runs.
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
 * Blackboard: Shape drawing
 */

public class WhiteDrawLineAction implements PlaybackAction {
    private PlaybackDetailEntity.ActionContentBean mActionContent;

    @Override
    public void setActionContent(PlaybackDetailEntity.ActionContentBean actionContent) {
        mActionContent = actionContent;
    }

    @Override
    public void deal() {
        if (detectNull()) {
            return;
        }
        sendMessage(mActionContent.data.objectdetail.element);
    }

    /**
     * Returns true as soon as any link in the content, data, objectdetail, element chain is null.
     * This keeps sendMessage's chained dereferences from throwing.
     */
    private boolean detectNull() {
        boolean isNull = false;
        if (null == mActionContent) {
            isNull = true;
        } else {
            PlaybackDetailEntity.DataBean data = mActionContent.data;
            if (null == data) {
                isNull = true;
            } else {
                PlaybackDetailEntity.ObjectdetailBean objectdetail = data.objectdetail;
                if (null == objectdetail) {
                    isNull = true;
                } else {
                    PlaybackDetailEntity.ElementBean element = objectdetail.element;
                    if (null == element) {
                        isNull = true;
                    }
                }
            }
        }
        return isNull;
    }

    private void sendMessage(PlaybackDetailEntity.ElementBean element) {
        LogUtil.d(TAG_PAGE, "element.page-1:" + (element.page - 1));
        // The turn is posted before queueing so the view moves to the stroke's page; element.page
        // 4 turns to index 3 and queues on the channel for page 3.
        EventBus.getDefault().post(new EventTurnPage(element.page - 1));//画线操作过程中会把page返回出来。
        ActionChannel pageAction = WhiteboardManager.getInstance().getPlaybackCurrentWhiteboard().getPageAction(element.page - 1);
        // If the current board returns any other channel type, the stroke is logged and not
        // queued.
        if (!(pageAction instanceof PlaybackActionChannel)) {
            LogUtil.e("WhiteDrawLineAction", "pageAction not instance of PlaybackActionChannel");
            return;
        }
        PlaybackActionChannel channel = (PlaybackActionChannel) pageAction;
        // The sender number is passed as its decimal string, and the full action content is
        // queued, not just the element.
        channel.addCashMsg(mActionContent, String.valueOf(mActionContent.sender));
    }
}
