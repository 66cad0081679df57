/*
 * Nests a token and a list of units under data.result; each unit carries ids, a title, a parent
 * tip, a sort key, timestamps and images as strings.
 */
package com.vellerel.landiclassplatform.entity;

import java.io.Serializable;
import java.util.List;

public class ListCartoonUnitEntity extends BaseEntity {

    public Data data;

    public static class Data implements Serializable{

        public String code;
        public String msg;
        public ResultBean result;
    }

    public static class ResultBean implements Serializable{

        /**
         * The token sits beside the unit list in the same result object.
         */
        public String token;

        public List<UnitSBean> unitS;
    }

    public static class UnitSBean implements Serializable{

        public String id;
        public String is_active;
        public String parent_tip;
        public String title;
        /**
         * As text, "10" sorts before "2" unless it is parsed first.
         */
        public String sort;
        public String create_time;
        public String update_time;
        public String parent_id;
        public String entry_pic;
        public String horizontal_pic;
        public String tpl_id;
    }
}
