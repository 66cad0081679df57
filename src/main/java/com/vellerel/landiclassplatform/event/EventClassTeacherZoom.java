/*
 * Wraps a MsgClassTeacherZoom message in an event object. The constructor keeps the reference it
 * is given, and the field stays public and reassignable.
 */
package com.vellerel.landiclassplatform.event;

import com.vellerel.landiclassplatform.message.MsgClassTeacherZoom;

public class EventClassTeacherZoom {

    public EventClassTeacherZoom(MsgClassTeacherZoom mMsgClassTeacherZoom) {
        this.mMsgClassTeacherZoom = mMsgClassTeacherZoom;
    }

    public MsgClassTeacherZoom mMsgClassTeacherZoom;
}
