/*
 * Holds whether a class should be re-entered, and that class's id.
 */
package com.vellerel.landiclassplatform.flutter.entity;

public class FlutterReEnterClassEntity {
    public boolean shouldReEnter;
    public String classId;
}
