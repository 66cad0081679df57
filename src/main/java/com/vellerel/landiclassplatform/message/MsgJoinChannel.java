/*
 * Join-channel message with type 111. It carries the class id and a supportAnimation int that
 * defaults to 0.
 */
package com.vellerel.landiclassplatform.message;

import java.io.Serializable;

public class MsgJoinChannel extends MsgHead {
    public Data data;

    public MsgJoinChannel() {
        type = TYPE_JOIN_CHANNEL;
        data = new Data();
    }

    public class Data implements Serializable {
        public String classid;
        public int supportAnimation;
    }
}
