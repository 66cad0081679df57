// Stand-in for the Zego LiveRoom SDK (not served here, and its Java needs native libraries): room events.
// The stand-in calls it only as a test drives the other side of a room (ZegoLiveRoom.roomCallback()).
package com.zego.zegoliveroom.callback;

import com.zego.zegoliveroom.entity.ZegoStreamInfo;

public interface IZegoRoomCallback {
    void onKickOut(int reason, String roomID);

    void onDisconnect(int errorCode, String roomID);

    void onReconnect(int errorCode, String roomID);

    void onTempBroken(int errorCode, String roomID);

    /**
     * @param type 2001: streams added; 2002: streams removed
     */
    void onStreamUpdated(int type, ZegoStreamInfo[] streamInfos, String roomID);

    void onStreamExtraInfoUpdated(ZegoStreamInfo[] streamInfos, String roomID);

    void onRecvCustomCommand(String userID, String userName, String content, String roomID);
}
