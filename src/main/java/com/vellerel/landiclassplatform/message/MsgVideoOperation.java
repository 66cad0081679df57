/*
 * Video-operation message with type 501. Its Data holds the class id, media fields, ids and an int
 * type.
 */
package com.vellerel.landiclassplatform.message;

import java.io.Serializable;

public class MsgVideoOperation extends MsgHead {
    /**
     * Operation codes 1 to 6 live in a range separate from MsgHead's message codes. 1 equals
     * TYPE_MESSAGE_REV, so these belong in Data.type, not in the header type.
     */
    public static final int TYPE_START = 1;
    public static final int TYPE_PAUSE = 2;
    public static final int TYPE_CONTINUE = 3;
    public static final int TYPE_END = 4;
    public static final int TYPE_INIT = 5;
    public static final int TYPE_READY = 6;
    public Data data;

    public MsgVideoOperation() {
        type = TYPE_VIDEO_OPERATION;
        data = new Data();
    }

    public class Data implements Serializable {
        public String classid;
        public String voice;
        public int mid;
        public int videoid;
        public String video;
        public String name;
        public int type;
    }
}
