/*
 * Enter-class message with type 103. It reports the class id, client version, source and
 * capabilities. supportAnimation, video_local_play_capability and award_version are ints that stay
 * 0 unless set.
 */
package com.vellerel.landiclassplatform.message;

import java.io.Serializable;

public class MsgEnterClass extends MsgHead {
    public Data data;

    public MsgEnterClass() {
        type = TYPE_ENTER_CLASS;
        data = new Data();
    }

    public class Data implements Serializable {
        public String classid;
        public int supportAnimation;
        public String clientVersion;
        public String source;
        public int video_local_play_capability;//是否支持本地音视频播放
        public int award_version;
    }
}
