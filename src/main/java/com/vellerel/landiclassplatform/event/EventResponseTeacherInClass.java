/*
 * Wraps a MsgResponseTeacherInClass message in an event object. The constructor parameter has no m
 * prefix but is stored into the m-prefixed field, unchanged.
 */
package com.vellerel.landiclassplatform.event;

import com.vellerel.landiclassplatform.message.MsgResponseTeacherInClass;

public class EventResponseTeacherInClass {
    public EventResponseTeacherInClass(MsgResponseTeacherInClass msgResponseTeacherInClass) {
        this.mMsgResponseTeacherInClass = msgResponseTeacherInClass;
    }

    public MsgResponseTeacherInClass mMsgResponseTeacherInClass;
}
