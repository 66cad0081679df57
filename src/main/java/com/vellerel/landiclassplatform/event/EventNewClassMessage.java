/*
 * Wraps a MsgNewChatMessage message in an event object. The field is declared before the
 * constructor, which stores the reference as passed.
 */
package com.vellerel.landiclassplatform.event;

import com.vellerel.landiclassplatform.message.MsgNewChatMessage;

public class EventNewClassMessage {
    public MsgNewChatMessage mNewChatMessage;
    public EventNewClassMessage(MsgNewChatMessage msgNewChatMessage) {
        this.mNewChatMessage = msgNewChatMessage;
    }
}
