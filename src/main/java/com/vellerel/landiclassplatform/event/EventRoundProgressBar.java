/*
 * Carries one visibility flag, passed in at construction.
 */
package com.vellerel.landiclassplatform.event;

public class EventRoundProgressBar {
    public EventRoundProgressBar(boolean visible) {
        this.visible = visible;
    }

    public boolean visible;
}
