/*
 * Carries the int user id of someone who joined, passed in at construction.
 */
package com.vellerel.landiclassplatform.event;

public class EventAwardsJoin {
    public EventAwardsJoin(int mUid) {
        this.mUid = mUid;
    }

    public int mUid;
}
