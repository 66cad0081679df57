/*
 * Carries one flag, passed in at construction, telling listeners whether the network is connected.
 */
package com.vellerel.landiclassplatform.event;

/**
 * 网络状态变化
 */
public class EventNetChanged {

    public EventNetChanged(boolean isNetworkConnected) {
        this.isNetworkConnected = isNetworkConnected;
    }

    public boolean isNetworkConnected;
}
