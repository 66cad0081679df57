/*
 * Class-cancellation message with type 631. Data carries the class id and the notice text in two
 * fields, content_cn and content_en, both null until set.
 */
package com.vellerel.landiclassplatform.message;

import java.io.Serializable;

public class MsgClassCancel extends MsgHead {
    public Data data;

    public MsgClassCancel() {
        type = TYPE_CLASS_CANCEL_PROTOCOL;
        data = new Data();
    }

    public class Data implements Serializable {
        public String class_id;
        public String content_cn;
        public String content_en;
    }
}
