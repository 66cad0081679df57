/*
 * Carries a boolean isNotInChangeTime and a changeType string, both passed in at construction and
 * stored as given.
 */
package com.vellerel.landiclassplatform.event;

public class EventPlaybackMaterialChange {

    public EventPlaybackMaterialChange(boolean isNotInChangeTime, String changeType) {
        this.isNotInChangeTime = isNotInChangeTime;
        this.changeType = changeType;
    }
    public boolean isNotInChangeTime;
    public String changeType;
}
