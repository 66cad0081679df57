/*
 * A mutable event with no constructor. Senders set the source, class id, finish flag, both
 * positions and the type directly.
 */
package com.vellerel.landiclassplatform.event;

public class EventMakeup {
    public String source;
    public String classId;

    public boolean isFinish;

    public int position;
    public int itemPosition;
    public String type;
}
