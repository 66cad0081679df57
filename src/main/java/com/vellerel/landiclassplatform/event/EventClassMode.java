/*
 * Wraps a MsgClassMode message so that it can be passed along as an event object.
 */
package com.vellerel.landiclassplatform.event;

import com.vellerel.landiclassplatform.message.MsgClassMode;

public class EventClassMode {
    public EventClassMode(MsgClassMode mMsgClassMode) {
        this.mMsgClassMode = mMsgClassMode;
    }

    public MsgClassMode mMsgClassMode;
}
