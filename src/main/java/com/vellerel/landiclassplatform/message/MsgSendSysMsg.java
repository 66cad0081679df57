/*
 * System notice message with type 601. It carries the target user, class, content and an int
 * level, which defaults to 0.
 */
package com.vellerel.landiclassplatform.message;

import java.io.Serializable;

public class MsgSendSysMsg extends MsgHead {
    public Data data;

    public MsgSendSysMsg() {
        type = TYPE_SEND_SYS_MSG;
        data = new Data();
    }

    public class Data implements Serializable {
        public String uid;         //非空，表示只通知用户，否则表示通知教室
        public String classid;
        public String content;   // 提示字符串
        public  int level;        //提示等级
    }
}
