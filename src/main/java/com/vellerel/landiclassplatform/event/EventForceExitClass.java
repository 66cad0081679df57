/*
 * Wraps a MsgForceExitClass message in an event object. It is kept apart from EventExitClass, so
 * listeners can treat the two cases differently.
 */
package com.vellerel.landiclassplatform.event;

import com.vellerel.landiclassplatform.message.MsgForceExitClass;

public class EventForceExitClass {

    public EventForceExitClass(MsgForceExitClass msgForceExitClass) {
        this.msgForceExitClass = msgForceExitClass;
    }

    public MsgForceExitClass msgForceExitClass;
}
