/*
 * Result message with type 683 for an RTC SDK switch. It repeats the uuid and sdk_type fields of
 * MsgChangeRtc and adds an int result.
 */
package com.vellerel.landiclassplatform.message;

import java.io.Serializable;

public class MsgRtcChangedResult  extends MsgHead {
    public Data data;

    public MsgRtcChangedResult() {
        type = TYPE_RTC_CHANGEED_RESULT;
        data = new Data();
    }

    public class Data implements Serializable {
        public String uuid;
        public int sdk_type;
        public int result;             //切换结果
        public String class_id;
    }
}
