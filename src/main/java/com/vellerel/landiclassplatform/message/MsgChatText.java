/*
 * Chat text message sent under type 1, TYPE_MESSAGE_REV. The constructor sets that type and
 * creates an empty Data for the class id, content and nickname.
 */
package com.vellerel.landiclassplatform.message;

import java.io.Serializable;

public class MsgChatText extends MsgHead {
    public MsgChatText.Data data;

    public MsgChatText() {
        type = MsgHead.TYPE_MESSAGE_REV;
        data = new MsgChatText.Data();
    }

    public class Data implements Serializable {
        public String classid;
        public String content;
        public String nickname;
    }
}
