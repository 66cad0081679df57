/*
 * Holds a single string status under data.
 */
package com.vellerel.landiclassplatform.entity;

public class MakeupEventsEntity extends BaseEntity {

    public Data data;

    public class Data {

        public String status;
    }
}
