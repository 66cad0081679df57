/*
 * Zoom message with type 411. The constructor sets only the type and an empty DataBean, so zoom_in
 * stays 0 until the caller sets it.
 */
package com.vellerel.landiclassplatform.message;

import java.io.Serializable;

public class MsgClassTeacherZoom extends MsgHead{
    public DataBean data;

    public MsgClassTeacherZoom() {
        type = TYPE_CLASS_ZOOM_IN_OUT;
        data = new DataBean();
    }

    public class DataBean implements Serializable {  //教室放大缩小
        public int zoom_in;
        public String class_id;
    }
}
