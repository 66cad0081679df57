/*
 * Keeps one ActionChannel per page number of a board. A page's channel is created on first request
 * with the teacher and other ids given to init. reset drops the channels of all pages.
 */
package com.vellerel.landiclassplatform.widgets.whiteboard;

import com.vellerel.landiclassplatform.widgets.whiteboard.action.ActionChannel;

import java.util.HashMap;

/**
 * 单个的白板对象
 * 根据PageNum获取actionchannel.
 */
public class Whiteboard implements IWhiteboard{

    private String teacherId;
    private String otherId;
    private String instanceKey;
    private HashMap<Integer, ActionChannel> pageActionHasMap = new HashMap<Integer, ActionChannel>();
    private  static Whiteboard instance;

    @Override
    public void init(String myId,String remoteId, String teacherId, String otherId) {
        this.teacherId = teacherId;
        this.otherId = otherId;
    }

    @Override
    public ActionChannel getPageAction(int page) {
        ActionChannel actionChannel = pageActionHasMap.get(page);
        if (actionChannel == null){
            // A channel built before init gets null ids and keeps them, so init must come first.
            actionChannel = new ActionChannel(teacherId, otherId);
            pageActionHasMap.put(page, actionChannel);
        }
        return actionChannel;
    }


    @Override
    public void reset() {
        // The next getPageAction returns a new empty channel, while views still holding an old
        // channel keep drawing into it.
        pageActionHasMap.clear();
    }
}
