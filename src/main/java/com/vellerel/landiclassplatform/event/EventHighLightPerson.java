/*
 * Wraps a MsgHighLightPerson message in an event object. The constructor stores the reference as
 * passed, with no check or copy.
 */
package com.vellerel.landiclassplatform.event;

import com.vellerel.landiclassplatform.message.MsgHighLightPerson;

public class EventHighLightPerson {
    public EventHighLightPerson(MsgHighLightPerson msgHighLightPerson) {
        this.msgHighLightPerson = msgHighLightPerson;
    }

    public MsgHighLightPerson msgHighLightPerson;

}
