/*
 * Playback whiteboard that hands out one PlaybackActionChannel per page, keyed by page number and
 * built on first request with the teacher and other ids stored by init. Later lookups of the same
 * page return the same channel, so whatever is queued on it stays there until reset or clear
 * empties the map. init should run before the first getPageAction, because a channel keeps the ids
 * it was built with.
 */
package com.vellerel.landiclassplatform.interfaces.playback;

import com.vellerel.landiclassplatform.widgets.whiteboard.IWhiteboard;
import com.vellerel.landiclassplatform.widgets.whiteboard.action.ActionChannel;

import java.util.HashMap;

/**
 * Playback Whiteboard
 **/

public class PlaybackWhiteboard implements IWhiteboard {
    private static final String TAG = "PlaybackWhiteboardManager";
    /**
     * Action channel of each page, created on first use.
     **/
    private HashMap<Integer, PlaybackActionChannel> pageActionHasMap = new HashMap<>();
    private String mOtherId;
    private String mTeacherId;

    @Override
    public void init(String end, String receiver, String teacherUid, String otherId) {
        // Only the teacher and other ids are kept; end and receiver are not stored.
        this.mTeacherId = teacherUid;
        this.mOtherId = otherId;
    }

    @Override
    public ActionChannel getPageAction(int page) {

        PlaybackActionChannel playbackActionChannel = pageActionHasMap.get(page);
        // Channels that already exist keep their original ids, so a later init does not change
        // them.
        if (null == playbackActionChannel) {
            playbackActionChannel = new PlaybackActionChannel(mTeacherId, mOtherId);
            pageActionHasMap.put(page, playbackActionChannel);
        }
        return playbackActionChannel;
    }


    @Override
    public void reset() {
        // Resetting drops every page channel, so the next lookup of any page builds a fresh one.
        clear();
    }

    /**
     * Complete operation of clearance
     */
    public void clear() {
        if (null != pageActionHasMap) {
            pageActionHasMap.clear();
        }
    }
}
