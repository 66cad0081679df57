/*
 * Keeps one shared set of four whiteboards: two for live teaching and two for playback, each pair
 * split into a PDF board and an H5 board. Callers set up the live pair or the playback pair with
 * box, room, ip and port. They then fetch a board directly, or by a material type string, with the
 * current type read from a static field of the matching activity. All four boards sit in one map,
 * which clear walks to reset each of them.
 */
package com.vellerel.landiclassplatform.widgets.whiteboard;

import android.text.TextUtils;
import android.util.ArrayMap;

import com.vellerel.landiclassplatform.activity.PlaybackClassActivity;
import com.vellerel.landiclassplatform.activity.TeachingActivity;
import com.vellerel.landiclassplatform.interfaces.playback.PlaybackWhiteboard;

import java.util.Map;
import java.util.Set;

public class WhiteboardManager {

    /**
     * Keys are "0" for the live PDF board, "1" for the live H5 board, and the two playback type
     * constants for the playback boards. The getters read from this map rather than from the
     * fields.
     */
    private final ArrayMap<String, IWhiteboard> mWhiteboardArrayMap = new ArrayMap<>();
    private IWhiteboard mPDFWhiteboard = new Whiteboard();
    private IWhiteboard mH5Whiteboard = new Whiteboard();
    private IWhiteboard mPlaybackPDFWhiteboard;
    private IWhiteboard mPlaybackH5Whiteboard;

    /**
     * Private, so the only instance is the one the holder class builds.
     */
    private WhiteboardManager() {
        mWhiteboardArrayMap.put("0", mPDFWhiteboard);
        mWhiteboardArrayMap.put("1", mH5Whiteboard);
        mPlaybackPDFWhiteboard = new PlaybackWhiteboard();
        mPlaybackH5Whiteboard = new PlaybackWhiteboard();
        mWhiteboardArrayMap.put(PlaybackClassActivity.PB_MATERIAL_TYPE_PDF, mPlaybackPDFWhiteboard);
        mWhiteboardArrayMap.put(PlaybackClassActivity.PB_MATERIAL_TYPE_H5, mPlaybackH5Whiteboard);
    }

    public static WhiteboardManager getInstance() {
        return Singleton.INSTANCE;
    }

    /**
     * Holder class: the JVM creates INSTANCE the first time getInstance touches this class, so
     * creation is lazy and happens once.
     */
    private static final class Singleton {
        private static final WhiteboardManager INSTANCE = new WhiteboardManager();
    }

    /**
     * Only the live pair is set up here; the playback pair needs initPlayback.
     */
    public void init(String box_id, String room_id, String ip, String port) {
        mPDFWhiteboard.init(box_id, room_id, ip, port);
        mH5Whiteboard.init(box_id, room_id, ip, port);
    }

    public void initPlayback(String box_id, String room_id, String ip, String port) {
        mPlaybackPDFWhiteboard.init(box_id, room_id, ip, port);
        mPlaybackH5Whiteboard.init(box_id, room_id, ip, port);
    }

    public IWhiteboard getPDFWhiteboard() {
        return mWhiteboardArrayMap.get("0");
    }

    public IWhiteboard getH5Whiteboard() {
        return mWhiteboardArrayMap.get("1");
    }

    public IWhiteboard getPlaybackPDFWhiteboard() {
        return mWhiteboardArrayMap.get(PlaybackClassActivity.PB_MATERIAL_TYPE_PDF);
    }

    public IWhiteboard getPlaybackH5Whiteboard() {
        return mWhiteboardArrayMap.get(PlaybackClassActivity.PB_MATERIAL_TYPE_H5);
    }

    public IWhiteboard getCurrentWhiteboard() {
        return getWhiteboardByType(TeachingActivity.currentMaterialType);
    }

    /**
     * Any value other than "1" falls back to the PDF board. So null, "", "0" and an unknown value
     * such as "2" all return the live PDF board.
     */
    public IWhiteboard getWhiteboardByType(String currentMaterialType) {
        if (TextUtils.isEmpty(currentMaterialType) || "0".equals(currentMaterialType)) {
            return getPDFWhiteboard();
        } else if ("1".equals(currentMaterialType)) {
            return getH5Whiteboard();
        } else {
            return getPDFWhiteboard();
        }
    }

    public IWhiteboard getPlaybackCurrentWhiteboard() {
        return getPlaybackWhiteboardByType(PlaybackClassActivity.currentMaterialType);
    }

    /**
     * Same fallback rule as getWhiteboardByType, but against the playback constants: anything not
     * equal to the H5 constant yields the playback PDF board.
     */
    public IWhiteboard getPlaybackWhiteboardByType(String currentMaterialType) {
        if (TextUtils.isEmpty(currentMaterialType) || PlaybackClassActivity.PB_MATERIAL_TYPE_PDF.equals(currentMaterialType)) {
            return getPlaybackPDFWhiteboard();
        } else if (PlaybackClassActivity.PB_MATERIAL_TYPE_H5.equals(currentMaterialType)) {
            return getPlaybackH5Whiteboard();
        } else {
            return getPlaybackPDFWhiteboard();
        }
    }

    /**
     * Calls reset on every stored whiteboard, live and playback alike, without removing any from
     * the map, so later getters still return the same objects.
     */
    public void clear() {
        if (mWhiteboardArrayMap == null || mWhiteboardArrayMap.size() == 0) {
            return;
        }
        Set<Map.Entry<String, IWhiteboard>> entrySet = mWhiteboardArrayMap.entrySet();
        for (Map.Entry<String, IWhiteboard> entry : entrySet) {
            if (entry != null) {
                entry.getValue().reset();
            }
        }
    }
}
