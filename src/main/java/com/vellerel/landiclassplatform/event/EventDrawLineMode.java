/*
 * A mutable event with no constructor. The draw-line flag starts false, and colorString stays null
 * until a sender sets it.
 */
package com.vellerel.landiclassplatform.event;

public class EventDrawLineMode {
    public boolean isDrawLineMode = false;
    public String colorString;
}
