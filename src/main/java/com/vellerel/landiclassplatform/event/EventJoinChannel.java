/*
 * Wraps a MsgJoinChannel message in an event object. The constructor stores the reference as
 * passed, with no check.
 */
package com.vellerel.landiclassplatform.event;

import com.vellerel.landiclassplatform.message.MsgJoinChannel;

public class EventJoinChannel {
    public EventJoinChannel(MsgJoinChannel msgJoinChannel) {
        this.msgJoinChannel = msgJoinChannel;
    }

    public MsgJoinChannel msgJoinChannel;


}
