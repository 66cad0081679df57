/*
 * Keeps one playback action channel for each whiteboard page number, in a single shared instance.
 * Each channel is created the first time its page is asked for, using the teacher and other ids
 * set at that moment, so setId has to be called before pages are fetched. clear drops all
 * channels.
 */
package com.vellerel.landiclassplatform.interfaces.playback;

import com.vellerel.landiclassplatform.entity.PlaybackDetailEntity;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

import java.util.HashMap;
import java.util.List;

public class PlaybackWhiteboardManager {
    private static final String TAG = "PlaybackWhiteboardManager";
    /**
     * Keyed by page number, and each channel is filled only on demand by getPageAction.
     */
    private HashMap<Integer, PlaybackActionChannel> pageActionHasMap = new HashMap<>();
    private String mTeacherId;
    private String mOtherId;

    private PlaybackWhiteboardManager() {
    }

    public void setId(String teacherId, String otherId) {
        mTeacherId = teacherId;
        mOtherId = otherId;
    }

    /**
     * Holder class: INSTANCE is built when getInstance first touches this class, and the JVM's
     * class initialisation makes it built once.
     */
    private static class Singleton {
        private static final PlaybackWhiteboardManager INSTANCE = new PlaybackWhiteboardManager();
    }

    /**
     * Returns the stored channel for pageNum, or creates and stores one. A second call for page 3
     * returns the same object as the first, even if setId has changed since.
     */
    public PlaybackActionChannel getPageAction(int pageNum) {
        LogUtil.d(TAG, "getPageAction");
        LogUtil.d(TAG, "pageActionHasMap:" + pageActionHasMap + ":" + pageActionHasMap.size());

        PlaybackActionChannel pageAction = pageActionHasMap.get(pageNum);
        if (pageAction == null) {
            pageAction = new PlaybackActionChannel(mTeacherId, mOtherId);
            pageActionHasMap.put(pageNum, pageAction);
        }
        List<PlaybackDetailEntity.ActionContentBean> msgList = pageAction.getMsgList();
        LogUtil.d(TAG, "msgList.size():" + msgList.size());
        return pageAction;
    }

    public static PlaybackWhiteboardManager getInstance() {
        return Singleton.INSTANCE;
    }

    public void clear() {
        if (pageActionHasMap != null) {
            pageActionHasMap.clear();
        }
    }
}
