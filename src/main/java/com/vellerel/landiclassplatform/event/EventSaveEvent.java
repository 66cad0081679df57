/*
 * Carries a source, a class id, two int positions, a type and a final status flag, all set through
 * one constructor.
 */
package com.vellerel.landiclassplatform.event;

public class EventSaveEvent {
    public String source;
    public String classId;
    public boolean finalStatus;
    public int layoutPosition;
    public int itemPosition;
    public String type;

    /**
     * The argument order differs from the field order: finalStatus comes last, after type. Callers
     * must therefore pass the boolean in the sixth position.
     */
    public EventSaveEvent(String source, String classId, int layoutPosition, int itemPosition, String type, boolean finalStatus) {
        this.source = source;
        this.classId = classId;
        this.layoutPosition = layoutPosition;
        this.itemPosition = itemPosition;
        this.type = type;
        this.finalStatus = finalStatus;
    }
}
