/*
 * Response for attending a trial class. data carries tch and class_id, both numbers sent as
 * strings in the sample.
 */
package com.vellerel.landiclassplatform.entity;

public class AttendExpClassEntity extends BaseEntity {

    /**
     * data : {"tch":"591","class_id":"715"}
     */

    public ExpData data;

    public static class ExpData {
        /**
         * tch : 591
         * class_id : 715
         */

        public String tch;
        public String class_id;
    }
}
