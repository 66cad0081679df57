/*
 * Wraps a MsgClassCancel message in an event object. The message reference is stored exactly as it
 * was passed.
 */
package com.vellerel.landiclassplatform.event;

import com.vellerel.landiclassplatform.message.MsgClassCancel;

public class EventClassCancel {
    public EventClassCancel(MsgClassCancel mMsgClassCancel) {
        this.mMsgClassCancel = mMsgClassCancel;
    }

    public MsgClassCancel mMsgClassCancel;
}
