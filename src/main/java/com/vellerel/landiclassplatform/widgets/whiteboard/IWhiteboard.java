package com.vellerel.landiclassplatform.widgets.whiteboard;

import com.vellerel.landiclassplatform.widgets.whiteboard.action.ActionChannel;

/**
 * One whiteboard's per-page action channels; DrawLineView fetches one per page.
 */
public interface IWhiteboard {
    void init(String myId,String remoteId, String teacherId, String otherId);

    /**
     * 重置数据, 清除所有的Action.
     */
    void reset();

    /**
     * 根据页码，获取动作池
     * @param page 页码
     * @return 该页的动作池
     */
    ActionChannel getPageAction(int page);
}
