/*
 * Carries one message string, passed in at construction and stored as given.
 */
package com.vellerel.landiclassplatform.event;

public class EventMsgSendToH5 {
    public EventMsgSendToH5(String msg) {
        this.msg = msg;
    }

    public String msg;
}
