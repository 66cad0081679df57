/*
 * Carries a homework event: its type, the class id, list tab and item indices, and a source
 * string. The constructor sets all five fields, and none is checked.
 */
package com.vellerel.landiclassplatform.flutter.event;

public class RNHomeworkEvent {

    public RNHomeworkEvent(String type, String classId, int position, int itemPosition, String source) {
        this.type = type;
        this.classId = classId;
        this.position = position;
        this.itemPosition = itemPosition;
        this.source = source;
    }

    public String type;
    public String classId;
    public int position;            //  当前作业列表 TAB
    public int itemPosition;        //  当前作业列表 Item
    public String source;           //  来源
}
