package com.vellerel.landiclassplatform.entity;

import java.io.Serializable;

public class WebToTeacherChooseEntity extends BaseEntity implements Serializable {

    public WebToTeacherChooseData data;


    public class WebToTeacherChooseData implements Serializable {

        /**
         * coursesetID : xxx
         * mtitle : xxx
         * mid : xxx
         * main_page_url : xxx
         * avatar : xxx
         * nickname: xxx
         * tid ; xxx
         * book_available : true/false
         * isFavourite : false
         */

        public String coursesetID;
        public String mtitle;
        public String mid;
        public String main_page_url;
        public String avatar;
        public String tid;
        public String nickname;
        /**
         * Primitive booleans: absent flags read as false, so a missing value and false look the
         * same.
         */
        public boolean book_available;
        public boolean isFavourite;
    }

}
