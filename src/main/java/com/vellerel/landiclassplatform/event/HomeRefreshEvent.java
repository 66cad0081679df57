/*
 * Carries one refresh flag, passed in at construction.
 */
package com.vellerel.landiclassplatform.event;

public class HomeRefreshEvent {
    public HomeRefreshEvent(boolean refresh) {
        this.refresh = refresh;
    }

    public boolean refresh;
}
