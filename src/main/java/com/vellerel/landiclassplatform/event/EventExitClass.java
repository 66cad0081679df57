/*
 * Wraps a MsgExitClass message so that it can be passed along as an event object.
 */
package com.vellerel.landiclassplatform.event;

import com.vellerel.landiclassplatform.message.MsgExitClass;

public class EventExitClass {
    public EventExitClass(MsgExitClass msgExitClass) {
        this.msgExitClass = msgExitClass;
    }

    public MsgExitClass msgExitClass;

}
