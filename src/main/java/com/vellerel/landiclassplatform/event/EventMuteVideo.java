/*
 * Wraps a MsgMuteVideo message so that it can be passed along as an event object.
 */
package com.vellerel.landiclassplatform.event;

import com.vellerel.landiclassplatform.message.MsgMuteVideo;

public class EventMuteVideo {

    public EventMuteVideo(MsgMuteVideo mMsgMuteVideo) {
        this.mMsgMuteVideo = mMsgMuteVideo;
    }

    public MsgMuteVideo mMsgMuteVideo;

}
