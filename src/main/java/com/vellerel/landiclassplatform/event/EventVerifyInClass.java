/*
 * Wraps a MsgVerifyInClass message in an event object. The constructor stores the reference as
 * passed, with no check.
 */
package com.vellerel.landiclassplatform.event;

import com.vellerel.landiclassplatform.message.MsgVerifyInClass;

public class EventVerifyInClass {
    public EventVerifyInClass(MsgVerifyInClass msgVerifyInClass) {
        this.msgVerifyInClass = msgVerifyInClass;
    }

    public MsgVerifyInClass msgVerifyInClass;

}
