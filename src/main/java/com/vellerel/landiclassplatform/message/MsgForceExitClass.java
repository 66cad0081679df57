/*
 * Forced-exit message with type 105. It carries only class_id, spelled differently from the
 * classid used in enter and exit messages.
 */
package com.vellerel.landiclassplatform.message;

import java.io.Serializable;

public class MsgForceExitClass extends MsgHead {
    public Data data;

    public MsgForceExitClass() {
        type = TYPE_FORCE_EXIT_CLASS;
        data = new Data();
    }

    public class Data implements Serializable {
        public String class_id;
    }
}
