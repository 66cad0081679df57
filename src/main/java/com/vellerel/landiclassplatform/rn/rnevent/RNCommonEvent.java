/*
 * Wraps a JSON string and an int id; the one-argument constructor leaves the id at zero, and
 * CommonModule.onEvent reads only extra.
 */
package com.vellerel.landiclassplatform.rn.rnevent;

/**
 * RN通用事件
 */
public class RNCommonEvent {

    /**
     * 事件传递值，为Json数据
     */
    public String extra;

    public int notifactionId;

    public RNCommonEvent(String extra, int notifactionId) {
        this.extra = extra;
        this.notifactionId = notifactionId;
    }

    public RNCommonEvent(String extra) {
        this.extra = extra;
    }
}
