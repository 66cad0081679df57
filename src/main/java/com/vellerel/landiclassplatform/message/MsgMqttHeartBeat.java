/*
 * Heartbeat message with type 630 that reports a user's presence in a class. timestamp is held as
 * a String, not a number.
 */
package com.vellerel.landiclassplatform.message;

import java.io.Serializable;

public class MsgMqttHeartBeat extends MsgHead {
    public Data data;

    public MsgMqttHeartBeat() {
        type = TYPE_MQTT_HEART_BEAT;
        data = new Data();
    }

    public class Data implements Serializable {
        public String user_id;
        public String class_id;
        public String timestamp;
        public String source;  // 客户端类型
    }
}
