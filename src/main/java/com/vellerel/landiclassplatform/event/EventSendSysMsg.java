/*
 * Wraps a MsgSendSysMsg message so that it can be passed along as an event object.
 */
package com.vellerel.landiclassplatform.event;

import com.vellerel.landiclassplatform.message.MsgSendSysMsg;

public class EventSendSysMsg {
    public EventSendSysMsg(MsgSendSysMsg msgSendSysMsg) {
        this.msgSendSysMsg = msgSendSysMsg;
    }

    public MsgSendSysMsg msgSendSysMsg;

}
