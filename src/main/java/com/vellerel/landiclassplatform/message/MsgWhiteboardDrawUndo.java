/*
 * Undo message with type 306. It carries the class id and the page to undo on.
 */
package com.vellerel.landiclassplatform.message;

import java.io.Serializable;

public class MsgWhiteboardDrawUndo extends MsgHead {
    public Data data;

    public MsgWhiteboardDrawUndo() {
        type = TYPE_WHITEBOARD_DRAW_UNDO;
        data = new Data();
    }

    public class Data implements Serializable {
        public String classid;
        public int toPage;      // 撤销到当前页面带有一个动作
    }
}
