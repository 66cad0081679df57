/*
 * Teacher-presence message with type 632. It carries teacher_id, class_id and a String timestamp.
 */
package com.vellerel.landiclassplatform.message;

import java.io.Serializable;

public class MsgTeacherInClass extends MsgHead {
    public Data data;

    public MsgTeacherInClass() {
        type = TYPE_TEACHER_IN_CLASS;
        data = new Data();
    }

    public class Data implements Serializable {
        public String teacher_id;
        public String class_id;
        public String timestamp;
    }
}
