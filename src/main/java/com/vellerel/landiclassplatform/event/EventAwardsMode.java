/*
 * Wraps a MsgAwardsMode message so that it can be passed along as an event object.
 */
package com.vellerel.landiclassplatform.event;

import com.vellerel.landiclassplatform.message.MsgAwardsMode;

public class EventAwardsMode {
    public EventAwardsMode(MsgAwardsMode mMsgAwardsMode) {
        this.mMsgAwardsMode = mMsgAwardsMode;
    }

    public MsgAwardsMode mMsgAwardsMode;

}
