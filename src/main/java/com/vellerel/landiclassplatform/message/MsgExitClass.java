/*
 * Exit-class message with type 104. Its Data has the same fields as MsgEnterClass except
 * supportAnimation and award_version, and those ints default to 0.
 */
package com.vellerel.landiclassplatform.message;

import java.io.Serializable;

public class MsgExitClass extends MsgHead {
    public Data data;

    public MsgExitClass() {
        type = TYPE_EXIT_CLASS;
        data = new Data();
    }

    public class Data implements Serializable {
        public String classid;
        public String clientVersion;
        public String source;
        public int video_local_play_capability;
    }
}
