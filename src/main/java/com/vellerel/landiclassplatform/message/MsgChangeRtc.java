/*
 * Message with type 682 that asks for a switch of RTC SDK. The constructor sets the type and
 * creates an empty Data.
 */
package com.vellerel.landiclassplatform.message;

import java.io.Serializable;

public class MsgChangeRtc extends MsgHead {
    public Data data;

    public MsgChangeRtc() {
        type = TYPE_CHANGE_RTC;
        data = new Data();
    }

    public class Data implements Serializable {
        public int sdk_type;
        public String uuid;
        public String class_id;
    }
}
