/*
 * Nests the class-late countdown under data; limit and show are kept as strings, so any numeric
 * use needs parsing first.
 */
package com.vellerel.landiclassplatform.entity;

public class LateTimeLimitedEntity extends BaseEntity {

    public DataBean data;

    public static class DataBean {

        public ClassLateCountDownBean class_late_count_down;

        public static class ClassLateCountDownBean {

            public String limit;
            public String show;
        }
    }
}
