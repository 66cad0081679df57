/*
 * Page-turn message with type 301. It carries the class id and the target page as an int.
 */
package com.vellerel.landiclassplatform.message;

import java.io.Serializable;

public class MsgTurnPage extends MsgHead {
    public Data data;

    public MsgTurnPage() {
        type = TYPE_WHITEBOARD_TURN_PAGE;
        data = new Data();
    }

    public class Data implements Serializable {
        public String classid;
        public int toPage;
    }
}
