/*
 * Message with type 633 that reports whether a teacher has held a class. begin_time is a String,
 * not a parsed time.
 */
package com.vellerel.landiclassplatform.message;

import java.io.Serializable;

public class MsgTeacherEverInClass extends MsgHead {
    public Data data;

    public MsgTeacherEverInClass() {
        type = TYPE_TEACHER_EVER_IN_CLASS;
        data = new Data();
    }

    public class Data implements Serializable {
        public String teacher_id;
        public String class_id;
        public String begin_time; //直播开始时间（如已上完课，表示上课时间）
    }
}
