/*
 * Carries no data; the event's type alone is the signal.
 */
package com.vellerel.landiclassplatform.rn.rnevent;

/**
 * 激活事件
 */
public class RNVerificationEvent {


    public RNVerificationEvent() {

    }
}
