/*
 * Carries no data; the event's type alone is the signal.
 */
package com.vellerel.landiclassplatform.rn.rnevent;

/**
 * 处理Native 方向发生变化事件
 */
public class NativeOrientationEvent {
    public NativeOrientationEvent() {
    }
}
