/*
 * Carries the int user id of someone who left, passed in at construction.
 */
package com.vellerel.landiclassplatform.event;

public class EventAwardsLeaved {
    public EventAwardsLeaved(int mUid) {
        this.mUid = mUid;
    }

    public int mUid;
}
