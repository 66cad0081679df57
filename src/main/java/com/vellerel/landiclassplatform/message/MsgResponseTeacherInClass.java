/*
 * Reply message with type 634 that states whether a teacher has taken a class. did_joined is a
 * String, so it must be compared as text.
 */
package com.vellerel.landiclassplatform.message;

import java.io.Serializable;

public class MsgResponseTeacherInClass extends MsgHead {
    public Data data;

    public MsgResponseTeacherInClass() {
        type = TYPE_RESPONSE_TEACHER_IN_CLASS;
        data = new Data();
    }

    public class Data implements Serializable {
        public String teacher_id;
        public String class_id;
        public String did_joined; //1-已经上过课 0 -- 没有上过课
    }
}
