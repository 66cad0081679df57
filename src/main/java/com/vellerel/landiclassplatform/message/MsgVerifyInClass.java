/*
 * Verification message with type 131. It carries class_id and a sids list that stays null until
 * set.
 */
package com.vellerel.landiclassplatform.message;

import java.io.Serializable;
import java.util.List;

public class MsgVerifyInClass extends MsgHead {
    public Data data;

    public MsgVerifyInClass() {
        type = TYPE_VERIFY_IN_CLASS;
        data = new Data();
    }

    public class Data implements Serializable {
        public String class_id;
        public List<String> sids;
    }
}
