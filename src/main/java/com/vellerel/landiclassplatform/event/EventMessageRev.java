/*
 * Wraps a MsgChatText message so that it can be passed along as an event object.
 */
package com.vellerel.landiclassplatform.event;

import com.vellerel.landiclassplatform.message.MsgChatText;

public class EventMessageRev {
    public EventMessageRev(MsgChatText msgChatText) {
        this.msgChatText = msgChatText;
    }

    public MsgChatText msgChatText;
}
