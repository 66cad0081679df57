/*
 * Extends BaseEntity with a data field whose nested serializable object holds four string values,
 * including expired_time, which stays a string here rather than a number.
 */
package com.vellerel.landiclassplatform.entity;

import java.io.Serializable;

public class UpdateMainClassListDataEntity extends BaseEntity {


    public AgoraInfo data;

    public class AgoraInfo implements Serializable{
        /**
         * media_key : xxx
         * sig_key : xxx
         * record_key : xxx
         * expired_time : xxx
         */
        public String media_key;
        public String sig_key;
        public String record_key;
        public String expired_time;
    }
}
