/*
 * Carries no data; the event's type alone is the signal.
 */
package com.vellerel.landiclassplatform.rn.rnevent;

/**
 * 刷新课程列表事件
 */
public class RNRefreshClassEvent {

    public RNRefreshClassEvent() {

    }
}
