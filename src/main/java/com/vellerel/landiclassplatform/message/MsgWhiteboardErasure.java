/*
 * Erasure message with type 303. It carries the class id and a target page as an int.
 */
package com.vellerel.landiclassplatform.message;

import java.io.Serializable;

public class MsgWhiteboardErasure extends MsgHead {
    public Data data;

    public MsgWhiteboardErasure() {
        type = TYPE_WHITEBOARD_ERASURE;
        data = new Data();
    }

    public class Data implements Serializable {
        public String classid;
        public int toPage;
    }
}
