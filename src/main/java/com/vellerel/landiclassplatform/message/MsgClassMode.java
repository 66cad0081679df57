/*
 * Class-mode message with type 410. DataBean.type holds the mode and is separate from the
 * inherited header field type, which stays 410.
 */
package com.vellerel.landiclassplatform.message;

import java.io.Serializable;

public class MsgClassMode extends MsgHead {
    public DataBean data;

    public MsgClassMode() {
        type = TYPE_CLASS_MODE;
        data = new DataBean();
    }

    public class DataBean implements Serializable {      //教室模式
        public int type;
        public String classid;
    }
}
