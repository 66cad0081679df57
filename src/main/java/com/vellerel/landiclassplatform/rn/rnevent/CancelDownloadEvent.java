/*
 * Carries no data; the event's type alone is the signal.
 */
package com.vellerel.landiclassplatform.rn.rnevent;

/**
 * 取消下载事件
 */
public class CancelDownloadEvent {
    public CancelDownloadEvent() {

    }
}
