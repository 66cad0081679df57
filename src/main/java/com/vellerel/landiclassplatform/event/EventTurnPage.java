/*
 * Carries one int page number, passed in at construction.
 */
package com.vellerel.landiclassplatform.event;

public class EventTurnPage {

    public int pageNum;

    public EventTurnPage(int pageNum) {
        this.pageNum = pageNum;
    }
}
