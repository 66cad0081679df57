/*
 * Carries one toast text string, which is supplied through the constructor.
 */
package com.vellerel.landiclassplatform.rn.rnevent;

/**
 * RN Toast 事件实体类
 */
public class RNToastEvent {
    public String content;

    public RNToastEvent(String content) {
        this.content = content;
    }
}
