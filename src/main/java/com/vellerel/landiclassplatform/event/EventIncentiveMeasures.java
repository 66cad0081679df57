/*
 * Wraps a MsgIncentiveMeasures message in an event object. The constructor stores the reference as
 * passed, and the field stays public and reassignable.
 */
package com.vellerel.landiclassplatform.event;

import com.vellerel.landiclassplatform.message.MsgIncentiveMeasures;

public class EventIncentiveMeasures {
    public EventIncentiveMeasures(MsgIncentiveMeasures msgIncentiveMeasures) {
        this.msgIncentiveMeasures = msgIncentiveMeasures;
    }

    public MsgIncentiveMeasures msgIncentiveMeasures;

}
