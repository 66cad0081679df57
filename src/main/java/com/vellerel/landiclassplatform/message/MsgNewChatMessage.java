/*
 * New chat message with type 3. It carries the class id, content in two fields and need_reply and
 * to_user, all Strings that stay null until set.
 */
package com.vellerel.landiclassplatform.message;

import java.io.Serializable;

public class MsgNewChatMessage extends MsgHead {
    public Data data;

    public MsgNewChatMessage() {
        type = TYPE_NEW_CLASS_MESSAGE;
        data = new Data();
    }

    public class Data implements Serializable {
        public String class_id;           //group_id
        public String content_cn;
        public String content_en;
        public String need_reply;
        public  String to_user;
    }
}
