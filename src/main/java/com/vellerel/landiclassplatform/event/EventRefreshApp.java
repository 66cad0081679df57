/*
 * Wraps a MsgRefreshApp message so that it can be passed along as an event object.
 */
package com.vellerel.landiclassplatform.event;

import com.vellerel.landiclassplatform.message.MsgRefreshApp;

public class EventRefreshApp {

    public EventRefreshApp(MsgRefreshApp msgRefreshApp) {
        this.msgRefreshApp = msgRefreshApp;
    }

    public MsgRefreshApp msgRefreshApp;
}
