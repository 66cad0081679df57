/*
 * The heartbeat interval arrives as a string under data and needs parsing before numeric use.
 */
package com.vellerel.landiclassplatform.entity;

/*
心跳包
 */
public class MqttHBIntervalEntity extends BaseEntity {

    public DataBean data;

    public static class DataBean {
        public String heartbeat_interval;
    }

}
