/*
 * Wraps a single boolean status under data.
 */
package com.vellerel.landiclassplatform.entity;

public class LessonEventEntity extends BaseEntity {

    public Data data;

    public static class Data {
        public boolean status;
    }

}
