/*
 * Mute message with type 684. Data.mute is a String rather than a boolean, so it is compared as
 * text.
 */
package com.vellerel.landiclassplatform.message;

import java.io.Serializable;

public class MsgMuteVideo extends MsgHead {
    public Data data;

    public MsgMuteVideo() {
        type = TYPE_MUTE_VIDEO;
        data = new Data();
    }

    public class Data implements Serializable {
        public String class_id;
        public String mute;
    }
}
