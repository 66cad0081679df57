/*
 * A list of themes under data, each with ids, a title, a sort key, timestamps and image fields,
 * all stored as strings.
 */
package com.vellerel.landiclassplatform.entity;

import java.io.Serializable;
import java.util.List;

public class ListCartoonThemeEntity extends BaseEntity {

    public Data data;

    public static class Data implements Serializable{

        public String code;
        public String msg;
        public List<ResultBean> result;
    }

    public static class ResultBean implements Serializable{

        public String id;
        public String is_active;
        public String title;
        /**
         * Compared as text, "10" comes before "9", so numeric ordering needs parsing first.
         */
        public String sort;
        public String tpl_id;
        public String create_time;
        public String update_time;
        public String parent_id;
        public String banner_pic;
        public String pad_banner;
        public String entry_pic;
    }
}
