/*
 * Pending-medal payload: data describes the medal type, style, message, first-medal flag and box.
 */
package com.vellerel.landiclassplatform.entity;

public class MedalsToBePicked extends BaseEntity {

    public DataBean data;
    /**
     * time sits at the top level beside data, not inside it.
     */
    public String time;

    public static class DataBean {

        public String medal_style;
        public boolean has_medal;
        public String msg;
        public String sub_medal_type;
        public boolean is_first_medal;
        public String sub_medal_name;
        public String people_total;
        public String medal_type;
        public MedalBoxEntity medal_box;
        public String reward_id;
    }
}
