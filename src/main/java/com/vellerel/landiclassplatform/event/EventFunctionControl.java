/*
 * Wraps a MsgFunctionControl message in an event object. The constructor stores the reference as
 * passed, with no check or copy.
 */
package com.vellerel.landiclassplatform.event;

import com.vellerel.landiclassplatform.message.MsgFunctionControl;

public class EventFunctionControl {
    public EventFunctionControl(MsgFunctionControl msgFunctionControl) {
        this.msgFunctionControl = msgFunctionControl;
    }

    public MsgFunctionControl msgFunctionControl;
}
