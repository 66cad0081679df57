/*
 * Wraps a MsgChangeRtc message so that it can be passed along as an event object.
 */
package com.vellerel.landiclassplatform.event;

import com.vellerel.landiclassplatform.message.MsgChangeRtc;

public class EventChangeRtc {
    public EventChangeRtc(MsgChangeRtc mMsgChangeRtc) {
        this.mMsgChangeRtc = mMsgChangeRtc;
    }

    public MsgChangeRtc mMsgChangeRtc;
}
