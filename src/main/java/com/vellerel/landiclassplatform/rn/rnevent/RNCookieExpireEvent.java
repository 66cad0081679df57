/*
 * Carries no data; the event's type alone is the signal.
 */
package com.vellerel.landiclassplatform.rn.rnevent;

/**
 * Cookie 过期跳转登录事件
 */
public class RNCookieExpireEvent {

    public RNCookieExpireEvent() {

    }
}
