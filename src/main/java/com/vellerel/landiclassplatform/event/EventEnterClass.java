/*
 * Wraps a MsgEnterClass message so that it can be passed along as an event object.
 */
package com.vellerel.landiclassplatform.event;

import com.vellerel.landiclassplatform.message.MsgEnterClass;

public class EventEnterClass {
    public EventEnterClass(MsgEnterClass msgEnterClass) {
        this.msgEnterClass = msgEnterClass;
    }

    public MsgEnterClass msgEnterClass;
}
