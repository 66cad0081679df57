/*
 * Event wrapping an extra string, which CommonModule.rnCommonEvent parses as JSON, plus an
 * optional notification id.
 */
package com.vellerel.landiclassplatform.flutter.event;

public class RNCommonEvent {

    public int notifactionId;
    public String extra;

    public RNCommonEvent(String extra, int notifactionId) {
        this.extra = extra;
        this.notifactionId = notifactionId;
    }

    /**
     * Leaves notifactionId at its default of 0.
     */
    public RNCommonEvent(String extra) {
        this.extra = extra;
    }

}
